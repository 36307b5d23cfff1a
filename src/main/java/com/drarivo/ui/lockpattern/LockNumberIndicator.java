/*
 * Shows progress through a pattern. Each addNumber fills the next ring with a colour the caller
 * chooses, removeLast empties the latest one and reset empties them all. The colours are kept in
 * entry order, and onDraw walks the slots left to right, filling those that have a colour and
 * stroking the rest.
 */
package com.drarivo.ui.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of LockNumberView.PATTERN_LENGTH rings in the default colour, one filled dot per entered
 * digit.
 */
public class LockNumberIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One colour per entered digit, oldest first; it never holds more than PATTERN_LENGTH.
     */
    private final List<Integer> numbers = new ArrayList<Integer>();
    private int defaultColor = Color.WHITE;

    public LockNumberIndicator(Context context) {
        this(context, null);
    }

    public LockNumberIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(dp(1.5f));
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
        invalidate();
    }

    public void reset() {
        numbers.clear();
        invalidate();
    }

    // Fills the next dot with the given colour
    public void addNumber(int color) {
        // Calls made once every slot is filled are ignored.
        if (numbers.size() < LockNumberView.PATTERN_LENGTH) {
            numbers.add(color);
            invalidate();
        }
    }

    public void removeLast() {
        if (!numbers.isEmpty()) {
            numbers.remove(numbers.size() - 1);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 24 dp per slot, 96 by 24 dp for four slots, unless the parent's spec limits it.
        int dot = (int) dp(24);
        setMeasuredDimension(resolveSize(dot * LockNumberView.PATTERN_LENGTH, widthMeasureSpec), resolveSize(dot, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The slot size is limited by both width and height, so slots stay square: a 200 by 30 px
        // view gives min(50, 30) = 30.
        float cell = Math.min(getWidth() / (float) LockNumberView.PATTERN_LENGTH, getHeight());
        float radius = cell * 0.25f;
        // Centres the row: 30 px slots make a 120 px row, which leaves 40 px on each side of a 200
        // px view.
        float left = (getWidth() - cell * LockNumberView.PATTERN_LENGTH) / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < LockNumberView.PATTERN_LENGTH; i++) {
            float cx = left + cell * (i + 0.5f);
            if (i < numbers.size()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(numbers.get(i));
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(defaultColor);
            }
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
