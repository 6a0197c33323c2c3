/*
 * Touch listener that shrinks a target view on press and springs it back on release, cancel or
 * drag. Each press cancels any running scale animation before starting the next. onTouch returns
 * false, so the view's own touch and click handling still sees every event.
 */
package com.alvevo.international.util.touch;

import android.os.Build;
import android.support.annotation.FloatRange;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.alvevo.international.util.ViewUtils;

/**
 * @ClassName ScaleTouchListener
 * @Desc Scale的触控事件
 */

public class ScaleTouchListener implements View.OnTouchListener {

    private View targetView;

    /**
     * Scale applied while pressed; 1.0 leaves the view unchanged.
     */
    private float pressedScale = 0.98f;

    private float downRawX;
    private float downRawY;

    private boolean pressed;

    private long animationDuration = 250L;

    public ScaleTouchListener(View targetView) {
        this.targetView = targetView;
    }

    public ScaleTouchListener setPressedScale(@FloatRange(from = 0.1, to = 1.0) float scale) {
        this.pressedScale = scale;
        return this;
    }

    public ScaleTouchListener setAnimationDuration(long duration) {
        this.animationDuration = duration;
        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_SCROLL:
            case MotionEvent.ACTION_OUTSIDE:
                resetScale();
                break;
            case MotionEvent.ACTION_DOWN:
                downRawY = event.getRawY();
                downRawX = event.getRawX();
                targetView.animate().cancel();
                ViewPropertyAnimator animator = targetView.animate()
                        .scaleX(pressedScale)
                        .scaleY(pressedScale)
                        .setInterpolator(ViewUtils.mildOvershootInterpolator)
                        .setDuration(animationDuration);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Renders through a hardware layer during the animation on API 16 and later.
                    animator.withLayer();
                }
                animator.start();
                pressed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only rightward or downward movement of more than 20 px counts: a press at (100,
                // 100) followed by a move to (125, 100) resets, while (75, 100) does not.
                if (pressed && (event.getRawY() - downRawY > 20 || event.getRawX() - downRawX > 20)) {
                    resetScale();
                    pressed = false;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void resetScale() {
        targetView.animate().cancel();
        // Already at full size, so no animation is started.
        if (targetView.getScaleX() == 1.0f) {
            return;
        }
        ViewPropertyAnimator animator = targetView.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setInterpolator(ViewUtils.mildOvershootInterpolator)
                .setDuration(animationDuration);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            animator.withLayer();
        }
        animator.start();
    }
}
