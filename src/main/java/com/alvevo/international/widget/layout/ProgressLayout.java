/*
 * Draws its children normally, and while progress is strictly between 0 and 100 it also lets a
 * ProgressPainter paint over them. In that case the children are drawn into an offscreen layer and
 * the painter uses a SRC_ATOP paint, so the overlay only lands on pixels the children drew. The
 * default progress of 100, a progress of 0 or below, or a null painter skips the overlay.
 * setProgress redraws only when the value changes.
 */
package com.alvevo.international.widget.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.AttrRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.Logger;

public class ProgressLayout extends FrameLayout {

    private int progress = 100;

    private Paint paint;

    private ProgressPainter painter = new DefaultProgressPainter();

    public ProgressLayout(@NonNull Context context) {
        this(context, null);
    }

    public ProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x44292929);
        paint.setTextSize(DensityUtils.spToPx(16));

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (progress > 0 && progress < 100 && painter != null) {
            // The separate layer makes SRC_ATOP blend against the children alone rather than
            // against whatever lies behind this layout.
            int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

            super.dispatchDraw(canvas);

            //对canvas进行进度渲染
            if (paint == null) {
                initPaint();
            }

            // Converts to a fraction, for example 40 becomes 0.4.
            float sp = progress / 100f;
            painter.draw(canvas, getWidth(), getHeight(), sp, paint);

            canvas.restoreToCount(sc);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    public void setOnDrawProgress(ProgressPainter painter) {
        this.painter = painter;
    }

    /**
     * The range annotation is only a lint check. Any value is stored, and values at or below 0 or
     * at or above 100 disable the overlay.
     */
    public void setProgress(@IntRange(from = 1, to = 100) int progress) {
        Logger.log("setProgress " + progress);

        if (this.progress != progress) {
            this.progress = progress;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public interface ProgressPainter {

        void draw(Canvas canvas, int with, int height, float progress, Paint paint);

    }

    public static class DefaultProgressPainter implements ProgressPainter {

        /**
         * Only textY starts at -1, which marks the text offset as not yet set; textX starts at 0.
         */
        protected float textX, textY = -1;

        private void initTextOffset(Paint paint) {
            this.textY = 0;
            this.textX = -DensityUtils.scaleDp(10);
        }

        @Override
        public void draw(Canvas canvas, int with, int height, float progress, Paint paint) {
            paint.clearShadowLayer();

            paint.setColor(0x44292929);
            int sc = canvas.save();
            // Dims only the unfinished top part. For example, with a height of 200 and progress
            // 0.25 the clip runs from 0 to 150, so the bottom quarter stays clear.
            canvas.clipRect(0, 0, with, height * (1.0f - progress));
            canvas.drawRect(0, 0, with, height, paint);
            canvas.restoreToCount(sc);

            if (textY < 0) {
                initTextOffset(paint);
            }

            paint.setShadowLayer(10, 2, 2, 0xff000000);
            paint.setColor(0xffffffff);
            paint.setTextAlign(Paint.Align.CENTER);
            // The percentage is truncated, so 0.257 shows as "25%". It is centred horizontally and
            // shifted left by the scaled 10 dp offset.
            canvas.drawText(String.valueOf((int) (100 * progress)) + "%", with / 2 + textX, height / 2 + textY, paint);
        }
    }

}
