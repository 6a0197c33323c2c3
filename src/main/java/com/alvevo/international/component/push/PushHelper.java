/*
 * Holds the current push identity and turns a push into the screen that opens for it.
 * setPushIdentity and clearPushIdentity keep a static id and alias pair. ChatPushHandler reads the
 * id through getPushId and compares it with each sender's uid. handleNotificationBundle reads the
 * notification extras, parses them into a type and a JSON object, and passes them to handlePush,
 * which starts the matching activity from the top activity. registerPushClient and
 * cancelAllNotifications are separate helpers that act on App.instance.
 */
package com.alvevo.international.component.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvevo.international.AppManager;
import com.alvevo.international.App;
import com.alvevo.international.api.MessageApi;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.community.ui.PostNoticeActivity;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.business.msg.ui.ChatActivity;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.message.Message;
import com.alvevo.international.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一些 Push 相关的功能
 */

public class PushHelper {

    /**
     * Starts empty and is reset to empty by clearPushIdentity. Until setPushIdentity runs, no
     * sender uid matches it unless that uid is also empty.
     */
    private static String pushId = "";
    private static String pushAlias = "";
    private static MessageApi pushClient;

    public static String getPushId() {
        return pushId;
    }

    public static void setPushIdentity(String id, String alias) {
        PushHelper.pushId = id;
        PushHelper.pushAlias = alias;
    }

    /**
     * Clears the identity only when both values match what is stored. For example, after
     * set("a","x"), clear("a","y") leaves both values in place. id must be non-null, because
     * id.equals is called on it.
     */
    public static void clearPushIdentity(String id, String alias) {
        if (id.equals(pushId) && pushAlias.equals(alias)) {
            PushHelper.pushId = "";
            PushHelper.pushAlias = "";
        }
    }

    /**
     * Builds the intent for an opened notification. Chat opens ChatActivity for the sender; heart,
     * system and notification types open MainActivity at page 1; community opens the notices. Other types, an unknown message
     * type or a missing sender return false. data must be non-null for chat.
     */
    public static boolean handlePush(int pushType, JSONObject data) {
        Intent intent = null;
        if (pushType == PushMessageType.PUSH_TYPE_CHAT) {
            // A missing "type" field becomes 0. Message.getInstance picks the subclass, and a null
            // result rejects the push.
            int msgType = data.optInt("type", 0);
            Message msg = Message.getInstance(msgType);
            if (msg == null) {
                return false;
            }

            // The whole payload is parsed again with fastjson into the concrete subclass, so that
            // getUser returns that subclass's sender.
            msg = JSON.parseObject(data.toString(), msg.getClass());
            User user = msg.getUser();
            if (user == null) {
                return false;
            }

            // 启动ChatActivity
            intent = new Intent(App.instance, ChatActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("random", Math.random());
            // CLEAR_TOP removes the activities above an existing ChatActivity in the task, so it
            // comes to the front instead of being stacked again.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("KEY_ACTIVITY_FROM", "fromNotification");

        } else if (pushType == PushMessageType.PUSH_TYPE_HEART_MESSAGE || pushType == PushMessageType.PUSH_TYPE_SYSTEM_MESSAGE || pushType == PushMessageType.PUSH_TYPE_NOTIFICATION) {
            intent = new Intent(App.instance, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("KEY_ACTIVITY_FROM", "fromNotification");
            intent.putExtra("initFragmentIndex", 1);
        } else if (pushType == PushMessageType.PUSH_TYPE_COMMUNITY) {
            intent = new Intent(App.instance, PostNoticeActivity.class);
            intent.putExtra("KEY_ACTIVITY_FROM", "fromNotification");
        }

        if (intent == null) {
            return false;
        }

        // When there is no top activity, nothing is started, but the method still returns true
        // because an intent was built.
        BaseActivity activity = AppManager.getInstance().getTopActivity();
        if (activity != null) {
            activity.startActivity(intent);
            activity.fadeRightTransition();
        }
        return true;
    }

    public static boolean handleNotificationBundle(Bundle extras) {
        // 获取到目标对象
        String type = extras.getString("type");
        String data = extras.getString("customData");
        // Whatever StringUtils.parseInt returns, a negative value is rejected below, and so is a
        // missing customData extra.
        int pushType = StringUtils.parseInt(type);
        if (pushType < 0 || data == null) {
            return false;
        }

        boolean result;
        JSONObject json = null;
        // Malformed JSON is printed and leaves json null, so the method returns false instead of
        // throwing.
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (json == null) {
            result = false;
        } else {
            result = PushHelper.handlePush(pushType, json);
        }
        return result;
    }

    /**
     * The MessageApi is created on the first call and reused after that. Every call still runs
     * getRequest().execute().
     */
    public static void registerPushClient() {
        if (pushClient == null) {
            pushClient = new MessageApi(App.instance);
        }
        pushClient.getRequest().execute();
    }

    public static void cancelAllNotifications() {
        NotificationManager nm = (NotificationManager) App.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, so cancelAll runs only when a manager exists.
        if (nm != null) {
            nm.cancelAll();
        }
    }
}
