/*
 * Plays bundled asset sound effects through AudioPlayer's startPlayback on the audio thread and
 * reports their end through an optional callback. Stop, completion and error all lead to the same
 * onFinished call, posted through ThreadUtils.postToMainThread.
 */
package com.alvevo.international.component.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.alvevo.international.App;
import com.alvevo.international.util.common.ThreadUtils;
import com.allaren.sound.player.PlayConfig;

import java.io.IOException;

public class SoundEffectPlayer extends AudioPlayer {

    public static void play(final SoundEffect soundEffect, boolean useSpeaker) {
        play(soundEffect, useSpeaker, null);
    }

    /**
     * All work, opening the asset included, runs on the audio thread; callback may be null.
     */
    public static void play(final SoundEffect soundEffect, boolean useSpeaker, SoundCallback callback) {
        getHandler().post(() -> {
            AssetFileDescriptor assetFd = null;
            try {
                assetFd = App.appContext.getAssets().openFd(soundEffect.path);
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            // If the asset cannot be opened, the stack trace is printed and nothing plays, so the
            // callback is never invoked.
            if (assetFd != null) {
                PlayConfig recordFile = PlayConfig.fromAsset(App.appContext, assetFd)
                                                  .setStreamType(0).build();
                // Because this runs on the audio thread, startPlayback stops any playback in
                // progress synchronously before the effect starts.
                startPlayback(recordFile, useSpeaker, new PlaybackListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {
                       invokeCallback(callback);
                    }

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        invokeCallback(callback);
                    }

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        invokeCallback(callback);
                        return false;
                    }
                });
            }
        });
    }

    /**
     * The null check runs inside the posted task, so a null callback still costs one post.
     */
    private static void invokeCallback(SoundCallback callback) {
        ThreadUtils.postToMainThread(() -> {
            if (callback != null) {
                callback.onFinished();
            }
        });
    }

    /**
     * Each constant carries a path relative to the app's assets folder, which is passed to openFd.
     */
    public enum SoundEffect {

        AFTER_UPLOAD_VOICE("audio/after_upload_voice.mp3"),
        VOICE_PLAY_COMPLETED("audio/voice_play_completed.mp3");

        String path;

        SoundEffect(String assetPath) {
            this.path = assetPath;
        }
    }

    public interface SoundCallback {

        void onFinished();
    }
}
