package com.allaren.widget.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The app's video view: a VideoView with release (stop and free the player) and pausePlayback.
 */
public class AdoreVideoView extends VideoView {

    public AdoreVideoView(Context context) {
        super(context);
    }

    public AdoreVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdoreVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Stops playback and frees the player. */
    public void release() {
        stopPlayback();
    }

    /** Pauses if playing. */
    public void pausePlayback() {
        if (isPlaying()) {
            pause();
        }
    }
}
