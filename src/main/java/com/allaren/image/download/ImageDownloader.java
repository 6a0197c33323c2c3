/*
 * Fetches an image over HTTP with OkHttp into the disk cache and returns the cached entry.
 * download() checks the cache, then takes the uri's edit lock and checks again, so concurrent
 * callers for one uri wait and then reuse the first download. Each attempt writes either to a file
 * from the a(String, int) hook, which is then copied into the cache, or straight into a cache
 * editor. Failed attempts repeat as far as the retry settings and the error tracker allow.
 */
package com.allaren.image.download;

import com.allaren.image.ImageLoader;
import com.allaren.image.cache.DiskCache;
import com.allaren.image.cache.disk.DiskCacheEntry;
import com.allaren.image.LoaderConfiguration;
import com.allaren.image.util.BadResponseException;
import com.alvevo.international.net.http.HttpClientFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads http(s) images into the disk cache with the app's http client, trying again as the
 * configuration allows.
 */
public class ImageDownloader {

    public interface ProgressListener {
        void onProgress(long done, long total);
    }

    /**
     * Set by each download() call and read by the copy hook a(File, String). It is null until the
     * first download.
     */
    private ImageLoader loader;

    /** A file to download uri into instead of the disk cache, or null. */
    protected File a(String uri, int retryCount) {
        // Returning null sends every attempt straight into the disk cache. A subclass can return a
        // file for each attempt.
        return null;
    }

    /** Called after a download into a file of a(String, int): copies it into the disk cache. */
    protected void a(File file, String uri) {
        if (file == null || loader == null) {
            return;
        }
        // edit returns null when the cache cannot be opened or the key is already being edited.
        // The file then stays uncached, and download's check afterwards throws "download not
        // cached", which goes through the retry check.
        DiskCache.Editor editor = loader.getConfiguration().getDiskCache().edit(uri);
        if (editor == null) {
            return;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = editor.newOutputStream()) {
            copy(in, out, -1, null);
            // Closing before commit makes the data complete in the cache file; try-with-resources
            // closes it again afterwards.
            out.close();
            editor.commit();
        } catch (IOException | RuntimeException e) {
            editor.abort();
        }
    }

    /** The cached data of uri, downloading it first when it is not cached. */
    public DiskCacheEntry download(ImageLoader loader, String uri, ProgressListener progress) throws IOException {
        this.loader = loader;
        LoaderConfiguration configuration = loader.getConfiguration();
        DiskCache cache = configuration.getDiskCache();
        DiskCacheEntry entry = cache.get(uri);
        if (entry != null) {
            return entry;
        }
        // The second cache check under the lock catches a download that another thread finished
        // while this one waited.
        ReentrantLock lock = cache.getEditLock(uri);
        lock.lock();
        try {
            entry = cache.get(uri);
            if (entry != null) {
                return entry;
            }
            RetrySettings retry = configuration.getRetrySettings();
            // retryCount starts at 0, so a getRetryCount() of 2 allows attempts 0, 1 and 2, three
            // in all.
            for (int retryCount = 0; ; retryCount++) {
                try {
                    // The retry settings give the URL for this attempt from the uri and the
                    // attempt number.
                    String url = retry.rewrite(uri, retryCount);
                    File target = a(uri, retryCount);
                    if (target != null) {
                        try (OutputStream out = new FileOutputStream(target)) {
                            fetch(url, out, progress);
                        }
                        a(target, uri);
                    } else {
                        DiskCache.Editor editor = cache.edit(uri);
                        if (editor == null) {
                            throw new IOException("disk cache not writable");
                        }
                        try {
                            OutputStream out = editor.newOutputStream();
                            try {
                                fetch(url, out, progress);
                            } finally {
                                // The stream is closed before commit or abort, whether or not the
                                // fetch succeeded.
                                out.close();
                            }
                            editor.commit();
                        } catch (IOException | RuntimeException e) {
                            // Aborting discards the partial file. The exception is rethrown so the
                            // retry check below sees an IOException; a RuntimeException leaves the
                            // loop without a retry.
                            editor.abort();
                            throw e;
                        }
                    }
                    // Reading the entry again confirms the commit or the copy actually produced a
                    // cached file.
                    entry = cache.get(uri);
                    if (entry == null) {
                        throw new IOException("download not cached: " + uri);
                    }
                    return entry;
                } catch (IOException e) {
                    // Only IOExceptions reach this check. The last attempt, or one the error
                    // tracker rejects, rethrows to the caller.
                    if (retryCount >= retry.getRetryCount() || !configuration.getErrorTracker().a(e)) {
                        throw e;
                    }
                }
            }
        } finally {
            // Runs on every exit, including the early return of an entry cached meanwhile.
            lock.unlock();
        }
    }

    private void fetch(String url, OutputStream out, ProgressListener progress) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = HttpClientFactory.getClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            // Any status outside 200–299, or a missing body, fails this attempt.
            if (!response.isSuccessful() || body == null) {
                throw new BadResponseException("http " + response.code() + " for " + url);
            }
            // contentLength() is -1 when the server sends no length, and is passed on as the
            // progress total unchanged.
            long length = copy(body.byteStream(), out, body.contentLength(), progress);
            // A zero-byte body also counts as a failed attempt.
            if (length == 0) {
                throw new BadResponseException("empty body for " + url);
            }
        }
    }

    /**
     * Returns the number of bytes copied and reports the running total after each chunk. For
     * example, a 20000-byte body read in full buffers reports 8192, 16384 and 20000.
     */
    private static long copy(InputStream in, OutputStream out, long total, ProgressListener progress) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            if (progress != null) {
                progress.onProgress(done, total);
            }
        }
        return done;
    }
}
