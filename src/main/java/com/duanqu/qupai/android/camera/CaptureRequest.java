package com.duanqu.qupai.android.camera;

import com.duanqu.qupai.android.camera.output.egl.QpEglSurface;

import java.util.ArrayList;
import java.util.List;

/**
 * What a capture session is asked for: the zoom index and the surfaces to add and remove.
 */
public class CaptureRequest implements Cloneable {

    public int zoom;
    public List<QpEglSurface> mQpEglSurfaceList = new ArrayList<>();
    public List<QpEglSurface> mQpEglSurfaceListRemoving = new ArrayList<>();

    @Override
    public CaptureRequest clone() {
        try {
            CaptureRequest copy = (CaptureRequest) super.clone();
            copy.mQpEglSurfaceList = new ArrayList<>(mQpEglSurfaceList);
            copy.mQpEglSurfaceListRemoving = new ArrayList<>(mQpEglSurfaceListRemoving);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
