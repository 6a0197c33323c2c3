package com.allaren.image.util;

/**
 * Holder whose class object callers lock on while they check for the loader.
 */
public final class ImageUtils {
    private ImageUtils() {
    }
}
