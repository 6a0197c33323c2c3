/*
 * Runs the email-and-password login screen. initViews restores the last typed email from
 * LoginConfig, and onPause saves it back. A keyboard observer keeps the next button above the soft
 * keyboard. Both the next button and the password field's search action call nextStep, which
 * validates the input, sends loginByEmailPassword and hands control to HomeActivity.startNextStep
 * on success. Other buttons open phone registration or feedback, and a double-click guard in
 * onClick filters repeated taps.
 */
package com.alvevo.international.business.register.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.main.ui.HomeActivity;
import com.alvevo.international.data.account.LoginConfig;
import com.alvevo.international.util.ValidationUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.KeyboardUtils;
import com.alvevo.international.util.common.SoftKeyboardObserver;
import com.alvevo.international.widget.font.EditText;

/**
 * 邮箱登录界面
 **/
public class LoginForMailActivity extends BaseActivity implements View.OnClickListener {
    private EditText mailEdit;
    private EditText passwordEdit;

    private UserApi2 loginApi;
    /**
     * Holds the email read in nextStep; it is updated on every attempt, including ones that fail
     * validation.
     */
    private String mail;

    private View nextButton;

    @Override
    protected boolean shouldCheckRegistration() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_for_mail;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        loginApi = new UserApi2(activity);

        bindViews();

        // On each keyboard height change the next button slides from its current offset to minus
        // that height, so for a 700 px keyboard it moves up to -700. When the keyboard is hidden
        // it slides back to 0.
        SoftKeyboardObserver.attach(this, new SoftKeyboardObserver.KeyboardCallback() {
            @Override
            public void onKeyboardChanged(int height) {
                ViewUtils.animateTranslationAxis(nextButton,
                        1, nextButton.getTranslationY(), -height, 300);
            }

            @Override
            public void onKeyboardHidden() {
                ViewUtils.animateTranslationAxis(nextButton,
                        1, nextButton.getTranslationY(), 0, 300);
            }
        });
        // Runs after bindViews, so mailEdit is already bound when the saved email is restored.
        mailEdit.setText(LoginConfig.getEmail());
    }

    private void bindViews() {
        nextButton = findViewById(R.id.btn_next);
        mailEdit = (EditText) findViewById(R.id.edit_mail);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        // The keyboard's search action on the password field submits the form in the same way as
        // the next button.
        KeyboardUtils.setOnSearchAction(activity, passwordEdit, () -> nextStep());
        // Highlights the field's parent container while the email field has focus, and restores
        // the default background when focus leaves.
        mailEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ((View) mailEdit.getParent()).setBackgroundResource(R.drawable.bg_reg_edit_focused);
            } else {
                ((View) mailEdit.getParent()).setBackgroundResource(R.drawable.bg_edit_default);
            }
        });
        ViewUtils.addClearButton(mailEdit);
        ViewUtils.addClearButton(passwordEdit);

        final View feedBackImg = findViewById(R.id.btn_feedback);
        feedBackImg.setOnClickListener(this);
        ViewUtils.setActionBarItemBackground(feedBackImg, true);
        ViewUtils.setDefaultScaleTouchFeedback(feedBackImg);
        // Routes the next and phone-register buttons to onClick. The feedback button was wired
        // separately above.
        setOnClickListeners(this, R.id.btn_next, R.id.btn_phone_reg);
    }

    public void nextStep() {
        mail = mailEdit.getText().toString();
        // Email is checked first, then password. If either check fails, no request is sent.
        if (ValidationUtils.validateEmail(mail)) {
            String password = passwordEdit.getText().toString();
            if (ValidationUtils.validatePassword(password)) {
                ApiTask request = loginApi.loginByEmailPassword(mail, password)
                        .start(new ToastCallback() {
                            @Override
                            public void onSuccess(ApiResult result) {
                                super.onSuccess(result);
                                // The next screen is chosen by HomeActivity.startNextStep, not by
                                // this activity.
                                HomeActivity.startNextStep(LoginForMailActivity.this);
                            }

                            @Override
                            public void onFailure(ApiResult result, boolean showToast) {
                                super.onFailure(result, showToast);
                            }

                            @Override
                            public void onFinish(ApiTask task) {
                                super.onFinish(task);
                                // Each login task stays in the inherited requests list from the
                                // add below until onFinish removes it.
                                requests.remove(task);
                            }
                        });
                requests.add(request);
            }
        }
    }

    public void openPhoneRegister() {
        Intent intent = new Intent(activity, RegActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, Android reuses an existing RegActivity in the task,
        // clearing the activities above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishes this screen so that back does not return to email login.
        finish();
        fadeLeftTransition();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeLeftTransition();
    }

    @Override
    public void onClick(View v) {
        // Taps that isDoubleClick reports as repeats are dropped before dispatch.
        if (ViewUtils.isDoubleClick(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_next: // 下一步事件监听
                nextStep();
                break;
            case R.id.btn_phone_reg: // 使用手机号注册
                openPhoneRegister();
                break;
            case R.id.btn_feedback: // 反馈事件监听
                launch(FeedBackActivity.class);
                fadeRightTransition();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves whatever is typed, even invalid text, so the field is refilled the next time
        // initViews runs.
        LoginConfig.setEmail(mailEdit.getText().toString());
    }
}
