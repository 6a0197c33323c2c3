/*
 * A bitmap drawable that also carries a key string and reports the source image's size from its
 * ImageInfo, so callers see the original dimensions rather than those of the decoded bitmap.
 */
package com.allaren.image.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.allaren.image.decode.ImageInfo;

/**
 * A decoded (and possibly shaped) bitmap with the size of the image it came from.
 */
public class BitmapImageDrawable extends BitmapDrawable implements ImageDrawable {
    private final ImageInfo info;
    private final String key;

    public BitmapImageDrawable(Resources resources, Bitmap bitmap, ImageInfo info, String key) {
        super(resources, bitmap);
        this.info = info;
        this.key = key;
    }

    @Override
    public int getImageWidth() {
        // With null info this falls back to the intrinsic width, which is the bitmap's size as
        // scaled for the resources' density, not the source image's size.
        return info != null ? info.getWidth() : getIntrinsicWidth();
    }

    @Override
    public int getImageHeight() {
        return info != null ? info.getHeight() : getIntrinsicHeight();
    }

    @Override
    public String getKey() {
        return key;
    }
}
