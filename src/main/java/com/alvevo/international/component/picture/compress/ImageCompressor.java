/*
 * Decodes in two passes. A bounds-only decode reads the size, and a power-of-two sample size cuts
 * memory on the real decode. An exact scale then fits the bitmap within the bounds before it is
 * written as a JPEG at quality 80.
 */
package com.alvevo.international.component.picture.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses an image file to a JPEG that fits in a maximum size.
 */
public final class ImageCompressor {

    private static final int DEFAULT_MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private ImageCompressor() {
    }

    public static File compress(File src, String destPath) throws IOException {
        return compress(src, destPath, DEFAULT_MAX_SIDE, DEFAULT_MAX_SIDE);
    }

    /** Writes src, scaled down to fit maxH x maxW, as a JPEG at destPath; null when it can't be decoded. */
    public static File compress(File src, String destPath, int maxH, int maxW) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getAbsolutePath(), options);
        // A file BitmapFactory can't read leaves the sizes non-positive, and the method returns
        // null instead of throwing.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles only while halving again keeps both sides at or above the maximum. For example,
        // 4000x3000 into 1280x1280 stops at 2, which decodes about 2000x1500.
        while (options.outWidth / (sample * 2) >= maxW && options.outHeight / (sample * 2) >= maxH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        // Never upscales. Continuing the example, the scale is min(1280/2000, 1280/1500) = 0.64,
        // which gives 1280x960.
        float scale = Math.min(1f, Math.min(maxW / (float) bitmap.getWidth(), maxH / (float) bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        File dest = new File(destPath);
        // Any file already at destPath is overwritten.
        try (FileOutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        }
        return dest;
    }
}
