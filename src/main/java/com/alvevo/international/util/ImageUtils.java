/*
 * Detects GIF images by asking ImageTypeUtils for the file's image type. A read failure is logged
 * and treated as "not a GIF".
 */
package com.alvevo.international.util;

import android.support.annotation.WorkerThread;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.allaren.image.type.ImageType;
import com.allaren.image.type.ImageTypeUtils;

import java.io.File;
import java.io.IOException;

public class ImageUtils {

    /**
     * Returns true only when the detected type is GIF. An IOException prints its stack trace and
     * the method returns false.
     */
    @WorkerThread
    /**
     * 判断是否是GIF图片
     */
    public static boolean isGifFile(File file) {
        boolean result = false;
        try {
            ImageType fileType = ImageTypeUtils.getImageType(file);
            if (fileType == ImageType.GIF) {
                result = true;
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    /**
     * Converts the path with FileUtils.toFile, then uses the File overload.
     */
    @WorkerThread
    public static boolean isGifFile(String bigImage) {
        return isGifFile(FileUtils.toFile(bigImage));
    }
}
