/*
 * Derives one colour from a bitmap and applies variants of it to the registered views. paint
 * shrinks the bitmap to at most 64x64 and passes it to dominantColor, which sorts the opaque
 * pixels into a levels³ grid and averages the fullest cell. swatch then turns that colour into the
 * variant each target's channel asks for, and animate either sets it at once or crossfades from
 * the view's current colour. The setters, addTarget included, must run before paint, which reads
 * the inherited target lists, level count and duration.
 */
package com.alvevo.international.component.imageloader.palette;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.TextView;

/**
 * Takes the dominant colour of a bitmap and paints views with it. Colours are counted in
 * maxSize levels per channel; the most frequent level wins. A target's channel picks the
 * swatch: 0 the dominant colour, 1 a light, 2 a dark and 3 a dark muted variant of it.
 */
public class BitmapPalette extends PaletteState {

    protected String name;
    private boolean crossfade;

    public BitmapPalette() {
        super(6);
    }

    /** Colour levels per channel. */
    public BitmapPalette setLevels(int levels) {
        // Takes effect at the next paint, where values below 2 are raised to 2, so a level count
        // of 0 or 1 never leaves dominantColor with no bucket or with a single bucket.
        this.maxSize = levels;
        return this;
    }

    /** Paints target's background with the swatch channel. */
    public BitmapPalette addTarget(View target, int channel) {
        // Any channel other than 1, 2 or 3 falls back to the plain dominant colour in swatch.
        views.add(new Pair<>(target, channel));
        return this;
    }

    public BitmapPalette setCrossfade(boolean crossfade) {
        this.crossfade = crossfade;
        return this;
    }

    /**
     * A durationMs of 0 or less makes animate set colours directly even when crossfade is true.
     */
    public BitmapPalette setCrossfade(boolean crossfade, int durationMs) {
        this.crossfade = crossfade;
        this.durationMs = durationMs;
        return this;
    }

    protected void paint(Bitmap bitmap) {
        // A recycled bitmap can no longer be read, so painting stops before any pixel access.
        if (bitmap == null || bitmap.isRecycled() || views == null) {
            return;
        }
        int dominant = dominantColor(bitmap, Math.max(2, maxSize));
        started = true;
        for (Pair<View, Integer> target : views) {
            int color = swatch(dominant, target.second);
            Drawable background = target.first.getBackground();
            // A background that isn't a plain colour has no single colour to start from, so the
            // fade begins at transparent.
            int from = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.TRANSPARENT;
            animate(from, color, value -> target.first.setBackgroundColor(value));
        }
        for (Pair<TextView, Integer> target : textViews) {
            int color = swatch(dominant, target.second);
            animate(target.first.getCurrentTextColor(), color, value -> target.first.setTextColor(value));
        }
    }

    /**
     * Lets animate write a colour without knowing whether it goes to a background or to a text
     * colour.
     */
    private interface ColorSetter {
        void set(int color);
    }

    /**
     * ArgbEvaluator interpolates each ARGB channel separately between the two packed colours, and
     * every animation frame passes the current value to setter.
     */
    private void animate(int from, int to, ColorSetter setter) {
        if (!crossfade || durationMs <= 0) {
            setter.set(to);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(durationMs);
        animator.addUpdateListener(animation -> setter.set((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    /**
     * Example for rgb(200,100,30): channel 1 gives rgb(227,177,142) and channel 2 gives
     * rgb(100,50,15). Channel 3 first mixes the colour halfway with the grey of its channel
     * average (110 here), then darkens the result 60% toward black.
     */
    static int swatch(int color, int channel) {
        switch (channel) {
            case 1:
                return blend(color, Color.WHITE, 0.5f);
            case 2:
                return blend(color, Color.BLACK, 0.5f);
            case 3:
                int grey = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
                return blend(blend(color, Color.rgb(grey, grey, grey), 0.5f), Color.BLACK, 0.6f);
            default:
                return color;
        }
    }

    /**
     * Mixes each channel linearly: amount 0 keeps color and amount 1 gives with. Results are
     * truncated rather than rounded, and both input alphas are dropped, so the result is always
     * opaque.
     */
    private static int blend(int color, int with, float amount) {
        return Color.rgb((int) (Color.red(color) * (1 - amount) + Color.red(with) * amount),
                (int) (Color.green(color) * (1 - amount) + Color.green(with) * amount),
                (int) (Color.blue(color) * (1 - amount) + Color.blue(with) * amount));
    }

    /** The average colour of the most frequent bucket, from a copy of at most 64x64 pixels. */
    static int dominantColor(Bitmap bitmap, int levels) {
        // Nearest-neighbour scaling (filter false) avoids blending pixels into colours absent from
        // the source, and sides under 64 are kept as they are.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.min(64, bitmap.getWidth()), Math.min(64, bitmap.getHeight()), false);
        int[] pixels = new int[small.getWidth() * small.getHeight()];
        small.getPixels(pixels, 0, small.getWidth(), 0, 0, small.getWidth(), small.getHeight());
        int buckets = levels * levels * levels;
        int[] count = new int[buckets];
        long[] red = new long[buckets], green = new long[buckets], blue = new long[buckets];
        for (int pixel : pixels) {
            // Pixels under half opacity are skipped, so transparent areas can't win with whatever
            // RGB they hold.
            if (Color.alpha(pixel) < 128) {
                continue;
            }
            int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
            // Each channel maps to 0..levels-1. With 6 levels, rgb(200,100,30) gives 4, 2 and 0,
            // so the bucket is (4*6+2)*6+0 = 156 out of 216.
            int bucket = (r * levels / 256 * levels + g * levels / 256) * levels + b * levels / 256;
            count[bucket]++;
            red[bucket] += r;
            green[bucket] += g;
            blue[bucket] += b;
        }
        int best = 0;
        for (int i = 1; i < buckets; i++) {
            // Strict greater-than keeps the lowest index when two buckets tie.
            if (count[i] > count[best]) {
                best = i;
            }
        }
        // createScaledBitmap can return the source itself when no scaling is needed, and that
        // bitmap belongs to the caller.
        if (small != bitmap) {
            small.recycle();
        }
        int n = Math.max(1, count[best]);
        // A bitmap with no pixel of alpha 128 or more leaves every count at zero and yields black.
        return count[best] == 0 ? Color.BLACK : Color.rgb((int) (red[best] / n), (int) (green[best] / n), (int) (blue[best] / n));
    }
}
