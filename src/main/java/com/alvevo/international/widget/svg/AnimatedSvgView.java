/*
 * Strokes the outlines of SVG path strings, each traced from its start up to the fraction given by
 * progress. setPathData parses the strings and fixes the viewport box. onDraw scales that box to
 * fit the padded view and centres it. start runs a repeating animator that feeds setProgress, and
 * reset cancels it.
 */
package com.alvevo.international.widget.svg;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.v4.graphics.PathParser;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the outlines of SVG paths, traced up to a fraction of their length; start() traces them
 * over and over until reset().
 */
public class AnimatedSvgView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for each contour in every frame, to avoid allocating a Path per segment.
     */
    private final Path segment = new Path();
    /**
     * Empty until setPathData is called, so onDraw draws nothing before then.
     */
    private Path[] paths = new Path[0];
    private float viewportWidth = 1f;
    private float viewportHeight = 1f;
    private float progress;
    private ValueAnimator animator;

    public AnimatedSvgView(Context context) {
        this(context, null);
    }

    public AnimatedSvgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GRAY);
    }

    /** The path data strings, in the coordinates of a viewportWidth x viewportHeight box. */
    public void setPathData(String[] pathData, float viewportWidth, float viewportHeight) {
        paths = new Path[pathData.length];
        for (int i = 0; i < pathData.length; i++) {
            paths[i] = PathParser.createPathFromPathData(pathData[i]);
        }
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        invalidate();
    }

    /** Traces that fraction (0..1) of each outline. */
    public void setProgress(float progress) {
        // Clamped to 0..1; a progress of 0 draws nothing.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** Traces the outlines over and over until reset(). */
    public void start() {
        // A running animator is left alone, so calling start again does not stack a second one.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1200);
        // Each repeat starts over at 0, so the outline is traced from nothing every 1200 ms.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> setProgress((float) a.getAnimatedValue()));
        animator.start();
    }

    /** Stops the tracing and clears the outlines. */
    public void reset() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Progress 0 makes onDraw return early, which clears the view.
        setProgress(0f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the updates from an animator that is still running once the view leaves the
        // window.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress <= 0f || paths.length == 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Fits the viewport inside the padded area. A 302x100 view with a 151x35 viewport gives
        // scale min(2, 2.86) = 2, a drawn size of 302x70, and a vertical offset of (100-70)/2 =
        // 15.
        float scale = Math.min(width / viewportWidth, height / viewportHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(getPaddingLeft() + (width - viewportWidth * scale) / 2,
                getPaddingTop() + (height - viewportHeight * scale) / 2);
        for (Path path : paths) {
            // Transforms a copy, so the parsed path stays in viewport coordinates for the next
            // frame.
            Path scaled = new Path(path);
            scaled.transform(matrix);
            PathMeasure measure = new PathMeasure(scaled, false);
            // A do-while loop, because PathMeasure starts on the first contour. Each separate
            // contour (circle or bar) is traced to the same fraction of its own length.
            do {
                segment.reset();
                measure.getSegment(0, measure.getLength() * progress, segment, true);
                canvas.drawPath(segment, paint);
            } while (measure.nextContour());
        }
    }
}
