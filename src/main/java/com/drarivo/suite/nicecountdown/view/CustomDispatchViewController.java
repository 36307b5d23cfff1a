/*
 * RelativeLayout that tells an optional listener when a touch starts and ends, before dispatching
 * the event as usual. Because this runs in dispatchTouchEvent, the listener hears touches even
 * when a child view handles them.
 */
package com.drarivo.suite.nicecountdown.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CustomDispatchViewController extends RelativeLayout {

    public static interface OnDispatchTouchListener {
        public void onTouch(boolean down);
    }

    protected OnDispatchTouchListener listener;

    public CustomDispatchViewController(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomDispatchViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDispatchViewController(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getAction is not masked, so moves and secondary-pointer events match no case and report
        // nothing. UP and CANCEL both report false, so an interrupted touch still ends.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null)
                    listener.onTouch(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.onTouch(false);
                break;
        }
        // The super result is returned unchanged, so reporting never consumes or blocks an event.
        return super.dispatchTouchEvent(event);
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
        this.listener = listener;
    }
}
