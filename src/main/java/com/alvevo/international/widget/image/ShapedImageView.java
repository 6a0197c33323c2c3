/*
 * Clips an image view's content to a rounded-rectangle shape and can stroke its outline. The shape
 * type, corner radius, stroke width and stroke colour come from layout attributes. onSizeChanged
 * rebuilds the shape from the padded content size, so the shape stays null, and nothing is stroked
 * or masked, until the view has had a non-zero size. onDraw draws the image first, then the
 * stroke, then fills the shape with a DST_IN paint, so only pixels inside the shape remain. Type
 * 10 is a circle whose radius is recomputed from the size each time it changes.
 */
package com.alvevo.international.widget.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;

import com.alvevo.international.Styleables;
import com.alvevo.international.util.DensityUtils;

import java.util.Arrays;

public class ShapedImageView extends AdoreImageView {

    private float radius;
    private float strokeWidth;
    private int strokeColor;

    /**
     * Type 1 rounds all corners, 10 is a circle, 2 rounds only the top corners and 3 only the
     * bottom ones. Any other value gives square corners, which are stroked but not masked.
     */
    private int shapeType = 1;
    private Shape shape;

    private Paint strokePaint; //描边paint
    private Paint fillPaint;   //填充paint

    public ShapedImageView(Context context) {
        super(context);
        initAttributes(null);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public ShapedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {

        if (Build.VERSION.SDK_INT >= 11) {
            //硬件加速处理
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }

        //初始化属性
        if (attrs != null) {
            TypedArray a = this.getContext().obtainStyledAttributes(attrs,
                    Styleables.ComponentStyleables.ShapedImageView);

            shapeType = a.getInt(3, shapeType);
            radius = a.getDimension(2, DensityUtils.dpToPx(this.getContext(), 6.0f));
            // Doubled because the stroke straddles the outline and the DST_IN mask drawn
            // afterwards removes the half outside it. This leaves a visible band equal to the
            // attribute value.
            strokeWidth = a.getDimension(1, 0) * 2;
            // The default -1 is opaque white as an ARGB int.
            strokeColor = a.getColor(0, -1);

            a.recycle();
        } else {
            radius = DensityUtils.dpToPx(this.getContext(), 6.0f);
            strokeWidth = 0;//无描边
            strokeColor = -1;
        }

        //填充Paint初始化
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);
        fillPaint.setColor(0xff000000);
        // DST_IN keeps destination pixels only where this opaque fill is drawn, so everything
        // outside the shape is cleared.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    private void updateShape() {
        // RoundRectShape reads eight values as x/y radius pairs for top-left, top-right,
        // bottom-right and bottom-left. Indices 0 to 3 therefore cover the top corners and 4 to 7
        // the bottom ones.
        float[] rect = new float[8];
        switch (shapeType) {
            case 1:  // all corners rounded
            case 10: // circle
            {
                Arrays.fill(rect, radius);
            }
            break;

            case 2: { // top corners only
                Arrays.fill(rect, 0, 4, radius);
            }
            break;
            case 3: { // bottom corners only
                Arrays.fill(rect, 4, 8, radius);
            }
            break;

            default:
                break;
        }

        shape = new RoundRectShape(rect, null, null);
        // Sized to the content area inside the padding. onDraw translates by the left and top
        // padding so the shape lines up with the content.
        shape.resize(this.getWidth() - getPaddingLeft() - getPaddingRight(), this.getHeight() - getPaddingTop() - getPaddingBottom());
    }

    private void initStrokePaint() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);

        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Restoring to this count undoes the padding translate below, so later drawing on the same
        // canvas is not shifted.
        int sc = canvas.getSaveCount();
        canvas.save();

        super.onDraw(canvas);

        canvas.translate(getPaddingLeft(), getPaddingTop());

        //描边
        if (strokeWidth > 0 && shape != null) {
            // Created lazily on first use, so it keeps the stroke width and colour that were set
            // at that moment.
            if (strokePaint == null) {
                initStrokePaint();
            }

            shape.draw(canvas, strokePaint);
        }

        //遮罩
        switch (shapeType) {
            case 1:
            case 10:
            case 2:
            case 3: {
                if (shape != null) {
                    shape.draw(canvas, fillPaint);
                }
            }
            break;

            default:
                break;
        }

        canvas.restoreToCount(sc);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero size leaves the previous shape in place, or none on the first layout.
        if (w == 0 || h == 0) {
            return;
        }

        switch (shapeType) {
            case 10: {
                // circle: radius is half of the shorter content side
                radius = Math.min(w - this.getPaddingLeft() - this.getPaddingRight(),
                        h - this.getPaddingTop() - this.getPaddingBottom()) / 2.0f;
            }
            break;

            default:
                break;
        }

        updateShape();
    }

    /**
     * Stores the value only: the shape is not rebuilt and the view is not redrawn until the next
     * size change, and type 10 overwrites it then.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }
}
