/*
 * Hosts a WebView that loads a URL, optionally as a POST of URL-encoded name/value pairs, or
 * otherwise an inline HTML string. launch packs these into intent extras, shouldFinishOnCreate
 * unpacks them into fields, and loading starts only on first window focus. The page and chrome
 * clients report load errors as toasts and ask the user about SSL errors. They turn page titles
 * into the activity title and route a back pseudo-URL and two custom app schemes to native
 * handling. Subclasses can override applyTitle and shouldInterceptUrl.
 */
package com.alvevo.international.business.other.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvevo.international.App;
import com.alvevo.international.AppManager;
import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.model.bean.common.NameValuePair;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.AdoreWebView;
import com.alvevo.international.widget.toast.ToastHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class WebActivity extends BaseActivity implements AdoreWebView.SavePhotoListener {

    protected String title;
    protected String url;
    protected String content;
    protected AdoreWebView webView;
    private ArrayList<NameValuePair> postParams;

    /**
     * -1 is passed as the request code, and a negative code means the caller gets no result back.
     */
    public static void start(Context context, @NonNull String url, @Nullable String title) {
        if (context != null) {
            launch(context, url, "", title, null, -1);
        }
    }

    /**
     * Each value is UTF-8 URL-encoded but names are appended as given, and the trailing '&' is cut
     * off. For example, a="x y", b="1" gives "a=x+y&b=1", and an empty list gives "". A parameter
     * whose encoding fails is dropped.
     */
    @NonNull
    private String buildPostBody(ArrayList<NameValuePair> postParams) {
        StringBuilder body = new StringBuilder();
        for (NameValuePair param : postParams) {
            String value = null;
            try {
                value = URLEncoder.encode(param.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (value != null) {
                body.append(param.getName()).append("=").append(value).append("&");
            }
        }
        return body.length() > 0 ? body.substring(0, body.length() - 1) : "";
    }

    /**
     * With a null context the top activity is used, and if there is none nothing launches. A
     * BaseActivity caller gets startActivityForResult plus its zoom transition. Any other context
     * needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    private static void launch(Context context, String url, String content, String title, ArrayList<NameValuePair> postParams, int requestCode) {
        if (context == null) {
            context = AppManager.getComponent().getTopActivity();
            if (context == null) {
                return;
            }
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_content", content);
        intent.putParcelableArrayListExtra("post_params", postParams);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivityForResult(intent, requestCode);
            ((BaseActivity) context).fadeZoomInTransition();
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void bindWebClients() {
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageClient());
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            DensityUtils.openDownload(this, url);
        });
    }

    protected boolean shouldInterceptUrl(WebView view, String url) {
        return false;
    }

    protected void applyTitle(String content) {
        setTitle(content);
    }

    /**
     * The extras are copied into fields before super runs, so initViews and loadContent can rely
     * on them.
     */
    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("extra_url");
        title = getIntent().getStringExtra("extra_title");
        content = getIntent().getStringExtra("extra_content");
        postParams = getIntent().getParcelableArrayListExtra("post_params");
        return super.shouldFinishOnCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        webView = (AdoreWebView) findViewById(R.id.web_view);
        webView.setSupportSavePhoto(this);
        bindWebClients();
        if (title != null) {
            setTitle(title);
        }
    }

    @Override
    public final void onSavePhoto(String url) {
        ViewUtils.showSavePhotoDialog(this, url, true, R.string.photo_save_to_phone);
    }

    @Override
    protected boolean shouldCheckRegistration() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
        loadContent();
    }

    /**
     * A URL takes priority over inline content, and only URL loads check the network. A non-null
     * postParams list switches to a POST, even if it is empty.
     */
    protected void loadContent() {
        if (!TextUtils.isEmpty(url)) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                if (postParams != null) {
                    String body = buildPostBody(postParams);
                    webView.postUrl(url, body.getBytes());
                } else {
                    webView.loadUrl(url);
                }
            } else {
                ToastHelper.showError(R.string.str_net_error);
            }
        } else if (!TextUtils.isEmpty(content)) {
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeZoomOutTransition();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Back first walks the WebView's history and closes the screen only when there is nothing to
     * go back to. Returning true consumes the key, so onBackPressed is not reached through this
     * path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                        fadeZoomOutTransition();
                    }
                    return true;
                default:
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles starting with "http" are skipped, so the activity keeps its previous title.
            if (title.startsWith("http")) {
                return;
            }
            applyTitle(title);
        }
    }

    private class PageClient extends WebViewClient {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Resource callbacks that arrive after the activity is destroyed are ignored.
            if (!isDestroyed()) {
                super.onLoadResource(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // An empty back-forward list after a page finishes is treated as a failed load.
            if (webView.copyBackForwardList().getSize() < 1) {
                ThreadUtils.postToMainThread(() -> {
                    ToastHelper.showError(R.string.web_page_load_error);
                });
            }
        }

        /**
         * With this request-based signature the callback also fires for sub-resources, so a failed
         * image can trigger the toast too.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            ThreadUtils.postToMainThread(() -> ToastHelper.showError(R.string.web_load_error));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
            String message = App.getResString(R.string.ssl_error_default);
            // The primary error picks the specific message, and the common closing text is
            // appended to every variant.
            switch (error.getPrimaryError()) {
                case SslError.SSL_EXPIRED:
                    message = App.getResString(R.string.ssl_error_expired);
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = App.getResString(R.string.ssl_error_id_mismatch);
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = App.getResString(R.string.ssl_not_yet_valid);
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = App.getResString(R.string.ssl_error_untrusted);
                    break;
                default:
                    break;
            }
            message += App.getResString(R.string.web_dialog_ssl_error_content_end);
            builder.setTitle(App.getResString(R.string.web_dialog_ssl_error_title));
            builder.setMessage(message);
            // The handler stays pending until the user picks a button. Continue proceeds with the
            // load and cancel aborts it.
            builder.setPositiveButton("continue", (dialog, which) -> handler.proceed());
            builder.setNegativeButton("cancel", (dialog, which) -> handler.cancel());
            builder.create().show();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = true;
            if ("http://back/".equals(url)) {
                onBackPressed();
                handled = super.shouldOverrideUrlLoading(view, url);
            } else {
                if (url.startsWith("weixin://")) { // 微信消息处理
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivityForResult(intent, 10001);
                        return handled;
                    } catch (ActivityNotFoundException e) {
                        // no app for the scheme: fall through to the regular url handling below
                        ToastHelper.showError("请安装最新版微信！");
                    }
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // 支付宝处理
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivityForResult(intent, 10002);
                        return handled;
                    } catch (Exception e) {
                        ToastHelper.showError("请安装最新版支付宝！");
                        return handled;
                    }
                }
                if (!shouldInterceptUrl(view, url) && webView.isHttpUrl(url)) {
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
            }
            return handled;
        }
    }
}
