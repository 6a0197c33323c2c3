/*
 * Keeps decoded bitmaps in an LruCache measured in bytes. A side map records the last key stored
 * for each uri, so a lookup by plain uri falls back to that entry. Every method that touches the
 * maps is synchronized on this object. Lookups that find a recycled bitmap remove it and return
 * null.
 */
package com.allaren.image.cache;

import android.util.LruCache;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Decoded bitmaps by key (uri plus options), up to maxSize bytes. A plain uri finds the last
 * bitmap stored for it, whatever its options.
 */
public class MemoryCache {
    private final LruCache<String, CachedBitmap> cache;
    private final Map<String, String> lastKeyByUri = new HashMap<>();
    /**
     * An identity map holding each entry's size as first measured. The LruCache then subtracts the
     * same number on removal that it added on insert, even if the bitmap was recycled in between.
     */
    private final Map<CachedBitmap, Integer> sizeByValue = new IdentityHashMap<>();

    public MemoryCache(int maxSize) {
        cache = new LruCache<String, CachedBitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, CachedBitmap value) {
                Integer size = sizeByValue.get(value);
                if (size == null) {
                    // A recycled bitmap counts as 1 byte.
                    size = value.isRecycled() ? 1 : value.getBitmap().getByteCount();
                    sizeByValue.put(value, size);
                }
                return size;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, CachedBitmap oldValue, CachedBitmap newValue) {
                // Putting the same object again under its key leaves its recorded size in place.
                if (oldValue != newValue) {
                    sizeByValue.remove(oldValue);
                }
            }
        };
    }

    public synchronized CachedBitmap get(String key) {
        CachedBitmap value = cache.get(key);
        // The key may be a plain uri, which finds the entry last stored for that uri.
        if (value == null && lastKeyByUri.containsKey(key)) {
            value = cache.get(lastKeyByUri.get(key));
        }
        if (value != null && value.isRecycled()) {
            // Removes by the entry's own full key, even when it was found through its uri.
            cache.remove(value.getKey());
            return null;
        }
        return value;
    }

    /** Only the entry stored under exactly this key. */
    public synchronized CachedBitmap getExact(String key) {
        CachedBitmap value = cache.get(key);
        return value == null || value.isRecycled() ? null : value;
    }

    public synchronized void put(String key, CachedBitmap value) {
        cache.put(key, value);
        if (value.getUri() != null) {
            // The newest put wins. Entries in this map are not dropped on eviction, so a stale uri
            // simply finds nothing in the LruCache.
            lastKeyByUri.put(value.getUri(), key);
        }
    }

    public void a(String key, CachedBitmap value) { put(key, value); }

    public synchronized void clear() {
        cache.evictAll();
        // evictAll calls entryRemoved for each entry, which also empties the size map.
        lastKeyByUri.clear();
    }
}
