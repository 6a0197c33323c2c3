package com.alvevo.international.util.common;

import android.support.v7.widget.RecyclerView;

/**
 * Scroll callback of the list screens: dy of this scroll and the total vertical offset so far.
 */
public interface ScrollListener {

    void onScrolled(RecyclerView recyclerView, int dy, int totalScrollOffset);
}
