package com.allaren.image.drawable;

/**
 * A loaded image's drawable, which knows the source image's size.
 */
public interface ImageDrawable {

    int getImageWidth();

    int getImageHeight();

    String getKey();
}
