/*
 * Keeps at most one MediaPlayer in a shared instance. play() stops and releases the current player
 * before creating another, and release() clears the field only while it still refers to the player
 * being released, so callbacks from an older player cannot clear a newer one. prepared guards the
 * calls MediaPlayer refuses before preparation; every method synchronizes on the instance.
 */
package com.allaren.sound.player;

import android.media.MediaPlayer;

/**
 * Plays one sound at a time over a MediaPlayer.
 */
public final class PlayerManager {

    private static final PlayerManager INSTANCE = new PlayerManager();

    private MediaPlayer player;
    private boolean prepared;

    private PlayerManager() {
    }

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stops what plays and starts config. Completion and errors go to the listeners. False when
     * the source cannot be opened.
     */
    public synchronized boolean play(PlayConfig config, MediaPlayer.OnCompletionListener onCompletion,
                                     MediaPlayer.OnErrorListener onError) {
        stop();
        final MediaPlayer mp = new MediaPlayer();
        // Stored before the source is opened, so stop() can release it even while an asynchronous
        // prepare is pending.
        player = mp;
        prepared = false;
        mp.setOnCompletionListener(p -> {
            if (onCompletion != null) {
                onCompletion.onCompletion(p);
            }
            release(p);
        });
        mp.setOnErrorListener((p, what, extra) -> {
            // The caller's handled flag is returned as given; the player is released in every
            // case.
            boolean handled = onError != null && onError.onError(p, what, extra);
            release(p);
            return handled;
        });
        try {
            config.applyTo(mp);
            // For remote sources, true is returned before playback begins, and later failures
            // arrive through the error listener.
            if (config.isRemote()) {
                mp.setOnPreparedListener(p -> {
                    prepared = true;
                    p.start();
                });
                mp.prepareAsync();
            } else {
                mp.prepare();
                prepared = true;
                mp.start();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // player still equals mp here, so release() also clears the field.
            release(mp);
            return false;
        }
    }

    private synchronized void release(MediaPlayer mp) {
        if (player == mp) {
            player = null;
            prepared = false;
        }
        mp.release();
    }

    public synchronized void stop() {
        MediaPlayer mp = player;
        if (mp != null) {
            try {
                // stop() is called only after preparation; state errors are ignored so that
                // release still runs.
                if (prepared) {
                    mp.stop();
                }
            } catch (IllegalStateException ignored) {
            }
            release(mp);
        }
    }

    public synchronized boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public synchronized int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public synchronized int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }
}
