/*
 * Receives content shared from other apps: text, one image, or several images. It lists the
 * existing conversations, and the user picks one. parseIntent fills shareText and shareImages from
 * the current intent and clears any earlier share. A click on a conversation opens one of three
 * confirm dialogs. Text is sent as it is, and images are compressed first in a background task.
 * openChat starts ChatActivity with the content and the chosen user and closes this screen.
 * Leaving the screen also closes it, or opens MainActivity when no activity is left.
 */
package com.alvevo.international.business.other.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.App;
import com.alvevo.international.AppManager;
import com.alvevo.international.R;
import com.alvevo.international.base.BaseStateListActivity;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.business.msg.adapter.MessageListAdapter;
import com.alvevo.international.business.msg.ui.ChatActivity;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.picture.compress.PictureCompressTask;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.push.PushHelper;
import com.alvevo.international.data.db.MessageCache;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.message.MessageListItem;
import com.alvevo.international.util.BitmapLoader;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.task.core.TaskCallback;
import com.alvevo.international.util.task.core.TaskManager;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.dialog.MessageDialog;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ShareReceiverActivity extends BaseStateListActivity {

    /**
     * Handed to the adapter and refilled in place from MessageCache by reloadContacts.
     */
    private List<MessageListItem> contacts = new ArrayList<>();

    /**
     * Null when the share has no usable text. When it is set, it takes priority over images.
     */
    private String shareText;

    /**
     * Holds resolved file paths, at most 9. It is null when the share had no images and may be
     * empty when no Uri could be resolved.
     */
    private ArrayList<String> shareImages;

    /**
     * Kept so that a new share can close a dialog still showing the old content.
     */
    Dialog confirmDialog;


    /**
     * A click on any child view of a conversation row asks to send to that row's user.
     */
    private void bindContactClick() {
        ((MessageListAdapter) adapter).setChildClickListener(
                (BaseRecyclerAdapter.OnItemChildClickListener<MessageListItem>) (item, view, position) -> showSendConfirm(item.getUser()));
    }

    /**
     * contacts is created with the field, so only the adapter can be null here.
     */
    private void reloadContacts() {
        if (contacts != null) {
            contacts.clear();
            contacts.addAll(MessageCache.getConversationList());
        }
        if (adapter != null) {
            getAdapter().refresh();
        }

    }

    /**
     * Fails with a toast delayed by 100ms when there is neither text nor an image. An empty image
     * list counts as nothing, but any non-null text passes, even an empty string.
     */
    private boolean checkShareContent() {
        boolean success = true;
        // 检测内容
        if (shareText == null && (shareImages == null || shareImages.size() == 0)) {
            ToastHelper.showDelayed(R.string.share_error, 100L);
            success = false;
        }
        return success;
    }

    private void parseIntent() {
        // Closed first so that its confirm button cannot send content that is about to be
        // replaced.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        shareImages = null;
        shareText = null;
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        int currentFlags = intent.getFlags();
        // When the activity is relaunched from the recent-apps list, the old share intent is
        // ignored so it is not sent again. A null type also means nothing is parsed.
        if (type != null && (currentFlags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            // 此处是分享进来的所以为 SEND
            if (Intent.ACTION_SEND.equals(action)) {
                // An image share can also carry text, so both fields may end up set.
                if (type.startsWith("image/")) {
                    String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (text != null) {
                        shareText = text;
                    }
                    // Falls back to the intent's data Uri when EXTRA_STREAM is missing.
                    Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (imageUri == null) {
                        imageUri = intent.getData();
                    }
                    shareImages = new ArrayList<>();
                    // Paths that cannot be resolved are dropped, which leaves an empty list and
                    // makes checkShareContent fail.
                    String filepath = FileUtils.getFilePathFromUri(this, imageUri);
                    if (!FileUtils.isEmptyPath(filepath)) {
                        shareImages.add(filepath);
                    }
                } else if (type.startsWith("text/plain")) {
                    String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                    shareText = text;
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type.startsWith("image/")) {
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                shareImages = new ArrayList<>();
                // A missing extra is treated as an empty list. Unresolved Uris do not count toward
                // the limit of 9: with 12 Uris of which 2 fail, the 12th is reached with 9 paths
                // already kept and the loop stops.
                for (Uri imageUri : imageUris != null ? imageUris : new ArrayList<Uri>()) {
                    if (shareImages.size() < 9) {
                        String filepath = FileUtils.getFilePathFromUri(this, imageUri);
                        if (!FileUtils.isEmptyPath(filepath)) {
                            shareImages.add(filepath);
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }


    private void showSendConfirm(User user) {
        if (checkShareContent()) {
            // Text takes priority: whenever shareText is set, including an image shared with a
            // caption, only the text is confirmed and passed to openChat.
            if (shareText != null) {
                MessageDialog dialog = new MessageDialog(this, shareText) {
                    @Override
                    protected int getLayoutRes() {
                        return R.layout.dialog_confirm_title;
                    }

                    @Override
                    public View createContentView(ViewGroup parent) {
                        View contentView = super.createContentView(parent);
                        TextView title = contentView.findViewById(R.id.tv_text_title);
                        title.setText(getString(R.string.share_send_target, user.getNick()));
                        setButtonTextRes(R.string.str_send, R.string.str_cancel);
                        // The confirm text is limited to three lines; only the dialog view is
                        // affected, and the full text is still sent.
                        contentView.<TextView>findViewById(R.id.tv_text).setMaxLines(3);
                        return contentView;
                    }

                    @Override
                    public void onConfirmClick(View view) {
                        super.onConfirmClick(view);
                        openChat(null, shareText, user);
                    }

                    @Override
                    protected void onCancelClick(View view) {
                        super.onCancelClick(view);
                    }
                };
                confirmDialog = dialog;
                confirmDialog.show();

            } else if (shareImages.size() == 1) {
                if (FileUtils.isEmptyPath(shareImages.get(0))) {
                    ToastHelper.showDelayed(R.string.share_error, 100L);
                } else {
                    MessageDialog dialog = new MessageDialog(this, getString(R.string.share_send_target, user.getNick())) {
                        @Override
                        protected int getLayoutRes() {
                            return R.layout.dialog_confirm_image;
                        }

                        @Override
                        public View createContentView(ViewGroup parent) {
                            View contentView = super.createContentView(parent);
                            setButtonTextRes(R.string.str_send, R.string.str_cancel);
                            AdoreImageView imageView = contentView.findViewById(R.id.iv_image);
                            // 根据图片尺寸设置图片控件的大小
                            String filepath = shareImages.get(0);
                            Rect size = BitmapLoader.getImageSize(filepath);
                            // The preview view's size is computed by DensityUtils.calculateFitSize
                            // from the image's decoded bounds and the 150dp and 240dp limits.
                            Rect measure = DensityUtils.calculateFitSize(DensityUtils.dp2px(150.0F), DensityUtils.dp2px(240.0F), size.height(), size.width());
                            ViewGroup.LayoutParams p = imageView.getLayoutParams();
                            p.height = measure.height();
                            p.width = measure.width();
                            imageView.setLayoutParams(p);
                            // Turns off both placeholders so the sized box stays empty until the
                            // image loads.
                            imageView.getOptions().setLoadMode(true).setLoadingImage(ImageOptions.NO_PLACEHOLDER).setErrorImage(ImageOptions.NO_PLACEHOLDER);
                            imageView.loadImage(filepath);
                            return contentView;
                        }

                        @Override
                        public void onConfirmClick(View view) {
                            super.onConfirmClick(view);
                            compressAndSend(user);
                        }
                    };
                    confirmDialog = dialog;
                    confirmDialog.show();
                }
            } else {
                // Two to nine images get a general prompt without previews. The title still names
                // the target user.
                MessageDialog dialog = new MessageDialog(this, R.string.share_send_whether) {
                    @Override
                    protected int getLayoutRes() {
                        return R.layout.dialog_confirm_title;
                    }

                    @Override
                    public View createContentView(ViewGroup parent) {
                        View contentView = super.createContentView(parent);
                        TextView title = contentView.findViewById(R.id.tv_text_title);
                        title.setText(getString(R.string.share_send_target, user.getNick()));
                        setButtonTextRes(R.string.str_send, R.string.str_cancel);
                        contentView.<TextView>findViewById(R.id.tv_text).setMaxLines(3);
                        return contentView;
                    }

                    @Override
                    public void onConfirmClick(View view) {
                        super.onConfirmClick(view);
                        compressAndSend(user);
                    }
                };
                confirmDialog = dialog;
                confirmDialog.show();

            }
        }
    }

    private void compressAndSend(User user) {
        // Does nothing when there are no images. A progress dialog is shown while the compression
        // task runs.
        if (shareImages != null && shareImages.size() != 0) {
            List<PictureMedia> pictureMedia = new ArrayList<>();
            for (String uri : shareImages) {
                pictureMedia.add(new PictureMedia(uri, 1));
            }
            showProgressDialog(false);

            PictureCompressTask task = new PictureCompressTask(
                    "图片选择结果压缩", new PictureCompressTask.CompressParams(pictureMedia, ImageRequest.SCREEN_MAX_WIDTH, ImageRequest.SCREEN_MAX_WIDTH, 1, true, 80)
            );
            task.setCallback(new TaskCallback<List<PictureMedia>>() {
                @Override
                public void onCancelled() {
                    super.onCancelled();
                    dismissProgressDialog();
                }

                @Override
                public void onSuccess(List<PictureMedia> result) {
                    super.onSuccess(result);
                    // 关闭加载框
                    dismissProgressDialog();
                    // Fails when the task returns nothing or no item has a compressed path.
                    // Otherwise any items that failed are dropped without a message, and only the
                    // compressed paths are sent.
                    if (result.size() == 0) {
                        ToastHelper.showError(R.string.image_processing_failed);
                    } else {
                        ArrayList<String> compressed = new ArrayList<>();
                        for (PictureMedia item : result) {
                            if (item.getCompressPath() != null) {
                                compressed.add(item.getCompressPath());
                            }
                        }
                        if (compressed.isEmpty()) {
                            ToastHelper.showError(R.string.image_processing_failed);
                        } else {
                            // The original paths are replaced, so openChat receives only the
                            // compressed files.
                            shareImages.clear();
                            shareImages.addAll(compressed);
                            openChat(shareImages, null, user);
                        }
                    }

                }


            });
            TaskManager.getInstance().executeWithPriority(task);
        }
    }

    @Override
    protected void initStatusView(CommonStatusView statusView) {
        statusView.setEmptyState(App.getResString(R.string.status_empty_contact), "", R.drawable.ic_status_empty_gray);
        statusView.setErrorState(getString(R.string.status_error), getString(R.string.status_error_subtitle), R.drawable.ic_status_error_gray);
        statusView.setNoNetworkState(getString(R.string.status_no_network), getString(R.string.status_no_network_subtitle), R.drawable.ic_status_error_gray);
    }


    /**
     * Exactly one of shareImages and shareText is non-null from its callers. This screen is closed
     * so the chat opens in its place.
     */
    protected void openChat(ArrayList<String> shareImages, String shareText, User user) {
        Intent intent = new Intent(App.context, ChatActivity.class);
        intent.putExtra("shareImages", shareImages);
        intent.putExtra("shareText", shareText);
        intent.putExtra("user", user);
        intent.putExtra("KEY_ACTIVITY_FROM", com.alvevo.international.global.ActivityStartFrom.FROM_SHARE);
        startActivity(intent);
        finish();
        fadeRightTransition();
    }

    /**
     * Left empty because setRefreshEnabled(false) in initViews turns pull-to-refresh off.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Parses before checking, so a share with no usable content shows the error toast as soon
        // as the screen opens.
        parseIntent();
        checkShareContent();
        bindContactClick();
        getRecyclerView().setHasFixedSize(true);
        reloadContacts();
        updateStatus(false);
        setRefreshEnabled(false);
        PushHelper.setPushIdentity("", toString());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_receiver;
    }

    /**
     * 获取联系人列表适配器，为空时创建
     *
     * @return 列表适配器
     */

    protected MessageListAdapter getAdapter() {
        // Created lazily so that createAdapter and reloadContacts share the same adapter, built
        // over the contacts list.
        if (adapter == null) {
            adapter = new MessageListAdapter(this, getRecyclerView(), contacts);
        }
        return ((MessageListAdapter) adapter);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        fadeLeftTransition();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent must be stored first, because parseIntent reads getIntent().
        setIntent(intent);
        //有新的分享进来
        parseIntent();
        checkShareContent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When no activity is left on top, MainActivity is started; otherwise this screen
        // finishes, so a share screen never stays behind once it is left.
        if (AppManager.getInstance().getTopActivity() == null) {
            MainActivity.start(this, 1, true);
        } else {
            finish();
        }
    }

    @Override
    protected boolean isRetryEnabled() {
        return false;
    }

    @Override
    protected HeaderFooterRecyclerAdapter createAdapter() {
        return getAdapter();
    }
}
