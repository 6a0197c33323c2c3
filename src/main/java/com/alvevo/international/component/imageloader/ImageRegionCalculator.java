/*
 * Works out a display rectangle from an image's source size. Small images are scaled up toward
 * minSize and large ones down toward maxSize, then each side is capped at maxSize. Only dstRect is
 * computed.
 */
package com.alvevo.international.component.imageloader;

import android.graphics.Rect;

import com.alvevo.international.util.DensityUtils;

/**
 * 计算图片剪切区域
 */
public class ImageRegionCalculator {

    public static final float MAX_SIZE = DensityUtils.dp2px(150f);
    public static final float MIN_SIZE = DensityUtils.dp2px(90f);

    private float scale = 1;
    private Rect srcRect;
    private Rect dstRect;

    public ImageRegionCalculator(int srcWidth, int srcHeight) {
        this(srcWidth, srcHeight, MAX_SIZE, MIN_SIZE);
    }

    public ImageRegionCalculator(int srcWidth, int srcHeight, float maxSize, float minSize) {
        // A zero side gives a square whose side is the average of the default MAX_SIZE and
        // MIN_SIZE, ignoring the limits passed in. The int cast happens before the halving.
        if (srcWidth == 0 || srcHeight == 0) {
            dstRect = new Rect(0, 0, (int) (MAX_SIZE + MIN_SIZE) / 2, (int) (MAX_SIZE + MIN_SIZE) / 2);
        } else {

            scale = 1;

            // Worked example with maxSize 450 and minSize 270. A 900x300 source is tall enough but
            // too wide, so scale = max(0.5, 0.9) = 0.9, giving 810x270, which the width cap below
            // turns into 450x270. A 100x50 source is too short, so it scales by 5.4 to 540x270,
            // which is then capped to 450x270.
            if (srcWidth >= srcHeight) {
                if (srcHeight < minSize) {

                    scale = minSize / srcHeight;

                } else if (srcWidth > maxSize) {

                    scale = Math.max(maxSize / srcWidth, minSize / srcHeight);

                } else if (srcHeight > maxSize) {

                    scale = maxSize / srcHeight;

                }
            } else {
                // Mirrors the landscape branch with width and height swapped.
                if (srcWidth < minSize) {
                    scale = minSize / srcWidth;
                } else if (srcHeight > maxSize) {
                    scale = Math.max(maxSize / srcHeight, minSize / srcWidth);
                } else if (srcWidth > maxSize) {
                    scale = maxSize / srcWidth;
                }
            }

            int dstWidth = (int) (srcWidth * scale);
            int dstHeight = (int) (srcHeight * scale);

            // When no rule changed the scale, each side instead comes from dp2px of the source
            // side divided by 3.375.
            if (scale == 1) {
                dstWidth = DensityUtils.dp2px(srcWidth / 3.375f);
                dstHeight = DensityUtils.dp2px(srcHeight / 3.375f);
            }

            if (dstWidth > maxSize) {
                dstWidth = (int) maxSize;
            }
            if (dstHeight > maxSize) {
                dstHeight = (int) maxSize;
            }

            dstRect = new Rect(0, 0, dstWidth, dstHeight);
        }
    }

    public Rect getSrcRect() {
        return srcRect;
    }

    public Rect getDstRect() {
        return dstRect;
    }

    @Override
    public String toString() {
        return "ImageReginCalculate{" +
                "scale=" + scale +
                ", srcRect=" + srcRect +
                ", dstRect=" + dstRect +
                '}';
    }
}
