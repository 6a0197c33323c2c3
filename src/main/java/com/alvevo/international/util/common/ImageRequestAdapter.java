/*
 * Display listener with empty bodies for all four callbacks, so a subclass overrides only the ones
 * it needs. None of the callbacks does anything unless overridden.
 */
package com.alvevo.international.util.common;

import android.graphics.drawable.Drawable;

import com.allaren.image.decode.ImageInfo;
import com.allaren.image.request.DisplayListener;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.ImageSource;
import com.allaren.image.request.LoadAction;

/**
 * @ClassName ImageRequestAdapter
 */

public class ImageRequestAdapter implements DisplayListener {
    @Override
    public void onCompleted(Drawable drawable, ImageSource request, ImageInfo options) {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onError(ErrorCause error) {

    }

    @Override
    public void onCanceled(LoadAction action) {

    }
}
