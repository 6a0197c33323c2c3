package com.allaren.image.request;

import com.allaren.image.i.x;

/**
 * Listener of a load or download that is not bound to a view.
 */
public interface LoadListener extends x {

    default void onCompleted(LoadResult result) {
    }
}
