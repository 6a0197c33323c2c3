package com.duanqu.qupai.android.camera.manager;

import android.hardware.Camera;

import com.duanqu.qupai.android.camera.CameraCharacteristics;
import com.duanqu.qupai.android.camera.CameraDevice;
import com.duanqu.qupai.android.camera.PreviewSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the recorder SDK's camera manager (a device, not rebuilt): enumerates and opens the
 * cameras through android.hardware.Camera; with no such camera it reports an error.
 */
public class CameraManager {

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public int findByFacing(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < getCameraCount(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    public void openCamera(int id, CameraDevice.StateListener listener) {
        try {
            Camera camera = Camera.open(id);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            List<PreviewSize> sizes = new ArrayList<>();
            for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
                sizes.add(new PreviewSize(size.width, size.height));
            }
            listener.onOpened(new CameraDevice(new CameraCharacteristics(id, info.facing, info.orientation, new int[]{100}, sizes), camera));
        } catch (RuntimeException e) {
            listener.onError(new CameraDevice(new CameraCharacteristics(id, 0, 0, null, new ArrayList<PreviewSize>()), null), id);
        }
    }
}
