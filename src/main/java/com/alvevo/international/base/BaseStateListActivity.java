/*
 * Runs a RecyclerView list screen with pull refresh and a CommonStatusView that shows loading,
 * empty, content and retry states. prepareActivity finds the recycler_view and state_view views
 * and installs the subclass's layout manager, decoration and adapter, plus a data observer and a
 * scroll listener. triggerRefresh and finishRefresh bracket one request at a time through the
 * requesting flag: an empty list loads behind the status view's loading state, a non-empty one
 * through the inherited pull refresh. The observer switches between empty and content whenever the
 * adapter reports a change.
 */
package com.alvevo.international.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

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

public abstract class BaseStateListActivity<T extends HeaderFooterRecyclerAdapter>
    extends BaseRefreshActivity<RecyclerView>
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

    // 列表是否正在滚动
    private boolean scrolling = false;

    /**
     * The count behind every state decision: the adapter's full item count when usesAdapterCount
     * is true, otherwise getDataCount.
     */
    private int itemCount() {
        return usesAdapterCount() ? adapter.getItemCount() : adapter.getDataCount();
    }

    protected final CommonStatusView getStatusView() {
        // Lazy lookup that is skipped once the activity is destroyed, so the result can be null.
        if (statusView == null && !isDestroyed()) {
            statusView = (CommonStatusView) findViewById(R.id.state_view);
        }

        return statusView;
    }

    protected final RecyclerView getRecyclerView() {
        if (recyclerView == null && !isDestroyed()) {
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        }

        return recyclerView;
    }

    /**
     * 设置当前列表滚动回调
     */
    public BaseStateListActivity setScrollCallback(ScrollListener scrollCallback) {
        this.scrollCallback = scrollCallback;
        // Returns this so calls can be chained.
        return this;
    }

    @Override
    public void finishRefresh(long delay, boolean failed) {
        super.finishRefresh(delay, failed);
        // The status view is set for the resulting count and failure flag, pull refresh is turned
        // back on, and clearing requesting lets the next triggerRefresh start a request.
        updateStatus(failed);
        setRefreshEnabled(true);
        requesting = false;
    }

    @Override
    protected void prepareActivity(Bundle savedInstanceState) {
        super.prepareActivity(savedInstanceState);
        // Pull refresh stays off until the first finishRefresh turns it on.
        setRefreshEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A missing recycler view, status view or adapter is reported through CrashReporter and
        // ends setup, so the adapter, observer and scroll listener are not installed.
        if (recyclerView == null) {
            CrashReporter.reportError("\u8981\u4f7f\u7528BaseStateListActivity\uff0c\u5fc5\u987b\u5728\u5e03\u5c40\u91cc\u9762\u589e\u52a0id\u4e3a\u2018recycler_view\u2019\u7684RecyclerView");
            return;
        }

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        statusView = (CommonStatusView) findViewById(R.id.state_view);
        if (statusView == null) {
            CrashReporter.reportError("\u8981\u4f7f\u7528BaseStateListActivity\uff0c\u5fc5\u987b\u5728\u5e03\u5c40\u91cc\u9762\u589e\u52a0id\u4e3a\u2018state_view\u2019\u7684CommonStatusView");
            return;
        }

        // Retry turns pull refresh off and goes through triggerRefresh, which shows loading when
        // the list is empty.
        if (isRetryEnabled()) {
            statusView.setOnRetryClickListener(view -> {
                setRefreshEnabled(false);
                triggerRefresh();
            });
        }
        initStatusView(statusView);

        adapter = createAdapter();

        if (adapter == null) {
            CrashReporter.reportError("\u8981\u4f7f\u7528BaseStateListActivity\uff0c\u8bf7\u5728getAdapter\u8fd4\u56de\u4f60\u7684Adapter");
            return;
        }

        recyclerView.setAdapter(adapter);
        // Adapters that support load more call onLoadMore here, which does nothing unless
        // overridden.
        if (adapter instanceof LoadMoreRecyclerAdapter) {
            ((LoadMoreRecyclerAdapter) adapter).setLoadMoreListener(this);
        }

        // From here on, every data change updates the empty or content state. onDestroy
        // unregisters the observer only when adapter.hasObservers() is true.
        adapter.registerAdapterDataObserver(dataObserver);
        getRecyclerView().addOnScrollListener(scrollListener);

        // A subclass that implements ScrollListener becomes its own scroll callback without
        // calling setScrollCallback.
        if (this instanceof ScrollListener) {
            setScrollCallback((ScrollListener) this);
        }
    }

    /** Marks a request in flight (or not) without starting one. */
    protected void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    protected boolean isRetryEnabled() {
        // Returning false leaves the status view without a retry listener.
        return true;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new FixLinearLayoutManager(App.instance, LinearLayoutManager.VERTICAL, false);
    }


    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    /**
     * 对statusView进行初始化
     */
    protected abstract void initStatusView(CommonStatusView statusView);

    /**
     * 创建Adapter
     */
    protected abstract T createAdapter();

    protected boolean usesAdapterCount() {
        // With the default false, empty and content states follow getDataCount.
        return false;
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

    protected void updateStatus(boolean failed) {
        // Needs statusView to be set; finishRefresh calls it after each request.
        statusView.showForDataCount(itemCount(), failed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // onDataEmpty runs on the adapter before the observer is removed.
            adapter.onDataEmpty();

            if (adapter.hasObservers()) {
                adapter.unregisterAdapterDataObserver(dataObserver);
            }
        }
    }

    @Override
    public boolean triggerRefresh() {
        // While a request is in flight, repeat calls return false and change nothing.
        if (requesting) return false;
        if (!isDestroyed()) {
            // With data shown, the inherited pull refresh runs and requesting is set only if it
            // reports starting; at count 0 the status view shows loading, onRefresh is called
            // directly and the method returns true.
            if (itemCount() > 0) {
                boolean done = super.triggerRefresh();
                if (done) {
                    requesting = true; // 触发了刷新的，置为true
                }
                return done;
            } else {
                setRefreshEnabled(false);
                statusView.showLoading();
                requesting = true;
                onRefresh();
                return true;
            }
        }
        return false;
    }

    /**
     * RecyclerView滚动监听
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // True for any state other than idle, dragging or settling alike.
            scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrollCallback != null) {
                // Forwards the vertical delta together with the total offset from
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
}
