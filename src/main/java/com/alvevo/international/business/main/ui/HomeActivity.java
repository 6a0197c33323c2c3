package com.alvevo.international.business.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.RegStep;

/**
 * The launcher and the logged-out landing. Opened plainly it goes on to the next screen the user
 * needs (registration, its unfinished step, or MainActivity). Opened with "clearTop" (back from
 * registration, or after logout) it shows the landing, whose buttons open registration and the
 * profile previews.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts the screen the user needs next: RegActivity without a token, then the first
     * unfinished registration step (EditRegInfoActivity, AuthPhotoActivity, PayActivity), else
     * MainActivity on its first page. The new screen starts a fresh task.
     */
    public static void startNextStep(BaseActivity activity) {
        Intent intent;
        if (!UserConfig.isLoggedIn()) {
            intent = new Intent().setClassName(activity, REG_PACKAGE + "RegActivity");
        } else {
            RegStep step = UserConfig.getRegStep();
            if (!step.isUserInfo()) {
                intent = new Intent().setClassName(activity, REG_PACKAGE + "EditRegInfoActivity");
            } else if (!step.isImageAuth()) {
                intent = new Intent().setClassName(activity, REG_PACKAGE + "AuthPhotoActivity");
            } else if (!step.isPay()) {
                intent = new Intent().setClassName(activity, REG_PACKAGE + "PayActivity");
            } else {
                intent = new Intent(activity, MainActivity.class);
                intent.putExtra("initFragmentIndex", 0);
            }
        }
        if (intent.getComponent() != null && !MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent.putExtra("clearTop", true);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.fadeRightTransition();
    }

    @Override
    protected boolean shouldCheckRegistration() {
        // The landing itself is where the registration gate sends users; it must not gate itself.
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setOnClickListeners(this, R.id.btn_register, R.id.btn_preview_men, R.id.btn_preview_women);
        if (!getIntent().getBooleanExtra("clearTop", false)) {
            startNextStep(this);
            // A tapped push notification starts the launcher with the push's data as extras.
            if (getIntent().getExtras() != null && com.alvevo.international.data.account.UserConfig.isLoggedIn()) {
                com.alvevo.international.component.push.PushHelper.handleNotificationBundle(getIntent().getExtras());
            }
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_register) {
            startActivity(new Intent().setClassName(this, REG_PACKAGE + "RegActivity"));
            fadeRightTransition();
        } else if (id == R.id.btn_preview_men || id == R.id.btn_preview_women) {
            Intent intent = new Intent().setClassName(this, REG_PACKAGE + "PreviewActivity");
            intent.putExtra("sex", id == R.id.btn_preview_men ? 1 : 0);
            startActivity(intent);
            fadeRightTransition();
        }
    }
}
