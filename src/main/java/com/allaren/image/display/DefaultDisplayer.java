package com.allaren.image.display;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.allaren.image.c.b_2;

/**
 * Shows the drawable at once.
 */
public class DefaultDisplayer extends b_2 {

    @Override
    public void display(ImageView view, Drawable drawable) {
        view.clearAnimation();
        view.setImageDrawable(drawable);
    }
}
