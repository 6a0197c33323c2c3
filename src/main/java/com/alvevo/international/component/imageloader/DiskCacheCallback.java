/*
 * Puts a completed load's bitmap into the loader's memory cache under a key built from the url and
 * the display options. The start, cancel and error callbacks do nothing, so onCompleted is the
 * only path that has any effect.
 */
package com.alvevo.international.component.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.allaren.image.ImageLoader;
import com.allaren.image.cache.CachedBitmap;
import com.allaren.image.uri.UriInfo;
import com.allaren.image.request.DisplayOptions;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.LoadAction;
import com.allaren.image.request.LoadListener;
import com.allaren.image.request.LoadResult;

public class DiskCacheCallback implements LoadListener {

    private final String url;
    private Context context;
    private DisplayOptions options;

    public DiskCacheCallback(Context context, String url, DisplayOptions options) {
        this.url = url;
        this.context = context;
        this.options = options;
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onCanceled(LoadAction failReason) {

    }

    /**
     * A null or already recycled bitmap is skipped, since a recycled bitmap can no longer be
     * drawn. The key comes from the parsed url's uri and key plus the options, and the wrapper
     * also receives the bitmap pool. The memory cache is written only when options.a() is false.
     */
    @Override
    public void onCompleted(LoadResult result) {
        Bitmap bitmap = result.a();
        if (bitmap != null && !bitmap.isRecycled()) {
            UriInfo imageKey = UriInfo.parse(url);
            String diskCacheKey = com.allaren.image.util.LoaderUtils.a(imageKey.getUri(), imageKey.getKey(), options);
            com.allaren.image.pool.BitmapPool cache = ImageLoader.with(context).getConfiguration().getBitmapPool();
            CachedBitmap cacheBitmap = new CachedBitmap(bitmap, diskCacheKey, imageKey.getUri(), result.d(), cache);
            if (!options.a()) {
                ImageLoader.with(context).getConfiguration().getMemoryCache().a(diskCacheKey, cacheBitmap);
            }
        }
    }

    @Override
    public void onError(ErrorCause failReason) {

    }
}
