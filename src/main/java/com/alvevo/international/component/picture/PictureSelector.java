/*
 * Opens the picture picker from a BaseActivity and returns the chosen media. Select modes 3 and 4
 * launch PictureCameraActivity with no transition, and every other mode launches
 * PictureImageGridActivity with a fade-down transition. Either screen gets the config under the
 * "function_config" extra. startForResult leaves the result to the caller's own onActivityResult,
 * where obtainResult reads the list. start instead registers a ResultForwarder through
 * ActivityResultHelper, which sends the outcome to a ResultCallback on the main thread.
 */
package com.alvevo.international.component.picture;

import android.app.Activity;
import android.content.Intent;

import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.component.picture.model.PictureConfig;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.picture.ui.PictureCameraActivity;
import com.alvevo.international.component.picture.ui.PictureImageGridActivity;
import com.alvevo.international.util.result.ActivityResultHelper;
import com.alvevo.international.util.common.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class PictureSelector {

    /**
     * The result comes back through the activity's onActivityResult under requestCode, so the
     * caller must pass the returned Intent to obtainResult to read the selection.
     */
    public static void startForResult(BaseActivity activity, PictureConfig config, int requestCode) {
        // A null config is swapped for the builder defaults, so the mode check below never sees
        // null.
        if (config == null) {
            config = new PictureConfig.Builder().build();
        }
        if (config.getSelectMode() == 3 || config.getSelectMode() == 4) {
            Intent intent = new Intent(activity, PictureCameraActivity.class);
            intent.putExtra("function_config", config);
            activity.startActivityForResult(intent, requestCode);
            activity.noTransition();
        } else {
            Intent intent = new Intent(activity, PictureImageGridActivity.class);
            intent.putExtra("function_config", config);
            activity.startActivityForResult(intent, requestCode);
            activity.fadeDownInTransition();
        }
    }

    /**
     * Same launch rules as startForResult, but no request code is needed because
     * ActivityResultHelper delivers the outcome to the callback.
     */
    public static void start(BaseActivity activity, PictureConfig config, ResultCallback callback) {
        if (config == null) {
            config = new PictureConfig.Builder().build();
        }
        if (config.getSelectMode() == 3 || config.getSelectMode() == 4) {
            Intent intent = new Intent(activity, PictureCameraActivity.class);
            intent.putExtra("function_config", config);
            ActivityResultHelper.attach(activity).startForResult(intent, new ResultForwarder(callback));
            activity.noTransition();
        } else {
            Intent intent = new Intent(activity, PictureImageGridActivity.class);
            intent.putExtra("function_config", config);
            ActivityResultHelper.attach(activity).startForResult(intent, new ResultForwarder(callback));
            activity.fadeDownInTransition();
        }
    }

    /**
     * Expects a non-null Intent. A missing "result" extra gives an empty mutable list instead of
     * null, so callers can iterate without a check.
     */
    public static List<PictureMedia> obtainResult(Intent data) {
        List<PictureMedia> medias = data.getParcelableArrayListExtra("result");
        return medias == null ? new ArrayList<>() : medias;
    }

    /**
     * Adapts ActivityResultHelper's listener to ResultCallback. RESULT_OK goes to onResult, and
     * any other code, such as a cancel, goes to onResultCode.
     */
    private static class ResultForwarder implements ActivityResultHelper.ActivityResultListener {

        ResultCallback callback;

        public ResultForwarder(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(int resultCode, Intent data) {
            // Posting keeps every callback on the main thread, whatever thread delivered the
            // result. With a null callback the result is dropped.
            ThreadUtils.postToMainThread(() -> {
                if (callback != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        callback.onResult(obtainResult(data));
                    } else {
                        callback.onResultCode(resultCode);
                    }
                }
            });
        }
    }

    /**
     * Abstract class rather than interface so onResultCode can default to doing nothing; override
     * it only to react to non-OK results.
     */
    public static abstract class ResultCallback {

        public abstract void onResult(List<PictureMedia> medias);

        public void onResultCode(int resultCode) {

        }
    }
}
