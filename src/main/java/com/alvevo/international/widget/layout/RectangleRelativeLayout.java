/*
 * Forces the height to the width times an aspect ratio read from a layout attribute, which
 * defaults to 1.0 and gives a square. This applies only when the parent gives an exact, non-zero
 * width. In all other cases the layout measures normally.
 */
package com.alvevo.international.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alvevo.international.Styleables;

/**
 * 矩形控件
 */
public class RectangleRelativeLayout extends RelativeLayout {

    private float aspectRatio = 1.0f;

    public RectangleRelativeLayout(Context context) {
        this(context, null);
    }

    public RectangleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectangleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.ComponentStyleables.RectangleRelativeLayout);
        // The attribute at index 0 sets the ratio, and 1.0 is used when it is not given.
        aspectRatio = a.getFloat(0, 1.0f);
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // For an exact width, height is forced to width * aspectRatio; for example, 400 * 1.5
        // gives 600. The width comes from the width spec. While it is 0, the
        // original height spec is used.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width > 0) {
                // The cast truncates, so a width of 100 with a ratio of 0.333 gives a height of
                // 33.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * aspectRatio), MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
