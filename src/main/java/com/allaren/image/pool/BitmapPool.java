package com.allaren.image.pool;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bitmaps given back for reuse, kept up to maxSize bytes; the oldest go first.
 */
public class BitmapPool {
    private final long maxSize;
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private long size;

    public BitmapPool(long maxSize) {
        this.maxSize = maxSize;
    }

    /** A pooled bitmap of this exact size and config, cleared; or null. */
    public synchronized Bitmap get(int width, int height, Bitmap.Config config) {
        for (Iterator<Bitmap> i = bitmaps.iterator(); i.hasNext(); ) {
            Bitmap bitmap = i.next();
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                i.remove();
                size -= bitmap.getByteCount();
                bitmap.eraseColor(Color.TRANSPARENT);
                return bitmap;
            }
        }
        return null;
    }

    /** A cleared pooled bitmap, or a new one. */
    public Bitmap getOrMake(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = get(width, height, config);
        return bitmap != null ? bitmap : Bitmap.createBitmap(width, height, config);
    }

    public Bitmap b(int width, int height, Bitmap.Config config) { return getOrMake(width, height, config); }

    /** Takes a mutable bitmap for reuse; false when it cannot be pooled. */
    public synchronized boolean put(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable() || bitmap.getByteCount() > maxSize) {
            return false;
        }
        bitmaps.add(bitmap);
        size += bitmap.getByteCount();
        while (size > maxSize) {
            Bitmap oldest = bitmaps.remove(0);
            size -= oldest.getByteCount();
            oldest.recycle();
        }
        return true;
    }

    public synchronized void clear() {
        for (Bitmap bitmap : bitmaps) {
            bitmap.recycle();
        }
        bitmaps.clear();
        size = 0;
    }
}
