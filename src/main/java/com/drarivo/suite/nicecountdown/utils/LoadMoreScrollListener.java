/*
 * Remembers from each onScroll whether the end of the list is in view, and fires onLoadMore when
 * scrolling then stops. It fires on every such stop, so repeated stops at the end give repeated
 * calls.
 */
package com.drarivo.suite.nicecountdown.utils;

import android.widget.AbsListView;

/**
 * Asks for more items when a scroll comes to rest with the last item in view.
 */
public class LoadMoreScrollListener implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener listener;
    private boolean lastItemVisible;

    public LoadMoreScrollListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first 10 with 5 visible of 15 gives true. An empty list never does.
        lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }
}
