/*
 * Lets the current user add or replace their profile video, and plays the one already on file.
 * loadVideoFromIntent is overridden to take the video from the logged-in user instead of the
 * intent; it shows the review state and plays the video, or shows a placeholder when there is
 * none. The add and change buttons open a source choice. Recording needs camera and audio
 * permission and comes back as request 0. Picking from the gallery (request 1) passes the file to
 * a clipper (request 2). Every upload path re-reads the user on success and reloads the view.
 * Upload tasks stay in requests until they finish.
 */
package com.alvevo.international.business.self.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.other.ui.VideoPlayActivity;
import com.alvevo.international.component.picture.PictureSelector;
import com.alvevo.international.component.picture.model.PictureConfig;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.video.VideoClipLauncher;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.QupaiInitializer;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.widget.dialog.ListDialog;
import com.alvevo.international.widget.dialog.TipDialog;
import com.alvevo.international.widget.toast.ToastHelper;
import com.alvevo.international.widget.font.TextView;
import com.duanqu.qupai.android.app.QupaiServiceImpl;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

/**
 * 视频提交
 */
public class VideoSubmitActivity extends VideoPlayActivity implements View.OnClickListener {

    /**
     * Shows the review state of the current video; it is set to INVISIBLE rather than GONE, so its
     * space in the layout is kept.
     */
    private TextView hintText;

    /**
     * Set in shouldFinishOnCreate and re-read from UserConfig after each successful upload, so
     * loadVideoFromIntent shows the server's latest state.
     */
    private User user;

    private View noVideoLayout;

    private TextView changeVideoButton;

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, VideoSubmitActivity.class));
        activity.fadeRightTransition();
    }

    /**
     * A null or empty hint only hides the view and leaves the old text and background in place.
     * Otherwise, the error flag chooses the red background over the theme one.
     */
    private void setHintText(String hint, boolean error) {
        if (TextUtils.isEmpty(hint)) {
            hintText.setVisibility(View.INVISIBLE);
        } else {
            hintText.setText(hint);
            hintText.setVisibility(View.VISIBLE);
            if (error) {
                hintText.setBackgroundResource(R.drawable.bg_red_corner);
            } else {
                hintText.setBackgroundResource(R.drawable.btn_bg_theme_corner_2);
            }
        }
    }

    /**
     * Only the first selected item is used. A non-empty path goes on to the clipper with request
     * code 2, and its result arrives in handleVideoResult. An empty selection or an empty path
     * shows the processing-failed toast.
     */
    private void handlePictureResult(Intent data) {
        List<PictureMedia> selectList = PictureSelector.obtainResult(data);
        if (selectList.size() > 0) {
            String path = selectList.get(0).getPath();
            if (!FileUtils.isEmptyPath(path)) {
                VideoClipLauncher.startClip(this, path, 2);
                return;
            }
        }
        ToastHelper.showError(R.string.video_processing_failed);
    }

    /**
     * A clipped video is uploaded with an empty thumbnail string. A null clip result or an empty
     * path falls through to the same error toast as a failed selection.
     */
    private void handleVideoResult(Intent data) {
        PictureMedia pictureMedia = VideoClipLauncher.getResult(data);
        if (pictureMedia != null) {
            String path = pictureMedia.getPath();
            if (!FileUtils.isEmptyPath(path)) {
                final ApiTask apiTask = new UserApi2(this).uploadVideo(path, "").start(new ToastCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        super.onSuccess(result);
                        user = UserConfig.getUser();
                        VideoSubmitActivity.this.loadVideoFromIntent();
                    }

                    @Override
                    public void onFinish(ApiTask task) {
                        super.onFinish(task);
                        requests.remove(task);
                    }
                });
                // Added after start returns and removed in onFinish, so requests holds only
                // uploads that are still running.
                requests.add(apiTask);
                return;
            }
        }
        ToastHelper.showError(R.string.video_processing_failed);
    }

    /**
     * Both output files go in the app's files folder and are named from the current time. The
     * record page uses request code 0, which onActivityResult handles by uploading the video and
     * its first thumbnail.
     */
    private void recordVideo() {
        File video = new File(CacheManager.getFilesFolder(this).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".mp4");
        File image = new File(CacheManager.getFilesFolder(this).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
        new QupaiServiceImpl.a_2().setEditorCreateInfo(QupaiInitializer.createEditorInfo(video.getAbsolutePath(), image.getAbsolutePath())).build()
                .showRecordPage(this, 0);
    }

    /**
     * Without a logged-in user the activity finishes, so the rest of the class can read user
     * without a null check.
     */
    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        user = UserConfig.getUser();
        return user == null;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        hintText = (TextView) findViewById(R.id.tv_hint);
        noVideoLayout = findViewById(R.id.layout_no_video);
        changeVideoButton = (TextView) findViewById(R.id.btn_change_video);
        // Both buttons go to the same onClick and open the same source dialog.
        setOnClickListeners(this, R.id.btn_add_video, R.id.btn_change_video);
        // The views used by loadVideoFromIntent are looked up before the base class's setup runs.
        super.initViews(savedInstanceState);
        QupaiInitializer.initQupai(getApplication());
    }

    @Override
    protected boolean shouldCheckRegistration() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_submit_video;
    }

    /**
     * State 2 shows the neutral review hint and state 0 the red failure hint; any other value,
     * such as 1, hides the hint. With no video, the title is cleared and a placeholder is shown:
     * sex 0 picks the woman background and any other value the man background.
     */
    @Override
    protected void loadVideoFromIntent() {
        String video = user.getVideo();
        String videoThumb = user.getVideoThumbnail();
        // The cast picks the CharSequence overload of isEmpty.
        if (!StringUtils.isEmpty((CharSequence) video)) {
            setTitle(R.string.user_title_video);
            noVideoLayout.setVisibility(View.INVISIBLE);
            changeVideoButton.setVisibility(View.VISIBLE);
            int videoState = user.getVideoState();
            if (videoState == 2) {
                //审核中
                setHintText(getResources().getString(R.string.video_auth_ing), false);
            } else if (videoState == 0) {
                //失败
                setHintText(getResources().getString(R.string.video_auth_fail), true);
            } else {
                setHintText(null,true);
            }
            playVideo(video,videoThumb);
        } else {
            setTitle("");
            noVideoLayout.setVisibility(View.VISIBLE);
            ImageView background = (ImageView) findView(R.id.iv_background);
            background.setImageResource(user.getSex() == 0 ? R.drawable.bg_submit_video_woman : R.drawable.bg_submit_video_man);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled pick, clip or recording does nothing,
        // and super is not called for it either.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    handlePictureResult(data);
                    break;
                case 2:
                    handleVideoResult(data);
                    break;
                case 0:
                    // The video path and thumbnail array are read from the recorder's returned
                    // intent. The first thumbnail, if any, is uploaded as the cover; otherwise an
                    // empty string is sent.
                    com.duanqu.qupai.g.a_2 result = new com.duanqu.qupai.g.a_2(data);
                    String videoPath = result.getPath();
                    String[] thumbnails = result.getThumbnail();
                    String videoThumb = "";
                    if (thumbnails != null && thumbnails.length > 0) {
                        videoThumb = thumbnails[0];
                    }
                    final ApiTask apiTask = new UserApi2(this).uploadVideo(videoPath, videoThumb).start(new ToastCallback() {
                        @Override
                        public void onSuccess(ApiResult result) {
                            super.onSuccess(result);
                            user = UserConfig.getUser();
                            VideoSubmitActivity.this.loadVideoFromIntent();
                        }

                        @Override
                        public void onFailure(ApiResult result, boolean showToast) {
                            super.onFailure(result, showToast);
                        }

                        @Override
                        public void onFinish(ApiTask task) {
                            super.onFinish(task);
                            requests.remove(task);
                        }
                    });
                    requests.add(apiTask);
                    break;
            }
            // The base class still gets every successful result, including the codes handled
            // above.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeLeftTransition();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_video:
            case R.id.btn_change_video:
                showVideoSourceDialog();
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                TipDialog tipDialog = new TipDialog(activity, getString(R.string.dialog_video_error),getString(R.string.str_ok),null){
                    @Override
                    public void onConfirmClick(View view) {
                        super.onConfirmClick(view);
                    }
                };
                return tipDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Item 0 records a new video once permissions are granted, and item 1 opens the gallery
     * picker; any other index does nothing.
     */
    public void showVideoSourceDialog() {
        final ListDialog dialog = new ListDialog(this) {

            @Override
            protected int getLayoutRes() {
                return R.layout.dialog_title_list;
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView title = (TextView) contentView.findViewById(R.id.tv_title);
                title.setVisibility(View.VISIBLE);
                title.setText(R.string.video_auth_hint);
            }
        };
        dialog.setItems(getResources().getStringArray(R.array.select_video_source));
        dialog.setOnItemClickListener(item -> {
            switch (item) {
                case 0:
                    // Camera and audio are requested together, and a rationale dialog can run
                    // before the request goes on. If any permission is permanently denied, the
                    // user sees the always-denied dialog; otherwise a denial only shows a toast.
                    // recordVideo runs only after every permission is granted.
                    AndPermission.with(VideoSubmitActivity.this)
                            .runtime()
                            .permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                            .rationale((context, permissions, executor) -> ViewUtils.showPermissionDialog(VideoSubmitActivity.this, App.getResString(R.string.permission_take_video_rationale), executor))
                            .onDenied(permissions -> {
                                if (AndPermission.hasAlwaysDeniedPermission(VideoSubmitActivity.this, permissions)) {
                                    ViewUtils.showPermissionDialogWithFinish(VideoSubmitActivity.this, App.getResString(R.string.permission_take_video_always_denied), false);
                                } else {
                                    ToastHelper.showError(R.string.permission_take_video_denied);
                                }
                            })
                            .onGranted(data -> recordVideo())
                            .start();
                    break;
                case 1:
                    // Request code 1 sends the picked file to handlePictureResult, and the picker
                    // hides its camera entry, so recording happens only through item 0.
                    PictureSelector.startForResult(VideoSubmitActivity.this, new PictureConfig.Builder().setShowCamera(false).setType(2).setSelectMode(2).build(), 1);
                    break;
            }
        });
        dialog.show();
    }
}
