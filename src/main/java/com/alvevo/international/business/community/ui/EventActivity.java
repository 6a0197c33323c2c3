/*
 * Lists events, starting from a per-user cached copy and then refreshing from the event API.
 * initViews loads the cache into the events list, which the adapter renders directly, and wires
 * item taps to the detail screen. When the window first gains focus, refreshIfNeeded decides
 * whether to start a refresh. onRefresh then fetches the list, replacing the shown items only when
 * the server returns some.
 */
package com.alvevo.international.business.community.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.EventApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseStateListActivity;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.community.adapter.EventAdapter;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.model.bean.EventBean;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;

import java.util.ArrayList;
import java.util.List;

public class EventActivity extends BaseStateListActivity {

    /**
     * Shared with the adapter; it is cleared and refilled in place so the adapter sees each
     * update.
     */
    private List<EventBean> events = new ArrayList<>();

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        getRecyclerView().setHasFixedSize(true);

        ((EventAdapter) adapter).setClickListener((BaseRecyclerAdapter.OnItemClickListener<Object>) (item, v, position) -> {
            // Only events with a non-empty link open the detail screen; taps on other events are
            // ignored.
            if (null != item && !TextUtils.isEmpty(((EventBean)item).getLink())) {
                EventDetailActivity.start(this, (EventBean) item);
            }

        });

        ClickTouchListener.attach(this, R.id.title_bar, 10);
    }

    private void loadCachedEvents() {
        List<EventBean> list = ObjectCache.getInstance().getList(getCacheKey(), EventBean.class);
        // Cached items are appended to whatever events already holds; if nothing is cached, the
        // loading state shows.
        if (list != null) {
            events.addAll(list);

            if (adapter != null) {
                getAdapter().notifyDataChanged();
            }
        }

        if (events.size() == 0) {
            getStatusView().showLoading();
        } else {
            getStatusView().showContent();
        }
    }

    private void refreshIfNeeded() {
        // With cached items but no cache entry for the key, only pull-to-refresh is enabled; in
        // every other case a refresh starts after 100 ms.
        if (events.size() > 0 && !ObjectCache.getInstance().contains(getCacheKey())) {
            setRefreshEnabled(true);
        } else {
            ThreadUtils.postToMainThreadDelayed(() -> triggerRefresh(), 100);
        }
    }

    private void fetchEvents() {
        ApiTask task = new EventApi(this).createEventListRequest().start(new ToastCallback()
        {
            private void finishLoading(boolean error) {
                // On success the refresh ends after 500 ms; on error it ends at once with the
                // error flag set.
                finishRefresh(error ? 0 : 500, error);
            }

            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);

                List<EventBean> eventList = result.getParcelableArrayList("events");

                // A null or empty reply keeps the items already shown instead of wiping them.
                if (null != eventList && eventList.size() > 0) {
                    events.clear();
                    events.addAll(0, eventList);
                }

                ((EventAdapter) adapter).notifyDataChanged();
                // More than three events shows the no-more text in the footer, and three or fewer
                // pass an empty string, e.g. 4 events show the text and 3 do not.
                if (events.size() > 3) {
                    ((EventAdapter) adapter).showNoMore(App.getResString(R.string.str_not_more_event));
                } else {
                    ((EventAdapter) adapter).showNoMore("");
                }
                finishLoading(false);
            }

            @Override
            public void onFailure(ApiResult result, boolean showToast) {
                super.onFailure(result, true);
                finishLoading(true);
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                // The task stays in requests from its start until it finishes.
                requests.remove(task);
            }
        });
        requests.add(task);
    }

    @NonNull
    public static String getCacheKey() {
        // Per-user key, e.g. uid 42 gives EventActivityEventList42.
        return "EventActivityEventList" + UserConfig.getUid();
    }

    protected EventAdapter getAdapter() {
        // Returns the installed adapter when there is one; otherwise it builds one over events
        // without storing it in the field.
        if (adapter != null) {
            return (EventAdapter) adapter;
        }

        EventAdapter listAdapter = new EventAdapter(activity, getRecyclerView(), events);
        listAdapter.setLongClickListener(GlobalConfig.getAdapterConfig());

        return listAdapter;
    }

    @Override
    protected void initStatusView(CommonStatusView statusView) {
        statusView.setEmptyState(getString(R.string.event_null_list), null,
                R.drawable.ic_status_empty_gray);

        statusView.setErrorState(getString(R.string.status_error), getString(R.string.status_error_subtitle),
                R.drawable.ic_status_error_gray);
        statusView.setNoNetworkState(getString(R.string.status_no_network), getString(R.string.status_no_network_subtitle),
                R.drawable.ic_status_error_gray);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    protected HeaderFooterRecyclerAdapter createAdapter() {
        return getAdapter();
    }

    @Override
    public void onRefresh() {
        fetchEvents();
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // The cache is read before the views are wired, so the status view already reflects cached
        // items.
        loadCachedEvents();
        setupViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_event;
    }

    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();

        // The refresh decision waits for the first window focus.
        refreshIfNeeded();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The fade-left transition is added after the base back handling.
        fadeLeftTransition();
    }
}
