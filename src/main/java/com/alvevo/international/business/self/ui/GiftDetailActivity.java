/*
 * Lists the people who gave the signed-in user one particular received gift, in a list that can be
 * refreshed and paged. The gift arrives as a Parcelable extra set by start, and
 * shouldFinishOnCreate closes the screen when it is missing, so the later methods use receiverGift
 * without null checks. givers is the one list the adapter displays: a refresh replaces it, and a
 * load-more appends the page that follows the timestamp of its last entry. The first refresh is
 * posted 100 ms after the window first gains focus.
 */
package com.alvevo.international.business.self.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.BaseStateListActivity;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.msg.adapter.GiftGiverAdapter;
import com.alvevo.international.model.bean.GiverBean;
import com.alvevo.international.model.bean.ReceiverGiftBean;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.recyclerview.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GiftDetailActivity extends BaseStateListActivity {
    private UserApi2 accountApi;
    /**
     * The adapter is built over this same list instance, so changing it and then calling
     * notifyDataSetChanged is how the display updates.
     */
    private final List<GiverBean> givers = new ArrayList<>();
    private ReceiverGiftBean receiverGift;

    public static void start(BaseActivity activity, ReceiverGiftBean receiverGift) {
        // A null activity makes this a no-op; nothing is started.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, GiftDetailActivity.class);
        intent.putExtra("EXTRA_DATA", receiverGift);
        activity.startActivity(intent);
        activity.fadeRightTransition();
    }

    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        receiverGift = getIntent().getParcelableExtra("EXTRA_DATA");
        // Returning true closes the activity during creation, before initViews could read the
        // gift.
        return receiverGift == null;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(receiverGift.getGift().getName());
        accountApi = new UserApi2(this);
        ClickTouchListener.attach(this, R.id.title_bar, 10);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_refresh_list;
    }

    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
        ThreadUtils.postToMainThreadDelayed(this::triggerRefresh, 100);
    }

    @Override
    protected void initStatusView(CommonStatusView statusView) {
        statusView.setEmptyState(
                getString(R.string.status_empty_gift),
                "",
                R.drawable.ic_status_admire_null
        );
        statusView.setErrorState(
                getString(R.string.status_error),
                getString(R.string.status_error_subtitle),
                R.drawable.ic_status_error_gray
        );
        statusView.setNoNetworkState(
                getString(R.string.status_no_network),
                getString(R.string.status_no_network_subtitle),
                R.drawable.ic_status_error_gray
        );
    }

    @Override
    protected HeaderFooterRecyclerAdapter createAdapter() {
        return getAdapter();
    }

    protected GiftGiverAdapter getAdapter() {
        // The existing adapter is returned when there is one; otherwise a new adapter is built
        // over givers and receiverGift.
        return adapter != null ? (GiftGiverAdapter) adapter : new GiftGiverAdapter(this, getRecyclerView(), givers, receiverGift);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // A transparent 10dp divider works only as spacing between rows.
        return new DividerDecoration.DividerBuilder(activity)
                .setSize(DensityUtils.dp(10))
                .setColor(Color.TRANSPARENT)
                .build();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeLeftTransition();
    }

    @Override
    public void onRefresh() {
        loadGivers(false);
    }

    @Override
    public void onLoadMore() {
        loadGivers(true);
    }

    private void loadGivers(boolean isMore) {
        // Paging is keyed by timestamp: 0 for a refresh or an empty list, otherwise the last
        // giver's timestamp. Example: if the last entry has timestamp 1500, load-more asks for
        // givers after the value 1500.
        long since = 0l;
        if (givers.size() > 0 && isMore) {
            since = givers.get(givers.size() - 1).getTimestamp();
        }
        ApiTask task = accountApi.getGiftGivers(receiverGift.getGift().getId(), since)
                .start(new ToastCallback() {

                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        super.onSuccess(apiResult);
                        List<GiverBean> mDataList = apiResult.getParcelableArrayList("givers");
                        if (mDataList == null) {
                            // A missing "givers" array is treated as an empty page rather than a
                            // failure.
                            mDataList = Collections.emptyList();
                        }
                        int size = mDataList.size();
                        if (isMore) {
                            // An empty load-more page means the end was reached, so the footer
                            // switches to the no-more message.
                            if (size == 0) {
                                ((GiftGiverAdapter) adapter).showNoMore(App.getResString(R.string.str_not_more_person));
                            } else {
                                // Entries equal to new ones are removed first, so an item returned
                                // again at a page boundary moves to the end instead of appearing
                                // twice.
                                givers.removeAll(mDataList);
                                givers.addAll(mDataList);
                                adapter.notifyDataSetChanged();
                                ((GiftGiverAdapter) adapter).hideFooter();
                            }
                        } else {
                            // A refresh throws away every loaded page and starts over from the
                            // first page.
                            givers.clear();
                            givers.addAll(mDataList);
                            adapter.notifyDataSetChanged();
                            ((GiftGiverAdapter) adapter).clearLoadingState();
                            finishRefresh(500, false);
                        }
                    }

                    @Override
                    public void onFailure(ApiResult result, boolean showToast) {
                        // The toast is always requested, whatever showToast was passed in.
                        super.onFailure(result, true);
                        // A failed load-more leaves a tap-to-retry footer; a failed refresh ends
                        // the refresh with the failure flag set.
                        if (isMore) {
                            ((GiftGiverAdapter) adapter).showClickToLoad();
                        } else {
                            finishRefresh(0, true);
                        }
                    }

                    @Override
                    public void onFinish(ApiTask apiTask) {
                        super.onFinish(apiTask);
                        requests.remove(apiTask);
                    }
                });
        // The task is added once started and removed again in onFinish.
        requests.add(task);
    }

}
