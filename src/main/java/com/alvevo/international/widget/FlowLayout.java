/*
 * Lays out children from left to right and wraps to a new row when the next child would cross the
 * right padding. onMeasure measures the children with the same wrapping to find the height,
 * stopping at the line and child limits, and onLayout repeats the walk to place them. Horizontal
 * and vertical spacing come from attributes or setters. An optional item listener receives the
 * index of a tapped child through one shared click listener attached to every child.
 */
package com.alvevo.international.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.Styleables;

public class FlowLayout extends ViewGroup {

    private float verticalSpacing;

    private float horizontalSpacing;

    /**
     * 流式布局里面展示的最大行数
     */
    private int maxLines;
    private int maxChildren;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    public interface ItemClickListener{void onItemClick(int index, View view);}

    @Nullable
    private ItemClickListener itemClickListener;

    private @Nullable View.OnClickListener childClickListener;

    private void initClickListener(){
        // Finds the tapped child's index by identity among all children, GONE ones included, so
        // the index matches getChildAt.
        childClickListener = v -> {
            if (itemClickListener == null){
                return;
            }
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                if (view == v){
                    itemClickListener.onItemClick(i, view);
                    break;
                }
            }

        };
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Styleable indices are 0 for horizontal spacing, 1 for the child limit, 2 for the line
        // limit and 3 for vertical spacing. Both limits default to Integer.MAX_VALUE, so nothing
        // is cut off.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.ComponentStyleables.FlowLayout, defStyle, 0);

        maxLines = a.getInt(2, Integer.MAX_VALUE);

        maxChildren = a.getInt(1, Integer.MAX_VALUE);

        verticalSpacing = a.getDimension(3, 0);

        horizontalSpacing = a.getDimension(0, 0);

        a.recycle();
    }

    public FlowLayout setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        int childRight = getPaddingLeft();
        int childTop = getPaddingTop();

        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();

        int childBottom = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // Attaching the listener here reaches children added after the item listener was set.
            if (childClickListener != null){
                child.setOnClickListener(childClickListener);
            }

            if (child.getVisibility() == View.GONE) continue;
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // A child that would end past the width minus the right padding starts a new row. That
            // row is placed below the tallest child of the previous row, plus verticalSpacing.
            if (childRight + childWidth + paddingRight > width) {
                //换行
                childRight = paddingLeft;
                childTop += childBottom + verticalSpacing;
                childBottom = childHeight;
            }
            childBottom = Math.max(childHeight, childBottom);

            child.layout(childRight, childTop, childRight + childWidth, childTop + childHeight);

            childRight += childWidth + horizontalSpacing;

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize(0, ...) returns the spec size only for an exact spec, so the rows wrap
        // against a width that the parent fixes.
        final int width = resolveSize(0, widthMeasureSpec);
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        int childRight = paddingLeft;
        int childTop = paddingTop;

        int childBottom = 0;

        int rows = 1;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Once there are more children than maxChildren, measuring stops after index
            // maxChildren.
            if (maxChildren < childCount && i > maxChildren){
                break;
            }
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;

            LayoutParams layoutParams = child.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                    paddingLeft + paddingRight, layoutParams.width);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                    paddingTop + paddingBottom, layoutParams.height);
            child.measure(childWidthSpec, childHeightSpec);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            if (childRight + childWidth + paddingRight > width) {
                //换行
                rows++;
                // A row past maxLines ends measuring before its child is counted, so the height
                // covers only the allowed rows.
                if (maxLines < rows){
                    break;
                }
                childRight = paddingLeft;

                childTop += childBottom + verticalSpacing;
                childBottom = childHeight;
            }
            childBottom = Math.max(childHeight, childBottom);

            childRight += childWidth + horizontalSpacing;
        }

        // The height is the last row's top plus its tallest child. Example: rows 40 and 30 px
        // tall, with verticalSpacing 10 and no padding, give childTop 50 and height 80.
        final int height = resolveSize(childTop + childBottom + paddingBottom, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }


    public void setHorizontalSpacing(float horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    /**
     * The shared click listener is built once and attached to the current children; children added
     * later get it in onLayout. Passing null later leaves the listener attached, but it then
     * ignores clicks.
     */
    public void setOnItemClickLister(@Nullable ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        if (childClickListener == null){
            initClickListener();
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                view.setOnClickListener(childClickListener);
            }
        }
    }

    public void setVerticalSpacing(float verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }
}
