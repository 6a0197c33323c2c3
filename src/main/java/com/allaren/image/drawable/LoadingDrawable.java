package com.allaren.image.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * Wraps a state image, so a view's drawable can be told apart from a loaded image.
 */
public class LoadingDrawable extends InsetDrawable {

    public LoadingDrawable(Drawable drawable) {
        super(drawable, 0);
    }
}
