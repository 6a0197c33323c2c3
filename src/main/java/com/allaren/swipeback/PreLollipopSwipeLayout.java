/*
 * Fallback edge-swipe layout laid over an activity's decor view: a drag that starts near the left
 * edge, below the top 100dp, moves a shadow view and, if dragged far enough, triggers the
 * activity's back press. Interception claims such a down event, onTouchEvent records its X, then
 * each move turns the horizontal distance into a shadow offset and scrolls the layout so the
 * shadow follows the finger vertically. Release either fires back or resets the shadow, and always
 * clears the tracking state.
 */
package com.allaren.swipeback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class PreLollipopSwipeLayout extends FrameLayout {

    private final ShadowView shadowView;

    public interface ShadowCallback {
        boolean isOpen();

        int getMaxOffset();

        int getMinOffset();

        void drawShadow(Canvas canvas, float offset);
    }


    private float downX;
    /**
     * Horizontal distance from downX at the last move; checked on release against twice the shadow
     * width.
     */
    private float dragOffset;

    private boolean enabled = true;

    private boolean tracking = false;

    /**
     * Width of the touchable left strip: 18dp converted to pixels in the constructor.
     */
    private int edgeWidth;

    public PreLollipopSwipeLayout(@NonNull Context context) {
        super(context);
        edgeWidth = TranslucentUtils.dpToPx(context, 18);

        shadowView = new ShadowView(context, new ShadowDrawer(context));
        addView(shadowView);
    }

    /**
     * Detaches from any current parent first, since a view can have only one parent, then fills
     * the decor view with match-parent (-1) params.
     */
    void attachToActivity(@NonNull Activity activity) {
        ViewParent parent = getParent();

        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(PreLollipopSwipeLayout.this);
        }

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this, new ViewGroup.LayoutParams(-1, -1));
    }

    void updatePosition(ShadowView view, int y) {
        ShadowCallback callback = view.getCallback();
        if (!callback.isOpen()) {
            scrollTo(0, 0);
        } else {
            // Scrolling by minus (y minus half the shadow height) centres the shadow on the
            // finger; e.g. y=500 with height 200 scrolls to -400, showing the content shifted down
            // 400px.
            scrollTo(0, -(y - view.getHeight() / 2));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result;
        if (!enabled) {
            result = false;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Claims the gesture only for downs inside the left edge strip and below the
                    // top 100dp; every other event gets the default FrameLayout handling.
                    if (event.getRawY() > TranslucentUtils.dpToPx(getContext(), 100)
                            && event.getRawX() <= edgeWidth) {
                        return true;
                    }
                    break;
                }
            }

            result = super.onInterceptTouchEvent(event);
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        if (!enabled) {
            result = super.onTouchEvent(event);
        } else {
            float rawX = event.getRawX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (event.getRawY() > TranslucentUtils
                            .dpToPx(getContext(), 100) && rawX <= this.edgeWidth) {
                        downX = rawX;
                        tracking = true;

                        shadowView.setOffset(0, false);
                        updatePosition(shadowView, (int) event.getRawY());
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    // Back fires only if the last move dragged at least twice the shadow width;
                    // otherwise the shadow offset returns to zero, with tracking passed as the
                    // second argument.
                    if (tracking && dragOffset >= shadowView.getWidth() * 2) {
                        TranslucentUtils.findActivity(getContext()).onBackPressed();
                        shadowView.setOffset(0, false);
                    } else {
                        shadowView.setOffset(0, tracking);
                    }

                    dragOffset = 0;
                    tracking = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (tracking) {
                        dragOffset = rawX - downX;
                        // The shadow moves at half the drag distance until the drag exceeds twice
                        // its width, then stays at its full width; e.g. width 40: a 60px drag
                        // gives offset 30, a 100px drag gives 40.
                        if (Math.abs(dragOffset) <= shadowView.getWidth() * 2) {
                            shadowView.setOffset(Math.abs(dragOffset) / 2, false);
                        } else {
                            shadowView.setOffset(shadowView.getWidth(), false);
                        }

                        updatePosition(shadowView, (int) event.getRawY());
                    }
                    break;
                }
            }

            // Returning true while tracking keeps the following move and up events coming to this
            // view.
            result = tracking || super.onTouchEvent(event);
        }

        return result;
    }
}
