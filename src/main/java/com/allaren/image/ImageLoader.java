package com.allaren.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.allaren.image.request.DisplayOptions;
import com.allaren.image.request.DownloadRequest;
import com.allaren.image.request.LoadListener;
import com.allaren.image.request.LoadRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The image loader: one per app. Loads, displays and downloads images on its thread pool and
 * hands results to the main thread. Option sets can be registered under a name and copied by
 * views.
 */
public class ImageLoader {

    private static volatile ImageLoader instance;
    private static final Map<Enum<?>, DisplayOptions> OPTIONS = new ConcurrentHashMap<>();

    private final LoaderConfiguration configuration;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ThreadPoolExecutor executor;

    private ImageLoader(Context context) {
        configuration = new LoaderConfiguration(context);
    }

    public static ImageLoader with(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context);
                }
            }
        }
        return instance;
    }

    public LoaderConfiguration getConfiguration() {
        return configuration;
    }

    /** Registers the options named key. */
    public static void a(Enum<?> key, DisplayOptions options) {
        OPTIONS.put(key, options);
    }

    /** The options registered as key, or null. */
    public static DisplayOptions b(Enum<?> key) {
        return key == null ? null : OPTIONS.get(key);
    }

    /** Loads uri into a bitmap (or GIF) for the listener; commit() starts it. */
    public LoadRequest load(String uri, LoadListener listener) {
        return new LoadRequest(this, uri, listener);
    }

    /** Loads uri for a target that shows it, animating GIFs. */
    public LoadRequest display(String uri, LoadListener target) {
        return load(uri, target).decodeGifImage();
    }

    /** Downloads uri into the disk cache only. */
    public DownloadRequest download(String uri, LoadListener listener) {
        return new DownloadRequest(this, uri, listener);
    }

    public void submit(LoadRequest request) {
        synchronized (this) {
            if (executor == null) {
                executor = configuration.getExecutorSettings().create();
            }
        }
        executor.execute(request);
    }

    /** Runs on the main thread: at once when called there, else posted. */
    public void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
