/*
 * Accepts every push type and does nothing with it, so PushDispatcher always reaches at least this
 * handler.
 */
package com.alvevo.international.component.push.handler;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import org.json.JSONObject;

public class DefaultPushHandler implements PushHandler {
    @WorkerThread
    @Override
    public void handlePush(int pushType, @Nullable JSONObject pushData) { }

    @Override
    public boolean accepts(int pushType) {
        return true;
    }
}
