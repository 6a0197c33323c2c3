/*
 * Shapes an image as a circle centred in the output box. If a stroke width above zero is set,
 * drawOver paints a ring along the edge after the image is drawn.
 */
package com.allaren.image.shaper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A circle, with an optional stroke along its edge.
 */
public class CircleImageShaper extends ImageShaper {
    private int strokeColor;
    private int strokeWidth;

    public CircleImageShaper setStroke(int color, int width) {
        this.strokeColor = color;
        this.strokeWidth = width;
        return this;
    }

    public CircleImageShaper a(int color, int width) { return setStroke(color, width); }

    @Override
    protected Path getPath(int width, int height) {
        Path path = new Path();
        // For 200x100 the centre is (100, 50) and the radius 50, so the circle fits the smaller
        // side.
        path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        return path;
    }

    @Override
    protected void drawOver(Canvas canvas, Path path) {
        if (strokeWidth > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            // Inset by half the stroke so the whole ring lies inside the canvas: radius 50 with
            // width 4 gives 48.
            float radius = Math.min(canvas.getWidth(), canvas.getHeight()) / 2f - strokeWidth / 2f;
            canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public String getKey() {
        // The stroke is part of the key, so circles with different strokes give different keys.
        return "Circle(" + strokeColor + "," + strokeWidth + ")";
    }
}
