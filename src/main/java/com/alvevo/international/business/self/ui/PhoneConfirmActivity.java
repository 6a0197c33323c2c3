/*
 * Shows the phone number currently bound to the account, with a button that leads to
 * PhoneBindActivity to change it. When the account has no phone, creation is redirected straight
 * to PhoneBindActivity and this screen finishes. The displayed number is read from UserConfig on
 * every resume.
 */
package com.alvevo.international.business.self.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.ViewUtils;

public class PhoneConfirmActivity extends BaseActivity {
    private TextView currentPhoneView;

    private void setupViews() {
        this.currentPhoneView = (TextView)this.findViewById(R.id.tv_current_phone);
    }

    private void showCurrentPhone() {
        String currentPhone = UserConfig.getUser().getDisplayPhone();
        this.currentPhoneView.setText(this.getString(R.string.tip_phone_current, currentPhone));
    }

    // Without a bound phone there is nothing to confirm, so go straight to binding
    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        // Starts true, so a missing user also finishes the screen; only a user who has a phone
        // defers to the base class decision.
        boolean finish = true;
        User user = UserConfig.getUser();
        if(user != null) {
            if(TextUtils.isEmpty(user.getPhone())) {
                this.launch(PhoneBindActivity.class);
                this.fadeRightTransition();
            } else {
                finish = super.shouldFinishOnCreate(savedInstanceState);
            }
        }

        return finish;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.setupViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_phone;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.fadeLeftTransition();
    }

    public void onNext(View view) {
        ViewUtils.disableClickTemporarily(view);
        this.startActivity(new Intent(this.activity, PhoneBindActivity.class));
        this.fadeRightTransition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the user again on resume, not once in initViews, lets the text show a number
        // bound in PhoneBindActivity once the stored user holds it.
        this.showCurrentPhone();
    }
}
