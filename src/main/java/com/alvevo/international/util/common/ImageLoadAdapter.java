/*
 * Load listener that routes completion, error and cancellation to the protected onFinished hook,
 * so subclasses handle every way a load can end in one place. Start events are ignored.
 */
package com.alvevo.international.util.common;

import com.allaren.image.request.LoadAction;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.LoadListener;
import com.allaren.image.request.LoadResult;

/**
 * @ClassName ImageLoadAdapter
 */

public class ImageLoadAdapter implements LoadListener {

    protected void onFinished() {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onCompleted(LoadResult drawable) {
        onFinished();
    }

    @Override
    public void onError(ErrorCause exception) {
        onFinished();
    }

    @Override
    public void onCanceled(LoadAction action) {
        onFinished();
    }
}
