package com.allaren.image.util;

import android.graphics.drawable.Drawable;

import com.allaren.image.request.DisplayOptions;

import java.io.File;

public final class LoaderUtils {

    private LoaderUtils() {
    }

    /** Bytes free for this app on the volume of dir. */
    public static long b(File dir) {
        return dir.getUsableSpace();
    }

    /** Memory-cache key: the uri's cache key plus what the options change in the bitmap. */
    public static String a(String uri, String key, DisplayOptions options) {
        String optionsKey = options != null ? options.makeKey() : "";
        return (key != null ? key : uri) + (optionsKey.isEmpty() ? "" : "|" + optionsKey);
    }

    public static Drawable b(Drawable drawable) {
        return DrawableUtils.getInnerDrawable(drawable);
    }
}
