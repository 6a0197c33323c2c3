package com.alvevo.international.business.msg.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alvevo.international.R;
import com.alvevo.international.api.MessageApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseStateListFragment;
import com.alvevo.international.base.ItemClickListener;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.msg.adapter.MessageListAdapter;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.message.MessageListItem;
import com.alvevo.international.model.event.ToggleEvent;
import com.alvevo.international.util.BitmapLoader;
import com.alvevo.international.util.ShortcutUtils;
import com.alvevo.international.util.StatusBarUtils;
import com.alvevo.international.util.TapThrottle;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.dialog.ListDialog;
import com.alvevo.international.widget.dialog.MessageDialog;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.data.db.sqlite.DbChangeListener;
import com.alvevo.international.data.db.MessageCache;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Message fragment
 */
public class MessageFragment extends BaseStateListFragment implements View.OnClickListener, ItemClickListener {

    private TextView noticeCountView;
    private View heartDot, visitorDot;
    private MessageApi messageApi;
    private List<MessageListItem> messageItems = new ArrayList<>();

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        View boxButton = this.findView(R.id.btn_msg_box);
        boxButton.setOnClickListener(this);
        ViewUtils.setActionBarItemBackground(boxButton, true);
        ViewUtils.setDefaultScaleTouchFeedback(boxButton);
        ClickTouchListener.attach(this, R.id.title_bar, 8);
        this.setRefreshEnabled(true);
        RecyclerView recyclerView = this.getRecyclerView();
        recyclerView.setHasFixedSize(true);
        recyclerView.setScrollingTouchSlop(10);
        recyclerView.setClipToPadding(false);
        // The bottom padding equals tab_height, and with clipToPadding off the rows still draw
        // under the tab bar. This lets the last row scroll fully above it.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), (int) this.getActivity().getResources().getDimension(R.dimen.tab_height));
        // Registered here and removed in onDestroyView(). Without the removal, callbacks would keep
        // reaching this fragment after it is gone.
        MessageCache.addMessageListener(this.dbListener);
    }

    private void initHeader() {
        View header = this.getActivity().getLayoutInflater().inflate(R.layout.head_msg, null);
        header.findViewById(R.id.btn_notice).setOnClickListener(this);
        header.findViewById(R.id.btn_visitor).setOnClickListener(this);
        header.findViewById(R.id.btn_heart).setOnClickListener(this);
        this.noticeCountView = (TextView) header.findViewById(R.id.tv_count_notice);
        this.heartDot = header.findViewById(R.id.iv_count_heart);
        this.visitorDot = header.findViewById(R.id.iv_count_visitor);
        ((ImageView) header.findViewById(R.id.iv_heart)).setImageBitmap(BitmapLoader.decodeResource(R.drawable.ic_msg_heart, 0));
        ((ImageView) header.findViewById(R.id.iv_visitor)).setImageBitmap(BitmapLoader.decodeResource(R.drawable.ic_msg_visitor, 0));
        ((ImageView) header.findViewById(R.id.iv_notice)).setImageBitmap(BitmapLoader.decodeResource(R.drawable.ic_msg_notice, 0));
        ((MessageListAdapter) this.adapter).setHeaderView(header);
        // Both listeners are set on the adapter just given its header. initHeader runs only once,
        // from getAdapter.
        this.bindItemOpen();
        this.bindItemMenu();
    }

    private void bindItemMenu() {
        ((MessageListAdapter) this.adapter).setLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener<MessageListItem>() {
            @Override
            public boolean onItemLongClick(MessageListItem item, View view, int position) {
                User user = item.getUser();
                ListDialog menuDialog = new ListDialog(MessageFragment.this.getActivity());
                menuDialog.setItems(new String[]{MessageFragment.this.getString(R.string.chat_btn_clear_msg), MessageFragment.this.getString(R.string.str_delete)});
                menuDialog.setOnItemClickListener(new ListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        // Entry 0 clears the conversation and entry 1 deletes it after a
                        // confirmation. They differ only in the extra true on the request and on
                        // deleteConversation.
                        if (which == 0) {
                            ApiTask readTask = MessageFragment.this.messageApi.createSetReadBySenderRequest(user.getUid()).start(new ToastCallback() {
                                @Override
                                public void onSuccess(ApiResult result) {
                                    super.onSuccess(result);
                                    MessageCache.deleteConversation(user.getUid(), false);
                                    MessageFragment.this.reloadMessages();
                                }

                                @Override
                                public void onFailure(ApiResult result, boolean showToast) {
                                    // Failure does the same as success. The local conversation is
                                    // cleared anyway and the list is reloaded, so the row never
                                    // stays after the user chose it.
                                    MessageCache.deleteConversation(user.getUid(), false);
                                    MessageFragment.this.reloadMessages();
                                }

                                @Override
                                public void onFinish(ApiTask task) {
                                    super.onFinish(task);
                                    MessageFragment.this.tasks.remove(task);
                                }
                            });
                            MessageFragment.this.tasks.add(readTask);
                        } else if (which == 1) {
                            MessageDialog deleteDialog = new MessageDialog(MessageFragment.this.getActivity(), R.string.dialog_chat_delete_tip) {
                                @Override
                                public void onConfirmClick(View clickedView) {
                                    super.onConfirmClick(clickedView);
                                    ApiTask deleteTask = MessageFragment.this.messageApi.createSetReadBySenderRequest(user.getUid(), true).start(new ToastCallback() {
                                        @Override
                                        public void onSuccess(ApiResult result) {
                                            super.onSuccess(result);
                                            MessageCache.deleteConversation(user.getUid(), true);
                                            MessageFragment.this.reloadMessages();
                                        }

                                        @Override
                                        public void onFailure(ApiResult result, boolean showToast) {
                                            // Failure does the same as success. The local
                                            // conversation is cleared anyway and the list is
                                            // reloaded, so the row never stays after the user
                                            // chose it.
                                            MessageCache.deleteConversation(user.getUid(), true);
                                            MessageFragment.this.reloadMessages();
                                        }

                                        @Override
                                        public void onFinish(ApiTask task) {
                                            super.onFinish(task);
                                            MessageFragment.this.tasks.remove(task);
                                        }
                                    });
                                    MessageFragment.this.tasks.add(deleteTask);
                                }
                            };
                            deleteDialog.show();
                        }

                    }
                });
                menuDialog.show();
                return false;
            }
        });
    }

    private void showMessageBoxMenu() {
        ListDialog menuDialog = new ListDialog(this.getActivity());
        menuDialog.setItems(new String[]{this.getString(R.string.chat_btn_clear_msg_unread), this.getString(R.string.chat_btn_clear_msg_list)});
        menuDialog.setOnItemClickListener(new ListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int which) {
                if (which == 0) {
                    MessageDialog unreadDialog = new MessageDialog(MessageFragment.this.getActivity(), R.string.dialog_chat_clear_list_tip) {
                        @Override
                        public void onConfirmClick(View clickedView) {
                            super.onConfirmClick(clickedView);
                            // Success and failure both reload from the database, so the list shows
                            // the local state whatever the server answered.
                            ApiTask readTask = MessageFragment.this.messageApi.createSetReadBySenderRequest(null).start(new ToastCallback() {
                                @Override
                                public void onSuccess(ApiResult result) {
                                    MessageFragment.this.reloadMessages();
                                }

                                @Override
                                public void onFailure(ApiResult result, boolean showToast) {
                                    MessageFragment.this.reloadMessages();
                                }

                                @Override
                                public void onFinish(ApiTask task) {
                                    super.onFinish(task);
                                    MessageFragment.this.tasks.remove(task);
                                }
                            });
                            MessageFragment.this.tasks.add(readTask);
                        }
                    };
                    unreadDialog.show();
                } else if (which == 1) {
                    MessageDialog clearDialog = new MessageDialog(MessageFragment.this.getActivity(), R.string.dialog_chat_clear_list_message_tip) {
                        @Override
                        public void onConfirmClick(View clickedView) {
                            super.onConfirmClick(clickedView);
                            // Success and failure both reload from the database, so the list shows
                            // the local state whatever the server answered.
                            ApiTask clearTask = MessageFragment.this.messageApi.createSetAllReadRequest().start(new ToastCallback() {
                                @Override
                                public void onSuccess(ApiResult result) {
                                    MessageFragment.this.reloadMessages();
                                }

                                @Override
                                public void onFailure(ApiResult result, boolean showToast) {
                                    MessageFragment.this.reloadMessages();
                                }

                                @Override
                                public void onFinish(ApiTask task) {
                                    super.onFinish(task);
                                    MessageFragment.this.tasks.remove(task);
                                }
                            });
                            MessageFragment.this.tasks.add(clearTask);
                        }
                    };
                    clearDialog.show();
                }

            }
        });
        menuDialog.show();
    }

    private void bindItemOpen() {
        ((MessageListAdapter) this.adapter).setChildClickListener((item, view, position) -> {
            // The row opens a chat with its user. Header buttons are handled in onClick instead.
            User user = ((MessageListItem) item).getUser();
            Intent intent = new Intent(this.getActivity(), ChatActivity.class);
            intent.putExtra("user", user);
            this.startActivity(intent);
            this.fadeRightTransition();
        });
    }

    private String formatCount(int count) {
        // Keeps the badge to one character. For example, 5 shows "5" and 10 or more shows "…".
        // Zero is hidden by the caller anyway.
        return count > 9 ? "…" : "" + count;
    }

    private void updateBadges() {
        // noticeCountView is null until the header is built, and updates before then are skipped.
        // The two dots only show or hide, with no number.
        if (this.noticeCountView != null) {
            int noticeCount = MessageApi.getUnreadSystemCount();
            int heartCount = MessageApi.getUnreadHeartCount();
            int visitCount = MessageApi.getUnreadVisitCount();
            this.noticeCountView.setText(this.formatCount(noticeCount));
            this.noticeCountView.setVisibility(noticeCount > 0 ? View.VISIBLE : View.GONE);
            this.heartDot.setVisibility(heartCount > 0 ? View.VISIBLE : View.GONE);
            this.visitorDot.setVisibility(visitCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void updateStatusBar() {
        if (StatusBarUtils.isLightModeUnsupported()) {
            StatusBarUtils.setStatusBarColor(this.getActivity(), -14736331);
        } else {
            StatusBarUtils.setTranslucent(this.getActivity(), true);
        }

    }

    /*
     *  Loads the conversation list from the database off the main thread
     */
    private void reloadMessages() {
        ThreadUtils.runInBackground(() -> {
            ArrayList conversations = MessageCache.getConversationList();
            ThreadUtils.postToMainThread(() -> {
                // The result is dropped if the adapter is gone or lazy loading has not run.
                // Clearing and refilling happen on the main thread together with the notify, so
                // the adapter never sees a half-filled list.
                if (this.adapter != null && this.isLazyLoaded) {
                    messageItems.clear();
                    messageItems.addAll(conversations);
                    ((MessageListAdapter) this.adapter).notifyDataSetChanged();
                }

            });
        });
    }

    private void onTestClick() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops database callbacks. Nulling the field drops the listener after it has been
        // unregistered.
        MessageCache.removeMessageListener(this.dbListener);
        this.dbListener = null;
    }

    @Subscribe
    public void ToForegroundEvent(ToggleEvent event) {
        if (event != null && !event.isEnabled()) {
            // Launcher shortcuts exist only from API 25. The three most recent chat users are
            // published when the event reports isEnabled false.
            if (Build.VERSION.SDK_INT >= 25) {
                ShortcutUtils.updateShortcuts(MessageCache.getRecentUsers(3));
            }

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageApi = new MessageApi(this.getActivity());
        this.bindViews();
    }

    @Override
    protected void initStatusView(CommonStatusView statusView) {
    }

    public void refreshUnread() {
        updateBadges();
        ApiTask unreadTask = this.messageApi.createUnreadMessagesRequest().start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                // A successful refresh closes the spinner after 300 ms. A failure closes it at
                // once.
                MessageFragment.this.finishRefresh(300L, false);
                FragmentActivity activity = MessageFragment.this.getActivity();
                if (activity != null) {
                    // Records the time of this successful fetch for TapThrottle under
                    // getUnReadTime.
                    TapThrottle.markNow(activity, R.id.getUnReadTime);
                }

            }

            @Override
            public void onFailure(ApiResult result, boolean showToast) {
                super.onFailure(result, true);
                MessageFragment.this.finishRefresh(0L, false);
                FragmentActivity activity = MessageFragment.this.getActivity();
                if (activity != null) {
                    // The time is reset to 0 on failure, so the next attempt is not held back by a
                    // fetch that did not succeed.
                    TapThrottle.markTime(activity, 0L, R.id.getUnReadTime);
                }

            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                MessageFragment.this.tasks.remove(task);
            }
        });
        this.tasks.add(unreadTask);
    }

    @Override
    public void onRefresh() {
        this.reloadMessages();
        // A pull-to-refresh reloads the local conversation list and also asks the server for
        // unread counts.
        this.refreshUnread();
    }

    @Override
    protected void performLazyLoad() {
        super.performLazyLoad();
        this.updateStatusBar();
        // The reload is skipped when getActivity() is null.
        if (this.getActivity() != null) {
            this.reloadMessages();
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Both callbacks post to the main thread before touching views. Conversation changes are
     * ignored until the list has been lazily loaded.
     */
    DbChangeListener dbListener = new DbChangeListener() {
        @Override
        public void onRefresh() {
            super.onRefresh();
            ThreadUtils.postToMainThread(() -> {
                MessageFragment.this.updateBadges();
            });
        }

        @Override
        public void onDataSetChanged() {
            super.onDataSetChanged();
            if (MessageFragment.this.isLazyLoaded) {
                ThreadUtils.postToMainThread(() -> {
                    MessageFragment.this.reloadMessages();
                });
            }

        }
    };

    /**
     * Builds the adapter once and stores it, so the header is inflated and the listeners are bound
     * only on the first call.
     */
    protected MessageListAdapter getAdapter() {
        if (this.adapter == null) {
            this.adapter = new MessageListAdapter(this.getActivity(), this.getRecyclerView(), this.messageItems);
            this.initHeader();
        }

        return (MessageListAdapter) this.adapter;
    }

    @Override
    protected HeaderFooterRecyclerAdapter createAdapter() {
        return this.getAdapter();
    }

    @Override
    protected boolean usesAdapterCount() {
        return true;
    }

    @Override
    protected void initViews() {
        this.applyStatusBarPadding(this.findView(R.id.title_bar));
    }

    @Override
    public void onItemClick(View view, int position) {
        if (this.getSwipeRefreshLayout() != null) {
            // Taps within 300 ms of the last recorded one are ignored.
            if (!TapThrottle.isRecent(this, 300L)) {
                if (!this.getSwipeRefreshLayout().isRefreshing()) {
                    this.scrollToTop(8);
                    this.getRecyclerView().postDelayed(() -> {
                        // A negative offset is clamped to 0, so the delay below is never negative.
                        int offset = this.getRecyclerView().computeVerticalScrollOffset();
                        if (offset < 0) {
                            offset = 0;
                        }

                        // delay the refresh in proportion to the current scroll offset
                        offset /= 100;
                        // For example, a scroll offset of 2,500 px waits 25 ms, and at the top the
                        // refresh is posted with no delay.
                        this.getRecyclerView().postDelayed(this::triggerRefresh, offset);
                    }, 20L);
                }
            }

        }
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        // Reloads only once lazy loading has run. The badges are updated every time the page is
        // shown.
        if (this.isLazyLoaded) {
            this.reloadMessages();
        }

        this.updateBadges();
    }

    @Override
    protected void beforeInflate() {
        super.beforeInflate();
        // This runs before the view exists, and its result is discarded unless the adapter exists
        // and lazy loading has already run.
        this.reloadMessages();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_heart:
                this.startActivity(new Intent(getActivity(), HeartActivity.class));
                this.fadeRightTransition();
                break;
            case R.id.btn_msg_box:
                this.showMessageBoxMenu();
                break;
            case R.id.btn_notice:
                this.startActivity(new Intent(getActivity(), NoticeActivity.class));
                this.fadeRightTransition();
                break;
            case R.id.btn_visitor:
                this.startActivity(new Intent(getActivity(), VisitorActivity.class));
                this.fadeRightTransition();
                break;
            // The test button does nothing.
            case R.id.test:
                onTestClick();
        }
    }

}
