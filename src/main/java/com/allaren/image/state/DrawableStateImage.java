/*
 * Gives a state image from a drawable resource id, wrapped in LoadingDrawable.
 */
package com.allaren.image.state;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.allaren.image.drawable.LoadingDrawable;
import com.allaren.image.request.DisplayOptions;

/**
 * A drawable resource as state image.
 */
public class DrawableStateImage extends StateImage {
    private final int resId;

    public DrawableStateImage(int resId) {
        this.resId = resId;
    }

    @Override
    public Drawable getDrawable(Context context, ImageView view, DisplayOptions options) {
        // A fresh drawable is made on each call. If it is null, null is returned and the view
        // shows nothing.
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        return drawable == null ? null : new LoadingDrawable(drawable);
    }
}
