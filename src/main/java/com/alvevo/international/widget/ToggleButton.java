/*
 * Draws a switch whose look follows position, a float from 0 (off) to 1 (on). A click or a setter
 * sets toggleOn, moves position either at once or over a 200 ms animation, then calls the
 * listener. onDraw blends the track from OFF_COLOR to ON_COLOR and slides the white knob by the
 * same fraction.
 */
package com.alvevo.international.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a tap flips it; the setters set it. Each change is told to the listener.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final int ON_COLOR = 0xFF4CD964;
    private static final int OFF_COLOR = 0xFFE5E5E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean toggleOn;
    /**
     * Lags behind toggleOn while an animation runs.
     */
    private float position;
    private ValueAnimator animator;
    private OnToggleChanged listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> {
            if (toggleOn) {
                setToggleOff(true);
            } else {
                setToggleOn(true);
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    public void setToggleOn(boolean animate) {
        setToggle(true, animate);
    }

    public void setToggleOff(boolean animate) {
        setToggle(false, animate);
    }

    private void setToggle(boolean on, boolean animate) {
        toggleOn = on;
        // Cancelling first and animating from the current position lets a reversal midway carry on
        // from where the knob is.
        if (animator != null) {
            animator.cancel();
        }
        float target = on ? 1f : 0f;
        if (animate) {
            animator = ValueAnimator.ofFloat(position, target);
            animator.setDuration(200);
            animator.addUpdateListener(a -> {
                position = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            position = target;
            invalidate();
        }
        // Called at once, before any animation ends, and also when the state did not change.
        if (listener != null) {
            listener.onToggle(on);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2f;
        // Red channel: off 0xE5 (229), on 0x4C (76). At position 0.5 this is 229 - 76.5 = 152.5,
        // truncated to 152.
        int r = (int) (Color.red(OFF_COLOR) + (Color.red(ON_COLOR) - Color.red(OFF_COLOR)) * position);
        int g = (int) (Color.green(OFF_COLOR) + (Color.green(ON_COLOR) - Color.green(OFF_COLOR)) * position);
        int b = (int) (Color.blue(OFF_COLOR) + (Color.blue(ON_COLOR) - Color.blue(OFF_COLOR)) * position);
        paint.setColor(Color.rgb(r, g, b));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float inset = h / 12f;
        // The knob centre runs from radius to w - radius: w 100 and h 40 give 20 to 80, with a
        // knob radius of 20 - 40/12, about 16.7.
        float cx = radius + (w - 2 * radius) * position;
        canvas.drawCircle(cx, radius, radius - inset, paint);
    }
}
