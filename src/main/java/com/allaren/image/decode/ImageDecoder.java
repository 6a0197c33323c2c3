/*
 * Turns image data into a Decoded result for one DisplayOptions, reopening the data through the
 * Opener for each pass. The passes read the header bytes for the type, the bounds for the size,
 * EXIF for JPEG orientation, and then either a GIF drawable or a sampled bitmap. The bitmap then
 * goes through rotation, resize or thumbnail cut, the processor and the shaper. Each of these
 * steps may replace the bitmap. The bitmap pool offers a bitmap to decode into and takes back the
 * bitmap that existed before shaping.
 */
package com.allaren.image.decode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.allaren.image.ImageLoader;
import com.allaren.image.drawable.GifDrawable;
import com.allaren.image.process.ProcessRequest;
import com.allaren.image.pool.BitmapPoolUtils;
import com.allaren.image.request.DisplayOptions;
import com.allaren.image.request.Resize;
import com.allaren.image.type.ImageType;
import com.allaren.image.type.ImageTypeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes image data for a request: reads the size, samples down to the max size
 * (inSampleSize), turns by EXIF, resizes or cuts a thumbnail, runs the processor and the shaper.
 */
public final class ImageDecoder {

    /** Opens the data again for each pass. */
    public interface Opener {
        /**
         * Each call must return a new stream starting at the first byte, because decode reads the
         * data several times and closes each stream.
         */
        InputStream open() throws IOException;
    }

    /** The decoded image: a bitmap, or a GIF drawable. */
    public static final class Decoded {
        /**
         * A GIF result sets gif and leaves bitmap null; other results set bitmap and leave gif
         * null.
         */
        public final Bitmap bitmap;
        public final GifDrawable gif;
        public final ImageInfo info;

        Decoded(Bitmap bitmap, GifDrawable gif, ImageInfo info) {
            this.bitmap = bitmap;
            this.gif = gif;
            this.info = info;
        }
    }

    private ImageDecoder() {
    }

    /** Returns null when the data is not a decodable image. */
    public static Decoded decode(ImageLoader loader, Opener opener, DisplayOptions options) throws IOException {
        // A bounds-only decode reads the size without allocating pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        byte[] header = new byte[12];
        int headerLength;
        try (InputStream in = opener.open()) {
            // A single read may return fewer than 12 bytes, or -1 for empty data, so the actual
            // count is passed on with the header.
            headerLength = in.read(header);
        }
        try (InputStream in = opener.open()) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // BitmapFactory sets outWidth to -1 when it cannot decode the data, which ends the decode
        // here.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        ImageType type = ImageTypeUtils.getImageType(header, headerLength);
        int orientation = 0;
        // EXIF is read only for JPEG with auto-rotate on. Any read failure keeps 0, which rotate
        // treats as no turn.
        if (options.isAutoRotate() && type == ImageType.JPEG) {
            try (InputStream in = opener.open()) {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException | RuntimeException e) {
                orientation = 0;
            }
        }
        // Records the source size before sampling or rotation. The mime type falls back to the one
        // detected from the header.
        ImageInfo info = new ImageInfo(bounds.outWidth, bounds.outHeight,
                bounds.outMimeType != null ? bounds.outMimeType : type.getMimeType(), orientation);

        // The whole file is read into memory. If GifDrawable.create returns null, the GIF is
        // decoded below as a still bitmap.
        if (type == ImageType.GIF && options.isDecodeGifImage()) {
            try (InputStream in = opener.open()) {
                GifDrawable gif = GifDrawable.create(loader.getConfiguration().a().getResources(), readAll(in), info);
                if (gif != null) {
                    return new Decoded(null, gif, info);
                }
            }
        }

        int[] target = targetSize(loader, options, info);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        // Example: a 4000x3000 source with a 1000x700 target gives 2, then 4 (1000 ≥ 1000 and 750
        // ≥ 700), and stops before 8, decoding 1000x750.
        decode.inSampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight, target[0], target[1]);
        // An explicit config wins. Otherwise low quality gives RGB_565 at 2 bytes per pixel, and
        // anything else gives ARGB_8888.
        decode.inPreferredConfig = options.getBitmapConfig() != null ? options.getBitmapConfig()
                : options.isLowQualityImage() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        // When the pool supplies a reuse bitmap, decoding first tries into it. BitmapFactory
        // throws IllegalArgumentException when that bitmap cannot be reused, and it then goes back
        // to the pool.
        if (BitmapPoolUtils.setInBitmapFromPool(decode, bounds.outWidth, bounds.outHeight, info.getMimeType(), loader.getConfiguration().getBitmapPool())) {
            try (InputStream in = opener.open()) {
                bitmap = BitmapFactory.decodeStream(in, null, decode);
            } catch (IllegalArgumentException e) {
                loader.getConfiguration().getBitmapPool().put(decode.inBitmap);
                bitmap = null;
            }
            // Clearing inBitmap makes the fallback decode allocate a new bitmap, so a rejected one
            // is not tried twice.
            decode.inBitmap = null;
        }
        // Covers both no pooled bitmap and a failed reuse decode.
        if (bitmap == null) {
            try (InputStream in = opener.open()) {
                bitmap = BitmapFactory.decodeStream(in, null, decode);
            }
        }
        if (bitmap == null) {
            return null;
        }
        // Rotating first makes resize and thumbnail sizes apply to the upright image.
        bitmap = rotate(bitmap, orientation);

        Resize resize = options.getResize();
        // An explicit resize wins over thumbnail mode. A thumbnail is cut only when
        // LargeImageDecider finds the aspect ratios unequal, and it is capped at the bitmap's own
        // size. For example, 1000x750 with a 500x500 target becomes a 500x500 center crop.
        if (resize != null && resize.getWidth() > 0 && resize.getHeight() > 0) {
            bitmap = resize(bitmap, resize.getWidth(), resize.getHeight(), resize.getScaleType());
        } else if (options.isThumbnailMode() && target[0] > 0 && target[1] > 0
                && loader.getConfiguration().getLargeImageDecider().a(bitmap.getWidth(), bitmap.getHeight(), target[0], target[1])) {
            bitmap = resize(bitmap, Math.min(target[0], bitmap.getWidth()), Math.min(target[1], bitmap.getHeight()), ImageView.ScaleType.CENTER_CROP);
        }
        if (options.getProcessor() != null) {
            bitmap = options.getProcessor().process(loader, bitmap, new ProcessRequest(options), options.isLowQualityImage());
            // A processor that returns null makes the whole decode return null.
            if (bitmap == null) {
                return null;
            }
        }
        if (options.getShaper() != null) {
            Bitmap shaped = options.getShaper().shape(bitmap, options.getShapeWidth(), options.getShapeHeight(), loader.getConfiguration().getBitmapPool());
            // The bitmap as it was before shaping goes back to the pool once the shaped one
            // exists.
            loader.getConfiguration().getBitmapPool().put(bitmap);
            bitmap = shaped;
        }
        return new Decoded(bitmap, null, info);
    }

    /** Width and height the bitmap must fit in; 0 means no limit. */
    private static int[] targetSize(ImageLoader loader, DisplayOptions options, ImageInfo info) {
        // An explicit Resize replaces the max size. In load mode, each side is raised to at least
        // the screen side times the decider's ratio; for example, a 1080x1920 screen with ratio 1
        // gives at least 1080x1920.
        int width = options.getMaxWidth(), height = options.getMaxHeight();
        Resize resize = options.getResize();
        if (resize != null && resize.getWidth() > 0 && resize.getHeight() > 0) {
            width = resize.getWidth();
            height = resize.getHeight();
        }
        if (options.isLoadMode()) {
            Resources resources = loader.getConfiguration().a().getResources();
            float ratio = loader.getConfiguration().getLargeImageDecider().getRatio();
            width = Math.max(width, (int) (resources.getDisplayMetrics().widthPixels * ratio));
            height = Math.max(height, (int) (resources.getDisplayMetrics().heightPixels * ratio));
        }
        return new int[]{width, height};
    }

    /** The largest power of two that keeps both sides at or above the target (a side of 0 has no limit). */
    public static int calculateInSampleSize(int width, int height, int targetWidth, int targetHeight) {
        int sample = 1;
        // No limit on either side means no sampling.
        if (targetWidth <= 0 && targetHeight <= 0) {
            return sample;
        }
        // Doubles while halving again still leaves each limited side at or above its target. For
        // example, 4000x3000 with target 0x1000 gives 2, since 3000/4 = 750 is below 1000.
        while ((targetWidth <= 0 || width / (sample * 2) >= targetWidth)
                && (targetHeight <= 0 || height / (sample * 2) >= targetHeight)) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap rotate(Bitmap bitmap, int orientation) {
        // Only the three plain rotations turn the image. Flipped or transposed orientations map to
        // 0 and stay as decoded.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap can return the source itself when nothing changes, so the source is
        // recycled only when a new bitmap came back.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** Scales into width x height: CENTER_CROP cuts the middle, FIT_XY stretches, others fit inside. */
    private static Bitmap resize(Bitmap bitmap, int width, int height, ImageView.ScaleType scaleType) {
        // Returns the input unrecycled when it already has the target size.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // Takes the larger scale so the target is covered, then crops a centered source
            // rectangle of target/scale. For example, 1000x750 into 500x500 gives scale 0.667 and
            // a 750x750 source square at left 125, top 0.
            float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            int cw = Math.round(width / scale), ch = Math.round(height / scale);
            int left = (bitmap.getWidth() - cw) / 2, top = (bitmap.getHeight() - ch) / 2;
            src.set(left, top, left + cw, top + ch);
        } else if (scaleType != ImageView.ScaleType.FIT_XY) {
            // Takes the smaller scale and shrinks the output to keep the aspect ratio. For
            // example, 1000x750 into 500x500 gives scale 0.5 and a 500x375 output.
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        }
        // Falls back to ARGB_8888 when the source has no config.
        Bitmap output = Bitmap.createBitmap(width, height, bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
        new Canvas(output).drawBitmap(bitmap, src, new Rect(0, 0, width, height), null);
        // The input is recycled after drawing, so callers must use only the returned bitmap.
        bitmap.recycle();
        return output;
    }

    /** A drawable resource that is no bitmap (a shape, a vector) drawn at its own size. */
    public static Bitmap drawResource(Context context, int resId, int fallbackWidth, int fallbackHeight) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        // A drawable with no intrinsic size, such as a plain color, uses the fallback, and never
        // less than 1.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, fallbackWidth);
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, fallbackHeight);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Reads to the end but leaves the stream open for the caller to close.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
