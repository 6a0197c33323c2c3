/*
 * Writes a long into a private SharedPreferences file named by the caller; TimeManager uses it to
 * persist its time offset.
 */
package com.allaren.time;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

class SharedPrefsUtils {

    public static SharedPreferences getPreferences(@NonNull Context context, String PreferencesName) {
        return context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
    }

    public static void saveLong(Context context, String PreferencesName, String key, long value) {
        final SharedPreferences preferences = getPreferences(context, PreferencesName);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so no
        // failure is reported.
        editor.apply();
    }
}
