/*
 * Snap helper for horizontal LinearLayoutManager lists. findSnapView picks the item that should
 * line up with the start or end edge, and calculateDistanceToFinalSnap gives the scroll needed to
 * line it up. The edge is fixed in the constructor from a Gravity value. Neither method snaps when
 * the list cannot scroll horizontally.
 */
package com.alvevo.international.widget.recyclerview.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

/**
 * Snaps the item nearest the start (Gravity.START or LEFT) or the end (Gravity.END or RIGHT) of a
 * horizontal list to that edge after a fling or drag.
 */
public class RecyclerAlignHelper extends LinearSnapHelper {

    private final boolean alignEnd;
    /**
     * Created on first use from the first layout manager passed in and reused after that.
     */
    private OrientationHelper helper;

    public RecyclerAlignHelper(int gravity) {
        // Clears the relative-direction flag so that START is treated as LEFT and END as RIGHT.
        // After that, only RIGHT or END make alignEnd true.
        int absolute = gravity & ~Gravity.RELATIVE_LAYOUT_DIRECTION;
        alignEnd = (absolute & Gravity.RIGHT) == Gravity.RIGHT;
    }

    private OrientationHelper getHelper(RecyclerView.LayoutManager layoutManager) {
        if (helper == null) {
            helper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return helper;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            OrientationHelper h = getHelper(layoutManager);
            // Positive means scroll forward. For example, a decorated start of 40 with start
            // padding 16 needs a scroll of 24.
            out[0] = alignEnd ? h.getDecoratedEnd(targetView) - h.getEndAfterPadding()
                    : h.getDecoratedStart(targetView) - h.getStartAfterPadding();
        }
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Returning null means nothing snaps, so the list stays where the fling or drag left it.
        if (!(layoutManager instanceof LinearLayoutManager) || !layoutManager.canScrollHorizontally()) {
            return null;
        }
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        OrientationHelper h = getHelper(layoutManager);
        if (alignEnd) {
            // At the start of the list the first item stays where it is.
            if (manager.findFirstCompletelyVisibleItemPosition() == 0) {
                return null;
            }
            int position = manager.findLastVisibleItemPosition();
            View view = manager.findViewByPosition(position);
            if (view == null) {
                return null;
            }
            // The last visible item snaps when more than half of it is inside the list. With end
            // 1080 and width 300, its start must be before 930; otherwise the item before it
            // snaps.
            return h.getDecoratedStart(view) < h.getEndAfterPadding() - h.getDecoratedMeasurement(view) / 2
                    ? view : manager.findViewByPosition(position - 1);
        }
        // At the end of the list the last item stays where it is.
        if (manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
            return null;
        }
        int position = manager.findFirstVisibleItemPosition();
        View view = manager.findViewByPosition(position);
        if (view == null) {
            return null;
        }
        // The first visible item snaps when at least half of it is inside the list; otherwise the
        // next item snaps.
        return h.getDecoratedEnd(view) >= h.getDecoratedMeasurement(view) / 2 + h.getStartAfterPadding()
                ? view : manager.findViewByPosition(position + 1);
    }
}
