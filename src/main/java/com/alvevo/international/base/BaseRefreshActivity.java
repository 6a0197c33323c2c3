/*
 * Base activity whose layout carries a SwipeRefreshLayout with id swipe_refresh, wired to
 * onRefresh when the activity is prepared. triggerRefresh starts a refresh from code and
 * finishRefresh ends one. Both go through getSwipeRefreshLayout, which returns null whenever
 * isRefreshEnabled is false.
 */
package com.alvevo.international.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

import com.alvevo.international.R;
import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.refresh.SwipeRefreshLayout;

public abstract class BaseRefreshActivity<TargetView> extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Looked up in prepareActivity and again by getSwipeRefreshLayout while it is null.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public abstract void onRefresh();

    protected boolean isRefreshEnabled() {
        return true;
    }

    /**
     * force stops at once; otherwise setRefreshComplete(delay) is applied only while a refresh is
     * showing. Does nothing when refresh is disabled or the layout is absent.
     */
    @CallSuper
    public void finishRefresh(long delay, boolean force) {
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
     * An enabled page without the layout gets an error report rather than an exception, and no
     * listener is set; a disabled page has its layout, if any, turned off.
     */
    @Override
    protected void prepareActivity(Bundle savedInstanceState) {
        super.prepareActivity(savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        if (isRefreshEnabled()) {
            if (swipeRefreshLayout == null) {
                CrashReporter.reportError("要使用BaseRefreshActivity，必须在布局里面增加id为‘swipe_refresh’的SwipeRefreshLayout");
            } else {
                this.swipeRefreshLayout.setOnRefreshListener(this);
            }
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

    /**
     * Returns false only when a refresh is already showing. Without a layout, onRefresh is posted
     * to the main thread and true is returned.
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

    @CallSuper
    void stopRefreshing() {
        SwipeRefreshLayout refreshLayout = getSwipeRefreshLayout();
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.stopRefresh();
        }
    }

    @Nullable
    @CallSuper
    public SwipeRefreshLayout getRefreshLayout() { return getSwipeRefreshLayout(); }

    /**
     * Retries findViewById on each call while the field is null and the activity is not destroyed.
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        if (!isRefreshEnabled()) {
            return null;
        }
        if (swipeRefreshLayout == null && !isDestroyed()) {
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        }
        return swipeRefreshLayout;
    }
}
