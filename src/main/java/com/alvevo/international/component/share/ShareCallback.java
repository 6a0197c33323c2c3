/*
 * Receives the platform and the cause when a share attempt fails.
 */
package com.alvevo.international.component.share;

public interface ShareCallback {



    void onFailure(SharePlatform platform, Throwable t);
}
