/*
 * Shows a list of category entries that can be refreshed, backed by the single `categories` list
 * that the adapter also reads. `onViewCreated` builds the request object and sets up the list and
 * title bar. It then waits until the main thread is idle before filling the list from the warmup
 * cache, if a cache version exists. When the page is lazily loaded, `refreshIfStale` either just
 * enables pull-to-refresh or schedules a refresh. `onRefresh` calls `requestCategories`, whose
 * success replaces the list, drops the warmup entry and sets `networkResultApplied` so that a late
 * cache read is ignored. Every request task is added to `tasks` and removed in its `onFinish`.
 */
package com.alvevo.international.business.discovery.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.UserClassApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.BaseStateListFragment;
import com.alvevo.international.base.ItemClickListener;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.discovery.adapter.CategoryListAdapter;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.global.WarmupManager;
import com.alvevo.international.model.bean.discover.CarefullyCategoryBean;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.StatusBarUtils;
import com.alvevo.international.util.TapThrottle;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.util.analytics.Tracker;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.recyclerview.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 发现 fragment
 */

@Deprecated
public class DiscoverFragment extends BaseStateListFragment implements View.OnClickListener, ItemClickListener {

    /**
     * The adapter is built on this same list, so every change below is followed by a redraw
     * through the adapter's notifyDataSetChanged(). Entries come from the cache only while the
     * list is empty; a successful network response replaces the whole list.
     */
    private final List<CarefullyCategoryBean> categories = new ArrayList<>();

    /**
     * Filled from `getActivity()` only on the first `onViewCreated` and kept afterwards; it is
     * used for the request object and for the `Tracker` page start and end calls.
     */
    private BaseActivity activity;

    private UserClassApi requestManager;

    /**
     * Stays -1 until `loadCachedCategories` reads a version; any negative value means no warmup
     * cache is read and none is removed after a network success.
     */
    private int cacheId = -1;

    /**
     * Set once a network response has been applied to the list.
     */
    private boolean networkResultApplied;

    @SuppressLint("ClickableViewAccessibility")
    private void initTitleBar() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_discover);
        // Attaches the touch listener to the title bar with the value 8, passed on as given.
        ClickTouchListener.attach(this, R.id.title_bar, 8);
    }

    /**
     * Pads the list 6 dp left and right, 10 dp on top and by the `tab_height` dimension at the
     * bottom. Because clipToPadding is off, rows still draw through that bottom padding while
     * scrolling. The cast assumes the layout manager is a `LinearLayoutManager`.
     */
    private void setupRecyclerView() {
        RecyclerView listView = getRecyclerView();

        listView.setHasFixedSize(true);
        listView.setScrollingTouchSlop(10);
        listView.setClipToPadding(false);
        listView.setPadding(
                DensityUtils.dp2px(6.0F),
                DensityUtils.dp2px(10.0F),
                DensityUtils.dp2px(6.0F),
                (int) getActivity().getResources().getDimension(R.dimen.tab_height));
        ((LinearLayoutManager) listView.getLayoutManager()).setInitialPrefetchItemCount(5);
        listView.getLayoutManager().setItemPrefetchEnabled(true);
    }

    private void loadCachedCategories() {
        cacheId = WarmupManager.getCacheVersion(DiscoverFragment.class);
        // Returns early from the cache path when no version is registered for this class, so only
        // the status check below runs.
        if (cacheId >= 0) {
            // The cached list is used only if the list is still empty and no network result has
            // been applied when the read completes. This stops cached data (or its loading state)
            // from overwriting a network result that arrived first.
            com.allaren.cache.list.ListWarmupCache.load(cacheId, list -> {
                if (networkResultApplied) {
                    return;
                }
                // Cached rows are used only when they are non-empty and the list is still empty,
                // so they never mix with existing entries.
                if (list != null && list.size() > 0 && categories.size() == 0) {
                    categories.addAll(list);
                    if (adapter != null) {
                        ((CategoryListAdapter) adapter).notifyDataSetChanged();
                    }
                }
                if (categories.size() == 0) {
                    getStatusView().showLoading();
                } else {
                    getStatusView().showContent();
                }
            });
        }
        // Runs right after `load(...)` is called, so it reflects the list as it is at that moment;
        // the callback repeats the same check when it runs.
        if (categories.size() == 0) {
            getStatusView().showLoading();
        } else {
            getStatusView().showContent();
        }
    }

    /**
     * If cached entries are showing and `ObjectCache` has no entry under `getCacheKey()`, only
     * pull-to-refresh is enabled and no request starts. In every other case, for example an empty
     * list, a refresh is posted 100 ms later.
     */
    private void refreshIfStale() {
        if (categories.size() > 0 && !ObjectCache.getInstance().contains(getCacheKey())) {
            setRefreshEnabled(true);
        } else {
            ThreadUtils.postToMainThreadDelayed(this::triggerRefresh, 100L);
        }
    }

    private void applyStatusBarStyle() {
        // Falls back to a fixed status bar colour when light mode is unsupported; otherwise
        // `lightStatusBar` selects the mode.
        if (StatusBarUtils.isLightModeUnsupported()) {
            StatusBarUtils.setStatusBarColor(getActivity(), -14736331);
        } else {
            StatusBarUtils.setLightMode(getActivity(), lightStatusBar);
        }
    }

    /**
     * Builds a per-user key, for example uid 42 gives "DiscoverFragment42".
     */
    public static String getCacheKey() {
        return "DiscoverFragment" + UserConfig.getUid();
    }

    /**
     * Defaults to true and is read only by `applyStatusBarStyle`.
     */
    boolean lightStatusBar = true;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        // A new request object is built on every `onViewCreated`.
        requestManager = new UserClassApi(activity);

        setupRecyclerView();
        initTitleBar();

        // Returning false removes the idle handler after one run, so the cache read happens once,
        // after the main thread's pending work for this view.
        Looper.myQueue().addIdleHandler(() -> {
            loadCachedCategories();
            return false;
        });
    }

    @Override
    protected void initStatusView(CommonStatusView view) {
        view.setEmptyState(getString(R.string.status_empty), "", R.drawable.ic_status_empty_white);
        view.setErrorState(getString(R.string.status_error), getString(R.string.status_error_subtitle), R.drawable.ic_status_error_white);
        view.setNoNetworkState(getString(R.string.status_no_network), getString(R.string.status_no_network_subtitle), R.drawable.ic_status_error_white);
    }

    /**
     * Returns the base class's `adapter` when it is set. Otherwise it builds a new adapter over
     * `categories` and returns it without assigning it here.
     */
    protected CategoryListAdapter getAdapter() {
        if (adapter != null) {
            return (CategoryListAdapter) adapter;
        }
        CategoryListAdapter adapt = new CategoryListAdapter(recyclerView, getActivity(), categories);
        adapt.setClickListener(GlobalConfig.getClickListener());
        return adapt;
    }

    public void requestCategories() {
        ApiTask task = requestManager.getClassList().start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                super.onSuccess(apiResult);
                // A missing "data" array is treated as empty, so a success without data clears the
                // list.
                List<CarefullyCategoryBean> list = apiResult.getParcelableArrayList("data");
                if (list == null) {
                    list = Collections.emptyList();
                }
                if (cacheId >= 0) {
                    com.allaren.cache.list.ListWarmupCache.remove(cacheId);
                }
                // Set before the list changes so that a cache callback that runs later returns at
                // its first check.
                networkResultApplied = true;
                categories.clear();
                categories.addAll(list);
                getAdapter().notifyDataSetChanged();

                // Success and failure call `finishRefresh` differently: here with 300 ms and
                // false, and on failure with 0 and true.
                finishRefresh(300L, false);
            }

            @Override
            public void onFailure(ApiResult apiResult, boolean showToast) {
                // Passes true for `showToast` whatever the caller gave.
                super.onFailure(apiResult, true);
                finishRefresh(0L, true);
            }

            @Override
            public void onFinish(ApiTask apiTask) {
                super.onFinish(apiTask);
                tasks.remove(apiTask);
            }
        });
        // The task is added after `start` returns and is removed again in `onFinish`.
        tasks.add(task);
    }

    @Override
    public void onRefresh() {
        requestCategories();
    }

    @Override
    public boolean interceptBackPress() {
        return super.interceptBackPress();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

        refreshIfStale();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // Ends the page-tracking span that `performLazyLoad` opens under the same page name.
        Tracker.onPageEnd(activity, "发现");
    }

    @Override
    protected void performLazyLoad() {
        super.performLazyLoad();

        // The status bar style is applied each time the lazy load runs, before the page-start
        // tracking.
        applyStatusBarStyle();

        AnalyticsEvents.trackEvent(AnalyticsEvents.AnalyticsEvent.COMMUNITY_ENTER);
        Tracker.onPageStart(activity, "发现");
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerDecoration.DividerBuilder(App.context)
                .setDividerSize(DensityUtils.dp2px(8.0F))
                .setColor(0)
                .build();
    }

    @Override
    protected HeaderFooterRecyclerAdapter createAdapter() {
        return getAdapter();
    }

    @Override
    protected boolean usesAdapterCount() {
        return false;
    }

    @Override
    protected void initViews() {
        // Adds status bar padding to the title bar.
        applyStatusBarPadding(findView(R.id.title_bar));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // Taps less than 300 ms apart, or made while getSwipeRefreshLayout().isRefreshing() holds, are
        // dropped.
        if (TapThrottle.isRecent(this, 300L) || getSwipeRefreshLayout().isRefreshing()) {
            return;
        }

        // Scrolls to the top, then after 20 ms reads the remaining scroll offset and delays the
        // refresh by one millisecond per 30 px. For example, an offset of 900 px gives a 30 ms
        // delay; a negative offset counts as 0.
        scrollToTop(3);
        getRecyclerView().postDelayed(() -> {
            RecyclerView rv = getRecyclerView();
            int scrollDis = rv.computeVerticalScrollOffset();
            if (scrollDis < 0) {
                scrollDis = 0;
            }
            getSwipeRefreshLayout().postDelayed(this::triggerRefresh, scrollDis / 30);
        }, 20L);
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_refresh_list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
