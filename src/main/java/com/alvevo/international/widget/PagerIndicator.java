/*
 * Draws a row of round dots, one per page, with the dot at currentIndex in a brighter color.
 * onMeasure derives the dot diameter and the gap from the height and sizes the width to fit, and
 * onDraw steps across the row one dot at a time.
 */
package com.alvevo.international.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alvevo.international.util.DensityUtils;

/**
 * 用作轮播图的指示器
 */
public class PagerIndicator extends View {
    private  int pageCount;
    private  float dotSize;
    private int currentIndex;
    /**
     * Both colors are white ARGB values; the selected one is more opaque.
     */
    private int selectedColor = 0xcfffffff;
    private int normalColor =  0x5fffffff;

    private Paint paint = new Paint();
    private RectF dotRect = new RectF();


    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setColor(selectedColor);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < pageCount; i++) {
            if(i == currentIndex) {
                paint.setColor(selectedColor);
            } else {
                paint.setColor(normalColor);
            }

            canvas.save();
            canvas.translate((dotRect.right + dotSize) * i , 0);
            canvas.drawOval(dotRect, paint);
            canvas.restore();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height from 1 to 399 px sets the gap to that height; any other height sets it to 5 dp.
        // The width is twice the gap per page, and each dot's diameter is the measured height.
        // Example: a height of 20 px and 3 pages give a width of 120, with dots at x 0, 40 and 80.
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if(size > 0 && size < 400) {
            dotSize = size;
        } else {
            dotSize = DensityUtils.dipToPx(getContext(), 5);
        }
        setMeasuredDimension((int) (dotSize * pageCount + dotSize * pageCount), size);
        dotRect.bottom = getMeasuredHeight() ;
        dotRect.right = getMeasuredHeight() ;
    }

    /**
     * postInvalidate lets this be called from any thread; an unchanged index skips the redraw.
     */
    public void setCurIndex(int current) {
        if (currentIndex != current) {
            currentIndex = current;
            postInvalidate();
        }
    }

    public void setOffset(int offset) {
        dotSize = offset;
    }

    public void setPagesCount(int count) {
        if (pageCount != count) {
            pageCount = count;
            // One page or fewer hides the indicator but keeps its space. requestLayout remeasures
            // the width for the new count.
            if (pageCount <= 1) {
                setVisibility(INVISIBLE);
            } else if(getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            requestLayout();
        }
    }
}
