/*
 * Lists the people who visited the user's profile, using the same cache-then-network flow as the
 * other message lists. It pages by the actionTime of the last visitor and caches 20 entries per
 * account. A non-member tapping past the first two visitors gets an upgrade dialog. Other taps
 * fetch that visitor's personal center and open OthersCenterActivity with the returned user. An
 * active StatusEvent from the event bus reloads the current user and empties the list.
 */
package com.alvevo.international.business.msg.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseStateListActivity;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.msg.adapter.VisitorAdapter;
import com.alvevo.international.business.self.ui.PlusVActivity;
import com.alvevo.international.business.user.ui.OthersCenterActivity;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.event.StatusEvent;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.util.analytics.AnalyticsEvents.PaySource;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.dialog.TipDialog;
import com.alvevo.international.widget.recyclerview.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class VisitorActivity extends BaseStateListActivity {

	/**
	 * Final list shared with the adapter and changed only in place.
	 */
	private final List<User> visitors = new ArrayList<>();
	private UserApi2 visitorRequester;

	/**
	 * Snapshot of the signed-in user; it drives the membership gate and is passed to the adapter.
	 * Only the StatusEvent handler replaces it.
	 */
	private User currentUser;

	public VisitorActivity() {
		// Read in the constructor, so it reflects the account as it was when the activity was
		// created.
		currentUser = UserConfig.getUser();
	}

	@SuppressLint ("ClickableViewAccessibility")
	private void setupItemClick() {
		((VisitorAdapter) adapter).setChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener<User>() {
			@Override
			public void onItemChildClick(User view, View child, int position) {
				// non-members may only open the first two visitors
				if (!currentUser.isMember() && position > 1) {
					// Example: a non-member tapping position 2 sees this dialog, while positions 0
					// and 1 go to the profile branch. The dialog's second button text is empty.
					String positive = getString(R.string.str_immediate_experience);
					new TipDialog(activity, ViewUtils.formatVerifiedText(getString(R.string.dialog_visitor_plus_v_text)), positive, "") {
						@Override
						public void onConfirmClick(View v) {
							super.onConfirmClick(v);
							// Confirming logs a pay entry with source VISITOR before opening
							// PlusVActivity.
							AnalyticsEvents.trackPayEnter(VisitorActivity.this.activity, PaySource.VISITOR);
							PlusVActivity.start(VisitorActivity.this);
						}
					}.show();
				} else if (StringUtils.isNotEmpty(view.getUid())) {
					// Visitors with an empty uid are ignored. Otherwise the profile is fetched
					// first, and the screen opens only if that call succeeds.
					ApiTask task = visitorRequester.getPersonalCenter(view.getUid(), true).start(new ToastCallback() {
						@Override
						public void onSuccess(ApiResult o) {
							super.onSuccess(o);
							Intent intent = new Intent(activity, OthersCenterActivity.class);
							// The user passed on is the one from the response, not the list item.
							intent.putExtra("user", (User) o.getParcelable("user"));
							startActivity(intent);
							fadeRightTransition();
						}

						@Override
						public void onFinish(ApiTask task) {
							super.onFinish(task);
							VisitorActivity.this.requests.remove(task);
						}
					});
					// Tracked like the list requests, and removed in onFinish.
					VisitorActivity.this.requests.add(task);
				}
			}
		});

		ClickTouchListener.attach(this, R.id.title_bar, 16);
	}

	private void loadCache() {
		List<User> cacheList = ObjectCache.getInstance().getList(getCacheKey(), User.class);
		if (cacheList != null) {
			visitors.addAll(cacheList);
			if (adapter != null) {
				getAdapter().notifyDataChanged();
				// The loading state is cleared as well, so cached rows do not sit under a loading
				// footer.
				getAdapter().clearLoadingState();
			}
		}

		if (visitors.size() == 0) {
			getStatusView().showLoading();
		} else {
			getStatusView().showContent();
		}
	}

	private void saveCache() {
		// Copies at most the first 20 visitors, so the saved data is detached from the live list.
		ObjectCache.getInstance().putObjectAsync(getCacheKey(), new ArrayList<>(visitors.subList(0, Math.min(20, visitors.size()))));
	}

	@NonNull
	private String getCacheKey() {
		// The uid suffix gives each account its own visitor cache.
		return "VisitorActivityUserList" + UserConfig.getUid();
	}

	private void requestVisitors(final boolean loadMore) {
		long actionTime = 0;
		// 0 asks for the newest visits; load-more sends the actionTime of the last listed visitor
		// as the cursor.
		if (visitors.size() > 0 && loadMore) {
			actionTime = visitors.get(visitors.size() - 1).getActionTime();
		}

		ApiTask task = visitorRequester.getVisitorList(actionTime).start(new ToastCallback() {
			@Override
			public void onSuccess(ApiResult o) {
				super.onSuccess(o);
				List<User> list = o.getParcelableArrayList("users");
				// A null reply counts as empty: a refresh clears the list, and load-more shows the
				// no-more footer.
				if (list == null) {
					list = Collections.emptyList();
				}

				int size = list.size();
				if (loadMore) {
					if (size == 0) {
						((VisitorAdapter) adapter).showNoMore(App.getResString(R.string.str_not_more_visitor));
					} else {
						// Merged changes reach the adapter as inserted ranges or changed positions
						// through the listener.
						ProfileUtils.mergeList(visitors, list, false, new ProfileUtils.ListChangeListener() {
							@Override
							public void onItemRangeInserted(int positionStart, int itemCount) {
								getAdapter().notifyItemRangeInsertedSafely(positionStart, itemCount);
							}

							@Override
							public void onItemChanged(int position) {
								getAdapter().notifyItemChangedChecked(position);
							}
						});
						((VisitorAdapter) adapter).clearLoadingState();
					}
				} else {
					// A refresh replaces the list wholesale and ends the spinner with a 500 value;
					// a failed refresh passes 0 and the error flag.
					visitors.clear();
					visitors.addAll(list);
					((VisitorAdapter) adapter).notifyDataChanged();
					((VisitorAdapter) adapter).hideFooter();
					finishRefresh(500L, false);
				}
			}

			@Override
			public void onFailure(ApiResult o, boolean showToast) {
				super.onFailure(o, true);
				if (loadMore) {
					((VisitorAdapter) adapter).showClickToLoad();
				} else {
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
		statusView.setEmptyState(getString(R.string.visitor_null_list), null, R.drawable.ic_status_empty_gray);
		statusView.setErrorState(getString(R.string.status_error), getString(R.string.status_error_subtitle), R.drawable.ic_status_error_gray);
		statusView.setNoNetworkState(getString(R.string.status_no_network), getString(R.string.status_no_network_subtitle), R.drawable.ic_status_error_gray);
	}

	@Override
	public void onRefresh() {
		requestVisitors(false);
	}

	@Override
	protected void initViews(@Nullable Bundle savedInstanceState) {
		// Created before setupItemClick, whose handler uses it to fetch profiles.
		visitorRequester = new UserApi2(activity);

		setTitle(R.string.msg_item_visitor);
		getRecyclerView().setHasFixedSize(true);
		setupItemClick();
		loadCache();
	}

	@Override
	protected boolean shouldRegisterEventBus() {
		// Registering with the event bus lets onMemberPaySuccessEvent receive StatusEvent posts.
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_common_refresh_list;
	}

	@Override
	protected void onFirstFocus() {
		super.onFirstFocus();
		// The first refresh is posted 100 ms after first focus, not run at once.
		ThreadUtils.postToMainThreadDelayed(this::triggerRefresh, 100);
	}

	protected VisitorAdapter getAdapter() {
		if (adapter != null) {
			return (VisitorAdapter) adapter;
		} else {
			VisitorAdapter tmpAdapter = new VisitorAdapter(activity, getRecyclerView(), visitors, currentUser);
			tmpAdapter.setLoadMoreListener(GlobalConfig.getLoadMoreListener());
			return tmpAdapter;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		fadeLeftTransition();
	}

	@Override
	public void onDestroy() {
		saveCache();
		super.onDestroy();
	}

	@Subscribe
	public void onMemberPaySuccessEvent(StatusEvent event) {
		// Only an active event reloads currentUser, so the gate sees the new membership. The list
		// is emptied and the adapter is told of the change.
		if (event.isActive()) {
			currentUser = UserConfig.getUser();
			visitors.clear();
			((VisitorAdapter) adapter).notifyDataChanged();
		}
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
	protected boolean usesAdapterCount() {
		// Returns false, the same choice HotGifActivity makes.
		return false;
	}

	@Override
	public void onLoadMore() {
		// Load-more uses the last visitor's actionTime as the cursor.
		requestVisitors(true);
	}
}
