package com.allaren.image.request;

import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.LoadAction;

/**
 * Base of the loader's listeners: start, failure and cancellation.
 */
public interface RequestListener {

    default void onStarted() {
    }

    default void onError(ErrorCause cause) {
    }

    default void onCanceled(LoadAction action) {
    }
}
