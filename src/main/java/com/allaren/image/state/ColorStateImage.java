/*
 * Gives a state image filled with one colour, wrapped in LoadingDrawable.
 */
package com.allaren.image.state;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.allaren.image.drawable.LoadingDrawable;
import com.allaren.image.request.DisplayOptions;

/**
 * A plain colour as state image.
 */
public class ColorStateImage extends StateImage {
    private final int color;

    public ColorStateImage(int color) {
        this.color = color;
    }

    @Override
    public Drawable getDrawable(Context context, ImageView view, DisplayOptions options) {
        // Builds a new drawable on each call, so views never share one instance.
        return new LoadingDrawable(new ColorDrawable(color));
    }
}
