/*
 * Shows the registration agreement in a WebActivity. It loads the URL passed as "agreement" or, if
 * that is missing or empty, the alternate API base URL followed by "userProtocol". The title is
 * always blanked, and going back adds a fade-down transition.
 */
package com.alvevo.international.business.register.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.alvevo.international.R;
import com.alvevo.international.business.other.ui.WebActivity;

/**
 * 注册页面 -> 注册协议
 */
public class AgreementActivity extends WebActivity {

    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        return super.shouldFinishOnCreate(savedInstanceState);
    }

    @Override
    protected boolean shouldCheckRegistration() {
        // url is assigned as a side effect of this hook, just before it returns false.
        url = getIntent().getStringExtra("agreement");
        if (TextUtils.isEmpty(url)) url = com.alvevo.international.global.GlobalConfig.getAltApiBaseUrl() + "userProtocol";
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeDownOutTransition();
    }

    /*
     * 设置title，不显示
     * */
    @Override
    public void setTitle(CharSequence title) {
        // Whatever title is passed in, an empty one is shown.
        super.setTitle("");
    }

}
