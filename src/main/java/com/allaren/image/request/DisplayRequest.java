/*
 * Binds a load to an ImageLoaderView. commit runs on the main thread and either shows a
 * memory-cache hit at once or puts up the loading state image and submits the request. Results,
 * failures and progress that come back from the worker are dropped unless the view still holds
 * this request and it is not cancelled, so an older load cannot overwrite a newer one. show is the
 * one path that sets the final drawable: it starts GIFs and then tells the view and the listener.
 */
package com.allaren.image.request;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.allaren.image.ImageLoader;
import com.allaren.image.drawable.GifDrawable;
import com.allaren.image.cache.CachedBitmap;
import com.allaren.image.drawable.BitmapImageDrawable;
import com.allaren.image.state.StateImage;
import com.allaren.image.view.ImageLoaderView;

/**
 * A load shown in a view: the loading image first, then the image through the options'
 * displayer, or the error image. A newer request on the same view replaces this one.
 */
public class DisplayRequest extends LoadRequest {
    private final ImageLoaderView target;
    private final DisplayListener displayListener;

    public DisplayRequest(ImageLoader loader, String uri, ImageLoaderView target, DisplayListener listener) {
        super(loader, uri, null);
        this.target = target;
        this.displayListener = listener;
        // Runs after super(), so the view's options reach this request before any builder method
        // the caller chains onto it.
        options.a(target.getOptions());
    }

    private ImageView view() {
        // The target must be an ImageView subclass; any other target throws ClassCastException the
        // first time the view is used.
        return (ImageView) target;
    }

    private boolean isCurrent() {
        // Compares by identity, so a newer request set on the same view makes this false even if
        // the uri is the same.
        return target.getDisplayRequest() == this && !isCanceled();
    }

    /** On the main thread: shows a memory-cached image at once, else the loading image, and starts. */
    @Override
    public LoadRequest commit() {
        if (displayListener != null) {
            displayListener.onRequest(this);
            displayListener.onStarted();
        }
        // A GIF request or a null uri skips the lookup and always goes through submit. On a hit
        // the request is never submitted and the image is shown without the displayer.
        CachedBitmap cached = options.isDecodeGifImage() || uri == null ? null : loader.getConfiguration().getMemoryCache().getExact(getMemoryKey());
        if (cached != null) {
            show(new BitmapImageDrawable(view().getResources(), cached.getBitmap(), cached.getInfo(), cached.getKey()),
                    ImageSource.MEMORY_CACHE, cached.getInfo(), false);
            return this;
        }
        // Sets the loading state before submit, so the view is already in that state when any
        // result reaches the main thread.
        showState(options.getLoadingImage());
        loader.submit(this);
        return this;
    }

    private void showState(StateImage stateImage) {
        Drawable drawable = stateImage != null ? stateImage.getDrawable(view().getContext(), view(), options) : null;
        // Skips the set when the state image returns the drawable the view already shows, as
        // ImageTransformation does.
        if (drawable != view().getDrawable()) {
            view().setImageDrawable(drawable);
        }
    }

    private void show(Drawable drawable, ImageSource source, com.allaren.image.decode.ImageInfo info, boolean animate) {
        // Without animation, clearAnimation stops any earlier displayer animation so it does not
        // run on the new drawable.
        if (animate && options.getDisplayer() != null) {
            options.getDisplayer().display(view(), drawable);
        } else {
            view().clearAnimation();
            view().setImageDrawable(drawable);
        }
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).a(view().isShown(), true);
        }
        target.onDisplayFinished(this, source, null);
        if (displayListener != null) {
            displayListener.onCompleted(drawable, source, info);
        }
    }

    @Override
    protected void onResult(LoadResult result) {
        if (!isCurrent()) {
            return;
        }
        Drawable drawable = result.getGifDrawable() != null ? (Drawable) result.getGifDrawable()
                : new BitmapImageDrawable(view().getResources(), result.getBitmap(), result.getImageInfo(), getMemoryKey());
        // Only results from the memory cache appear without animation; disk, network and local
        // results go through the displayer.
        show(drawable, result.getSource(), result.getImageInfo(), result.getSource() != ImageSource.MEMORY_CACHE);
    }

    @Override
    protected void onFailed(ErrorCause cause) {
        if (!isCurrent()) {
            return;
        }
        showState(options.getErrorImage());
        target.onDisplayFinished(this, null, cause);
        if (displayListener != null) {
            displayListener.onError(cause);
        }
    }

    @Override
    protected void onCanceled(LoadAction action) {
        // Checks only the view binding, not isCurrent: cancel sets canceled before posting this,
        // so isCurrent would always be false here.
        if (action == LoadAction.PAUSE_DOWNLOAD && target.getDisplayRequest() == this) {
            showState(options.getPauseDownloadImage());
        }
        if (displayListener != null) {
            displayListener.onCanceled(action);
        }
    }

    @Override
    protected void onDownloadProgress(long done, long total) {
        // Progress arrives on the worker thread and is posted to the main thread. There it is
        // checked again, because the request may have been replaced in the meantime.
        loader.runOnMain(() -> {
            if (isCurrent()) {
                target.onDownloadProgress(done, total);
            }
        });
    }
}
