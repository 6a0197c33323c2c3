/*
 * Base for per-platform share actions. Each handler keeps the activity it was built with, and
 * handlers are created through HandlerFactory.
 */
package com.alvevo.international.component.share.handler;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.alvevo.international.component.share.SharePlatform;
import com.alvevo.international.component.share.ShareBuilder;
import com.alvevo.international.component.share.ShareCallback;

public abstract class ShareHandler {
    protected Activity activity;

    public ShareHandler(Activity activity) {
        this.activity = activity;
    }

    public static class HandlerFactory {

        /**
         * Maps SMS and SYSTEM to their handlers; every other platform yields null, which callers
         * must handle.
         */
        public static ShareHandler create(Activity activity, SharePlatform type) {
            ShareHandler shareHandler = null;
            switch (type) {
                case SMS:
                    shareHandler = new SmsShareHandler(activity);
                    break;
                case SYSTEM:
                    shareHandler = new SystemShareHandler(activity);
                    break;
                default:
                    break;
            }

            return shareHandler;
        }
    }

    /**
     * ShareBuilder.share calls this with the builder's data and a callback that is never null at
     * that point.
     */
    public abstract void share(@NonNull ShareBuilder builder, @NonNull ShareCallback callback);

    /**
     * Receives the activity results that ShareBuilder forwards after share().
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
