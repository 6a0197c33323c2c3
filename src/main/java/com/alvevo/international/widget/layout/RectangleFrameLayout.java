package com.alvevo.international.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alvevo.international.Styleables;

/**
 * 矩形控件
 */
public class RectangleFrameLayout extends FrameLayout {

    private float aspectRatio = 1.0f;

    public RectangleFrameLayout(Context context) {
        this(context, null);
    }

    public RectangleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectangleFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.ComponentStyleables.RectangleFrameLayout);
        // Attribute 0 is the ratio. The default of 1 gives a square.
        aspectRatio = a.getFloat(0, 1.0f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // When width is exact, height becomes width * aspectRatio; for example, 300 * 0.75 gives
        // 225. The width is taken from the incoming width spec. If it is 0 the incoming height
        // spec is kept.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * aspectRatio), MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
