/*
 * Makes a blurred copy of the input: the pixel work runs on a copy shrunk to an eighth, where each
 * of three rounds averages every pixel with its neighbours along rows and then columns. The output
 * never is the input bitmap, which is why b() returns true and process() may pool the input.
 */
package com.allaren.image.process;

import android.graphics.Bitmap;

import com.allaren.image.ImageLoader;

/**
 * Blur: the image is scaled down to an eighth, box-blurred three times, and scaled back up.
 */
public class BlurProcessor extends ImageProcessor {
    private static final int RADIUS = 3;

    private BlurProcessor() {
        super(null);
    }

    public static BlurProcessor c() {
        return new BlurProcessor();
    }

    @Override
    public Bitmap a(ImageLoader loader, Bitmap bitmap, ProcessRequest options, boolean isReusing, boolean lowQuality) {
        // Example: 100x20 becomes 12x2; the max keeps a side under 8 pixels at 1 instead of 0.
        int w = Math.max(1, bitmap.getWidth() / 8);
        int h = Math.max(1, bitmap.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            pixels = boxBlur(pixels, w, h, true);
            pixels = boxBlur(pixels, w, h, false);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        Bitmap output = Bitmap.createScaledBitmap(blurred, bitmap.getWidth(), bitmap.getHeight(), true);
        // createScaledBitmap returns its source when the size already matches, as for a 1x1 input,
        // so these checks keep the input and the output from being recycled.
        if (small != bitmap) small.recycle();
        if (blurred != output) blurred.recycle();
        return output;
    }

    private static int[] boxBlur(int[] in, int w, int h, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts only pixels inside it, so the
                // pixel at i=0 averages 4 values instead of 7.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Alpha is read with >>> so a high alpha byte is not sign-extended into the sum.
                out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    @Override
    protected boolean b() {
        return true;
    }

    @Override
    public String getKey() {
        return "Blur";
    }
}
