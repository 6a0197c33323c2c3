/*
 * Draws an ImageSpan's drawable centred vertically within its text line rather than on the
 * baseline. getSize reports the span's width and widens the line's font metrics so the line is as
 * tall as the drawable, and draw then places the drawable midway between the line's top and
 * bottom.
 */
package com.alvevo.international.widget.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 可以自动居中的ImageSpan(类似html中的span标签)
 */

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public CenteredImageSpan(Context context, Bitmap b) {
        super(b);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // Centres the drawable in the line using the bounds' bottom as its height. For example,
        // top 0, bottom 40 and a 20 px tall drawable give a shift of 10.
        int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // The two values always sum to the drawable height. For example, a 40 px drawable and
            // a 20 px font give top 15 and bottom 25, so the line runs from -25 to 15, which is 40
            // px.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // The width is the drawable's right edge plus 3 px of gap after it.
        return rect.right + 3;
    }
}
