/*
 * Immutable target size plus the scale type that places the image in it; the two-argument
 * constructor defaults to CENTER_CROP.
 */
package com.allaren.image.request;

import android.widget.ImageView;

/**
 * Size a decoded image is scaled and cropped to, with the scale type that places it.
 */
public class Resize {
    private final int width;
    private final int height;
    private final ImageView.ScaleType scaleType;

    public Resize(int width, int height) {
        this(width, height, ImageView.ScaleType.CENTER_CROP);
    }

    public Resize(int width, int height, ImageView.ScaleType scaleType) {
        this.width = width;
        this.height = height;
        this.scaleType = scaleType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Resize(200, 100) gives "Resize(200x100,CENTER_CROP)", so equal values always give equal
     * keys.
     */
    public String getKey() {
        return "Resize(" + width + "x" + height + "," + scaleType + ")";
    }
}
