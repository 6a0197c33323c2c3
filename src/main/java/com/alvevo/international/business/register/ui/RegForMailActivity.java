/*
 * Registers an account by email: the user types an address, asks for a code, then submits address
 * and code to log in and continue through HomeActivity.startNextStep. The resend countdown lives
 * in LoginConfig, not here. After a send succeeds it is marked there, and each DateEvent from the
 * EventBus, or a resume, pulls the current value into countDown and redraws the get-code button.
 * The typed address is saved to LoginConfig on pause and written back into the field at start.
 * Each API call is added to requests while it is in flight and removed in its onFinish.
 */
package com.alvevo.international.business.register.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.main.ui.HomeActivity;
import com.alvevo.international.data.account.LoginConfig;
import com.alvevo.international.model.event.DateEvent;
import com.alvevo.international.util.ValidationUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.KeyboardUtils;
import com.alvevo.international.util.common.SimpleTextWatcher;
import com.alvevo.international.util.common.SoftKeyboardObserver;
import com.alvevo.international.widget.font.EditText;
import com.alvevo.international.widget.toast.ToastHelper;

import org.greenrobot.eventbus.Subscribe;

public class RegForMailActivity extends BaseActivity implements View.OnClickListener{
    private EditText mailEdit;
    private EditText authCodeEdit;
    private String mail;
    private UserApi2 regPresenter;
    /**
     * Local copy of LoginConfig.getMailCodeCountdown(); zero or below means no countdown is
     * running. Starting at -1 makes the first sync redraw the button unless the stored value is
     * also -1.
     */
    private int countDown = -1;
    private ViewGroup bottomLayout;
    private TextView getCodeButton;

    /*=======================       View      ======================*/
    private void initViews(){
        bottomLayout = findViewById(R.id.layout_bottom);
        mailEdit = findViewById(R.id.edit_mail);
        authCodeEdit = findViewById(R.id.edit_auth_code);
        // The keyboard action on the code field submits exactly as the Next button does.
        KeyboardUtils.setOnSearchAction(activity, authCodeEdit, () -> nextStep());
        getCodeButton = findViewById(R.id.btn_get_msg_code);
        // Focus swaps the background of the field's parent container, not of the EditText itself.
        mailEdit.setOnFocusChangeListener((v,hasFocused) ->{
            if(hasFocused){
                ((View) mailEdit.getParent()).setBackgroundResource(R.drawable.bg_reg_edit_focused);
            }else{
                ((View) mailEdit.getParent()).setBackgroundResource(R.drawable.bg_edit_default);
            }
        });
        mailEdit.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-checks the button, so typing the "@" enables it at once when no
                // countdown is running.
                refreshGetCodeButton(s.length());
                super.onTextChanged(s, start, before, count);
            }
        });
        ViewUtils.addClearButton(mailEdit);
        ViewUtils.addClearButton(authCodeEdit);
        View feedBackBtn = findViewById(R.id.btn_feedback);
        feedBackBtn.setOnClickListener(this);
        ViewUtils.setActionBarItemBackground(feedBackBtn,true);
        ViewUtils.setDefaultScaleTouchFeedback(feedBackBtn);
        // All five ids go to onClick below, together with the feedback button set above.
        setOnClickListeners(this, R.id.btn_next, R.id.btn_agreement, R.id.btn_mail_login, R.id.btn_phone_reg, R.id.btn_get_msg_code);
    }

    private void refreshGetCodeButton(int length){
        // The button is enabled only if the text contains "@" and no countdown is running; "a@b"
        // with countDown 30 stays disabled, and with countDown 0 it is enabled.
        if(mailEdit.getText().toString().contains("@") && countDown <= 0){
            getCodeButton.setEnabled(true);
        }else{
            getCodeButton.setEnabled(false);
        }
    }

    /**
     * A running countdown shows as seconds with the button disabled (42 gives "42s"). At zero or
     * below, the default label comes back and the address decides the enabled state.
     */
    private void refreshCountDownText(){
        if(getCodeButton != null){
            if(countDown <= 0){
                refreshGetCodeButton(mailEdit.getText().length());
                getCodeButton.setText(R.string.btn_get_msg_code);
            }else{
                getCodeButton.setEnabled(false);
                getCodeButton.setText(countDown + "s");
            }
        }
    }

    private void syncCountDown(){
        int newCountDown = LoginConfig.getMailCodeCountdown();
        // The button is redrawn only when the value changed, so repeated events with the same
        // number (for example 42 then 42) leave the label alone, while 42 then 41 redraws it.
        if(countDown != newCountDown){
            countDown = newCountDown;
            refreshCountDownText();
        }
    }
    /*=======================       View      ======================*/

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reg_for_mail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        regPresenter = new UserApi2(activity);
        initViews();
        // While the keyboard is open the bottom layout slides up by the keyboard height over 300
        // ms, starting from its current offset. When the keyboard hides, it slides back to 0.
        SoftKeyboardObserver.attach(this, new SoftKeyboardObserver.KeyboardCallback() {
            @Override
            public void onKeyboardChanged(final int keyboardHeight) {
                ViewUtils.animateTranslationAxis(bottomLayout, 1, bottomLayout.getTranslationY(), -keyboardHeight, 300);
            }

            @Override
            public void onKeyboardHidden() {
                ViewUtils.animateTranslationAxis(bottomLayout, 1, bottomLayout.getTranslationY(), 0, 300);
            }
        });
        // The text watcher was added in initViews() before this line, so restoring the saved
        // address also sets the get-code button's enabled state.
        mailEdit.setText(LoginConfig.getEmail());
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Subscribe
    public void onCountDown(DateEvent event){
        // Ticks that arrive while the screen is not resumed are skipped; onResume() calls
        // syncCountDown() to catch up.
        if(resumed){
            syncCountDown();
        }
    }

    @Override
    protected boolean shouldCheckRegistration(){
        return false;
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncCountDown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the address so that initViews() can put it back when the screen is shown again.
        LoginConfig.setEmail(mailEdit.getText().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        fadeLeftTransition();
    }

    @Override
    public void onClick(View v) {
        // Taps that ViewUtils.isDoubleClick reports as repeats are dropped, so a fast double tap
        // cannot send two requests.
        if(!ViewUtils.isDoubleClick(v)) {
            switch (v.getId()){
                case R.id.btn_next:
                    nextStep();
                    break;
                case R.id.btn_get_msg_code:
                    getMsgCode();
                    break;
                case R.id.btn_agreement:
                    openAgreement();
                    break;
                case R.id.btn_mail_login:
                    goToMailLogin();
                    break;
                case R.id.btn_phone_reg:
                    goToPhoneRegister();
                    break;
                case R.id.btn_feedback:{
                    launch(FeedBackActivity.class);
                    fadeDownInTransition();
                    break;
                }
                default:break;
            }
        }
    }

    public void goToPhoneRegister(){
        Intent intent = new Intent(activity,RegActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing RegActivity on the back stack is reused and
        // everything above it is cleared. finish() then also removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
        fadeLeftTransition();
    }

    public void getMsgCode(){
        mail = mailEdit.getText().toString();
        // If the address fails validation, no request is made and the countdown is untouched.
        if(ValidationUtils.validateEmail(mail)) {
            ApiTask apiTask = regPresenter.sendEmailCode(mail)
                    .start(new ToastCallback() {
                        @Override
                        public void onSuccess(ApiResult result) {
                            super.onSuccess(result);
                            // The send is marked first so that the following syncCountDown() reads
                            // the new countdown and disables the button.
                            LoginConfig.markMailCodeSent();
                            RegForMailActivity.this.syncCountDown();
                            ToastHelper.show(R.string.toast_mail_auth_code_msg_send_success);
                        }
                        @Override
                        public void onFinish(ApiTask task){
                            super.onFinish(task);
                            requests.remove(task);
                        }
                    });
            requests.add(apiTask);
        }
    }

    public void nextStep(){
        mail = mailEdit.getText().toString();
        if(ValidationUtils.validateEmail(mail)) {
            String authCode = authCodeEdit.getText().toString();
            // The code is checked only after the address passes, and both must be valid before the
            // login request goes out.
            if(ValidationUtils.validateAuthCode(authCode)){
                ApiTask apiTask = regPresenter.loginByEmailCode(mail, authCode)
                        .start(new ToastCallback() {
                            @Override
                            public void onSuccess(ApiResult result) {
                                super.onSuccess(result);
                                // On success the flow moves on through HomeActivity.startNextStep;
                                // this activity does not call finish() here.
                                HomeActivity.startNextStep(RegForMailActivity.this);
                            }

                            @Override
                            public void onFinish(ApiTask task){
                                super.onFinish(task);
                                requests.remove(task);
                            }
                        });
                requests.add(apiTask);
            }
        }
    }

    public void goToMailLogin(){
        // Unlike goToPhoneRegister(), this screen stays on the back stack.
        startActivity(new Intent(activity, LoginForMailActivity.class));
        fadeRightTransition();
    }

    public void openAgreement(){
        startActivity((new Intent(activity, AgreementActivity.class)));
        fadeDownInTransition();
    }

}
