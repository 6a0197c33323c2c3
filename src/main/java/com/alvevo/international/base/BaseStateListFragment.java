/*
 * Fragment form of the refreshable RecyclerView list with a CommonStatusView for loading, empty,
 * content and retry states. onViewCreated finds recycler_view and state_view in the fragment's
 * layout and installs the subclass's layout manager, decoration, adapter, data observer and scroll
 * listener. triggerRefresh and finishRefresh bracket one request at a time through the requesting
 * flag, and setRefreshing lets a subclass set that flag directly. Subclasses must say through
 * usesAdapterCount which count decides between empty and content.
 */
package com.alvevo.international.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.base.adapter.LoadMoreRecyclerAdapter;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.util.common.DataChangeObserver;
import com.alvevo.international.util.common.ScrollListener;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.recyclerview.manager.FixLinearLayoutManager;

/**
 * 可下拉刷新、加载更多、点击重试的RecyclerView列表页面
 */

public abstract class BaseStateListFragment<T extends HeaderFooterRecyclerAdapter>
    extends BaseRefreshFragment
    implements LoadMoreRecyclerAdapter.OnLoadMoreListener, ClickTouchListener.ItemClickListener
{

    /**
     * 适配器
     */
    protected T adapter;
    /**
     * 列表
     */
    protected RecyclerView recyclerView;

    /**
     * 死轮，空页面，重试页面
     */
    private CommonStatusView statusView;

    /**
     * 当前是否正在请求数据，防止多次重复请求
     */
    private boolean requesting;

    /**
     * 当前列表滚动回调
     */
    private ScrollListener scrollCallback;

    /**
     * The full adapter count when usesAdapterCount is true, otherwise getDataCount; empty-state
     * and refresh decisions use this value.
     */
    private int itemCount() {
        return usesAdapterCount() ? adapter.getItemCount() : adapter.getDataCount();
    }

    private void updateStatus(boolean failed) {
        // Needs statusView, which onViewCreated sets.
        statusView.showForDataCount(itemCount(), failed);
    }

    /**
     * 设置当前列表滚动回调
     */
    public BaseStateListFragment setScrollCallback(ScrollListener scrollCallback) {
        // Returns this so calls can be chained.
        this.scrollCallback = scrollCallback;
        return this;
    }

    @Override
    public void finishRefresh(long delay, boolean failed) {
        // Sets the status for the final count and failure flag, turns pull refresh back on, and
        // clears requesting so the next triggerRefresh can start a request.
        super.finishRefresh(delay, failed);
        updateStatus(failed);
        setRefreshEnabled(true);
        requesting = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Pull refresh stays off until the first finishRefresh turns it on.
        setRefreshEnabled(false);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        // A missing recycler view, status view or adapter is reported and ends setup, so nothing
        // after that step is installed.
        if (recyclerView == null) {
            CrashReporter.reportError("\u8981\u4f7f\u7528BaseStateListFragment\uff0c\u5fc5\u987b\u5728\u5e03\u5c40\u91cc\u9762\u589e\u52a0id\u4e3a\u2018recycler_view\u2019\u7684RecyclerView");
            return;
        }

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        statusView = (CommonStatusView) findView(R.id.state_view);
        if (statusView == null) {
            CrashReporter.reportError("\u8981\u4f7f\u7528BaseStateListFragment\uff0c\u5fc5\u987b\u5728\u5e03\u5c40\u91cc\u9762\u589e\u52a0id\u4e3a\u2018state_view\u2019\u7684CommonStatusView");
            return;
        }

        // Retry is always wired here; it turns pull refresh off and calls triggerRefresh, which
        // shows loading when the list is empty.
        statusView.setOnRetryClickListener(view1 -> {
            setRefreshEnabled(false);
            triggerRefresh();
        });
        initStatusView(statusView);

        adapter = createAdapter();

        if (adapter == null) {
            CrashReporter.reportError("\u8981\u4f7f\u7528BaseStateListFragment\uff0c\u8bf7\u5728getAdapter\u8fd4\u56de\u4f60\u7684Adapter");
            return;
        }

        recyclerView.setAdapter(adapter);
        // Load-more adapters call onLoadMore, which does nothing unless overridden.
        if (adapter instanceof LoadMoreRecyclerAdapter) {
            ((LoadMoreRecyclerAdapter) adapter).setLoadMoreListener(this);
        }

        // From here on, every data change updates the empty or content state. onDestroy
        // unregisters the observer only when adapter.hasObservers() is true.
        adapter.registerAdapterDataObserver(dataObserver);
        // getRecyclerView returns the field already set above.
        getRecyclerView().addOnScrollListener(scrollListener);

        // A subclass that implements ScrollListener becomes its own scroll callback.
        if (this instanceof ScrollListener) {
            setScrollCallback((ScrollListener) this);
        }

    }

    /**
     * 对statusView进行初始化
     */
    protected abstract void initStatusView(CommonStatusView statusView);

    protected final CommonStatusView getStatusView() {
        // Lazy lookup that runs only while rootView exists; otherwise the field, possibly null, is
        // returned as is.
        if (statusView == null && rootView != null) {
            statusView = (CommonStatusView) findView(R.id.state_view);
        }

        return statusView;
    }

    protected final RecyclerView getRecyclerView() {
        if (recyclerView == null && rootView != null) {
            recyclerView = (RecyclerView) findView(R.id.recycler_view);
        }

        return recyclerView;
    }

    @Override
    public void onLoadMore() {
        // 默认不处理加载更多
    }

    @Override
    public void onItemClick(int position) {
        // An item click scrolls the list to that position through ViewUtils.
        ViewUtils.scrollToPosition(recyclerView, position);
    }

    // The name callers use for onItemClick: jump near the top, then scroll to it.
    public void scrollToTop(int position) { onItemClick(position); }

    /** Marks a request in flight (or not) without starting one, so triggerRefresh waits for it. */
    public void setRefreshing(boolean refreshing) {
        requesting = refreshing;
    }

    @Override
    public boolean triggerRefresh() {
        // While requesting is set, calls return false and start nothing.
        if (requesting) return false;
        if (!isViewDestroyed()) {
            // With items present, requesting is set only if the inherited refresh reports
            // starting; at count 0 the status view shows loading and onRefresh is called directly,
            // returning true.
            if (itemCount() > 0) {
                boolean done = super.triggerRefresh();
                if (done) {// 已经触发了刷新
                    requesting = true;
                }
                return done;
            } else {// 没有数据时直接显示Loading并请求数据
                setRefreshEnabled(false);
                statusView.showLoading();
                requesting = true;
                onRefresh();
                return true;
            }
        }
        return false;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new FixLinearLayoutManager(App.instance, LinearLayoutManager.VERTICAL, false);
    }


    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    /**
     * 创建Adapter
     */
    protected abstract T createAdapter();

    /**
     * Must be answered by every subclass, since it decides which count drives the empty state.
     */
    protected abstract boolean usesAdapterCount();

    @Override
    public void onDestroy() {
        // The adapter is emptied and the observer detached before the fragment's own teardown in
        // super.onDestroy.
        if (adapter != null) {
            adapter.onDataEmpty();

            if (adapter.hasObservers()) {
                adapter.unregisterAdapterDataObserver(dataObserver);
            }
        }
        super.onDestroy();
    }

    /**
     * RecyclerView滚动监听
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // True for any state other than idle.
            scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrollCallback != null) {
                // Forwards the vertical delta and the total offset from
                // ViewUtils.getRecyclerScrollOffset.
                scrollCallback.onScrolled(recyclerView, dy, ViewUtils.getRecyclerScrollOffset(recyclerView));
            }
        }
    };

    /**
     * 数据观察
     */
    private RecyclerView.AdapterDataObserver dataObserver = new DataChangeObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // 同时负责显示空态
            if (itemCount() == 0) {
                // showEmpty runs only when the count is 0 and the status view reports state 0;
                // showContent runs when data exists and the state is anything other than 0.
                if (getStatusView().getViewStatus() == 0) {
                    getStatusView().showEmpty();
                }
            } else {
                if (getStatusView().getViewStatus() != 0) {
                    getStatusView().showContent();
                }
            }
        }
    };

    // 列表是否正在滚动
    private boolean scrolling = false;

}
