/*
 * Draws a ripple over its children after each press: onTouchEvent records where and when the press
 * began, and dispatchDraw paints a shape from elapsed time, then schedules another frame until the
 * duration runs out. Styling comes from the rv_ attributes read once in the constructor.
 */
package com.garvinex.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.drarivo.suite.nicecountdown.R;
import com.garvinex.library.resource.ResourceIds;

/**
 * Wraps its children and draws a fading ripple from the point where it is touched. The click
 * itself is left to View, so an OnClickListener set on it fires as usual.
 */
public class RippleView extends RelativeLayout {

    // rv_type values of attrs.xml
    private static final int TYPE_DOUBLE = 1;
    private static final int TYPE_RECTANGLE = 2;

    /**
     * Starting alpha of the ripple, faded toward 0 across the duration; default 90.
     */
    private int rippleAlpha;
    private int rippleDuration;
    /**
     * Delay in milliseconds between frames, default 10.
     */
    private int frameRate;
    private int rippleType;
    private boolean centered;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float x;
    private float y;
    /**
     * -1 means no ripple is running.
     */
    private long startTime = -1;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
        paint.setColor(a.getColor(ResourceIds.RippleViewAttrs.RippleView_rv_color, Color.WHITE));
        rippleAlpha = a.getInteger(ResourceIds.RippleViewAttrs.RippleView_rv_alpha, 90);
        rippleDuration = a.getInteger(ResourceIds.RippleViewAttrs.RippleView_rv_rippleDuration, 400);
        frameRate = a.getInteger(ResourceIds.RippleViewAttrs.RippleView_rv_framerate, 10);
        rippleType = a.getInt(ResourceIds.RippleViewAttrs.RippleView_rv_type, 0);
        centered = a.getBoolean(ResourceIds.RippleViewAttrs.RippleView_rv_centered, false);
        a.recycle();
        setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isEnabled()) {
            // With rv_centered the ripple always starts at the middle instead of the touch point.
            x = centered ? getWidth() / 2f : event.getX();
            y = centered ? getHeight() / 2f : event.getY();
            startTime = SystemClock.uptimeMillis();
            invalidate();
        }
        // The super call keeps the press, click and long-click handling of View unchanged.
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (startTime < 0) {
            return;
        }
        // Example: duration 400 and 100 ms elapsed give progress 0.25, alpha 90 × 0.75 = 67, and
        // on a 400 × 200 view a radius of 100 (50 for the inner circle of the double type).
        float progress = (SystemClock.uptimeMillis() - startTime) / (float) rippleDuration;
        if (progress >= 1f) {
            // Resetting to -1 stops drawing and stops scheduling frames.
            startTime = -1;
            return;
        }
        paint.setAlpha((int) (rippleAlpha * (1f - progress)));
        if (rippleType == TYPE_RECTANGLE) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        } else {
            float radius = Math.max(getWidth(), getHeight()) * progress;
            canvas.drawCircle(x, y, radius, paint);
            if (rippleType == TYPE_DOUBLE) {
                canvas.drawCircle(x, y, radius / 2f, paint);
            }
        }
        // Each frame asks for the next one, so the animation runs only while dispatchDraw keeps
        // reaching this line.
        postInvalidateDelayed(frameRate);
    }
}
