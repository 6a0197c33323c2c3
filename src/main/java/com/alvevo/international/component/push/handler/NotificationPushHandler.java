/*
 * Handles notification-type pushes, gated by the system notification setting rather than a
 * separate one. With the setting off, it only calls registerPushClient. With it on and the app in
 * the foreground, it also shows the "content" field as a toast. Unlike SystemPushHandler, it does
 * not skip empty content.
 */
package com.alvevo.international.component.push.handler;

import android.support.annotation.Nullable;

import com.alvevo.international.App;
import com.alvevo.international.component.push.PushHelper;
import com.alvevo.international.component.push.PushMessageType;
import com.alvevo.international.global.SettingsManager;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.toast.ToastHelper;

import org.json.JSONObject;

public class NotificationPushHandler implements PushHandler {

    @Override
    public void handlePush(int pushType, @Nullable JSONObject pushData) {
        if (!SettingsManager.isSystemNotifyEnabled()) {
            PushHelper.registerPushClient();
        } else {
            if (App.isForeground()) {
                PushHelper.registerPushClient();
                if (pushData != null) {
                    ThreadUtils.postToMainThread(() -> ToastHelper.show(pushData.optString("content")));
                }
            }
        }
    }

    @Override
    public boolean accepts(int pushType) {
        return pushType == PushMessageType.PUSH_TYPE_NOTIFICATION;
    }
}
