/*
 * Shapes an image as a rounded rectangle that fills the whole output box, with a separate radius
 * for each corner.
 */
package com.allaren.image.transform;

import android.graphics.Path;
import android.graphics.RectF;

import com.allaren.image.shaper.ImageShaper;

/**
 * A rectangle with rounded corners, each with its own radius.
 */
public class CropRoundTransformation extends ImageShaper {
    private final float[] radii;

    public CropRoundTransformation(float radius) {
        this(radius, radius, radius, radius);
    }

    public CropRoundTransformation(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Path.addRoundRect takes eight values, an x and a y radius per corner, clockwise from
        // top-left. Each pair repeats one radius, so every corner is a circular arc.
        radii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
    }

    @Override
    protected Path getPath(int width, int height) {
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        return path;
    }

    @Override
    public String getKey() {
        // Reads one value from each pair: CropRoundTransformation(8) gives
        // "Round(8.0,8.0,8.0,8.0)".
        return "Round(" + radii[0] + "," + radii[2] + "," + radii[4] + "," + radii[6] + ")";
    }
}
