/*
 * Keeps the push token in preferences and reports changes to it through DevicePushApi, always
 * passing the constant 2. reportPushId stores a new token and registers it. clearPushId can
 * unregister the old token and then always blanks the stored value.
 */
package com.alvevo.international.component.push;

import android.text.TextUtils;

import com.alvevo.international.api.DevicePushApi;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.PrefsUtil;

public final class PushManager extends PushBase {

    /**
     * 保存pushId并主动上报一次PushDevice数据
     */
    public static void reportPushId(String pushID) {
        Logger.debug("startPushSuccess: pushID(%s)", pushID);
        // Registration happens only when the id is non-empty, the user is logged in, and the id
        // differs from the stored token. Reporting the same token twice therefore makes no second
        // call.
        if (!TextUtils.isEmpty(pushID) && UserConfig.isLoggedIn()
                && !pushID.equals(PrefsUtil.getString("PushManager", "pushToken", null))) {

            PrefsUtil.putString("PushManager", "pushToken", pushID);


            DevicePushApi.registerDevice(2, pushID);
        }
    }

    /**
     * 清空pushId
     *
     * @param needUnbind 是否需要解绑
     */
    public static void clearPushId(boolean needUnbind) {
        Logger.debug("clearPushId: unbind:%s", needUnbind);

        if (needUnbind) {
            // The token to unbind comes from UserConfig.getPushToken, not straight from the
            // "pushToken" preference that is written below.
            String token = UserConfig.getPushToken();
            if (!TextUtils.isEmpty(token)) {
                DevicePushApi.unregisterDevice(2, token);
            }
        }
        PrefsUtil.putString("PushManager", "pushToken", "");
    }
}
