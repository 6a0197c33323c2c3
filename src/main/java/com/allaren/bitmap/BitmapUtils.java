/*
 * Decodes, scales, rotates and saves Android bitmaps, borrowing and returning pixel memory through
 * an ImageLoader bitmap pool once init has found one. init stores that pool in a static field;
 * until it succeeds, obtainBitmap allocates fresh bitmaps, recycleToPool recycles directly and
 * setInBitmapFromPool does nothing. The decode paths first read only the bounds, pick a
 * power-of-two inSampleSize from them, try to reuse pooled memory, decode, then rotate by the EXIF
 * orientation. The save paths all end in Bitmap.compress into a FileOutputStream that closeQuietly
 * closes in a finally block.
 */
package com.allaren.bitmap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.allaren.image.ImageLoader;
import com.allaren.image.pool.BitmapPool;
import com.allaren.image.pool.BitmapPoolUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 图片类型
     */
    public enum ImageType {
        /**
         * UNKNOWN is what getImageType returns when the header matches none of the other three, or
         * when the file cannot be read.
         */
        JPG, PNG, GIF, UNKNOWN
    }

    /**
     * Null until init succeeds; every pool-aware method checks it and falls back to plain
     * allocation or plain recycling.
     */
    private static ImageLoader imagePool;

    /**
     * Used by compressImageFile: doubles the sample size until half the shorter edge divided by it
     * is at most reqSize, then steps back one doubling, so the decoded shorter edge stays above
     * about twice reqSize and is scaled down afterwards. Example: 3000x4000 with reqSize 500 gives
     * a half of 1500; sizes 1, 2 and 4 give 1500, 750 and 375, so the loop stops at 4 and 2 is
     * returned, which decodes the short edge to 1500.
     */
    private static int calculateSampleSize(int reqSize, int width, int height) {
        int inSampleSize = 1;

        if (width < height) {
            int halfWidth = width / 2;
            while (halfWidth / inSampleSize > reqSize) {
                inSampleSize *= 2;
            }
        } else {
            int halfWidth = height / 2;
            while (halfWidth / inSampleSize > reqSize) {
                inSampleSize *= 2;
            }
        }
        // A result of 1 stays 1 because there is no smaller step to go back to.
        return inSampleSize > 1 ? inSampleSize / 2 : inSampleSize;
    }

    /**
     * Returns 1 when the image already fits both bounds; otherwise it doubles while either halved
     * edge divided by the current size still reaches its request. Example: 4000x3000 with a
     * request of 1000x1000 gives halves of 2000 and 1500; size 2 still reaches 1000, size 4 gives
     * 500 and 375, so 4 is returned and the decode comes out at 1000x750.
     */
    private static int calculateBoundedSampleSize(int reqWidth, int reqHeight, int width, int height) {
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfWidth = width / 2;
            final int halfHeight = height / 2;
            while (halfWidth / inSampleSize >= reqWidth
                    || halfHeight / inSampleSize >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 从缓冲池中获取bitmap
     */
    @NonNull
    public static Bitmap obtainBitmap(int width, int height, @NonNull Bitmap.Config config) {
        Bitmap bmp;
        // Without a pool each call is a new allocation; with one, the pool's getOrMake supplies
        // the bitmap.
        if (imagePool == null) {
            bmp = Bitmap.createBitmap(width, height, config);
        } else {
            bmp = imagePool.getConfiguration().getBitmapPool().getOrMake(width, height, config);
            Log.i("BitmapUtils", "getOrMake. options=" + width + "  " + height + " " + config);
        }
        return bmp;
    }

    /**
     * 压缩图片并保存
     *
     * @param savePathStr 保存路径
     * @param maxWidth    bitmap最大宽度，大于这个宽度将压缩bitmap到这个宽度。0或小于0时不处理，返回null。
     * @return 返回压缩后bitmap
     */
    @Nullable
    public static Bitmap scaleAndSave(Bitmap bitmap, String savePathStr, float maxWidth) {
        // Writing the test as !(maxWidth > 0) also rejects NaN, which a plain maxWidth <= 0 test
        // would let through.
        if (!(maxWidth > 0) || bitmap == null) {
            return null;
        }
        try {
            int bitmapWidthPixel = bitmap.getWidth();
            // A rate of 0 means no scaling and leaves the matrix as identity. Example: a 2000 px
            // wide bitmap with maxWidth 800 gets a rate of 0.4 on both axes, so the height shrinks
            // in proportion.
            float scaleRate = bitmapWidthPixel > maxWidth ? maxWidth / (bitmapWidthPixel * 1.0f) : 0.0f;

            Matrix matrix = new Matrix();
            if (scaleRate > 0) {
                matrix.postScale(scaleRate, scaleRate);
            }
            // With an identity matrix createBitmap may hand back the input object itself, which is
            // why the recycle below compares references.
            Bitmap pScaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            FileOutputStream fOut = new FileOutputStream(savePathStr);
            try {
                // Saved as JPEG at quality 100 whatever the path's extension. The explicit close
                // runs only on success; closeQuietly in finally covers the other paths.
                boolean compressResult = pScaleBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                if (compressResult) {
                    fOut.flush();
                    fOut.close();
                }
            } finally {
                closeQuietly(fOut);
            }
            // The input bitmap is recycled once the scaled copy is saved, unless the copy is the
            // input itself, so callers must use only the returned bitmap afterwards. On exceptions
            // it is left untouched.
            if (pScaleBitmap != bitmap) {
                bitmap.recycle();
            }
            return pScaleBitmap;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * 从本地获取缩小的bitmap
     *
     * @param filePathName 文件路径
     * @param width        期望宽度
     * @param height       期望高度
     */
    @Nullable
    public static Bitmap decodeSampledBitmap(@NonNull String filePathName,
                                             @IntRange(from = 0) int width, @IntRange(from = 0) int height) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. They stay
        // -1 when the file cannot be decoded, and the check below then returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePathName, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        //如果图片太大则先做缩放，否则直接解码原图
        if (h != -1 && w != -1) {
            // This must follow the bounds decode because the pool lookup reads outWidth, outHeight
            // and outMimeType.
            setInBitmapFromPool(options);
            // Decodes at full size only when each requested edge is 0 (no limit) or larger than
            // the image; any edge at or above its request triggers subsampling.
            if (((w < width && width > 0) || width == 0)
                    && ((h < height && height > 0) || height == 0)) {
                bitmap = BitmapFactory.decodeFile(filePathName, options);
            } else {
                options.inSampleSize = calculateBoundedSampleSize(width, height, w, h);
                bitmap = BitmapFactory.decodeFile(filePathName, options);
            }
            // Rotating creates a new bitmap, so the decoded one is recycled and replaced by the
            // rotated copy.
            if (getExifRotation(filePathName) != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate((float) getExifRotation(filePathName));
                Bitmap pBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = pBitmap;
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 避免其他项目误用，未引入图片加载包时，使用到图片池将报错
     */
    public static void init(Context context) {
        // Returning early leaves imagePool null, so every pool-aware method keeps its plain
        // fallback.
        if (!ImageLoaderChecker.isImageLoaderAvailable()) {
            Log.e("BitmapUtils", "主项目没有引入图片加载");
            return;
        }
        // An Activity is swapped for its application context because the result is held in a
        // static field that outlives the Activity.
        imagePool = ImageLoader.with(context instanceof Activity ? context.getApplicationContext() : context);
    }

    /**
     * Close errors are printed and swallowed. Paths that already closed the stream on success call
     * this again without effect, since closing a FileOutputStream twice is harmless.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把bitmap的内存回收到池中，用于方便重用
     *
     * @return true表示已放入缓冲池，false表示直接回收了
     */
    public static boolean recycleToPool(Bitmap bitmap) {
        // Returns true only when the pool accepted the bitmap. Without a pool, a live bitmap is
        // recycled at once and false is returned; null or already recycled input returns false
        // without doing anything.
        boolean recycle = false;
        if (bitmap == null || bitmap.isRecycled() || imagePool == null) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else {
            recycle = BitmapPoolUtils.freeBitmapToPool(bitmap, imagePool.getConfiguration().getBitmapPool());
            if (recycle)
                Log.i("BitmapUtils", "freeBitmapToPoll. success");
        }
        return recycle;
    }

    /**
     * 保存bitmap
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        // Always JPEG at quality 100, whatever the file name suggests.
        return saveBitmapWithFormat(bitmap, file, Bitmap.CompressFormat.JPEG);
    }

    /**
     * 保存图片，并且限制图片大小，单位kb
     *
     * @param bitmap   bitmap
     * @param file     保存路径
     * @param maxKBSiz 限制大小
     */
    public static boolean saveBitmapWithMaxKb(Bitmap bitmap, File file, float maxKBSiz) {
        boolean saveSuccess = true;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // Quality comes from the in-memory pixel size, not the encoded size; bytes / 1024 is
            // whole KB and quality scales linearly. Example: 1000x1000 ARGB_8888 is 4,000,000
            // bytes, or 3906 KB, and a 500 KB limit gives 100 * 500 / 3906 = 12.8, truncated to
            // 12.
            int bytes = bitmap.getRowBytes() * bitmap.getHeight();
            int quality = 100;
            if (bytes / 1024 > maxKBSiz) {
                quality = (int) (100 * (maxKBSiz / (bytes / 1024)));
            }
            // A recycled bitmap cannot be compressed, so it is reported as failure. A null bitmap
            // throws inside the try and also ends as false.
            if (bitmap.isRecycled()) {
                saveSuccess = false;
            } else {
                saveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            saveSuccess = false;
        } finally {
            closeQuietly(fileOutputStream);
        }

        return saveSuccess;
    }

    /**
     * 保存图片，指定图片格式
     *
     * @param bitmap bitmap
     * @param file   保存路径
     * @param format 图片格式
     */
    public static boolean saveBitmapWithFormat(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        return saveBitmapWithFormatAndQuality(bitmap, file, format, 100);
    }

    /**
     * 保存图片，指定质量
     *
     * @param bitmap  bitmap
     * @param file    保存路径
     * @param format  图片格式
     * @param quality 图片质量，[0~100]
     */
    public static boolean saveBitmapWithFormatAndQuality(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        // A null file or bitmap returns false without opening a stream; an IO or compress error is
        // printed and also returns false.
        boolean saveSuccess = false;
        if (file != null && bitmap != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                boolean compressResult = bitmap.compress(format, quality, fos);
                if (compressResult) {
                    fos.flush();
                }
                saveSuccess = compressResult;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fos);
            }
        }

        return saveSuccess;
    }

    /**
     * 从缓冲池中获取一份内存，用于合适大小的bitmap
     */
    public static boolean setInBitmapFromPool(BitmapFactory.Options options) {
        boolean success = false;
        // inBitmap reuse needs API 11. The options must already hold the bounds from an
        // inJustDecodeBounds decode, because their out fields feed the pool lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && options != null && imagePool != null) {
            BitmapPool bitmapPool = imagePool.getConfiguration().getBitmapPool();
            success = BitmapPoolUtils.setInBitmapFromPool(options, options.outWidth, options.outHeight, options.outMimeType, bitmapPool);
            if (success) {
                Log.i("BitmapUtils", "setInBitmapFromPool. options=" + options.outWidth + " " + options.outHeight
                        + " " + options.inPreferredConfig);
            }
        }
        return success;
    }

    /**
     * 压缩图片
     *
     * @param file      原始文件
     * @param outPath   压缩后保存路径
     * @param maxWidth  压缩后图片最短边不超过这个值
     * @param jpgOutQua 如果是jpg，压缩质量，[0~100]
     * @return 是否成功
     */
    public static boolean compressImageFile(File file, String outPath, float maxWidth, int jpgOutQua) {
        // Returns false without writing when the file is missing or maxWidth is not positive.
        if (file != null && file.exists() && maxWidth > 0) {
            File outFile = new File(outPath);
            try {
                //获取图片类型
                ImageType imageType = getImageType(file);
                //获取图片宽高
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                int width = options.outWidth;
                int height = options.outHeight;
                //缩小倍数
                float scaleFactor = 0;
                //如果宽和高都大于限定宽，将缩小图片
                int longEdge = Math.min(width, height);
                if (longEdge > maxWidth) {
                    //根据宽或高的最小值计算缩放比例
                    options.inSampleSize = calculateSampleSize((int) maxWidth, width, height);
                    if (width < height) {
                        scaleFactor = maxWidth / width * options.inSampleSize;
                    } else {
                        scaleFactor = maxWidth / height * options.inSampleSize;
                    }
                }

                options.inJustDecodeBounds = false;
                setInBitmapFromPool(options);
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                int degree = getExifRotation(file.getAbsolutePath());
                //缩放或旋转图片
                Bitmap outBitmap = bitmap;
                // Rotation is set first and scale is posted after it; the decoded source is
                // recycled once the transformed copy has been made.
                if (scaleFactor > 0 || degree != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(degree);
                    if (scaleFactor > 0) {
                        matrix.postScale(scaleFactor, scaleFactor);
                    }
                    outBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    bitmap.recycle();
                }

                FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                boolean compressed = false;
                try {
                // Quality drops by 20 when an original edge times scaleFactor exceeds 4000; only
                // the width test also requires quality above 50. When no scaling was chosen,
                // scaleFactor is 0 and quality is never lowered.
                if ((jpgOutQua > 50 && width * scaleFactor > 4000) || height * scaleFactor > 4000) {
                    jpgOutQua -= 20;
                }

                // Only files detected as PNG are written as PNG; GIF, JPG and unknown input all
                // become JPEG, and PNG output ignores the quality value.
                if (outBitmap.compress(imageType == ImageType.PNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, jpgOutQua, fileOutputStream)) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    compressed = true;
                }
                } finally {
                    closeQuietly(fileOutputStream);
                }
                // The saved bitmap is recycled here, so no bitmap from this call is handed back to
                // the caller.
                outBitmap.recycle();
                return compressed;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 获取图片的exif
     *
     * @param fileName 文件路径
     * @return 图片旋转角度
     */
    public static int getExifRotation(String fileName) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(fileName);
            // Only the three plain rotations map to angles. Normal, missing, mirrored and
            // transposed orientations all give 0, as does a file that ExifInterface cannot read.
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }


    /**
     * 获得图片类型，通过文件头几个字节判断
     *
     * @param imageFile 图片
     * @return 图片类型类型
     */
    @WorkerThread
    public static ImageType getImageType(File imageFile) {
        ImageType returnVal = ImageType.UNKNOWN;
        try {
            // Reads at most the first 8 bytes into the array; bytes that are not read stay zero.
            BufferedInputStream bufInputStream = new BufferedInputStream(new FileInputStream(imageFile));
            bufInputStream.mark(6);
            byte b[] = new byte[8];
            if (!(bufInputStream.read(b) == -1)) {
                // Compares the leading bytes with the GIF, JPEG and PNG signatures in that order.
                // GIF is recognised from three bytes and JPEG from two, while PNG needs all eight.
                if (b[0] == (byte) 0x47 && b[1] == (byte) 0x49 && b[2] == (byte) 0x46) {
                    returnVal = ImageType.GIF;
                } else if (b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) {
                    returnVal = ImageType.JPG;
                } else if (b[0] == (byte) 0x89 && b[1] == (byte) 0x50 && b[2] == (byte) 0x4E && b[3] == (byte) 0x47
                        && b[4] == (byte) 0x0D && b[5] == (byte) 0x0A && b[6] == (byte) 0x1A && b[7] == (byte) 0x0A) {
                    returnVal = ImageType.PNG;
                }
            }
            bufInputStream.close();
        } catch (Exception e) {
            // Any read error leaves the result UNKNOWN.
            e.printStackTrace();
        }
        return returnVal;
    }
}
