/*
 * Plays a GIF decoded by android.graphics.Movie, working out each frame from the time since play
 * began. start() marks it running and invalidates. draw() stamps the start time on its first
 * running pass, picks the movie time, scales into the bounds and schedules run(), which
 * invalidates again, so frames keep coming until stop() or the loop limit. setVisible() and
 * a(boolean, boolean) start and stop it; recycle() ends it.
 */
package com.allaren.image.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.allaren.image.decode.ImageInfo;

/**
 * An animated GIF, played with android.graphics.Movie. It plays while visible and stops after
 * the set number of loops, then tells its listener.
 */
public class GifDrawable extends Drawable implements AnimatedGif, ImageDrawable, Animatable, Runnable {
    private final Movie movie;
    private final ImageInfo info;
    private Bitmap frame;
    private boolean running;
    private boolean recycled;
    private long startTime;
    private int loopCount;
    private OnPlayEndListener listener;

    private GifDrawable(Movie movie, ImageInfo info) {
        this.movie = movie;
        this.info = info;
    }

    /** Null when the data cannot be played as a movie. */
    public static GifDrawable create(Resources resources, byte[] data, ImageInfo info) {
        Movie movie = Movie.decodeByteArray(data, 0, data.length);
        // Null means the data could not be read; a zero side would make the scale factors in
        // draw() infinite.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return null;
        }
        return new GifDrawable(movie, info);
    }

    private int duration() {
        // Clamped to 1 ms so the division and modulo in draw() never divide by zero when the movie
        // reports a duration of 0.
        return Math.max(movie.duration(), 1);
    }

    @Override
    public void draw(Canvas canvas) {
        if (recycled) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // A startTime of 0 marks a play not yet begun; start() resets it so every restart begins
        // at the first frame.
        if (running && startTime == 0) {
            startTime = now;
        }
        long elapsed = running ? now - startTime : 0;
        int loops = (int) (elapsed / duration());
        // Example: with a 1000 ms duration and loopCount 2, elapsed 2100 gives loops 2, so done
        // holds and time 999 pins the last frame; loopCount 0 never finishes.
        boolean done = loopCount > 0 && loops >= loopCount;
        movie.setTime(done ? duration() - 1 : (int) (elapsed % duration()));
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        // Example: a 100x50 movie in 200x200 bounds is drawn scaled 2x across and 4x down.
        canvas.scale((float) getBounds().width() / movie.width(), (float) getBounds().height() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (running) {
            if (done) {
                // Stopping before the listener call means a listener that calls start() gets a
                // fresh play from the first frame.
                stop();
                if (listener != null) {
                    listener.a(loopCount);
                }
            } else {
                // Redraws 16 ms later, roughly 60 a second; run() only invalidates, so draw()
                // recomputes the frame time.
                scheduleSelf(this, now + 16);
            }
        }
    }

    @Override
    public void run() {
        invalidateSelf();
    }

    @Override
    public boolean j() {
        return recycled;
    }

    @Override
    public Bitmap k() {
        if (frame == null) {
            frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        }
        movie.draw(new Canvas(frame), 0, 0);
        return frame;
    }

    @Override
    public void a(boolean visible, boolean loadFinished) {
        if (visible && loadFinished) {
            start();
        } else if (!visible) {
            stop();
        }
    }

    @Override
    public void a(int loopCount) {
        this.loopCount = loopCount;
    }

    @Override
    public void a(OnPlayEndListener listener) {
        this.listener = listener;
    }

    /** Plays while the view shows it. */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            start();
        } else {
            stop();
        }
        return changed;
    }

    @Override
    public void start() {
        if (!running && !recycled) {
            running = true;
            startTime = 0;
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Once recycled, start() refuses to run, draw() draws nothing and j() returns true.
     */
    public void recycle() {
        stop();
        recycled = true;
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public int getImageWidth() {
        return info.getWidth();
    }

    @Override
    public int getImageHeight() {
        return info.getHeight();
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
