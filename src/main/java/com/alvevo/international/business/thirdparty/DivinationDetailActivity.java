/*
 * A web screen showing the detail page of a divination banner item. start puts the banner bean and
 * a fixed title into the intent; shouldFinishOnCreate reads the bean back, and loadContent loads
 * its detail URL when the network is up. A share button opens a share sheet for the bean, and a
 * calendar button opens its report URL in a simple web screen. Both buttons are wired in
 * initViews.
 */
package com.alvevo.international.business.thirdparty;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.community.ui.ShareFragment;
import com.alvevo.international.business.community.widget.DivinationBannerView;
import com.alvevo.international.business.other.ui.SimpleWebActivity;
import com.alvevo.international.business.other.ui.WebActivity;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.toast.ToastHelper;

/**
 * Desc: 占卜屋详情
 */
public class DivinationDetailActivity extends WebActivity implements View.OnClickListener {
    private DivinationBannerView.BannerBean bannerBean;

    /**
     * A null activity starts nothing; the extra key must match the one read in
     * shouldFinishOnCreate.
     */
    public static void start(BaseActivity activity, DivinationBannerView.BannerBean bannerBean) {
        if (null != activity) {
            Intent intent = new Intent(activity, DivinationDetailActivity.class);
            intent.putExtra("extra_object", bannerBean);
            intent.putExtra("extra_title", "占卜屋");
            activity.startActivity(intent);
            // Called after startActivity, so the transition applies to the screen just launched.
            activity.fadeZoomInTransition();
        }
    }

    @Override
    protected boolean isTitleBarEnabled() {
        // The layout's own title bar view is handed to setStatusBarMode on KitKat and later;
        // returning false turns off the base title bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarMode(findViewById(R.id.title_bar), 0);
        }
        return false;
    }

    @Override
    protected boolean shouldInterceptUrl(WebView webView, String url) {
        return super.shouldInterceptUrl(webView, url);
    }


    @Override
    protected void applyTitle(String title) {
        // A page title replaces the shown title only when the title field is empty, so a title
        // already held takes precedence.
        if (TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        bannerBean = getIntent().getParcelableExtra("extra_object");
        // Returns true when no bean was passed; loadContent and onClick use bannerBean without a
        // null check.
        return bannerBean == null;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Both button ids go to this activity's onClick.
        setOnClickListeners(this, new int[]{R.id.btn_share, R.id.btn_calendar});
        // ARGB color with full alpha, so the web view background is opaque.
        webView.setBackgroundColor(0xFF171A29);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_divination_detail;
    }

    @Override
    protected void loadContent() {
        // Without a network only an error toast appears and no URL is loaded.
        if (NetworkUtil.isNetworkAvailable(this)) {
            webView.loadUrl(bannerBean.getDetailUrl());
        } else {
            ToastHelper.showError(R.string.str_net_error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Clicks are briefly disabled so a quick double tap does not open two screens.
        ViewUtils.disableClickTemporarily(v);
        switch (v.getId()) {
            case R.id.btn_share:
                bindWebClients();
                break;
            case R.id.btn_calendar:
                SimpleWebActivity.start(this, bannerBean.getReportUrl());
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void bindWebClients() {
        ShareFragment.createDivinationShare(this, bannerBean).show(getSupportFragmentManager());
    }
}
