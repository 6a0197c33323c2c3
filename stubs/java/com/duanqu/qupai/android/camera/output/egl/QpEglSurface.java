package com.duanqu.qupai.android.camera.output.egl;

import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
 * Stand-in for the recorder SDK's EGL output surface (a renderer part, not rebuilt): it keeps the
 * holder, its size and the crop it is given.
 */
public class QpEglSurface {

    private final SurfaceHolder holder;
    private final Rect cropRect = new Rect();

    public QpEglSurface(SurfaceHolder holder, int width, int height) {
        this.holder = holder;
        cropRect.set(0, 0, width, height);
    }

    public SurfaceHolder getSurfaceHolder() {
        return holder;
    }

    public void setCropRect(Rect rect) {
        cropRect.set(rect);
    }
}
