/*
 * Wraps a DiskLruCache that stores one file per entry, named by the MD5 of the uri. The cache is
 * opened on first access and reopened after it is closed or cleared. Writers take
 * getEditLock(uri), check get() again, call edit(), write through the Editor and then commit or
 * abort. Failures in opening, reading or editing become null, 0 or nothing, so callers see a miss
 * instead of an exception.
 */
package com.allaren.image.cache;

import android.content.Context;

import com.allaren.image.cache.disk.DiskCacheEntry;
import com.allaren.image.LoaderConfiguration;
import com.alvevo.international.data.account.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The loader's disk cache: downloaded files kept by uri in a DiskLruCache under the app's cache
 * folder "image", up to maxSize bytes.
 */
public class DiskCache {

    private final File directory;
    private final int appVersion;
    private final long maxSize;
    private final Map<String, ReentrantLock> editLocks = new HashMap<>();
    private DiskLruCache cache;

    public DiskCache(Context context, LoaderConfiguration configuration, int appVersion, int maxSize) {
        // Prefers the external cache folder and falls back to internal storage when
        // getExternalCacheDir returns null, as it does when external storage is unavailable.
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        this.directory = new File(base, "image");
        this.appVersion = appVersion;
        this.maxSize = maxSize;
    }

    private synchronized DiskLruCache cache() throws IOException {
        if (cache == null || cache.isClosed()) {
            // Value count 1: each entry holds a single file at index 0. The instance lock keeps
            // two threads from opening the folder at once.
            cache = DiskLruCache.open(directory, appVersion, 1, maxSize);
        }
        return cache;
    }

    /** File names are the MD5 of the uri, since DiskLruCache keys allow no slashes or colons. */
    static String keyOf(String uri) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
            // Zero-padded to 32 hex digits, so a digest whose first byte is 0x0a still gives a
            // fixed-length name starting "0a".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Used if MD5 or UTF-8 is unavailable. Different uris can then share a file name.
            return Integer.toHexString(uri.hashCode());
        }
    }

    public boolean exist(String uri) {
        return get(uri) != null;
    }

    public DiskCacheEntry get(String uri) {
        try {
            DiskLruCache c = cache();
            DiskLruCache.Snapshot snapshot = c.get(keyOf(uri));
            // The entry keeps the cache and key so it can delete itself later.
            return snapshot == null ? null : new DiskCacheEntry(c, keyOf(uri), uri, snapshot.getFile(0));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public DiskCacheEntry b(String uri) {
        return get(uri);
    }

    /** One lock per uri, held by writers from edit() to commit or abort. */
    public synchronized ReentrantLock getEditLock(String uri) {
        // Entries are only ever added here, so every call for the same uri returns the same lock
        // for the life of this DiskCache.
        ReentrantLock lock = editLocks.get(uri);
        if (lock == null) {
            lock = new ReentrantLock();
            editLocks.put(uri, lock);
        }
        return lock;
    }

    public Editor edit(String uri) {
        try {
            // DiskLruCache.edit returns null while another edit of the same key is open. That
            // case, like an open failure, reaches the caller as null.
            DiskLruCache.Editor editor = cache().edit(keyOf(uri));
            return editor == null ? null : new Editor(editor);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public synchronized long getSize() {
        try {
            return cache().size();
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public synchronized void clear() {
        try {
            // delete() closes the cache and removes its folder. Clearing the field makes the next
            // cache() call open a fresh, empty one.
            cache().delete();
        } catch (IOException | RuntimeException e) {
            // the next access reopens an empty cache
        }
        cache = null;
    }

    public static class Editor {
        private final DiskLruCache.Editor editor;

        Editor(DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public OutputStream newOutputStream() throws IOException {
            return editor.newOutputStream(0);
        }

        public void commit() throws IOException {
            editor.commit();
        }

        public void abort() {
            try {
                editor.abort();
            } catch (IOException | RuntimeException e) {
                // already gone
            }
        }
    }
}
