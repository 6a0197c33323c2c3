/*
 * Keeps the current account's settings as one SettingConfigBean, stored as JSON in the Settings
 * preferences under the key config plus uid. getConfig loads it lazily and reloads when the
 * account changes. Each setter edits the cached object and then rewrites the whole JSON through
 * setConfig, so all flags are saved together.
 */
package com.alvevo.international.global;

import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.SettingConfigBean;
import com.alvevo.international.util.PrefsUtil;
import com.alibaba.fastjson.JSON;

public class SettingsManager {

    /**
     * Loaded once per account (uid) and kept in memory; every setter changes this object and then
     * writes it back whole.
     */
    private static SettingConfigBean config;

    /** Prefs key of the account whose settings are held in {@link #config}. */
    private static String configKey;

    public static SettingConfigBean getConfig() {
        String key = "config" + UserConfig.getUid();
        // Example: with settings cached for uid 7 (key config7), a switch to uid 9 gives config9.
        // The old object is dropped, and uid 9's stored settings are loaded, or defaults when none
        // are stored.
        if (config == null || !key.equals(configKey)) {
            configKey = key;
            config = loadConfig();
            if (config == null) {
                config = new SettingConfigBean();
            }
        }
        return config;
    }

    public static boolean isLoadSmallImage() {
        return getConfig().isLoadSmallImage();
    }

    public static void setLoadSmallImage(boolean isLoadSmallImage) {
        getConfig().setLoadSmallImage(isLoadSmallImage);
        saveConfig();
    }

    public static boolean isSystemNotifyEnabled() {
        return getConfig().isEnableSystemNotify();
    }

    public static void setSystemNotifyEnabled(boolean isSystemNotifyChecked) {
        getConfig().setEnableSystemNotify(isSystemNotifyChecked);
        saveConfig();
    }

    public static boolean isHeartNotifyEnabled() {
        return getConfig().isEnableHeartNotify();
    }

    public static void setHeartNotifyEnabled(boolean enableHeartNotify) {
        getConfig().setEnableHeartNotify(enableHeartNotify);
        saveConfig();
    }

    public static boolean isChatNotifyEnabled() {
        return getConfig().isEnableChatNotify();
    }

    public static void setChatNotifyEnabled(boolean enableChatNotify) {
        getConfig().setEnableChatNotify(enableChatNotify);
        saveConfig();
    }

    public static boolean isNotifyPreviewEnabled() {
        return getConfig().isEnableNotifyPreview();
    }

    public static void setNotifyPreviewEnabled(boolean enableNotifyPreview) {
        getConfig().setEnableNotifyPreview(enableNotifyPreview);
        saveConfig();
    }

    public static SettingConfigBean loadConfig() {
        return PrefsUtil.getObject("Settings", "config" + UserConfig.getUid(),
                SettingConfigBean.class);
    }

    public static void setConfig(SettingConfigBean config) {
        // A null bean is ignored. Otherwise the bean becomes the cache for the current uid and is
        // written whole, replacing any earlier JSON under that key.
        if (config != null) {
            SettingsManager.config = config;
            configKey = "config" + UserConfig.getUid();
            PrefsUtil.putString("Settings", "config" + UserConfig.getUid(),
                    JSON.toJSONString(config));
        }
    }


    private static void saveConfig() {
        // Saves the cached bean by passing it back through setConfig, which serialises it with
        // fastjson.
        setConfig(getConfig());
    }

}
