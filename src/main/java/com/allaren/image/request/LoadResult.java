package com.allaren.image.request;

import android.graphics.Bitmap;

import com.allaren.image.cache.disk.DiskCacheEntry;
import com.allaren.image.decode.ImageInfo;

/**
 * What a load or download gives: the decoded bitmap or GIF, the source image's info, the disk
 * cache entry of downloaded data, and where it came from.
 */
public class LoadResult {
    private final Bitmap bitmap;
    private final com.allaren.image.drawable.AnimatedGif gifDrawable;
    private final ImageInfo imageInfo;
    private final DiskCacheEntry cacheEntry;
    private final ImageSource source;

    public LoadResult(Bitmap bitmap, com.allaren.image.drawable.AnimatedGif gifDrawable, ImageInfo imageInfo, DiskCacheEntry cacheEntry, ImageSource source) {
        this.bitmap = bitmap;
        this.gifDrawable = gifDrawable;
        this.imageInfo = imageInfo;
        this.cacheEntry = cacheEntry;
        this.source = source;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap a() { return getBitmap(); }

    public com.allaren.image.drawable.AnimatedGif getGifDrawable() {
        return gifDrawable;
    }

    public com.allaren.image.drawable.AnimatedGif b() { return getGifDrawable(); }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public ImageInfo d() { return getImageInfo(); }

    /** The disk cache entry of downloaded data; null for local sources. */
    public DiskCacheEntry getCacheEntry() {
        return cacheEntry;
    }

    public DiskCacheEntry getResult() { return getCacheEntry(); }

    public ImageSource getSource() {
        return source;
    }
}
