/*
 * Puts the drawable into the view with no transition, first stopping any animation left on the
 * view.
 */
package com.allaren.image.display;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows the drawable at once.
 */
public class DefaultDisplayer extends ImageDisplayer {

    @Override
    public void display(ImageView view, Drawable drawable) {
        view.clearAnimation();
        view.setImageDrawable(drawable);
    }
}
