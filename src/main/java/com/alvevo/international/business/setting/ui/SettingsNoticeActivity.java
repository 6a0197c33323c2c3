/*
 * Shows four notification toggles: preview, system, heart and chat. Each toggle writes its value
 * to SettingsManager whenever its listener fires. Only changes made by the user send the whole
 * config to the server. At most one update is kept in flight, and a failed update flips the toggle
 * back.
 */
package com.alvevo.international.business.setting.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alvevo.international.R;
import com.alvevo.international.api.UserApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.setting.widget.SettingToggleItem;
import com.alvevo.international.global.SettingsManager;

public class SettingsNoticeActivity extends BaseActivity {

    /**
     * The latest settings update, or null once it has finished.
     */
    private ApiTask toggleRequest;

    private void handleToggle(SettingToggleItem item) {
        // An earlier update that is still running is cancelled before the new full config is sent.
        if (toggleRequest != null && toggleRequest.isRunning()) {
            toggleRequest.cancelRequest();
        }
        // The config already holds the new value, because each listener calls its setter before
        // handleToggle.
        toggleRequest = new UserApi(this).updateSettings(SettingsManager.getConfig(), true).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult data) {
                super.onSuccess(data);
            }

            @Override
            public void onFailure(ApiResult data, boolean showToast) {
                super.onFailure(data, showToast);
                // revert toggle state
                item.setToggleState(!item.isToggleOn(), true);
            }

            @Override
            public void onFinish(ApiTask request) {
                super.onFinish(request);
                removeRequest(request);
                // Cleared so a later toggle does not try to cancel a request that has already
                // finished.
                toggleRequest = null;
            }
        });
        addRequest(toggleRequest);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        SettingToggleItem item1 = (SettingToggleItem) findView(R.id.item_show_preview);
        // Each toggle starts from the stored setting, with its second flag false.
        item1.setToggleState(SettingsManager.isNotifyPreviewEnabled(), false);
        item1.setOnToggleChanged((item, isOn, byUser) -> {
            SettingsManager.setNotifyPreviewEnabled(isOn);
            // Only user changes reach the server; any other change just updates the local setting.
            if (byUser) {
                handleToggle(item);
            }
        });
        SettingToggleItem item2 = (SettingToggleItem) findView(R.id.item_system_notice);
        item2.setToggleState(SettingsManager.isSystemNotifyEnabled(), false);
        item2.setOnToggleChanged((item, isOn, byUser) -> {
            SettingsManager.setSystemNotifyEnabled(isOn);
            if (byUser) {
                handleToggle(item);
            }
        });
        SettingToggleItem item3 = (SettingToggleItem) findView(R.id.item_heart_notice);
        item3.setToggleState(SettingsManager.isHeartNotifyEnabled(), false);
        item3.setOnToggleChanged((item, isOn, byUser) -> {
            SettingsManager.setHeartNotifyEnabled(isOn);
            if (byUser) {
                handleToggle(item);
            }
        });
        SettingToggleItem item4 = (SettingToggleItem) findView(R.id.item_chat_notice);
        item4.setToggleState(SettingsManager.isChatNotifyEnabled(), false);
        item4.setOnToggleChanged((item, isOn, byUser) -> {
            SettingsManager.setChatNotifyEnabled(isOn);
            if (byUser) {
                handleToggle(item);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_notice;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeLeftTransition();
    }

}
