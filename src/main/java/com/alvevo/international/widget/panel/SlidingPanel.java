/*
 * Drives a view's translationY with a damped spring toward a fraction of 0 (closed offset) or 1
 * (open offset). open and close, and their aliases show and hide, go through moveTo, which either
 * jumps at once or posts a stepper that integrates the spring on each animation frame. Each frame
 * goes through apply, which moves the view and reports the fraction, until the spring settles.
 * finish then sets the resting state and fires the end callbacks. position, velocity, state and
 * stepper are shared between these calls, so calls are expected on the view's UI thread.
 */
package com.alvevo.international.widget.panel;

import android.os.SystemClock;
import android.view.View;

/**
 * Moves a view's translationY between an open and a closed offset with a spring (origami tension
 * and friction), and reports the progress (0 = closed, 1 = open; the spring may overshoot).
 */
public class SlidingPanel implements IPanel {

    /** Progress of the panel: 0 at the closed offset, 1 at the open offset. */
    public interface OnSlideListener {
        void onSlide(float fraction);
    }

    /**
     * The spring counts as settled once it is within this fraction of the target and slower than
     * REST_SPEED fractions per second.
     */
    private static final float REST_DISTANCE = 0.001f;
    private static final float REST_SPEED = 0.01f;

    private final View panel;
    private final int openOffset;
    private final int closedOffset;
    /**
     * A stiffness of 0 turns off animation: moveTo then jumps straight to the target.
     */
    private double stiffness;
    private double damping;
    private OnSlideListener slideListener;
    private SlidePanelListener panelListener;
    private Runnable stepper;
    /**
     * Always one of the IPanel STATE_ values; the OPENING and CLOSING states last only while a
     * move is under way.
     */
    private int state = STATE_CLOSED;
    /**
     * Current fraction, where 0 is closed and 1 is open. It can pass 0 or 1 while the spring
     * overshoots, and starts at 0 to match the closed offset set in the constructor.
     */
    private float position;
    private float velocity;

    public SlidingPanel(View panel, int openOffset, int closedOffset) {
        this.panel = panel;
        this.openOffset = openOffset;
        this.closedOffset = closedOffset;
        // Tension 40 and friction 7 give a stiffness of (40-30)*3.62+194 = 230.2 and a damping of
        // (7-8)*3+25 = 22.
        setSpringConfig(40, 7);
        panel.setTranslationY(closedOffset);
    }

    /** Spring tension and friction on the origami scale. */
    public void setSpringConfig(double tension, double friction) {
        // A value of 0 maps to 0 rather than through the formula, so tension 0 means no animation
        // and friction 0 means no damping.
        stiffness = tension == 0 ? 0 : (tension - 30.0) * 3.62 + 194.0;
        damping = friction == 0 ? 0 : (friction - 8.0) * 3.0 + 25.0;
    }

    /**
     * Same as setSpringConfig; the ints are widened to double.
     */
    public void setThresholds(int tension, int friction) {
        setSpringConfig(tension, friction);
    }

    public void setAnimationParams(double tension, double friction) {
        setSpringConfig(tension, friction);
    }

    public void setMovingListener(OnSlideListener listener) {
        slideListener = listener;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        setMovingListener(listener);
    }

    public void setOffsetListener(OnSlideListener listener) {
        setMovingListener(listener);
    }

    public void setPanelListener(SlidePanelListener listener) {
        panelListener = listener;
    }

    /** 0 closed, 1 closing, 2 opening, 3 open. */
    public int getState() {
        return state;
    }

    public void open(boolean animate) {
        moveTo(true, animate);
    }

    public void close(boolean animate) {
        moveTo(false, animate);
    }

    public void show(boolean animate) {
        open(animate);
    }

    public void hide(boolean animate) {
        close(animate);
    }

    private void moveTo(boolean open, boolean animate) {
        // Repeating a request that is already in progress or already done is ignored. A request in
        // the opposite direction reverses the move.
        if (state == (open ? STATE_OPENED : STATE_CLOSED) || state == (open ? STATE_OPENING : STATE_CLOSING)) {
            return;
        }
        // position and velocity are kept, so a reversed move starts from where the panel is now,
        // with its current speed.
        stopAnimator();
        state = open ? STATE_OPENING : STATE_CLOSING;
        if (panelListener != null) {
            panelListener.onSlideStart(open);
        }
        float target = open ? 1f : 0f;
        // Without animation, the listener still gets onSlideStart, one onSlide and then the end
        // callbacks, all in a single call.
        if (!animate || stiffness <= 0) {
            apply(target);
            finish(open, true);
            return;
        }
        // Single-element array so the anonymous Runnable can update the last frame time.
        final long[] lastTime = {SystemClock.uptimeMillis()};
        stepper = new Runnable() {
            @Override
            public void run() {
                long now = SystemClock.uptimeMillis();
                // A gap longer than 64 ms (for example a 200 ms stall) advances the spring by only
                // 64 ms, so the panel does not jump.
                double dt = Math.min(now - lastTime[0], 64) / 1000.0;
                lastTime[0] = now;
                // Steps of at most 1 ms keep the spring stable.
                for (double t = 0; t < dt; t += 0.001) {
                    // The last sub-step covers the remainder: dt = 0.0165 s gives sixteen 1 ms
                    // steps and a final 0.5 ms step.
                    double step = Math.min(0.001, dt - t);
                    // Hooke's law with damping. Velocity is updated before position, so each step
                    // uses the new velocity.
                    double force = -stiffness * (position - target) - damping * velocity;
                    velocity += force * step;
                    position += velocity * step;
                }
                // Once at rest, the panel snaps exactly onto the target so that no small error is
                // left behind.
                if (Math.abs(position - target) < REST_DISTANCE && Math.abs(velocity) < REST_SPEED) {
                    stepper = null;
                    apply(target);
                    finish(open, false);
                } else {
                    apply(position);
                    // Re-posts itself, so one stepper runs until the spring settles or
                    // stopAnimator removes it.
                    panel.postOnAnimation(this);
                }
            }
        };
        panel.postOnAnimation(stepper);
    }

    private void apply(float fraction) {
        position = fraction;
        // Linear blend of the two offsets: closed 600 and open 0 at fraction 0.25 give 600 +
        // (0-600)*0.25 = 450.
        panel.setTranslationY(closedOffset + (openOffset - closedOffset) * fraction);
        if (slideListener != null) {
            slideListener.onSlide(fraction);
        }
    }

    private void finish(boolean open, boolean immediately) {
        // Clears leftover speed so that the next move starts from rest.
        velocity = 0;
        state = open ? STATE_OPENED : STATE_CLOSED;
        if (panelListener != null) {
            panelListener.onSlideEnd(open);
            if (open) {
                panelListener.onPanelShow(immediately);
                // byHand is always false here, because no drag moves this panel.
                panelListener.onPanelOpened(false);
            } else {
                panelListener.onPanelHide(immediately);
                panelListener.onPanelClosed(false);
            }
        }
    }

    private void stopAnimator() {
        if (stepper != null) {
            // Removes the posted frame and clears the reference so that moveTo and the stepper see
            // no active animation.
            panel.removeCallbacks(stepper);
            stepper = null;
        }
    }

    /** Stops any move and drops the listeners. */
    public void release() {
        // The listeners are dropped after stopping, so a pending frame cannot call them.
        stopAnimator();
        slideListener = null;
        panelListener = null;
    }

    public void destroy() {
        release();
    }
}
