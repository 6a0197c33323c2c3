package com.alvevo.international.util.common;

import com.allaren.image.request.LoadAction;
import com.allaren.image.request.LoadError;
import com.allaren.image.request.LoadListener;
import com.allaren.image.request.LoadResult;

/**
 * @ClassName ImageLoadAdapter
 */

public class ImageLoadAdapter implements LoadListener {

    /**
     * Runs after completion, error or action, but not on start.
     */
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
    public void onError(LoadError exception) {
        onFinished();
    }

    @Override
    public void onAction(LoadAction action) {
        onFinished();
    }
}
