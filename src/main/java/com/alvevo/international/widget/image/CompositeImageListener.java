/*
 * Fans out each image display callback to up to two listeners, always calling the second before
 * the first. Either listener may be null and is then skipped for every event. The no-argument
 * constructor leaves both null. setSecond replaces only the second listener and returns this so
 * calls can be chained.
 */
package com.alvevo.international.widget.image;

import android.graphics.drawable.Drawable;

import com.allaren.image.decode.ImageInfo;
import com.allaren.image.request.DisplayListener;
import com.allaren.image.request.DisplayRequest;
import com.allaren.image.request.ImageSource;
import com.allaren.image.request.LoadAction;

class CompositeImageListener implements DisplayListener {

    /**
     * Both fields are mutable and unsynchronized, so a setSecond call between two callbacks
     * changes which listener sees the later events.
     */
    private DisplayListener first, second;

    public CompositeImageListener() {
    }

    public CompositeImageListener(DisplayListener first, DisplayListener second) {
        this.first = first;
        this.second = second;
    }

    public CompositeImageListener setSecond(DisplayListener second) {
        this.second = second;

        return this;
    }

    @Override
    public void onCompleted(Drawable drawable, ImageSource requestSource, ImageInfo callback) {
        // Every callback below keeps this second-then-first order, so a listener that must observe
        // the other's effects belongs in the first slot.
        if (second != null) {
            second.onCompleted(drawable, requestSource, callback);
        }

        if (first != null) {
            first.onCompleted(drawable, requestSource, callback);
        }
    }

    @Override
    public void onCanceled(LoadAction action) {
        if (second != null) {
            second.onCanceled(action);
        }

        if (first != null) {
            first.onCanceled(action);
        }
    }

    @Override
    public void onRequest(DisplayRequest request) {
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
