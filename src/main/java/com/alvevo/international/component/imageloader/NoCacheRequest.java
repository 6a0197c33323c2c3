package com.alvevo.international.component.imageloader;

import com.allaren.image.view.DownloadProgressIndicator;

/**
 * Wraps a request, and its drawsMask always returns false.
 */
public class NoCacheRequest extends DownloadProgressIndicator {

    public NoCacheRequest(com.allaren.image.view.ImageLoaderView request) {
        super(request);
    }

    @Override
    protected boolean drawsMask() {
        return false;
    }
}
