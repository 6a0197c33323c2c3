/*
 * A circular press-and-hold record button, centered in a square view, draws an outer ring, an
 * optional caption above it and a microphone icon. While the button is held, it also draws faint
 * concentric rings that spread outward under a repeating animator. A touch-down inside the button
 * starts the animator and calls the listener's start callback. A lift or cancel calls the end
 * callback, but only if the recording flag is set, and then stops everything. onLayout derives the
 * radius, ring spacing, inner radius and icon bounds, and startRecording refuses to run while
 * those are still zero, so it only works after layout. When the window is hidden the animator is
 * cancelled, and it is restarted when the window shows again while the recording flag is still
 * set.
 */
package com.alvevo.international.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.alvevo.international.R;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;

public class RecordView extends View {

    /**
     * Half the smaller side, minus horizontal padding and stroke, set in onLayout; it stays zero
     * before layout, which makes startRecording return early.
     */
    private float radius;
    private float innerRadius;
    private float strokeWidth;
    /**
     * Distance in pixels between neighbouring animated rings, 20dp once laid out.
     */
    private int spacing;
    private int ringColor = 0xffe8b866;
    private int textColor = 0x99000000;
    private Paint paint;
    private ValueAnimator animator;
    /**
     * Largest animator value seen since recording started; it limits how far the rings have spread
     * and shrinks the white disc in drawRecordButton.
     */
    private int maxValue;
    private String text;
    private boolean recording = false;
    /**
     * Radii of the animated rings, one per spacing step inside radius; null when not animating, so
     * no rings are drawn.
     */
    private int[] dotOffsets;
    private Bitmap iconYellow;
    private Bitmap iconWhite;
    private RectF iconBounds;
    /**
     * Last touch position in view coordinates; the shrinking disc is drawn offset toward it.
     */
    private float touchX;
    private float touchY;

    private RecordListener listener;

    public interface RecordListener {
        void onRecordStart();
        void onRecordEnd();
    }

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Tests the square of side 2 * innerRadius around the view center, not the circle, so points
     * in the square's corners also count; points on the edges do not.
     */
    private boolean isInsideButton(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        final float cx = getWidth() / 2;
        final float cy = getHeight() / 2;
        final float left = cx - innerRadius;
        final float right = cx + innerRadius;
        final float top = cy - innerRadius;
        final float bottom = cy + innerRadius;
        return x < right && x > left && y < bottom && y > top;
    }

    private void init() {
        strokeWidth = DensityUtils.dpToPx(getContext(), 0.5f);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtils.spToPx(getContext(), 13));
        // Both icons are decoded once here; onLayout reads iconYellow's size to keep the icon's
        // aspect ratio.
        iconYellow = BitmapFactory.decodeResource(getResources(), R.drawable.ic_micro_yellew);
        iconWhite = BitmapFactory.decodeResource(getResources(), R.drawable.ic_micro_white);
    }

    /**
     * Only a running animator is cancelled; clearing dotOffsets removes the rings on the next
     * draw.
     */
    private void stopAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
            dotOffsets = null;
        }
    }

    /**
     * Returns this so calls can be chained with setListener.
     */
    public RecordView setText(@StringRes int id) {
        text = getContext().getResources().getString(id);
        invalidate();
        return this;
    }

    public RecordView setListener(RecordListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * A call while the animator is already running does nothing, so repeated touch-downs keep the
     * same animation.
     */
    public void startRecording() {
        if (animator == null || !animator.isRunning()) {
            if (getVisibility() != VISIBLE || radius == 0 || spacing == 0)
                return;
            recording = true;
            // One ring per full spacing step that fits in radius, e.g. radius 150px and spacing
            // 60px give 2 rings; the animator sweeps 0 to count * spacing every 4 s.
            dotOffsets = new int[(int) (radius / spacing)];
            maxValue = 0;
            animator = ValueAnimator.ofInt(0, dotOffsets.length * spacing);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(4000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.addUpdateListener(animation -> {
                final Integer value = (Integer) animation.getAnimatedValue();
                for (int i = 0; i < dotOffsets.length; i++) {
                    // Rings move outward together and wrap after one step, e.g. spacing 60 and
                    // value 130 give offsets 10 and 70.
                    dotOffsets[i] = value % spacing + spacing * i;
                }
                // maxValue grows only during the first sweep and then stays at the top of the
                // range, so the spread limit in drawRecordButton matters only at the start.
                if (value > maxValue) {
                    maxValue = value;
                }
                invalidate();
            });
            animator.start();
            // The pressed state switches drawRecordButton to the filled ring, the shrinking disc
            // and the icon choice below.
            setPressed(true);
        }
    }

    /**
     * Expects the canvas origin at the view center, as set up in onDraw; shapes use the field
     * paint, and the passed paint is used only for the bitmaps.
     */
    public void drawRecordButton(Canvas canvas, Paint mPaint) {
        paint.setStrokeWidth((float) 2.0);

        if (dotOffsets != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(strokeWidth);
            for (int dotOffset : dotOffsets) {
                // Skips rings hidden under the button and rings beyond how far the wave has spread
                // so far.
                if (dotOffset < innerRadius - spacing)continue;
                if (dotOffset > maxValue + innerRadius + spacing)continue;
                // Alpha fades linearly from about one third near the center to zero at radius,
                // e.g. radius 150, spacing 20 and offset 70 give (1 - 90/150) / 3 = 0.133.
                final float alpha = (1.0f - (dotOffset + spacing) / radius) / 3;
                if (alpha > 0) {
                    paint.setColor(DensityUtils.colorWithAlpha(ringColor, alpha));
                    canvas.drawCircle(0, 0, dotOffset, paint);
                }
            }
        }
        if (text != null) {
            paint.setColor(textColor);
            paint.setStyle(Paint.Style.FILL);
            // The caption baseline sits 40dp above the top of the ring.
            canvas.drawText(text, 0, -innerRadius - strokeWidth - DensityUtils.dpToPx(40.0f), paint);
        }
        if (isPressed()) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        paint.setColor(ringColor);
        paint.setStrokeWidth(strokeWidth * 2);
        canvas.drawCircle(0, 0, innerRadius + strokeWidth, paint);
        float alpha2;

        if (isPressed()) {
            // The white disc starts at innerRadius and shrinks by 5px per animator unit, e.g.
            // innerRadius 50 and maxValue 4 give beta 30 and value 0.6; its center slides from the
            // view center toward the touch point as value falls.
            final float beta = (float) (innerRadius - maxValue * 5);
            if (beta > 0 && beta <= innerRadius) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                float value = beta / innerRadius;
                paint.setColor(DensityUtils.colorWithAlpha(Color.WHITE, value));
                canvas.drawCircle((1.0f - value) * (touchX - getWidth() / 2),
                        (1.0f - value) * (touchY - getHeight() / 2), beta, paint);
                alpha2 = value;
            } else {
                alpha2 = 0;
            }

            // alpha2 chooses the icon: below 0.5 (including 0 once the disc has vanished) the
            // white icon is drawn, otherwise the yellow one, e.g. 0.6 gives yellow.
            if (alpha2 < 0 || alpha2 > 1.0f) {
                paint.setColor(Color.WHITE);
            } else if (alpha2 < 0.5) {
                paint.setColor(DensityUtils.colorWithAlpha(Color.WHITE, 1.0f - alpha2 * 2));
                canvas.drawBitmap(iconWhite, null, iconBounds, mPaint);
            } else {
                paint.setColor(DensityUtils.colorWithAlpha(Color.WHITE, alpha2 * 2 - 1.0f));
                canvas.drawBitmap(iconYellow, null, iconBounds, mPaint);
            }
        } else {
            paint.setColor(Color.WHITE);
            canvas.drawBitmap(iconYellow, null, iconBounds, mPaint);
        }
    }

    public void stopRecording() {
        // The flag is cleared first so a later visible-window event does not restart the
        // animation.
        recording = false;
        stopAnimation();
        setPressed(false);
    }

    public float getRadius() {
        return radius;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops on detach so the animator no longer invalidates a view that is off the window.
        stopRecording();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Moves the origin to the center because drawRecordButton draws everything around (0, 0).
        canvas.translate(getWidth() / 2, getHeight() / 2);
        drawRecordButton(canvas, paint);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only horizontal padding is subtracted, e.g. a 200px view with no padding and a 1px
        // stroke gives radius 99.5.
        radius = (Math.min(getWidth(), getHeight()) - getPaddingLeft() - getPaddingRight() - strokeWidth) / 2;
        spacing = DensityUtils.dpToPx(getContext(), 20);
        // The button takes three eighths of the radius, less the stroke; the icon is three
        // quarters of that tall, and its width keeps the bitmap's aspect ratio.
        innerRadius = radius * (3.0f / 8.0f) - strokeWidth;
        final float iconHeight = innerRadius * (3.0f / 4.0f);
        final float iconWidth = iconHeight / iconYellow.getHeight() * iconYellow.getWidth();
        iconBounds = new RectF(-iconWidth / 2, -iconHeight / 2, iconWidth / 2, iconHeight / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int minWidth = DensityUtils.dpToPx(getContext(), 40);
        final int minHeight = minWidth;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An exact size below 40dp is treated as zero; if either side is zero the view falls back
        // to 40dp, otherwise it takes the smaller side, e.g. exact 300x200 gives 200, capped at
        // the screen width.
        if (widthMode == MeasureSpec.EXACTLY && width < minWidth)
            width = 0;
        if (heightMode == MeasureSpec.EXACTLY && height < minHeight)
            height = 0;
        int size = height != 0 && width != 0 ? Math.min(width, height) : minWidth;
        size = Math.min(ViewUtils.getScreenWidth(getContext()), size);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view leaves all handling to View.
        if (!isEnabled())
            return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the button falls through to View, which decides whether the
                // gesture is consumed.
                if (isInsideButton(event)) {
                    touchX = event.getX();
                    touchY = event.getY();
                    startRecording();
                    if (listener != null) {
                        listener.onRecordStart();
                    }
                    // Consuming the down makes the later move, up and cancel events arrive here.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Keeps the disc offset following the finger while it is held.
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end callback only fires if recording started, so an up without a matching
                // start stays silent.
                if (recording && listener != null) {
                    listener.onRecordEnd();
                }
                stopRecording();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Restarts the animation when the window becomes visible again during a recording; in
        // every other case only the animator is stopped, and the recording flag is kept.
        if (recording && visibility == VISIBLE) {
            startRecording();
        } else {
            stopAnimation();
        }
    }
}
