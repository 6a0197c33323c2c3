package com.duanqu.qupai.media;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.duanqu.qupai.recorder.VideoWriter;
import com.duanqu.qupai.utils.RecordProgress;

/**
 * Stand-in for the recorder SDK's camera preview frame source (a device part, not rebuilt): it keeps
 * the preview size, crop and matrix; no frames arrive, so it is never ready to record.
 */
public class VideoSource {

    private final int width;
    private final int height;
    private final Rect dataCrop = new Rect();
    private final Matrix displayMatrix = new Matrix();
    private long durationLimit;
    private RecordProgress.ProgressListener progressListener;
    private VideoWriter videoWriter;

    public VideoSource(int previewWidth, int previewHeight, RectF dataCrop, Matrix display, int releasableBuffers) {
        this.width = previewWidth;
        this.height = previewHeight;
        dataCrop.round(this.dataCrop);
        displayMatrix.set(display);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Rect getDataCrop() {
        return dataCrop;
    }

    public Matrix getDisplayMatrix(Matrix out) {
        out.set(displayMatrix);
        return out;
    }

    public boolean isReady() {
        return false;
    }

    public void setDurationLimit(long durationLimit) {
        this.durationLimit = durationLimit;
    }

    public void setProgressListener(RecordProgress.ProgressListener listener) {
        progressListener = listener;
    }

    public void setVideoWriter(VideoWriter writer) {
        videoWriter = writer;
    }

    public VideoWriter getVideoWriter() {
        return videoWriter;
    }

    public void start() {
    }

    public void stop() {
    }

    public long getDuration() {
        return 0;
    }
}
