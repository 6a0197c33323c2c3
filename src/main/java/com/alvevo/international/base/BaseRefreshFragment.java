/*
 * Fragment counterpart of the refresh activity. onViewCreated finds the SwipeRefreshLayout with id
 * swipe_refresh under rootView and sets this fragment as its listener. triggerRefresh and
 * finishRefresh start and end refreshes through getSwipeRefreshLayout.
 */
package com.alvevo.international.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.refresh.SwipeRefreshLayout;

public abstract class BaseRefreshFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Reassigned in each onViewCreated, so a rebuilt view gets its own layout.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * force stops at once; otherwise the layout gets setRefreshComplete(delay), and only while it
     * shows a refresh.
     */
    protected void finishRefresh(long delay, boolean force) {
        if (force) {
            stopRefreshing();
        } else {
            SwipeRefreshLayout refreshLayout = getSwipeRefreshLayout();
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshComplete(delay);
            }
        }
    }

    /**
     * Runs after the base onViewCreated; with refresh enabled and no layout, an error is reported
     * and setup returns without setting a listener.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh);
        if (isRefreshEnabled()) {
            if (swipeRefreshLayout == null) {
                CrashReporter.reportError("要使用BaseRefreshFragment，必须在布局里面增加id为‘swipe_refresh’的SwipeRefreshLayout");
                return;
            }
            this.swipeRefreshLayout.setOnRefreshListener(this);
        } else {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setEnabled(false);
            }
        }
    }

    protected void setRefreshEnabled(boolean enable) {
        SwipeRefreshLayout refreshLayout = getSwipeRefreshLayout();
        if (refreshLayout != null) refreshLayout.setEnabled(enable);
    }

    @Override
    public abstract void onRefresh();

    /**
     * Returns false only when a refresh is already showing; with no layout, onRefresh is posted to
     * the main thread instead.
     */
    @CallSuper
    public boolean triggerRefresh() {
        boolean flag = true;
        SwipeRefreshLayout refreshLayout = getSwipeRefreshLayout();
        if (refreshLayout != null) {
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.startRefresh();
            } else {
                flag = false;
            }
        } else {
            ThreadUtils.postToMainThread(this::onRefresh);
        }
        return flag;
    }

    void stopRefreshing() {
        SwipeRefreshLayout refreshLayout = getSwipeRefreshLayout();
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.stopRefresh();
        }
    }

    /**
     * Returns null whenever refresh is disabled; the lookup is retried while the field is null and
     * rootView exists, so before inflation it stays null.
     */
    protected SwipeRefreshLayout getSwipeRefreshLayout() {
        if (!isRefreshEnabled()) {
            return null;
        }
        if (swipeRefreshLayout == null && rootView != null) {
            swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh);
        }
        return swipeRefreshLayout;
    }

    protected boolean isRefreshEnabled() {
        return true;
    }
}
