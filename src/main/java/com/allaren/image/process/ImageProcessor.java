package com.allaren.image.process;

import android.graphics.Bitmap;

import com.allaren.image.ImageLoader;

/**
 * A step that turns a decoded bitmap into another. A wrapped step runs first.
 */
public abstract class ImageProcessor {
    private final ImageProcessor wrapped;

    public ImageProcessor(ImageProcessor wrapped) {
        this.wrapped = wrapped;
    }

    /** Returns the processed bitmap (possibly the input), or null on failure. */
    public abstract Bitmap a(ImageLoader loader, Bitmap bitmap, ProcessRequest options, boolean isReusing, boolean lowQuality);

    /** True when a() returns a new bitmap, so the input can go back to the pool. */
    protected boolean b() {
        return false;
    }

    /** Part of the cache key naming this step. */
    public abstract String getKey();

    /** Runs the wrapped step, then this one; inputs replaced by new bitmaps go to the pool. */
    public final Bitmap process(ImageLoader loader, Bitmap bitmap, ProcessRequest options, boolean lowQuality) {
        if (wrapped != null) {
            bitmap = wrapped.process(loader, bitmap, options, lowQuality);
        }
        if (bitmap == null) {
            return null;
        }
        Bitmap output = a(loader, bitmap, options, false, lowQuality);
        if (output != null && output != bitmap && b()) {
            loader.getConfiguration().getBitmapPool().put(bitmap);
        }
        return output;
    }
}
