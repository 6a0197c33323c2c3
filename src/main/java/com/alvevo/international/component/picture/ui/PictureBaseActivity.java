/*
 * Shared base for the picture screens that loads the PictureConfig and the selected media, and
 * wraps the camera and storage permission request. prepareActivity reads the config from the
 * intent, then from saved state, then falls back to a default. onSaveInstanceState writes it back
 * under the same "function_config" key. Subclasses react to the permission result by overriding
 * the three onCameraPermission hooks.
 */
package com.alvevo.international.component.picture.ui;

import android.os.Bundle;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.component.picture.model.PictureConfig;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.toast.ToastHelper;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

public abstract class PictureBaseActivity extends BaseActivity {
    protected PictureConfig pictureConfig;
    protected int checkIconRes;
    /**
     * Replaced in prepareActivity by the config's selection, so subclasses should read it only
     * after that step.
     */
    protected List<PictureMedia> selectedMedia = new ArrayList<>();

    @Override
    protected boolean shouldCheckRegistration() {
        return false;
    }

    @Override
    protected void prepareActivity(Bundle savedInstanceState) {
        super.prepareActivity(savedInstanceState);
        // The intent extra wins over saved state, so on recreation the saved copy is used only
        // when the intent lacks the extra.
        pictureConfig = getIntent().getParcelableExtra("function_config");
        if (pictureConfig == null) {
            if (savedInstanceState != null) {
                pictureConfig = savedInstanceState.getParcelable("function_config");
            } else {
                pictureConfig = new PictureConfig.Builder().build();
            }
        }
        selectedMedia = pictureConfig.getSelectMedia();
        // Outside number mode checkIconRes stays 0, so callers set no check-box drawable.
        if (pictureConfig.isCheckNumMode()) {
            checkIconRes = R.drawable.checkbox_num_selector;
        }
    }

    /**
     * Camera plus read and write storage are requested together. The rationale dialog receives the
     * executor, so the user's choice there resumes or cancels the request.
     */
    public void requestCameraPermission() {
        AndPermission.with(this).runtime()
                .permission("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                .rationale((context, permissions, executor) -> {
                    ViewUtils.showPermissionDialog(PictureBaseActivity.this, App.getResString(R.string.permission_take_photo_rationale), executor);
                })
                .onDenied(permissions -> {
                    // Permissions that are always denied go to onCameraPermissionAlwaysDenied; any
                    // other denial goes to onCameraPermissionDenied. By default both show the same
                    // error.
                    if (AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
                        onCameraPermissionAlwaysDenied();
                    } else {
                        onCameraPermissionDenied();
                    }
                })
                .onGranted(permissions -> onCameraPermissionGranted())
                .start();
    }

    protected void onCameraPermissionDenied() {
        ToastHelper.showError(R.string.permission_take_photo_denied);
    }

    /**
     * Left empty so that a subclass decides what to do once permission is granted.
     */
    protected void onCameraPermissionGranted() {

    }

    protected void onCameraPermissionAlwaysDenied() {
        ToastHelper.showError(R.string.permission_take_photo_denied);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key prepareActivity reads, so the config survives when the process
        // recreates the activity.
        outState.putParcelable("function_config", pictureConfig);
    }
}
