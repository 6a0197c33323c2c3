/*
 * Feedback form that sends a message, a phone number and a contact detail to the server, then
 * closes on success. The phone field is prefilled from the logged-in user, if one is stored. While
 * the soft keyboard is open, the scroll view's height is reduced by the keyboard height, and it is
 * restored when the keyboard hides. Both resizes use the height captured on first focus, and a new
 * resize cancels any that is still running.
 */
package com.alvevo.international.business.register.ui;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.api.UserApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.SoftKeyboardObserver;
import com.alvevo.international.widget.font.EditText;
import com.alvevo.international.widget.toast.ToastHelper;

public class FeedBackActivity extends BaseActivity implements SoftKeyboardObserver.KeyboardCallback {
    private EditText contentInput;
    private EditText phoneInput;
    private EditText contactInput;

    /**
     * Full height of the scroll view, read in onFirstFocus after layout. It stays 0 until then.
     */
    private int scrollHeight;
    private View scrollView;
    private ValueAnimator scrollAnimator;

    private void fillUserPhone()
    {
        User user = UserConfig.getUser();
        if(user != null)
        {
            phoneInput.setText(user.getDisplayPhone());
        }
    }

    @Override
    public void onKeyboardChanged(int height) {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        // Shrinks from the full height. For example, a height of 1600 with a 700 keyboard animates
        // to 900, with a duration of 200.
        scrollAnimator = ViewUtils.animateLayoutHeight(scrollView, scrollHeight, scrollHeight - height, 200);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentInput = findViewById(R.id.edit_content);
        phoneInput = findViewById(R.id.edit_contact_phone);
        contactInput = findViewById(R.id.edit_contact);

        scrollView = findViewById(R.id.scroll_view);

        View submit = findViewById(R.id.submit);
        ViewUtils.setActionBarItemBackground(submit, true);
        ViewUtils.setDefaultScaleTouchFeedback(submit);

        SoftKeyboardObserver.attach(this, this);

        fillUserPhone();
    }

    @Override
    protected boolean shouldCheckRegistration() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
        scrollHeight = scrollView.getHeight();
    }

    @Override
    public void onKeyboardHidden() {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        // Skipped until the full height is known.
        if (scrollHeight > 0) {
            scrollAnimator = ViewUtils.animateHeight(scrollView, scrollHeight, 300);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeDownOutTransition();
    }

    public void submit(View v) {
        ViewUtils.disableClickTemporarily(v);
        String content = StringUtils.normalize(contentInput.getText().toString());
        if (StringUtils.isEmpty((CharSequence) content)) {
            ToastHelper.showError(R.string.toast_feedback_content_null);
            return;
        }

        String phone = StringUtils.normalize(phoneInput.getText().toString());
        // The second argument is true only when the normalised phone is exactly 11 characters
        // long.
        if (!StringUtils.isPhoneValid(phone, phone.length() == 11)) {
            ToastHelper.showError(R.string.toast_reg_phone_invalid);
            return;
        }

        String contact = StringUtils.normalize(contactInput.getText().toString());
        if (StringUtils.isEmpty((CharSequence) contact)) {
            ToastHelper.showError(R.string.toast_feedback_contact_null);
            return;
        }

        // Reached only once content, phone and contact all pass their checks. On success, the
        // server message is toasted after a 500 delay, and the screen closes through
        // onBackPressed, which also plays its exit transition.
        ApiTask apiTask = new UserApi(activity).feedback(content, phone, contact).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                ToastHelper.showDelayed(result.getMessage(), 500L);
                FeedBackActivity.this.onBackPressed();
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                requests.remove(task);
            }
        });
        requests.add(apiTask);
    }
}
