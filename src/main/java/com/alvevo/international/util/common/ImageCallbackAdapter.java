/*
 * Load listener that reports completion, error and cancellation alike through the single onResult
 * hook, so a subclass overrides onResult to act whenever a load ends, whatever the outcome.
 * onStarted does nothing.
 */
package com.alvevo.international.util.common;

import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.LoadAction;
import com.allaren.image.request.LoadListener;
import com.allaren.image.request.LoadResult;

/**
 * @ClassName ImageCallbackAdapter
 */

public class ImageCallbackAdapter implements LoadListener {

    public void onResult() {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onCompleted(LoadResult data) {
        onResult();
    }

    @Override
    public void onError(ErrorCause error) {
        onResult();
    }

    @Override
    public void onCanceled(LoadAction action) {
        onResult();
    }
}
