package com.allaren.image.c;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts a loaded drawable into the view, with or without an animation.
 */
public abstract class b_2 {

    public abstract void display(ImageView view, Drawable drawable);
}
