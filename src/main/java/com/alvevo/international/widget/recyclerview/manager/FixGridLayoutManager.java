/*
 * A GridLayoutManager with a switch that turns scrolling off. It also has predictive item
 * animations turned off and ignores an IndexOutOfBoundsException thrown during a layout pass.
 */
package com.alvevo.international.widget.recyclerview.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A GridLayoutManager that survives data changes during a scroll, like FixLinearLayoutManager.
 */
public class FixGridLayoutManager extends GridLayoutManager {

    /**
     * While false, both scroll directions report that they cannot scroll, whatever the orientation
     * is.
     */
    private boolean scrollEnabled = true;

    public FixGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /** Switches scrolling on or off. */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Turns off predictive item animations, so layout does not need the pre-layout pass.
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A failed pass is logged and skipped, so the children keep their previous layout instead
        // of crashing the app.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
