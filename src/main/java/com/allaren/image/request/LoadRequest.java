/*
 * A request goes through three phases: builder calls, commit which submits it to the loader, and
 * run on a worker thread. In run, execute picks an input-stream opener by uri scheme, decodes the
 * data, puts bitmaps in the memory cache and returns a LoadResult. Outcomes are posted with
 * loader.runOnMain to onResult, onFailed or onCanceled, which subclasses override; results and
 * failures are dropped once canceled is set. Inside execute, failures travel as the private
 * Failure exception carrying an ErrorCause. Queue order comes from compareTo: priority first, then
 * creation order.
 */
package com.allaren.image.request;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.allaren.image.ImageLoader;
import com.allaren.image.cache.disk.DiskCacheEntry;
import com.allaren.image.cache.CachedBitmap;
import com.allaren.image.decode.ImageDecoder;
import com.allaren.image.LogCategory;
import com.allaren.image.uri.UriInfo;
import com.allaren.image.uri.UriModel;
import com.allaren.image.util.LoaderUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One load: reads the uri (http(s) through the disk cache, a file path or file://, content://,
 * asset://, drawable://id, or a registered uri model), decodes it by the options and hands the
 * result to the listener on the main thread. Set up with the builder methods, then commit().
 */
public class LoadRequest implements Runnable, Comparable<LoadRequest> {

    public static final String DRAWABLE_SCHEME = "drawable://";
    public static final String ASSET_SCHEME = "asset://";
    /**
     * Shared counter across all requests; it numbers them for the first-in, first-out tie-break in
     * compareTo.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    protected final ImageLoader loader;
    protected final String uri;
    protected final DisplayOptions options = new DisplayOptions();
    private final LoadListener listener;
    /**
     * Fixed at construction, not at commit, so a request built earlier sorts ahead of one of equal
     * priority even if it is committed later.
     */
    private final long sequence = SEQUENCE.incrementAndGet();
    private LoadPriority priority = LoadPriority.NORMAL;
    /**
     * Volatile because cancel writes it, and run reads it on a worker thread and again in the
     * tasks posted to the main thread.
     */
    private volatile boolean canceled;
    /**
     * When true, execute stops after the http download and rejects uris that are not http.
     */
    protected boolean downloadOnly;

    /**
     * Checked exception that carries the ErrorCause, plus the underlying throwable for the log
     * line in run.
     */
    private static class Failure extends Exception {
        final ErrorCause cause;

        Failure(ErrorCause cause, Throwable reason) {
            super(reason);
            this.cause = cause;
        }
    }

    public LoadRequest(ImageLoader loader, String uri, LoadListener listener) {
        this.loader = loader;
        this.uri = uri;
        this.listener = listener;
    }

    public LoadRequest priority(LoadPriority priority) {
        this.priority = priority;
        return this;
    }

    public void setPriority(LoadPriority priority) {
        priority(priority);
    }

    public LoadRequest options(DisplayOptions options) {
        this.options.a(options);
        return this;
    }

    /** The options registered under this name. */
    public LoadRequest shape(Enum<?> name) {
        return options(ImageLoader.b(name));
    }

    public LoadRequest decodeGifImage() {
        options.setDecodeGifImage(true);
        return this;
    }

    public LoadRequest maxSize(int width, int height) {
        options.setMaxSize(width, height);
        return this;
    }

    public LoadRequest resize(int width, int height, ImageView.ScaleType scaleType) {
        options.setResize(new Resize(width, height, scaleType));
        return this;
    }

    /** A preload only fills the caches; its listener hears of the result all the same. */
    public LoadRequest preload() {
        return this;
    }

    public LoadRequest build() {
        return this;
    }

    public LoadRequest commit() {
        if (listener != null) {
            loader.runOnMain(listener::onStarted);
        }
        LogCategory.REQUEST.log("commit " + uri);
        loader.submit(this);
        return this;
    }

    public LoadRequest start() {
        return commit();
    }

    public void cancel(LoadAction action) {
        // Once canceled is set, later calls post nothing.
        if (!canceled) {
            canceled = true;
            loader.runOnMain(() -> onCanceled(action));
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public String getUri() {
        return uri;
    }

    public DisplayOptions getOptions() {
        return options;
    }

    /** Memory-cache key of this request's result. */
    public String getMemoryKey() {
        return LoaderUtils.a(uri, UriInfo.parse(uri).getKey(), options);
    }

    @Override
    public int compareTo(LoadRequest other) {
        // Compares other to this, which reverses the enum order so IMMEDIATE runs first. Example:
        // this is HIGH and other is LOW; LOW.compareTo(HIGH) is negative, so this sorts first.
        // Equal priorities fall back to the lower sequence.
        int byPriority = other.priority.compareTo(priority);
        return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
    }

    @Override
    public void run() {
        // A request cancelled while queued does no work.
        if (canceled) {
            return;
        }
        try {
            LoadResult result = execute();
            loader.runOnMain(() -> {
                // Checked again on the main thread, because cancel can arrive between the end of
                // execute and the posted task.
                if (!canceled) {
                    onResult(result);
                }
            });
        } catch (Failure failure) {
            LogCategory.REQUEST.log("failed " + uri + ": " + failure.cause + " " + failure.getCause());
            loader.runOnMain(() -> {
                if (!canceled) {
                    onFailed(failure.cause);
                }
            });
        }
    }

    private LoadResult execute() throws Failure {
        // A null or empty uri fails as SOURCE_NOT_FOUND before any cache or plugin is touched.
        if (uri == null || uri.isEmpty()) {
            throw new Failure(ErrorCause.SOURCE_NOT_FOUND, null);
        }
        Context context = loader.getConfiguration().a();
        if (loader.getConfiguration().getPlugin() != null) {
            loader.getConfiguration().getPlugin().onLoad(uri);
        }
        String memoryKey = getMemoryKey();
        // Download-only and GIF requests skip the memory cache. A hit returns with no disk entry
        // and no GIF.
        if (!downloadOnly && !options.isDecodeGifImage()) {
            CachedBitmap cached = loader.getConfiguration().getMemoryCache().getExact(memoryKey);
            if (cached != null) {
                return new LoadResult(cached.getBitmap(), null, cached.getInfo(), null, ImageSource.MEMORY_CACHE);
            }
        }
        DiskCacheEntry entry = null;
        ImageSource source = ImageSource.LOCAL;
        ImageDecoder.Opener opener;
        String lower = uri.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            // Checked before downloading, so DISK_CACHE means the data was already cached before
            // this call.
            boolean cached = loader.getConfiguration().getDiskCache().exist(uri);
            try {
                entry = loader.getConfiguration().getDownloader().download(loader, uri, this::onDownloadProgress);
            } catch (IOException | RuntimeException e) {
                throw new Failure(ErrorCause.DOWNLOAD_FAIL, e);
            }
            source = cached ? ImageSource.DISK_CACHE : ImageSource.NETWORK;
            File file = entry.getFile();
            opener = () -> new FileInputStream(file);
        } else if (downloadOnly) {
            throw new Failure(ErrorCause.DOWNLOAD_FAIL, null);
        } else if (uri.startsWith(DRAWABLE_SCHEME)) {
            int resId;
            try {
                resId = Integer.parseInt(uri.substring(DRAWABLE_SCHEME.length()));
            } catch (NumberFormatException e) {
                throw new Failure(ErrorCause.SOURCE_NOT_FOUND, e);
            }
            opener = resourceOpener(context, resId);
        } else if (uri.startsWith(ASSET_SCHEME)) {
            String path = uri.substring(ASSET_SCHEME.length());
            // Each opener runs lazily, when the decoder calls it, so open errors surface in the
            // decode catch below.
            opener = () -> context.getAssets().open(path);
        } else if (uri.startsWith("content://")) {
            Uri contentUri = Uri.parse(uri);
            opener = () -> {
                InputStream in = context.getContentResolver().openInputStream(contentUri);
                // openInputStream can return null. Throwing FileNotFoundException makes the decode
                // catch map this case to SOURCE_NOT_FOUND.
                if (in == null) {
                    throw new FileNotFoundException(uri);
                }
                return in;
            };
        } else {
            // Registered models are tried before the plain-file fallback.
            UriModel model = loader.getConfiguration().getUriModels().find(uri);
            if (model != null) {
                opener = () -> model.open(context, uri);
            } else {
                File file = new File(UriInfo.parse(uri).getKey());
                if (!file.isFile()) {
                    throw new Failure(ErrorCause.SOURCE_NOT_FOUND, null);
                }
                opener = () -> new FileInputStream(file);
            }
        }
        // Returns the disk entry with a null bitmap, GIF and info; nothing is decoded.
        if (downloadOnly) {
            return new LoadResult(null, null, null, entry, source);
        }
        ImageDecoder.Decoded decoded;
        try {
            decoded = ImageDecoder.decode(loader, opener, options);
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            throw new Failure(e instanceof FileNotFoundException ? ErrorCause.SOURCE_NOT_FOUND : ErrorCause.DECODE_FAIL, e);
        }
        if (decoded == null) {
            throw new Failure(ErrorCause.DECODE_FAIL, null);
        }
        // Only bitmaps are cached, never GIFs, and only when options.a() is false.
        if (decoded.bitmap != null && !options.a()) {
            loader.getConfiguration().getMemoryCache().put(memoryKey, new CachedBitmap(decoded.bitmap, memoryKey, uri,
                    decoded.info, loader.getConfiguration().getBitmapPool()));
        }
        return new LoadResult(decoded.bitmap, decoded.gif, decoded.info, entry, source);
    }

    /** A bitmap resource is read as it is; other drawables (shapes) are drawn and read as PNG. */
    private static ImageDecoder.Opener resourceOpener(Context context, int resId) {
        // The resource is looked up only when the decoder opens the stream.
        return () -> {
            android.util.TypedValue value = new android.util.TypedValue();
            context.getResources().getValue(resId, value, true);
            // A resource whose file name ends in .xml is drawn with drawResource and re-encoded as
            // PNG bytes, so the decoder reads it like any other image.
            if (value.string != null && value.string.toString().endsWith(".xml")) {
                android.graphics.Bitmap drawn = ImageDecoder.drawResource(context, resId, 1, 1);
                if (drawn == null) {
                    throw new FileNotFoundException("drawable " + resId);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect.
                drawn.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
                return new ByteArrayInputStream(out.toByteArray());
            }
            return context.getResources().openRawResource(resId);
        };
    }

    /** Worker thread; bytes of a download so far. */
    protected void onDownloadProgress(long done, long total) {
    }

    protected void onResult(LoadResult result) {
        if (listener != null) {
            listener.onCompleted(result);
        }
    }

    protected void onFailed(ErrorCause cause) {
        if (listener != null) {
            listener.onError(cause);
        }
    }

    protected void onCanceled(LoadAction action) {
        if (listener != null) {
            listener.onCanceled(action);
        }
    }
}
