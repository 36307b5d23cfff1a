/*
 * Turns the app password on or off and opens the screen for changing it. Flipping the switch opens
 * SetPasswordActivity in ADD or REMOVE mode and then flips the switch back. onResume re-reads
 * AppLock, so the switch and the change-password row follow the stored password rather than the
 * tap. The switch's listener is detached whenever the code sets the switch itself. Every start and
 * finish uses slide transitions.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.helper.AppLock;

public class PasswordManagerActivity extends LockGuardActivity {

    private Switch pwdSwitch;

    private View changePwdBox;

    /**
     * Turning the switch on opens SetPasswordActivity in ADD mode and turning it off opens REMOVE
     * mode, both with request code 100.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            Intent intent = new Intent(getActivity(), SetPasswordActivity.class);
            if(isChecked){
                intent.putExtra("EXTRA_MODE", SetPasswordActivity.PasswordMode.ADD);
            } else {
                intent.putExtra("EXTRA_MODE", SetPasswordActivity.PasswordMode.REMOVE);
            }

            startActivityForResult(intent, 100);

            // Revert the switch; onResume shows the real state once the password screen returns
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Detaching the listener keeps this reset from opening the password screen a
                    // second time.
                    pwdSwitch.setOnCheckedChangeListener(null);
                    pwdSwitch.setChecked(!isChecked);
                    pwdSwitch.setOnCheckedChangeListener(checkedListener);
                }
            },300);

        }
    };

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pwd_manager);
        pwdSwitch = findViewById(R.id.switch_enable_pwd);
        changePwdBox = findViewById(R.id.box_change_pwd);
    }

    @Override
    protected void initServices() {

    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        changePwdBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SetPasswordActivity.class);
                intent.putExtra("EXTRA_MODE",SetPasswordActivity.PasswordMode.MODIFY);
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_finish_right_in, R.anim.activity_finish_right_out);
    }

    /**
     * Shows the change-password row only while AppLock reports a stored password.
     */
    private void updateChangePwdVisibility(){
        if(AppLock.hasAppPassword(getContext())){
            changePwdBox.setVisibility(View.VISIBLE);
        } else {
            changePwdBox.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the stored password state onto the switch without firing checkedListener.
     */
    private void refreshSwitch(){
        pwdSwitch.setOnCheckedChangeListener(null);
        if(AppLock.hasAppPassword(getContext())){
            pwdSwitch.setChecked(true);
        } else {
            pwdSwitch.setChecked(false);
        }
        pwdSwitch.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on return from SetPasswordActivity, so both views match the
        // stored password whatever the password screen did.
        refreshSwitch();
        updateChangePwdVisibility();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
    }

    /**
     * Both start overrides add the slide-in-from-right transition, which matches the slide-out
     * that finish plays.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
    }
}
