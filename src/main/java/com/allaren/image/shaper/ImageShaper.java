package com.allaren.image.shaper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.allaren.image.pool.BitmapPool;

/**
 * Cuts a bitmap to a shape. The bitmap is centre-cropped to the shape size, then drawn through
 * the shape's path.
 */
public abstract class ImageShaper implements Cloneable {

    /** The outline of the shape in a width x height box. */
    protected abstract Path getPath(int width, int height);

    public abstract String getKey();

    /** Draws over the shaped image (strokes); nothing by default. */
    protected void drawOver(Canvas canvas, Path path) {
    }

    public Bitmap shape(Bitmap source, int width, int height, BitmapPool pool) {
        if (width <= 0 || height <= 0) {
            width = source.getWidth();
            height = source.getHeight();
        }
        Bitmap output = pool != null ? pool.getOrMake(width, height, Bitmap.Config.ARGB_8888)
                : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Path path = getPath(width, height);
        canvas.drawPath(path, paint);
        drawOver(canvas, path);
        return output;
    }

    public ImageShaper copy() {
        try {
            return (ImageShaper) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
