/*
 * A NestedScrollView that, when custom interception is on, takes over a touch stream from its
 * children only after the tracked pointer has moved more vertically than horizontally and beyond
 * the system touch slop; otherwise it defers to the base class. ACTION_DOWN and
 * ACTION_POINTER_DOWN record which pointer is tracked and where it started, and later move events
 * compare against that point. A separate flag can make the view ignore children's requests to
 * disallow interception.
 */
package com.alvevo.international.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * android.support.v4.widget.NestedScrollView 滚动冲突修复
 */
public class ScrollView extends NestedScrollView {

    /**
     * -1 stands for no pointer; the tracked pointer id starts from the same value.
     */
    private int activePointerId = -1;
    private int touchPointerId = activePointerId;
    private int downX = 0;
    private int downY = 0;
    /**
     * Scaled touch slop from ViewConfiguration, in pixels.
     */
    private int touchSlop = 0;

    /**
     * When false, requestDisallowInterceptTouchEvent calls are dropped, so children cannot stop
     * this view from intercepting.
     */
    private boolean interceptEnabled = true;
    private boolean customIntercept = false;

    public ScrollView(Context context) {
        this(context, null);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    public ScrollView setInterceptEnabled(boolean interceptEnabled) {
        this.interceptEnabled = interceptEnabled;
        return this;
    }

    public ScrollView setCustomIntercept(boolean customIntercept) {
        this.customIntercept = customIntercept;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!customIntercept)return super.onInterceptTouchEvent(event);
        if (event != null) {
            final int action = MotionEventCompat.getActionMasked(event);
            final int actionIndex;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchPointerId = MotionEventCompat.getPointerId(event, 0);
                    // Coordinates are stored as integers, rounded after adding half a pixel.
                    downX = Math.round(event.getX() + 0.5f);
                    downY = Math.round(event.getY() + 0.5f);
                    return super.onInterceptTouchEvent(event);
                case MotionEvent.ACTION_MOVE: {
                    // Intercept only vertical drags beyond the touch slop
                    final int pIndex = MotionEventCompat.findPointerIndex(event, touchPointerId);
                    // A negative index means the tracked pointer is not in this event, and nothing
                    // is intercepted.
                    if (pIndex >= 0) {
                        final int x = Math.round(MotionEventCompat.getX(event, pIndex) + 0.5f);
                        final int y = Math.round(MotionEventCompat.getY(event, pIndex) + 0.5f);
                        // With a slop of 16, dy 20 and dx 5 reach the base class check, while dy
                        // 20 and dx 25 are left to the child.
                        if (Math.abs(y - downY) > touchSlop && (Math.abs(y - downY) > Math.abs(x - downX))) {
                            if (super.onInterceptTouchEvent(event)) {
                                return true;
                            }
                            return false;
                        }
                    }
                    return false;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                    actionIndex = MotionEventCompat.getActionIndex(event);
                    // A newly pressed pointer becomes the tracked one and resets the start point.
                    touchPointerId = MotionEventCompat.getPointerId(event, actionIndex);
                    downX = Math.round(MotionEventCompat.getX(event, actionIndex) + 0.5f);
                    downY = Math.round(MotionEventCompat.getY(event, actionIndex) + 0.5f);
                    return super.onInterceptTouchEvent(event);
            }
            return super.onInterceptTouchEvent(event);
        }
        // A null event is never intercepted.
        return false;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (interceptEnabled)
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

}
