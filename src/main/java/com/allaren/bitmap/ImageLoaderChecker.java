/*
 * Checks once per process whether the ImageLoader class can be loaded and caches the outcome, so
 * BitmapUtils.init can skip pool setup when the class is absent.
 */
package com.allaren.bitmap;

import com.allaren.image.util.ImageUtils;

class ImageLoaderChecker {

    /**
     * 0 means not yet checked, 1 means found and -1 means missing; once set, it is never checked
     * again.
     */
    private static int loadState = 0;

    public static boolean isImageLoaderAvailable() {
        // 通过类名检查图片加载库是否存在，结果只检查一次
        if (loadState == 0) {
            synchronized (ImageUtils.class) {
                if (loadState == 0) {
                    try {
                        Class.forName("com.allaren.image.ImageLoader");
                        loadState = 1;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        loadState = -1;
                    }
                }
            }
        }
        final boolean b = loadState == 1;
        return b;
    }

}
