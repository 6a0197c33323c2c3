/*
 * Shared recorder that handles one take through prepare(), start() and stop(). prepare stops any
 * earlier take, then configures and prepares a new MediaRecorder, keeping it only on success.
 * start begins recording and notes the time; stop stops and releases it. recording records whether
 * start succeeded and drives both stop and getDuration; every method except setOnErrorListener
 * synchronizes on the instance.
 */
package com.allaren.sound.record;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

/**
 * Records one take at a time over a MediaRecorder.
 */
public final class AudioRecorder {

    /** Told when the recorder fails while recording. */
    public interface OnErrorListener {
        void onError(AudioRecorder recorder);
    }

    private static final AudioRecorder INSTANCE = new AudioRecorder();

    private MediaRecorder recorder;
    private OnErrorListener errorListener;
    private long startedAt;
    private boolean recording;

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    /** Sets up a take into out; false when the recorder cannot be prepared. */
    public synchronized boolean prepare(int outputFormat, int audioSource, int audioEncoder, int sampleRate, int bitRate,
                                        int channels, File out, int maxDurationMs, MediaRecorder.OnInfoListener infoListener) {
        stop();
        MediaRecorder mr = new MediaRecorder();
        try {
            // MediaRecorder requires the audio source before the output format, and the encoder
            // after the format.
            mr.setAudioSource(audioSource);
            mr.setOutputFormat(outputFormat);
            mr.setAudioEncoder(audioEncoder);
            mr.setAudioSamplingRate(sampleRate);
            mr.setAudioEncodingBitRate(bitRate);
            mr.setAudioChannels(channels);
            mr.setOutputFile(out.getAbsolutePath());
            mr.setMaxDuration(maxDurationMs);
            mr.setOnInfoListener(infoListener);
            // A recorder error ends the take first, then informs the shared listener.
            mr.setOnErrorListener((r, what, extra) -> {
                stop();
                if (errorListener != null) {
                    errorListener.onError(this);
                }
            });
            mr.prepare();
            // Kept only after prepare succeeded.
            recorder = mr;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The failed recorder was never stored, so releasing it here is its only cleanup;
            // recorder is still null from the earlier stop().
            mr.release();
            return false;
        }
    }

    public synchronized boolean start() {
        if (recorder == null) {
            return false;
        }
        try {
            recorder.start();
            // Timed from after a successful start, so getDuration counts only recorded time.
            startedAt = SystemClock.elapsedRealtime();
            recording = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed start releases the recorder, so prepare must run again before the next
            // start.
            stop();
            return false;
        }
    }

    public synchronized void stop() {
        MediaRecorder mr = recorder;
        // Cleared before stopping so that a repeated stop() finds nothing left to release.
        recorder = null;
        if (mr != null) {
            try {
                // MediaRecorder.stop is called only once recording has started; its
                // RuntimeException is ignored so release still runs.
                if (recording) {
                    mr.stop();
                }
            } catch (RuntimeException ignored) {
            }
            mr.release();
        }
        recording = false;
    }

    /** Milliseconds recorded so far in this take. */
    public synchronized int getDuration() {
        // Elapsed real time since start, cast to int; 0 when no take is recording.
        return recording ? (int) (SystemClock.elapsedRealtime() - startedAt) : 0;
    }

    public synchronized boolean isRecording() {
        return recording;
    }
}
