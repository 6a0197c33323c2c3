package com.allaren.image.display;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts a loaded drawable into the view, with or without an animation.
 */
public abstract class ImageDisplayer {

    public abstract void display(ImageView view, Drawable drawable);
}
