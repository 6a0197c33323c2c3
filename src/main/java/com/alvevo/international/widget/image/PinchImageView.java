package com.alvevo.international.widget.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.allaren.image.view.zoom.ImageZoomer;

/**
 * An image view that can be pinched to zoom and dragged; the image starts fitted in the view.
 */
@SuppressLint("AppCompatCustomView")
public class PinchImageView extends ImageView {

    private ImageZoomer zoomer;

    public PinchImageView(Context context) {
        super(context);
        zoomer = new ImageZoomer(this);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoomer = new ImageZoomer(this);
    }

    /** Where the image is drawn in the view now; reuse may be null. */
    public RectF getDisplayRect(RectF reuse) {
        RectF rect = reuse != null ? reuse : new RectF();
        Drawable drawable = getDrawable();
        if (drawable == null) {
            rect.setEmpty();
            return rect;
        }
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDisplayMatrix(null).mapRect(rect);
        return rect;
    }

    /** The matrix the image is drawn with now; reuse may be null. */
    public Matrix getDisplayMatrix(Matrix reuse) {
        Matrix matrix = reuse != null ? reuse : new Matrix();
        matrix.set(zoomer.p());
        return matrix;
    }

    /** True lets the image shrink below the fitted size without limit. */
    public void setInfiniteNarrow(boolean infiniteNarrow) {
        zoomer.setMinScale(infiniteNarrow ? 0f : 1f);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomer != null) {
            zoomer.c();
            zoomer.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        zoomer.update();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return zoomer.onTouchEvent(event);
    }
}
