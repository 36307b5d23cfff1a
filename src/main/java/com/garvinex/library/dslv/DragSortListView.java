/*
 * Turns a long press into a row drag: the pressed row is hidden, a bitmap copy of it is drawn over
 * the list at the finger, and rows passed over are reported through drag until the finger lifts.
 * The GestureDetector sees every touch, starts the drag on a long press and forwards flings only
 * when no drag runs. While dragging, dispatchTouchEvent keeps events away from ListView and
 * updates dragTo and touchY, which dispatchDraw reads to place the bitmap.
 */
package com.garvinex.library.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be moved: a long press lifts the row, a picture of it follows the
 * finger, and lifting the finger drops it on the row under the finger. Positions given to the
 * listener are adapter positions (headers not counted). Flings are passed to an OnFlingListener.
 */
public class DragSortListView extends ListView {

    /**
     * Drag and drop of rows.
     */
    public interface DragSortListener {
        // The row was dropped: move it from one place to the other
        void drop(int from, int to);

        // While dragging: the row is over the place to
        void drag(int from, int to);

        // The row was removed
        void remove(int which);
    }

    public interface OnFlingListener {
        // isMainFling: the fling runs along the list (vertical), the list's own scroll fling
        void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, boolean isMainFling);
    }

    private DragSortListener dragSortListener;
    private OnFlingListener flingListener;
    private final GestureDetector gestureDetector;
    /**
     * Alpha 200 of 255 draws the floating row partly see-through.
     */
    private final Paint floatPaint = new Paint();

    /**
     * True from startDrag until endDrag; it switches dispatchTouchEvent between normal list
     * handling and drag handling.
     */
    private boolean dragging;
    private int dragFrom;
    private int dragTo;
    private View dragRow;
    private Bitmap floatBitmap;
    private float floatLeft;
    private float touchOffsetY;
    private float touchY;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        floatPaint.setAlpha(200);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                startDrag(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!dragging && flingListener != null) {
                    // isMainFling is true when the vertical speed is larger, e.g. vx 300 and vy
                    // -900 give true.
                    flingListener.onFling(e1, e2, velocityX, velocityY, Math.abs(velocityY) > Math.abs(velocityX));
                }
                return false;
            }
        });
    }

    public void setDragSortListener(DragSortListener listener) {
        dragSortListener = listener;
    }

    public void setDragListOnFlingListener(OnFlingListener listener) {
        flingListener = listener;
    }

    // The adapter position of the row at y, or -1 on a header, footer or gap
    private int rowAt(float y) {
        // Example: with one header, pointToPosition 3 gives adapter position 2; with 10 items, one
        // header and one footer there are 8 rows, so 8 or more, or a negative value, gives -1.
        int position = pointToPosition(getWidth() / 2, (int) y);
        if (position == INVALID_POSITION) {
            return -1;
        }
        position -= getHeaderViewsCount();
        int rows = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        return position >= 0 && position < rows ? position : -1;
    }

    private void startDrag(MotionEvent e) {
        int from = rowAt(e.getY());
        // No drag without a listener, since drop and drag would have no receiver, and none on
        // headers, footers or gaps.
        if (dragSortListener == null || from < 0) {
            return;
        }
        // getChildAt counts visible children, so the adapter position is turned back into a child
        // index: from 2, one header and first visible position 2 give child 1.
        View row = getChildAt(from + getHeaderViewsCount() - getFirstVisiblePosition());
        // A row with no size cannot back a bitmap, so the press is ignored.
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return;
        }
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        floatLeft = row.getLeft();
        // Keeps the finger at the same spot on the floating copy as it had on the row.
        touchOffsetY = e.getY() - row.getTop();
        touchY = e.getY();
        dragRow = row;
        dragRow.setVisibility(View.INVISIBLE);
        dragFrom = from;
        dragTo = from;
        dragging = true;
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        // The list forgets the press, so no click or scroll follows the drag
        MotionEvent cancel = MotionEvent.obtain(e);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        invalidate();
    }

    private void endDrag(boolean drop) {
        dragging = false;
        dragRow.setVisibility(View.VISIBLE);
        dragRow = null;
        floatBitmap.recycle();
        floatBitmap = null;
        invalidate();
        // drop is reported only on release and only when the row moved; a cancel or a return to
        // the start row just restores the row.
        if (drop && dragTo != dragFrom) {
            dragSortListener.drop(dragFrom, dragTo);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs first on every event so long presses are noticed; during a drag its fling callback
        // does nothing.
        gestureDetector.onTouchEvent(ev);
        if (!dragging) {
            return super.dispatchTouchEvent(ev);
        }
        touchY = ev.getY();
        int over = rowAt(touchY);
        // Over a header, footer or gap dragTo keeps its last row, so drag fires only on entering a
        // new row.
        if (over >= 0 && over != dragTo) {
            dragTo = over;
            dragSortListener.drag(dragFrom, dragTo);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                endDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                break;
            default:
                invalidate();
                break;
        }
        // Consuming the event without super keeps ListView from scrolling or clicking during the
        // drag.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging) {
            // Drawn after the children so the copy floats above the rows.
            canvas.drawBitmap(floatBitmap, floatLeft, touchY - touchOffsetY, floatPaint);
        }
    }
}
