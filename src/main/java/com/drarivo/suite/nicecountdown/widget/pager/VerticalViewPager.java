/*
 * Lays pages from a ViewPagerAdapter one view height apart and moves between them by scrolling the
 * whole group. The items list keeps at most the pages around curItem; populate brings it in line
 * with the adapter inside a startUpdate/finishUpdate pair. A vertical drag is intercepted once it
 * passes the touch slop and follows the finger within the page range. On release the target page
 * comes from the fling velocity or the nearest page, and setCurrentItem animates there through the
 * Scroller and computeScroll. Adapter changes arrive through the observer and move or drop the
 * kept pages.
 */
package com.drarivo.suite.nicecountdown.widget.pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pager of full-size pages stacked top to bottom, filled by a ViewPagerAdapter. A vertical drag
 * moves between pages; the current page and its neighbours are kept instantiated.
 */
public class VerticalViewPager extends ViewGroup {

    /**
     * Returned by getItemPosition to leave a page where it is; POSITION_NONE below means the page
     * is gone and must be destroyed.
     */
    private static final int POSITION_UNCHANGED = -1;
    private static final int POSITION_NONE = -2;
    private static final int SNAP_DURATION = 300;

    /**
     * Pairs the object from instantiateItem with the page index at which onLayout places it.
     */
    private static class ItemInfo {
        Object object;
        int position;
    }

    private final List<ItemInfo> items = new ArrayList<ItemInfo>();
    private ViewPagerAdapter adapter;
    private int curItem;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private float lastMotionY;
    private float initialMotionX;
    private float initialMotionY;
    /**
     * Shared by onInterceptTouchEvent and onTouchEvent, so a drag begun in one continues in the
     * other.
     */
    private boolean isBeingDragged;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    public VerticalViewPager(Context context) {
        super(context);
        init(context);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Scaled to this screen's density: the slop is in pixels and the fling limits are in
        // pixels per second.
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Drops the pages of the previous adapter and shows the first page of the new one.
     */
    public void setAdapter(ViewPagerAdapter adapter) {
        // The old adapter's pages are destroyed through that same adapter, inside an update pair,
        // before it is replaced.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            this.adapter.startUpdate(this);
            for (ItemInfo ii : items) {
                this.adapter.destroyItem(this, ii.position, ii.object);
            }
            this.adapter.finishUpdate(this);
            items.clear();
        }
        this.adapter = adapter;
        curItem = 0;
        scroller.abortAnimation();
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Clamps to the page range: with 5 pages, 7 becomes 4 and -1 becomes 0.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        curItem = item;
        // Populating first makes sure the target page exists before it scrolls into view.
        populate();
        int destY = item * getHeight();
        if (smoothScroll) {
            // computeScroll applies each animation step on redraw, and invalidate starts the first
            // one.
            scroller.startScroll(0, getScrollY(), 0, destY - getScrollY(), SNAP_DURATION);
            invalidate();
        } else {
            scroller.abortAnimation();
            scrollTo(0, destY);
        }
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Instantiates the current page and its neighbours and destroys the others.
     */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // The window is one page on each side: with 5 pages, curItem 0 keeps 0..1, curItem 2 keeps
        // 1..3, and curItem 4 keeps 3..4. With no pages, end is -1, so every page is destroyed and
        // none is created.
        int start = Math.max(0, curItem - 1);
        int end = Math.min(count - 1, curItem + 1);
        adapter.startUpdate(this);
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position < start || ii.position > end) {
                adapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            }
        }
        for (int position = start; position <= end; position++) {
            if (infoForPosition(position) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = position;
                ii.object = adapter.instantiateItem(this, position);
                items.add(ii);
            }
        }
        ItemInfo current = infoForPosition(curItem);
        // current is null when the adapter has no pages.
        adapter.setPrimaryItem(this, curItem, current != null ? current.object : null);
        adapter.finishUpdate(this);
        requestLayout();
    }

    private void dataSetChanged() {
        int count = adapter.getCount();
        adapter.startUpdate(this);
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            int newPosition = adapter.getItemPosition(ii.object);
            if (newPosition == POSITION_UNCHANGED) {
                continue;
            }
            if (newPosition == POSITION_NONE) {
                adapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            } else {
                // A moved page keeps its object; only its index changes, and onLayout places it at
                // the new offset.
                ii.position = newPosition;
            }
        }
        adapter.finishUpdate(this);
        // With a count of 0 this gives max(0, -1) = 0.
        curItem = Math.max(0, Math.min(curItem, count - 1));
        populate();
        scrollTo(0, curItem * getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = infoForChild(child);
            if (ii == null || child.getVisibility() == GONE) {
                continue;
            }
            // Page 2 in an 800 px pager with no padding gets top 1600.
            int top = ii.position * height + getPaddingTop();
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scroller.abortAnimation();
        // Keeps the same page in view when the height changes.
        scrollTo(0, curItem * h);
    }

    @Override
    public void computeScroll() {
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = ev.getX();
                initialMotionY = lastMotionY = ev.getY();
                // A finger landing during a settle animation stops it and takes over as a drag at
                // once, so this gesture is intercepted.
                isBeingDragged = !scroller.isFinished();
                if (isBeingDragged) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfVertical(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages nothing can scroll, so the gesture is left for others.
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                initialMotionX = ev.getX();
                initialMotionY = lastMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    startDragIfVertical(ev);
                }
                if (isBeingDragged) {
                    float y = ev.getY();
                    int maxY = (adapter.getCount() - 1) * getHeight();
                    // Adds the finger travel since the last move, clamped to the first and last
                    // pages: with 5 pages of 800 px the maximum is 3200.
                    int scrollY = (int) Math.max(0, Math.min(maxY, getScrollY() + lastMotionY - y));
                    lastMotionY = y;
                    scrollTo(0, scrollY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    // Pixels per second, capped at the system maximum; a negative value means the
                    // finger moved up.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    int target;
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // An upward fling shows the next page.
                        target = velocity < 0 ? curItem + 1 : curItem - 1;
                    } else {
                        // A slow release snaps to the nearest page: scrollY 1300 in an 800 px
                        // pager gives round(1.625) = 2.
                        target = Math.round(getScrollY() / (float) getHeight());
                    }
                    // setCurrentItem clamps a target of -1 or count, so a fling past either end
                    // settles on the end page.
                    setCurrentItem(target, true);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    setCurrentItem(curItem, true);
                }
                endDrag();
                break;
        }
        return true;
    }

    private void startDragIfVertical(MotionEvent ev) {
        float dy = Math.abs(ev.getY() - initialMotionY);
        float dx = Math.abs(ev.getX() - initialMotionX);
        // Only a move past the slop that is more vertical than horizontal starts a drag, so
        // horizontal gestures stay with the children.
        if (dy > touchSlop && dy > dx) {
            isBeingDragged = true;
            lastMotionY = ev.getY();
            if (getParent() != null) {
                // Keeps ancestors from taking the gesture once the drag has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void endDrag() {
        isBeingDragged = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
