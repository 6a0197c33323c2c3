/*
 * Draws a rounded button's compound drawables itself, so that the drawables and the text are
 * centred together as one group. The constructor takes the drawables and their intrinsic sizes,
 * then removes them from the TextView. In onDraw, translateToDrawableOffset first shifts the
 * canvas so the text moves away from the drawables. The text is then drawn, and each drawable is
 * placed beside the text's measured edges. Array indices follow getCompoundDrawables: 0 left, 1
 * top, 2 right, 3 bottom.
 */
package com.alvevo.international.widget.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.alvevo.international.widget.qmui.roundwidget.QMUIRoundButton;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 把compound drawable和文字一起居中绘制的按钮
 * drawable下标: 0左, 1上, 2右, 3下
 */
public class DrawableTextView extends QMUIRoundButton {

    /**
     * Intrinsic sizes are captured once in the constructor, so drawables set later are not picked
     * up.
     */
    private int[] drawableWidths;
    private int[] drawableHeights;

    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawGravity {
    }

    private Drawable[] compoundDrawables;

    public DrawableTextView(Context context) {
        this(context, null);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The compound drawables are taken over and drawn by onDraw beside the centred text.
        compoundDrawables = getCompoundDrawables();
        // A missing drawable keeps size 0 and is skipped by every null check below.
        drawableWidths = new int[4];
        drawableHeights = new int[4];
        for (int i = 0; i < 4; i++) {
            if (compoundDrawables[i] != null) {
                drawableWidths[i] = compoundDrawables[i].getIntrinsicWidth();
                drawableHeights[i] = compoundDrawables[i].getIntrinsicHeight();
            }
        }
        // Clearing the drawables stops the TextView from also drawing them and reserving padding
        // for them, while the local array keeps them for onDraw.
        setCompoundDrawables(null, null, null, null);
    }

    /**
     * Shifts the canvas by half of each drawable's size plus padding, away from the side it sits
     * on, so the text plus drawable are centred as a pair. For example, a 24 px left drawable with
     * 8 px padding gives dx 16. With both sides present, only the size difference counts: 24 and
     * 16 give 4.
     */
    private void translateToDrawableOffset(Canvas canvas, int drawablePadding) {
        int dx = 0, dy = 0;
        //先移动x轴
        if (compoundDrawables[0] != null && compoundDrawables[2] != null) {
            //如果左右两边都有, 那么直接居中
            dx = (drawableWidths[0] - drawableWidths[2]) / 2;
        } else if (compoundDrawables[0] != null) {
            //如果左边有, 减掉drawable的宽度和padding, 后再除以二(因为空出右边)
            dx = (drawableWidths[0] + drawablePadding) / 2;
        } else if (compoundDrawables[2] != null) {
            //如果右边有, 减掉drawable的宽度和padding, 后再除以二(因为空出左边)
            dx = (-1) * (drawableWidths[2] + drawablePadding) / 2;
        }

        //移动y轴
        if (compoundDrawables[1] != null && compoundDrawables[3] != null) {
            //如果上下两边都有, 那么直接居中
            dy = (drawableHeights[1] - drawableHeights[3]) / 2;
        } else if (compoundDrawables[1] != null) {
            // A top drawable pushes the text down by half its height plus padding.
            dy = (drawableHeights[1] + drawablePadding) / 2;
        } else if (compoundDrawables[3] != null) {
            //如果下边有, 减掉drawable的高度和padding, 后再除以二(因为空出上边)
            dy = (-1) * (drawableHeights[3] + drawablePadding) / 2;
        }
        canvas.translate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {        
        int padding = getCompoundDrawablePadding();

        // The translate is not undone, so the drawable bounds below are also in the shifted frame.
        translateToDrawableOffset(canvas, padding);
        //因为我们是添加Compound Drawables, 所以直接TextView自己画出来自己的即可, 为了让Drawable居中, 我们采用canvas.translate()来移动坐标系
        super.onDraw(canvas);

        //计算居中
        float totalTextWidth = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
        float totalTextHeight = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;

        String text = getText().toString();
        TextPaint paint = getPaint();
        float textWidth = paint.measureText(text);
        // Half of the text's width and half of its ascent-to-descent height are used to find the
        // text's edges from the centre.
        textWidth /= 2f;

        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        textHeight /= 2f;

        if (compoundDrawables[0] != null) {
            // The left drawable's right edge sits one padding to the left of the text's left edge,
            // and it is centred vertically on the centre line.
            int left = (int) ((totalTextWidth - padding - textWidth) - drawableWidths[0]);
            int top = (int) (totalTextHeight - drawableHeights[0] / 2);
            compoundDrawables[0].setBounds(left, top, left + drawableWidths[0], top + drawableHeights[0]);
            canvas.save();
            compoundDrawables[0].draw(canvas);
            canvas.restore();
        }

        if (compoundDrawables[2] != null) {
            // The right drawable starts one padding past the text's right edge.
            int left = (int) (totalTextWidth + textWidth + padding);
            int top = (int) (totalTextHeight - drawableHeights[2] / 2);
            compoundDrawables[2].setBounds(left, top, left + drawableWidths[2], top + drawableHeights[2]);
            canvas.save();
            compoundDrawables[2].draw(canvas);
            canvas.restore();
        }

        if (compoundDrawables[1] != null) {
            int left = (int) (totalTextWidth - drawableWidths[1] / 2);
            int top = (int) (totalTextHeight - textHeight - padding);
            // Here top is the drawable's bottom edge, one padding above the text, so the bounds
            // extend upward by the drawable height.
            compoundDrawables[1].setBounds(left, top - drawableHeights[1], left + drawableWidths[1], top);
            canvas.save();
            compoundDrawables[1].draw(canvas);
            canvas.restore();
        }

        if (compoundDrawables[3] != null) {
            int left = (int) (totalTextWidth - drawableWidths[3] / 2);
            // The bottom drawable starts one padding below the text's descent.
            int top = (int) (totalTextHeight + textHeight + padding);
            compoundDrawables[3].setBounds(left, top, left + drawableWidths[3], top + drawableHeights[3]);
            canvas.save();
            compoundDrawables[3].draw(canvas);
            canvas.restore();
        }
    }

}
