/*
 * Handles system pushes that carry a payload. With system notifications off, it only calls
 * registerPushClient. With them on, non-empty "content" shown in the foreground calls
 * registerPushClient and is toasted on the main thread.
 */
package com.alvevo.international.component.push.handler;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alvevo.international.App;
import com.alvevo.international.component.push.PushHelper;
import com.alvevo.international.component.push.PushMessageType;
import com.alvevo.international.global.SettingsManager;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.toast.ToastHelper;

import org.json.JSONObject;

public class SystemPushHandler implements PushHandler {
    @Override
    public void handlePush(int pushType, @Nullable JSONObject pushData) {
        // A null payload is ignored entirely, so registerPushClient is not called either.
        if (pushData != null) {
            if (!SettingsManager.isSystemNotifyEnabled()) {
                PushHelper.registerPushClient();
            } else {
                String ct = pushData.optString("content");
                // Empty or missing content shows nothing and skips registerPushClient. In the
                // background, nothing is done.
                if (!TextUtils.isEmpty(ct)) {
                    if (App.isForeground()) {
                        PushHelper.registerPushClient();
                        ThreadUtils.postToMainThread(() -> ToastHelper.show(ct));
                    }
                }
            }
        }
    }

    @Override
    public boolean accepts(int pushType) {
        return pushType == PushMessageType.PUSH_TYPE_SYSTEM_MESSAGE;
    }
}
