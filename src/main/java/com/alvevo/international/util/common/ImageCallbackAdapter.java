package com.alvevo.international.util.common;

import com.allaren.image.request.LoadAction;
import com.allaren.image.request.LoadError;
import com.allaren.image.request.ResultData;
import com.allaren.image.request.ResultListener;

/**
 * @ClassName ImageCallbackAdapter
 */

public class ImageCallbackAdapter implements ResultListener {

    /**
     * Called after completion, error or action; onStarted does not call it.
     */
    public void onResult() {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onCompleted(ResultData data) {
        onResult();
    }

    @Override
    public void onError(LoadError error) {
        onResult();
    }

    @Override
    public void onAction(LoadAction action) {
        onResult();
    }
}
