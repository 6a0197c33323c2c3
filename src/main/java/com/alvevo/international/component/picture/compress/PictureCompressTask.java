/*
 * Compresses a list of picked pictures on a background task and stores each result's file path
 * back on the picture itself. doInBackground walks the list in order and reports progress after
 * every item, skipped or not. It returns the same list with compress paths filled in.
 * CompressParams carries that list plus the target size, mode, quality and GIF rule chosen when
 * the task is built.
 */
package com.alvevo.international.component.picture.compress;

import android.support.annotation.NonNull;

import com.alvevo.international.App;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.util.BitmapLoader;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.ImageUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.util.task.core.BaseTask;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.List;

public class PictureCompressTask extends BaseTask<PictureCompressTask.CompressParams, List<PictureMedia>> {
    private static boolean running = false;

    public PictureCompressTask(@NonNull String tag, @NonNull CompressParams param) {
        super(tag, param);
    }

    @Override
    protected List<PictureMedia> doInBackground(CompressParams params) {
        List<PictureMedia> srcData = params.images;
        final int length = srcData.size();
        for (int i = 0; i < length; i++) {
            PictureMedia image = srcData.get(i);
            // Pictures that already have a compress path are skipped, so running the task twice on
            // one list does no repeated work.
            if (!FileUtils.isEmptyPath(image.getCompressPath())) {
                onProgress(i, length);
                continue;
            }
            // The cache name is keyed on the source path and the average of width and height; with
            // width 1080 and height 1920 the suffix is "_compress_1500.jpg".
            String destPath = CacheManager.getHashedPath(App.instance, image.getPath(), "_compress_" + (params.width + params.height) / 2 + ".jpg");
            try {
                File srcFile = new File(image.getPath());
                boolean ok;
                if (params.skipGif && ImageUtils.isGifFile(srcFile)) {
                    ok = false;
                } else if (params.mode == 1) {
                    // Mode 1 hands BitmapLoader that same average as the size bound, together with
                    // the quality.
                    ok = BitmapLoader.compressFile(srcFile, destPath, (params.width + params.height) / 2, params.quality);
                } else {
                    if (params.width > 0 && params.height > 0) {
                        ok = !FileUtils.isEmptyFile(ImageCompressor.compress(srcFile, destPath, params.height, params.width));
                    } else {
                        ok = !FileUtils.isEmptyFile(ImageCompressor.compress(srcFile, destPath));
                    }
                }
                // When compression is skipped for a GIF or reports failure, the source is copied
                // unchanged to destPath, so the compress path is set either way.
                if (ok) {
                    image.setCompressPath(destPath);
                } else {
                    File destFile = new File(destPath);
                    FileUtils.copyFile(srcFile, destFile);
                    image.setCompressPath(destPath);
                }

            } catch (Exception e) {
                // On an exception the compress path stays unset, but progress is still reported
                // for the item below.
                CrashReporter.reportSilently(e);
                ThrowableExtension.printStackTrace(e);
            }
            onProgress(i, length);
        }
        return srcData;
    }


    // =======================================================================
    // InnerClasses/Interfaces
    // =======================================================================

    public static class CompressParams {
        private List<PictureMedia> images;
        private int width;
        private int height;
        private int mode = 1;
        private boolean skipGif = true;
        /**
         * Only mode 1 passes the quality on; the ImageCompressor branch does not use it.
         */
        private final int quality;

        public CompressParams(@NonNull List<PictureMedia> images, int width, int height, int mode) {
            // Defaults to skipping GIFs and a quality of 80.
            this(images, width, height, mode, true, 80);
        }

        public CompressParams(@NonNull List<PictureMedia> images, int width, int height, int mode, boolean skipGif, int quality) {
            this.images = images;
            this.width = width;
            this.height = height;
            this.mode = mode;
            this.skipGif = skipGif;
            // Mode 1 needs positive sizes, so non-positive ones are replaced by screen dimensions
            // below. Other modes keep them as given, and a zero or negative width or height there
            // selects the ImageCompressor call without sizes.
            this.quality = quality;
            // 参数报错情况 判断
            if (mode == 1) {
                // 模式为1且高度未设置时，默认为屏幕宽度
                if (height <= 0) {
                    this.height = ViewUtils.getAppScreenWidth();
                }
            }
            if (mode == 1) {
                // 模式为1且宽度未设置时，默认为屏幕高度
                if (width <= 0) {
                    this.width = ViewUtils.getAppScreenHeight();
                }
            }
        }
    }
}
