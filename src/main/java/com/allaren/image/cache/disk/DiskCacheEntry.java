/*
 * Points at one cached file by its DiskLruCache key and original uri. Readers open it as a plain
 * file stream, and delete() removes it through the cache that found it, returning false if that
 * fails.
 */
package com.allaren.image.cache.disk;

import com.alvevo.international.data.account.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * One file in the loader's disk cache, found under the uri it was stored for.
 */
public class DiskCacheEntry {
    private final DiskLruCache cache;
    private final String key;
    private final String uri;
    private final File file;

    public DiskCacheEntry(DiskLruCache cache, String key, String uri, File file) {
        this.cache = cache;
        this.key = key;
        this.uri = uri;
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getUri() {
        return uri;
    }

    public InputStream newInputStream() throws IOException {
        // Each call opens a new stream, which the caller must close.
        return new java.io.FileInputStream(file);
    }

    public boolean delete() {
        try {
            return cache.remove(key);
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
