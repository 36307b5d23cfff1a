// Replacement for the swipe-back library's base activity (com.brixd.android.swipeback): a
// FragmentActivity that finishes when a drag that starts at the left edge of the screen moves right
// past a third of its width.
package com.brixd.android.swipeback.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

public class SwipeBackActivity extends FragmentActivity {

    private static final int EDGE_DP = 20;

    private float swipeStartX = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swipeStartX = ev.getX() <= EDGE_DP * getResources().getDisplayMetrics().density ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (swipeStartX >= 0 && ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3f) {
                    swipeStartX = -1;
                    finish();
                    return true;
                }
                swipeStartX = -1;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
