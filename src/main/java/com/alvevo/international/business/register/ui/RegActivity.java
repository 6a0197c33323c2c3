/*
 * Runs phone-number sign-in by SMS code. The area code starts from LoginConfig and can be changed
 * through AreaCodeActivity, which returns on request code 1; setAreaCode then adjusts the phone
 * field's length limit. The get-code button is enabled only when the number is long enough and no
 * countdown is running. The countdown value is kept in LoginConfig and pulled in by
 * refreshCountDown on resume, after a code is sent, and on each DateEvent while resumed. nextStep
 * logs in with the phone code and hands off to HomeActivity.startNextStep. The typed number is
 * saved in onPause and restored in initViews.
 */
package com.alvevo.international.business.register.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvevo.international.AppManager;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.main.ui.HomeActivity;
import com.alvevo.international.data.account.LoginConfig;
import com.alvevo.international.model.event.DateEvent;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ValidationUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.KeyboardUtils;
import com.alvevo.international.util.common.SimpleTextWatcher;
import com.alvevo.international.util.common.SoftKeyboardObserver;
import com.alvevo.international.widget.font.EditText;
import com.alvevo.international.widget.toast.ToastHelper;

import org.greenrobot.eventbus.Subscribe;

public class RegActivity extends BaseActivity implements View.OnClickListener {
    private TextView areaCodeView;
    private EditText phoneEdit;
    private EditText authCodeEdit;
    private TextView getMsgButton;
    /**
     * Starts from the saved area code; if that is null, setAreaCode leaves the view and length
     * limit unchanged.
     */
    private String areaCode = LoginConfig.getAreaCode();
    private String phone;
    private ViewGroup bottomLayout;

    private UserApi2 registerApi;

    /**
     * -1 is a starting value, so the first refreshCountDown updates the button unless LoginConfig
     * also reports -1.
     */
    private int countDown = -1;

    /**
     * A China area code needs at least 11 digits, any other code at least 6, and countDown must
     * also be 0 or less. For example, with a non-China code, 6 digits and countDown 0 the button
     * is enabled; with countDown 5 it is disabled.
     */
    private void updateNextButton(int length) {
        if (length >= (StringUtils.isChinaAreaCode(areaCode) ? 11 : 6) && countDown <= 0) {
            getMsgButton.setEnabled(true);
        } else {
            getMsgButton.setEnabled(false);
        }
    }

    /**
     * Null input is ignored. For a China code the limit is 11 and longer text is cut to 11
     * characters, with the cursor moved to the end; other codes allow 20.
     */
    private void setAreaCode(String areaCode) {
        if (areaCode != null) {
            this.areaCode = areaCode;
            areaCodeView.setText(areaCode);
            if (StringUtils.isChinaAreaCode(areaCode)) {
                phoneEdit.setMaxLength(11);
                if (phoneEdit.length() > 11) {
                    phoneEdit.setText(phoneEdit.getText().subSequence(0, 11));
                    phoneEdit.setSelection(11);
                }
            } else {
                phoneEdit.setMaxLength(20);
            }
            updateNextButton(phoneEdit.length());
        }
    }

    private void initViews() {
        areaCodeView = (TextView) findViewById(R.id.btn_area_code);
        bottomLayout = (ViewGroup) findViewById(R.id.layout_bottom);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        authCodeEdit = (EditText) findViewById(R.id.edit_auth_code);
        KeyboardUtils.setOnSearchAction(activity, authCodeEdit, () -> nextStep());
        getMsgButton = (TextView) findViewById(R.id.btn_get_msg_code);
        phoneEdit.setOnFocusChangeListener(
                (v, hasFocus) -> {
                    if (hasFocus) {
                        ((View) phoneEdit.getParent())
                                .setBackgroundResource(R.drawable.bg_reg_edit_focused);
                    } else {
                        ((View) phoneEdit.getParent())
                                .setBackgroundResource(R.drawable.bg_edit_default);
                    }
                });
        // Re-evaluates the get-code button on every edit, including the text restored in
        // initViews.
        phoneEdit.addTextChangedListener(
                new SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        updateNextButton(s.length());
                        super.onTextChanged(s, start, before, count);
                    }
                });
        ViewUtils.addClearButton(phoneEdit);
        ViewUtils.addClearButton(authCodeEdit);

        final View feedBackImg = findViewById(R.id.btn_feedback);
        feedBackImg.setOnClickListener(this);
        ViewUtils.setActionBarItemBackground(feedBackImg, true);
        ViewUtils.setDefaultScaleTouchFeedback(feedBackImg);
        // Routes every button except feedback, which was wired just above, to onClick.
        setOnClickListeners(
                this,
                R.id.btn_next,
                R.id.btn_agreement,
                R.id.btn_mail_login,
                R.id.btn_phone_login,
                R.id.btn_area_code,
                R.id.btn_get_msg_code);
        // Applies the initial area code only after phoneEdit and areaCodeView are bound.
        setAreaCode(areaCode);
    }

    /**
     * Once the countdown ends, button enabling goes back to the length rule and the default label
     * returns. While it runs, the button stays disabled and shows the seconds, so 42 becomes
     * "42s".
     */
    private void updateCountDownText() {
        if (getMsgButton != null) {
            if (countDown <= 0) {
                updateNextButton(phoneEdit.length());
                getMsgButton.setText(R.string.btn_get_msg_code);
            } else {
                getMsgButton.setEnabled(false);
                getMsgButton.setText(countDown + "s");
            }
        }
    }

    /**
     * Reads the shared countdown and updates the button only when it differs from the cached
     * field, which avoids redundant relabeling.
     */
    private void refreshCountDown() {
        int countDown = LoginConfig.getAuthCodeCountdown();
        if (this.countDown != countDown) {
            this.countDown = countDown;
            updateCountDownText();
        }
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected boolean shouldCheckRegistration() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reg;
    }

    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        registerApi = new UserApi2(activity);
        // Binds the views through the private no-argument overload before the keyboard observer
        // refers to bottomLayout.
        initViews();

        SoftKeyboardObserver.attach(
                this,
                new SoftKeyboardObserver.KeyboardCallback() {
                    @Override
                    public void onKeyboardChanged(int height) {
                        // Lifts the whole bottom layout by the keyboard height, for example to
                        // -700 for a 700 px keyboard, and returns it to 0 when the keyboard hides.
                        ViewUtils.animateTranslationAxis(
                                bottomLayout,
                                1,
                                bottomLayout.getTranslationY(),
                                -height,
                                300);
                    }

                    @Override
                    public void onKeyboardHidden() {
                        ViewUtils.animateTranslationAxis(
                                bottomLayout, 1, bottomLayout.getTranslationY(), 0, 300);
                    }
                });
        // Restoring the saved number fires the text watcher, so the get-code button state matches
        // the restored length.
        phoneEdit.setText(LoginConfig.getPhoneNumber());
    }

    public void openLogin() {
        startActivity(new Intent(activity, LoginActivity.class));
        fadeRightTransition();
    }

    public void openMailRegister() {
        startActivity(new Intent(activity, RegForMailActivity.class));
        fadeRightTransition();
    }

    public void getMsgCode() {
        phone = phoneEdit.getText().toString();
        // No request is sent unless validatePhone accepts the number for the current area code.
        if (ValidationUtils.validatePhone(areaCode, phone)) {
            ApiTask request =
                    registerApi
                            .sendPhoneCode(areaCode, phone)
                            .start(
                                    new ToastCallback() {
                                        @Override
                                        public void onSuccess(ApiResult result) {
                                            super.onSuccess(result);
                                            // Records the send in LoginConfig first, so the
                                            // refreshCountDown right after it can read the new
                                            // countdown and disable the button.
                                            LoginConfig.markAuthCodeSent();
                                            refreshCountDown();
                                            ToastHelper.show(R.string.toast_auth_code_msg_send_success);
                                        }

                                        @Override
                                        public void onFinish(ApiTask task) {
                                            super.onFinish(task);
                                            requests.remove(task);
                                        }
                                    });
            requests.add(request);
        }
    }

    public void nextStep() {
        phone = phoneEdit.getText().toString();
        // The phone number is validated before the auth code; a failure in either check sends
        // nothing.
        if (ValidationUtils.validatePhone(areaCode, phone)) {
            String authCode = authCodeEdit.getText().toString();
            if (ValidationUtils.validateAuthCode(authCode)) {
                ApiTask request =
                        registerApi
                                .loginByPhoneCode(areaCode, phone, authCode)
                                .start(
                                        new ToastCallback() {

                                            @Override
                                            public void onSuccess(ApiResult result) {
                                                super.onSuccess(result);
                                                HomeActivity.startNextStep(RegActivity.this);
                                            }

                                            @Override
                                            public void onFinish(ApiTask task) {
                                                super.onFinish(task);
                                                requests.remove(task);
                                            }
                                        });
                requests.add(request);
            }
        }
    }

    public void openAgreement() {
        startActivity(new Intent(activity, AgreementActivity.class));
        fadeRightTransition();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches chooseAreaCode. A missing "code" extra reaches setAreaCode as
        // null, so nothing changes.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String areaCode = data.getStringExtra("code");
            setAreaCode(areaCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When opened with clearTop and HomeActivity is not on top, back returns to HomeActivity
        // through CLEAR_TOP plus SINGLE_TOP, reusing any existing instance, and finishes this
        // screen. The fade runs in both branches.
        if (getIntent().getBooleanExtra("clearTop", false)
                && !(AppManager.getInstance().getTopActivity() instanceof HomeActivity)) {
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("clearTop", true);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
        fadeLeftTransition();
    }

    public void chooseAreaCode() {
        Intent intent = new Intent(activity, AreaCodeActivity.class);
        startActivityForResult(intent, 1);
        fadeRightTransition();
    }

    @Override
    public void onClick(View v) {
        // Repeated taps, as reported by isDoubleClick, are ignored before dispatch.
        if (ViewUtils.isDoubleClick(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_area_code: // 选择区号
                chooseAreaCode();
                break;
            case R.id.btn_next: // 下一步
                nextStep();
                break;
            case R.id.btn_get_msg_code: // 点击获取验证码
                getMsgCode();
                break;
            case R.id.btn_phone_login: // 使用手机号登录
                openLogin();
                break;
            case R.id.btn_mail_login: // 使用邮箱注册
                openMailRegister();
                break;
            case R.id.btn_feedback: // 反馈事件监听
                launch(FeedBackActivity.class);
                fadeRightTransition();
                break;
            case R.id.btn_agreement:
                openAgreement();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the typed number, valid or not, so initViews can restore it next time.
        LoginConfig.setPhoneNumber(phoneEdit.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Catches up on countdown changes that happened while paused, when onCountDown skips its
        // work.
        refreshCountDown();
    }

    @Subscribe
    public void onCountDown(DateEvent event) {
        // DateEvents arriving while the screen is not resumed are ignored; onResume picks up the
        // latest value.
        if (resumed) {
            refreshCountDown();
        }
    }
}
