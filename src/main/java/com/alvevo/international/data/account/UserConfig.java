/*
 * Keeps the signed-in user, the registration step and the session token in the "UserConfig"
 * preference file. The user and step are cached in static fields and saved as fastjson JSON, and
 * their getters read preferences only when the cache is empty. Whether someone is logged in
 * depends only on a non-blank token, which is read from preferences on every call. The
 * registration step is stored under a key built from the current uid, so it follows whichever user
 * is set. logout clears the session and several other caches.
 */
package com.alvevo.international.data.account;

import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alvevo.international.App;
import com.alvevo.international.api.EventApi;
import com.alvevo.international.component.push.PushManager;
import com.alvevo.international.data.db.sqlite.BaseDao;
import com.alvevo.international.model.bean.RegStep;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.PrefsUtil;
import com.alvevo.international.util.StorageUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.widget.gift.GiftCache;
import com.alibaba.fastjson.JSON;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class UserConfig {
    private static User user;
    private static RegStep regStep;

    public static User setUser(User user) {
        UserConfig.user = user;
        PrefsUtil.putString("UserConfig", "user", JSON.toJSONString(user));
        return UserConfig.user;
    }

    /**
     * An empty string clears the cached user. If parsing throws, the cached user keeps its earlier
     * value, but the raw json is still written.
     */
    public static User setUserFromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                user = JSON.parseObject(json, User.class);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            user = null;
        }
        PrefsUtil.putString("UserConfig", "user", json);
        return user;
    }

    public static void logout() {
        PushManager.clearPushId(true);
        // Only the cached step is cleared. The stored "step"+uid entry stays in preferences.
        setUserFromJson("");
        setToken(null);
        regStep = null;
        GiftCache.getInstance().clearListeners();
        BaseDao.close();
        EventApi.clearCache();
        // Dynamic shortcuts only exist from API 25 (N_MR1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            StorageUtils.removeDynamicShortcuts(App.instance);
        }
    }

    public static void setRegStep(RegStep regStep) {
        UserConfig.regStep = regStep;
        try {
            // String concatenation turns a null uid into the key "stepnull".
            PrefsUtil.putString("UserConfig", "step" + getUid(), JSON.toJSONString(regStep));
        } catch (Exception e) {
            Logger.error(e, "setRegStep");
        }
    }

    @Nullable
    public static User getUser() {
        // After logout the field is null, so the next call reads preferences again.
        if(user != null) {
            return UserConfig.user;
        }
        try {
            user = PrefsUtil.getObject("UserConfig", "user", User.class);
            return UserConfig.user;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    public static void setToken(String token) {
        if (token == null) {
            PrefsUtil.removePref("UserConfig", "token");
        } else {
            PrefsUtil.putString("UserConfig", "token", token);
        }
    }

    public static boolean isCurrentUser(User other) {
        User current = getUser();
        // Matching depends on User.equals. Null on either side gives false.
        return current != null && other != null && current.equals(other);
    }

    @Nullable
    public static String getUid() {
        User current = getUser();
        return current != null ? current.getUid() : null;
    }

    public static RegStep getRegStep() {
        if(regStep != null){
            return regStep;
        }

        regStep = PrefsUtil.getObject("UserConfig", "step" + getUid(), RegStep.class);

        // A missing entry returns a new, unsaved RegStep on every call without caching it.
        if (regStep != null) return regStep;
        return new RegStep();
    }

    public static boolean isLoggedIn() {
        return StringUtils.isNotBlank((CharSequence) getToken());
    }

    public static String getToken() {
        return PrefsUtil.getString("UserConfig", "token", null);
    }

    /**
     * Reads PushManager's preference file, not this class's.
     */
    public static String getPushToken() {
        return PrefsUtil.getString("PushManager", "pushToken", null);
    }
}
