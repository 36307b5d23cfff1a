/*
 * Sets, changes or removes the app's lock password, entered on a LockNumberView keypad. The mode
 * comes from the EXTRA_MODE intent extra and selects both the title in initLayout and the handler
 * in onPatternDetected. ADD asks for the code twice, REMOVE checks it against the stored one and
 * clears it, and MODIFY checks the old code and then switches the mode to ADD. A successful add or
 * remove starts ZUIDaysService, sets RESULT_OK and finishes 400 ms later. A wrong entry shows a
 * tip and shakes the indicator, which also clears it.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.helper.AppLock;
import com.drarivo.suite.nicecountdown.helper.FontUtils;
import com.drarivo.suite.nicecountdown.sys.service.ZUIDaysService;
import com.drarivo.suite.nicecountdown.utils.ViewAnimator;
import com.drarivo.ui.lockpattern.LockCell;
import com.drarivo.ui.lockpattern.LockEncoder;
import com.drarivo.ui.lockpattern.LockNumberIndicator;
import com.drarivo.ui.lockpattern.LockNumberView;
import com.drarivo.ui.lockpattern.PatternListener;

import java.util.List;

public class SetPasswordActivity extends LockGuardActivity{

    public enum PasswordMode{
        ADD, REMOVE, MODIFY
    }

    private PasswordMode mode;
    private TextView tipsText;
    private LockNumberView lockNumberView;
    private LockNumberIndicator lockIndicator;
    /**
     * Holds the first of the two entries in ADD mode and is empty until then. This class never
     * clears it, so after a mismatch only the second entry is asked for again.
     */
    private String firstPassword;

    private void showTip(String tip){
        tipsText.setText(tip);
        ViewAnimator.animateIn(tipsText, 300, null);
    }

    /**
     * The first call only stores the encoded entry and clears the indicator, and the second call
     * compares. For example, 1234 then 1234 saves the password, while 1234 then 1243 shows the
     * mismatch tip and keeps 1234 as the code to match.
     */
    private <T extends LockCell> void setNewPassword(List<T> passwordCells){
        String newPassword = LockEncoder.patternToString(passwordCells);
        if (TextUtils.isEmpty(firstPassword)){
            firstPassword = newPassword;
            showTip(getString(R.string.type_in_password_again));
            lockIndicator.reset();
        } else if (firstPassword.equals(newPassword)){
            AppLock.setAppPassword(SetPasswordActivity.this, firstPassword);
            // From Android O on, a service started while the app may be in the background has to
            // be started with startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, ZUIDaysService.class));
            } else {
                startService(new Intent(this, ZUIDaysService.class));
            }
            Toast.makeText(getContext(), R.string.password_set_success, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 400);
        } else {
            showTip(getString(R.string.password_mismatch));
            shakeIndicator();
        }
    }

    private <T extends LockCell> void removePassword(List<T> passwordCells){
        String password = LockEncoder.patternToString(passwordCells);
        String oldPassword = AppLock.getAppPassword(SetPasswordActivity.this);
        // the stored password may match either encoding of the entered cells
        if (oldPassword.equals(password) || oldPassword.equals(LockEncoder.patternToStringCompat(passwordCells))){
            // Removing stores an empty string as the password rather than deleting the setting.
            AppLock.setAppPassword(SetPasswordActivity.this, "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, ZUIDaysService.class));
            } else {
                startService(new Intent(this, ZUIDaysService.class));
            }
            Toast.makeText(getContext(), R.string.password_close_success, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 400);
        } else {
            showTip(getString(R.string.password_wrong_retry));
            shakeIndicator();
        }
    }

    private <T extends LockCell> void verifyOldPassword(List<T> oldCells){
        String password = LockEncoder.patternToString(oldCells);
        String oldPassword = AppLock.getAppPassword(this);
        // On a match the mode becomes ADD. Because firstPassword is still empty, the next two
        // entries go through setNewPassword as a new password.
        if (oldPassword.equals(password) || oldPassword.equals(LockEncoder.patternToStringCompat(oldCells))){
            showTip(getString(R.string.type_in_new_password));
            lockIndicator.reset();
            mode = PasswordMode.ADD;
        } else {
            showTip(getString(R.string.password_wrong_retry));
            shakeIndicator();
        }
    }

    /**
     * Builds a new 4 by 3 grid of opaque colours on each call, which is passed to
     * LockNumberView.setThemeColors.
     */
    public static int[][] getThemeColors() {
        int[][] colors = new int[4][3];

        colors[0][0] = Color.argb(255, 192, 75, 240);
        colors[0][1] = Color.argb(255, 92, 239, 57);
        colors[0][2] = Color.argb(255, 246, 98, 78);

        colors[1][0] = Color.argb(255, 244, 155, 40);
        colors[1][1] = Color.argb(255, 239, 72, 143);
        colors[1][2] = Color.argb(255, 132, 75, 238);

        colors[2][0] = Color.argb(255, 0, 115, 233);
        colors[2][1] = Color.argb(255, 215, 217, 20);
        colors[2][2] = Color.argb(255, 26, 215, 255);

        colors[3][1] = Color.argb(255, 0, 233, 225);


        return colors;
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_password);
        tipsText = (TextView) findViewById(R.id.txt_tips);
        lockNumberView = (LockNumberView)findViewById(R.id.lock_number_view);
        lockNumberView.setTextColor(0xFF00B1D7);
        lockNumberView.setHighlightTextColor(Color.WHITE);
        lockNumberView.setThemeColors(getThemeColors());
        lockNumberView.setTactileFeedbackEnabled(true);
        lockNumberView.setTypeface(FontUtils.getLockTypeface());
        lockIndicator = (LockNumberIndicator)findViewById(R.id.lock_number_indicator);
        lockIndicator.setDefaultColor(0xFF00B1D7);
        lockIndicator.reset();

        TextView titleText = (TextView) findViewById(R.id.txt_title);
        // mode must already have been set by initServices at this point. If it matches none of the
        // three values, the title keeps its text from the layout.
        if (mode == PasswordMode.ADD){
            titleText.setText(R.string.add_password);
        }else if (mode == PasswordMode.MODIFY){
            titleText.setText(R.string.change_password);
            tipsText.setText(R.string.type_in_old_password);
        }else if (mode == PasswordMode.REMOVE){
            titleText.setText(R.string.please_type_in_password);
        }
    }

    @Override
    protected void initServices() {
        mode = (PasswordMode) getIntent().getSerializableExtra("EXTRA_MODE");
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lockNumberView.setOnActionButtonClickListener(new LockNumberView.ActionButtonListener() {
            @Override
            public void onActionButtonClick() {

            }

            @Override
            public <T extends LockCell> void onDeleteButtonClick(List<T> passwordCells) {
                // Both the indicator and the keypad drop their last entry so their counts stay in
                // step.
                lockIndicator.removeLast();
                lockNumberView.removeLast();
            }
        });
        lockNumberView.setOnPatternListener(new PatternListener() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public <T extends LockCell> void onPatternDetected(List<T> passwordCells) {
                switch (mode){
                    case ADD:
                        setNewPassword(passwordCells);
                        break;
                    case REMOVE:
                        removePassword(passwordCells);
                        break;
                    case MODIFY:
                        verifyOldPassword(passwordCells);
                        break;
                }
            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public <T extends LockCell> void onPatternCellAdded(List<T> passwordCells) {
                // Adds one indicator dot in the default colour per cell callback, whichever cell
                // was pressed.
                if (passwordCells.size() > 0){
                    lockIndicator.addNumber(0xFF00B1D7);
                }
            }
        });
    }

    private void shakeIndicator(){
        // 5 dp is converted to pixels, giving 10 px at density 2. CycleInterpolator(7) runs seven
        // sine cycles, so the indicator swings between -10 and 10 px and ends back at 0.
        int shake = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getContext().getResources
                ().getDisplayMetrics());
        ObjectAnimator animator = ObjectAnimator.ofFloat(lockIndicator, "translationX", 0, shake);
        animator.setInterpolator(new CycleInterpolator(7));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                lockIndicator.reset();
                lockNumberView.setEnabled(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The keypad is disabled while the indicator shakes, so no input lands in an entry
                // that is reset when the animation ends.
                lockNumberView.setEnabled(false);
            }
        });
        animator.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies on every finish, including the back button and the delayed finishes after a
        // success.
        overridePendingTransition(R.anim.activity_finish_right_in, R.anim.activity_finish_right_out);
    }
}
