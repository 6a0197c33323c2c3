/*
 * Runs one API request as an AsyncTask on a shared pool and reports the outcome to an ApiCallback
 * on the main thread. start submits the task. onPreExecute may schedule a loading dialog and calls
 * onStart. doInBackground goes through runRequest, which checks the login, builds the common post
 * parameters and hands them to the subclass's doRequest. onPostExecute passes the ApiResult to
 * deliverResult, which handles special codes before calling onSuccess or onFailure and then
 * onFinish. Cancellation goes through cancelRequest and later onCancelled, which also cancels the
 * HttpClients made by createHttpClient. The context and the RequestOptions object are mutable:
 * cancelling and the login redirect swap the context to the application and switch loading off.
 */
package com.alvevo.international.api.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alvevo.international.App;
import com.alvevo.international.AppManager;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.register.ui.LoginActivity;
import com.alvevo.international.business.register.ui.RegActivity;
import com.alvevo.international.business.user.ui.BannedDialog;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.common.NameValuePair;
import com.alvevo.international.net.http.HttpClient;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.toast.ToastHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * api接口任务，子类实现具体业务逻辑
 */

public abstract class ApiTask extends AsyncTask {
    /**
     * Shared by all tasks. Because the LinkedBlockingQueue is unbounded, a ThreadPoolExecutor
     * never adds threads beyond its core size. With a core of 1, submitted tasks therefore run one
     * at a time in submission order.
     */
    protected static Executor executor =
            new ThreadPoolExecutor(1, 30, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    protected Context context;

    /** 返回数据用bundle方式存储 */
    protected ApiResult result;

    /**
     * Each client made through createHttpClient is kept here so that onCancelled can cancel it.
     */
    protected ArrayList<HttpClient> httpClients = new ArrayList<HttpClient>();
    protected RequestOptions options;
    protected ApiCallback callback;

    public interface ApiCallback {
        void onStart();

        /** 在主线程回调 */
        void onProgress(int progress);

        void onSuccess(ApiResult result);

        /**
         * showToast receives the task's showLoading flag, so a ToastCallback only toasts failures
         * for requests that also used the loading dialog; it is false on the ban-dialog path.
         */
        void onFailure(ApiResult result, boolean showToast);

        void onFinish(ApiTask apiTask);

        void onCancelled();

        void onCancel();
    }

    public ApiTask(Context context) {
        this(context, null);
    }

    /**
     * A null options falls back to the defaults from RequestOptions.create().
     */
    public ApiTask(Context context, RequestOptions options) {
        result = new ApiResult();
        this.context = context;

        if (options != null) {
            this.options = options;
        } else {
            this.options = RequestOptions.create();
        }

        // A loading dialog needs an Activity. For other contexts the flag is turned off on the
        // shared options object and the misuse is reported.
        if (!(this.context instanceof Activity) && this.options.getShowLoading()) {
            CrashReporter.reportInvalidArgument("要显示loading，context必须是Activity");
            this.options.setShowLoading(false);
        }
    }

    /**
     * 执行业务接口请求：检查登录状态，添加公共参数后调用doRequest
     *
     * @return
     */
    protected final ApiResult runRequest(Object... objects) {
        ApiResult ret;
        // Short-circuits before any network work: without a login, the shared result gets code
        // 1100, which deliverResult later turns into a toast and a redirect to the login screen.
        if (options.getNeedLogin() && !UserConfig.isLoggedIn()) {
            result.setCode(1100);
            result.setMessage(App.instance.getString(R.string.toast_not_login));
            ret = result;
        } else {
            ArrayList<NameValuePair> postData = new ArrayList<>();
            String token = UserConfig.getToken();
            // post param
            if (StringUtils.isNotEmpty(token)) {
                postData.add(new NameValuePair("token", token));
            } else {
                postData.add(new NameValuePair("appKey", "YOUR_APP_KEY"));
            }

            postData.add(new NameValuePair("version", DensityUtils.getVersionName(App.instance)));
            String language = Locale.getDefault().toString();
            if (language.contains("_#")) {
                String[] lang = language.split("_#");
                language = lang[0];
            }
            // Any Throwable from doRequest, including runtime errors, becomes a failed result
            // carrying the exception's message. The code keeps whatever value it had, 0 on a fresh
            // result, so isSuccess is false and deliverResult reports a failure instead of the
            // task crashing.
            try {
                ret = doRequest(postData);
            } catch (Throwable e) {
                result.setMessage(e.getMessage());
                ThrowableExtension.printStackTrace(e);
                ret = result;
            }
        }
        return ret;
    }

    /**
     * 子类实现：执行具体的接口请求
     */
    protected abstract ApiResult doRequest(ArrayList<NameValuePair> postData);

    /**
     * 提交到线程池中执行
     */
    public ApiTask start() {
        executeOnExecutor(executor);
        return this;
    }

    public ApiTask start(ApiCallback callback) {
        this.callback = callback;
        start();
        return this;
    }

    /**
     * 创建并记录HttpClient，任务取消时一并取消
     */
    protected HttpClient createHttpClient(Context context) {
        HttpClient client = new HttpClient(context);
        httpClients.add(client);
        return client;
    }

    /**
     * 在UI线程处理请求结果并回调
     */
    protected final void deliverResult(ApiResult result) {
        super.onPostExecute(result);
        // The dialog is dismissed first, so it is gone before any redirect, ban dialog or callback
        // runs.
        if (options.getShowLoading() && context instanceof BaseActivity) {
            ((BaseActivity) context).dismissProgressDialog();
        }
        // Failure codes are checked in order. 1100 and 1102 log out, redirect and return without
        // onFailure or onFinish. 1103 starts a user-step request and still falls through to
        // onFailure. 1500 with no message gets a formatted server-error message before onFailure.
        if (!result.isSuccess()) {
            if (result.getCode() == 1100) {
                ToastHelper.showErrorDelayed(R.string.toast_not_login, 500L);
                redirectToLogin();
                return;
            } else if (result.getCode() == 1102) {
                ToastHelper.showErrorDelayed(R.string.toast_login_invalid, 500L);
                redirectToLogin();
                return;
            } else if (result.getCode() == 1103) {
                // The follow-up task is started with no callback; this task's failure is still
                // delivered below.
                new UserApi2(App.instance).getUserStep(false).start();
            } else if (result.getCode() == 2309
                    || result.getCode() == 2310) {
                // Passing showToast false keeps ToastCallback from adding a toast over the dialog.
                // onFinish is not called on this path.
                BannedDialog.showBanned(context, result.getCode() == 2310);
                if (callback != null) {
                    callback.onFailure(result, false);
                }
                return;
            } else if (result.getCode() == 1500 && TextUtils.isEmpty(result.getMessage())) {
                result.setMessage(App.getStringFormat(R.string.server_error, result.getCode()));
            }
        }
        if (callback != null) {
            if (result.isSuccess()) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(result, options.getShowLoading());
            }
        }
        // onFinish comes last, after onSuccess or onFailure, and only on paths that reach this
        // line.
        notifyFinish();
    }

    /**
     * 分发进度回调
     */
    protected final void deliverProgress(Integer... progress) {
        // Only the first value is forwarded, so publishProgress(30, 40) reports 30; an empty or
        // null array reports nothing.
        if (callback != null && progress != null && progress.length > 0) {
            callback.onProgress(progress[0]);
        }
        super.onProgressUpdate(progress);
    }

    /**
     * 中断请求并通知业务方
     */
    public void cancelRequest() {
        // The callback hears onCancel here, on the caller's thread. Its onCancelled follows later
        // from onCancelled.
        cancel(true);
        if (this.callback != null) {
            callback.onCancel();
        }
        // After cancelling, the task no longer holds the Activity: later stages such as
        // onCancelled see the application context and showLoading false, so they skip dialog
        // handling.
        if (this.context instanceof Activity) {
            context = App.instance;
            options.setShowLoading(false);
        }
    }

    public void cancelTask() {
        cancelRequest();
    }

    public void cancel() {
        cancelRequest();
    }

    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }

    public void setCallback(ApiCallback callback) {
        this.callback = callback;
    }

    public boolean isRunning() {
        return this.getStatus() == Status.RUNNING;
    }

    /**
     * Clears the stored login first, so the user is logged out even when no navigation happens.
     */
    private void redirectToLogin() {
        UserConfig.logout();
        // With no Activity on the stack there is nothing to navigate from, so the state is only
        // reported.
        if (AppManager.getInstance().getActivityStack().empty()) {
            CrashReporter.reportSilently(new IllegalStateException("没有Activity，不主动跳转到登录页面"));
        } else {
            BaseActivity activity = AppManager.getInstance().currentActivity();
            // Already on a login or registration screen: stop here rather than stack another one.
            if (activity instanceof RegActivity || activity instanceof LoginActivity) {
                Logger.info("toReLogin:%s", "已经在登录界面,不进行跳转了");
                return;
            }
            Intent intent = new Intent(context, RegActivity.class);
            intent.putExtra("clearTop", true);
            // NEW_TASK together with CLEAR_TASK clears the existing task's activities, and
            // NEW_TASK also lets the intent start from a non-Activity context such as the
            // application.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            // After navigating away, the task drops its Activity reference and turns loading off,
            // the same as cancelRequest does.
            if (this.context instanceof BaseActivity) {
                ((BaseActivity) this.context).fadeRightTransition();
                context = App.instance;
                options.setShowLoading(false);
            }
        }
    }

    private void notifyFinish() {
        if (callback != null) {
            callback.onFinish(this);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return runRequest(objects);
    }

    @Override
    protected void onCancelled() {
        // Cancels each client made through createHttpClient, each on a background thread rather
        // than on the main thread where onCancelled runs.
        for (int i = 0; i < httpClients.size(); i++) {
            int index = i;//需要声明成final
            ThreadUtils.runInBackground(() -> {
                httpClients.get(index).cancel();
            });
        }
        // onFinish is sent only when a callback is set, and it always follows onCancelled.
        if (callback != null) {
            callback.onCancelled();
            notifyFinish();
        }
        if (options.getShowLoading() && context instanceof BaseActivity) {
            ((BaseActivity) context).dismissProgressDialog();
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((ApiResult) o);
    }

    @Override
    protected void onPreExecute() {
        // timeoutMillis serves here as the delay before the dialog appears (0 by default). When
        // the delay ends, the dialog is shown only if the task is still running and the Activity
        // is not destroyed, so a quick request may never show it.
        if (options.getShowLoading() && context instanceof BaseActivity) {
            ThreadUtils.postToMainThreadDelayed(() -> {
                if (context instanceof BaseActivity && !((BaseActivity) context).isDestroyed()
                        && getStatus() == Status.RUNNING) {
                    ((BaseActivity) context).showProgressDialog(options.getCancelable());
                }
            }, options.getTimeoutMillis());
        }
        if (callback != null) {
            callback.onStart();
        }
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] object) {
        // Converts AsyncTask's raw Object array into Integer[]. Arrays.copyOf throws
        // ArrayStoreException if any element is not an Integer, so subclasses must publish only
        // Integer progress values.
        deliverProgress(java.util.Arrays.copyOf(object, object.length, Integer[].class));
    }
}
