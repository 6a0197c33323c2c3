/*
 * Builds the settings screen, sending each item tap to the matching screen or action and keeping
 * item subtitles up to date. Phone and email are refreshed in onResume, so changes made in pushed
 * screens show up on return. The cache size is measured in the background, and the password item's
 * title is refreshed when an EmptyEvent arrives. The small-image toggle stores its setting locally
 * and sends the whole config to the server. Logout depends on whether a password exists: with one,
 * confirm dialog 1 appears; without one, dialog 2 offers password setup under request code 101,
 * and a successful return from there shows dialog 1.
 */
package com.alvevo.international.business.setting.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.main.ui.HomeActivity;
import com.alvevo.international.business.msg.ui.ChatActivity;
import com.alvevo.international.business.self.ui.BlackActivity;
import com.alvevo.international.business.self.ui.DisableAccountActivity;
import com.alvevo.international.business.self.ui.MailAuthActivity;
import com.alvevo.international.business.self.ui.MailBindActivity;
import com.alvevo.international.business.self.ui.MailConfirmActivity;
import com.alvevo.international.business.self.ui.PasswordSettingActivity;
import com.alvevo.international.business.self.ui.PhoneAuthActivity;
import com.alvevo.international.business.self.ui.PhoneBindActivity;
import com.alvevo.international.business.self.ui.PhoneConfirmActivity;
import com.alvevo.international.business.setting.widget.SettingBaseItem;
import com.alvevo.international.business.setting.widget.SettingInfoItem;
import com.alvevo.international.business.setting.widget.SettingToggleItem;
import com.alvevo.international.component.update.UpdateManager;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.global.SettingsManager;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.event.EmptyEvent;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.dialog.ListDialog;
import com.alvevo.international.widget.dialog.MessageDialog;
import com.alvevo.international.widget.dialog.TipDialog;
import com.alvevo.international.widget.toast.ToastHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the one settings update that may be in flight; onFinish sets it back to null.
     */
    private ApiTask toggleRequest;

    private void handleToggle(SettingToggleItem item) {
        // A still-running earlier update is unregistered and cancelled, so only the newest full
        // config is sent.
        if (toggleRequest != null && toggleRequest.isRunning()) {
            removeRequest(toggleRequest);
            toggleRequest.cancelRequest();
        }
        // The whole SettingsManager config is sent, so the caller must store the new value before
        // calling this.
        toggleRequest = new UserApi(this).updateSettings(SettingsManager.getConfig(), true).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult data) {
                super.onSuccess(data);
            }

            @Override
            public void onFailure(ApiResult data, boolean showToast) {
                super.onFailure(data, showToast);
                // On failure the toggle is set to off, with its second flag true.
                item.setToggleState(false, true);
            }

            @Override
            public void onFinish(ApiTask request) {
                super.onFinish(request);
                removeRequest(request);
                // Cleared so the next toggle does not try to cancel a task that has already
                // finished.
                toggleRequest = null;
            }
        });
        addRequest(toggleRequest);
    }

    private void refreshEmail() {
        String displayEmail = UserConfig.getUser().getDisplayEmail();
        // With no display email the item prompts the user to bind one; refreshPhone below follows
        // the same rule for the phone.
        if (TextUtils.isEmpty(displayEmail)) {
            ((SettingInfoItem) findView(R.id.item_mail)).setSubTitle(R.string.str_to_bind);
        } else {
            ((SettingInfoItem) findView(R.id.item_mail)).setSubTitle(displayEmail);
        }

    }

    private void refreshPhone() {
        String displayPhone = UserConfig.getUser().getDisplayPhone();
        if (TextUtils.isEmpty(displayPhone)) {
            ((SettingInfoItem) findView(R.id.item_phone)).setSubTitle(R.string.str_to_bind);
        } else {
            ((SettingInfoItem) findView(R.id.item_phone)).setSubTitle(displayPhone);
        }
    }

    private void refreshVersion() {
        ((SettingInfoItem) findView(R.id.item_version)).setSubTitle(DensityUtils.getVersionName(activity));
    }

    private void refreshPasswordItem() {
        // A user with a password sees the change-password title; one without a password sees the
        // set-password title.
        if (UserConfig.getRegStep().isPassword()) {
            ((SettingBaseItem) findView(R.id.item_modify_password)).setTitle(getString(R.string.settings_subtitle_password));
        } else {
            ((SettingBaseItem) findView(R.id.item_modify_password)).setTitle(getString(R.string.title_password_setting));
        }
    }

    private void refreshCacheSize() {
        // Measuring the cache size is done off the main thread, and the subtitle is posted back
        // only if the activity was not destroyed at check time.
        ThreadUtils.runInBackground(() -> {
            String cacheSize = CacheManager.getCacheSize(getApplicationContext());
            if (!isDestroyed()) {
                ThreadUtils.postToMainThread(() ->
                        ((SettingInfoItem) findView(R.id.item_cache))
                                .setSubTitle(getString(R.string.settings_subtitle_clear_cache_size, cacheSize)));
            }
        });
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Every listed item shares this one listener, and onClick tells them apart by view id.
        setOnClickListeners(this, R.id.item_share, R.id.item_invite, R.id.item_modify_password, R.id.item_black_list, R.id.item_disable_account,
                R.id.item_feedback, R.id.item_logoff, R.id.item_version, R.id.item_cache, R.id.item_phone, R.id.item_mail,
                R.id.item_notice, R.id.item_helper, R.id.item_guide);
        SettingToggleItem item = (SettingToggleItem) findView(R.id.item_toggle_image);
        item.setToggleState(SettingsManager.isLoadSmallImage(), false);
        // This listener does not check byUser, so every change it is told about both stores the
        // setting and sends an update.
        item.setOnToggleChanged((item1, isOn, byUser) -> {
            SettingsManager.setLoadSmallImage(isOn);
            handleToggle(item1);
        });
        refreshVersion();
        refreshCacheSize();
        refreshPasswordItem();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 comes from dialog 2's password setup; a successful return then offers the logout
        // confirmation.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            showDialog(1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeLeftTransition();
    }

    @Override
    public void onClick(View v) {
        ViewUtils.disableClickTemporarily(v);
        switch (v.getId()) {
            case R.id.item_black_list:
                launch(BlackActivity.class);
                fadeRightTransition();
                break;
            case R.id.item_cache:
                showLoading();
                // The cache is cleared in the background, then on the UI thread the size is
                // measured again and the progress dialog is closed.
                ThreadUtils.runInBackground(() -> {
                    CacheManager.clearCache(getApplicationContext());
                    runOnUiThread(() -> {
                        refreshCacheSize();
                        dismissProgressDialog();
                    });
                });
                break;
            case R.id.item_disable_account:
                launch(DisableAccountActivity.class);
                fadeRightTransition();
                break;
            case R.id.item_feedback:
                final User serviceUser = new User();
                // Feedback opens a chat with a fixed service user id and the localized service
                // nickname.
                serviceUser.setUid("8dc2f749154829870096011d88019");
                serviceUser.setNick(App.getResString(R.string.str_service));
                final Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("user", serviceUser);
                startActivity(intent);
                fadeRightTransition();
                break;
            case R.id.item_guide:
                QuestionGuideActivity.startGuide(this);
                break;
            case R.id.item_helper:
                QuestionGuideActivity.start(this);
                break;
            case R.id.item_invite:
                launch(InviteCodeActivity.class);
                fadeRightTransition();
                break;
            case R.id.item_logoff:
                // Only users with a password get the plain logout confirmation; the others are
                // first offered password setup.
                if (UserConfig.getRegStep().isPassword()) {
                    showDialog(1);
                } else {
                    showDialog(2);
                }
                break;
            case R.id.item_mail:
                // The choice uses getEmail, while the subtitle uses getDisplayEmail.
                if (TextUtils.isEmpty(UserConfig.getUser().getEmail())) {
                    launch(MailBindActivity.class);
                    fadeRightTransition();
                } else {
                    launch(MailConfirmActivity.class);
                    fadeRightTransition();
                }
                break;
            case R.id.item_modify_password:
                // With a password set, a user without email goes to phone auth, which also covers
                // having neither. One with email but no phone goes to mail auth, and one with both
                // picks from a list where index 0 is phone and any other index is mail.
                if (UserConfig.getRegStep().isPassword()) {
                    String mail = UserConfig.getUser().getEmail();
                    String phone = UserConfig.getUser().getDisplayPhone();
                    if (TextUtils.isEmpty(mail)) {
                        launch(PhoneAuthActivity.class);
                        fadeRightTransition();
                    } else if (TextUtils.isEmpty(phone)) {
                        launch(MailAuthActivity.class);
                        fadeRightTransition();
                    } else {
                        new ListDialog(this)
                                .setItemsRes(R.array.change_password_menu)
                                .setOnItemClickListener(which -> {
                                    if (which == 0) {
                                        launch(PhoneAuthActivity.class);
                                    } else {
                                        launch(MailAuthActivity.class);
                                    }
                                    fadeRightTransition();
                                })
                                .show();
                    }
                } else {
                    // Without a password the item leads to setting one up.
                    launch(PasswordSettingActivity.class);
                    fadeRightTransition();
                }
                break;
            case R.id.item_notice:
                launch(SettingsNoticeActivity.class);
                fadeRightTransition();
                break;
            case R.id.item_phone:
                if (TextUtils.isEmpty(UserConfig.getUser().getDisplayPhone())) {
                    launch(PhoneBindActivity.class);
                    fadeRightTransition();
                } else {
                    launch(PhoneConfirmActivity.class);
                    fadeRightTransition();
                }
                break;
            case R.id.item_share:
                AnalyticsEvents.trackEvent(AnalyticsEvents.AnalyticsEvent.SHARE_APP);
                // The share text is the share title, then the app's share address, then the
                // subtitle.
                String content = App.getResString(R.string.app_share_title) + " http://m.share-app.example/ " + App.getResString(R.string.app_share_subtitle);
                DensityUtils.shareText(this, content);
                break;
            case R.id.item_version:
                // Asks the update manager for an update check, passing true.
                UpdateManager.getInstance().checkUpdate(activity, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 1 logs out, then starts the home screen.
        if (1 == id) {
            return new MessageDialog(activity, R.string.dialog_logoff_text) {
                @Override
                public void onConfirmClick(View v) {
                    super.onConfirmClick(v);
                    UserConfig.logout();
                    final Intent intent = new Intent(activity, HomeActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the task, so back cannot return to screens
                    // opened before logout.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_left_in, R.anim.fade_right_out);
                }
            };
        } else if (2 == id) {
            return new TipDialog(activity, getString(R.string.dialog_nopassword_text), getString(R.string.dialog_gosetting_text), null) {
                @Override
                public void onConfirmClick(View v) {
                    super.onConfirmClick(v);
                    Intent intent = new Intent(activity, PasswordSettingActivity.class);
                    // Request code 101 is the one onActivityResult checks for before showing
                    // dialog 1.
                    startActivityForResult(intent, 101);
                    fadeRightTransition();
                }
            };
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPhone();
        refreshEmail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingPassword(EmptyEvent event) {
        refreshPasswordItem();
        ToastHelper.show(R.string.toast_password_setting_success);
    }

}
