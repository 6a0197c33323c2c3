/*
 * Plain mutable capture settings; clone gives an independent copy.
 */
package com.duanqu.qupai.android.camera;

/**
 * The capture settings handed to a capture session.
 */
public class CaptureConfig implements Cloneable {

    public int previewFrameRate = 30;
    public int displayOrientation;
    public int previewWidth;
    public int previewHeight;
    public boolean recording;

    @Override
    public CaptureConfig clone() {
        try {
            // Every field is a primitive, so the shallow copy from Object.clone is a full copy.
            return (CaptureConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
