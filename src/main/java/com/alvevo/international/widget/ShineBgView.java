/*
 * Draws an animated burst of ten dots on an outer orbit and ten on an inner ring, all driven by
 * one progress value. A caller sets progress through setCurrentProgress, which recomputes the
 * radii, dot sizes, paint colours and alpha from it and then asks for a redraw. onDraw only reads
 * these precomputed fields. Geometry comes from onSizeChanged, which fixes the centre and the
 * radius limits, so progress set before the first layout works with zero radii. The four paints
 * are shared by both rings.
 */
package com.alvevo.international.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;

public class ShineBgView extends View {

    /**
     * Shared by both rings. Each dot picks a paint by its index modulo 4, so the ten dots cycle
     * 0,1,2,3,0,1,2,3,0,1.
     */
    private final Paint[] paints = new Paint[4];
    private int centerX;
    private int centerY;
    /**
     * The breakpoints used below (0.2, 0.3, 0.5, 0.6, 0.7, 1.0) assume a value from 0 to 1;
     * nothing here clamps it.
     */
    private float progress = 0;
    private float orbitRadius = 0;
    private float dotRadius = 0;
    private float ringDotRadius = 0;
    private float ringRadius = 0;
    private float innerRadius;
    private float maxRadius;
    private float dotSize;
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    public ShineBgView(Context context) {
        super(context);
        initPaints();
    }

    public ShineBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ShineBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        for (int i = 0; i < paints.length; i++) {
            paints[i] = new Paint();
            paints[i].setStyle(Paint.Style.FILL);
        }
    }

    private void drawOrbit(Canvas canvas) {
        for (int i = 0; i < 10; i++) {
            // Dots sit 36 degrees apart and the whole ring turns by progress*10 degrees, so at
            // progress 1 dot 0 sits at 10 degrees. Coordinates are truncated to whole pixels.
            int x = (int) (centerX + orbitRadius * Math.cos((i * 36 + progress * 10) * Math.PI / 180)),
                    y = (int) (centerY + orbitRadius * Math.sin((i * 36 + progress * 10) * Math.PI / 180));
            canvas.drawCircle(x, y, dotRadius, paints[i % paints.length]);
        }
    }

    /**
     * The inner ring radius goes from 0 to innerRadius over the first 0.3 of progress and then
     * holds. Its dot size holds at dotSize until 0.2, goes toward 30% by 0.5 and toward 0 by 1.0.
     * Each stage passes that stage's progress range and end values to DensityUtils.interpolate.
     */
    private void updateRadii() {
        if (progress < 0.3f) {
            ringRadius = (float) DensityUtils.interpolate(progress, 0, 0.3f, 0, innerRadius);
        } else {
            ringRadius = innerRadius;
        }
        if (progress < 0.2) {
            ringDotRadius = dotSize;
        } else {
            if (progress < 0.5) {
                ringDotRadius = (float) DensityUtils.interpolate(progress, 0.2f, 0.5, dotSize, dotSize * 0.3);
            } else {
                ringDotRadius = (float) DensityUtils.interpolate(progress, 0.5, 1.0, dotSize * 0.3f, 0);
            }
        }
    }

    private void drawInnerRing(Canvas canvas) {
        for (int i = 0; i < 10; i++) {
            // Offset by -10 degrees, turning at half the orbit's rate and using the paint one step
            // ahead, so inner dots fall between outer ones and use a different paint.
            int x = (int) (centerX + ringRadius * Math.cos((i * 36 - 10 + progress * 5) * Math.PI / 180)),
                    y = (int) (centerY + ringRadius * Math.sin((i * 36 - 10 + progress * 5) * Math.PI / 180));
            canvas.drawCircle(x, y, ringDotRadius, paints[(i + 1) % paints.length]);
        }
    }

    /**
     * The orbit radius runs from 0 to 0.8*maxRadius over progress 0 to 0.3, then to maxRadius by
     * 1.0. The dot size stays full until 0.7 and is then interpolated toward 0.
     */
    private void updateOrbit() {
        if (progress < 0.3f) {
            orbitRadius = (float) DensityUtils.interpolate(progress, 0, 0.3f, 0, maxRadius * 0.8f);
        } else {
            orbitRadius = (float) DensityUtils.interpolate(progress, 0.3f, 1, 0.8f * maxRadius, maxRadius);
        }
        if (progress < 0.7) {
            dotRadius = dotSize;
        } else {
            dotRadius = (float) DensityUtils.interpolate(progress, 0.7f, 1, dotSize, 0);
        }
    }

    /**
     * Progress is split at 0.5 and each half is rescaled to a t from 0 to 1 for ArgbEvaluator.
     * Every call uses the same opaque colour at both ends, so each paint gets that colour whatever
     * t is.
     */
    private void updateColors() {
        if (progress < 0.5f) {
            float t = (float) DensityUtils.interpolate(progress, 0, 0.5, 0, 1);
            paints[0].setColor(((int) colorEvaluator.evaluate(t, (int) 0xFFF7523C, (int) 0xFFF7523C)));
            paints[1].setColor(((int) colorEvaluator.evaluate(t, (int) 0xFFF7523C, (int) 0xFFF7523C)));
            paints[2].setColor(((int) colorEvaluator.evaluate(t, (int) 0xFFF7523C, (int) 0xFFF7523C)));
            paints[3].setColor(((int) colorEvaluator.evaluate(t, (int) 0xFFF7523C, (int) 0xFFF7523C)));
        } else {
            float t = (float) DensityUtils.interpolate(progress, 0.5, 1.0, 0, 1);
            paints[0].setColor(((int) colorEvaluator.evaluate(t, (int) 0xFFF7523C, (int) 0xFFF7523C)));
            paints[1].setColor(((int) colorEvaluator.evaluate(t, (int) 0xFFF7523C, (int) 0xFFF7523C)));
            paints[2].setColor(((int) colorEvaluator.evaluate(t, (int) 0xFFF7523C, (int) 0xFFF7523C)));
            paints[3].setColor(((int) colorEvaluator.evaluate(t, (int) 0xFFF7523C, (int) 0xFFF7523C)));
        }


    }

    /**
     * Runs after updateColors because setColor also replaces the alpha. t comes from
     * DensityUtils.normalize over 0.6 to 1.0 and maps to an alpha from 255 down to 0. All four
     * paints get the same value, so both rings fade together.
     */
    private void updateAlpha() {
        float t = (float) DensityUtils.normalize(progress, 0.6f, 1.0);
        int alpha = (int) DensityUtils.interpolate(t,
                0, 1.0,
                255.0f, 0);
        paints[0].setAlpha(alpha);
        paints[1].setAlpha(alpha);
        paints[2].setAlpha(alpha);
        paints[3].setAlpha(alpha);
    }

    public float getCurrentProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawOrbit(canvas);
        drawInnerRing(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A dimension given as AT_MOST, or as EXACTLY but under 40dp, drops to 0. If either
        // dimension survives, the larger one is used; otherwise the 40dp default is. Example:
        // EXACTLY 300 by AT_MOST 500 gives 300. The result is capped at screen width and is always
        // square.
        int defaultSize = DensityUtils.dpToPx(getContext(), 40);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        if (wMode == MeasureSpec.AT_MOST || (wMode == MeasureSpec.EXACTLY && width < defaultSize)) {
            width = 0;
        }
        if (hMode == MeasureSpec.AT_MOST || (hMode == MeasureSpec.EXACTLY && height < defaultSize)) {
            height = 0;
        }
        if (width != 0 || height != 0) {
            defaultSize = Math.max(width, height);
        }
        defaultSize = Math.min(ViewUtils.getScreenWidth(getContext()), defaultSize);
        setMeasuredDimension(defaultSize, defaultSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // With w 400 and dotSize 15px, maxRadius is 200-30=170 and innerRadius 153. The 2*dotSize
        // margin keeps full-size orbit dots inside the view.
        dotSize = DensityUtils.dpToPx(getContext(), 5);
        maxRadius = w / 2 - dotSize * 2;
        innerRadius = maxRadius * 0.9f;
    }

    /**
     * The update steps only write fields. postInvalidate, which may be called off the UI thread,
     * then schedules onDraw to read them.
     */
    public void setCurrentProgress(float progress) {
        this.progress = progress;
        updateRadii();
        updateOrbit();
        updateColors();
        updateAlpha();
        postInvalidate();
    }
}
