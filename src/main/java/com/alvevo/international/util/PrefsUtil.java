/*
 * Reads and writes single values in private SharedPreferences files of the app, the file chosen by
 * name on each call through App.instance. Writes use apply, so they return at once and reach disk
 * in the background, while a read right after a write in the same process already sees the new
 * value.
 */
package com.alvevo.international.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alvevo.international.App;

/**
 * Named SharedPreferences of the app.
 */
public final class PrefsUtil {

    private PrefsUtil() {
    }

    private static SharedPreferences prefs(String name) {
        return App.instance.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putString(String name, String key, String value) {
        prefs(name).edit().putString(key, value).apply();
    }

    public static String getString(String name, String key, String def) {
        return prefs(name).getString(key, def);
    }

    public static void removePref(String name, String key) {
        prefs(name).edit().remove(key).apply();
    }

    public static void putBoolean(String name, String key, boolean value) {
        prefs(name).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String name, String key, boolean def) {
        return prefs(name).getBoolean(key, def);
    }

    public static void putLong(String name, String key, long value) {
        prefs(name).edit().putLong(key, value).apply();
    }

    public static long getLong(String name, String key, long def) {
        return prefs(name).getLong(key, def);
    }

    /** The stored JSON string parsed as type, or null. */
    public static <T> T getObject(String name, String key, Class<T> type) {
        String json = getString(name, key, null);
        // No method here writes objects, so the JSON must have been stored through putString; a
        // missing key gives null without parsing.
        return json == null ? null : JSON.parseObject(json, type);
    }
}
