package com.allaren.image.pool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapPoolUtils {

    private BitmapPoolUtils() {
    }

    /** Gives the bitmap to the pool, or recycles it when the pool does not take it. */
    public static boolean freeBitmapToPool(Bitmap bitmap, BitmapPool pool) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        if (pool == null || !pool.put(bitmap)) {
            bitmap.recycle();
            return false;
        }
        return true;
    }

    /**
     * Sets options.inBitmap to a pooled bitmap the decode can write into (same size after
     * sampling; GIFs are never decoded into a reused bitmap). True when one was set.
     */
    public static boolean setInBitmapFromPool(BitmapFactory.Options options, int width, int height, String mimeType, BitmapPool pool) {
        if (pool == null || width <= 0 || height <= 0 || "image/gif".equals(mimeType)) {
            return false;
        }
        int sample = Math.max(1, options.inSampleSize);
        Bitmap.Config config = options.inPreferredConfig != null ? options.inPreferredConfig : Bitmap.Config.ARGB_8888;
        Bitmap reuse = pool.get((width + sample - 1) / sample, (height + sample - 1) / sample, config);
        if (reuse == null) {
            return false;
        }
        options.inBitmap = reuse;
        options.inMutable = true;
        return true;
    }
}
