/*
 * Shows a pull-to-refresh, paged list of help entries (type 0) or guide entries (type 1), and
 * opens a tapped entry as a web page. The type comes from the intent extra and selects the title,
 * the request and the cache key. When the views are set up, cached items are loaded first, and a
 * refresh is posted 100 ms after the first focus. A refresh replaces the list, while load-more
 * pages through it using the last item's action time as the cursor. The items list is shared with
 * the adapter, and up to 20 items are written to the cache when the screen is destroyed.
 */
package com.alvevo.international.business.setting.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.alvevo.international.R;
import com.alvevo.international.api.UserApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.BaseApi;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.BaseStateListActivity;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.other.ui.WebActivity;
import com.alvevo.international.business.setting.adapter.QuestionGuideAdapter;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.model.bean.QuestionGuideBean;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.recyclerview.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionGuideActivity extends BaseStateListActivity {

    private UserApi requestBuilder;
    /**
     * 0 means help and 1 means guide, as set by start and startGuide.
     */
    private int type;
    /**
     * This same instance is handed to the adapter, so every change to it must be followed by a
     * notify call on that adapter.
     */
    private List<QuestionGuideBean> items = new ArrayList<>();

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        // Type 0 gets the helper title and any other value gets the guide title.
        setTitle(type == 0 ?  R.string.settings_subtitle_helper : R.string.settings_subtitle_guide);
        getRecyclerView().setHasFixedSize(true);
        // This casts the adapter field directly, so adapter must already be set when initViews
        // runs.
        setItemClickListener();
        ClickTouchListener.attach(this, R.id.title_bar, 10);
    }

    private void loadCachedData() {
        // A null result means nothing is cached for this type, and the list is left as it is.
        final List<QuestionGuideBean> tempList = ObjectCache.getInstance().getList(getCacheKey(), QuestionGuideBean.class);
        if (tempList != null) {
            items.addAll(tempList);
            if (adapter != null) {
                ((QuestionGuideAdapter) adapter).notifyDataSetChanged();
            }
        }
        // With an empty list the loading state stays until a request finishes; cached items are
        // shown at once.
        if (items.size() == 0) {
            getStatusView().showLoading();
        } else {
            getStatusView().showContent();
        }
    }

    /**
     * Only the first 20 items are stored. With 35 loaded, indices 0 to 19 are kept; with fewer
     * than 20, all are. A copy is stored, not a view on items.
     */
    private void saveCachedData() {
        // Save the first 20 items
        ObjectCache.getInstance().putObjectAsync(getCacheKey(), new ArrayList<>(items.subList(0, Math.min(20, items.size()))));
    }

    @NonNull
    private String getCacheKey() {
        // Gives "QuestionGuide0" for help and "QuestionGuide1" for guide, so the two lists are
        // cached separately.
        return "QuestionGuide" + type;
    }

    private void setItemClickListener() {
        //noinspection unchecked
        ((QuestionGuideAdapter) adapter).setChildClickListener((BaseRecyclerAdapter.OnItemChildClickListener<QuestionGuideBean>) (value, view, position) -> {
            // An entry with id 42 opens buildAltUrl("faq/?id=42"), and the entry title becomes the
            // page title.
            WebActivity.start(QuestionGuideActivity.this, BaseApi.buildAltUrl("faq/?id=" + value.getId()),
                    value.getTitle());
        });
    }

    /**
     * Opens the help list (type 0); startGuide below differs only in passing type 1. The fade
     * transition plays only when the caller is a BaseActivity.
     */
    public static void start(Activity activity) {
        final Intent intent = new Intent(activity, QuestionGuideActivity.class);
        intent.putExtra("type", 0);
        activity.startActivity(intent);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).fadeRightTransition();
        }
    }

    public static void startGuide(Activity activity) {
        final Intent intent = new Intent(activity, QuestionGuideActivity.class);
        intent.putExtra("type", 1);
        activity.startActivity(intent);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).fadeRightTransition();
        }
    }

    private void requestData(final boolean loadMore) {
        long time;
        // On load-more the last item's action time is the cursor: if the last item has time 1700,
        // the request asks with 1700. A refresh, or a load-more on an empty list, sends 0.
        if (items.size() > 0 && loadMore) {
            time = items.get(items.size() - 1).getActionTime();
        } else {
            time = 0;
        }
        ApiTask task = requestBuilder.getQuestionGuideList(type, time).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                List<QuestionGuideBean> list = result.getParcelableArrayList("list");
                // A missing list is handled as an empty page.
                if (list == null) {
                    list = Collections.emptyList();
                }
                int responseCount = list.size();
                if (loadMore) {
                    // An empty page on load-more means the end has been reached, so the no-more
                    // footer is shown.
                    if (responseCount == 0) {
                        getQuestionAdapter().showNoMoreDefault();
                    } else {
                        // New items are merged into the shared list, and the listener turns each
                        // change into a position-level notify instead of a full reload.
                        ProfileUtils.mergeList(items, list, false, new ProfileUtils.ListChangeListener() {
                            @Override
                            public void onItemChanged(int pos) {
                                getQuestionAdapter().notifyItemChangedChecked(pos);
                            }

                            @Override
                            public void onItemRangeInserted(int start, int count) {
                                getQuestionAdapter().notifyItemRangeInsertedSafely(start, count);
                            }
                        });
                        getQuestionAdapter().clearLoadingState();
                    }
                } else {
                    // A refresh replaces the whole list, so a full data-set notify follows it.
                    items.clear();
                    items.addAll(list);
                    getQuestionAdapter().notifyDataSetChanged();
                    // Clear the Load More state when refreshing
                    getQuestionAdapter().hideFooter();
                    // Success ends the refresh after 500 ms with flag false, while failure below
                    // ends it at once with flag true.
                    finishRefresh(500L, false);
                }
            }

            @Override
            public void onFailure(ApiResult result, boolean showToast) {
                super.onFailure(result, showToast);
                if (loadMore) {
                    ((QuestionGuideAdapter) adapter).showClickToLoad();
                } else {
                    finishRefresh(0L, true);
                }
            }

            @Override
            public void onFinish(ApiTask request) {
                super.onFinish(request);
                requests.remove(request);
            }
        });
        // The task is tracked here and removed in onFinish once it completes either way.
        requests.add(task);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void initStatusView(CommonStatusView statusView) {
        statusView.setEmptyState(getString(R.string.status_empty), "", R.drawable.ic_status_empty_gray);
        statusView.setErrorState(getString(R.string.status_error),
                getString(R.string.status_error_subtitle), R.drawable.ic_status_error_gray);
        statusView.setNoNetworkState(getString(R.string.status_no_network),
                getString(R.string.status_no_network_subtitle), R.drawable.ic_status_error_gray);
    }

    @Override
    public void onRefresh() {
        requestData(false);
    }

    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        // type is read here because setupViews, the cache key and every request depend on it.
        type = getIntent().getIntExtra("type", 0);
        return super.shouldFinishOnCreate(savedInstanceState);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        setupViews();
        // The API builder is created before any request can run, since the refresh is only posted
        // after first focus.
        requestBuilder = new UserApi(activity);
        loadCachedData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_refresh_list;
    }

    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
        // The first refresh is posted 100 ms after first focus instead of being started in
        // initViews.
        ThreadUtils.postToMainThreadDelayed(this::triggerRefresh, 100L);
    }

    /**
     * Returns the existing adapter if there is one, or else builds one over items with the global
     * click listener. A newly built adapter is not stored in the field here, and createAdapter
     * returns it to its caller.
     */
    protected QuestionGuideAdapter getQuestionAdapter() {
        QuestionGuideAdapter adapter;
        if (this.adapter != null) {
            adapter = (QuestionGuideAdapter) this.adapter;
        } else {
            adapter = new QuestionGuideAdapter(activity, getRecyclerView(), items);
            adapter.setClickListener(GlobalConfig.getClickListener());
        }
        return adapter;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeLeftTransition();
    }

    @Override
    public void onDestroy() {
        // The cache is written before the base class tears down the screen.
        saveCachedData();
        super.onDestroy();
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // The divider between rows is 0.5 dp high and uses the gray line color.
        return new DividerDecoration.DividerBuilder(activity)
                .setHeight(DensityUtils.dp(0.5f))
                .setColor(getResources().getColor(R.color.gray_line))
                .build();
    }

    @Override
    protected HeaderFooterRecyclerAdapter createAdapter() {
        return getQuestionAdapter();
    }

    @Override
    public void onLoadMore() {
        requestData(true);
    }

}
