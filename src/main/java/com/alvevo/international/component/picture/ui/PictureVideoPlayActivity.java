/*
 * Plays one video, taken from the video_path intent extra, in a video view with a media
 * controller, and shows a play button again when playback ends. onStart sets the path and starts
 * playback. onPause saves the position and pauses, and onResume seeks back to that position, which
 * works because onStart runs before onResume.
 */
package com.alvevo.international.component.picture.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;

import com.alvevo.international.R;
import com.allaren.widget.videoview.AdoreVideoView;

public class PictureVideoPlayActivity extends PictureBaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private String videoPath = "";
    private ImageView playButton;
    private AdoreVideoView videoView;
    private MediaController mediaController;
    /**
     * -1 means no position is saved; onResume resets it to this after seeking.
     */
    private int savedPosition = -1;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        videoPath = getIntent().getStringExtra("video_path");
        videoView = (AdoreVideoView) findViewById(R.id.video_view);
        playButton = (ImageView) findViewById(R.id.iv_play);
        mediaController = new MediaController(this);
        videoView.setOnCompletionListener(this);
        videoView.setMediaController(mediaController);
        playButton.setOnClickListener((view) -> {
            videoView.start();
            playButton.setVisibility(View.INVISIBLE);
        });
    }

    @Override
    public void onStart() {
        // The path is set again on every start, so returning to the activity reloads the video
        // before onResume seeks.
        videoView.setVideoPath(videoPath);
        videoView.start();
        super.onStart();
    }

    @Override
    public void onResume() {
        if (savedPosition >= 0) {
            videoView.seekTo(savedPosition);
            savedPosition = -1;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Read before pausing so the saved position matches where playback stopped.
        savedPosition = videoView.getCurrentPosition();
        videoView.pausePlayback();
        super.onPause();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_video_play;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeAlphaOutTransition();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        return false;
    }

}
