package com.duanqu.qupai.android.camera;

import java.util.List;

/**
 * What a camera offers: its id, lens facing (1 = front), sensor orientation, zoom ratios (ascending,
 * in CameraClient.ZOOM_SCALE units), preview sizes, and the preset preview size (0x0 = none).
 */
public class CameraCharacteristics {

    public final int id;
    private final int lensFacing;
    private final int sensorOrientation;
    private final int[] zoomRatios;
    final List<PreviewSize> previewSizes;
    private final PreviewSize previewSize = new PreviewSize(0, 0);

    public CameraCharacteristics(int id, int lensFacing, int sensorOrientation, int[] zoomRatios,
                                 List<PreviewSize> previewSizes) {
        this.id = id;
        this.lensFacing = lensFacing;
        this.sensorOrientation = sensorOrientation;
        this.zoomRatios = zoomRatios;
        this.previewSizes = previewSizes;
    }

    public boolean isZoomSupported() {
        return zoomRatios != null && zoomRatios.length > 1;
    }

    public int[] getZoomRatioList() {
        return zoomRatios;
    }

    public int getLensFacing() {
        return lensFacing;
    }

    public int getSensorOrientation() {
        return sensorOrientation;
    }

    public PreviewSize getPreviewSize() {
        return previewSize;
    }
}
