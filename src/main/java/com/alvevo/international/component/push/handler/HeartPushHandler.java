/*
 * Handles heart pushes. When heart notifications are off, it only calls registerPushClient. When
 * they are on, it acts only in the foreground: it calls registerPushClient and shows a toast of
 * the "content" field. Tapping the toast runs openHeartActivity, which brings MainActivity to page
 * 1 and opens HeartActivity on top of it.
 */
package com.alvevo.international.component.push.handler;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.alvevo.international.App;
import com.alvevo.international.AppManager;
import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.business.msg.ui.HeartActivity;
import com.alvevo.international.component.push.PushHelper;
import com.alvevo.international.component.push.PushMessageType;
import com.alvevo.international.global.SettingsManager;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.toast.ToastHelper;

import org.json.JSONObject;

public class HeartPushHandler implements PushHandler {

    /**
     * If MainActivity is on top, it switches to page 1. Otherwise MainActivity is started with
     * CLEAR_TOP and SINGLE_TOP, so an existing instance is reused, and initFragmentIndex is set to
     * 1. HeartActivity is then started from the same top activity. Nothing happens when there is
     * no top activity.
     */
    public static void openHeartActivity() {
        BaseActivity activity = AppManager.getInstance().getTopActivity();
        if (activity != null) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).selectPage(1, false);
            } else {
                Intent main = new Intent(activity, MainActivity.class);
                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                main.putExtra("initFragmentIndex", 1);
                activity.startActivity(main);
            }

            Intent intent = new Intent(activity, HeartActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_right_in, R.anim.fade_left_out);
        }
    }

    @Override
    public void handlePush(int pushType, @Nullable JSONObject pushData) {
        // With the setting on and the app in the background, nothing is done at all, not even
        // registerPushClient.
        if (!SettingsManager.isHeartNotifyEnabled()) {
            PushHelper.registerPushClient();
        } else {
            if (App.isForeground()) {
                PushHelper.registerPushClient();
                if (pushData != null) {
                    // A missing "content" field gives optString an empty string, and the toast is
                    // still shown.
                    ThreadUtils.postToMainThread(() -> ToastHelper.showData(pushData.optString("content"),
                            (o, view) -> {
                                view.setClickable(false);
                                openHeartActivity();
                            }, null, -1L));
                }
            }
        }
    }

    @Override
    public boolean accepts(int pushType) {
        return pushType == PushMessageType.PUSH_TYPE_HEART_MESSAGE;
    }
}
