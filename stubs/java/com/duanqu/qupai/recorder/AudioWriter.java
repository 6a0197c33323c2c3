package com.duanqu.qupai.recorder;

import android.os.Handler;

import java.nio.ByteBuffer;

/**
 * Stand-in for the recorder SDK's audio encoder input (an encoder part, not rebuilt): it counts the
 * 16-bit PCM it is given to know the recorded time, and posts progress (what 1, arg1 = ms) and the
 * reached limit (what 2) to its handler.
 */
public class AudioWriter {

    final RecorderTask task;
    private int sampleRate = 44100;
    private int channels = 1;
    private long bytes;
    private long durationLimit;
    private Handler handler;

    public AudioWriter(RecorderTask task) {
        this.task = task;
    }

    public void configure(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public void setDurationLimit(long durationLimit) {
        this.durationLimit = durationLimit;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void write(ByteBuffer buffer) {
        bytes += buffer.remaining();
        long ms = getDurationMilli();
        if (handler != null) {
            handler.obtainMessage(1, (int) ms, 0).sendToTarget();
            if (durationLimit > 0 && ms >= durationLimit) {
                handler.obtainMessage(2).sendToTarget();
            }
        }
    }

    public long getDurationMilli() {
        return bytes * 1000 / (2L * channels * sampleRate);
    }

    public void writeEOS() {
    }

    public void dispose() {
        handler = null;
    }
}
