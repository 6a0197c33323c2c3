/*
 * Lists the user's system notices. It first shows a per-account cache, then pulls fresh data from
 * MessageApi. A refresh asks with a createTime of 0 and replaces the list. Load-more sends the
 * createTime of the last notice as a cursor and merges the reply. A successful refresh also sets
 * the unread system count to zero. The action button inside a notice opens PlusVActivity, and on
 * destroy the first 20 notices are cached.
 */
package com.alvevo.international.business.msg.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.MessageApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseStateListActivity;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.msg.adapter.NoticeAdapter;
import com.alvevo.international.business.self.ui.PlusVActivity;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.model.bean.NoticeBean;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.util.analytics.AnalyticsEvents.PaySource;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.recyclerview.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoticeActivity extends BaseStateListActivity {

	/**
	 * Final list shared with the adapter; it is only ever cleared and refilled in place, so the
	 * adapter never holds a stale reference.
	 */
	private final List<NoticeBean> notices = new ArrayList<>();
	private MessageApi noticeRequester;

	@SuppressLint ("ClickableViewAccessibility")
	private void setupList() {
		setTitle(R.string.msg_item_notice);
		// setupList casts the adapter field, so the base class must have built the adapter before
		// initViews runs.
		getRecyclerView().setHasFixedSize(true);

		((NoticeAdapter) adapter).setClickListener(new BaseRecyclerAdapter.OnItemClickListener<NoticeBean>() {

			@Override
			public void onItemClick(NoticeBean noticeBean, View view, int position) {
				// Only clicks on the item's R.id.button child react; other clicks on the row do
				// nothing.
				if (view.getId() == R.id.button) {
					AnalyticsEvents.trackPayEnter(activity, PaySource.NOTICE);
					PlusVActivity.start(NoticeActivity.this);
				}
			}
		});

		ClickTouchListener.attach(this, R.id.title_bar, 10);
	}

	private void loadCache() {
		// A synchronous read, so the status view set below already reflects whatever the cache
		// held.
		List<NoticeBean> cacheList = ObjectCache.getInstance().getList(getCacheKey(), NoticeBean.class);
		if (cacheList != null) {
			notices.addAll(cacheList);
			if (adapter != null) {
				getAdapter().notifyDataChanged();
			}
		}

		// With nothing cached, the loading state stays until the delayed first refresh answers.
		if (notices.size() == 0) {
			getStatusView().showLoading();
		} else {
			getStatusView().showContent();
		}
	}

	private void saveCache() {
		// Saves a copy of at most the newest 20 notices in list order.
		ObjectCache.getInstance().putObjectAsync(getCacheKey(), new ArrayList<>(notices.subList(0, Math.min(20, notices.size()))));
	}

	@NonNull
	private String getCacheKey() {
		// The uid suffix keeps each account's notices under its own cache key.
		return "NoticeActivityNoticeList" + UserConfig.getUid();
	}

	private void requestNotices(final boolean loadMore) {
		// 0 asks for the newest notices. For load-more, the oldest shown notice's createTime is
		// sent, so a list ending at createTime 1500 asks for what follows it.
		long createTime = 0;
		if (notices.size() > 0 && loadMore) {
			createTime = notices.get(notices.size() - 1).getCreateTime();
		}

		ApiTask task = noticeRequester.createSystemMessageListRequest(createTime).start(new ToastCallback() {
			@Override
			public void onSuccess(ApiResult result) {
				super.onSuccess(result);

				List<NoticeBean> list = result.getParcelableArrayList("notices");
				// A null reply counts as empty: a refresh clears the list, and load-more shows the
				// no-more footer.
				if (list == null) {
					list = Collections.emptyList();
				}

				int size = list.size();
				if (loadMore) {
					if (size == 0) {
						getAdapter().showNoMore(App.getResString(R.string.str_not_more_notify));
					} else {
						// Merges the page into notices and passes each inserted range or changed
						// position to the adapter through the listener.
						ProfileUtils.mergeList(notices, list, false, new ProfileUtils.ListChangeListener() {
							@Override
							public void onItemRangeInserted(int positionStart, int itemCount) {
								getAdapter().notifyItemRangeInsertedSafely(positionStart, itemCount);
							}

							@Override
							public void onItemChanged(int position) {
								getAdapter().notifyItemChangedChecked(position);
							}
						});
						getAdapter().clearLoadingState();
					}
				} else {
					// Only a successful refresh resets the unread system count, so a load-more
					// does not.
					MessageApi.setUnreadSystemCount(0, true);
					notices.clear();
					notices.addAll(list);
					getAdapter().notifyDataChanged();
					getAdapter().hideFooter();
					finishRefresh(500L, false);
				}
			}

			@Override
			public void onFailure(ApiResult result, boolean showToast) {
				super.onFailure(result, true);
				if (loadMore) {
					((NoticeAdapter) adapter).showClickToLoad();
				} else {
					// A failed refresh ends with the error flag set; the cached notices stay in
					// place.
					finishRefresh(0, true);
				}
			}

			@Override
			public void onFinish(ApiTask task) {
				super.onFinish(task);
				requests.remove(task);
			}
		});
		requests.add(task);
	}

	@Override
	protected void initStatusView(CommonStatusView statusView) {
		statusView.setEmptyState(getString(R.string.notice_null_list), null, R.drawable.ic_status_empty_gray);
		statusView.setErrorState(getString(R.string.status_error), getString(R.string.status_error_subtitle), R.drawable.ic_status_error_gray);
		statusView.setNoNetworkState(getString(R.string.status_no_network), getString(R.string.status_no_network_subtitle), R.drawable.ic_status_error_gray);
	}

	@Override
	public void onRefresh() {
		requestNotices(false);
	}

	@Override
	protected void initViews(@Nullable Bundle savedInstanceState) {
		setupList();
		// The requester exists before loadCache and before onFirstFocus posts the first refresh.
		noticeRequester = new MessageApi(activity);
		loadCache();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_common_refresh_list;
	}

	@Override
	protected void onFirstFocus() {
		super.onFirstFocus();
		// triggerRefresh runs 100 ms after first focus, not at once.
		ThreadUtils.postToMainThreadDelayed(this::triggerRefresh, 100);
	}

	protected NoticeAdapter getAdapter() {
		// When the field is empty, a new adapter over notices is built with the global load-more
		// listener and returned without being stored; createAdapter hands it to the base class.
		if (adapter != null) {
			return (NoticeAdapter) adapter;
		} else {
			NoticeAdapter adapter = new NoticeAdapter(activity, getRecyclerView(), notices);
			adapter.setLoadMoreListener(GlobalConfig.getLoadMoreListener());
			return adapter;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		fadeLeftTransition();
	}

	@Override
	protected RecyclerView.ItemDecoration createItemDecoration() {
		return new DividerDecoration.DividerBuilder(activity).height(DensityUtils.dpToPx(0.5f)).color(getResources().getColor(R.color.gray_line)).build();
	}

	@Override
	protected HeaderFooterRecyclerAdapter createAdapter() {
		return getAdapter();
	}

	@Override
	public void onDestroy() {
		// Saves before the base teardown, while notices still holds the latest data.
		saveCache();
		super.onDestroy();
	}

	@Override
	public void onLoadMore() {
		// Load-more uses the last notice's createTime as the cursor.
		requestNotices(true);
	}
}
