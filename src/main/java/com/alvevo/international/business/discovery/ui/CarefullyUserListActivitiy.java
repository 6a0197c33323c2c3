/*
 * Shows the users of one category as swipeable cards, with heart and talk buttons below that fade
 * and shift to follow the card in focus. The category id comes from the launch intent. Users are
 * first restored from an object cache keyed by category and uid. They are then fetched from the
 * server, filtered to photo state 1, and merged into the users list, which UserPagerAdapter reads
 * directly. A load runs on pull-to-refresh, on retry, near the end of the pager, and shortly after
 * first focus when fewer than four users are held. A heart toggle updates the user locally, posts
 * a HeartEvent and calls the server, while HeartEvents from other screens update matching users
 * here. On destroy, the users past the furthest page visited are cached for the next visit.
 */
package com.alvevo.international.business.discovery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.api.MessageApi;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.UserClassApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.adapter.ViewPagerAdapter;
import com.alvevo.international.business.discovery.adapter.UserPagerAdapter;
import com.alvevo.international.business.msg.ui.ChatActivity;
import com.alvevo.international.business.user.ui.OthersCenterActivity;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.discover.CarefullyCategoryBean;
import com.alvevo.international.model.event.HeartEvent;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.ScrollNumberView;
import com.alvevo.international.widget.check.CheckStateView;
import com.alvevo.international.widget.dialog.TipListDialog;
import com.alvevo.international.widget.horizontalrefresh.HorizontalRefreshHeader;
import com.alvevo.international.widget.horizontalrefresh.HorizontalRefreshLayout;
import com.alvevo.international.widget.horizontalrefresh.RefreshCallback;
import com.alvevo.international.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CarefullyUserListActivitiy extends BaseActivity implements View.OnClickListener,
    ViewPagerAdapter.OnPageItemClickListener {

  private ViewPager viewPager;
  private CommonStatusView statusView;
  private View talkButton, heartButton;
  private CheckStateView heartCheckView;
  private ScrollNumberView heartCountView;
  private HorizontalRefreshLayout refreshLayout;
  private HorizontalRefreshHeader refreshHeader;

  private UserPagerAdapter userAdapter;

  /**
   * Shared by reference with userAdapter, so each change to it is followed by
   * notifyDataSetChanged.
   */
  private final List<User> users = new ArrayList<>();
  /**
   * Set by startRefreshing when a response held only users already listed. While it is true,
   * loadUsers(false) does nothing.
   */
  private boolean refreshing;

  /**
   * The running user-list request, cleared in onFinish. loadUsers starts no new request while it
   * runs.
   */
  ApiTask pendingRequest;

  private int categoryId;
  private UserClassApi apiClient;
  private int currentPosition;
  /**
   * The highest page ever selected; cacheRemainingUsers caches only the users after it.
   */
  private int maxVisitedPosition;


  @Override
  protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
    // With no category in the intent the activity finishes immediately. Otherwise the category id
    // and API client are set here.
    CarefullyCategoryBean data = getIntent().getParcelableExtra("EXTRA_DATA");
    if (data == null) {
      return true;
    }

    this.categoryId = data.getId();
    apiClient = new UserClassApi(this);
    return super.shouldFinishOnCreate(savedInstanceState);
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    refreshLayout = (HorizontalRefreshLayout) findViewById(R.id.layout_refresh);
    refreshLayout.setRefreshMode(0);
    refreshHeader = new HorizontalRefreshHeader(this);
    refreshLayout.addHeader(refreshHeader, 1);
    refreshLayout.setRefreshCallback(new RefreshCallback() {
      @Override
      public void onPullStart() {
      }

      @Override
      public void onRefresh() {
        // The layout's own refresh ends at once, and progress is shown through the header instead.
        // loadUsers(true) ignores the refreshing flag.
        refreshLayout.finishRefreshing();
        loadUsers(true);
      }
    });

    viewPager = (ViewPager) findViewById(R.id.view_pager);
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // The last page has no next page, so offset 1 is passed with positions (position - 1,
        // position). That keeps alpha at 1 and points the buttons at the last user.
        if (position + 1 >= users.size()) {
          updateTransition(1, position - 1, position);
        } else {
          updateTransition(positionOffset, position, position + 1);
        }
      }

      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);
        currentPosition = position;
        maxVisitedPosition = Math.max(maxVisitedPosition, currentPosition);
        // Prefetches once past page 2 and within the last three pages. With 10 users, selecting
        // page 7 or later calls loadUsers(false).
        if (position > 2 && position >= users.size() - 3) {
          loadUsers(false);
        }
      }
    });
    userAdapter = new UserPagerAdapter(viewPager, users);
    userAdapter.setItemClickListener(this);
    viewPager.setAdapter(userAdapter);
    // A negative page margin lets neighbouring cards overlap into view. The offscreen limit keeps
    // up to two pages attached on each side.
    viewPager.setPageMargin(-DensityUtils.dpToPx(45));
    viewPager.setOffscreenPageLimit(2);

    statusView = (CommonStatusView) findViewById(R.id.state_view);
    statusView.setEmptyState(getString(R.string.status_empty), null, R.drawable.ic_status_empty_white);
    statusView.setErrorState(getString(R.string.status_error), getString(R.string.status_error_subtitle), R.drawable.ic_status_error_white);
    statusView.setNoNetworkState(getString(R.string.status_no_network), getString(R.string.status_no_network_subtitle), R.drawable.ic_status_error_white);
    statusView.setOnRetryClickListener(view -> loadUsers(true));

    heartCheckView = (CheckStateView) findViewById(R.id.check_heart);
    heartCountView = (ScrollNumberView) findViewById(R.id.tv_heart_count);

    talkButton = findViewById(R.id.btn_talk);

    heartButton = findViewById(R.id.btn_heart);

    setOnClickListeners(this, new int[]{R.id.btn_talk, R.id.btn_heart});

    // Must run after userAdapter and statusView are assigned, since it notifies the adapter and
    // switches the status view.
    loadCachedUsers();
  }

  private void loadCachedUsers() {
    List<User> cachedUsers = ObjectCache.getInstance().getList(getCacheKey(), User.class);
    if (cachedUsers != null) {
      users.addAll(cachedUsers);
      if (userAdapter != null) {
        userAdapter.notifyDataSetChanged();
      }
    }
    // The full-screen loading state is shown only when the cache gave nothing; otherwise the
    // cached cards appear at once.
    if (users.size() == 0) {
      statusView.showLoading();
    } else {
      statusView.showContent();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_carefully_list;
  }

  @Override
  protected void onFirstFocus() {
    super.onFirstFocus();
    // With fewer than four users after the cache restore, a load is posted 100 ms after first
    // focus.
    if (users.size() < 4) {
      ThreadUtils.postToMainThreadDelayed(new Runnable() {
        @Override
        public void run() {
          loadUsers(false);
        }
      }, 100);
    }
  }

  @Override
  protected boolean shouldRegisterEventBus() {
    return true;
  }

  public static void start(BaseActivity activity, CarefullyCategoryBean data) {
    Intent intent = new Intent(activity, CarefullyUserListActivitiy.class);
    intent.putExtra("EXTRA_DATA", data);
    activity.startActivity(intent);
    activity.fadeRightTransition();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    fadeLeftTransition();
  }

  private void updateHeart(User user) {
    int heartState = user.getHeartState(), heartCount = user.getHeartCount();
    // States 1 and 3 count as hearted and 0 and 2 do not, matching the pairs 0/1 and 2/3 that
    // toggleHeart switches between.
    boolean hearted = heartState == 1 || heartState == 3;
    // No animation here, since this runs when the focused card changes; toggleHeart animates
    // instead.
    heartCheckView.setCheckedAnimated(hearted, false);
    heartCountView.setNumber(heartCount, false);
  }

  @Nullable
  private User getUserAt(int position) {
    return position >= 0 && position < users.size() ? users.get(position) : null;
  }

  private void openProfile(View targetView, int position) {
    User user = getUserAt(position);
    if (user != null) {
      OthersCenterActivity
          .start(activity, targetView != null ? targetView.findViewById(R.id.iv_photo) : null, user, true);
    }
  }

  private void loadUsers(boolean clear) {
    // A load starts when it is a clearing call or refreshing is false, and only if no request is
    // running.
    if ((clear || !refreshing) && (pendingRequest == null || !pendingRequest.isRunning())) {
      // An empty list shows the full-screen loader; otherwise only the pull header is reset.
      if (users.size() == 0) {
        statusView.showLoading();
      } else {
        refreshHeader.resetState();
      }
      requestUsers();
    }
  }

  private void showLoadResult(boolean success) {
    statusView.showForDataCount(users.size(), success);
    if (success) {
      refreshHeader.showCompleted();
    } else {
      refreshHeader.resetState();
    }
    // Clearing the flag lets prefetch calls through loadUsers(false) start loads again.
    refreshing = false;
  }

  private void startRefreshing() {
    refreshHeader.startRefreshing();
    refreshing = true;
  }

  private void requestUsers() {
    pendingRequest = apiClient.getUserList(categoryId).start(new ToastCallback() {
      @Override
      public void onSuccess(ApiResult data) {
        super.onSuccess(data);
        // A missing "data" list is handled as a failed load.
        List<User> newUsers = data.getParcelableArrayList("data");
        if (newUsers == null) {
          showLoadResult(false);
        } else {
          boolean hasFiltered = false;
          // Drop users whose photo is not in state 1
          for (int i = newUsers.size() - 1, status; i >= 0; i--) {
            User user = newUsers.get(i);
            status = user.getImgUrlState();
            if (status != 1) {
              newUsers.remove(user);
              hasFiltered = true;
            }
          }
          // mergeList counts the received users that were already listed and adds the others.
          int listedCount = ProfileUtils.mergeList(users, newUsers, users.isEmpty(), null);
          userAdapter.notifyDataSetChanged();
          // If anything was filtered, any received user was new, or nothing was received, the
          // header resets and refreshing clears. Only a batch of users all listed already leaves
          // refreshing set, which blocks prefetch loads until a clearing load finishes.
          if (hasFiltered || listedCount != newUsers.size() || listedCount == 0) {
            // For example, 10 received and 2 filtered takes this branch, and so do 10 received
            // with 3 new. Only 10 received, none filtered and all 10 already listed goes to
            // startRefreshing.
            showLoadResult(false);
          } else {
            startRefreshing();
          }
        }
      }

      @Override
      public void onFailure(ApiResult data, boolean showToast) {
        super.onFailure(data, true);
        // The status view takes true as an error, so an empty list shows the error/retry state;
        // the header goes back to its pull hint.
        statusView.showForDataCount(users.size(), true);
        refreshHeader.resetState();
        refreshing = false;
      }

      @Override
      public void onFinish(ApiTask task) {
        super.onFinish(task);
        removeRequest(task);
        // Clearing it here lets the next loadUsers call start a request.
        pendingRequest = null;
      }
    });
    // Registered with the activity's request list and removed again in onFinish.
    addRequest(pendingRequest);
  }

  private void updateTransition(float positionOffset, int position, int nextPosition) {
    float alpha;
    // Over the first half of a swipe alpha falls from 1 to 0 for the current user. Over the second
    // half it rises from 0 to 1, and the buttons switch to the next user. Offset 0.25 gives alpha
    // 0.5 for the current user, and 0.75 gives 0.5 for the next. Translation is (1 - alpha) *
    // 10dp, so alpha 0.5 shifts the buttons 5dp down.
    if (positionOffset < 0.5f) {
      alpha = 1 - positionOffset * 2;
    } else {
      alpha = (positionOffset - 0.5f) * 2;
      position = nextPosition;
    }
    heartButton.setAlpha(alpha);
    talkButton.setAlpha(alpha);
    float translation = (1 - alpha) * DensityUtils.dpToPx(10);
    talkButton.setTranslationY(translation);
    heartButton.setTranslationY(translation);
    // heartButton's tag records which position the heart display shows, so updateHeart runs only
    // when the focused user changes, not on every scroll frame.
    Integer updatedPosition = (Integer) heartButton.getTag();
    if (updatedPosition == null || updatedPosition != position) {
      User user = users.get(position);
      heartButton.setTag(position);
      updateHeart(user);
    }
  }

  @Override
  public void onPageItemClick(View view, int position) {
    ViewUtils.disableClickTemporarily(view);
    openProfile(view, position);
  }

  private void cacheRemainingUsers() {
    if (!users.isEmpty()) {
      // Caches the users after the furthest page visited. With 20 users and page 5 the furthest,
      // users 6 to 19 are stored. When at most one user remains after that page, as with page 18
      // of 20, the cache entry is removed instead.
      int nextCachedPosition = maxVisitedPosition + 1;
      if (nextCachedPosition >= users.size() - 1) {
        ObjectCache.getInstance().remove(getCacheKey());
      } else {
        ObjectCache.getInstance().putObjectAsync(getCacheKey(), new ArrayList<>(users.subList(nextCachedPosition, users.size())));
      }
    }
  }

  @Nullable
  private User getCurrentUser() {
    return getUserAt(currentPosition);
  }

  @NonNull
  private String getCacheKey() {
    // Combines the category id with UserConfig.getUid(), so each category and account gets its own
    // cache entry.
    return "CarefullyUserList" + categoryId + UserConfig.getUid();
  }

  private void startChat() {
    final User user = getCurrentUser();
    if (user != null) {
      addRequest(new MessageApi(this).createCanChatRequest(user.getUid()).start(new ToastCallback() {
        @Override
        public void onSuccess(ApiResult data) {
          super.onSuccess(data);
          // When chat is refused, the server's title and tips are shown. An empty title falls back
          // to a string resource filled with maxTimes, and an empty tip list falls back to one
          // default tip.
          boolean canChat = data.getBoolean("canChat", false);
          if (canChat) {
            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra("user", user);
            activity.startActivity(intent);
            activity.fadeRightTransition();
          } else {
            List<String> tips = data.getStringArrayList("tips");
            String title = data.getString("title");
            int maxTime = data.getInt("maxTimes");
            if (TextUtils.isEmpty(title)) {
              String tips_ = activity.getString(R.string.dialog_chat_times_limit_sub_text, "" + maxTime);
              title = tips_;
            }
            if (tips == null || tips.isEmpty()) {
              tips = new ArrayList<>();
              tips.add(activity.getString(R.string.dialog_chat_times_limit_text));
            }
            TipListDialog tipListDialog = new TipListDialog(
                activity,
                title,
                tips
            );
            tipListDialog.show();
          }
        }

        @Override
        public void onFinish(ApiTask task) {
          super.onFinish(task);
          removeRequest(task);
        }
      }));
    }
  }

  private void toggleHeart() {
    final User user = getCurrentUser();
    if (user != null) {
      if (!NetworkUtil.isNetworkAvailable(activity)) {
        ToastHelper.showError(R.string.str_net_error);
        return;
      }
      CheckStateView checkBox = (CheckStateView) findView(R.id.check_heart);
      int count = user.getHeartCount(), state = user.getHeartState();
      // State 1 goes to 0 and 3 goes to 2, each lowering the count by one. State 2 goes to 3, and
      // any other state goes to 1, each raising the count by one. A state outside 1 to 3 is
      // therefore treated like 0.
      if (state == 1) {
        user.setHeartState(0);
        count--;
        user.setHeartCount(count);
      } else if (state == 2) {
        user.setHeartState(3);
        count++;
        user.setHeartCount(count);
      } else if (state == 3) {
        user.setHeartState(2);
        count--;
        user.setHeartCount(count);
      } else {
        user.setHeartState(1);
        count++;
        user.setHeartCount(count);
      }

      int heartState = user.getHeartState();
      int heartCount = user.getHeartCount();
      boolean hearted = heartState == 1 || heartState == 3;
      // The local user and the views are updated before the server request starts.
      checkBox.setCheckedAnimated(hearted, true);
      ((ScrollNumberView) findView(R.id.tv_heart_count)).setNumber(heartCount, true);
      // The event is tagged with this class name, so every instance of this activity ignores it in
      // onHearEvent.
      EventBus.getDefault().post(new HeartEvent(heartState, heartCount, user.getUid(), getClass().getName()));
      // isChecked() is read after setCheckedAnimated, so it sends the new hearted state.
      addRequest(new UserApi2(this).addHeart(user.getUid(), checkBox.isChecked(), false).start(
          new ToastCallback() {
            @Override
            public void onFinish(ApiTask task) {
              super.onFinish(task);
              removeRequest(task);
            }
          }
      ));
    }
  }

  @Override
  public void onClick(View v) {
    ViewUtils.disableClickTemporarily(v);
    switch (v.getId()) {
      case R.id.btn_talk:
        startChat();
        break;
      case R.id.btn_heart:
        toggleHeart();
        break;
    }
  }

  @Override
  public void onDestroy() {
    // Runs before super.onDestroy, while the users list still holds the loaded users.
    cacheRemainingUsers();
    super.onDestroy();
  }

  @Subscribe
  public void onHearEvent(HeartEvent event) {
    // Skips null events, events after destruction, and events posted by this class itself.
    if (event == null || isDestroyed() || getClass().getName().equals(event.getTag())) {
      return;
    }
    int size = users.size();
    for (int i = 0; i < size; i++) {
      User user = users.get(i);
      // Only the first user with a matching uid is updated, then the loop stops.
      if (event.getUid().equals(user.getUid())) {
        user.setHeartState(event.getHeartState());
        user.setHeartCount(event.getCount());

        // Only the focused card's heart display is refreshed now. Other users show their new
        // values when updateTransition moves to them.
        if (i == viewPager.getCurrentItem()) {
          updateHeart(user);
        }

        break;
      }
    }
  }
}
