/*
 * Verifies the user's bound phone before a password reset. getMsgCode sends a code to the phone
 * stored in UserConfig. nextStep checks the typed code and, on success, opens
 * PasswordSettingActivity in reset mode with that code and closes itself. The resend cooldown is
 * the auth-code countdown kept in LoginConfig, the same one PhoneBindActivity reads and marks, so
 * a code sent from either screen blocks the button on both. syncCountDown runs on resume and on
 * each DateEvent while resumed.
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

public class PhoneAuthActivity extends BaseActivity {
    private UserApi2 authService;
    private EditText authCodeEdit;
    private TextView nextButton;
    private TextView getCodeButton;

    /**
     * Last countdown copied from LoginConfig; -1 makes the first sync redraw the button unless the
     * stored value is also -1.
     */
    private int countDown = -1;

    /**
     * Holds the code from the last submit so the success callback can pass it on to the password
     * screen.
     */
    private String authCode;

    private void setupViews() {
        this.nextButton = (TextView)this.findViewById(R.id.btn_next);
        this.authCodeEdit = (EditText)this.findViewById(R.id.edit_auth_code);
        // The keyboard's search action on the code field submits through nextStep with no view.
        KeyboardUtils.setOnSearchAction(this.activity, this.authCodeEdit, () -> nextStep(null));
        this.getCodeButton = (TextView)this.findViewById(R.id.btn_get_msg_code);
        ((TextView)this.findViewById(R.id.tv_current_phone)).setText(this.getString(R.string.tip_phone_receiver_auth_phone, UserConfig.getUser().getDisplayPhone()));
        ViewUtils.addClearButton(this.authCodeEdit);
    }

    private void refreshGetCodeButton() {
        if(this.getCodeButton != null) {
            // There is no input to check before requesting, so the button is enabled whenever no
            // countdown is running.
            if(this.countDown <= 0) {
                this.getCodeButton.setEnabled(true);
                this.getCodeButton.setText(R.string.btn_get_msg_code);
            } else {
                this.getCodeButton.setEnabled(false);
                this.getCodeButton.setText(this.countDown + "s");
            }
        }

    }

    private void syncCountDown() {
        int countDown = LoginConfig.getAuthCodeCountdown();
        // Redraws only on change: 30 then 29 redraws, but 29 followed by 29 does nothing.
        if(this.countDown != countDown) {
            this.countDown = countDown;
            this.refreshGetCodeButton();
        }

    }

    // Only a user with a bound phone can be verified here
    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        User user = UserConfig.getUser();
        // Finishes when there is no user or the user has no phone; otherwise the base class
        // decides.
        return user != null && !TextUtils.isEmpty(user.getPhone())?super.shouldFinishOnCreate(savedInstanceState):true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.authService = new UserApi2(this.activity);
        this.setupViews();
        // Move the next button above the soft keyboard while it is shown
        SoftKeyboardObserver.attach(this, new SoftKeyboardObserver.KeyboardCallback() {
            @Override
            public void onKeyboardChanged(int height) {
                ViewUtils.animateTranslationAxis(PhoneAuthActivity.this.nextButton, 1, PhoneAuthActivity.this.nextButton.getTranslationY(), -height, 300);
            }

            @Override
            public void onKeyboardHidden() {
                ViewUtils.animateTranslationAxis(PhoneAuthActivity.this.nextButton, 1, PhoneAuthActivity.this.nextButton.getTranslationY(), 0.0F, 300);
            }
        });
    }

    public void getMsgCode(View view) {
        ViewUtils.disableClickTemporarily(view);
        User user = UserConfig.getUser();
        // Nothing is validated here, because the code goes to the phone already stored on the
        // account.
        ApiTask task = this.authService.sendAuthCode(user.getPhone()).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                LoginConfig.markAuthCodeSent();
                // Syncing right after marking the send starts the countdown label at once rather
                // than at the next DateEvent.
                PhoneAuthActivity.this.syncCountDown();
                ToastHelper.show(R.string.toast_auth_code_msg_send_success);
                super.onSuccess(result);
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                PhoneAuthActivity.this.requests.remove(task);
            }
        });
        this.requests.add(task);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_auth;
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    public void nextStep(View view) {
        ViewUtils.disableClickTemporarily(view);
        this.authCode = this.authCodeEdit.getText().toString();
        if(ValidationUtils.validateAuthCode(this.authCode)) {
            ApiTask task = this.authService.checkAuthCode(UserConfig.getUser().getPhone(), this.authCode).start(new ToastCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    // The code is passed as "authCode", which PasswordSettingActivity uses to
                    // enter reset mode and sends with setPassword; accountType 0 equals that
                    // screen's own default.
                    Intent intent = new Intent(PhoneAuthActivity.this.activity, PasswordSettingActivity.class);
                    intent.putExtra("authCode", PhoneAuthActivity.this.authCode);
                    intent.putExtra("accountType", 0);
                    PhoneAuthActivity.this.startActivity(intent);
                    // Finishing here means that going back from the password screen skips this
                    // verification step.
                    PhoneAuthActivity.this.finish();
                    PhoneAuthActivity.this.fadeRightTransition();
                    super.onSuccess(result);
                }

                @Override
                public void onFinish(ApiTask task) {
                    super.onFinish(task);
                    PhoneAuthActivity.this.requests.remove(task);
                }
            });
            this.requests.add(task);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.fadeLeftTransition();
    }

    @Subscribe
    public void onCountDown(DateEvent event) {
        // Events while not resumed are dropped; onResume catches up with one sync.
        if(this.resumed) {
            this.syncCountDown();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.syncCountDown();
    }
}
