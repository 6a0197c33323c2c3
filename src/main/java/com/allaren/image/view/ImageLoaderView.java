package com.allaren.image.view;

import com.allaren.image.request.DisplayOptions;
import com.allaren.image.request.DisplayRequest;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.ImageSource;

/**
 * A view the loader displays into (it must be an ImageView): its options, and what it hears of
 * its display requests.
 */
public interface ImageLoaderView {

    DisplayOptions getOptions();

    /** The request now bound to the view, or null. */
    DisplayRequest getDisplayRequest();

    /** Shown: source is where the image came from; or failed: cause is set. */
    void onDisplayFinished(DisplayRequest request, ImageSource source, ErrorCause cause);

    /** Bytes downloaded so far for the view's request (total -1 when unknown). */
    void onDownloadProgress(long done, long total);
}
