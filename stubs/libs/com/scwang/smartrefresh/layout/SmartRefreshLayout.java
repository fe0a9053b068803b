// Stand-in for the SmartRefreshLayout library's layout: the pull gesture and its spinner are
// handed on to an inner androidx SwipeRefreshLayout that wraps the child declared in XML.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final SwipeRefreshLayout swipeRefreshLayout;
    private OnRefreshListener onRefreshListener;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.setOnRefreshListener(this::notifyRefresh);
        addView(swipeRefreshLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Moves the content declared in XML into the inner SwipeRefreshLayout. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int index = getChildCount() - 1; index >= 0; index--) {
            View child = getChildAt(index);
            if (child != swipeRefreshLayout) {
                removeViewAt(index);
                swipeRefreshLayout.addView(child, 0);
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setEnableLoadMore(boolean enabled) {
        // Paging at the list end is left to the list's adapter.
    }

    /** Shows the spinner and calls the refresh listener. */
    public void autoRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        notifyRefresh();
    }

    public void finishRefresh() {
        finishRefresh(true);
    }

    public void finishRefresh(boolean success) {
        swipeRefreshLayout.setRefreshing(false);
    }

    private void notifyRefresh() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }
}
