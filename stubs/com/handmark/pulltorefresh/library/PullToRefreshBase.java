// Replacement for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), which no
// registry here serves: a vertical layout around a scrolling view that reports a pull down at the top
// (OnRefreshListener2.a) and a pull up at the end (b), and shows a small spinner above or below the
// view while it refreshes. i() tells whether it is refreshing; j() ends the refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only BOTH and DISABLED exist here, while the library's Mode also offers PULL_FROM_START,
     * PULL_FROM_END and MANUAL_REFRESH_ONLY, so single-direction pulling cannot be chosen.
     */
    public enum Mode {
        BOTH, DISABLED
    }

    public interface OnRefreshListener2<V extends View> {

        /** Pulled down at the top. */
        void a(PullToRefreshBase<V> refreshView);

        /** Pulled up at the end, or a refresh started from code. */
        void b(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_THRESHOLD_DP = 64;

    private final T refreshableView;
    private final ProgressBar headerSpinner;
    private final ProgressBar footerSpinner;
    private final int touchSlop;
    private final int pullThreshold;
    /**
     * Both directions are on by default here, whereas the library's default mode is
     * PULL_FROM_START.
     */
    private Mode mode = Mode.BOTH;
    private OnRefreshListener2<T> refreshListener;
    private boolean refreshing;
    private boolean pulling;
    private float pullStartY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = (int) (PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density);
        headerSpinner = spinner(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        footerSpinner = spinner(context);
    }

    private ProgressBar spinner(Context context) {
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(spinner, params);
        return spinner;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first item at the top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last item at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener = listener;
    }

    /** Whether a refresh is running. */
    public final boolean i() {
        return refreshing;
    }

    /** Ends the running refresh. */
    public final void j() {
        refreshing = false;
        headerSpinner.setVisibility(GONE);
        footerSpinner.setVisibility(GONE);
    }

    /** Starts a refresh from code, as a pull at the end; doScroll is not used. */
    public final void setRefreshing(boolean doScroll) {
        if (!refreshing) {
            startRefresh(false);
        }
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        (fromStart ? headerSpinner : footerSpinner).setVisibility(VISIBLE);
        if (refreshListener != null) {
            if (fromStart) {
                refreshListener.a(this);
            } else {
                refreshListener.b(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulling = false;
                pullStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - pullStartY;
                if ((dy > touchSlop && isReadyForPullStart()) || (dy < -touchSlop && isReadyForPullEnd())) {
                    pulling = true;
                    pullStartY = event.getY();
                }
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return false;
        }
        float dy = event.getY() - pullStartY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The view follows the finger at half speed.
                refreshableView.setTranslationY(dy / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                refreshableView.setTranslationY(0);
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) > pullThreshold) {
                    startRefresh(dy > 0);
                }
                break;
        }
        return true;
    }
}
