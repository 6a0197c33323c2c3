/*
 * Shows the email currently bound to the account, with a button that leads to MailBindActivity to
 * change it. When the account has no email, creation is redirected straight to MailBindActivity
 * and this screen finishes. The displayed address is read from UserConfig on every resume.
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

public class MailConfirmActivity extends BaseActivity {
    private TextView currentMailView;

    private void setupViews() {
        this.currentMailView = (TextView)this.findViewById(R.id.tv_current_mail);
    }

    private void showCurrentMail() {
        this.currentMailView.setText(this.getString(R.string.tip_mail_current, UserConfig.getUser().getDisplayEmail()));
    }

    // Without a bound mail there is nothing to confirm, so go straight to binding
    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        // Starts true, so a missing user also finishes the screen; only a user who has an email
        // defers to the base class decision.
        boolean finish = true;
        User user = UserConfig.getUser();
        if(user != null) {
            if(TextUtils.isEmpty(user.getEmail())) {
                this.launch(MailBindActivity.class);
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
        return R.layout.activity_confirm_mail;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.fadeLeftTransition();
    }

    public void onNext(View view) {
        ViewUtils.disableClickTemporarily(view);
        this.startActivity(new Intent(this.activity, MailBindActivity.class));
        this.fadeRightTransition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the user again on resume, rather than once in initViews, lets the text show a
        // change made in MailBindActivity once the stored user holds it.
        this.showCurrentMail();
    }
}
