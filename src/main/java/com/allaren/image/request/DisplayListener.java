package com.allaren.image.request;

import android.graphics.drawable.Drawable;

import com.allaren.image.decode.ImageInfo;

/**
 * Listener of a display into a view: called with the drawable once it is shown.
 */
public interface DisplayListener extends RequestListener {

    default void onCompleted(Drawable drawable, ImageSource source, ImageInfo info) {
    }

    /** Called when a view issues a new display request. */
    default void onRequest(DisplayRequest request) {
    }
}
