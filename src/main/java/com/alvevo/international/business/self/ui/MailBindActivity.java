/*
 * Binds a new email address to the signed-in account, or replaces the current one, in two steps.
 * getMsgCode sends a verification code to the typed address, and nextStep submits the address and
 * code through bindAccount, then leaves the screen on success. The resend cooldown is kept in
 * LoginConfig, not in the activity. syncCountDown copies it into the local countDown on resume and
 * on each DateEvent received while resumed, and refreshGetCodeButton redraws the button from that
 * copy. Each started ApiTask is added to the inherited requests list and removed again in its
 * onFinish.
 */
package com.alvevo.international.business.self.ui;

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
import com.alvevo.international.model.event.DateEvent;
import com.alvevo.international.util.ValidationUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.KeyboardUtils;
import com.alvevo.international.util.common.SimpleTextWatcher;
import com.alvevo.international.util.common.SoftKeyboardObserver;
import com.alvevo.international.widget.font.EditText;
import com.alvevo.international.widget.toast.ToastHelper;

import org.greenrobot.eventbus.Subscribe;

public class MailBindActivity extends BaseActivity {
    private UserApi2 authService;
    private EditText mailEdit;
    private EditText authCodeEdit;
    private TextView nextButton;
    private TextView getCodeButton;

    /**
     * Last countdown value read from LoginConfig; zero or below means a code may be requested.
     * Starting at -1 makes the first sync in onResume redraw the button for any stored value other
     * than -1.
     */
    private int countDown = -1;

    private String mail;

    /**
     * The button is enabled only when the typed text contains "@" and no countdown is running; the
     * length argument is not consulted. For example, "a@b" with countDown 0 enables it, while the
     * same text with countDown 12 keeps it disabled.
     */
    private void updateGetCodeEnabled(int length) {
        if (mailEdit.getText().toString().contains("@") && countDown <= 0) {
            this.getCodeButton.setEnabled(true);
        } else {
            this.getCodeButton.setEnabled(false);
        }
    }

    private void setupViews() {
        this.nextButton = (TextView)this.findViewById(R.id.btn_next);
        this.mailEdit = (EditText)this.findViewById(R.id.edit_mail);
        this.authCodeEdit = (EditText)this.findViewById(R.id.edit_auth_code);
        // The keyboard's search action on the code field submits the form, calling nextStep with
        // no view.
        KeyboardUtils.setOnSearchAction(this.activity, this.authCodeEdit, () -> nextStep(null));
        this.getCodeButton = (TextView)this.findViewById(R.id.btn_get_msg_code);
        // Highlights the field's parent container while the field has focus, and restores the
        // default background when focus leaves.
        this.mailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((View)MailBindActivity.this.mailEdit.getParent()).setBackgroundResource(R.drawable.bg_reg_edit_focused);
                } else {
                    ((View)MailBindActivity.this.mailEdit.getParent()).setBackgroundResource(R.drawable.bg_edit_default);
                }

            }
        });
        // Re-evaluates the get-code button on every edit, so it tracks whether the address
        // contains "@".
        this.mailEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MailBindActivity.this.updateGetCodeEnabled(s.length());
                super.onTextChanged(s, start, before, count);
            }
        });
        ViewUtils.addClearButton(this.mailEdit);
        ViewUtils.addClearButton(this.authCodeEdit);
    }

    private void refreshGetCodeButton() {
        if(this.getCodeButton != null) {
            // With no cooldown the label returns to the normal text and enablement depends on the
            // address again; during a cooldown the button is disabled and shows the remaining
            // count, e.g. "42s".
            if(this.countDown <= 0) {
                this.updateGetCodeEnabled(this.mailEdit.getText().length());
                this.getCodeButton.setText(R.string.btn_get_msg_code);
            } else {
                this.getCodeButton.setEnabled(false);
                this.getCodeButton.setText(this.countDown + "s");
            }
        }

    }

    private void syncCountDown() {
        int countDown = LoginConfig.getMailCodeCountdown();
        // Redraws only when the stored value differs, so repeated events with an unchanged
        // countdown cause no UI work.
        if(this.countDown != countDown) {
            this.countDown = countDown;
            this.refreshGetCodeButton();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.authService = new UserApi2(this.activity);
        this.setupViews();
        // Move the next button above the soft keyboard while it is shown
        SoftKeyboardObserver.attach(this, new SoftKeyboardObserver.KeyboardCallback() {
            @Override
            public void onKeyboardChanged(int height) {
                // Starts from the button's current translation, so a keyboard height change during
                // an animation continues from where the button already is.
                ViewUtils.animateTranslationAxis(MailBindActivity.this.nextButton, 1, MailBindActivity.this.nextButton.getTranslationY(), -height, 300);
            }

            @Override
            public void onKeyboardHidden() {
                ViewUtils.animateTranslationAxis(MailBindActivity.this.nextButton, 1, MailBindActivity.this.nextButton.getTranslationY(), 0.0F, 300);
            }
        });
        // An empty email on the stored user selects the bind title; any existing address selects
        // the change title.
        this.setTitle(TextUtils.isEmpty(UserConfig.getUser().getEmail())?R.string.title_bind_mail:R.string.title_change_mail);
    }

    public void getMsgCode(View view) {
        ViewUtils.disableClickTemporarily(view);
        // The address is kept in mail at the moment of the request; nothing is sent when
        // validation rejects it.
        this.mail = this.mailEdit.getText().toString();
        if(ValidationUtils.validateEmail(this.mail)) {
            ApiTask task = this.authService.sendEmailCode(this.mail).start(new ToastCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    // Recording the send and syncing at once switches the button into its
                    // countdown immediately instead of at the next DateEvent.
                    LoginConfig.markMailCodeSent();
                    MailBindActivity.this.syncCountDown();
                    ToastHelper.show(R.string.toast_mail_auth_code_msg_send_success);
                    super.onSuccess(result);
                }

                @Override
                public void onFinish(ApiTask task) {
                    super.onFinish(task);
                    // Drops the finished task from the list it was added to just after start.
                    MailBindActivity.this.requests.remove(task);
                }
            });
            this.requests.add(task);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mail_bind;
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    public void nextStep(View view) {
        ViewUtils.disableClickTemporarily(view);
        this.mail = this.mailEdit.getText().toString();
        // The address is checked first and then the code; if either fails, no request is made.
        if(ValidationUtils.validateEmail(this.mail)) {
            String authCode = this.authCodeEdit.getText().toString();
            if(ValidationUtils.validateAuthCode(authCode)) {
                ApiTask task = this.authService.bindAccount(UserApi2.mailAccount(this.mail), authCode).start(new ToastCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        super.onSuccess(result);
                        // A successful bind leaves through onBackPressed, so the same leaving
                        // transition plays as for a manual back press.
                        MailBindActivity.this.onBackPressed();
                    }

                    @Override
                    public void onFinish(ApiTask task) {
                        super.onFinish(task);
                        MailBindActivity.this.requests.remove(task);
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

    @Subscribe
    public void onCountDown(DateEvent event) {
        // Ticks that arrive while the screen is not resumed are ignored; onResume catches up with
        // a single sync.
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
