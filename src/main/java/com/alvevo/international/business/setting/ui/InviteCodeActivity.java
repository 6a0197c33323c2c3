/*
 * Lets the user enter an invitation code, either typed in or read from a scanned QR code, and send
 * it to the server. To scan, the code first asks for camera permission, opens the scanner with
 * request code 1, and reads the "result" extra when it returns. The "code" query parameter from
 * that result is put into the input. Submitting from the button or from the keyboard search action
 * validates the code and sends it, and a successful send closes the screen. Each request is
 * registered when started and removed once it finishes.
 */
package com.alvevo.international.business.setting.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.other.ui.ZXingActivity;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ValidationUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.KeyboardUtils;
import com.alvevo.international.widget.font.EditText;
import com.alvevo.international.widget.toast.ToastHelper;
import com.yanzhenjie.permission.AndPermission;

public class InviteCodeActivity extends BaseActivity {

    private EditText inviteCodeInput;

    /**
     * Only a URL carrying a non-empty "code" query parameter is accepted: one with code=AB12 puts
     * AB12 into the field, while plain text or a URL without code shows the error toast after 500
     * ms.
     */
    private void handleScanResult(String data) {
        if (TextUtils.isEmpty(data) || !StringUtils.isUrl(data)) {
            ToastHelper.showErrorDelayed(R.string.toast_qrcode_error, 500L);
            return;
        }
        final Uri uri = Uri.parse(data);
        final String authCode = uri.getQueryParameter("code");
        if (!TextUtils.isEmpty(authCode)) {
            inviteCodeInput.setText(authCode);
        } else {
            ToastHelper.showErrorDelayed(R.string.toast_qrcode_error, 500L);
        }
    }

    private void setupViews() {
        inviteCodeInput = (EditText) findViewById(R.id.et_invite_code);
        // No view is clicked on this path, so onSubmit gets null and passes that null to
        // disableClickTemporarily.
        KeyboardUtils.setOnSearchAction(activity, inviteCodeInput, () -> onSubmit(null));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setupViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_code;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one used in toQR, and a cancelled scan is ignored; on
        // RESULT_OK the intent is assumed non-null.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // Handle successful scan
            final String contents = data.getStringExtra("result");
            handleScanResult(contents);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeLeftTransition();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void onSubmit(View v) {
        ViewUtils.disableClickTemporarily(v);
        final String inviteCode = inviteCodeInput.getText().toString();
        // Only a code that validateInviteCode accepts is sent; otherwise this method sends no
        // request.
        if (ValidationUtils.validateInviteCode(inviteCode)) {
            final ApiTask apiTask = new UserApi(this).setInvitationRecord(inviteCode);
            apiTask.start(new ToastCallback() {
                @Override
                public void onSuccess(ApiResult data) {
                    super.onSuccess(data);
                    // Closing through onBackPressed plays the same fade-left transition as a
                    // manual back press.
                    onBackPressed();
                }

                @Override
                public void onFinish(ApiTask request) {
                    super.onFinish(request);
                    removeRequest(request);
                }
            });
            // The task is registered after start and removed again in onFinish, whether the
            // request succeeded or failed.
            addRequest(apiTask);
        }
    }

    /**
     * Asks for the camera permission, showing a rationale dialog if needed; a permanent denial
     * shows a dialog with its finish flag set, while a one-time denial shows a toast.
     */
    public void toQR(View v) {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .rationale((context, permissions, executor) -> ViewUtils.showPermissionDialog(this, App.getResString(R.string.permission_take_qrcode_rationale), executor))
                .onDenied(permissions -> {
                    if (AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
                        ViewUtils.showPermissionDialogWithFinish(this, App.getResString(R.string.permission_take_qrcode_always_denied), true);
                    } else {
                        ToastHelper.showError(R.string.permission_take_qrcode_denied);
                    }
                }).onGranted(permissions -> {
            // The scanner is opened with KEY_TYPE 1 and request code 1, which onActivityResult
            // checks for.
            final Intent intent = new Intent(activity, ZXingActivity.class);
            intent.putExtra("KEY_TYPE", 1);
            startActivityForResult(intent, 1);
            fadeZoomInTransition();
        }).start();
    }
}
