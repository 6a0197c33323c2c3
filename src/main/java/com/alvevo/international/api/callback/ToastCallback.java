/*
 * No-op ApiCallback meant to be subclassed, so callers override only the methods they need. Its
 * one behaviour is in onFailure: when showToast is true and the result has a non-empty message,
 * that message is shown as an error toast on the main thread 100 ms later.
 */
package com.alvevo.international.api.callback;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.toast.ToastHelper;

/**
 * 请求失败时显示错误提示语的Callback
 */
@SuppressLint("StaticFieldLeak")
public class ToastCallback implements ApiTask.ApiCallback {
    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onSuccess(ApiResult result) {
    }

    @Override
    public void onFailure(ApiResult result, boolean showToast) {
        if (showToast && result != null) {
            // The message is read before posting, so the delayed toast shows the text as it was at
            // failure time.
            final String message = result.getMessage();
            if (!TextUtils.isEmpty(message)) {
                ThreadUtils.postToMainThreadDelayed(() -> {
                    ToastHelper.showError(message);
                }, 100);
            }
        }
    }

    @Override
    public void onFinish(ApiTask apiTask) {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onCancel() {
    }
}
