/*
 * Worker thread that pulls evenly spaced frames from one video between startMs and endMs and
 * stores each as a scaled JPEG in a shared "videoThumbnails" cache folder. extractFrames opens a
 * FrameExtractor, registers this object as its listener and requests each frame time in order.
 * Each delivered frame goes through onFrameExtracted: it is scaled, saved, and then reported to
 * the callback on the main thread. cancel() can be called from another thread. It sets the
 * volatile flag that the request loop checks, drops the callback, releases the extractor and
 * deletes the whole cache folder in the background.
 */
package com.alvevo.international.component.video.clip.thumbnail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.WorkerThread;

import com.alvevo.international.App;
import com.alvevo.international.component.video.clip.model.ThumbnailInfo;
import com.alvevo.international.component.video.encode.FrameExtractor;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.util.BitmapLoader;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.common.ThreadUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;

/**
 * Function: 视频缩略图提取线程
 */
public class ThumbnailExtractor extends Thread implements FrameExtractor.OnFrameListener
{
    public interface ThumbnailCallback
    {
        public void onThumbnail(ThumbnailInfo info);
    }

    private String videoPath;
    private File cacheDir;
    private long startMs;
    private long endMs;
    private int frameCount;
    private ThumbnailCallback callback;
    private int width;
    private int height;
    private FrameExtractor frameExtractor;
    /**
     * Written by cancel() and by run(), read by the request loop; volatile so the loop sees a
     * cancel made on another thread.
     */
    private volatile boolean cancelled;

    public ThumbnailExtractor(int width, int height,
            ThumbnailCallback callback, String videoPath,
            long startMs, long endMs, int frameCount)
    {
        this.videoPath = videoPath;
        // All extractors share this folder, and cancel() deletes all of it, so paths already
        // handed to the callback stop pointing at files.
        this.cacheDir = CacheManager.getCacheSubDir(App.instance, "videoThumbnails");
        this.startMs = startMs;
        this.endMs = endMs;
        this.frameCount = frameCount;
        this.callback = callback;
        this.width = width;
        this.height = height;
    }

    private Bitmap scaleBitmap(Bitmap bitmap)
    {
        if (bitmap == null)
            return null;
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        if (originalWidth == 0 || originalHeight == 0)
            return null;
        // Taking the larger ratio makes the result cover the whole target box rather than fit
        // inside it. For example, 1920x1080 scaled to 96x55 gives max(0.05, 0.0509) = 0.0509,
        // which yields a 97x54 bitmap after the int casts truncate.
        float scale = Math.max(width * 1f / originalWidth, height * 1f / originalHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaledBitmap = BitmapLoader
                .createBitmap((int) (originalWidth * scale), (int) (originalHeight * scale), bitmap.getConfig());
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(bitmap, matrix, null);
        // The source bitmap is recycled here, so callers must not use it after this call.
        if (!bitmap.isRecycled())
        {
            bitmap.recycle();
        }
        return scaledBitmap;
    }

    @WorkerThread
    private String saveThumbnail(Bitmap originalBitmap, long videoTime)
    {
        String imgSavedPath = null;
        if (null != originalBitmap)
        {
            Bitmap bitmap = scaleBitmap(originalBitmap);
            // The name joins the save time and the video time, so repeated runs over the same
            // video do not overwrite earlier files; the image is saved at quality 50.
            File thumbnailFile = new File(cacheDir, StringUtils.concat(System.currentTimeMillis(), "_", videoTime, ".jpg").toString());
            BitmapLoader.saveToFile(bitmap, thumbnailFile, 50f);
            BitmapLoader.recycle(bitmap);
            imgSavedPath = thumbnailFile.getAbsolutePath();
        }
        return imgSavedPath;
    }

    private void notifyThumbnail(final String thumbnail, final long videoTime, final int index)
    {
        if (null != this.callback && null != thumbnail)
        {
            ThreadUtils.postToMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ThumbnailInfo info = new ThumbnailInfo();
                    info.path = thumbnail;
                    info.timeMs = videoTime;
                    info.index = index;
                    // The callback is checked again on the main thread because cancel() may have
                    // cleared it between posting and running.
                    if (null != callback)
                    {
                        callback.onThumbnail(info);
                    }
                }
            });
        }
    }

    @WorkerThread
    private void extractFrames()
    {
        // Needs frameCount of at least 2, because the divisor is frameCount - 1. For 0..25000 ms
        // and 25 frames, interval = 25000 / 24 = 1041.
        long interval = (endMs - startMs) / (frameCount - 1);
        try
        {
            frameExtractor = new FrameExtractor(videoPath);
        } catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
            // If the video cannot be opened, extraction stops before any frame is requested and no
            // callback fires.
            cancelled = true;
            return;
        }

        frameExtractor.setListener(this);
        for (int i = 0; i < frameCount; i++)
        {
            // Cancellation is checked before every request, so a cancel stops further requests but
            // not a frame already in progress.
            if (cancelled || null == callback)
            {
                frameExtractor.release();
                return;
            }
            long requestMs = startMs + i * interval;
            // 最后一帧：间隔大于1s时取结束前800ms的帧
            if (i == frameCount - 1)
            {
                // With an interval above one second, the last request backs off 800 ms from the
                // end. For example, 0..25000 ms with interval 1041 gives a last request at 24200
                // instead of 25000.
                if (interval > 1000)
                {
                    frameExtractor.requestFrameAt(endMs - 800);
                } else
                {
                    frameExtractor.requestFrameAt(endMs);
                }
            } else
            {
                frameExtractor.requestFrameAt(requestMs);
            }
        }
    }

    public void cancel()
    {
        cancelled = true;
        callback = null;
        if (null != frameExtractor)
        {
            frameExtractor.release();
        }
        if (null != cacheDir)
        {
            ThreadUtils.runInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    CacheManager.deleteRecursively(cacheDir, null);
                }
            });
        }
    }

    /**
     * Called by FrameExtractor for each requested frame; a null bitmap yields a null path, and
     * notifyThumbnail then skips it.
     */
    @Override
    public void onFrameExtracted(Bitmap bitmap, long videoTime, int index)
    {
        String filePath = saveThumbnail(bitmap, videoTime);
        notifyThumbnail(filePath, videoTime, index);
    }

    @Override
    public void run()
    {
        super.run();
        // The flag is reset before extracting, so only a cancel() made after this point stops the
        // loop.
        cancelled = false;
        extractFrames();
    }
}
