/*
 * Pairs a decoded bitmap with the key and uri it was cached under, its source ImageInfo and the
 * pool it came from. MemoryCache uses the uri to find the entry by plain uri, and uses the key to
 * remove it once the bitmap is recycled.
 */
package com.allaren.image.cache;

import android.graphics.Bitmap;

import com.allaren.image.decode.ImageInfo;
import com.allaren.image.pool.BitmapPool;

/**
 * A bitmap kept in the memory cache, with the key and uri it was made for.
 */
public class CachedBitmap {
    private final Bitmap bitmap;
    private final String key;
    private final String uri;
    private final ImageInfo info;
    private final BitmapPool pool;

    public CachedBitmap(Bitmap bitmap, String key, String uri, ImageInfo info, BitmapPool pool) {
        this.bitmap = bitmap;
        this.key = key;
        this.uri = uri;
        this.info = info;
        this.pool = pool;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getKey() {
        return key;
    }

    public String getUri() {
        return uri;
    }

    public ImageInfo getInfo() {
        return info;
    }

    /**
     * A missing bitmap counts as recycled, so MemoryCache drops such an entry and reports a miss.
     */
    public boolean isRecycled() {
        return bitmap == null || bitmap.isRecycled();
    }

    public BitmapPool getPool() {
        return pool;
    }
}
