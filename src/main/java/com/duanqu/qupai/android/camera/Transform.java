package com.duanqu.qupai.android.camera;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Maps between screen coordinates and the camera's preview data: the preview data is rotated by the
 * display orientation and, for a front lens, mirrored to show it on screen.
 */
public class Transform {

    private int lensFacing;
    private int displayRotation;
    private int previewWidth;
    private int previewHeight;
    private final Matrix displayMatrix = new Matrix();
    private final Matrix screenToData = new Matrix();

    public void setCameraInfo(CameraCharacteristics characteristics) {
        lensFacing = characteristics == null ? 0 : characteristics.getLensFacing();
    }

    public void setPreviewDisplayRotation(int degrees) {
        displayRotation = degrees;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * Recomputes the matrices. The cropper type 2 (a codec surface) takes the data as it is shown;
     * type 1 (preview buffers) keeps the data's own orientation.
     */
    public void update(int cropperType) {
        displayMatrix.reset();
        if (lensFacing == 1) {
            displayMatrix.postScale(-1, 1, previewWidth / 2f, previewHeight / 2f);
        }
        displayMatrix.postRotate(displayRotation, previewWidth / 2f, previewHeight / 2f);
        boolean swap = displayRotation % 180 != 0;
        float shownWidth = swap ? previewHeight : previewWidth;
        float shownHeight = swap ? previewWidth : previewHeight;
        displayMatrix.postTranslate((shownWidth - previewWidth) / 2f, (shownHeight - previewHeight) / 2f);
        if (cropperType == 2) {
            screenToData.reset();
        } else {
            displayMatrix.invert(screenToData);
        }
    }

    public void mapScreenToPreviewData(RectF rect) {
        screenToData.mapRect(rect);
    }

    public void mapScreenToOriginalPreview(RectF rect) {
        Matrix inverse = new Matrix();
        displayMatrix.invert(inverse);
        inverse.mapRect(rect);
    }

    public void getDisplayMatrix(Matrix out) {
        out.set(displayMatrix);
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }
}
