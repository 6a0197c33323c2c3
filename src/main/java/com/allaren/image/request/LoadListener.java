package com.allaren.image.request;

/**
 * Listener of a load or download that is not bound to a view.
 */
public interface LoadListener extends RequestListener {

    default void onCompleted(LoadResult result) {
    }
}
