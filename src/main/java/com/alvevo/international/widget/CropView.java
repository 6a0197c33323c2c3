/*
 * Draws a square crop frame over an ImageView: a dimmed surround, white corner brackets, a border
 * and a rule-of-thirds grid. setSize sets the side of the square and moveCrop shifts it by deltas.
 * Each redraw recomputes cropRect in view coordinates. invalidate clamps the offsets so the square
 * stays within moveRect, which callers set through setMoveRect.
 */
package com.alvevo.international.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvevo.international.util.DensityUtils;

@SuppressLint("AppCompatCustomView")
public class CropView extends ImageView {
    /**
     * size is the side of the square in pixels; the other widths are dp values converted to pixels
     * once.
     */
    int size = 0,
            cornerThickness = DensityUtils.dipToPx(3f),
            cornerLength = DensityUtils.dipToPx(15f),
            borderWidth = DensityUtils.dipToPx(1.5f),
            gridLineWidth = DensityUtils.dipToPx(.5f);
    Rect cropRect, moveRect;
    /**
     * Offsets of the square from the view's center, kept in range by invalidate.
     */
    int offsetX, offsetY;

    public CropView(Context context) {
        super(context);

    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Adds the deltas to the current offsets; invalidate then clamps them.
     */
    public void moveCrop(int x, int y) {
        offsetX += x;
        offsetY += y;
        this.invalidate();
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public int getSize() {
        return size;
    }

    @Override
    public void invalidate() {
        // The offsets are limited to half the size difference on each axis. Example: a moveRect
        // 600 wide and a cropRect 400 wide give offsetX a range of -100 to 100. Before the first
        // onDraw, cropRect is null and nothing is clamped.
        if (cropRect != null && moveRect != null) {
            if (offsetX < (cropRect.width() - moveRect.width()) / 2)
                offsetX = (cropRect.width() - moveRect.width()) / 2;
            if (offsetX > (moveRect.width() - cropRect.width()) / 2)
                offsetX = (moveRect.width() - cropRect.width()) / 2;
            if (offsetY < (cropRect.height() - moveRect.height()) / 2)
                offsetY = (cropRect.height() - moveRect.height()) / 2;
            if (offsetY > (moveRect.height() - cropRect.height()) / 2)
                offsetY = (moveRect.height() - cropRect.height()) / 2;
        }
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is moved to the square's top-left corner, so everything below draws in
        // 0..size coordinates; cropRect records the same square in view coordinates.
        canvas.translate(offsetX, offsetY);
        canvas.translate((getWidth() - size) / 2, (getHeight() - size) / 2);
        int left = offsetX + (getWidth() - size) / 2, top = offsetY + (getHeight() - size) / 2;
        cropRect = new Rect(left, top, size + left, size + top);

        Paint paint = new Paint();
        canvas.save();
        // Clipping out the inner square and filling the rest with half-transparent black darkens
        // everything outside the frame.
        canvas.clipRect(new Rect(cornerThickness, cornerThickness, size - cornerThickness, size - cornerThickness), Region.Op.DIFFERENCE);
        canvas.drawColor(0x7f000000);
        canvas.restore();

        paint.setColor(Color.WHITE);
        // Eight bars, two per corner, form L-shaped brackets that are cornerLength long and
        // cornerThickness thick.
        canvas.drawRect(new Rect(0, 0, cornerLength, cornerThickness), paint);
        canvas.drawRect(new Rect(0, 0, cornerThickness, cornerLength), paint);
        canvas.drawRect(new Rect(size - cornerLength, 0, size, cornerThickness), paint);
        canvas.drawRect(new Rect(size - cornerThickness, 0, size, cornerLength), paint);
        canvas.drawRect(new Rect(0, size - cornerThickness, cornerLength, size), paint);
        canvas.drawRect(new Rect(0, size - cornerLength, cornerThickness, size), paint);
        canvas.drawRect(new Rect(size - cornerLength, size - cornerThickness, size, size), paint);
        canvas.drawRect(new Rect(size - cornerThickness, size - cornerLength, size, size), paint);

        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(new Rect(cornerThickness, cornerThickness, size - cornerThickness, size - cornerThickness), paint);
        paint.setStrokeWidth(gridLineWidth);
        // The grid lines sit at one third and two thirds of the side; with size 300 they fall at
        // 100 and 200.
        canvas.drawLine(cornerThickness, (int) (size / 3f), size - cornerThickness, (int) (size / 3f), paint);
        canvas.drawLine(cornerThickness, (int) (size * 2 / 3f), size - cornerThickness, (int) (size * 2 / 3f), paint);
        canvas.drawLine((int) (size / 3f), cornerThickness, (int) (size / 3f), size - cornerThickness, paint);
        canvas.drawLine((int) (size * 2 / 3f), cornerThickness, (int) (size * 2 / 3f), size - cornerThickness, paint);
    }

    public void setMoveRect(Rect moveRect) {
        this.moveRect = moveRect;
    }

    /**
     * Redraws at once, which also reapplies the offset clamp.
     */
    public void setSize(int size) {
        this.size = size;
        this.invalidate();
    }
}
