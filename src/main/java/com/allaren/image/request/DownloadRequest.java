package com.allaren.image.request;

import com.allaren.image.ImageLoader;

/**
 * A load that stops once the data is in the disk cache; the result carries the cache entry.
 */
public class DownloadRequest extends LoadRequest {

    public DownloadRequest(ImageLoader loader, String uri, LoadListener listener) {
        super(loader, uri, listener);
        downloadOnly = true;
    }
}
