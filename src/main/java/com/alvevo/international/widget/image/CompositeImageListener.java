package com.alvevo.international.widget.image;

import android.graphics.drawable.Drawable;

import com.allaren.image.data.ImageInfo;
import com.allaren.image.request.ImageListener;
import com.allaren.image.request.ImageRequest;
import com.allaren.image.request.ImageSource;
import com.allaren.image.request.LoadAction;

/**
 * Forwards every callback to both listeners, always second before first. Either one may be null
 * and is then skipped.
 */
class CompositeImageListener implements ImageListener {

    private ImageListener first, second;

    public CompositeImageListener() {
    }

    public CompositeImageListener(ImageListener first, ImageListener second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Replaces only the second listener and returns this for chaining.
     */
    public CompositeImageListener setSecond(ImageListener second) {
        this.second = second;

        return this;
    }

    @Override
    public void onCompleted(Drawable drawable, ImageSource requestSource, ImageInfo callback) {
        if (second != null) {
            second.onCompleted(drawable, requestSource, callback);
        }

        if (first != null) {
            first.onCompleted(drawable, requestSource, callback);
        }
    }

    @Override
    public void onLoadAction(LoadAction action) {
        if (second != null) {
            second.onLoadAction(action);
        }

        if (first != null) {
            first.onLoadAction(action);
        }
    }

    @Override
    public void onRequest(ImageRequest request) {
        if (second != null) {
            second.onRequest(request);
        }

        if (first != null) {
            first.onRequest(request);
        }
    }

    @Override
    public void onStarted() {
        if (second != null) {
            second.onStarted();
        }

        if (first != null) {
            first.onStarted();
        }
    }
}
