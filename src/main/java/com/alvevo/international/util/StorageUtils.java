package com.alvevo.international.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.Build;

/**
 * What logout clears from the launcher.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** Removes the dynamic launcher shortcuts (the chats ShortcutUtils published), API 25 and up. */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void removeDynamicShortcuts(Context context) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager != null) {
            manager.removeAllDynamicShortcuts();
        }
    }
}
