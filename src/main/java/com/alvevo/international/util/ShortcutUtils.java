/*
 * Replaces the app's dynamic launcher shortcuts with one per given user, each opening the chat
 * screen with that user's uid, nick and avatar url as extras. setDynamicShortcuts replaces the
 * whole previous set, so an empty list clears them.
 */
package com.alvevo.international.util;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import com.alvevo.international.App;
import com.alvevo.international.model.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher shortcuts to the latest chats (API 25 and up).
 */
public final class ShortcutUtils {

    private ShortcutUtils() {
    }

    /** Publishes one dynamic shortcut per user, opening the chat with them. */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void updateShortcuts(List<User> users) {
        ShortcutManager manager = App.instance.getSystemService(ShortcutManager.class);
        // A null list leaves the existing shortcuts unchanged, unlike an empty one.
        if (manager == null || users == null) {
            return;
        }
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        for (User user : users) {
            // Users without a uid are skipped, since the uid forms both the shortcut id and the
            // chat's key.
            if (user == null || StringUtils.isEmpty(user.getUid())) {
                continue;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW).setClassName(App.instance,
                    "com.alvevo.international.business.msg.ui.ChatActivity");
            intent.putExtra("uid", user.getUid());
            intent.putExtra("nick", user.getNick());
            intent.putExtra("imgUrl", user.getImgUrl());
            intent.putExtra("KEY_ACTIVITY_FROM", "fromShortcut");
            // The label falls back to the uid when the nick is empty; the id "chat_" plus uid
            // keeps each user's shortcut the same across updates.
            String label = StringUtils.isEmpty(user.getNick()) ? user.getUid() : user.getNick();
            shortcuts.add(new ShortcutInfo.Builder(App.instance, "chat_" + user.getUid())
                    .setShortLabel(label)
                    .setIntent(intent)
                    .build());
        }
        manager.setDynamicShortcuts(shortcuts);
    }
}
