/*
 * Mutable per-request settings read by ApiTask, with chainable setters. The defaults are: login
 * required, loading dialog shown, dialog cancelable and no dialog delay. ApiTask may switch
 * showLoading off on the instance it was given, so an instance shared between tasks carries that
 * change to all of them.
 */
package com.alvevo.international.api.callback;

public class RequestOptions {
    private boolean needLogin = true;
    /**
     * Besides the dialog, ApiTask passes this flag as showToast to onFailure.
     */
    private boolean showLoading = true;
    private boolean cancelable = true;
    private boolean silent = false;
    /**
     * ApiTask reads this as the delay before showing the loading dialog, not as a network timeout;
     * 0 shows the dialog as soon as the main thread runs the posted check.
     */
    private long timeoutMillis = 0;

    public RequestOptions setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    public RequestOptions setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
        return this;
    }

    public RequestOptions setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public RequestOptions setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    /**
     * A task in the background (not foreground) runs silently.
     */
    public RequestOptions setForeground(boolean foreground) {
        this.silent = !foreground;
        return this;
    }

    public boolean getShowLoading() {
        return showLoading;
    }

    public boolean getNeedLogin() {
        return needLogin;
    }

    public boolean getCancelable() {
        return cancelable;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public static RequestOptions create() {
        return new RequestOptions();
    }
}
