package com.alvevo.international.component.imageloader;

import com.allaren.image.l.k;

/**
 * Wraps a request, and its g_ always returns false.
 */
public class NoCacheRequest extends k {

    public NoCacheRequest(com.allaren.image.l.e request) {
        super(request);
    }

    @Override
    protected boolean g_() {
        return false;
    }
}
