/*
 * Shows the posts published by one user: the user passed in the "user" extra, or the signed-in
 * user when there is none. On start the list is filled from an object cache whose key includes the
 * page uid, and the status view shows loading or content to match. A refresh is queued 100 ms
 * after first focus. Refresh replaces the list, while load-more fetches older posts from the last
 * post's create time and merges them in. Each request is tracked in requests until it finishes.
 * Post change events from the event bus edit the list in place, and the first 20 posts are written
 * back to the cache on destroy.
 */
package com.alvevo.international.business.community.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.api.ForumApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.BaseStateListActivity;
import com.alvevo.international.base.TitleProvider;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.community.adapter.SelfPostAdapter;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.community.PostBean;
import com.alvevo.international.model.event.PostChangeEvent;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PostListActivity extends BaseStateListActivity
    implements BaseRecyclerAdapter.OnItemChildClickListener<PostBean>, TitleProvider {

  /**
   * Filled in shouldFinishOnCreate from the "user" extra. A null value, or the current user, gives
   * the own-posts title, a null uid in requests, and UserConfig.getUid() as the page uid.
   */
  private User user;
  private ForumApi postApi;
  /**
   * The adapter is built over this same list, so every change here must be followed by a matching
   * adapter notify call.
   */
  private List<PostBean> posts = new ArrayList<>();

  @Override protected boolean shouldRegisterEventBus() {
    return true;
  }

  @SuppressLint("ClickableViewAccessibility")
  private void setupViews() {
    // Same test as in loadPosts: viewing yourself and opening with no user both get the
    // own-publish title.
    if (user == null || UserConfig.isCurrentUser(user)) {
      setTitle(R.string.community_self_publish);
    } else {
      setTitle(R.string.user_title_post);
    }
    RecyclerView recyclerView = getRecyclerView();
    recyclerView.setHasFixedSize(true);
    recyclerView.setScrollingTouchSlop(10);
    recyclerView.setClipToPadding(false);
    ((LinearLayoutManager) recyclerView.getLayoutManager()).setInitialPrefetchItemCount(
        5);
    recyclerView.getLayoutManager().setItemPrefetchEnabled(true);
    ClickTouchListener.attach(this, R.id.title_bar, 10);
  }

  private void loadCachedPosts() {
    List<PostBean> list =
        ObjectCache.getInstance().getList(getCacheKey(), PostBean.class);
    // A null list means nothing is cached. Cached posts are appended to what is already in posts,
    // and the adapter is only notified if it already exists.
    if (list != null) {
      posts.addAll(list);
      if (adapter != null) {
        getAdapter().notifyDataSetChanged();
      }
    }

    // With no cached posts the screen shows loading until the first refresh answers. Otherwise the
    // cached posts show at once.
    if (posts.size() == 0) {
      getStatusView().showLoading();
    } else {
      getStatusView().showContent();
    }
  }

  private void scheduleInitialLoad() {
    ThreadUtils.postToMainThreadDelayed(this::triggerRefresh, 100);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Saving here keeps whatever the list held at the end, including edits made by post change
    // events.
    saveCachedPosts();
  }

  private void saveCachedPosts() {
    // Caps the cache at 20 entries: with 35 posts the first 20 are stored, with 7 posts all 7, and
    // with none an empty list.
    ObjectCache.getInstance().putObjectAsync(getCacheKey(),
        posts.subList(0, Math.min(20, posts.size())));
  }

  @NonNull private String getCacheKey() {
    // The page uid is appended so each user's list is cached under its own key.
    return "SelfPostActivityPostList" + getPageUid();
  }

  public static void start(BaseActivity activity) {
    activity.startActivity(new Intent(activity, PostListActivity.class));
    activity.fadeRightTransition();
  }

  public static void start(BaseActivity activity, User user) {
    activity.startActivity(new Intent(activity, PostListActivity.class).putExtra("user", user));
    activity.fadeRightTransition();
  }

  @Subscribe public void onPostChange(PostChangeEvent event) {
    PostBean post = event.getPost();
    // Skips events whose info equals this class name, which is the same name handed to the adapter
    // in getAdapter. Nothing happens before the adapter exists. indexOf finds the post through
    // PostBean equality.
    if (post != null && adapter != null && !getClass().getName().equals(event.getInfo())) {
      int index = posts.indexOf(post);
      // action 0 means the post was deleted
      if (event.getAction() == 0) {
        if (index >= 0) {
          posts.remove(index);
          getAdapter().notifyItemRemovedSafely(index);
        }
      } else if (index >= 0) {
        posts.set(index, post);
        getAdapter().notifyItemChangedSafely(index);
      } else {
        posts.add(0, post);
        getAdapter().notifyItemInsertedSafely(0);
      }
    }
  }

  private void loadPosts(final boolean loadMore) {
    long loadTime =
        posts.size() > 0 && loadMore ? posts.get(posts.size() - 1).getCreateTime() : 0;
    // A null uid asks for the signed-in user's own posts, and any other user is queried by uid.
    String uid = user == null || UserConfig.isCurrentUser(user) ? null : user.getUid();
    ApiTask task = postApi.getMyPublishList(uid, loadTime, loadMore)
        .start(new ToastCallback() {

          @SuppressWarnings("unchecked") @Override public void onSuccess(ApiResult result) {
            super.onSuccess(result);
            // A missing "postList" entry is treated as an empty page.
            List<PostBean> list = result.getParcelableArrayList("postList");
            if (list == null) {
              list = Collections.emptyList();
            }
            int size = list.size();
            if (loadMore) {
              // An empty page on load-more only switches the footer to its no-more state and
              // leaves posts untouched.
              if (size == 0) {
                getAdapter().showNoMore("没有更早的发帖了");
              } else {
                // Merges the new page into posts and reports changed indexes and inserted ranges,
                // so the adapter updates only those rows.
                ProfileUtils.mergeList(posts, list, false, new ProfileUtils.ListChangeListener() {
                  @Override public void onItemChanged(int index) {
                    getAdapter().notifyItemChangedSafely(index);
                  }

                  @Override public void onItemRangeInserted(int positionStart, int itemCount) {
                    getAdapter().notifyItemRangeInsertedSafely(positionStart, itemCount);
                  }
                });
                getAdapter().clearLoadingState();
              }
            } else {
              // Refresh throws away cached or earlier rows and replaces them with the fresh page.
              posts.clear();
              posts.addAll(list);
              getAdapter().notifyDataSetChanged();
              getAdapter().hideFooter();
              finishRefresh(500, false);
            }
          }

          @Override public void onFailure(ApiResult result, boolean showToast) {
            // Always passes true to the parent, whatever showToast was given.
            super.onFailure(result, true);
            // A failed load-more offers a tap-to-retry footer, and a failed refresh ends the
            // refresh with its error flag set.
            if (loadMore) {
              ((SelfPostAdapter) adapter).showClickToLoad();
            } else {
              finishRefresh(0, true);
            }
          }

          @Override public void onFinish(ApiTask task) {
            super.onFinish(task);
            // Drops the finished task from the tracked requests.
            requests.remove(task);
          }
        });
    requests.add(task);
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_common_refresh_list;
  }

  @Override protected void initViews(@Nullable Bundle savedInstanceState) {
    // The API must exist before any refresh, and the cache is read before the views are set up.
    postApi = new ForumApi(activity);
    loadCachedPosts();
    setupViews();
  }

  @Override protected void onFirstFocus() {
    super.onFirstFocus();
    // The first network load waits for window focus plus the delay, so cached content can show
    // first.
    scheduleInitialLoad();
  }

  protected SelfPostAdapter getAdapter() {
    // Created lazily and stored in the base class's adapter field, so createAdapter and every
    // other caller share one instance over posts.
    if (adapter == null) {
      adapter = new SelfPostAdapter(this, recyclerView, posts, getClass().getName());
      ((SelfPostAdapter) adapter).setLoadingMessage("正在为你加载更多");
      ((SelfPostAdapter) adapter).setFooterStyle(GlobalConfig.getFooterStyle());
      ((SelfPostAdapter) adapter).setChildClickListener(this);
    }
    return (SelfPostAdapter) adapter;
  }

  @Override public void onLoadMore() {
    loadPosts(true);
  }

  @Override protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
    user = getIntent().getParcelableExtra("user");
    return super.shouldFinishOnCreate(savedInstanceState);
  }

  @Override public void onItemChildClick(PostBean post, View v, int position) {
    PostDetailsActivity.start(this, post);
  }

  @Override protected void initStatusView(CommonStatusView statusView) {
    statusView.setEmptyState(getString(R.string.community_publish_null), null,
        R.drawable.ic_status_post_null);
    statusView.setErrorState(getString(R.string.status_error),
        getString(R.string.status_error_subtitle), R.drawable.ic_status_error_gray);
    statusView.setNoNetworkState(getString(R.string.status_no_network),
        getString(R.string.status_no_network_subtitle), R.drawable.ic_status_error_gray);
  }

  @Override public void onRefresh() {
    loadPosts(false);
  }

  @Override protected HeaderFooterRecyclerAdapter createAdapter() {
    return getAdapter();
  }

  @Override public String getPageUid() {
    // Keys the cache and identifies the page by the viewed user's uid, or by the signed-in uid
    // when no user was passed.
    return user != null ? user.getUid() : UserConfig.getUid();
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    fadeLeftTransition();
  }

  @Override protected boolean usesAdapterCount() {
    return false;
  }
}
