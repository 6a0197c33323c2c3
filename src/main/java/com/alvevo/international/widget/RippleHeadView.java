/*
 * Draws a filled disc centered in a square view, with translucent rings that ripple outward under
 * a repeating 8-second animator. onSizeChanged computes the radius, ring spacing and inner radius
 * and passes the radii to an optional listener; startRipple returns early until that has run. The
 * rings are drawn whenever dotOffsets is set, which first happens in startRipple. Stopping cancels
 * the animator but keeps the last offsets, so the rings stay drawn where they stopped. When the
 * window is hidden the animator is cancelled, and it is restarted when the window shows again
 * while the running flag is set.
 */
package com.alvevo.international.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;

public class RippleHeadView extends View {

    private float radius;
    private float innerRadius;
    private float strokeWidth;
    /**
     * Distance in pixels between neighbouring rings, 15dp after sizing.
     */
    private int spacing;
    private int color = 0xffffffff;
    private int rippleColor = 0x99aab2bf;
    private Paint paint;
    private ValueAnimator animator;
    /**
     * Largest animator value seen; it is never reset, so after the first sweep it no longer limits
     * which rings are drawn.
     */
    private int maxValue;
    private int[] dotOffsets;
    /**
     * Set by startRipple and cleared by stopRipple; onWindowVisibilityChanged reads it to decide
     * whether to restart.
     */
    private boolean running = false;

    private SizeChangeListener listener;

    public interface SizeChangeListener {
        void onSizeChange(float radius, float innerRadius);
    }

    public RippleHeadView(Context context) {
        this(context, null);
    }

    public RippleHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        strokeWidth = DensityUtils.dpToPx(getContext(), 1.5f);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Only a running animator is cancelled; dotOffsets is left as is.
     */
    private void stopAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
    }

    public void startRipple() {
        // Does nothing while an animation is already running, and returns early before sizing,
        // while radius and spacing are still zero.
        if (animator == null || !animator.isRunning()) {
            if (getVisibility() != VISIBLE || radius == 0 || spacing == 0)
                return;
            running = true;
            // One ring per spacing step inside radius, e.g. radius 140 and spacing 45 give 3; each
            // update sets ring i to value mod spacing plus i steps, so the rings move together and
            // wrap.
            dotOffsets = new int[(int) (radius / spacing)];
            animator = ValueAnimator.ofInt(0, dotOffsets.length * spacing);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(8000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.addUpdateListener(animation -> {
                final Integer value = (Integer) animation.getAnimatedValue();
                for (int i = 0; i < dotOffsets.length; i++) {
                    dotOffsets[i] = value % spacing + spacing * i;
                }
                if (value > maxValue) {
                    maxValue = value;
                }
                invalidate();
            });
            animator.start();
        }
    }

    public void drawRipple(Canvas canvas) {
        if (dotOffsets != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            for (int dotOffset : dotOffsets) {
                // Skips rings lying fully inside the disc, and rings beyond the spread reached
                // during the first sweep.
                if (dotOffset + spacing < innerRadius)continue;
                if (dotOffset > maxValue + innerRadius + spacing)continue;
                // Alpha falls linearly to zero at the outer radius, e.g. radius 140, spacing 15
                // and offset 55 give 1 - 70/140 = 0.5.
                final float alpha = 1.0f - (dotOffset + spacing) / radius;
                if (alpha > 0) {
                    paint.setColor(DensityUtils.colorWithAlpha(rippleColor, alpha));
                    canvas.drawCircle(0, 0, dotOffset, paint);
                }
            }
        }
        // The disc is drawn last so it covers any ring that overlaps it.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth * 2);
        canvas.drawCircle(0, 0, innerRadius + strokeWidth, paint);
    }

    public void stopRipple() {
        running = false;
        stopAnimation();
    }

    public float getRadius() {
        return radius;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRipple();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        drawRipple(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int minWidth = DensityUtils.dpToPx(getContext(), 40);
        final int minHeight = minWidth;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // AT_MOST and exact sizes below 40dp count as zero; the result takes the larger non-zero
        // side, e.g. exact width 300 with AT_MOST height gives 300, falls back to 40dp when both
        // are zero, and is capped at the screen width.
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY && width < minWidth)
            width = 0;
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.EXACTLY && height < minHeight)
            height = 0;
        final int size = height == 0 && width == 0 ? minWidth : Math.max(width, height);
        final int result = Math.min(ViewUtils.getScreenWidth(getContext()), size);
        setMeasuredDimension(result, result);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only horizontal padding is subtracted; the disc radius is four sevenths of radius less
        // the stroke, e.g. radius 140 and a 3px stroke give 77.
        radius = (Math.min(w, h) - getPaddingLeft() - getPaddingRight() - strokeWidth) / 2;
        spacing = DensityUtils.dpToPx(getContext(), 15);
        innerRadius = radius * 4.0f / 7.0f - strokeWidth;
        if (listener != null) {
            listener.onSizeChange(radius, innerRadius);
        }
    }

    public void setOnSizeChange(SizeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Restarts only if a ripple was running before the window was hidden.
        if (running && visibility == VISIBLE) {
            startRipple();
        } else {
            stopAnimation();
        }
    }
}
