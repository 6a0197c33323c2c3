/*
 * Plays one PlayConfig at a time through PlayerManager on the shared audio thread, and changes
 * audio focus and routing for each play until it ends. play posts startPlayback, which saves the
 * current mode and speaker state, requests transient focus, stops any earlier playback and stores
 * a PlaybackListener in static state. Completion, error and failed preparation each notify that
 * listener, abandon focus, restore the saved mode and speaker state, and clear the listener. stop
 * calls onStop, then stops the player directly when on the audio thread or by posting from any
 * other thread.
 */
package com.alvevo.international.component.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.alvevo.international.App;
import com.allaren.sound.player.PlayConfig;
import com.allaren.sound.player.PlayerManager;

public class AudioPlayer extends AudioHandler {

    protected static int previousMode;
    protected static boolean previousSpeakerOn;
    protected static boolean speakerOn;

    /**
     * Any loss of focus stops playback, even one that would allow ducking; gains are ignored.
     */
    private static AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    stop();
                    break;
            }
        }
    };

    protected static AudioManager audioManager = (AudioManager) App.appContext.getSystemService
            (Context.AUDIO_SERVICE);

    private static PlaybackListener listener;

    /**
     * Clears the listener first, so any completion or error callback that follows finds no
     * listener; the stop is posted only while something is playing.
     */
    protected static void stopAsync() {
        listener = null;
        if (isPlaying()) {
            getHandler().post(() -> PlayerManager.getInstance().stop());
        }
    }

    public static void play(PlayConfig playConfig, boolean useSpeaker, PlaybackListener listener) {
        getHandler().post(() -> startPlayback(playConfig, useSpeaker, listener));
    }

    /**
     * Ignored when nothing plays or a wired headset is plugged in; speakerOn is kept in step so
     * later sounds can reuse the choice.
     */
    public static void setSpeakerOn(final boolean on) {
        if (isPlaying() && !isWiredHeadsetOn()) {
            speakerOn = on;
            audioManager.setSpeakerphoneOn(on);
        }
    }

    public static void startPlayback(final PlayConfig message, final boolean useSpeaker, final PlaybackListener listener) {
        boolean useSpeaker1 = useSpeaker;
        if (useSpeaker1 && isWiredHeadsetOn()) {
            useSpeaker1 = false;
        }

        // Saved before the focus and mode changes, so the completion, error and not-prepared paths
        // can put them back.
        previousMode = audioManager.getMode();
        previousSpeakerOn = audioManager.isSpeakerphoneOn();
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);



        speakerOn = useSpeaker1;
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(useSpeaker1);
        // Runs before the new listener is stored, so onStop reaches the previous caller's
        // listener, not this one.
        stop();

        AudioPlayer.listener = listener;
        boolean prepared = PlayerManager.getInstance().play(message, mp -> {
            if (AudioPlayer.listener != null) {
                AudioPlayer.listener.onCompletion(mp);
            }
            audioManager.abandonAudioFocus(focusListener);
            audioManager.setMode(previousMode);
            audioManager.setSpeakerphoneOn(previousSpeakerOn);
            AudioPlayer.listener = null;
        }, (mp, what, extra) -> {
            if (AudioPlayer.listener != null) {
                AudioPlayer.listener.onError(mp, what, extra);
            }
            audioManager.abandonAudioFocus(focusListener);
            audioManager.setMode(previousMode);
            audioManager.setSpeakerphoneOn(previousSpeakerOn);
            AudioPlayer.listener = null;
            return false;
        });

        // When PlayerManager cannot prepare, the caller gets onError with a null player and -1
        // codes, and the audio state is restored at once.
        if (!prepared) {
            if (AudioPlayer.listener != null) {
                AudioPlayer.listener.onError(null, -1, -1);
            }
            audioManager.abandonAudioFocus(focusListener);
            audioManager.setMode(previousMode);
            audioManager.setSpeakerphoneOn(previousSpeakerOn);
            AudioPlayer.listener = null;
            return;
        }

        if (AudioPlayer.listener != null) {
            AudioPlayer.listener.onStart();
        }
    }

    public static boolean isWiredHeadsetOn() {
        return audioManager.isWiredHeadsetOn();
    }

    public static boolean isPlaying() {
        return PlayerManager.getInstance().isPlaying();
    }

    public static int getPosition() {
        return PlayerManager.getInstance().getCurrentPosition();
    }

    public static int getDuration() {
        return PlayerManager.getInstance().getDuration();
    }

    /**
     * onStop is called before the listener is cleared, on whichever thread calls stop, including
     * the focus listener.
     */
    public static void stop() {
        if (listener != null) {
            listener.onStop();
        }
        //同步请求 只在音频handler线程里执行
        if (Looper.myLooper() == getHandler().getLooper()) {
            listener = null;
            PlayerManager.getInstance().stop();
        } else {
            stopAsync();
        }
    }

    public interface PlaybackListener extends MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        void onStart();

        void onStop();
    }

}
