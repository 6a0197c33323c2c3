package com.allaren.image.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /** The top layer of a layer drawable (a fade in progress shows the new image on top), else the drawable. */
    public static Drawable getInnerDrawable(Drawable drawable) {
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            return layers.getNumberOfLayers() > 0 ? getInnerDrawable(layers.getDrawable(layers.getNumberOfLayers() - 1)) : null;
        }
        return drawable;
    }
}
