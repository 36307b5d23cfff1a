/*
 * Unlocks the app with a numeric keypad. Each digit entered adds a dot to the indicator. When the
 * keypad reports a complete pattern, verifyPattern compares it with the stored app password. A
 * match routes onward according to the class passed in "LOCK_FROM_ACTIVITY", and a mismatch plays
 * a shake animation that clears the indicator. The same origin class also decides whether the back
 * key may close the screen.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.animation.CycleInterpolator;
import android.widget.Toast;

import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.helper.AppLock;
import com.drarivo.suite.nicecountdown.helper.FontUtils;
import com.drarivo.suite.nicecountdown.helper.NotificationHelper;
import com.drarivo.ui.lockpattern.LockCell;
import com.drarivo.ui.lockpattern.LockEncoder;
import com.drarivo.ui.lockpattern.LockNumberIndicator;
import com.drarivo.ui.lockpattern.LockNumberView;
import com.drarivo.ui.lockpattern.PatternListener;

import java.util.List;

public class LockActivity extends BaseActivity{

    static final String TAG = LockActivity.class.getSimpleName();

    private LockNumberView lockNumberView;

    private LockNumberIndicator lockNumberIndicator;

    /**
     * Class read from the "LOCK_FROM_ACTIVITY" extra. It decides where a correct code leads and
     * whether back is allowed, and it is null when the extra is absent.
     */
    private Class originClass;

    /**
     * Accepts either string encoding of the entered cells. On a match it waits 400 ms and then
     * routes by originClass: the splash origin goes to ZUIDaysActivity, the notification origin
     * goes to AddEventActivity, and any other or null origin just finishes, uncovering the screen
     * beneath. On a mismatch it shakes the indicator.
     */
    private <T extends LockCell> void verifyPattern(List<T> pattern) {
        String patternStr = LockEncoder.patternToString(pattern);
        String pwd = AppLock.getAppPassword(this);
        // Either encoding of the entered pattern is accepted
        if (pwd .equals(patternStr) || pwd.equals(LockEncoder.patternToStringCompat(pattern))) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(originClass == SplashActivity.class){
                        Intent i = new Intent(getActivity(), ZUIDaysActivity.class);
                        startActivity(i);
                        finish();
                    }else if(originClass == NotificationHelper.class){
                        Intent i = new Intent(getActivity(), AddEventActivity.class);
                        // The quick-add pre-fill from the notification goes on to the new event.
                        i.putExtra("ENTITY", getIntent().getSerializableExtra("ENTITY"));
                        startActivity(i);
                        finish();
                    }else{
                        finish();
                    }
                }
            },400);
        } else {
            playErrorAnimation();
        }
    }

    /**
     * Returns a 4 x 3 table of keypad theme colours. Row 3 sets only index 1; its other entries
     * stay 0, which as an ARGB colour is fully transparent.
     */
    public static int[][] getThemeColors(){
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

    private void playErrorAnimation() {
        float distance = 5;
        // Converts 5 dp to pixels and truncates the result; for example, 13.75 px at density 2.75
        // becomes 13.
        distance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, distance, getContext().getResources().getDisplayMetrics());
        ObjectAnimator animatorWrongPwd = ObjectAnimator.ofFloat(lockNumberIndicator, "translationX", 0, distance);
        // CycleInterpolator(7) swings the indicator seven times to either side of its start and
        // ends it back at 0.
        animatorWrongPwd.setInterpolator(new CycleInterpolator(7));
        animatorWrongPwd.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Input is blocked during the shake so no digit is added to a pattern that is
                // about to be reset; the indicator is cleared before input is enabled again.
                lockNumberView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lockNumberIndicator.reset();
                lockNumberView.setEnabled(true);
            }
        });
        animatorWrongPwd.start();
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lock);
        lockNumberView = findViewById(R.id.lock_number_view);
        // 0xe6ffffff is white at alpha 230 of 255.
        lockNumberView.setTextColor(0xe6ffffff);
        lockNumberView.setHighlightTextColor(0xffffffff);
        lockNumberView.setThemeColors(getThemeColors());
        lockNumberView.setTactileFeedbackEnabled(true);
        lockNumberView.setTypeface(FontUtils.getNumberTypeface());

        lockNumberIndicator = findViewById(R.id.lock_number_indicator);
        lockNumberIndicator.setDefaultColor(0xe6ffffff);
        lockNumberIndicator.reset();
    }

    @Override
    protected void initServices() {
        originClass = (Class) getIntent().getSerializableExtra("LOCK_FROM_ACTIVITY");
    }

    @Override
    protected void bindListeners() {
        lockNumberView.setOnActionButtonClickListener(new LockNumberView.ActionButtonListener() {
            @Override
            public void onActionButtonClick() {
                Toast.makeText(getContext(),R.string.lost_pwd,Toast.LENGTH_SHORT).show();
            }

            @Override
            public <T extends LockCell> void onDeleteButtonClick(List<T> pattern) {
                // Indicator and keypad each drop their last entry, which keeps the dot count equal
                // to the digits entered.
                lockNumberIndicator.removeLast();
                lockNumberView.removeLast();
            }
        });

        lockNumberView.setOnPatternListener(new PatternListener() {

            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public <T extends LockCell> void onPatternCellAdded(List<T> pattern) {
                // Adds one white dot per added cell.
                if (pattern.size() > 0) {
                    lockNumberIndicator.addNumber(Color.WHITE);
                }
            }

            @Override
            public <T extends LockCell> void onPatternDetected(List<T> pattern) {
                verifyPattern(pattern);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when it was opened from the splash or a notification. For
        // any other origin back is ignored, so the guarded screen stays covered until the right
        // code is entered.
        if(originClass == SplashActivity.class){
            finish();
        }else if(originClass == NotificationHelper.class){
            finish();
        }
    }
}
