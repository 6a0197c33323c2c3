/*
 * Shows one kind of community notice, chosen by an int type, as a paged list backed by the notices
 * list. Type 0 picks the comment labels and empty state, and any other type picks the like ones.
 * On view creation it restores the type, creates the forum API and fills the list from a per-user,
 * per-type object cache; onPause writes the first 20 back. Lazy load and pull-to-refresh call
 * updateStatus(false) to replace the list, while onLoadMore calls updateStatus(true) to page from
 * the oldest shown create time. Tapping an item opens a menu that can reply through the bottom
 * input panel, open the post, report the comment or delete the notice, and onIndexChanged offers
 * to clear the whole list.
 */
package com.alvevo.international.business.community.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.ForumApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.BaseStateListFragment;
import com.alvevo.international.base.IndexListener;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.community.adapter.PostNoticeAdapter;
import com.alvevo.international.business.community.widget.CommentInputController;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.model.bean.community.PostBean;
import com.alvevo.international.model.bean.community.PostCommentBean;
import com.alvevo.international.model.bean.community.PostNoticeBean;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.util.analytics.AnalyticsEvents.AnalyticsEvent;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.dialog.ListDialog;
import com.alvevo.international.widget.dialog.MessageDialog;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.toast.ToastHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * 社区：通知
 *
 */
@Deprecated
public class CommunityNoticeFragment extends BaseStateListFragment implements View.OnClickListener,
        BaseRecyclerAdapter.OnItemChildClickListener<PostNoticeBean>, IndexListener
{
    /**
     * Host activity, set in beforeInflate and again in onViewCreated if still null; used for the
     * API, dialogs, resources and network checks.
     */
    private BaseActivity activity;

    /**
     * Bottom input panel for replies; it is null until onViewCreated builds it, which is why many
     * callers check it first.
     */
    @Nullable
    private CommentInputController replyPanel;

    private ForumApi apiService;

    /**
     * The one list the adapter renders; it is cleared and refilled in place rather than replaced,
     * so the adapter built over it in getAdapter keeps seeing the current items.
     */
    private final List<PostNoticeBean> notices = new ArrayList<>();
    /**
     * Read from the arguments in onCreate and overridden from saved state when present; 0 selects
     * comment labels and empty state, other values the like ones.
     */
    private @NoticeType int noticeType = 0;

    /**
     * The type travels under key_type in the arguments so onCreate can read it back when the
     * system recreates the fragment.
     */
    public static CommunityNoticeFragment newInstance(@NoticeType int noticeType)
    {
        CommunityNoticeFragment fragment = new CommunityNoticeFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("key_type", noticeType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving here refreshes the cached snapshot each time the fragment leaves the foreground.
        saveNoticeCache();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was made through newInstance; without arguments getArguments()
        // returns null.
        noticeType = getArguments().getInt("key_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // A saved type wins over the argument; -1 is the default returned when the key was
            // never saved.
            int type = savedInstanceState.getInt("key_type", -1);
            if (type != -1) {
                noticeType = type;
            }
        }

        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }

        apiService = new ForumApi(activity);

        // Cached notices are loaded before the list is tuned, so the status view can show content
        // at once instead of the loading state.
        loadCachedNotices();

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Prefetches three items when this list is nested in another; the cast assumes the base
        // list uses a LinearLayoutManager.
        linearLayoutManager.setInitialPrefetchItemCount(3);
        recyclerView.getLayoutManager().setItemPrefetchEnabled(true);

        RecyclerView listView = getRecyclerView();
        listView.setHasFixedSize(true);
        listView.setScrollingTouchSlop(10);
        listView.setClipToPadding(false);

        findView(R.id.btn_send).setOnClickListener(this);
        // Built last, once the view exists, since it is given the view to work with; until then
        // replyPanel stays null.
        replyPanel = new CommentInputController((BaseActivity) getActivity(), view);
    }

    private void saveNoticeCache() {
        // Copies at most the first 20 notices into a new list, e.g. 35 notices store indexes 0 to
        // 19 and 5 notices store all 5; the copy keeps the cache from holding a subList view of a
        // list that later refreshes mutate.
        ObjectCache.getInstance().putObjectAsync(getCacheKey(), new ArrayList<>(notices.subList(0, Math.min(20, notices.size()))));
    }

    private void loadCachedNotices() {
        List<PostNoticeBean> cache = ObjectCache.getInstance().getList(getCacheKey(), PostNoticeBean.class);

        // 取出缓存
        if (cache != null && notices.isEmpty()) {
            // Only runs when the list is still empty, so a recreated view does not append the
            // cache on top of notices kept in this instance and duplicate them.
            notices.addAll(cache);
            if (adapter != null) {
                getAdapter().notifyDataChanged();
            }
        }

        // An empty list shows the loading state until the first refresh answers.
        if (notices.size() == 0) {
            getStatusView().showLoading();
        } else {
            getStatusView().showContent();
        }


    }

    private void clearNotices() {
        // Asks for confirmation first; nothing is deleted unless the user confirms.
        new MessageDialog(getActivity(), getString(R.string.community_clear_list_hint,
                noticeType == 0 ? "评论" : "点赞"))
        {
            @Override
            public void onConfirmClick(View v) {
                super.onConfirmClick(v);

                // Deletes every notice of this type on the server; unlike the other requests this
                // task is not added to the task list.
                apiService.deleteAllNotice(noticeType).start(new ToastCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        super.onSuccess(result);
                        notices.clear();
                        ((PostNoticeAdapter) adapter).notifyDataChanged();
                    }

                    @Override
                    public void onFailure(ApiResult result, boolean showToast) {
                        // A failure with code 9998 is handled like success and clears the local
                        // list; other failures fall through to the default toast handling.
                        if (result.getCode() == 9998) {
                            notices.clear();
                            ((PostNoticeAdapter) adapter).notifyDataChanged();
                        } else {
                            super.onFailure(result, showToast);
                        }
                    }
                });
            }
        }.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_community_notice;
    }

    @Override
    protected void beforeInflate() {
        super.beforeInflate();

        // Captured before inflation so code that runs while the view is created already has the
        // host.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Read back in onViewCreated, where it overrides the argument value.
            outState.putInt("key_type", noticeType);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops panel animations so they do not keep running after the view is gone.
        if (replyPanel != null) {
            replyPanel.cancelAnimations();
        }
    }

    @Override
    public void onClick(View v) {
        // Blocks repeated taps for a moment so one press sends one reply.
        ViewUtils.disableClickTemporarily(v);

        switch (v.getId()) {
            case R.id.btn_send:
                if (NetworkUtil.isNetworkAvailable(activity)) {

                    // The panel is reset right after the request starts, not on success, so the
                    // typed text is cleared whether or not the reply goes through; replyToComment
                    // does nothing when no reply target is set.
                    replyToComment(replyPanel.getReplyTarget(), replyPanel.getInputText(), replyPanel.isAnonymous());
                    replyPanel.reset();
                } else {
                    ToastHelper.showError("网络错误");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemChildClick(PostNoticeBean notice, View itemView, int position) {
        int type = notice.getType();
        // Types 0 and 1 get the four-item menu whose positions map to reply, open post, report and
        // delete; every other type gets open and delete only.
        if (type == 0 || type == 1) {

            ListDialog menuDialog = new ListDialog(getActivity()) {
                @Override
                protected int getLayoutRes() {
                    return R.layout.dialog_title_list;
                }

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    PostCommentBean menuComment = notice.getComment();

                    TextView titleView = (TextView) contentView.findViewById(R.id.tv_title);

                    if (menuComment != null) {
                        titleView.setVisibility(View.VISIBLE);
                        // Title shows the sender's display name and the comment text; a notice
                        // without a post passes 0 as the post id.
                        titleView.setText(ProfileUtils.getDisplayName(notice.getUser(), notice.getPost() != null ?
                                notice.getPost().getId() : 0, notice.isAnonymous()) + ": " + menuComment.getContent());
                    } else {
                        titleView.setVisibility(View.GONE);
                    }
                }
            };

            menuDialog.setItems(activity.getResources().getStringArray(R.array.community_notice_comment_menu));

            int textColor = activity.getResources().getColor(R.color.theme_color);
            // One colour per item; the fourth item, delete, gets its own colour 0xffdf2424.
            menuDialog.setItemColors(textColor, textColor, textColor, 0xffdf2424);

            menuDialog.setOnItemClickListener(new ListDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int which) {
                    if (which == 0) {
                        reply();
                    } else if (which == 1) {
                        openPost(notice);
                    } else if (which == 2) {  // 举报
                        PostCommentBean report = notice.getComment();
                        reportComment(report);
                    } else if (which == 3) {
                        deleteNotice(notice);
                    }
                }

                private void reply() {
                    // 引用评论
                    ThreadUtils.postToMainThreadDelayed(() -> {
                        // Runs 200 ms later on the main thread and quits if the panel or the
                        // logged-in uid is missing.
                        String uid = UserConfig.getUid();
                        if (null == replyPanel || null == uid) {
                            return;
                        }
                        // Anonymity defaults to off and is copied from the replied comment when
                        // the current user wrote it, else from the post when the current user
                        // wrote that.
                        boolean isAnonymous = false;
                        // 回复者是当前用户时沿用其匿名状态
                        if (null != notice.getReplyComment() && uid.equals(notice.getReplyComment().getUser().getUid())) {
                            isAnonymous = notice.getReplyComment().isAnonymous();
                            // 给帖子评论
                        } else if (null != notice.getPost() && uid.equals(notice.getPost().getUser().getUid())) {
                            isAnonymous = notice.getPost().isAnonymous();
                        }
                        replyPanel.setReplyTarget(notice.getComment(), isAnonymous);

                    },200);

                }
            });

            menuDialog.show();

        } else {
            // Other notice types: position 0 opens the post and position 1 deletes the notice.
            ListDialog menuDialog = new ListDialog(getActivity());
            menuDialog.setItems(activity.getResources().getStringArray(R.array.community_notice_menu));
            menuDialog.setItemColors(activity.getResources().getColor(R.color.theme_color), 0xffdf2424);
            menuDialog.setOnItemClickListener(new ListDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int which) {
                    if (which == 0) {
                        openPost(notice);
                    } else if (which == 1) {
                        deleteNotice(notice);
                    }
                }
            });

            menuDialog.show();
        }
    }

    /**
     * 举报
     * @param reportComment 评论
     */
    private void reportComment(PostCommentBean reportComment) {
        // Without a comment nothing happens, so the report item does nothing for notices that lack
        // one.
        if (null != reportComment) {
            //举报评论
            ListDialog listDialogReport = new ListDialog(activity);
            listDialogReport.setItems(activity.getResources().getStringArray(R.array.report));
            listDialogReport.setOnItemClickListener(new ListDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int which) {
                    // The chosen reason position is sent with the comment id, and the task is
                    // tracked from addTask until its onFinish.
                    ApiTask task = apiService.reportPost(reportComment.getId(), which, 2).start(new ToastCallback() {
                        @Override
                        public void onSuccess(ApiResult result) {
                            super.onSuccess(result);
                            ToastHelper.show(R.string.toast_others_center_report_success);
                        }

                        @Override
                        public void onFinish(ApiTask task) {
                            super.onFinish(task);
                            removeTask(task);
                        }
                    });
                    addTask(task);
                }
            });
            listDialogReport.show();
        }
    }

    private void replyToComment(PostCommentBean replyTo, @NonNull final String content, final boolean anonymous) {
        // With no target there is nothing to reply to, so the text is dropped without a message.
        if (replyTo == null || replyPanel == null) {
            return;
        }

        ApiTask task = apiService.replyComment(replyTo, content, anonymous);
        task.start(new ToastCallback()
        {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);

                ToastHelper.show(R.string.community_reply_success);
                // Clears the input only after the server accepted the reply.
                replyPanel.setInputText("", "");

                //埋点 回复评论or回复回复
                AnalyticsEvents.trackEvent(anonymous ? AnalyticsEvent.COMMUNITY_POST_COMMENT_A : AnalyticsEvent.COMMUNITY_POST_COMMENT);
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                removeTask(task);
            }
        });

        addTask(task);
    }

    private void openPost(final PostNoticeBean notice) {
        PostBean post = notice.getPost();
        // Assumes the notice carries a post, since its id is read without a null check; the detail
        // is fetched fresh instead of opening the copy held by the notice.
        ApiTask request = apiService.getForumDetail(post.getId(), true);

        request.start(new ToastCallback()
        {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);

                PostBean detail = (PostBean) result.getParcelable("postDetail");
                // The fetched detail replaces the notice's post, and that replaced post is what
                // the details screen receives.
                notice.setPost(detail);

                PostDetailsActivity.start(activity, notice.getPost());
            }

            @Override
            public void onFailure(ApiResult result, boolean showToast) {
                // The toast is always requested, whatever flag arrived.
                super.onFailure(result, true);
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                removeTask(task);
            }
        });

        addTask(request);
    }

    private void deleteNotice(final PostNoticeBean notice) {
        new MessageDialog(getActivity(), getString(R.string.str_delete_affirm)) {
            @Override
            public void onConfirmClick(View v) {
                super.onConfirmClick(v);

                // The delete is by notice id; the callback finds the item again with indexOf,
                // because its position may have changed while the request ran.
                ApiTask task = apiService.deleteNotice(notice.getId());
                task.start(new ToastCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        super.onSuccess(result);
                        // indexOf relies on PostNoticeBean equality; -1 means the item is already
                        // gone, e.g. after a refresh, so no removal is notified.
                        int index = notices.indexOf(notice);
                        if (index != -1) {
                            notices.remove(index);
                            ((PostNoticeAdapter) adapter).notifyItemRemovedSafely(index);
                        }
                        //埋点
                        if(noticeType == 1) {
                            // Type 1 logs the P delete event, and any other type logs the C one.
                            AnalyticsEvents.trackEvent(AnalyticsEvent.COMMUNITY_DELETE_P_NOTICE);
                        }else {
                            AnalyticsEvents.trackEvent(AnalyticsEvent.COMMUNITY_DELETE_C_NOTICE);
                        }
                    }

                    @Override
                    public void onFailure(ApiResult result, boolean showToast) {
                        // Same 9998 rule as clearing: the notice is removed locally as if the
                        // delete had succeeded.
                        if (result.getCode() == 9998) {
                            int index = notices.indexOf(notice);
                            if (index != -1) {
                                notices.remove(index);
                                ((PostNoticeAdapter) adapter).notifyItemRemovedSafely(index);
                            }
                        } else {
                            super.onFailure(result, showToast);
                        }
                    }

                    @Override
                    public void onFinish(ApiTask task) {
                        super.onFinish(task);
                        tasks.remove(task);
                    }
                });

                tasks.add(task);
            }
        }.show();
    }

    @Override
    protected void initStatusView(CommonStatusView statusView) {
        // Empty text and icon follow the notice type, while the error and offline states are the
        // same for both.
        if (noticeType == 0) {
            statusView.setEmptyState(getString(R.string.community_comment_notify_empty), "", R.drawable.ic_status_comment_null);
        } else {
            statusView.setEmptyState(getString(R.string.community_like_notify_empty), "", R.drawable.ic_status_admire_null);
        }

        statusView.setErrorState(getString(R.string.status_error), getString(R.string.status_error_subtitle),
                R.drawable.ic_status_error_gray);
        statusView.setNoNetworkState(getString(R.string.status_no_network), getString(R.string.status_no_network_subtitle),
                R.drawable.ic_status_error_gray);
    }

    public String getCacheKey() {
        // Gives each type and user its own cache, e.g. type 1 for uid 42 yields
        // CommunityNoticeFragmentNoticeList142.
        return "CommunityNoticeFragmentNoticeList" + noticeType + UserConfig.getUid();
    }

    @Override
    public void onRefresh() {
        updateStatus(false);
    }

    @Override
    public boolean interceptBackPress() {
        boolean result;

        // When the panel reports mode 2, back resets the panel and is consumed; otherwise the base
        // class decides.
        if (replyPanel != null && replyPanel.getPanelMode() == 2) {
            replyPanel.reset();
            result = true;
        } else {
            result = super.interceptBackPress();
        }

        return result;
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

        // The first data load starts 100 ms after lazy load, through triggerRefresh.
        scheduleRefresh();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();

        // Hiding the page also drops any reply in progress.
        if (replyPanel != null) {
            replyPanel.reset();
        }
    }

    public void updateStatus(boolean isLoadMore) {
        // Paging cursor: on load more it is the create time of the last shown notice, else 0; e.g.
        // a list ending with create time 1500 sends 1500, while a refresh or an empty list sends
        // 0.
        long time = (notices.size() > 0 && isLoadMore) ? notices.get(notices.size() - 1).getCreateTime() : 0;
        ApiTask task = apiService.getNoticeList(noticeType, time, isLoadMore).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);

                List<PostNoticeBean> list = result.getParcelableArrayList("noticeList");
                if (list == null) {
                    // A missing list is treated as empty so both branches can rely on size.
                    list = Collections.emptyList();
                }

                int size = list.size();

                if (isLoadMore) {
                    if (size == 0) {
                        // An empty page while loading more ends paging with the no-more footer.
                        getAdapter().showNoMore(App.getResString(R.string.str_not_more));
                    } else {
                        // mergeList reports its changes through this listener, which turns each
                        // changed index or inserted range into the matching adapter notification.
                        ProfileUtils.mergeList(notices, list, false, new ProfileUtils.ListChangeListener()
                        {
                            @Override
                            public void onItemChanged(int index) {
                                getAdapter().notifyItemChangedChecked(index);
                            }

                            @Override
                            public void onItemRangeInserted(int from, int count) {
                                getAdapter().notifyItemRangeInsertedSafely(from, count);
                            }
                        });

                        getAdapter().clearLoadingState();
                    }
                } else {
                    // A refresh replaces the list in place, hides the footer and ends the refresh
                    // animation after 300 ms.
                    notices.clear();
                    notices.addAll(list);
                    getAdapter().notifyDataChanged();
                    getAdapter().hideFooter();

                    finishRefresh(300, false);
                }
            }

            @Override
            public void onFailure(ApiResult result, boolean showToast) {
                // The toast is forced on; a failed page turns the footer into tap-to-load, and a
                // failed refresh ends at once with the error flag set.
                super.onFailure(result, true);

                if (isLoadMore) {
                    ((PostNoticeAdapter) adapter).showClickToLoad();
                } else {
                    finishRefresh(0, true);
                }
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                tasks.remove(task);
            }
        });
        tasks.add(task);
    }

    protected PostNoticeAdapter getAdapter() {
        // Returns the installed adapter when there is one; otherwise it builds a new adapter over
        // notices without storing it in the field, so calls made before the field is set each
        // build a fresh one.
        if (adapter != null) {
            return (PostNoticeAdapter) adapter;
        }

        PostNoticeAdapter adapter = new PostNoticeAdapter(activity, getRecyclerView(), notices);
        adapter.setChildClickListener(this);
        adapter.setLongClickListener(GlobalConfig.getAdapterConfig());
        adapter.setLoadingMessage(getString(R.string.community_loading));
        return adapter;
    }

    @Override
    protected HeaderFooterRecyclerAdapter createAdapter() {
        return getAdapter();
    }

    @Override
    protected boolean usesAdapterCount() {
        return false;
    }

    @Override
    public void onLoadMore() {
        updateStatus(true);
    }

    private void scheduleRefresh() {
        ThreadUtils.postToMainThreadDelayed(this::triggerRefresh, 100);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws rows when the fragment comes back, but only after lazy load and only when there
        // is something to show.
        if (isLazyLoaded && notices.size() > 0 && adapter != null) {
            getAdapter().notifyDataChanged();
        }
    }

    @Override
    public void onIndexChanged(int position) {
        // An empty list gets a toast with the empty text instead of the clear dialog.
        if (notices.size() == 0) {
            if (noticeType == 0) {
                ToastHelper.showError(R.string.community_comment_notify_empty);
            } else {
                ToastHelper.showError(R.string.community_like_notify_empty);
            }

            return;
        }

        ListDialog clearDialog =  new ListDialog(getActivity());
        // A one-item dialog; picking the item goes through clearNotices, which asks for
        // confirmation a second time.
        clearDialog.setItems(new String[]{ getString(R.string.community_clear_list,
                noticeType == 0 ?
                getString(R.string.community_comment) : getString(R.string.community_like)) });
        clearDialog.setOnItemClickListener(which -> {
            if (which == 0) {
                clearNotices();
            }
        });

        clearDialog.show();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface NoticeType {
    }
}
