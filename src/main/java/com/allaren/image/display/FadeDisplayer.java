/*
 * Cross-fades into a new image using a two-layer TransitionDrawable that runs for duration
 * milliseconds. Only a LoadingDrawable already in the view is kept as the starting layer; any
 * other old image is replaced by transparency. FadeDrawable reports the new layer's size and
 * bitmap, so code that asks the view for its bitmap sees the image being faded in.
 */
package com.allaren.image.display;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.allaren.image.drawable.BitmapDrawableWrapper;
import com.allaren.image.drawable.LoadingDrawable;

/**
 * Fades from what the view shows (or from transparent) to the new drawable.
 */
public class FadeDisplayer extends ImageDisplayer {
    private final int duration;
    private final boolean alwaysUse;

    /** alwaysUse also fades images that come from the memory cache. */
    public FadeDisplayer(int duration, boolean alwaysUse) {
        this.duration = duration;
        this.alwaysUse = alwaysUse;
    }

    public boolean isAlwaysUse() {
        return alwaysUse;
    }

    @Override
    public void display(ImageView view, Drawable drawable) {
        Drawable old = view.getDrawable();
        if (old == null || !(old instanceof LoadingDrawable)) {
            old = new ColorDrawable(Color.TRANSPARENT);
        }
        FadeDrawable fade = new FadeDrawable(old, drawable);
        // With cross-fade on, the first layer fades out while the second fades in. Without it, the
        // first layer stays drawn opaque underneath.
        fade.setCrossFadeEnabled(true);
        view.setImageDrawable(fade);
        fade.startTransition(duration);
    }

    static class FadeDrawable extends TransitionDrawable implements BitmapDrawableWrapper {
        FadeDrawable(Drawable from, Drawable to) {
            super(new Drawable[]{from, to});
        }

        /**
         * Sizes come from layer 1, the new image, so the view measures for it and not for the
         * transparent starting layer.
         */
        @Override
        public int getIntrinsicWidth() {
            return getDrawable(1).getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return getDrawable(1).getIntrinsicHeight();
        }

        /**
         * Returns the new layer when it is a BitmapDrawable, else null.
         */
        @Override
        public BitmapDrawable i() {
            Drawable to = getDrawable(1);
            return to instanceof BitmapDrawable ? (BitmapDrawable) to : null;
        }
    }
}
