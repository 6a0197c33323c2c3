/*
 * Holds the loader's shared parts. The memory cache and bitmap pool are sized from the heap limit
 * when the configuration is built, and the disk cache is built on first use. The deciders,
 * downloader, thread pool settings and plugin can each be replaced through a setter named a(...).
 * Callers read the parts through getters. Some getters also have one-letter aliases (c, d, e) that
 * return the same objects.
 */
package com.allaren.image;

import android.content.Context;

import com.allaren.image.cache.DiskCache;
import com.allaren.image.cache.MemoryCache;
import com.allaren.image.download.RetrySettings;
import com.allaren.image.plugin.LoaderPlugin;
import com.allaren.image.pool.BitmapPool;
import com.allaren.image.uri.UriModelRegistry;

/**
 * The loader's configuration: caches, pool, downloader, deciders and thread pool.
 */
public class LoaderConfiguration {
    private final Context context;
    private DiskCache diskCache;
    private final BitmapPool bitmapPool;
    private final MemoryCache memoryCache;
    private com.allaren.image.decode.LargeImageDecider largeImageDecider = new com.allaren.image.decode.LargeImageDecider();
    private com.allaren.image.download.RetryDecider errorTracker = new com.allaren.image.download.RetryDecider();
    private com.allaren.image.download.ImageDownloader downloader = new com.allaren.image.download.ImageDownloader();
    /**
     * Default thread counts 3 and 5, read once when ImageLoader builds its pool.
     */
    private LoadExecutorFactory executorSettings = new LoadExecutorFactory(3, 5);
    private LoaderPlugin plugin;
    private final RetrySettings retrySettings = new RetrySettings();
    private final UriModelRegistry uriModels = new UriModelRegistry();

    LoaderConfiguration(Context context) {
        // Keeps the application context when one is available, so the configuration, which lives
        // as long as the loader, does not hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        long maxMemory = Runtime.getRuntime().maxMemory();
        // The memory cache gets an eighth of the heap limit in bytes, clamped to int because
        // LruCache sizes are ints. For example, a 256 MB limit gives a 32 MB cache, and the bitmap
        // pool below gets a sixteenth, 16 MB.
        this.memoryCache = new MemoryCache((int) Math.min(Integer.MAX_VALUE, maxMemory / 8));
        this.bitmapPool = new BitmapPool(maxMemory / 16);
    }

    public Context a() {
        return context;
    }

    /**
     * Lazy and synchronized, so concurrent first callers share one instance. The default has app
     * version 1 and a 100 MB limit.
     */
    public synchronized DiskCache getDiskCache() {
        if (diskCache == null) {
            diskCache = new DiskCache(context, this, 1, 100 * 1024 * 1024);
        }
        return diskCache;
    }

    public DiskCache c() { return getDiskCache(); }

    public BitmapPool getBitmapPool() {
        return bitmapPool;
    }

    public BitmapPool d() { return getBitmapPool(); }

    public MemoryCache getMemoryCache() {
        return memoryCache;
    }

    public MemoryCache e() { return getMemoryCache(); }

    public RetrySettings getRetrySettings() {
        return retrySettings;
    }

    public UriModelRegistry getUriModels() {
        return uriModels;
    }

    public com.allaren.image.decode.LargeImageDecider getLargeImageDecider() {
        return largeImageDecider;
    }

    public com.allaren.image.download.RetryDecider getErrorTracker() {
        return errorTracker;
    }

    public com.allaren.image.download.ImageDownloader getDownloader() {
        return downloader;
    }

    public LoadExecutorFactory getExecutorSettings() {
        return executorSettings;
    }

    public LoaderPlugin getPlugin() {
        return plugin;
    }

    /**
     * Synchronized with getDiskCache so later callers see the replacement. Setting it before the
     * first getDiskCache call means the default is never built.
     */
    public synchronized void a(DiskCache diskCache) {
        this.diskCache = diskCache;
    }

    public void a(com.allaren.image.decode.LargeImageDecider largeImageDecider) {
        this.largeImageDecider = largeImageDecider;
    }

    public void a(com.allaren.image.download.RetryDecider errorTracker) {
        this.errorTracker = errorTracker;
    }

    public void a(com.allaren.image.download.ImageDownloader downloader) {
        this.downloader = downloader;
    }

    /** Takes effect for the thread pool the loader makes next, that is before the first load. */
    public void a(LoadExecutorFactory executorSettings) {
        this.executorSettings = executorSettings;
    }

    public void a(LoaderPlugin plugin) {
        this.plugin = plugin;
    }
}
