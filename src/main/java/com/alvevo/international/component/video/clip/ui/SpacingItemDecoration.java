/*
 * Adds edgeSpacing pixels before the first item and after the last item of a horizontal list,
 * leaving all other items flush. Middle items get zero insets.
 */
package com.alvevo.international.component.video.clip.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
    private int edgeSpacing;
    private int itemCount;

    public SpacingItemDecoration(int edgeSpacing, int itemCount)
    {
        this.edgeSpacing = edgeSpacing;
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0)
        {
            outRect.left = this.edgeSpacing;
            outRect.right = 0;
        } else if (position == state.getItemCount() - 1)
        {
            outRect.left = 0;
            outRect.right = this.edgeSpacing;
        } else
        {
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
