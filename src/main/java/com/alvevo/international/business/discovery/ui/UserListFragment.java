/*
 * Shows a paged list of users that match the current filter, refreshed by pull-to-refresh, lazy
 * load or a filter change. `loadPage` requests 15 users per page: page 0 replaces the list, and
 * later pages append users not already present. `loadGeneration` makes each page 0 request outdate
 * every earlier response, so late results from an older refresh or load-more are dropped. EventBus
 * events come in two kinds: heart events update one matching row in place, and a changed filter
 * replaces `filterEvent`, scrolls to the top and schedules a refresh. `beforeInflate` creates a
 * default filter, so `loadPage` has one to use before any filter event arrives.
 */
package com.alvevo.international.business.discovery.ui;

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
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.event.HeartEvent;
import com.alvevo.international.model.event.UserFilterEvent;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.TapThrottle;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.recyclerview.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class UserListFragment extends BaseStateListFragment implements ItemClickListener {

    /**
     * Rebuilt on every `onViewCreated` from `context`; it issues the `searchUsers` requests.
     */
    private UserApi2 userAdapterHelper;

    private final List<User> users = new ArrayList<>();
    private UserFilterEvent filterEvent;
    /**
     * Holds the last page requested. It moves forward as soon as a request starts and is put back
     * only when a current request fails.
     */
    private int pageIndex = 0;
    /**
     * Moves forward on every page 0 request, so responses from requests made before it are dropped.
     */
    private int loadGeneration = 0;
    private FragmentActivity context;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // `beforeInflate` already sets `context`, so this only fills it if it is still null.
        if (context == null) {
            context = getActivity();
        }
        userAdapterHelper = new UserApi2(context);
        getStatusView().showLoading();
        ((LinearLayoutManager) recyclerView.getLayoutManager()).setInitialPrefetchItemCount(4);
        recyclerView.getLayoutManager().setItemPrefetchEnabled(true);

        RecyclerView listView = getRecyclerView();
        listView.setHasFixedSize(true);
        listView.setScrollingTouchSlop(10);
        listView.setClipToPadding(false);
        // Keeps the existing left and right padding, and sets 10 dp on top and the `tab_height`
        // dimension at the bottom.
        listView.setPadding(
                listView.getPaddingLeft(),
                DensityUtils.dp2px(10.0F),
                listView.getPaddingRight(),
                (int) getActivity().getResources().getDimension(R.dimen.tab_height));
    }

    @Override
    protected void initStatusView(CommonStatusView view) {
        view.setEmptyState(App.resString(R.string.status_empty_filter),
                App.resString(R.string.status_empty_filter_subtitle), R.drawable.ic_status_empty_white);
        view.setErrorState(getString(R.string.status_error),
                getString(R.string.status_error_subtitle), R.drawable.ic_status_error_white);
        view.setNoNetworkState(getString(R.string.status_no_network),
                getString(R.string.status_no_network_subtitle), R.drawable.ic_status_error_white);
    }

    @Override
    public void onRefresh() {
        loadPage(0);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

        // Schedules a full refresh 100 ms after every lazy load.
        ThreadUtils.postToMainThreadDelayed(this::triggerRefresh, 100L);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    protected UserListAdapter getUserAdapter() {
        if (adapter != null) {
            return (UserListAdapter) adapter;
        }
        // Builds a new adapter over the `users` field, passing this fragment's class, only when
        // the base class's `adapter` is null; the new adapter is not stored here.
        UserListAdapter adapt = new UserListAdapter(context, getRecyclerView(), users, getClass());
        adapt.setLoadingMessage(App.resString(R.string.community_loading));
        return adapt;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerDecoration.DividerBuilder(App.context)
                .setDividerSize(DensityUtils.dp2px(10.0F))
                .setColor(getResources().getColor(R.color.transparent))
                .build();
    }

    @Override
    protected HeaderFooterRecyclerAdapter createAdapter() {
        return getUserAdapter();
    }

    @Override
    protected boolean usesAdapterCount() {
        return false;
    }

    @Override
    public void onLoadMore() {

        // For example, with `pageIndex` at 2 this requests page 3, and `pageIndex` becomes 3 at
        // once; a failure returns it to 2.
        loadPage(pageIndex + 1);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Returns early because the checks below need the swipe layout.
        if (getSwipeRefreshLayout() == null) {
            return;
        }
        if (TapThrottle.isRecent(this, 300L) || getSwipeRefreshLayout().isRefreshing()) {
            return;
        }

        // Same timing as a refresh: scroll to top, then wait one millisecond per 30 px of the
        // offset read 20 ms later.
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
        // Visible rows are notified only after the first lazy load, when there are users and an
        // adapter exists.
        if (isLazyLoaded && users.size() > 0 && adapter != null) {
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
        context = getActivity();
        filterEvent = new UserFilterEvent();
    }

    public void loadPage(int page) {
        if (filterEvent == null)
            return;

        int oldPageIndex = pageIndex;
        pageIndex = page;
        // Only page 0 moves the generation forward. For example, refresh A takes generation 1 and
        // refresh B takes 2; when A answers, 1 does not equal 2 and A's result is dropped. A
        // load-more started after B shares generation 2 and is kept.
        final int generation = page == 0 ? ++loadGeneration : loadGeneration;

        ApiTask task = userAdapterHelper.searchUsers(filterEvent, page, 15).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                super.onSuccess(apiResult);
                if (generation != loadGeneration) {
                    return;
                }
                // This local `users` shadows the field, so the field is reached through
                // `UserListFragment.this`.
                List<User> users = apiResult.getParcelableArrayList("users");
                if (users == null) {
                    users = Collections.emptyList();
                }

                // A first page replaces everything and resets load-more before the refresh
                // finishes.
                if (page == 0) {
                    UserListFragment.this.users.clear();
                    UserListFragment.this.users.addAll(users);
                    getUserAdapter().notifyDataSetChanged();
                    getUserAdapter().resetLoadMore();

                    finishRefresh(300L, false);

                } else {
                    // An empty later page shows the no-more-matches footer instead of changing the
                    // list.
                    if (users.size() == 0) {
                        getUserAdapter().showNoMore(App.resString(R.string.str_not_more_match));
                    } else {
                        for (User u : users) {
                            // Skips users already listed, as judged by `contains`, so overlapping
                            // pages add no duplicates.
                            if (!UserListFragment.this.users.contains(u)) {
                                UserListFragment.this.users.add(u);
                            }
                        }
                        getUserAdapter().notifyDataSetChanged();
                        getUserAdapter().clearLoadingState();
                    }
                }
            }

            @Override
            public void onFailure(ApiResult apiResult, boolean showToast) {
                super.onFailure(apiResult, true);
                if (generation != loadGeneration) {
                    return;
                }
                // Restores the page index from before this request, so the next load-more asks for
                // the same page again.
                pageIndex = oldPageIndex;
                if (page == 0) {
                    finishRefresh(0L, true);
                } else {
                    ((UserListAdapter) adapter).showClickToLoad();
                }
            }

            @Override
            public void onFinish(ApiTask apiTask) {
                super.onFinish(apiTask);
                tasks.remove(apiTask);
            }
        });

        tasks.add(task);
    }

    @Subscribe
    public void onHearEvent(HeartEvent event) {
        if (event == null)
            return;
        // Ignores events whose tag is this class's name. Otherwise it updates only the first user
        // whose uid matches and notifies that one row.
        if (!getClass().getName().equals(event.getTag()) && !users.isEmpty() && adapter != null) {
            int count = users.size();
            for (int i = 0; i < count; i++) {
                User user = users.get(i);
                if (event.getUid().equals(user.getUid())) {
                    user.setHeartState(event.getHeartState());
                    user.setHeartCount(event.getCount());
                    ((UserListAdapter) adapter).notifyItemChangedChecked(i);
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onUserFilterChangeEvent(UserFilterEvent filterEvent) {
        Logger.log("onUserFilterChange:" + filterEvent.toString());
        // A filter equal to the current one is ignored, so no refresh starts; the parameter
        // shadows the field of the same name.
        if (filterEvent.equals(this.filterEvent)) {
            return;
        }

        this.filterEvent = filterEvent;

        // Scrolls to the top and starts the refresh 400 ms later with the new filter.
        scrollToTop(1);
        ThreadUtils.postToMainThreadDelayed(this::triggerRefresh, 400L);
    }
}
