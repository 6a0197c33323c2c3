/*
 * Wraps a support-library ViewDragHelper for a parent ViewGroup, forwarding its callbacks to this
 * class's Callback and passing touch and settle calls straight through. Capture is decided by
 * Callback.onEdgeTouched, setEdgeSize writes the helper's private edge field by reflection, and
 * smoothSlideViewTo moves whichever view is captured. Callers pass intercepted and direct touches
 * in, then call continueSettling on each frame while a settle runs.
 */
package com.allaren.swipeback;

import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * ViewDragHelper as SwipeBackLayout uses it: a capture is decided by the callback's
 * onEdgeTouched, the edge size can be set, and the captured view settles with a two-argument
 * smoothSlideViewTo.
 */
class DragHelper {

    /**
     * The anonymous callback reads this field; it is assigned as soon as create returns, before
     * any touch can reach a callback.
     */
    private final ViewDragHelper helper;

    private DragHelper(ViewGroup parent, final Callback callback) {
        helper = ViewDragHelper.create(parent, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // interceptedState is the helper's drag state at the moment of the touch, and the
                // pointer id is passed as both edgeFlags and ignoreCache.
                return callback.onEdgeTouched(child, pointerId, helper.getViewDragState(), pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return callback.getViewHorizontalDragRange(child);
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return callback.getViewVerticalDragRange(child);
            }

            // Vertical clamping is not forwarded, so the helper's default keeps the top at 0.
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return callback.clampViewPositionHorizontal(child, left, dx);
            }

            @Override
            public void onViewDragStateChanged(int state) {
                callback.onViewDragStateChanged(state);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                callback.onViewReleased(releasedChild, xvel, yvel);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                callback.onViewPositionChanged(changedView, left, top, dx, dy);
            }
        });
    }

    static DragHelper create(ViewGroup parent, Callback callback) {
        return new DragHelper(parent, callback);
    }

    /** The width in px of the edge strip a drag must start in. */
    void setEdgeSize(int size) {
        try {
            // If the field cannot be found or written, the stack trace is printed and the edge
            // size stays unchanged.
            Field field = ViewDragHelper.class.getDeclaredField("mEdgeSize");
            field.setAccessible(true);
            field.setInt(helper, size);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    void setEdgeTrackingEnabled(int edgeFlags) {
        helper.setEdgeTrackingEnabled(edgeFlags);
    }

    boolean shouldInterceptTouchEvent(MotionEvent event) {
        return helper.shouldInterceptTouchEvent(event);
    }

    void processTouchEvent(MotionEvent event) {
        helper.processTouchEvent(event);
    }

    boolean continueSettling(boolean deferCallbacks) {
        // Returns true while a settle is still moving the view.
        return helper.continueSettling(deferCallbacks);
    }

    int getViewDragState() {
        return helper.getViewDragState();
    }

    /** Settles the captured view at (left, top). */
    boolean smoothSlideViewTo(int left, int top) {
        View captured = helper.getCapturedView();
        // False when no view is captured; otherwise true when a settle started that
        // continueSettling must drive.
        return captured != null && helper.smoothSlideViewTo(captured, left, top);
    }

    boolean isEdgeTouched(int edges, int pointerId) {
        return helper.isEdgeTouched(edges, pointerId);
    }

    abstract static class Callback {

        /**
         * Zero ranges make the helper treat the view as not draggable along that axis when
         * checking touch slop.
         */
        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        public int getViewVerticalDragRange(View child) {
            return 0;
        }

        /**
         * By default the left edge is pinned at 0, so a subclass must override this to allow
         * horizontal movement.
         */
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        public void onViewDragStateChanged(int state) {
        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
        }

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        /** Whether a drag starting on view (at the edges given) captures it. */
        public abstract boolean onEdgeTouched(View view, int edgeFlags, int interceptedState, int ignoreCache);
    }
}
