/*
 * Turns taps on a drawn keypad into a digit pattern. onTouchEvent maps the touch point to a grid
 * cell and tracks one pressed key, and only a release on that same key calls onKey. Digits go into
 * the pattern list, and copies go to the PatternListener as each is added. The action and delete
 * keys go to the ActionButtonListener instead; delete changes nothing by itself, since the list
 * shrinks only through removeLast. onDraw uses the same keyAt mapping and pressed state.
 */
package com.drarivo.ui.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.drarivo.suite.nicecountdown.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A number pad drawn on a 4x3 grid: 1-9 on the first three rows, then the action key, 0 and the
 * delete key. Entered digits are reported to the PatternListener; once PATTERN_LENGTH digits are
 * entered the pattern is reported as detected and cleared.
 */
public class LockNumberView extends View {

    /**
     * LockNumberIndicator also sizes its row of dots by this.
     */
    public static final int PATTERN_LENGTH = 4;

    private static final int ROWS = 4;
    private static final int COLUMNS = 3;
    /**
     * Negative, so they cannot clash with the digits 0 to 9 that keyAt returns.
     */
    private static final int KEY_ACTION = -1;
    private static final int KEY_DELETE = -2;

    /**
     * The action key and the delete key.
     */
    public interface ActionButtonListener {
        void onActionButtonClick();

        <T extends LockCell> void onDeleteButtonClick(List<T> pattern);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<LockCell> pattern = new ArrayList<LockCell>();

    private int textColor = Color.WHITE;
    private int highlightTextColor = Color.WHITE;
    /**
     * Indexed [row][column] like the grid and read only for a pressed digit key, so an array
     * passed in must cover rows 0 to 3.
     */
    private int[][] themeColors = new int[ROWS][COLUMNS];
    private boolean tactileFeedbackEnabled;
    private ActionButtonListener actionButtonListener;
    private PatternListener patternListener;

    // The key under the finger, -1 when none
    private int pressedRow = -1;
    /**
     * Read only while pressedRow is non-negative; resets clear just pressedRow.
     */
    private int pressedColumn = -1;

    public LockNumberView(Context context) {
        this(context, null);
    }

    public LockNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStrokeWidth(dp(1.5f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setHighlightTextColor(int color) {
        highlightTextColor = color;
        invalidate();
    }

    public void setThemeColors(int[][] colors) {
        themeColors = colors;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setOnActionButtonClickListener(ActionButtonListener listener) {
        actionButtonListener = listener;
    }

    public void setOnPatternListener(PatternListener listener) {
        patternListener = listener;
    }

    // Drops the last entered digit
    public void removeLast() {
        // Only the internal list changes, and no listener is told.
        if (!pattern.isEmpty()) {
            pattern.remove(pattern.size() - 1);
        }
    }

    private int keyAt(int row, int column) {
        if (row < 3) {
            // Rows 0 to 2 give 1 to 9: row 1, column 2 gives 1 * 3 + 2 + 1 = 6.
            return row * COLUMNS + column + 1;
        }
        // On the bottom row, left is the action key, middle is the digit 0 and right is delete.
        return column == 0 ? KEY_ACTION : column == 1 ? 0 : KEY_DELETE;
    }

    private void onKey(int row, int column) {
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        int key = keyAt(row, column);
        if (key == KEY_ACTION) {
            if (actionButtonListener != null) {
                actionButtonListener.onActionButtonClick();
            }
        } else if (key == KEY_DELETE) {
            if (actionButtonListener != null && !pattern.isEmpty()) {
                // The listener gets a copy, so changing it leaves the entered digits as they are.
                actionButtonListener.onDeleteButtonClick(new ArrayList<LockCell>(pattern));
            }
        } else if (pattern.size() < PATTERN_LENGTH) {
            pattern.add(new LockCell(row, column, key));
            // Without a listener the digit is kept, but nothing is reported.
            if (patternListener == null) {
                return;
            }
            if (pattern.size() == 1) {
                patternListener.onPatternStart();
            }
            patternListener.onPatternCellAdded(new ArrayList<LockCell>(pattern));
            if (pattern.size() == PATTERN_LENGTH) {
                // Copied before clearing, so the listener gets the whole pattern while the view is
                // already empty for the next entry.
                List<LockCell> detected = new ArrayList<LockCell>(pattern);
                pattern.clear();
                patternListener.onPatternDetected(detected);
                patternListener.onPatternCleared();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Maps by proportion: in a 240 px wide view, x = 170 gives 170 * 3 / 240 = 2, the right
        // column.
        int column = (int) (event.getX() * COLUMNS / getWidth());
        int row = (int) (event.getY() * ROWS / getHeight());
        // Small negative coordinates truncate to 0, so they are checked separately; large ones
        // give indices past the grid.
        boolean inside = event.getX() >= 0 && event.getY() >= 0 && column < COLUMNS && row < ROWS;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (inside) {
                    pressedRow = row;
                    pressedColumn = column;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the key cancels the press, and sliding back does not restore it.
                if (pressedRow >= 0 && (row != pressedRow || column != pressedColumn)) {
                    pressedRow = -1;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedRow >= 0 && row == pressedRow && column == pressedColumn) {
                    pressedRow = -1;
                    invalidate();
                    onKey(row, column);
                    // Tells accessibility and any click listener after the key is handled.
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedRow = -1;
                invalidate();
                return true;
        }
        // Other actions, such as extra pointers, go to the default View handling.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 80 dp per key, 240 by 320 dp in all, unless the parent limits it.
        int key = (int) dp(80);
        setMeasuredDimension(resolveSize(key * COLUMNS, widthMeasureSpec), resolveSize(key * ROWS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = getHeight() / (float) ROWS;
        // The circle spans 80% of the smaller cell side, so keys stay round in a view that is not
        // square.
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                float cx = cellWidth * (column + 0.5f);
                float cy = cellHeight * (row + 0.5f);
                int key = keyAt(row, column);
                boolean pressed = row == pressedRow && column == pressedColumn;
                String label;
                if (key == KEY_ACTION) {
                    label = getContext().getString(R.string.lock_key_action);
                    // Action and delete labels are drawn at half the digit text size and have no
                    // ring.
                    textPaint.setTextSize(radius * 0.45f);
                } else if (key == KEY_DELETE) {
                    label = getContext().getString(R.string.lock_key_delete);
                    textPaint.setTextSize(radius * 0.45f);
                } else {
                    label = String.valueOf(key);
                    textPaint.setTextSize(radius * 0.9f);
                    // Digit keys are ringed; a pressed key is filled with its theme colour
                    circlePaint.setColor(pressed ? themeColors[row][column] : textColor);
                    circlePaint.setStyle(pressed ? Paint.Style.FILL : Paint.Style.STROKE);
                    canvas.drawCircle(cx, cy, radius, circlePaint);
                }
                textPaint.setColor(pressed ? highlightTextColor : textColor);
                // Moving the baseline by half of ascent plus descent centres the text vertically
                // on cy.
                float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(label, cx, baseline, textPaint);
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
