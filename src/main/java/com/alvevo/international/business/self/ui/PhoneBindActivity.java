/*
 * Binds a phone number, with its area code, to the account, or replaces the bound one. The area
 * code starts from LoginConfig, is replaced by the user's own area code when one is set, and can
 * be changed through AreaCodeActivity. setAreaCode applies the area code to the button text, the
 * field's length limit and the get-code check. getMsgCode and nextStep validate the number against
 * the current area code, then send a code or bind the account, leaving on success. The cooldown is
 * LoginConfig's auth-code countdown, shared with PhoneAuthActivity and synced on resume and on
 * DateEvents while resumed.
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
import com.alvevo.international.business.register.ui.AreaCodeActivity;
import com.alvevo.international.data.account.LoginConfig;
import com.alvevo.international.data.account.UserConfig;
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

public class PhoneBindActivity extends BaseActivity {
    private TextView areaCodeButton;
    private EditText phoneEdit;
    private EditText authCodeEdit;
    private TextView getCodeButton;
    private TextView nextButton;
    /**
     * Read from LoginConfig when the activity object is constructed; initViews may overwrite it
     * before any view uses it.
     */
    private String areaCode = LoginConfig.getAreaCode();
    private UserApi2 authService;

    private String phone;

    /**
     * -1 makes the first sync in onResume redraw the button unless the stored value is also -1.
     */
    private int countDown = -1;

    private void updateGetCodeEnabled(int length) {
        // The minimum length is 11 when isElevenDigitAreaCode accepts the current code, and 6
        // otherwise. For example, 10 digits keep the button disabled under an eleven-digit code
        // but enable it under any other code, provided no countdown is running.
        if(length >= (!StringUtils.isElevenDigitAreaCode(this.areaCode) ? 6 : 11) && this.countDown <= 0) {
            this.getCodeButton.setEnabled(true);
        } else {
            this.getCodeButton.setEnabled(false);
        }

    }

    // Applies the chosen area code and the phone length limit that goes with it
    private void setAreaCode(String code) {
        if(code != null) {
            this.areaCode = code;
            this.areaCodeButton.setText(code);
            if(StringUtils.isElevenDigitAreaCode(code)) {
                this.phoneEdit.setMaxLength(11);
                // Text already longer than 11 is cut here to its first 11 characters, with the
                // cursor placed after the last one; 14 typed digits keep only the first 11.
                if(this.phoneEdit.length() > 11) {
                    this.phoneEdit.setText(this.phoneEdit.getText().subSequence(0, 11));
                    this.phoneEdit.setSelection(11);
                }
            } else {
                // Other area codes allow up to 20 characters, and nothing is trimmed when
                // switching to them.
                this.phoneEdit.setMaxLength(20);
            }
            // Rechecks the button, because the minimum length depends on the area code just set.
            this.updateGetCodeEnabled(this.phoneEdit.length());
        }

    }

    private void setupViews() {
        this.nextButton = (TextView)this.findViewById(R.id.btn_next);
        this.areaCodeButton = (TextView)this.findViewById(R.id.btn_area_code);
        this.phoneEdit = (EditText)this.findViewById(R.id.edit_phone);
        this.authCodeEdit = (EditText)this.findViewById(R.id.edit_auth_code);
        // The keyboard's search action on the code field submits through nextStep with no view.
        KeyboardUtils.setOnSearchAction(this.activity, this.authCodeEdit, () -> nextStep(null));
        this.getCodeButton = (TextView)this.findViewById(R.id.btn_get_msg_code);
        // Highlights the number field's parent while it has focus, and restores the default
        // background on leaving.
        this.phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    ((View)PhoneBindActivity.this.phoneEdit.getParent()).setBackgroundResource(R.drawable.bg_reg_edit_focused);
                } else {
                    ((View)PhoneBindActivity.this.phoneEdit.getParent()).setBackgroundResource(R.drawable.bg_edit_default);
                }

            }
        });
        // Rechecks the button on every edit against the length threshold for the current area
        // code.
        this.phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PhoneBindActivity.this.updateGetCodeEnabled(s.length());
                super.onTextChanged(s, start, before, count);
            }
        });
        ViewUtils.addClearButton(this.phoneEdit);
        ViewUtils.addClearButton(this.authCodeEdit);
        // Called last, so the area code settled in initViews is shown and its limit applied once
        // all the views exist.
        this.setAreaCode(this.areaCode);
    }

    private void refreshGetCodeButton() {
        if(this.getCodeButton != null) {
            if(this.countDown <= 0) {
                // With no cooldown, enablement comes from the current length; during a cooldown
                // the button is disabled and shows the count, e.g. "42s".
                this.updateGetCodeEnabled(this.phoneEdit.length());
                this.getCodeButton.setText(R.string.btn_get_msg_code);
            } else {
                this.getCodeButton.setEnabled(false);
                this.getCodeButton.setText(this.countDown + "s");
            }
        }

    }

    private void syncCountDown() {
        int countDown = LoginConfig.getAuthCodeCountdown();
        // Redraws only when the stored countdown differs from the last value seen.
        if(this.countDown != countDown) {
            this.countDown = countDown;
            this.refreshGetCodeButton();
        }

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // A non-empty area code on the user replaces the LoginConfig default; this has to happen
        // before setupViews, which applies it.
        String userCode = UserConfig.getUser().getAreaCode();
        if(!TextUtils.isEmpty(userCode)) {
            this.areaCode = userCode;
        }

        this.authService = new UserApi2(this.activity);
        this.setupViews();
        // Move the next button above the soft keyboard while it is shown
        SoftKeyboardObserver.attach(this, new SoftKeyboardObserver.KeyboardCallback() {
            @Override
            public void onKeyboardChanged(int height) {
                ViewUtils.animateTranslationAxis(PhoneBindActivity.this.nextButton, 1, PhoneBindActivity.this.nextButton.getTranslationY(), -height, 300);
            }

            @Override
            public void onKeyboardHidden() {
                ViewUtils.animateTranslationAxis(PhoneBindActivity.this.nextButton, 1, PhoneBindActivity.this.nextButton.getTranslationY(), 0.0F, 300);
            }
        });
        // An empty phone on the stored user selects the bind title; otherwise the phone settings
        // title is used.
        this.setTitle(TextUtils.isEmpty(UserConfig.getUser().getPhone())?R.string.title_bind_phone:R.string.settings_subtitle_phone);
    }

    public void chooseAreaCode(View view) {
        ViewUtils.disableClickTemporarily(view);
        Intent intent = new Intent(this.activity, AreaCodeActivity.class);
        // Request code 1 is the value onActivityResult checks to pick up the chosen area code.
        this.startActivityForResult(intent, 1);
        this.fadeDownInTransition();
    }

    public void getMsgCode(View view) {
        ViewUtils.disableClickTemporarily(view);
        // The number is kept in phone; nothing is sent if validatePhone rejects it for the current
        // area code.
        this.phone = this.phoneEdit.getText().toString();
        if(ValidationUtils.validatePhone(this.areaCode, this.phone)) {
            ApiTask task = this.authService.sendPhoneCode(this.areaCode, this.phone).start(new ToastCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    // Marking the send and syncing at once puts the button into its countdown
                    // without waiting for the next DateEvent.
                    LoginConfig.markAuthCodeSent();
                    PhoneBindActivity.this.syncCountDown();
                    ToastHelper.show(R.string.toast_auth_code_msg_send_success);
                    super.onSuccess(result);
                }

                @Override
                public void onFinish(ApiTask task) {
                    super.onFinish(task);
                    PhoneBindActivity.this.requests.remove(task);
                }
            });
            this.requests.add(task);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_bind;
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    public void nextStep(View view) {
        ViewUtils.disableClickTemporarily(view);
        this.phone = this.phoneEdit.getText().toString();
        if(ValidationUtils.validatePhone(this.areaCode, this.phone)) {
            String authCode = this.authCodeEdit.getText().toString();
            if(ValidationUtils.validateAuthCode(authCode)) {
                // telAccount combines the area code and number into the account passed to
                // bindAccount with the typed code.
                ApiTask task = this.authService.bindAccount(UserApi2.telAccount(this.areaCode, this.phone), authCode).start(new ToastCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        super.onSuccess(result);
                        // A successful bind leaves through onBackPressed, so the leaving
                        // transition also plays.
                        PhoneBindActivity.this.onBackPressed();
                    }

                    @Override
                    public void onFinish(ApiTask task) {
                        super.onFinish(task);
                        PhoneBindActivity.this.requests.remove(task);
                    }
                });
                this.requests.add(task);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing "code" extra yields null, which setAreaCode ignores.
        if(resultCode == RESULT_OK && requestCode == 1) {
            this.setAreaCode(data.getStringExtra("code"));
        }

        // The base class receives every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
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
