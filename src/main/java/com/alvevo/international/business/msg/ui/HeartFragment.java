/*
 * Shows a paged list of users tied to "heart" likes, where the int type picks which list the
 * server returns, the cache slot, the empty-state text and how the heart checkbox is drawn.
 * onViewCreated wires the row and heart click listeners and shows the cached first page from
 * ObjectCache. onLazyLoad then triggers a refresh that replaces the list, and onLoadMore appends
 * older rows using the last user's actionTime as a cursor. A heart toggle updates the row locally
 * and posts a HeartEvent that other instances apply to their own copy of that user. Every ApiTask
 * started here is added to tasks and removed again in its onFinish.
 */
package com.alvevo.international.business.msg.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.MessageApi;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseStateListFragment;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.msg.adapter.HeartAdapter;
import com.alvevo.international.business.self.ui.PlusVActivity;
import com.alvevo.international.business.user.ui.OthersCenterActivity;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.event.HeartEvent;
import com.alvevo.international.model.event.StatusEvent;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.check.CheckedTextView;
import com.alvevo.international.widget.dialog.TipDialog;
import com.alvevo.international.widget.recyclerview.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 喜欢和喜欢我页面
 */
public class HeartFragment extends BaseStateListFragment {
    /**
     * Selects the list variant; it is restored from the saved state and sent to the server, the
     * adapter and the cache key.
     */
    private int type = 0;
    /**
     * Snapshot of the signed-in user taken when the fragment is built; onMemberPaySuccessEvent
     * reloads it so the membership gate on row clicks sees the new status.
     */
    private User currentUser = UserConfig.getUser();
    private UserApi2 requestApi;
    /**
     * The same list instance is handed to the adapter, so every change here must be followed by an
     * adapter notify call.
     */
    private List<User> users = new ArrayList<>();

    private void initRecyclerView() {
        getRecyclerView().setHasFixedSize(true);
        bindItemClick();
        bindHeartClick();
    }

    /**
     * Fills an empty list from the disk cache while the first network request is still running.
     */
    private void loadCachedUsers() {
        this.getStatusView().showLoading();
        ObjectCache.getInstance().getObjectAsync(this.getCacheKey(), User.class, (list) -> {
            // Skips the cached rows if users already has data or the view is gone, so a network
            // result that arrived first is neither duplicated nor overwritten.
            if (this.users.isEmpty() && !this.isViewDestroyed()) {
                if (list != null) {
                    this.users.addAll(list);
                    if (this.adapter != null) {
                        ((HeartAdapter) this.adapter).notifyDataSetChanged();
                    }
                }
                // With nothing cached, the loading state stays up until the refresh answers.
                if (this.users.size() == 0) {
                    this.getStatusView().showLoading();
                } else {
                    this.getStatusView().showContent();
                }

            }
        });
    }

    @NonNull
    private String getCacheKey() {
        // For example, uid 42 with type 2 gives "HeartFragmentUserList42-type2", so each account
        // and list type has its own slot.
        return "HeartFragmentUserList" + UserConfig.getUid() + "-type" + this.type;
    }

    private void saveCachedUsers() {
        // Stores at most the first 20 rows: 35 users save 20, and 5 users save 5. They are copied
        // into a new ArrayList rather than kept as a subList view of the live list.
        ObjectCache.getInstance().putObjectAsync(this.getCacheKey(), new ArrayList<>(this.users.subList(0, Math.min(20, this.users.size()))));
    }

    private void bindHeartClick() {
        ((HeartAdapter) this.adapter).setClickListener(new BaseRecyclerAdapter.OnItemClickListener<User>() {
            @Override
            public void onItemClick(User user, View view, int position) {
                // The switch has only one case and it falls through to an empty default.
                switch (view.getId()) {
                    case R.id.check_heart:
                        CheckedTextView checkView = (CheckedTextView) view;
                        // Blocks repeated taps while the request is in flight.
                        ViewUtils.disableClickTemporarily(view);
                        // Asks for the opposite of the box's current state, so a checked box sends
                        // an un-heart request.
                        ApiTask heartTask = HeartFragment.this.requestApi.addHeart(user.getUid(), !checkView.isChecked(), true).start(new ToastCallback() {
                            @Override
                            public void onSuccess(ApiResult result) {
                                super.onSuccess(result);
                                int heartState = result.getInt("heartState");
                                boolean liked;
                                // States 1 and 3 count as liked. For example, 3 means liked, so
                                // the count goes up by one and the state becomes 3.
                                if (heartState != 1 && heartState != 3) {
                                    liked = false;
                                } else {
                                    liked = true;
                                }

                                if (liked) {
                                    user.setHeartCount(user.getHeartCount() + 1);
                                    user.setHeartState(heartState);
                                } else {
                                    user.setHeartCount(Math.max(user.getHeartCount() - 1, 0));
                                    // On unlike, the count and the state are each lowered by one
                                    // and floored at 0, rather than taking the server's state. A
                                    // count of 0 stays 0.
                                    user.setHeartState(Math.max(user.getHeartState() - 1, 0));
                                }

                                // The tag is this class name followed by type, for example
                                // "...HeartFragment2". onHearEvent compares its own tag with it
                                // and skips the event it posted itself.
                                EventBus.getDefault().post(new HeartEvent(heartState, user.getHeartCount(), user.getUid(), HeartFragment.this.getClass().getName() + HeartFragment.this.type));
                                // Type 1 shows the box checked only for state 3, while type 2 also
                                // checks it for state 1. Type 0 leaves the box as it is.
                                if (HeartFragment.this.type == 1) {
                                    checkView.setChecked(heartState == 3);
                                } else if (HeartFragment.this.type == 2) {
                                    checkView.setChecked(heartState == 1 || heartState == 3);
                                }

                            }

                            @Override
                            public void onFinish(ApiTask task) {
                                super.onFinish(task);
                                HeartFragment.this.tasks.remove(task);
                            }
                        });
                        HeartFragment.this.tasks.add(heartTask);
                    default:
                }
            }
        });
    }

    private void bindItemClick() {
        ((HeartAdapter) this.adapter).setChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener<User>() {
            @Override
            public void onItemChildClick(User user, View view, int position) {
                // On list type 0, a non-member can open only positions 0 and 1. Tapping position 2
                // or later shows the upgrade dialog instead of the profile.
                if (HeartFragment.this.type == 0 && !HeartFragment.this.currentUser.isMember() && position > 1) {
                    String confirmText = HeartFragment.this.getString(R.string.str_immediate_experience);
                    TipDialog dialog = new TipDialog(HeartFragment.this.getActivity(), ViewUtils.formatVerifiedText(HeartFragment.this.getString(R.string.dialog_heart_plus_v_text)), confirmText, "") {
                        @Override
                        public void onConfirmClick(View clickedView) {
                            super.onConfirmClick(clickedView);
                            ((HeartAdapter) HeartFragment.this.adapter).notifyDataSetChanged();
                            PlusVActivity.start(HeartFragment.this.getActivity());
                            AnalyticsEvents.trackPayEnter(HeartFragment.this.getActivity(), AnalyticsEvents.PaySource.HEART_ME);
                        }
                    };
                    dialog.show();
                } else if (StringUtils.isNotEmpty((CharSequence) user.getUid())) {
                    // Opens the profile only after the server returns the full user, which is
                    // passed to OthersCenterActivity as the "user" extra.
                    ApiTask centerTask = HeartFragment.this.requestApi.getPersonalCenter(user.getUid(), true).start(new ToastCallback() {
                        @Override
                        public void onSuccess(ApiResult result) {
                            super.onSuccess(result);
                            Intent intent = new Intent(HeartFragment.this.getActivity(), OthersCenterActivity.class);
                            intent.putExtra("user", (User) result.getParcelable("user"));
                            HeartFragment.this.startActivity(intent);
                            HeartFragment.this.fadeRightTransition();
                        }

                        @Override
                        public void onFinish(ApiTask task) {
                            super.onFinish(task);
                            HeartFragment.this.tasks.remove(task);
                        }
                    });
                    HeartFragment.this.tasks.add(centerTask);
                }

            }
        });
    }

    /**
     * Does two jobs. With loadMore false it replaces the whole list, and with loadMore true it
     * appends the next page.
     */
    private void updateStatus(final boolean loadMore) {
        long actionTime = 0L;
        // The cursor is 0 for a refresh or an empty list. Otherwise it is the last row's
        // actionTime, so the server returns rows after that one.
        if (this.users.size() > 0 && loadMore) {
            actionTime = this.users.get(this.users.size() - 1).getActionTime();
        }
        ApiTask apiTask = this.requestApi.getHeartList(this.type, actionTime).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                // A missing "users" entry is treated as an empty page.
                List list = result.getParcelableArrayList("users");
                if (list == null) {
                    list = Collections.emptyList();
                }

                int size = list.size();
                if (loadMore) {
                    // An empty extra page ends paging with the "no more" footer.
                    if (size == 0) {
                        HeartFragment.this.getAdapter().showNoMore(App.getResString(R.string.str_not_more));
                    } else {
                        // Merges the page into users. The listener turns each changed row and each
                        // inserted range into the matching adapter notification.
                        ProfileUtils.mergeList(HeartFragment.this.users, list, false, new ProfileUtils.ListChangeListener() {
                            @Override
                            public void onItemChanged(int position) {
                                HeartFragment.this.getAdapter().notifyItemChangedChecked(position);
                            }

                            @Override
                            public void onItemRangeInserted(int start, int count) {
                                HeartFragment.this.getAdapter().notifyItemRangeInsertedSafely(start, count);
                            }
                        });
                        HeartFragment.this.getAdapter().clearLoadingState();
                    }
                } else {
                    // A refresh of list type 0 resets the unread heart counter to 0.
                    if (HeartFragment.this.type == 0) {
                        MessageApi.setUnreadHeartCount(0, true);
                    }

                    // A refresh discards everything loaded before, including cached and paged
                    // rows, and hides the footer.
                    HeartFragment.this.users.clear();
                    HeartFragment.this.users.addAll(list);
                    HeartFragment.this.getAdapter().notifyDataSetChanged();
                    HeartFragment.this.getAdapter().hideFooter();
                    HeartFragment.this.finishRefresh(300L, false);
                }

            }

            @Override
            public void onFailure(ApiResult result, boolean showToast) {
                // Always passes true for the toast flag, whatever the caller sent.
                super.onFailure(result, true);
                // A failed page load offers a tap-to-retry footer, while a failed refresh ends the
                // refresh at once with its flag set to true.
                if (loadMore) {
                    ((HeartAdapter) HeartFragment.this.adapter).showClickToLoad();
                } else {
                    HeartFragment.this.finishRefresh(0L, true);
                }
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                HeartFragment.this.tasks.remove(task);
            }
        });
        // Tracked so the task can be found in tasks until its onFinish removes it.
        tasks.add(apiTask);
    }

    @Override
    public void onDestroyView() {
        // Runs before the base teardown so the current rows are written to the cache.
        this.saveCachedUsers();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initRecyclerView();
        this.loadCachedUsers();
        // Created after the listeners are bound, but they read requestApi only when a click
        // happens.
        this.requestApi = new UserApi2(this.getActivity());
        if (savedInstanceState != null) {
            // The default of -1 marks a missing key and keeps the type given through setType.
            int savedType = savedInstanceState.getInt("type", -1);
            if (savedType != -1) {
                this.type = savedType;
            }
        }

    }

    @Override
    protected void initStatusView(CommonStatusView statusView) {
        statusView.setErrorState(this.getString(R.string.status_error), this.getString(R.string.status_error_subtitle), R.drawable.ic_status_error_gray);
        statusView.setNoNetworkState(this.getString(R.string.status_no_network), this.getString(R.string.status_no_network_subtitle), R.drawable.ic_status_error_gray);
        // Type 0 uses the "to me" empty text, 1 uses "both" and 2 uses "from me". Any other value
        // keeps whatever empty state the status view already had.
        switch (this.type) {
            case 0:
                statusView.setEmptyState(this.getString(R.string.heart_null_to_me), null, R.drawable.ic_status_empty_white);
                break;
            case 1:
                statusView.setEmptyState(this.getString(R.string.heart_null_both), null, R.drawable.ic_status_empty_white);
                break;
            case 2:
                statusView.setEmptyState(this.getString(R.string.heart_null_from_me), null, R.drawable.ic_status_empty_white);
        }
    }

    @Override
    public void onRefresh() {
        this.updateStatus(false);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Starts the first refresh 100 ms after the lazy load, on the main thread.
        ThreadUtils.postToMainThreadDelayed(this::triggerRefresh, 100L);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Returns the existing adapter if there is one. Otherwise it builds a HeartAdapter over the
     * shared users list with the current type and user, plus the global load-more listener.
     */
    protected HeartAdapter getAdapter() {
        HeartAdapter heartAdapter;
        if (this.adapter != null) {
            heartAdapter = (HeartAdapter) this.adapter;
        } else {
            heartAdapter = new HeartAdapter(this.getActivity(), this.getRecyclerView(), this.users, this.type, this.currentUser);
            heartAdapter.setLoadMoreListener(GlobalConfig.getLoadMoreListener());
        }

        return heartAdapter;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return (new DividerDecoration.DividerBuilder(this.getActivity()))
                .setHeight(DensityUtils.dp2px(0.5F))
                .setColor(this.getResources().getColor(R.color.gray_line))
                .build();
    }

    @Override
    protected HeaderFooterRecyclerAdapter createAdapter() {
        return this.getAdapter();
    }

    @Override
    protected boolean usesAdapterCount() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_heart;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under "type" so onViewCreated can restore it. -1 there means absent.
            outState.putInt("type", this.type);
        }

    }

    /**
     * Set this before the view is created, because the cache key, the request, the adapter and the
     * empty text all read it.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Subscribe
    public void onHearEvent(HeartEvent event) {
        // Ignores null events, events carrying this instance's own tag, and cases with no rows or
        // no adapter. Otherwise it copies the state and count into the first row with the same uid
        // and redraws only that row.
        if (event != null && !(this.getClass().getName() + this.type).equals(event.getTag()) && this.users != null && !this.users.isEmpty() && this.adapter != null) {
            int size = this.users.size();

            for (int index = 0; index < size; ++index) {
                User user = this.users.get(index);
                if (event.getUid().equals(user.getUid())) {
                    user.setHeartState(event.getHeartState());
                    user.setHeartCount(event.getCount());
                    ((HeartAdapter) this.adapter).notifyItemChangedChecked(index);
                    break;
                }
            }

        }
    }

    @Subscribe
    public void onMemberPaySuccessEvent(StatusEvent event) {
        // An active status event reloads the user so the membership gate updates, then empties the
        // list and refetches it from scratch.
        if (event.isActive()) {
            this.currentUser = UserConfig.getUser();
            this.users.clear();
            ((HeartAdapter) this.adapter).notifyDataSetChanged();
            this.triggerRefresh();
        }

    }

    @Override
    public void onLoadMore() {
        // Triggered by the adapter's load-more listener and fetches the page after the last row.
        this.updateStatus(true);
    }
}
