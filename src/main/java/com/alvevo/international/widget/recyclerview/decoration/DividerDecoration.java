/*
 * Reserves a gap of size pixels after each item except the last, to the right in a horizontal
 * LinearLayoutManager and below otherwise. It then paints a filled rectangle into that gap behind
 * the items. getItemOffsets and onDraw use the same isLast and isHorizontal tests, so the painted
 * lines match the reserved gaps. Values come from DividerBuilder, whose setters can be chained in
 * any order before build.
 */
package com.alvevo.international.widget.recyclerview.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given thickness and colour between the items of a list (below each item but the
 * last; to the right of each item in a horizontal list), inset by the left and right margins.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int size;
    private final int marginLeft;
    private final int marginRight;
    /**
     * Filled, anti-aliased paint whose colour comes from the builder.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private DividerDecoration(DividerBuilder builder) {
        size = builder.size;
        marginLeft = builder.marginLeft;
        marginRight = builder.marginRight;
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
    }

    private static boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    private static boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // Compares the adapter position with the item count of the current layout pass, so the
        // item that is last at that moment gets no divider.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any layout manager that is not a horizontal LinearLayoutManager, such as a grid, takes
        // the vertical branch.
        if (isLast(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (isHorizontal(parent)) {
            outRect.set(0, 0, size, 0);
        } else {
            outRect.set(0, 0, 0, size);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A size of 0 or less draws nothing. So does colour 0, which is fully transparent and is
        // the builder's default. The gap from getItemOffsets is still reserved.
        if (size <= 0 || paint.getColor() == 0) {
            return;
        }
        boolean horizontal = isHorizontal(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            if (horizontal) {
                // Adding the translation keeps the line attached to a child that is being
                // animated.
                float left = child.getRight() + child.getTranslationX();
                // Horizontal lines span the parent's padded height; the margins are not applied
                // here.
                c.drawRect(left, parent.getPaddingTop(), left + size,
                        parent.getHeight() - parent.getPaddingBottom(), paint);
            } else {
                float top = child.getBottom() + child.getTranslationY();
                // Example: width 1080, padding 16 on each side, marginLeft 48, marginRight 0 gives
                // a line from x = 64 to x = 1064.
                c.drawRect(parent.getPaddingLeft() + marginLeft, top,
                        parent.getWidth() - parent.getPaddingRight() - marginRight, top + size, paint);
            }
        }
    }

    /** Builds a DividerDecoration; the thickness and colour setters each have several names. */
    public static class DividerBuilder {
        /**
         * Default thickness of 1 pixel.
         */
        private int size = 1;
        /**
         * Stays 0, so nothing is drawn, until setColor or color is called.
         */
        private int color;
        private int marginLeft;
        private int marginRight;

        public DividerBuilder(Context context) {
        }

        public DividerBuilder setHeight(int px) {
            size = px;
            return this;
        }

        /**
         * setSize, setDividerSize, size and height all set the same thickness as setHeight.
         */
        public DividerBuilder setSize(int px) { return setHeight(px); }

        public DividerBuilder setDividerSize(int px) { return setHeight(px); }

        public DividerBuilder size(int px) { return setHeight(px); }

        public DividerBuilder height(int px) { return setHeight(px); }

        public DividerBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        public DividerBuilder color(int color) { return setColor(color); }

        /** Insets the line by px on the left and on the right. */
        public DividerBuilder setPadding(int px) {
            // Overwrites both margins; a later setMarginLeft call changes only the left one.
            marginLeft = marginRight = px;
            return this;
        }

        public DividerBuilder setMarginLeft(int px) {
            marginLeft = px;
            return this;
        }

        /**
         * The decoration copies the values, so changing the builder afterwards does not affect a
         * decoration that is already built.
         */
        public DividerDecoration build() {
            return new DividerDecoration(this);
        }
    }

    /** The same builder under its other name. */
    public static class Builder extends DividerBuilder {
        /**
         * Accepts the same Context as DividerBuilder.
         */
        public Builder(Context context) {
            super(context);
        }
    }
}
