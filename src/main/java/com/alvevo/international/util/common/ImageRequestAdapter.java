package com.alvevo.international.util.common;

import android.graphics.drawable.Drawable;

import com.allaren.image.options.ImageOptions;
import com.allaren.image.request.DisplayListener;
import com.allaren.image.request.ImageRequest;
import com.allaren.image.request.LoadAction;
import com.allaren.image.request.LoadError;

/**
 * @ClassName ImageRequestAdapter
 */

public class ImageRequestAdapter implements DisplayListener {
    /**
     * Every callback is a no-op, so subclasses override only the ones they need.
     */
    @Override
    public void onCompleted(Drawable drawable, ImageRequest request, ImageOptions options) {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onError(LoadError error) {

    }

    @Override
    public void onAction(LoadAction action) {

    }
}
