/*
 * Shows the registration-complete screen with a choice of two exits. The continue handler tracks
 * the choice and opens EditUserInfoActivity with clearTop set. The end handler tracks the opposite
 * choice and opens MainActivity in a cleared task. Both disable the tapped view temporarily and
 * finish this screen. onFirstFocus fixes the header image height from its measured width.
 */
package com.alvevo.international.business.register.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.business.self.ui.EditUserInfoActivity;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.analytics.AnalyticsEvents;

public class RegCompleteActivity extends BaseActivity {
    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        final View continueButton = findViewById(R.id.onClickContinue);
        final View endButton = findViewById(R.id.onClickEnd);
        ViewUtils.setDefaultScaleTouchFeedback(continueButton);
        ViewUtils.setDefaultScaleTouchFeedback(endButton);
    }

    @Override
    protected boolean shouldCheckRegistration() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reg_complete;
    }

    @Override
    protected void onFirstFocus() {
        // Runs at first focus, when the image has a measured width. Its height is width × 471 /
        // 640 with integer division, so a width of 1080 gives 508680 / 640 = 794. Setting both the
        // minimum and maximum height pins it to that value.
        ImageView imageView = (ImageView) findViewById(R.id.iv_bg); // 设置ImageView的高度
        int width = imageView.getWidth();
        int height = width * 471 / 640;
        imageView.setMinimumHeight(height);
        imageView.setMaxHeight(height);

        // The base onFirstFocus runs only after the image is resized.
        super.onFirstFocus();
    }

    public void onClickContinue(View view) {
        ViewUtils.disableClickTemporarily(view);
        AnalyticsEvents.trackCompleteInfo(activity, true);
        Intent intent = new Intent(activity, EditUserInfoActivity.class);
        intent.putExtra("clearTop", true);
        startActivity(intent);
        fadeRightTransition();
        finish();
    }

    public void onClickEnd(View view) {
        ViewUtils.disableClickTemporarily(view);
        AnalyticsEvents.trackCompleteInfo(activity, false);
        Intent intent = new Intent(activity, MainActivity.class);
        // Clearing the task makes MainActivity the root, so back cannot return to registration.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        fadeRightTransition();
        finish();
    }
}
