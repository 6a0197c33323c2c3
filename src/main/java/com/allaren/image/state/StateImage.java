package com.allaren.image.state;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.allaren.image.request.DisplayOptions;

/**
 * A state image: what a view shows while loading, after an error or while a download waits.
 */
public abstract class StateImage {

    /** The drawable to show in view, or null to show nothing. */
    public abstract Drawable getDrawable(Context context, ImageView view, DisplayOptions options);
}
