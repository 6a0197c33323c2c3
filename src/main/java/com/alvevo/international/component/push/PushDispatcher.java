/*
 * Routes each incoming push to the handlers registered in the static block, in the order they were
 * added. dispatchPush asks every handler whether it accepts the push type and calls handlePush on
 * each one that does. DefaultPushHandler accepts every type, and each typed handler matches a
 * different constant. So a chat push (type 1) reaches DefaultPushHandler and then ChatPushHandler,
 * while a community push (type 5) reaches only DefaultPushHandler.
 */
package com.alvevo.international.component.push;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.alvevo.international.component.push.handler.ChatPushHandler;
import com.alvevo.international.component.push.handler.DefaultPushHandler;
import com.alvevo.international.component.push.handler.HeartPushHandler;
import com.alvevo.international.component.push.handler.NotificationPushHandler;
import com.alvevo.international.component.push.handler.PushHandler;
import com.alvevo.international.component.push.handler.SystemPushHandler;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * PushMessageType消息处理
 */
public class PushDispatcher {
    /**
     * The list is filled once when the class loads. Its order is the order handlers run in.
     */
    private static final List<PushHandler> handlers = new ArrayList<>(2);
    static {
        handlers.add(new DefaultPushHandler());
        handlers.add(new ChatPushHandler());
        handlers.add(new SystemPushHandler());
        handlers.add(new HeartPushHandler());
        handlers.add(new NotificationPushHandler());
    }

    @WorkerThread
    public static void dispatchPush(@PushMessageType int pushType, @Nullable JSONObject pushData) {
        for (PushHandler pushHandler : handlers) {
            if (pushHandler.accepts(pushType)) {
                // Each handler's exception is caught here, so one failing handler does not stop
                // the handlers after it.
                try {
                    pushHandler.handlePush(pushType, pushData);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }
}
