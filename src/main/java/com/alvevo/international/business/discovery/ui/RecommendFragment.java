/*
 * Shows recommended users in a refreshable, paged list, fetched 15 at a time and displayed through
 * a UserListAdapter that shares the users list. When the view is created, entries from the warmup
 * cache are shown first. The lazy load then either schedules a location request or triggers a
 * refresh. loadPage replaces the list for page 0 and appends unseen users for later pages, and a
 * generation counter drops responses that a newer refresh has made out of date. Heart events
 * update the matching user in place.
 */
package com.alvevo.international.business.discovery.ui;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseStateListFragment;
import com.alvevo.international.base.ItemClickListener;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.main.userlist.UserListAdapter;
import com.alvevo.international.business.user.location.EmptyLocationCallback;
import com.alvevo.international.business.user.location.LocationUtils;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.global.WarmupManager;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.event.HeartEvent;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.TapThrottle;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.recyclerview.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class RecommendFragment extends BaseStateListFragment implements ItemClickListener {

    /**
     * The adapter is built on this same list, so each change here must be followed by an adapter
     * notify.
     */
    private final List<User> users = new ArrayList<>();

    /**
     * The API client whose getUserList call feeds loadPage.
     */
    private UserApi2 userAdapter;

    /**
     * Last page requested; set before the response arrives and rolled back on failure.
     */
    private int page = 0;//页码
    /**
     * Moves forward on every page 0 request, so responses from requests made before it are dropped.
     */
    private int loadGeneration = 0;

    /**
     * A value below 0 means there is no warmup cache to read or remove.
     */
    private int cacheId = -1;

    /**
     * Set once a network response has replaced the list.
     */
    private boolean networkResultApplied;

    private FragmentActivity hostActivity;

    /**
     * Read when the fragment is constructed; if it is still null, onRefresh asks for a location.
     */
    private Address location = LocationUtils.getAddress();

    /**
     * 推荐用户列表的缓存键
     */
    public static String getCacheKey(){
        // The key includes the user id, so each account is checked separately.
        return "URecommendFragmentUserList"+UserConfig.getUid();
    }

    /**
     * The status view is set right away and again when the cache callback delivers, showing
     * loading while the list is empty and content otherwise.
     */
    private void loadFromCache() {
        cacheId = WarmupManager.getCacheVersion(RecommendFragment.class);
        if (cacheId >= 0) {
            com.allaren.cache.list.ListWarmupCache.load(cacheId, o -> {
                // Cached users are added only while the list is still empty and no network
                // result has been applied, so they never overwrite or mix with a list that has
                // already loaded.
                if (networkResultApplied) {
                    return;
                }
                if (o != null && o.size() > 0 && users.size() == 0) {
                    users.addAll(o);
                    if (adapter != null) {
                        ((UserListAdapter) adapter).notifyDataChanged();
                    }
                }
                if (users.size() == 0) {
                    getStatusView().showLoading();
                } else {
                    getStatusView().showContent();
                }
            });
        }

        if (users.size() == 0) {
            getStatusView().showLoading();
        } else {
            getStatusView().showContent();
        }
    }
    /**
     * 有数据且缓存中无记录时重新定位，否则触发刷新
     */
    private void refreshIfStale() {
        // If cached users are shown and the object cache lacks this key, pull-to-refresh is
        // enabled and only a location request runs, after 500 ms. Otherwise a refresh is triggered
        // after 100 ms.
        if (users.size() > 0&&!ObjectCache.getInstance().contains(getCacheKey())){
            setRefreshEnabled(true);
            ThreadUtils.postDelayedWithLog(this::refreshLocation,500);
        }else {
            ThreadUtils.postToMainThreadDelayed(this::triggerRefresh, 100);
        }
    }

    /**
     * 定位
     */
    public void refreshLocation() {
        LocationUtils.requestLocationWithCache(getActivity(), false, new EmptyLocationCallback() {
            @Override
            public void onLocationAddress(Location location, Address address) {
                // Only the address is kept; the raw location is ignored.
                RecommendFragment.this.location = address;
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (hostActivity == null) {
            hostActivity = getActivity();
        }

        // Built from the host activity captured in beforeInflate or here.
        userAdapter = new UserApi2(hostActivity);

        ((LinearLayoutManager) recyclerView.getLayoutManager()).setInitialPrefetchItemCount(3);
        recyclerView.getLayoutManager().setItemPrefetchEnabled(true);

        RecyclerView listView = getRecyclerView();
        listView.setHasFixedSize(true);
        listView.setScrollingTouchSlop(10);
        listView.setClipToPadding(false);
        // clipToPadding is off and the bottom padding equals the tab bar height, so the last item
        // can scroll clear of the tab bar while items still draw under the padding.
        listView.setPadding(listView.getPaddingLeft(), DensityUtils.dp(10), listView.getPaddingRight(), (int) getActivity().getResources().getDimension(R.dimen.tab_height));

        loadFromCache();
    }

    @Override
    protected void initStatusView(CommonStatusView statusView) {
        statusView.setEmptyState(App.getResString(R.string.status_empty), "",
                R.drawable.ic_status_empty_white);
        statusView.setErrorState(getString(R.string.status_error),
                getString(R.string.status_error_subtitle), R.drawable.ic_status_error_white);
        statusView.setNoNetworkState(getString(R.string.status_no_network),
                getString(R.string.status_no_network_subtitle), R.drawable.ic_status_error_white);
    }

    /**
     * Returns the existing adapter if there is one; otherwise it builds a new one bound to users.
     */
    protected UserListAdapter getFeedAdapter() {
        UserListAdapter feedAdapter = null;
        if (adapter != null) {
            feedAdapter = (UserListAdapter) adapter;
        } else {
            feedAdapter = new UserListAdapter(hostActivity, getRecyclerView(), users, getClass());
            feedAdapter.setLoadingMessage(App.getResString(R.string.community_loading));
        }
        return feedAdapter;
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 0 and also asks for a location if none is known yet.
        loadPage(0);

        if (location == null) {
            ThreadUtils.postDelayedWithLog(this::refreshLocation, 100);
        }
    }

    @Override
    public void tryLazyLoad() {
        super.tryLazyLoad();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        refreshIfStale();
    }

    @Override
    protected void performLazyLoad() {
        super.performLazyLoad();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerDecoration.DividerBuilder(App.context)
                .setHeight(DensityUtils.dp(10))
                .setColor(getResources().getColor(R.color.transparent)).build();
    }

    @Override
    protected boolean usesAdapterCount() {
        return false;
    }

    @Override
    protected HeaderFooterRecyclerAdapter createAdapter() {
        return getFeedAdapter();
    }

    @Override
    public void onLoadMore() {
        // page is advanced inside loadPage before the request, and it is rolled back if the
        // request fails.
        loadPage(page + 1);
    }

    @Override
    public void onItemClick(View view, int id) {
        // Ignored while a refresh is running or within 300 ms of the last tap. After scrolling to
        // the top it waits 20 ms, then delays the refresh by offset / 30 ms; for example, 3000 px
        // still scrolled gives 100 ms.
        if (getSwipeRefreshLayout() != null && !TapThrottle.isRecent(this, 300) && !getSwipeRefreshLayout().isRefreshing()) {
            scrollToTop(3);
            // wait for scrolling end
            getRecyclerView().postDelayed(() -> {
                int offset = getRecyclerView().computeVerticalScrollOffset();
                offset = offset < 0 ? 0 : offset;
                int duration = offset / 30;
                getSwipeRefreshLayout().postDelayed(this::triggerRefresh, duration);
            }, 20);
        }
    }

    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        // Refreshes only the visible rows, and only once loaded with data and an adapter.
        if (isLazyLoaded&&users.size() > 0 && adapter != null){
            ((UserListAdapter) adapter).notifyVisibleItems();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_refresh_layout;
    }

    @Override
    protected void beforeInflate() {
        super.beforeInflate();
        hostActivity = getActivity();
    }

    @Override
    public void onPauseFragment() {
        super.onPauseFragment();
    }

    public void loadPage(final int p) {
        // lastPage is kept for rollback. Only page 0 advances the generation, so after refreshes
        // at generations 1 and then 2, any response to a generation 1 request, whether a refresh
        // or a load-more, is dropped.
        final int lastPage = page;
        page = p;
        final int generation = p == 0 ? ++loadGeneration : loadGeneration;
        // Each task is tracked in tasks until onFinish removes it.
        ApiTask task = userAdapter.getUserList(p, 15).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                if (generation != loadGeneration) {
                    return;
                }
                List<User> list = result.getParcelableArrayList("users");
                // A missing list is treated as empty, so a load-more then shows the no-more
                // footer.
                if (list == null) {
                    list = Collections.emptyList();
                }

                if (p == 0) {//刷新
                    // A page 0 result drops the warmup cache and sets networkResultApplied, so a
                    // late cache callback cannot overwrite the network list.
                    if (cacheId >= 0) {
                        com.allaren.cache.list.ListWarmupCache.remove(cacheId);
                    }
                    networkResultApplied = true;
                    users.clear();
                    users.addAll(list);
                    getFeedAdapter().notifyDataChanged();
                    getFeedAdapter().hideFooter();
                    finishRefresh(300, false);
                } else if (list.size() == 0) {
                    ((UserListAdapter) adapter).showNoMore(App.getResString(R.string.str_not_more_match));
                } else {
                    // Users already present, by equals, are skipped, so overlapping pages do not
                    // duplicate rows.
                    for (User u : list) {
                        if (!users.contains(u)) {
                            users.add(u);
                        }
                    }
                    getFeedAdapter().notifyDataChanged();
                    getFeedAdapter().clearLoadingState();
                }
            }

            @Override
            public void onFailure(ApiResult result, boolean showToast) {
                // Always requests the toast, whatever value came in.
                super.onFailure(result, true);
                if (generation != loadGeneration) {
                    return;
                }
                // Rolling back means the next load-more asks for the same page again.
                page = lastPage;
                if (p == 0) {
                    finishRefresh(0, true);
                } else {
                    ((UserListAdapter) adapter).showClickToLoad();
                }
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                tasks.remove(task);
            }
        });
        tasks.add(task);
    }


    @Subscribe
    public void onHearEvent(HeartEvent event) {
        // Events tagged with this class's name are ignored. Only the first user with a matching
        // uid is updated, and then the method returns.
        if (event == null || getClass().getName().equals(event.getTag()) || users.isEmpty() || adapter == null) {
            return;
        }
        final int size = users.size();
        // 改变心动状态
        for (int i = 0; i < size; i++) {
            final User u = users.get(i);
            if (event.getUid().equals(u.getUid())) {
                u.setHeartState(event.getHeartState());
                u.setHeartCount(event.getCount());
                ((UserListAdapter) adapter).notifyItemChangedSafely(i);
                return;
            }
        }
    }
}
