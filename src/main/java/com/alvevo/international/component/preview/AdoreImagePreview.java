/*
 * Launches full-screen image preview screens. Each public entry point builds a PreviewConfig,
 * either directly or through buildConfig, and launch hands that config to the chosen preview
 * activity as a parcelable extra, then applies the caller's fade transition. The optional
 * PreviewCallback is kept in one static weak reference shared by every launch, so only the most
 * recent callback is reachable through getCallback, and clearCallback drops it. Whether a callback
 * was given also decides the enter and exit animation types written into the config.
 */
package com.alvevo.international.component.preview;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.component.preview.model.PreviewConfig;
import com.alvevo.international.component.preview.model.PreviewPhotoBean;
import com.alvevo.international.component.preview.ui.PreviewBaseActivity;
import com.alvevo.international.component.preview.ui.PreviewCommonActivity;
import com.alvevo.international.component.preview.ui.PreviewLocalActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.List;

public class AdoreImagePreview {

    /**
     * Callback a caller can supply to follow page changes and to return the on-screen view that an
     * image came from, or null when there is none.
     */
    public interface PreviewCallback {
        /**
         * 图片切换时回调
         */
        void onPageChanged(int oldPosition, int position);

        /**
         * 根据图片Url和当前的position获得图片所在的源View
         */
        @Nullable
        ImageView getSourceView(String url, int position);
    }

    /**
     * Variant whose onDelete receives the path and index of an image removed in the preview.
     */
    public interface DeleteCallback extends PreviewCallback {

        void onDelete(String path, int position);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PreviewType {
    }

    /**
     * Returns null after clearCallback and also once the weakly held callback has been
     * garbage-collected, so readers must handle a missing callback at any time.
     */
    @Nullable
    public static PreviewCallback getCallback() {
        return callbackRef == null ? null : callbackRef.get();
    }

    /**
     * Static and weak: the caller must keep its own strong reference to the callback, and each new
     * launch through buildConfig or startPreviewPhotos replaces what was stored before.
     */
    private static WeakReference<PreviewCallback> callbackRef = new WeakReference<>(null);

    /**
     * Stores the callback as a side effect before building. With a callback both animation types
     * are 0; without one both are 1.
     */
    private static PreviewConfig buildConfig(List<String> previewPaths, List<String> sourcePaths,
                                             int position, boolean supportDelete, boolean loadRawImage,
                                             @Nullable PreviewCallback callback) {
        callbackRef = new WeakReference<>(callback);
        return new PreviewConfig
                .Builder()
                .setPreviewInfos(previewPaths, sourcePaths,  loadRawImage)
                .setPosition(position)
                .setSupportDelete(supportDelete)
                .setEnterAnimType(callback != null ? 0 : 1)
                .setExitAnimType(callback == null ? 1 : 0)
                .build();
    }

    /*展示大图*/
    public static void startPreview(BaseActivity context, PreviewConfig config) {
        // Uses a config built by the caller and leaves the stored callback untouched, so a
        // callback from an earlier launch stays reachable.
        launch(context, config, PreviewCommonActivity.class);
    }

    /**
     * The config travels under the "previewConfig" extra, so the target activity must read that
     * key. The fade transition is applied on the calling activity after startActivity.
     */
    private static void launch(BaseActivity context, PreviewConfig config, Class<? extends PreviewBaseActivity> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("previewConfig", config);
        context.startActivity(intent);
        context.fadeAlphaInTransition();
    }


    public static void startPreviewPhotos(BaseActivity context,
                                          List<PreviewPhotoBean> datas,
                                          int position,
                                          boolean supportDelete,
                                          @Nullable PreviewCallback callback) {
        // No start views are passed, so no item gets on-screen geometry. Position is set by
        // setPreviewInfos when it is non-negative and again by setPosition.
        PreviewConfig config = new PreviewConfig
                .Builder()
                .setPreviewInfos(datas, null, position)
                .setPosition(position)
                .setSupportDelete(supportDelete)
                .setEnterAnimType(callback != null ? 0 : 1)
                .setExitAnimType(callback == null ? 1 : 0)
                .build();
        launch(context, config, PreviewCommonActivity.class);

        // Unlike the path-based entry points, the callback is stored only after startActivity has
        // been called.
        callbackRef = new WeakReference<>(callback);
    }

    public static void startPreviewUrls(BaseActivity context,
                                        List<String> previewPaths,
                                        List<String> sourcePaths,
                                        int position,
                                        @Nullable PreviewCallback callback) {

        // Delete support and raw-image loading are both off for URL previews.
        startCommonPreview(context, previewPaths, sourcePaths, position, false, false, callback);
    }

    public static void startLocalPreview(BaseActivity context,
                                         List<String> previewPaths,
                                         List<String> sourcePaths,
                                         int position,
                                         boolean supportDelete,
                                         @Nullable PreviewCallback callback) {
        // Same config as the common path, but opened in PreviewLocalActivity, with raw-image
        // loading always off.
        PreviewConfig config = buildConfig(previewPaths, sourcePaths, position, supportDelete, false,  callback);
        launch(context, config, PreviewLocalActivity.class);
    }

    public static void startCommonPreview(BaseActivity context,
                                          List<String> previewPaths,
                                          List<String> sourcePaths,
                                          int position,
                                          boolean supportDelete,
                                          boolean loadRawImage,
                                          @Nullable PreviewCallback callback) {

        PreviewConfig config = buildConfig(previewPaths, sourcePaths, position, supportDelete, loadRawImage, callback);
        launch(context, config, PreviewCommonActivity.class);
    }

    public static void clearCallback() {
        // Replaces the reference instead of clearing the old one, so getCallback returns null
        // afterwards.
        callbackRef = new WeakReference<>(null);
    }
}
