/*
 * Measures the layout as a square by passing the width spec as the height spec, so the height
 * given by the parent is ignored.
 */
package com.alvevo.international.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RectangleMatchRelativeLayout extends RelativeLayout {

    public RectangleMatchRelativeLayout(Context context) {
        this(context, null);
    }

    public RectangleMatchRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectangleMatchRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, an exact width of 320 gives 320x320, and an AT_MOST width caps both sides
        // by the same bound.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
