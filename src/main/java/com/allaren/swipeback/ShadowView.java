package com.allaren.swipeback;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * The edge bubble of PreLollipopSwipeLayout: as wide as the callback's largest offset and three
 * times as high, drawn by the callback at the current offset.
 */
class ShadowView extends View {

    private final ShadowDrawer drawer;
    private float offset;
    private ValueAnimator animator;

    ShadowView(Context context, ShadowDrawer drawer) {
        super(context);
        this.drawer = drawer;
    }

    PreLollipopSwipeLayout.ShadowCallback getCallback() {
        return drawer;
    }

    /** Moves the bubble to offset, sliding there when animate is set. */
    void setOffset(float offset, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (animate && offset != this.offset) {
            animator = ValueAnimator.ofFloat(this.offset, offset);
            animator.setDuration(200);
            animator.addUpdateListener(a -> apply((Float) a.getAnimatedValue()));
            animator.start();
        } else {
            apply(offset);
        }
    }

    private void apply(float offset) {
        this.offset = offset;
        drawer.setOffset(offset);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(drawer.getMaxOffset(), drawer.getMaxOffset() * 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawer.drawShadow(canvas, offset);
    }
}
