package com.alvevo.international.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * While its view is held down, asks the condition again and again (after the long-press delay,
 * then every 50 ms) until the condition says stop or the finger lifts.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    public interface RepeatCondition {
        /** Does one step; false stops the repeating. */
        boolean shouldRepeat();
    }

    private static final long INTERVAL = 50;

    private final View view;
    private RepeatCondition condition;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (condition != null && condition.shouldRepeat()) {
                view.postDelayed(this, INTERVAL);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    public RepeatTouchListener(View view) {
        this.view = view;
        view.setOnTouchListener(this);
    }

    public void setCondition(RepeatCondition condition) {
        this.condition = condition;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.removeCallbacks(repeat);
                v.postDelayed(repeat, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.removeCallbacks(repeat);
                break;
            default:
                break;
        }
        return false;
    }
}
