/*
 * RelativeLayout that feeds every touch passing through it to a GestureDetector and reports left
 * swipes to an optional OnFloatListener. Events reach the detector in dispatchTouchEvent before
 * normal dispatch, so children still receive them. Only onFling acts, and only LEFT is ever
 * reported.
 */
package com.drarivo.suite.nicecountdown.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class FloatViewController extends RelativeLayout implements GestureDetector
        .OnGestureListener {

    public static enum SwipeDirection {
        LEFT, RIGHT
    }

    public static interface OnFloatListener {
        void onSwipe(SwipeDirection direction);
    }

    protected OnFloatListener floatListener;

    protected GestureDetector gestureDetector;

    public FloatViewController(Context context) {
        this(context, null);
    }

    public FloatViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This view is the detector's own listener, so the gesture callbacks below receive its
        // results.
        gestureDetector = new GestureDetector(context, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // The detector's return value is ignored, so gesture handling never consumes an event.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The detector is fed from dispatchTouchEvent, so returning false here does not stop it
        // from seeing the rest of the gesture.
        return false;
    }

    /**
     * Minimum leftward travel in pixels and minimum horizontal fling speed in pixels per second.
     */
    private static final int FLING_SPACE = 100;
    private static final int FLING_VELOCITY = 150;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        if (e1 == null || e2 == null) {
            return false;
        }
        try {
            // 禁止滑动Y轴
            if (Math.abs(e1.getY() - e2.getY()) > 200) {
                return false;
            }
            // For example, down at x 400 and up at x 250 with velocityX -800 gives 150 > 100 and
            // 800 > 150, so LEFT is reported; a rightward fling fails the first test.
            float absX = Math.abs(velocityX);
            if (e1.getX() - e2.getX() > FLING_SPACE && absX > FLING_VELOCITY) {
                // LEFT
                floatListener.onSwipe(SwipeDirection.LEFT);
                result = true;
            }
        } catch (Exception e) {
            // With no listener set, onSwipe throws NullPointerException, which lands here, and
            // false is returned.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public void setOnFloatListener(OnFloatListener listener) {
        this.floatListener = listener;
    }
}
