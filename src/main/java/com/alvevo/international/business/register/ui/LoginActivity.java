/*
 * Logs in with an area code, a phone number and a password. The area code is read from LoginConfig
 * when the activity is constructed and can be replaced through AreaCodeActivity; each code also
 * sets the phone field's maximum length. The phone number is restored from LoginConfig in
 * initViews and saved back in onPause. A valid submission calls loginByPhonePassword and on
 * success hands off to HomeActivity.startNextStep, while the next button is moved with the soft
 * keyboard.
 */
package com.alvevo.international.business.register.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.main.ui.HomeActivity;
import com.alvevo.international.data.account.LoginConfig;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ValidationUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.KeyboardUtils;
import com.alvevo.international.util.common.SoftKeyboardObserver;
import com.alvevo.international.widget.font.EditText;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private UserApi2 loginApi;

    private String areaCode;
    private String phone;

    private TextView areaCodeText;
    private EditText phoneInput;
    private EditText passwordInput;

    private View nextButton;

    public LoginActivity() {
        // Read before any view exists. bindViews applies it to the UI through setAreaCode.
        areaCode = LoginConfig.getAreaCode();
    }

    /**
     * A null code, such as a result without the "code" extra, changes nothing. Area codes that
     * StringUtils treats as eleven-digit cap the phone at 11 characters and cut longer text, so 13
     * digits keep the first 11 with the cursor after them. Other codes allow 20.
     */
    private void setAreaCode(String areaCode) {
        if (areaCode != null) {
            this.areaCode = areaCode;
            areaCodeText.setText(areaCode);
            if (StringUtils.isElevenDigitAreaCode(areaCode)) {
                phoneInput.setMaxLength(11);
                if (phoneInput.length() > 11) {
                    phoneInput.setText(phoneInput.getText().subSequence(0, 11));
                    phoneInput.setSelection(11);
                }
            } else {
                phoneInput.setMaxLength(20);
            }
        }
    }

    private void bindViews() {
        nextButton = findViewById(R.id.btn_next);
        areaCodeText = findViewById(R.id.btn_area_code);
        phoneInput = findViewById(R.id.edit_phone);
        passwordInput = findViewById(R.id.edit_password);

        // The keyboard's search action on the password field submits the same way as the next
        // button.
        KeyboardUtils.setOnSearchAction(activity, passwordInput, this::nextStep);

        // The phone field's container shows the focused background only while the field has focus.
        phoneInput.setOnFocusChangeListener((view, isFocus) -> {
            if(isFocus)
            {
                ((View) phoneInput.getParent()).setBackgroundResource(R.drawable.bg_reg_edit_focused);
            }else
            {
                ((View) phoneInput.getParent()).setBackgroundResource(R.drawable.bg_edit_default);
            }
        });

        ViewUtils.addClearButton(phoneInput);
        ViewUtils.addClearButton(passwordInput);

        setAreaCode(areaCode);

        View feedBack = findViewById(R.id.btn_feedback);
        feedBack.setOnClickListener(this);
        ViewUtils.setActionBarItemBackground(feedBack, true);
        ViewUtils.setDefaultScaleTouchFeedback(feedBack);

        // The feedback button is registered separately above, so all four buttons dispatch to
        // onClick.
        setOnClickListeners(this, R.id.btn_area_code, R.id.btn_mail_reg, R.id.btn_next);
    }

    /**
     * 跳转到邮箱认证
     */
    private void openMailRegister() {
        Intent intent = new Intent(activity, RegForMailActivity.class);
        // Clears activities above an existing RegForMailActivity and reuses it if it is on top,
        // then finishes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
        fadeRightTransition();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        loginApi = new UserApi2(activity);

        bindViews();

        SoftKeyboardObserver.attach(this, new SoftKeyboardObserver.KeyboardCallback() {
            @Override
            public void onKeyboardChanged(int height) {
                // The button moves up by the keyboard height from wherever it is now, and it
                // returns to 0 when the keyboard hides.
                ViewUtils.animateTranslationAxis(nextButton, 1, nextButton.getTranslationY(), -height, 300);
            }

            @Override
            public void onKeyboardHidden() {
                ViewUtils.animateTranslationAxis(nextButton, 1, nextButton.getTranslationY(), 0.0F, 300);
            }
        });

        // Restores the number saved in onPause.
        phoneInput.setText(LoginConfig.getPhoneNumber());
    }

    public void chooseAreaCode() {
        Intent intent = new Intent(activity, AreaCodeActivity.class);
        // onActivityResult matches this request code 1.
        startActivityForResult(intent, 1);
        fadeDownInTransition();
    }

    @Override
    protected boolean shouldCheckRegistration() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_for_phone;
    }

    public void nextStep() {
        // Kept in a field. The phone is checked against the area code before the password is
        // checked, and either failure stops the request.
        phone = phoneInput.getText().toString();
        if (!ValidationUtils.validatePhone(areaCode, phone)) {
            return;
        }

        String password = passwordInput.getText().toString();
        if (!ValidationUtils.validatePassword(password)) {
            return;
        }

        ApiTask apiTask = loginApi.loginByPhonePassword(areaCode, phone, password).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                // 直接进入首页
                HomeActivity.startNextStep(LoginActivity.this);
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                requests.remove(task);
            }
        });
        requests.add(apiTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the area-code chooser is applied.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setAreaCode(data.getStringExtra("code"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeLeftTransition();
    }

    @Override
    public void onClick(View v) {
        if (ViewUtils.isDoubleClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_area_code: // 区号
                chooseAreaCode();
                break;
            case R.id.btn_feedback: // 反馈
                launch(FeedBackActivity.class);
                fadeDownInTransition();
                break;
            case R.id.btn_mail_reg: // 邮箱注册
                openMailRegister();
                break;
            case R.id.btn_next: // 下一步
                nextStep();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        // The number is saved whether or not it is valid, so the next launch restores whatever was
        // typed.
        super.onPause();
        // 缓存登录号码
        LoginConfig.setPhoneNumber(phoneInput.getText().toString());
    }

}
