/*
 * Supplies a pull header with an icon and a label that change with the pull, release and
 * refreshing states. While refreshing, the icon spins in an endless loop. The spin animator is the
 * only state kept across calls: onStateChanged starts it on refreshing, and reset, called by the
 * layout once its return animation ends, stops it and restores the idle icon and label.
 */
package com.alvevo.international.widget.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.alvevo.international.R;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.widget.font.TextView;

public class WrapRefreshHeader implements RefreshHeader {

    /**
     * Used as both trigger and refresh offset, so the content is held 60 dp down for the whole
     * refresh.
     */
    private int triggerOffset;

    public WrapRefreshHeader(Context context) {
        triggerOffset = DensityUtils.dpToPx(context, 60.0F);
    }

    private ViewGroup container;

    private TextView textView;
    private ImageView iconView;
    private ValueAnimator rotateAnimator;

    private int state = SwipeRefreshLayout.STATE_NORMAL;

    @Override
    public View createView(ViewGroup parent, Context context) {
        if (container == null) {
            container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_refresh_wrap, parent, false);
            iconView = (ImageView) container.findViewById(R.id.ic_refresh);
            // reset dereferences both views, so it must not run before this.
            textView = (TextView) container.findViewById(R.id.tv_refresh);
        }
        return container;
    }

    @Override
    public void reset() {
        // cancel stops the loop, end settles the animator, and dropping the reference lets the
        // next refresh build a fresh one.
        if (rotateAnimator != null && (rotateAnimator.isRunning() || rotateAnimator.isStarted())) {
            rotateAnimator.cancel();
            rotateAnimator.end();
            rotateAnimator = null;
        }
        iconView.setImageResource(R.drawable.ic_loading_logo);
        textView.setText(R.string.pull_to_refresh_hint);
    }

    @Override
    public void onScroll(float dropDistanceY, int triggerOffset, boolean isDragging) {
    }

    @Override
    public void onStateChanged(int state) {
        Logger.log("onState state:%d", state);
        // Before createView has run, the new state is not recorded either.
        if (iconView != null && textView != null) {
            switch (state) {
                case SwipeRefreshLayout.STATE_NORMAL:
                    iconView.setRotation(0);
                    break;
                case SwipeRefreshLayout.STATE_RELEASE:
                    iconView.setRotation(0);
                    textView.setText(R.string.pull_to_refresh_release);
                    break;
                case SwipeRefreshLayout.STATE_PULL:
                    iconView.setRotation(0);
                    textView.setText(R.string.pull_to_refresh_hint);
                    break;
                case SwipeRefreshLayout.STATE_REFRESHING:
                    textView.setText(R.string.pull_to_refresh_ing);
                    startRotation();
                    break;
            }
            this.state = state;
        }
    }

    /**
     * Any earlier animator is stopped first, so two loops never drive the rotation at once. The
     * new loop starts from the current angle, so the spin has no jump. One full turn takes 800 ms
     * at constant speed and repeats until cancelled.
     */
    private void startRotation() {
        iconView.setImageResource(R.drawable.ic_loading_gray_small);
        if (rotateAnimator != null) {
            rotateAnimator.end();
            rotateAnimator.cancel();
        }
        rotateAnimator = ValueAnimator.ofFloat(iconView.getRotation(), iconView.getRotation() + 360);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(800);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        // A repeat count of -1 is ValueAnimator.INFINITE.
        rotateAnimator.setRepeatCount(-1);
        rotateAnimator.addUpdateListener((v) -> {
            float curValue = (float) v.getAnimatedValue();
            iconView.setRotation(curValue);
        });
        rotateAnimator.start();
    }

    @Override
    public int getTriggerOffset() {
        return this.triggerOffset;
    }

    @Override
    public int getRefreshOffset() {
        return triggerOffset;
    }

    @Override
    public int getType() {
        return HEADER_TYPE_WRAP;
    }

}
