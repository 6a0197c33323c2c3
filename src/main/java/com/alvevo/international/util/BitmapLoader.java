package com.alvevo.international.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.allaren.bitmap.BitmapUtils;
import com.alvevo.international.App;
import com.alvevo.international.net.http.HttpClient;

import java.io.File;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * Bitmap loading, sizing and saving for the app, over com.allaren.bitmap.BitmapUtils.
 */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    /** The pixel size of the image file at path (0 x 0 when it cannot be read). */
    public static Rect getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Rect(0, 0, Math.max(0, options.outWidth), Math.max(0, options.outHeight));
    }

    public static Rect getSize(String path) { return getImageSize(path); }

    public static Rect getImageRect(String path) { return getImageSize(path); }

    public static Rect getImageBounds(String path) { return getImageSize(path); }

    /** Decodes a drawable resource of the app; flags are BitmapFactory sample size (0 = full size). */
    public static Bitmap decodeResource(int resId, int flags) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, flags);
        return BitmapFactory.decodeResource(App.instance.getResources(), resId, options);
    }

    /** A bitmap of this size, taken from the pool when one fits. */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return BitmapUtils.obtainBitmap(width, height, config);
    }

    /** Gives the bitmap back to the pool (or recycles it). */
    public static void recycle(Bitmap bitmap) {
        BitmapUtils.recycleToPool(bitmap);
    }

    public static boolean saveBitmap(Bitmap bitmap, File file) {
        return BitmapUtils.saveBitmap(bitmap, file);
    }

    /** Saves the bitmap to path, scaled down to at most maxWidth px wide. */
    public static boolean saveBitmap(Bitmap bitmap, String path, int maxWidth) {
        return BitmapUtils.scaleAndSave(bitmap, path, maxWidth) != null;
    }

    /** Saves the bitmap as a JPEG of at most maxKb kilobytes. */
    public static boolean saveToFile(Bitmap bitmap, File file, float maxKb) {
        return BitmapUtils.saveBitmapWithMaxKb(bitmap, file, maxKb);
    }

    /** The MIME type of the image file, from its header. */
    public static String getMimeType(File file) {
        switch (BitmapUtils.getImageType(file)) {
            case JPG:
                return "image/jpeg";
            case PNG:
                return "image/png";
            case GIF:
                return "image/gif";
            default:
                return null;
        }
    }

    /** A local file, or an http(s) url downloaded, decoded to about width x height. */
    public static Bitmap loadBitmap(String url, int width, int height) throws Exception {
        if (!StringUtils.isUrl(url)) {
            return decodeSampled(url, width, height);
        }
        File temp = File.createTempFile("bitmap", null, App.instance.getCacheDir());
        try {
            ResponseBody body = HttpClient.download(url);
            try (InputStream in = body.byteStream()) {
                java.nio.file.Files.copy(in, temp.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            return decodeSampled(temp.getAbsolutePath(), width, height);
        } finally {
            temp.delete();
        }
    }

    public static Bitmap decodeSampled(String path, int width, int height) {
        return BitmapUtils.decodeSampledBitmap(path, width, height);
    }

    public static Bitmap loadFromPath(String path, int width, int height) { return decodeSampled(path, width, height); }

    /** An image from the app's assets, sampled down towards width x height. */
    public static Bitmap load(Context context, String assetName, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getAssets().open(assetName)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try (InputStream in = context.getAssets().open(assetName)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Compresses the image file to outPath, at most about maxSize px wide, as JPEG of quality. */
    public static boolean compressFile(File file, String outPath, int maxSize, int quality) {
        return BitmapUtils.compressImageFile(file, outPath, maxSize, quality);
    }

    /**
     * A w x h card background: a rounded rectangle of fillColor, inset by shadowRadius, with a soft
     * shadow of shadowColor offset by (dx, dy).
     */
    public static Bitmap createRoundRectBitmap(int w, int h, int radius, int shadowRadius, int dx, int dy, int fillColor, int shadowColor) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        paint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
        android.graphics.RectF rect = new android.graphics.RectF(shadowRadius, shadowRadius, w - shadowRadius, h - shadowRadius);
        new android.graphics.Canvas(bitmap).drawRoundRect(rect, radius, radius, paint);
        return bitmap;
    }
}
