/*
 * Adds spacing pixels before each item except the first. The gap goes on the left when orientation
 * is 0 and on top for any other value. Instances are made only through SpacingBuilder.
 */
package com.alvevo.international.widget.recyclerview.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A gap between the items of a linear list, across (orientation 0) or down (1) the list. */
public class RecyclerSpacing extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int spacing;

    private RecyclerSpacing(int orientation, int spacing) {
        this.orientation = orientation;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 gets nothing, and so does a view with no adapter position (-1), such as one
        // being removed.
        if (parent.getChildAdapterPosition(view) <= 0) {
            return;
        }
        if (orientation == 0) {
            outRect.left = spacing;
        } else {
            outRect.top = spacing;
        }
    }

    public static class SpacingBuilder {
        /**
         * Vertical by default, so the gap goes above each item.
         */
        private int orientation = 1;
        /**
         * Stays 0 unless setSpacing is called, which gives no gap.
         */
        private int spacing;

        public SpacingBuilder(Context context) {
        }

        /** 0 = horizontal, 1 = vertical. */
        public SpacingBuilder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public SpacingBuilder setSpacing(int px) {
            spacing = px;
            return this;
        }

        public RecyclerSpacing build() {
            return new RecyclerSpacing(orientation, spacing);
        }
    }
}
