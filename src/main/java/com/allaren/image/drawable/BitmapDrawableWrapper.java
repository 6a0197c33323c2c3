package com.allaren.image.drawable;

import android.graphics.drawable.BitmapDrawable;

/**
 * A drawable that shows a bitmap drawable inside (a fade from the old image to a new one).
 */
public interface BitmapDrawableWrapper {

    BitmapDrawable i();
}
