package com.duanqu.qupai.android.camera;

import android.graphics.Rect;

import com.duanqu.qupai.android.camera.output.egl.QpEglSurface;
import com.duanqu.qupai.render.RendererCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the recorder SDK's capture session (a device part, not rebuilt): it holds the camera,
 * the output surfaces and the last request.
 */
public class CameraCaptureSession {

    public abstract static class StateCallback {
        public abstract void onConfigureFailed(CameraCaptureSession session);

        public abstract void onConfigured(CameraCaptureSession session);
    }

    public final android.hardware.Camera _Camera;
    private final List<QpEglSurface> surfaces = new ArrayList<>();

    CameraCaptureSession(android.hardware.Camera camera) {
        _Camera = camera;
    }

    public void addQpEglSurface(QpEglSurface surface) {
        surfaces.add(surface);
    }

    public void removeQpEglSurface(QpEglSurface surface) {
        surfaces.remove(surface);
    }

    public void setCaptureRequest(CaptureRequest request) {
    }

    public void close() {
        surfaces.clear();
    }

    public void setAutoFocusCallback(AutoFocusCallback callback) {
    }

    public void autoFocus(Rect area) {
    }

    public void setRenderer(RendererCallback renderer) {
    }
}
