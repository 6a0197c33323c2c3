/*
 * Plays one video whose URI and optional thumbnail come from the launching intent, preferring a
 * non-empty cached copy of the file. A cover of background and thumbnail stays visible until the
 * player is prepared or renders its first frame. Playback loops on completion. An error shows a
 * dialog whose dismissal closes the screen. The playback position is saved on pause and restored
 * on resume.
 */
package com.alvevo.international.business.other.ui;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.dialog.TipDialog;
import com.alvevo.international.widget.image.AdoreImageView;
import com.allaren.widget.videoview.AdoreVideoView;

import java.io.File;

public class VideoPlayActivity extends BaseActivity {

    protected AdoreVideoView videoView;
    private View loadingBackground;
    private AdoreImageView loadingImage;

    private int resumePosition;

    /**
     * The extras written here are read back by loadVideoFromIntent.
     */
    public static void start(BaseActivity baseActivity, String videoUri, String videoThumbnail) {
        Intent intent = new Intent(baseActivity, VideoPlayActivity.class);
        intent.putExtra("videoUri", videoUri);
        intent.putExtra("videoThumbnail", videoThumbnail);
        baseActivity.startActivity(intent);
        baseActivity.fadeDownInTransition();
    }

    @Override
    protected boolean shouldCheckRegistration() {
        return false;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        videoView = (AdoreVideoView) findViewById(R.id.video_view);
        loadingImage = (AdoreImageView) findViewById(R.id.loading_image);
        loadingBackground = findViewById(R.id.layout_bg);
        // Opens dialog id 1 from onCreateDialog. Returning true marks the error as handled under
        // the MediaPlayer error-listener contract.
        videoView.setOnErrorListener((player, what, extra) -> {
            showDialog(1);
            return true;
        });
        // The cover is hidden 300 ms after preparation, or earlier when the info listener sees the
        // first rendered frame. Hiding it twice has no further effect.
        videoView.setOnPreparedListener(player -> {
            ThreadUtils.postToMainThreadDelayed(() -> {
                loadingBackground.setVisibility(View.INVISIBLE);
                loadingImage.setVisibility(View.INVISIBLE);
            }, 300);
        });
        videoView.setOnInfoListener((player, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                loadingBackground.setVisibility(View.INVISIBLE);
                loadingImage.setVisibility(View.INVISIBLE);
            }
            return false;
        });
        // Restarting the player from its completion callback makes the video loop.
        videoView.setOnCompletionListener(mp -> {
            mp.start();
        });
        loadVideoFromIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    protected void loadVideoFromIntent() {
        String videoUri = getIntent().getStringExtra("videoUri");
        String videoThumbnail = getIntent().getStringExtra("videoThumbnail");
        if (videoUri != null) {
            playVideo(videoUri, videoThumbnail);
        }
    }

    protected void playVideo(String videoUri, String videoThumbnail) {
        if (videoThumbnail != null) {
            loadingImage.displayImage(StringUtils.resizeUrl(videoThumbnail, 1000, 1000, 70));
            loadingImage.setVisibility(View.VISIBLE);
        }
        loadingBackground.setVisibility(View.VISIBLE);
        // If the cache entry for this URI exists and is non-empty, the local file is played.
        // Otherwise the URI is streamed directly.
        File file = new File(CacheManager.getCachePath(activity, videoUri));
        String src = videoUri;
        if (!FileUtils.isEmptyFile(file)) {
            src = file.getAbsolutePath();
        }
        videoView.setVideoPath(src);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeDownOutTransition();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1:
                TipDialog tipDialog = new TipDialog(activity,
                        getString(R.string.dialog_video_error), getString(R.string.str_ok), null) {
                    @Override
                    public void onConfirmClick(View v) {
                        super.onConfirmClick(v);
                    }
                };
                // Any dismissal, including the confirm button, routes to onBackPressed, so the
                // error dialog always closes the player.
                tipDialog.setOnDismissListener(dialog1 -> onBackPressed());
                tipDialog.setCanceledOnTouchOutside(false);
                dialog = tipDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is paused before its position is read. On the first onResume resumePosition
        // is 0, so playback simply starts.
        videoView.pause();
        resumePosition = videoView.getCurrentPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumePosition > 0) {
            videoView.seekTo(resumePosition);
        }
        videoView.start();
    }
}
