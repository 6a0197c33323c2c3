package com.allaren.image.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Shows a view's download progress: a dark mask over the part still to come, or, when
 * drawsMask() is false, a ring in the middle.
 */
public class DownloadProgressIndicator {
    private final ImageLoaderView view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress = -1;

    public DownloadProgressIndicator(ImageLoaderView view) {
        this.view = view;
        paint.setColor(0x66000000);
    }

    /** True draws the mask over the whole view; false a progress ring only. */
    protected boolean drawsMask() {
        return true;
    }

    /** Returns true when the view must redraw. */
    public boolean onProgress(long done, long total) {
        progress = total > 0 ? Math.min(1f, (float) done / total) : 0f;
        return true;
    }

    /** Download ended: hides the progress. */
    public boolean onFinished() {
        boolean shown = progress >= 0;
        progress = -1;
        return shown;
    }

    public void draw(Canvas canvas) {
        if (progress < 0) {
            return;
        }
        View v = (View) view;
        if (drawsMask()) {
            canvas.drawRect(0, v.getHeight() * progress, v.getWidth(), v.getHeight(), paint);
        } else {
            float radius = Math.min(v.getWidth(), v.getHeight()) / 10f;
            float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 4f);
            canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), -90, 360 * progress, false, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }
}
