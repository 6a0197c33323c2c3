/*
 * Verifies that the signed-in user controls their email address. It sends a code to the account
 * email, counts down before another code can be requested, and checks the typed code before
 * opening PasswordSettingActivity. The countdown value lives in LoginConfig, which
 * markMailCodeSent updates. refreshCountdown reads it on resume, after a send, and on each
 * DateEvent received while resumed, and redraws the button only when the number has changed. The
 * screen closes at creation when there is no user or the email is empty.
 */
package com.alvevo.international.business.self.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.data.account.LoginConfig;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.event.DateEvent;
import com.alvevo.international.util.ValidationUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.KeyboardUtils;
import com.alvevo.international.util.common.SoftKeyboardObserver;
import com.alvevo.international.widget.font.EditText;
import com.alvevo.international.widget.toast.ToastHelper;

import org.greenrobot.eventbus.Subscribe;

public class MailAuthActivity extends BaseActivity {
    /**
     * Starts at -1, so the first refreshCountdown redraws the button unless LoginConfig also
     * reports -1.
     */
    private int countdownSeconds = -1;//验证邮箱倒计时

    private EditText codeInput;//验证码
    private TextView btnNext;
    private TextView btnGetMsgCode;//获取验证码
    private UserApi2 accountApi;

    /**
     * Kept in a field so the success callback can pass exactly the code that was checked to the
     * next screen.
     */
    private String authCode;

    private void initViews() {
        btnNext = (TextView) findViewById(R.id.btn_next);
        codeInput = (EditText) findViewById(R.id.edit_auth_code);
        // The keyboard's search action submits the same way as the next button, calling nextStep
        // with no view.
        KeyboardUtils.setOnSearchAction(activity, codeInput, () -> nextStep(null));
        btnGetMsgCode = (TextView) findViewById(R.id.btn_get_msg_code);
        ((TextView) findViewById(R.id.tv_current_mail)).setText(getString(R.string.tip_phone_receiver_auth_phone, UserConfig.getUser().getDisplayEmail()));
        ViewUtils.addClearButton(codeInput);
    }

    private void showCountdown()/*倒计时*/ {
        // The null check covers calls made before initViews has bound the button.
        if (btnGetMsgCode != null) {
            // Zero or below re-enables the button with its normal label; a positive value disables
            // it and shows the seconds left, e.g. 42 gives "42s".
            if (countdownSeconds <= 0) {
                btnGetMsgCode.setEnabled(true);
                btnGetMsgCode.setText(R.string.btn_get_msg_code);
            } else {
                btnGetMsgCode.setEnabled(false);
                btnGetMsgCode.setText(countdownSeconds + "s");
            }
        }
    }

    private void refreshCountdown() {
        int value = LoginConfig.getMailCodeCountdown();
        // Text and enabled state change only when the stored value differs, so repeated events
        // with the same second do nothing.
        if (countdownSeconds != value) {
            countdownSeconds = value;
            showCountdown();
        }
    }

    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        User user = UserConfig.getUser();
        // Without a user or a non-empty email no code can be sent, so creation ends here.
        if (user == null || TextUtils.isEmpty(user.getEmail())) {
            return true;
        }
        return super.shouldFinishOnCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        accountApi = new UserApi2(activity);
        initViews();
        // While the soft keyboard is up, btnNext slides from its current translation to minus the
        // keyboard height over 300 ms, and returns to 0 when the keyboard hides.
        SoftKeyboardObserver.attach(this, new SoftKeyboardObserver.KeyboardCallback() {
            @Override
            public void onKeyboardChanged(int height) {
                ViewUtils.animateTranslationAxis(btnNext, 1, btnNext.getTranslationY(), -height, 300);
            }

            @Override
            public void onKeyboardHidden() {
                ViewUtils.animateTranslationAxis(btnNext, 1, btnNext.getTranslationY(), 0, 300);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mail_auth;
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        // Registration is needed for onCountDown to receive DateEvent posts.
        return true;
    }

    public void getMsgCode(View view) {
        ViewUtils.disableClickTemporarily(view);
        ApiTask task = accountApi.sendAuthCode(UserConfig.getUser().getEmail())
                .start(new ToastCallback() {
                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        // The send time is recorded before refreshCountdown reads it back, so the
                        // button switches to the countdown as soon as the send succeeds.
                        LoginConfig.markMailCodeSent();
                        refreshCountdown();
                        ToastHelper.show(R.string.toast_auth_code_msg_send_success);
                        super.onSuccess(apiResult);
                    }

                    @Override
                    public void onFinish(ApiTask apiTask) {
                        super.onFinish(apiTask);
                        requests.remove(apiTask);
                    }
                });
        requests.add(task);
    }

    public void nextStep(View view) {
        ViewUtils.disableClickTemporarily(view);
        authCode = codeInput.getText().toString();
        // The code goes to the server only after local validation accepts it; otherwise nothing is
        // sent.
        if(ValidationUtils.validateAuthCode(authCode)){
            ApiTask task = accountApi.checkAuthCode(UserConfig.getUser().getEmail(), authCode)
                    .start(new ToastCallback() {
                        @Override
                        public void onSuccess(ApiResult apiResult) {
                            Intent intent = new Intent(activity, PasswordSettingActivity.class);
                            intent.putExtra("authCode", authCode);
                            // On success this screen is finished and replaced, so going back from
                            // the password screen does not return here.
                            intent.putExtra("accountType", 1);
                            startActivity(intent);
                            finish();
                            fadeRightTransition();
                            super.onSuccess(apiResult);
                        }

                        @Override
                        public void onFinish(ApiTask apiTask) {
                            super.onFinish(apiTask);
                            requests.remove(apiTask);
                        }
                    });
            requests.add(task);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeLeftTransition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCountdown();
    }

    @Subscribe
    public void onCountDown(DateEvent event) {
        // Events arriving while paused are ignored; onResume calls refreshCountdown, which catches
        // up on the current value.
        if (resumed) {
            refreshCountdown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
