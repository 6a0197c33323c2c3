/*
 * Sets or resets the account password from two matching entries. A non-empty "authCode" extra, as
 * PhoneAuthActivity passes after a verified code, puts the screen in reset mode; without it, the
 * screen is in setup mode. Both modes call setPassword with that code and the "accountType" extra.
 * On success, reset mode shows a delayed toast and goes back, while setup mode posts an EmptyEvent
 * and finishes with RESULT_OK for the caller.
 */
package com.alvevo.international.business.self.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.model.event.EmptyEvent;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ValidationUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.SimpleTextWatcher;
import com.alvevo.international.util.common.SoftKeyboardObserver;
import com.alvevo.international.widget.font.EditText;
import com.alvevo.international.widget.toast.ToastHelper;

import org.greenrobot.eventbus.EventBus;

public class PasswordSettingActivity extends BaseActivity {
    EditText passwordEdit;
    EditText passwordConfirmEdit;
    View nextButton;

    /**
     * True when an auth code came with the intent; read by setupViews to adjust the views and by
     * the success callback to choose how to leave.
     */
    private boolean resetMode;
    private UserApi2 authService;
    private String authCode;
    /**
     * Taken from the "accountType" extra, 0 when absent, and passed unchanged to setPassword.
     */
    private int accountType;

    private void setupViews() {
        this.nextButton = this.findViewById(R.id.btn_next);
        this.passwordEdit = (EditText)this.findViewById(R.id.edit_password);
        this.passwordConfirmEdit = (EditText)this.findViewById(R.id.edit_password_auth);
        if(this.resetMode) {
            // Reset mode hides the tip and its divider line and uses the new-password hint.
            this.findViewById(R.id.tv_tip).setVisibility(View.GONE);
            this.findViewById(R.id.tv_tip_line).setVisibility(View.GONE);
            this.passwordEdit.setHint(R.string.hint_reg_new_password);
        }

        this.bindClearButton(this.passwordEdit);
        this.bindClearButton(this.passwordConfirmEdit);
        // Move the next button above the soft keyboard while it is shown
        SoftKeyboardObserver.attach(this, new SoftKeyboardObserver.KeyboardCallback() {
            @Override
            public void onKeyboardChanged(int height) {
                ViewUtils.animateTranslationAxis(PasswordSettingActivity.this.nextButton, 1, PasswordSettingActivity.this.nextButton.getTranslationY(), -height, 300);
            }

            @Override
            public void onKeyboardHidden() {
                ViewUtils.animateTranslationAxis(PasswordSettingActivity.this.nextButton, 1, PasswordSettingActivity.this.nextButton.getTranslationY(), 0.0F, 300);
            }
        });
    }

    // Shows a clear icon on the right while the field has text
    void bindClearButton(final EditText editText) {
        // Tapping the right compound drawable empties the field, which in turn makes the watcher
        // below remove the icon.
        editText.setOnCompoundRightClickListener(editText1 -> editText1.setText(""));
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compound drawables come in left, top, right, bottom order, so index 2 is the
                // right-hand clear icon.
                Drawable[] d = editText.getCompoundDrawables();
                // The drawables are replaced only when the icon must appear or disappear, so
                // further typing does not reset them: an edit from empty to "a" adds the icon, and
                // one from "a" to empty removes it.
                if (s.length() > 0 && d[2] == null) {
                    d[2] = getResources().getDrawable(R.drawable.ic_reg_edit_clear);
                    editText.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], d[2], d[3]);
                } else if (s.length() == 0 && d[2] != null) {
                    d[2] = null;
                    editText.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], d[2], d[3]);
                }
            }
        });
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // The extras must be read before setupViews, because resetMode decides which views it
        // hides and which hint it sets.
        this.authCode = this.getIntent().getStringExtra("authCode");
        this.accountType = this.getIntent().getIntExtra("accountType", 0);
        this.resetMode = StringUtils.isNotEmpty((CharSequence) this.authCode);
        this.authService = new UserApi2(this.activity);
        this.setupViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_setting;
    }

    public void nextStep(View view) {
        ViewUtils.disableClickTemporarily(view);
        String password = this.passwordEdit.getText().toString();
        // The password is validated on its own first, then compared with the confirmation; a
        // failure at either stage sends no request.
        if(ValidationUtils.validatePassword(password)) {
            if(ValidationUtils.validatePasswordMatch(password, this.passwordConfirmEdit.getText().toString())) {

                ApiTask task = this.authService.setPassword(password, this.authCode, this.accountType).start(new ToastCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        if(PasswordSettingActivity.this.resetMode) {
                            // The toast is scheduled with a delay while the screen goes back,
                            // rather than shown at once.
                            ToastHelper.showDelayed(R.string.toast_password_modify_success, 500L);
                            PasswordSettingActivity.this.onBackPressed();
                        } else {
                            // Subscribers on the default EventBus are notified before the screen
                            // closes.
                            EventBus.getDefault().post(new EmptyEvent());
                            // Returned to the caller in setup mode.
                            PasswordSettingActivity.this.setResult(RESULT_OK);
                            PasswordSettingActivity.this.finish();
                            PasswordSettingActivity.this.fadeLeftTransition();
                        }

                        // The base callback runs after the mode-specific handling in both
                        // branches.
                        super.onSuccess(result);
                    }

                    @Override
                    public void onFinish(ApiTask task) {
                        super.onFinish(task);
                        PasswordSettingActivity.this.requests.remove(task);
                    }
                });
                this.requests.add(task);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.fadeLeftTransition();
    }
}
