package com.alvevo.international.widget.recyclerview.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose wrap_content RecyclerView inside a ScrollView takes the full height
 * (or width) of its items: the auto-measure of LinearLayoutManager lays out every item there, and
 * unlike a measure of its own it knows the items before the first layout.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
