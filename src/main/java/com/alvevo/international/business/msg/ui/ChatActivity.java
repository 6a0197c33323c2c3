package com.alvevo.international.business.msg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alvevo.international.AppManager;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.business.msg.adapter.ChatAdapter;
import com.alvevo.international.business.user.ui.OthersCenterActivity;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.data.db.MessageCache;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.image.AdoreImageView;

import java.util.ArrayList;

/**
 * One-to-one chat screen, also used for the customer service account.
 */
public class ChatActivity extends BaseChatActivity {
    /**
     * The chat partner. It is set in shouldFinishOnCreate from the "user" parcelable, or rebuilt
     * from the "nick", "uid" and "imgUrl" extras. It stays null if neither source is complete.
     */
    protected User user;
    protected ChatAdapter chatAdapter;
    private AdoreImageView headImage;
    /**
     * True only for the customer service account. This decides whether the service history or a
     * ban check is loaded, whether the head shows a fixed icon, and whether the gift button is
     * hidden.
     */
    private boolean trackRequest() {
        return isCustomerService(user);
    }

    /**
     * Fills the title and head image from user. An empty nick falls back to the service string
     * only for the customer service account; any other account gets the empty nick as its title.
     */
    private void scrollToBottomIfNeeded() {
        String name = user.getNick();

        if (TextUtils.isEmpty(name) && isCustomerService(user)) {
            titleText.setText(R.string.str_service);
        } else {
            titleText.setText(name);
        }
            if (trackRequest()) {
                headImage.loadResource(R.drawable.ic_msg_customer_service);
            } else {
                // Requested at 38 dp square, the same size initData resizes the head image to.
                ImageRequest imageRequest = new ImageRequest(user.getImgUrl(),
                        DensityUtils.dpToPx(38.0F),
                        DensityUtils.dpToPx(38.0F));
                headImage.setClickRetryOnError(true);
                headImage.setClickRetryOnPauseDownload(true);
                headImage.loadImage(imageRequest.getFinalUrl());
        }

    }

    /**
     * A null user gives false. Otherwise the uid must match this exact string.
     */
    public static boolean isCustomerService(User user) {
        return user == null ? false : "8dc2f749154829870096011d88019".equals(user.getUid());
    }

    /**
     * Handles share extras on create and on every new intent. Text is sent before images, and a
     * null or empty image list sends nothing.
     */
    private void sendSinglePicture(Intent intent) {
        String string = intent.getStringExtra("shareText");
        if (string != null) {
            sendText(string);
        }
        ArrayList<String> shareImages = intent.getStringArrayListExtra("shareImages");
        if (shareImages != null && shareImages.size() > 0) {
            sendImagePaths(shareImages);
        }
    }

    @Override
    protected void onTitleClicked() {
        super.onTitleClicked();

    }

    /**
     * Applies only to launches from a notification, shortcut or share. If the activity below is
     * MainActivity, the activities in between are finished and back proceeds normally. Otherwise
     * this returns false and onBackPressed starts MainActivity instead. Every other source returns
     * true.
     */
    protected boolean canReturnToPrevious() {
        boolean result = true;
        if (activityFrom.equals("fromNotification") ||
                activityFrom.equals("fromShortcut") ||
                activityFrom.equals("fromShare")) {
            Activity mainActivity
                    = AppManager.getInstance().getPreviousActivity();
            if (mainActivity != null
                    && mainActivity.getClass() == MainActivity.class) {
                com.alvevo.international.AppManager.getInstance().finishBetween(getClass(), MainActivity.class);
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    protected void onMessagesLoaded(int unread) {
        // Shows the unread count beside back in full-width brackets, so 3 shows "（3）". Zero clears
        // the label.
        backButton.setText(unread > 0 ? "（" + unread + "）" : "");
    }

    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        super.shouldFinishOnCreate(savedInstanceState);
        // Always returns false so creation continues. A missing user is handled in initViews,
        // which finishes the activity.
        user = getIntent().getParcelableExtra("user");
        if (user == null) {
            String nick = getIntent().getStringExtra("nick");
            String uid = getIntent().getStringExtra("uid");
            String imgUrl = getIntent().getStringExtra("imgUrl");
            // All three extras are required. If any one is null, user stays null.
            if (nick != null && uid != null && imgUrl != null) {
                user = new User(uid, nick, imgUrl);
            }
        }
        return false;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Checked before super.initViews, so nothing is set up for a chat without a partner.
        if (user == null || user.getUid() == null) {
            finish();
            return;
        }
        super.initViews(savedInstanceState);

            if (trackRequest()) {
                // Each request stays in requests while it runs and is removed in onFinish, so the
                // list only holds running tasks.
                ApiTask tast = messageLoader.loadServiceMessages().start(new ToastCallback() {
                    @Override
                    public void onFinish(ApiTask task) {
                        super.onFinish(task);
                        requests.remove(task);
                    }
                });
                requests.add(tast);
            } else {
                ApiTask apiTask = new UserApi2(this)
                        .checkBanned(user.getUid())
                        .start(new ToastCallback() {
                            @Override
                            public void onFinish(ApiTask task) {
                                super.onFinish(task);
                                requests.remove(task);
                            }
                        });
                requests.add(apiTask);
            }

        if (trackRequest()) {
            giftButton.setVisibility(View.GONE);
        }
        sendSinglePicture(getIntent());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    public void onBackPressed() {
        if (!canReturnToPrevious()) {
            MainActivity.start(this, 1, true);
        } else {
            super.onBackPressed();
        }
        fadeLeftTransition();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_head:
                if (user.getUid().equals(
                        "8dc2f749154829870096011d88019")) {
                }
                else if (activityFrom.equals(OthersCenterActivity.class.getName())) {
                    // When opened from that user's profile, going back returns there instead of
                    // stacking a second profile screen.
                    onBackPressed();
                } else {
                    // The profile is fetched first. The profile screen opens only on success, with
                    // the returned user.
                    ApiTask task = new UserApi2(activity)
                            .getPersonalCenter(user.getUid(), true)
                            .start(new ToastCallback() {
                                @Override
                                public void onSuccess(ApiResult result) {
                                    super.onSuccess(result);
                                    Intent intent = new Intent(activity,
                                            OthersCenterActivity.class);
                                    intent.putExtra("user",
                                            (User) result.getParcelable("user"));
                                    startActivity(intent);
                                    fadeRightTransition();
                                }

                                @Override
                                public void onFinish(ApiTask task) {
                                    super.onFinish(task);
                                    requests.remove(task);
                                }
                            });
                    requests.add(task);
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sendSinglePicture(intent);
    }

    @Override
    protected void initData() {
        headImage = (AdoreImageView) findViewById(R.id.iv_head);
        headImage.setOnClickListener(this);
        headImage.setOptionsByName(ImageShape.CIRCLE);
        headImage.getOptions()
                .placeholder(R.drawable.ic_head_bg_circle)
                .error(R.drawable.ic_head_bg_circle)
                .resize(DensityUtils.dpToPx(38.0F), DensityUtils.dpToPx(38.0F));
        ViewUtils.setSelectableItemBackgroundBorderless(headImage, true);
        ViewUtils.setDefaultScaleTouchFeedback(headImage);
        scrollToBottomIfNeeded();
        // The count is read off the main thread. The UI is touched only when the count is
        // positive.
        ThreadUtils.runInBackground(() -> {
            int unread = MessageCache.countUnreadExcept(user.getUid());
            if (unread > 0) {
                ThreadUtils.postToMainThread(() -> {
                    onMessagesLoaded(unread);
                });
            }
        });
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // The adapter is created once, and later calls return the same instance over messages.
        if (chatAdapter == null) {
            chatAdapter = new ChatAdapter(activity, recyclerView, messages);
            chatAdapter.setFlingAnimationEnabled(false);
        }
        return chatAdapter;
    }

    @Override
    public User getCurrentUser() {
        return user;
    }
}
