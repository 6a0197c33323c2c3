package com.duanqu.qupai.media;

import android.graphics.Matrix;

import com.duanqu.qupai.android.camera.output.egl.QpEglSurface;
import com.duanqu.qupai.recorder.PacketWriter;
import com.duanqu.qupai.utils.RecordProgress;

/**
 * Stand-in for the recorder SDK's MediaCodec encoder and muxer (an encoder part, not rebuilt): it
 * keeps its size and matrix, and measures the time between start and stop as the recorded duration.
 */
public class PacketRecorder {

    private final int width;
    private final int height;
    private final QpEglSurface inputSurface;
    private final Matrix displayMatrix = new Matrix();
    private long durationLimit;
    private RecordProgress.ProgressListener progressListener;
    private long startedAt;
    private long duration;

    public PacketRecorder(int width, int height, int fps, int fakeFps, int compressFactor) {
        this.width = width;
        this.height = height;
        this.inputSurface = new QpEglSurface(null, width, height);
    }

    public QpEglSurface getInputSurface() {
        return inputSurface;
    }

    public void setDisplayMatrix(Matrix matrix) {
        displayMatrix.set(matrix);
    }

    public Matrix getDisplayMatrix() {
        return displayMatrix;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setDurationLimit(long durationLimit) {
        this.durationLimit = durationLimit;
    }

    public void setProgressListener(RecordProgress.ProgressListener listener) {
        progressListener = listener;
    }

    public void start(PacketWriter writer) {
        startedAt = System.currentTimeMillis();
    }

    public void stop() {
        duration = System.currentTimeMillis() - startedAt;
        if (progressListener != null) {
            progressListener.onProgress(duration);
            if (durationLimit > 0 && duration >= durationLimit) {
                progressListener.onLimitReached();
            }
        }
    }

    public long getDuration() {
        return duration;
    }

    public void release() {
        progressListener = null;
    }
}
