package com.duanqu.qupai.android.camera;

/**
 * Chooses the preview size for a content size: the smallest size that covers the content, shown in
 * the display orientation; with aspect-ratio deduction, only sizes of the content's aspect ratio.
 */
public class PreviewSizeChooser {

    private final boolean aspectRatioDeduction;

    public PreviewSizeChooser(boolean aspectRatioDeduction) {
        this.aspectRatioDeduction = aspectRatioDeduction;
    }

    public PreviewSize choose(CameraCharacteristics characteristics, int contentWidth, int contentHeight,
                              int displayOrientation) {
        boolean swap = displayOrientation % 180 != 0;
        PreviewSize best = null;
        for (PreviewSize size : characteristics.previewSizes) {
            int shownWidth = swap ? size.height : size.width;
            int shownHeight = swap ? size.width : size.height;
            if (shownWidth < contentWidth || shownHeight < contentHeight) {
                continue;
            }
            if (aspectRatioDeduction && shownWidth * contentHeight != shownHeight * contentWidth) {
                continue;
            }
            if (best == null || size.width * size.height < best.width * best.height) {
                best = size;
            }
        }
        return best;
    }
}
