/*
 * Adapter observer that collapses range notifications into onChanged, so a subclass reacts to any
 * content change by overriding that one method. The range callbacks are final; the changed, moved,
 * inserted and removed variants each call the superclass and then onChanged.
 */
package com.alvevo.international.util.common;

import android.support.v7.widget.RecyclerView;

public class DataChangeObserver extends RecyclerView.AdapterDataObserver {

    @Override
    public void onChanged() {
        super.onChanged();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        onChanged();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // The payload variant only forwards to the superclass and adds no onChanged call of its
        // own.
        super.onItemRangeChanged(positionStart, itemCount, payload);
    }

    @Override
    public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        onChanged();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        onChanged();
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        onChanged();
    }
}
