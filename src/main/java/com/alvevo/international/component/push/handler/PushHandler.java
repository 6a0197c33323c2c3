/*
 * Contract for PushDispatcher: accepts picks the handler by type, then handlePush runs on a worker
 * thread with a payload that may be null.
 */
package com.alvevo.international.component.push.handler;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.alvevo.international.component.push.PushMessageType;

import org.json.JSONObject;

public interface PushHandler {

    @WorkerThread
    void handlePush(@PushMessageType int pushType, @Nullable JSONObject pushData);

    boolean accepts(int pushType);
}
