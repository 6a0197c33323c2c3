/*
 * Shows the current user's post labels, first from the per-user ObjectCache and then from
 * ForumApi, in one of two layouts picked by the "extra_type" intent extra. Type 0 gives a divided
 * text list where tapping a row hands the chosen label back to the caller as the activity result;
 * any other type gives a two-column grid built by PostLabelAdapter. initViews fills the shared
 * labels list from cache, onFirstFocus decides whether to start a refresh, and onRefresh fetches
 * labels that replace the list's contents in place, so the adapter, which reads the same list,
 * only needs notifying.
 */
package com.alvevo.international.business.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.api.ForumApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseStateListActivity;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.community.adapter.PostLabelAdapter;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.community.PostLabelBean;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.recyclerview.decoration.DividerDecoration;
import com.alvevo.international.widget.recyclerview.decoration.GridSpacingItemDecoration;
import com.alvevo.international.widget.recyclerview.manager.FixGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class PostLabelActivity extends BaseStateListActivity<HeaderFooterRecyclerAdapter> {
	/**
	 * Shared by both adapters: the text list reads it by position and PostLabelAdapter is handed
	 * this same reference, so it is cleared and refilled, never reassigned.
	 */
	private List<PostLabelBean> labels = new ArrayList<>();
	/**
	 * Set from "extra_type" in shouldFinishOnCreate, defaulting to 0; it drives the title, layout
	 * manager, decoration and adapter alike.
	 */
	private int type;

	private void updateTitle() {
		if (type == 0) {
			setTitle(R.string.community_label_title);
		} else {
			setTitle(R.string.community_all_label);
		}
	}

	private void loadCachedLabels() {
		List cache = ObjectCache.getInstance().getList(getCacheKey(), PostLabelBean.class);
		if (cache != null) {
			labels.addAll(cache);
			if (adapter != null) {
				adapter.notifyDataChanged();
			}
		}
		// The loading state shows only when the cache gave no labels; otherwise the cached rows
		// stay visible while a refresh runs.
		if (labels.size() == 0) {
			getStatusView().showLoading();
		} else {
			getStatusView().showContent();
		}
	}

	private void refreshIfNeeded() {
		// With labels on screen and no cache entry for the key, only pull-to-refresh is enabled;
		// every other case, including an empty list, starts a refresh automatically.
		if (labels.size() > 0 && !ObjectCache.getInstance().contains(getCacheKey())) {
			setRefreshEnabled(true);
		} else {
			// The 100 ms delay runs the refresh on a later main-thread pass rather than inside
			// onFirstFocus.
			ThreadUtils.postToMainThreadDelayed(this::triggerRefresh, 100);
		}
	}

	private void requestLabels() {
		ApiTask task = new ForumApi(this).getLabels()
				.start(new ToastCallback() {
					@Override
					public void onSuccess(ApiResult result) {
						super.onSuccess(result);
						List list = result.getParcelableArrayList("labels");
						// A null or empty response keeps the labels already shown instead of
						// wiping them.
						if (list != null && list.size() > 0) {
							PostLabelActivity.this.labels.clear();
							PostLabelActivity.this.labels.addAll(0, list);
						}
						finishRefresh(500L, false);
						adapter.notifyDataChanged();
					}

					@Override
					public void onFailure(ApiResult result, boolean showToast) {
						// Passes true whatever showToast was, so the base callback always gets
						// true.
						super.onFailure(result, true);
						finishRefresh(0L, true);
					}

					@Override
					public void onFinish(ApiTask finishedTask) {
						super.onFinish(finishedTask);
						PostLabelActivity.this.requests.remove(finishedTask);
					}
				});
		// Tracked in the shared requests list until the onFinish override removes it.
		requests.add(task);
	}

	public static String getCacheKey() {
		// Appending the user id keeps each account's cached labels under a separate key; being
		// public and static, other classes can build the same key.
		return "PostLabelActivityLabelList" + UserConfig.getUid();
	}

	@Override
	protected void initStatusView(CommonStatusView statusView) {
		statusView.setEmptyState(getString(R.string.community_no_label), null, R.drawable.ic_status_empty_gray);
		statusView.setErrorState(getString(R.string.status_error), getString(R.string.status_error_subtitle), R.drawable.ic_status_error_gray);
		statusView.setNoNetworkState(getString(R.string.status_no_network), getString(R.string.status_no_network_subtitle), R.drawable.ic_status_error_gray);
	}

	@Override
	public void onRefresh() {
		requestLabels();
	}

	@Override
	protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
		PostLabelBean label = getIntent().getParcelableExtra("extra_label");
		type = getIntent().getIntExtra("extra_type", 0);
		return super.shouldFinishOnCreate(savedInstanceState);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		updateTitle();
		loadCachedLabels();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_common_refresh_list;
	}

	@Override
	protected void onFirstFocus() {
		super.onFirstFocus();
		refreshIfNeeded();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		fadeLeftTransition();
	}

	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		return type == 0 ? super.createLayoutManager() : new FixGridLayoutManager(this, 2);
	}

	@Override
	protected RecyclerView.ItemDecoration createItemDecoration() {
		return type == 0 ? new DividerDecoration.DividerBuilder(activity)
				.setHeight(DensityUtils.dp(.5f)).setPadding(DensityUtils.dp(15))
				.setColor(getResources().getColor(R.color.gray_line)).build() :
				new GridSpacingItemDecoration(2, DensityUtils.dp(10), true);
	}

	/**
	 * Returns any existing adapter so repeated calls keep one instance. Both grid sizes come from
	 * the screen width minus three 10dp gaps: with a 1080px screen and dp(10) at 30px that is 990,
	 * giving 495 (half) and 247 (a quarter, by integer division).
	 */
	@Override
	protected HeaderFooterRecyclerAdapter createAdapter() {
		// Type 0 shows a plain text list for picking a label, otherwise a two-column grid
		return adapter != null ? adapter : type == 0 ?
				new HeaderFooterRecyclerAdapter(this, getRecyclerView()) {
					@Override
					protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
						TextView view = new TextView(context);
						view.setBackgroundResource(R.drawable.btn_bg_white_light_gray);
						view.setTextAppearance(context, R.style.font_black);
						view.setGravity(Gravity.CENTER_VERTICAL);
						view.setPadding(DensityUtils.dp(15), 0, DensityUtils.dp(15), 0);
						view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp(45)));
						return new RecyclerView.ViewHolder(view) {
						};
					}

					@Override
					protected void bindItemView(RecyclerView.ViewHolder vh, int position) {
						PostLabelBean label = labels.get(position);
						((TextView) vh.itemView).setText(label.getContent());
						vh.itemView.setOnClickListener(v -> {
							ViewUtils.disableClickTemporarily(v);
							// Re-reads the label at tap time, using the position captured when the
							// row was bound.
							PostLabelBean label1 = labels.get(position);
							// The chosen label goes back on this activity's own launch intent
							// under "label", and onBackPressed then closes the screen with the
							// fade transition.
							Intent intent = PostLabelActivity.this.getIntent();
							intent.putExtra("label", label1);
							PostLabelActivity.this.setResult(RESULT_OK, intent);
							PostLabelActivity.this.onBackPressed();
						});
					}

					@Override
					public int getDataCount() {
						return labels.size();
					}
				} :
				new PostLabelAdapter(recyclerView, this, labels,
						(ViewUtils.getAppScreenWidth() - DensityUtils.dp(10) * 3) / 2,
						(ViewUtils.getAppScreenWidth() - DensityUtils.dp(10) * 3) / 4);
	}
}
