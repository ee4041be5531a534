/*
 * Stand-in for the LoadMoreListView widget, which no registry serves: a ListView that asks its
 * listener for more rows when the user scrolls it to its last row, once until onLoadMoreComplete().
 * Layout passes and smoothScrollToPosition, which also report scrolls, ask for nothing.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean isLoadingMore = false;
    private boolean userScrolling = false;

    public LoadMoreListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void onLoadMoreComplete() {
        isLoadingMore = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onLoadMoreListener == null || isLoadingMore || visibleItemCount == 0 || !userScrolling) {
            return;
        }
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            isLoadingMore = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A finger drag, or the fling it ends in; a fling that starts from idle is programmatic.
        userScrolling = scrollState == SCROLL_STATE_TOUCH_SCROLL
                || (scrollState == SCROLL_STATE_FLING && userScrolling);
    }
}
