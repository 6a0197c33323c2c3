/*
 * Plays chat voice messages through AudioPlayer and tracks which message is current so callers can
 * query and stop it. play posts to the audio thread, records the message and listener, picks the
 * local file or else the URL, and wraps VoiceMessageListener calls in a PlaybackListener. Ending
 * events clear the current state only if their message is still current, and a finished message is
 * followed by a completion chime from SoundEffectPlayer.
 */
package com.alvevo.international.component.audio;

import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alvevo.international.App;
import com.alvevo.international.model.bean.message.VoiceMessage;
import com.alvevo.international.util.common.ThreadUtils;
import com.allaren.sound.player.PlayConfig;

public class VoiceMessagePlayer extends AudioPlayer {

    private static VoiceMessage currentMessage;
    private static VoiceMessageListener listener;

    public static void play(final VoiceMessage message, final boolean useSpeaker,
                            final VoiceMessageListener listener) {
        if (message != null) {
            getHandler().post(() -> {
                currentMessage = message;
                VoiceMessagePlayer.listener = listener;

                // An empty file path falls back to the message URL.
                Uri uri = TextUtils.isEmpty(message.getFilePath()) ? Uri.parse(message.getUrl()) : Uri.parse(message
                        .getFilePath());
                try {
                    PlayConfig config = PlayConfig.fromUri(App.appContext, uri).setStreamType(0).build();
                    // onStart is sent before startPlayback, so a message that then fails to
                    // prepare gets onStart followed by onStopped.
                    notifyStart(listener, message);
                    startPlayback(config, useSpeaker, new PlaybackListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onStop() {
                            notifyStopped(listener, message);
                            // A newer play may already have replaced currentMessage; the equals
                            // check keeps this late event from clearing that newer state.
                            if (message.equals(currentMessage)) {
                                finishPlayback();
                            }
                        }

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            notifyCompleted(listener, message);
                            if (message.equals(currentMessage)) {
                                finishPlayback();
                            }
                            ThreadUtils.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The chime reuses speakerOn, so it follows the routing last
                                    // chosen for the message.
                                    SoundEffectPlayer.play(SoundEffectPlayer.SoundEffect.VOICE_PLAY_COMPLETED, speakerOn, null);
                                }
                            });
                        }

                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            notifyStopped(listener, message);
                            if (message.equals(currentMessage)) {
                                finishPlayback();
                            }
                            return false;
                        }
                    });
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            });
        }
    }

    /**
     * False for null or for any message other than the current one, even while audio plays.
     */
    public static boolean isMessagePlaying(VoiceMessage message) {
        return isPlaying() && message != null && message.equals(currentMessage);
    }

    private static void notifyStart(VoiceMessageListener listener, VoiceMessage message) {
        if (listener != null && message != null) {
            listener.onStart(message);
        }
    }

    private static void notifyCompleted(VoiceMessageListener listener, VoiceMessage message) {
        if (listener != null && message != null) {
            listener.onCompleted(message);
        }
    }

    private static void notifyStopped(VoiceMessageListener listener, VoiceMessage message) {
        if (listener != null && message != null) {
            listener.onStopped(message);
        }
    }

    /**
     * Sends onStopped directly with currentMessage; stopAsync then clears AudioPlayer's listener
     * before stopping, so the wrapping PlaybackListener's onStop is not called and the stop is not
     * reported twice.
     */
    public static void stop2() {
        getHandler().post(() -> {
            if (listener != null) {
                listener.onStopped(currentMessage);
            }
            stopAsync();
            reset();
        });
    }

    static void finishPlayback() {
        reset();
    }

    private static void reset() {
        currentMessage = null;
        listener = null;
    }

    public interface VoiceMessageListener {

        @WorkerThread
        void onStopped(VoiceMessage message);

        @WorkerThread
        void onCompleted(VoiceMessage message);

        @WorkerThread
        void onStart(VoiceMessage message);
    }
}
