/*
 * Acts as a load and display listener that extracts a bitmap from each finished result, passes it
 * to the inherited paint method, and then forwards the same callback to an optional delegate.
 * Bitmaps come from a plain BitmapDrawable, an AnimatedGif, a BitmapDrawableWrapper or a
 * LoadResult. Started, canceled and error events are only forwarded. The with... methods give the
 * configuration setters a chaining form that returns this subtype.
 */
package com.alvevo.international.component.imageloader.palette;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.allaren.image.drawable.AnimatedGif;
import com.allaren.image.drawable.BitmapDrawableWrapper;
import com.allaren.image.decode.ImageInfo;
import com.allaren.image.request.RequestListener;
import com.allaren.image.request.DisplayListener;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.ImageSource;
import com.allaren.image.request.LoadAction;
import com.allaren.image.request.LoadListener;
import com.allaren.image.request.LoadResult;

public class DelegatingBitmapPalette extends BitmapPalette implements DisplayListener, LoadListener {

    /**
     * Receives each callback after this object's own handling. Every forward is skipped while it
     * is null, and the two onCompleted forms also require it to implement DisplayListener or
     * LoadListener respectively.
     */
    private RequestListener delegate;

    /**
     * The name is stored in the inherited field name.
     */
    public static DelegatingBitmapPalette create(String name) {
        DelegatingBitmapPalette set = new DelegatingBitmapPalette();
        set.name = name;
        return set;
    }

    /**
     * Single point through which every extracted bitmap reaches paint.
     */
    private void applyBitmap(Bitmap bitmap) {
        paint(bitmap);
    }

    /**
     * The setter overrides only forward to the with... methods. Those call the superclass and
     * return this, keeping the subtype for chaining.
     */
    @Override
    public BitmapPalette setLevels(int levels) {
        return withLevels(levels);
    }

    @Override
    public BitmapPalette addTarget(View target, int channel) {
        return withTarget(target, channel);
    }

    @Override
    public BitmapPalette setCrossfade(boolean crossfade) {
        return withCrossfade(crossfade);
    }

    @Override
    public BitmapPalette setCrossfade(boolean crossfade, int durationMs) {
        return withCrossfade(crossfade, durationMs);
    }

    @Override
    public void onCompleted(Drawable drawable, ImageSource source, ImageInfo imageInfo) {
        // Types are tested in this order. A drawable matching none of them paints nothing but is
        // still forwarded below.
        if (drawable instanceof BitmapDrawable) {
            applyBitmap(((BitmapDrawable) drawable).getBitmap());
        } else if (drawable instanceof AnimatedGif) {
            applyBitmap(((AnimatedGif) drawable).k());
        } else if (drawable instanceof BitmapDrawableWrapper) {
            BitmapDrawable bd = ((BitmapDrawableWrapper) drawable).i();
            // When the BitmapDrawableWrapper has no BitmapDrawable, nothing is applied.
            if (bd != null) {
                applyBitmap(bd.getBitmap());
            }
        }
        if (delegate != null && delegate instanceof DisplayListener) {
            ((DisplayListener) delegate).onCompleted(drawable, source, imageInfo);
        }
    }

    @Override
    public void onCompleted(LoadResult result) {
        // A usable plain bitmap wins. The AnimatedGif from b() is used only when the bitmap is
        // null or recycled, the GIF is non-null and its j() is false. If neither applies nothing
        // is painted, yet the delegate is still called.
        Bitmap bitmap = result.a();
        AnimatedGif drawable = result.b();
        if (bitmap != null && !bitmap.isRecycled()) {
            applyBitmap(bitmap);
        } else if (drawable != null && !drawable.j()) {
            applyBitmap(drawable.k());
        }
        if (delegate != null && delegate instanceof LoadListener) {
            ((LoadListener) delegate).onCompleted(result);
        }
    }

    @Override
    public void onCanceled(LoadAction action) {
        if (delegate != null) {
            delegate.onCanceled(action);
        }
    }

    @Override
    public void onError(ErrorCause cause) {
        if (delegate != null) {
            delegate.onError(cause);
        }
    }

    public DelegatingBitmapPalette withLevels(int levels) {
        // Calling super avoids a loop: the setLevels override calls withLevels, so calling
        // this.setLevels here would recurse without end. The same holds for the other with...
        // methods.
        super.setLevels(levels);
        return this;
    }

    public DelegatingBitmapPalette withTarget(View target, int channel) {
        super.addTarget(target, channel);
        return this;
    }

    public DelegatingBitmapPalette withCrossfade(boolean crossfade) {
        super.setCrossfade(crossfade);
        return this;
    }

    public DelegatingBitmapPalette withCrossfade(boolean crossfade, int durationMs) {
        super.setCrossfade(crossfade, durationMs);
        return this;
    }

    @Override
    public void onStarted() {
        if (delegate != null) {
            delegate.onStarted();
        }
    }
}
