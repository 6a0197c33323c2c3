package com.duanqu.qupai.android.camera;

import android.graphics.Rect;

import com.duanqu.qupai.render.RendererCallback;

import java.util.List;

/**
 * Stand-in for the recorder SDK's camera device (a device, not rebuilt): an opened
 * android.hardware.Camera (none when the open failed); a capture session is configured on it at once.
 */
public class CameraDevice {

    public interface StateListener {
        void onError(CameraDevice camera, int error);

        void onOpened(CameraDevice camera);
    }

    public final CameraCharacteristics _Info;
    final android.hardware.Camera camera;

    public CameraDevice(CameraCharacteristics info, android.hardware.Camera camera) {
        this._Info = info;
        this.camera = camera;
    }

    public int getID() {
        return _Info.id;
    }

    public void close() {
        if (camera != null) {
            camera.release();
        }
    }

    public void createCaptureSession(List<Object> outputs, CaptureConfig config,
                                     CameraCaptureSession.StateCallback callback, RendererCallback renderer,
                                     Rect displayCrop) {
        callback.onConfigured(new CameraCaptureSession(camera));
    }
}
