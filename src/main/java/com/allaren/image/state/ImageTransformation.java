package com.allaren.image.state;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.allaren.image.request.DisplayOptions;

/**
 * Keeps what the view already shows (so a reload does not blink), else shows the fallback.
 */
public class ImageTransformation extends StateImage {
    private final StateImage fallback;

    public ImageTransformation(StateImage fallback) {
        this.fallback = fallback;
    }

    @Override
    public Drawable getDrawable(Context context, ImageView view, DisplayOptions options) {
        Drawable current = view != null ? view.getDrawable() : null;
        if (current != null) {
            return current;
        }
        return fallback != null ? fallback.getDrawable(context, view, options) : null;
    }
}
