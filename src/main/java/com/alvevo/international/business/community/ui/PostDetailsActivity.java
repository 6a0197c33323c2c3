/*
 * Shows one forum post with its comment thread: the post from the intent drives a header binder,
 * and comment pages from the forum API fill a shared list that the comment adapter renders. At
 * startup, comments cached for this post and user are shown at once. The first window focus then
 * either enables pull-to-refresh or starts a refresh that reloads the vote and page 0. Sending,
 * replying, deleting and reporting each start an ApiTask that stays in the request list until it
 * finishes, and count changes update the header and go out on the event bus. On destroy, up to
 * fifteen comments are written back to the cache.
 */
package com.alvevo.international.business.community.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.ForumApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.StateViewFragment;
import com.alvevo.international.base.TitleProvider;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.community.adapter.PostCommentAdapter;
import com.alvevo.international.business.community.widget.CommentInputController;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.community.PostBean;
import com.alvevo.international.model.bean.community.PostCommentBean;
import com.alvevo.international.model.bean.community.PostPhotoBean;
import com.alvevo.international.model.event.PostChangeEvent;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.ImageLoadAdapter;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.dialog.ListDialog;
import com.alvevo.international.widget.dialog.MessageDialog;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.toast.ToastHelper;
import com.allaren.image.ImageLoader;
import com.allaren.image.cache.disk.DiskCacheEntry;
import com.allaren.image.request.LoadResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PostDetailsActivity extends StateViewFragment
        implements View.OnClickListener, BaseRecyclerAdapter.OnItemChildClickListener<PostCommentBean>, TitleProvider {
    /**
     * The post on screen. It is read from the intent in shouldFinishOnCreate, replaced by a
     * matching change event, and changed in place when vote data or counts are refreshed.
     */
    private PostBean post;
    private ForumApi postApi;
    /**
     * Owns the header view. votePost, updateCounts and onRefresh ask it to rebind its parts after
     * post fields change.
     */
    private PostHeadBinder headerHelper;
    /**
     * Holds the reply target, input text and anonymous flag that onClick reads when sending, and
     * the panel mode that onKeyDown checks.
     */
    private CommentInputController inputDialog;

    /**
     * The adapter is built around this list, so list changes only reach the screen by clearing or
     * merging into it and then calling refresh on the adapter.
     */
    private final List<PostCommentBean> comments = new ArrayList<>();
    /**
     * Last page requested. onLoadMore asks for the page after it, and a failed current request
     * puts the old value back so the same page is asked for again.
     */
    private int currentPage = 0;
    /**
     * Moves forward on every page 0 request, so responses from requests made before it are dropped.
     */
    private int loadGeneration = 0;
    /**
     * Wires the title bar touch listener and the more, reply and send buttons to onClick, then
     * creates the input controller that onClick and onKeyDown read.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        ClickTouchListener.attach(this, R.id.title_bar, 8);

        final View moreBtn = findViewById(R.id.btn_more);
        moreBtn.setOnClickListener(this);
        ViewUtils.setActionBarItemBackground(moreBtn, true);
        ViewUtils.setDefaultScaleTouchFeedback(moreBtn);

        findViewById(R.id.btn_reply).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        inputDialog = new CommentInputController(this, null);
    }

    private void initRecyclerView() {
        final RecyclerView recyclerView = getRecyclerView();
        recyclerView.setHasFixedSize(true);
        recyclerView.setScrollingTouchSlop(10);
        // Only the bottom padding is replaced, with 44 dp. Left, top and right keep their layout
        // values.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), DensityUtils.dp2px(this, 44.0F));

        // The cast requires the layout manager to be a LinearLayoutManager, which lets the initial
        // prefetch count be set to five.
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        llm.setInitialPrefetchItemCount(5);
        recyclerView.getLayoutManager().setItemPrefetchEnabled(true);

        // Runs after the padding change because the empty-view height subtracts the recycler
        // view's paddings.
        adjustEmptyViewHeight();
    }
    private void adjustEmptyViewHeight() {
        // Posted to the recycler view so that the heights read below come from a finished layout
        // pass rather than zero.
        getRecyclerView().post(() -> {
            CommonStatusView emptyView = getStatusView();
            if (emptyView != null) {
                ViewGroup.LayoutParams params = emptyView.getLayoutParams();
                final RecyclerView recyclerView = getRecyclerView();
                // Height is the recycler height minus its vertical padding minus the
                // layout_default view. For example, 1200 px minus 0 top, 132 bottom and 300 gives
                // 768 px. A result below 150 dp is raised to 150 dp.
                params.height = recyclerView.getHeight() - recyclerView.getPaddingTop()
                        - recyclerView.getPaddingBottom() - findViewById(R.id.layout_default).getHeight();
                if (params.height < DensityUtils.dp2px(150.0F)) {
                    params.height = DensityUtils.dp2px(150.0F);
                }
                emptyView.setLayoutParams(params);
            }
        });
    }
    /**
     * Runs first in initViews(Bundle), while comments is still empty, so the cached entries make
     * up the whole list.
     */
    private void loadCachedComments() {
        List<PostCommentBean> oldComments = ObjectCache.getInstance().getList(getCacheKey(), PostCommentBean.class);
        if (oldComments != null) {
            comments.addAll(oldComments);

            // The adapter can still be null here. In that case the cached entries appear when
            // getCommentAdapter builds the adapter over the same list.
            if (adapter != null) {
                ((PostCommentAdapter) adapter).refresh(false);
            }
        }
        // An empty list means either no cache entry or an empty cached list. Both show the empty
        // state.
        if (comments.size() == 0) {
            getStatusView().showEmpty();
        } else {
            getStatusView().showContent();
        }
    }
    /**
     * Pull-to-refresh is enabled only when comments are showing and the cache holds no entry for
     * this key. In every other case triggerRefresh runs 100 ms later.
     */
    private void refreshIfNeeded() {
        if (comments.size() > 0 && !ObjectCache.getInstance().contains(getCacheKey())) {
            setRefreshEnabled(true);
        } else {
            ThreadUtils.postToMainThreadDelayed(this::triggerRefresh, 100L);
        }
    }

    /**
     * Refetches the post only to copy its vote id and votes into the current post, so all other
     * fields of the shown post are kept.
     */
    private void votePost() {
        // 2: the header shows a vote
        if (headerHelper.getHeadType(post) == 2) {
            ApiTask task = postApi.getForumDetail(post.getId(), false);
            task.start(new ToastCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    super.onSuccess(result);
                    PostBean newPost = (PostBean) result.getParcelable("postDetail");
                    post.setVoteId(newPost.getVoteId());
                    post.setVotes(newPost.getVotes());
                    headerHelper.bindVote();
                    // The info argument is this class name, so this screen's own onPostChange
                    // skips the event.
                    EventBus.getDefault().post(new PostChangeEvent(post, 1, PostDetailsActivity.class.getName()));
                }

                @Override
                public void onFailure(ApiResult result, boolean showToast) {
                    // Passes true whatever showToast holds, so a failed vote fetch always reaches
                    // the toast path.
                    super.onFailure(result, true);
                }

                @Override
                public void onFinish(ApiTask task) {
                    super.onFinish(task);
                    removeRequest(task);
                }
            });
            addRequest(task);
        }
    }
    /**
     * A negative argument leaves that count as it is. For example, with 4 comments and 7 ups, the
     * call (5, -1) sets the comment count to 5, keeps 7 ups, refreshes the header and posts a
     * change event. Nothing happens when both stored counts already equal the arguments.
     */
    private void updateCounts(int commentCount, int upCount) {
        if (post.getCommentCount() != commentCount || post.getUpCount() != upCount) {
            if (upCount >= 0) {
                post.setUpCount(upCount);
            }

            if (commentCount >= 0) {
                post.setCommentCount(commentCount);
            }

            headerHelper.refreshCounts();

            EventBus.getDefault()
                    .post(new PostChangeEvent(post, 1, PostDetailsActivity.class.getName()));
        }
    }


    /**
     * The post goes in under "postKey", the same key shouldFinishOnCreate reads. The fade
     * transition runs after startActivity.
     */
    public static void start(BaseActivity activity, PostBean post) {
        Intent intent = new Intent(activity, PostDetailsActivity.class);
        intent.putExtra("postKey", post);
        activity.startActivity(intent);
        activity.fadeRightTransition();
    }

    /**
     * A null target creates a top-level comment; otherwise the text is sent as a reply to that
     * comment. Both branches insert the returned comment, clear the input and add one to the
     * comment count.
     */
    private void sendComment(@Nullable PostCommentBean commentTarget, @NonNull String text, boolean anonymous) {
        if (commentTarget == null) {
            ApiTask task = postApi.createComment(post.getId(), text, anonymous);
            task.start(new ToastCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    super.onSuccess(result);

                    PostCommentBean newComment = (PostCommentBean) result.getParcelable("comment");
                    ((PostCommentAdapter) adapter).addComment(newComment);

                    inputDialog.setInputText("", "");
                    // Only the top-level branch scrolls the list after inserting the new comment.
                    ViewUtils.scrollToPositionWithOffset(recyclerView, 8, 1);

                    updateCounts(post.getCommentCount() + 1, -1);

                    AnalyticsEvents.trackEvent(anonymous ? AnalyticsEvents.AnalyticsEvent.COMMUNITY_POST_COMMENT_A : AnalyticsEvents.AnalyticsEvent.COMMUNITY_POST_COMMENT);
                }

                @Override
                public void onFinish(ApiTask task) {
                    super.onFinish(task);
                    removeRequest(task);
                }
            });
            addRequest(task);
        } else {
            ApiTask task = postApi.replyComment(commentTarget, text, anonymous);
            task.start(new ToastCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    super.onSuccess(result);

                    PostCommentBean newComment = (PostCommentBean) result.getParcelable("comment");
                    ((PostCommentAdapter) adapter).addComment(newComment);

                    inputDialog.setInputText("", "");

                    updateCounts(post.getCommentCount() + 1, -1);

                    AnalyticsEvents.trackEvent(anonymous ? AnalyticsEvents.AnalyticsEvent.COMMUNITY_POST_COMMENT_A : AnalyticsEvents.AnalyticsEvent.COMMUNITY_POST_COMMENT);
                }

                @Override
                public void onFinish(ApiTask task) {
                    super.onFinish(task);
                    removeRequest(task);
                }
            });
            addRequest(task);
        }
    }

    /**
     * With no photos, a bundled drawable becomes the share image and the sheet opens at once.
     * Otherwise the first photo's resized URL is used: a non-empty disk-cached file is used at
     * once, or else the image is downloaded first.
     */
    private void sharePost() {
        final ShareFragment shareFragment = ShareFragment.createPostShare(post);
        List<PostPhotoBean> photos = post.getPhotos();
        if (photos == null || photos.size() == 0) { // no photos
            shareFragment.setShareImage(this, R.drawable.ic_community_share);
            shareFragment.show(getSupportFragmentManager());
        } else {
            final PostPhotoBean photo = photos.get(0);
            final String imageUrl = StringUtils.getResizedImageUrl(photo.getUrl(), 200, photo.getWidth(), photo.getHeight(), 60);

            // Shows the loading dialog that both branches below dismiss before opening the share
            // sheet.
            showLoading();

            DiskCacheEntry fileInfo = ImageOptions.getCachedFile(imageUrl);
            if (fileInfo != null && !FileUtils.isEmptyFile(fileInfo.getFile())) {
                dismissProgressDialog();
                shareFragment.setShareImageFile(activity, fileInfo.getFile(), imageUrl);
                shareFragment.show(getSupportFragmentManager());
            } else {
                ImageLoader.with(activity).load(imageUrl, new ImageLoadAdapter() {

                            // Opens the sheet even when no file was set in onCompleted. It is
                            // skipped once the screen is destroyed, so the fragment manager is not
                            // used after teardown.
                            @Override
                            public void onFinished() {
                                super.onFinished();

                                if (!isDestroyed()) {
                                    dismissProgressDialog();
                                    shareFragment.show(getSupportFragmentManager());
                                }
                            }

                            @Override
                            public void onCompleted(LoadResult resource) {
                                // The file is set before super.onCompleted, so the share fragment
                                // holds it by the time the sheet opens.
                                if (resource.getCacheEntry().getFile() != null) {
                                    shareFragment.setShareImageFile(activity, resource.getCacheEntry().getFile(), imageUrl);
                                }
                                super.onCompleted(resource);
                            }
                        }).start();
            }

            // This analytics event is only tracked when the post has photos.
            AnalyticsEvents.trackEvent(AnalyticsEvents.AnalyticsEvent.COMMUNITY_POST_DETAIL_S);
        }
    }

    /**
     * Reached only when the viewer owns the post. Item 0 shares and item 1 opens the delete
     * confirmation.
     */
    private void showPostMenu() {
        ListDialog listDialog = new ListDialog(this);
        listDialog.setItems(new String[]{App.getResString(R.string.str_share), App.getResString(R.string.str_delete)});
        listDialog.setItemColors(getResources().getColor(R.color.theme_color), 0xFFDF2424);
        listDialog.setOnItemClickListener(position -> {
            if (position == 0) {
                sharePost();
            } else if (position == 1) {
                ViewUtils.showDeletePostDialog(this, post);
            }
        });
        listDialog.show();
    }
    /**
     * The post is null when the intent carried none, and getCacheKey would then fail. subList is
     * only a view, so it is copied into a new ArrayList before the async write. For example, 40
     * comments save the first 15, and 6 comments save all 6. Fifteen is also the page size used by
     * loadComments.
     */
    private void saveCachedComments() {
        if (post != null) {
            ObjectCache.getInstance()
                    .putObjectAsync(
                            getCacheKey(), new ArrayList<>(comments.subList(0, Math.min(15, comments.size()))));
        }
    }

    /**
     * onClick passes null here for viewers who do not own the post, and reportComment(null) then
     * reports the post itself.
     */
    private void showCommentMenu(PostCommentBean comment) {
        ListDialog listDialog = new ListDialog(this);
        listDialog.setItems(new String[]{App.getResString(R.string.str_share), App.getResString(R.string.str_report)});
        listDialog.setOnItemClickListener(
                position -> {
                    if (position == 0) {
                        sharePost();
                    } else if (position == 1) {
                        reportComment(comment);
                    }
                });
        listDialog.show();
    }


    // type=1: 帖子, type=2: 评论
    private void reportComment(PostCommentBean comment) {
        // type and id are fixed before the dialog opens, so the click listener captures final
        // values.
        int type;
        int id;
        if (comment == null) {
            type = 1;
            id = post.getId();
        } else {
            type = 2;
            id = comment.getId();
        }

        ListDialog dialog = new ListDialog(activity);
        dialog.setItems(getResources().getStringArray(R.array.report));
        dialog.setOnItemClickListener(
                new ListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // 类型type: 1帖子 2评论
                        ApiTask task =
                                postApi
                                        .reportPost(id, position, type)
                                        .start(
                                                new ToastCallback() {
                                                    @Override
                                                    public void onSuccess(ApiResult result) {
                                                        super.onSuccess(result);
                                                        AnalyticsEvents.trackEvent(AnalyticsEvents.AnalyticsEvent.COMMUNITY_POST_DETAIL_R);
                                                        ToastHelper.show(R.string.toast_others_center_report_success);
                                                    }

                                                    @Override
                                                    public void onFinish(ApiTask task) {
                                                        super.onFinish(task);
                                                        removeRequest(task);
                                                    }
                                                });
                        addRequest(task);
                    }
                });
        dialog.show();
    }

    /**
     * Waits 200 ms on the main thread before setting the target. Anonymity is forced on only when
     * the viewer wrote the post and the post is anonymous; otherwise null is passed for that
     * argument.
     */
    private void showReplyInput(PostCommentBean comment) {
        ThreadUtils.postToMainThreadDelayed(
                () -> {
                    if (post.getUser().getUid().equals(UserConfig.getUid()) && post.isAnonymous()) {
                        inputDialog.setReplyTarget(comment, true);
                    } else {
                        inputDialog.setReplyTarget(comment, null);
                    }
                },
                200L);
    }

    /**
     * 删除评论
     */
    private void deleteComment(PostCommentBean comment) {
        // The server call starts only after the user confirms the dialog.
        new MessageDialog(this, R.string.community_delete_comment_hint) {
            @Override
            public void onConfirmClick(View v) {
                super.onConfirmClick(v);
                ApiTask task = postApi.deleteComment(comment.getId());
                task.start(new ToastCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        super.onSuccess(result);

                        ((PostCommentAdapter) adapter).removeComment(comment);
                        // Child replies leave the list together with the comment, so the count
                        // drops by one plus the number of children. For example, 10 with a comment
                        // holding 3 children becomes 6.
                        if (comment.getChild() == null || comment.getChild().size() == 0) {
                            updateCounts(post.getCommentCount() - 1, -1);
                        } else {
                            updateCounts(
                                    post.getCommentCount() - 1 - comment.getChild().size(),
                                    -1);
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
        }.show();
    }

    /**
     * Returns the existing adapter. Otherwise it builds one over the shared comments list with
     * this screen as child-click listener.
     */
    protected PostCommentAdapter getCommentAdapter() {
        PostCommentAdapter commentAdapter;
        if (adapter != null) {
            commentAdapter = (PostCommentAdapter) adapter;
        } else {
            commentAdapter = new PostCommentAdapter(this, getRecyclerView(), comments, post);
            commentAdapter.setChildClickListener(this);
        }
        return commentAdapter;
    }

    public String getCacheKey() {
        // Joins the prefix, post id and user id with no separator. For example, post 12 and user
        // "345" give "PostDetailsActivityCommentList12345".
        return "PostDetailsActivityCommentList" + post.getId() + UserConfig.getUid();
    }

    public void onTitleClick() {
    }

    @Override
    public void onItemChildClick(PostCommentBean comment, View view, int position) {
        if (comment == null) {
            return;
        }

        // Own comments get reply and delete. Anyone else's comments get the menu from
        // R.array.community_comment_menu, where item 0 replies and item 1 reports.
        if (comment.getUser().equals(UserConfig.getUser())) { // 自己点击看
            ListDialog listDialog =
                    new ListDialog(this) {
                        @Override
                        protected
                        @LayoutRes
                        int getLayoutRes() {
                            return R.layout.dialog_title_list;
                        }

                        @Override
                        protected void onCreate(Bundle savedInstanceState) {
                            super.onCreate(savedInstanceState);

                            TextView titleTv = contentView.findViewById(R.id.tv_title);
                            titleTv.setVisibility(View.VISIBLE);
                            // The title shows the "me" label followed by the comment text.
                            titleTv.setText(App.getResString(R.string.str_me) + ": " + comment.getContent());
                        }
                    };
            listDialog.setItems(new String[]{App.getResString(R.string.community_reply), App.getResString(R.string.str_delete)});
            listDialog.setItemColors(getResources().getColor(R.color.theme_color), 0xFFDF2424);
            listDialog.setOnItemClickListener(
                    position1 -> {
                        if (position1 == 0) {
                            showReplyInput(comment);
                        } else if (position1 == 1) {
                            deleteComment(comment);
                        }
                    });
            listDialog.show();
        } else { // 他人点击看
            ListDialog listDialog =
                    new ListDialog(this) {
                        @Override
                        protected
                        @LayoutRes
                        int getLayoutRes() {
                            return R.layout.dialog_title_list;
                        }

                        @Override
                        protected void onCreate(Bundle savedInstanceState) {
                            super.onCreate(savedInstanceState);

                            TextView titleTv = contentView.findViewById(R.id.tv_title);
                            titleTv.setVisibility(View.VISIBLE);
                            // The author label comes from ProfileUtils, which is given the
                            // comment's post id and anonymous flag.
                            titleTv.setText(
                                    ProfileUtils.getDisplayName(
                                            comment.getUser(),
                                            comment.getPostId(),
                                            comment.isAnonymous())
                                            + ": "
                                            + comment.getContent());
                        }
                    };
            listDialog.setItems(getResources().getStringArray(R.array.community_comment_menu));
            listDialog.setOnItemClickListener(
                    position1 -> {
                        if (position1 == 0) {
                            showReplyInput(comment);
                        } else if (position1 == 1) {
                            reportComment(comment);
                        }
                    });

            listDialog.show();
        }
    }

    @Override
    protected void initStatusView(CommonStatusView statusView) {
        statusView.setEmptyState(App.getResString(R.string.status_empty_reply), "", R.drawable.ic_status_comment_null);
        statusView.setErrorState(getString(R.string.status_error), getString(R.string.status_error_subtitle), R.drawable.ic_status_error_white);
        statusView.setNoNetworkState(getString(R.string.status_no_network), getString(R.string.status_no_network_subtitle), R.drawable.ic_status_error_white);
    }

    /**
     * The header rebind is delayed 600 ms and only happens when the refresh layout reports it is
     * refreshing. The vote and page 0 are reloaded in both cases.
     */
    @Override
    public void onRefresh() {
        if (getRefreshLayout().isRefreshing()) {
            ThreadUtils.postToMainThreadDelayed(
                    () -> headerHelper.bindHead(), 600L);
        }

        votePost();
        loadComments(0);
    }

    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        // The API and header binder are created before the null check, and returning true when no
        // post was passed tells the base class to finish.
        post = getIntent().getParcelableExtra("postKey");

        postApi = new ForumApi(this);
        headerHelper = new PostHeadBinder(this, postApi);
        return post == null;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Cached comments load first so the status view and the adapter start from them. Recycler
        // setup and button wiring follow.
        loadCachedComments();
        initRecyclerView();
        initViews();

        AnalyticsEvents.trackEvent(AnalyticsEvents.AnalyticsEvent.COMMUNITY_ENTER_POST_DETAIL);
    }

    /**
     * Only page 0 advances the generation, and later pages reuse the current value. So a refresh
     * also makes any pending load-more stale. For example, at generation 3 a page 2 request
     * captures 3; a pull-to-refresh moves it to 4, and the page 2 response is dropped.
     */
    public void loadComments(int page) {
        final int lastPage = currentPage;
        currentPage = page;
        final int generation = page == 0 ? ++loadGeneration : loadGeneration;
        ApiTask task = postApi.getCommentList(post.getId(), page, 15).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                if (generation != loadGeneration) {
                    return;
                }

                // The post's current counts are the fallback values, so a response missing either
                // key leaves that count as it is.
                updateCounts(result.getInt("commentCount", post.getCommentCount()), result.getInt("upCount", post.getUpCount()));

                List<PostCommentBean> dataList = result.getParcelableArrayList("comments");
                if (dataList == null) {
                    dataList = Collections.emptyList();
                }

                // Page 0 replaces the whole list and hides the footer. A later page either shows
                // the no-more footer when it comes back empty or is merged in through
                // ProfileUtils.mergeList.
                if (page == 0) {
                    comments.clear();
                    comments.addAll(dataList);

                    getCommentAdapter().refresh(false);
                    getCommentAdapter().hideFooter();

                    // The refresh indicator is stopped after a 500 ms delay.
                    finishRefresh(500L, false);
                } else {
                    if (dataList.size() == 0) {
                        getCommentAdapter().showNoMore(App.getResString(R.string.str_not_more));
                    } else {
                        ProfileUtils.mergeList(comments, dataList, false, null);
                        getCommentAdapter().refresh(false);
                        getCommentAdapter().clearLoadingState();
                    }
                }
            }

            @Override
            public void onFailure(ApiResult result, boolean showToast) {
                // Always passes true for showToast, then drops the rest when the response is from
                // an older generation.
                super.onFailure(result, true);
                if (generation != loadGeneration) {
                    return;
                }

                // Rolls back the page so the next load-more asks again. For example, at page 2 a
                // failed request for page 3 sets it back to 2, and the retry asks for 3 again.
                currentPage = lastPage;

                if (page == 0) {
                    finishRefresh(0L, true);
                } else {
                    ((PostCommentAdapter) adapter).showClickToLoad();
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
    public String getPageUid() {
        // Null when no post was passed; otherwise the post id as text.
        return post == null ? null : String.valueOf(post.getId());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_detail;
    }

    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
        // First focus either enables pull-to-refresh or starts a refresh 100 ms later, as
        // refreshIfNeeded decides.
        refreshIfNeeded();
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected View getHeaderView() {
        // Reuses the header view if the binder already has one; otherwise inflates it from the
        // post.
        View headView = headerHelper.getHeadView();
        return headView == null ? headerHelper.inflateHead(post) : headView;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeLeftTransition();
    }

    @Override
    public void onClick(View v) {
        ViewUtils.disableClickTemporarily(v);

        switch (v.getId()) {
            case R.id.tv_title:
                onTitleClick();
                break;
            // The post owner gets the share and delete menu. Everyone else gets share and report,
            // with null standing for the post.
            case R.id.btn_more:
                if (UserConfig.getUid().equals(post.getUser().getUid())) {
                    showPostMenu();
                } else {
                    showCommentMenu(null);
                }
                break;
            case R.id.btn_reply:
                // For an anonymous post by the viewer, anonymity is forced on. Otherwise the
                // controller's current flag is set again unchanged.
                if (post.getUser().getUid().equals(UserConfig.getUid()) && post.isAnonymous()) {
                    inputDialog.setAnonymous(true);
                } else {
                    inputDialog.setAnonymous(inputDialog.isAnonymous());
                }
                break;
            case R.id.btn_send:
                if (NetworkUtil.isNetworkAvailable(this)) {
                    // The target, text and flag are read before reset clears them. The success
                    // handler later clears the input text again.
                    sendComment(inputDialog.getReplyTarget(), inputDialog.getInputText(), inputDialog.isAnonymous());
                    inputDialog.reset();
                } else {
                    ToastHelper.showError(R.string.str_net_error);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Input animations are cancelled and the cache is saved before the base teardown runs.
        if (inputDialog != null) {
            inputDialog.cancelAnimations();
        }

        saveCachedComments();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press while the panel mode is 2 only resets the input and consumes the key.
        // Any other key, or a repeated back, goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && inputDialog.getPanelMode() == 2) {
            inputDialog.reset();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Subscribe
    public void onPostChange(PostChangeEvent event) {
        PostBean changePost = event.getPost();
        // Events whose info is this class name are ignored, so this screen's own broadcasts do not
        // close it. Only action 0 for the same post id, after the adapter exists, replaces the
        // post and finishes the screen.
        if (changePost != null && adapter != null && !getClass().getName().equals(event.getInfo())
                && changePost.getId() == post.getId() && event.getAction() == 0) {
            post = changePost;
            finish();
            fadeLeftTransition();
        }
    }

    @Override
    protected HeaderFooterRecyclerAdapter createAdapter() {
        // Returns the adapter built over the shared comments list, or the existing one.
        return getCommentAdapter();
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one requested. A failure rolls currentPage back so this
        // can be called again.
        loadComments(currentPage + 1);
    }
}
