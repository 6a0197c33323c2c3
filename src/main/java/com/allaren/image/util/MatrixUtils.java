/*
 * Computes where a scaled image lands inside a view rectangle, clears a matrix, and builds a
 * matrix that maps one rectangle onto another, optionally after a matrix already in force; the
 * three static helpers share no state.
 */
package com.allaren.image.util;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

public final class MatrixUtils {

    private MatrixUtils() {
    }

    /** Where an image of imageWidth x imageHeight lands inside viewRect under scaleType. */
    public static void a(RectF viewRect, int imageWidth, int imageHeight, ImageView.ScaleType scaleType, RectF out) {
        float vw = viewRect.width(), vh = viewRect.height();
        // A non-positive image size gives no usable scale, so the image is taken to fill the view,
        // the same as FIT_XY.
        if (imageWidth <= 0 || imageHeight <= 0 || scaleType == ImageView.ScaleType.FIT_XY) {
            out.set(viewRect);
            return;
        }
        float scale;
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // Covers the view using the larger ratio: view 200x100 with image 100x100 gives scale
            // 2, a 200x200 image, and top (100-200)/2 = -50, so it overflows above and below.
            scale = Math.max(vw / imageWidth, vh / imageHeight);
        } else if (scaleType == ImageView.ScaleType.CENTER) {
            scale = 1f;
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            // Shrinks to fit but never enlarges: the scale is capped at 1.
            scale = Math.min(1f, Math.min(vw / imageWidth, vh / imageHeight));
        } else {
            // Every other type, FIT_CENTER, FIT_START and FIT_END included, fits inside using the
            // smaller ratio.
            scale = Math.min(vw / imageWidth, vh / imageHeight);
        }
        float w = imageWidth * scale, h = imageHeight * scale;
        float left = viewRect.left, top = viewRect.top;
        // FIT_START stays at the top-left, FIT_END takes all the slack on the right and bottom,
        // and every other type is centred.
        if (scaleType != ImageView.ScaleType.FIT_START) {
            left += scaleType == ImageView.ScaleType.FIT_END ? vw - w : (vw - w) / 2f;
            top += scaleType == ImageView.ScaleType.FIT_END ? vh - h : (vh - h) / 2f;
        }
        out.set(left, top, left + w, top + h);
    }

    public static void a(Matrix matrix) {
        if (matrix != null) {
            matrix.reset();
        }
    }

    /** out maps end onto start, after the current matrix when one is given. */
    public static void a(RectF end, RectF start, Matrix out, Matrix current) {
        // FILL scales each axis on its own so end lands exactly on start; preConcat makes current
        // apply before that mapping.
        out.setRectToRect(end, start, Matrix.ScaleToFit.FILL);
        if (current != null) {
            out.preConcat(current);
        }
    }
}
