/*
 * Collects what to share and where, then starts the share. Setters return the builder for
 * chaining. share() checks the platform and activity, asks HandlerFactory for the platform's
 * handler, and keeps that handler so onActivityResult can forward results. It then passes itself
 * to the handler, which reads the text, url, title and activity through the getters.
 */
package com.alvevo.international.component.share;

import android.app.Activity;
import android.content.Intent;

import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.component.share.model.ShareImage;
import com.alvevo.international.component.share.handler.ShareHandler;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.common.CrashReporter;

public class ShareBuilder {


    private  String  url;
    private  String  title;
    /**
     * Shared fallback for when no callback was set; it only logs the failure.
     */
    private static ShareCallback defaultCallback = new ShareCallback() {
        @Override
        public void onFailure(SharePlatform platform, Throwable t) {
            Logger.error(t, "分享失败啦");
        }
    };
    private Activity activity;
    private SharePlatform platform;
    private ShareCallback callback;
    /**
     * Set by share(); until then onActivityResult forwards nothing.
     */
    private ShareHandler handler;

    private ShareImage content;

    private String text;

    public ShareBuilder(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public ShareBuilder setContent(ShareImage content) {
        this.content = content;
        return this;
    }

    public ShareBuilder setCallback(ShareCallback callback) {
        this.callback = callback;
        return this;
    }

    public ShareBuilder setPlatform(SharePlatform platform) {
        this.platform = platform;
        return this;
    }

    public ShareBuilder  setUrl(String url) {
        this.url=url;
        return this;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public ShareBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ShareBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public ShareCallback getCallback() {
        return callback;
    }

    public SharePlatform getPlatform() {
        return platform;
    }

    public void share() {
        ShareCallback callback = getCallback();
        if (callback == null) {
            // The default is stored on the builder, so later getCallback calls return it too.
            setCallback(callback = defaultCallback);
        }

        // A missing platform or activity is reported to CrashReporter and returns without calling
        // the callback. A destroyed BaseActivity goes to the callback instead.
        if (getPlatform() == null) {
            CrashReporter.reportInvalidArgument("分享未设置平台信息");
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            CrashReporter.reportInvalidArgument("activity不能为空");
            return;
        } else if (activity instanceof BaseActivity && ((BaseActivity) activity).isDestroyed()) {
            callback.onFailure(getPlatform(), new IllegalArgumentException("activity已经销毁了"));
            return;
        }

        // The factory returns null for platforms without a handler, such as QQ. The exception from
        // calling share on that null is caught below and reaches the callback.
        handler = ShareHandler.HandlerFactory.create(activity, getPlatform());
        // Exceptions from the handler are printed and passed to the callback.
        try {
            handler.share(this, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(getPlatform(), e);
        }
    }

}
