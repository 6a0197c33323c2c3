/*
 * Counts every non-null bitmap, non-null drawable or non-zero resource set on an ImageView and
 * reports each one to an optional listener, with the running count and the image size. Bitmaps and
 * drawables go through applyBitmap and applyDrawable. These can switch the view to a software
 * layer when the image is larger than the canvas's maximum bitmap size, and to a hardware layer
 * otherwise. That maximum is static and shared by all instances, and it is recorded on the first
 * onDraw of any instance. Until then it is Integer.MAX_VALUE, so no image counts as too large and
 * hardware layers are chosen.
 */
package com.alvevo.international.widget.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class CountingImageView extends ImageView {

    /**
     * Shared limits written once by onDraw, so every instance uses the limits of whichever canvas
     * drew first.
     */
    private static int maxBitmapWidth = Integer.MAX_VALUE;
    private static int maxBitmapHeight = Integer.MAX_VALUE;

    private int setImageCount;

    private OnSetImageListener listener;

    public static enum ImageSourceType {
        BITMAP, DRAWABLE, RES;
    }

    public interface OnSetImageListener {
        void onImageSet(ImageSourceType type, int setCount, int width, int height);
    }

    public CountingImageView(Context context) {
        super(context);
    }

    public CountingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The parameters shadow the static fields, so the class-qualified names are the stored limits.
     * With a stored limit of 4096, a 5000x100 image returns true because either side alone is
     * enough.
     */
    public static boolean exceedsMaxSize(int maxBitmapWidth, int maxBitmapHeight) {
        return (maxBitmapHeight > CountingImageView.maxBitmapHeight)
                || (maxBitmapWidth > CountingImageView.maxBitmapWidth);
    }

    public void applyBitmap(Bitmap bm, boolean updateLayerType) {
        // Skipped in edit mode and for null images; in those cases the current layer type is left
        // unchanged.
        if (updateLayerType && bm != null && !isInEditMode()) {
            if (exceedsMaxSize(bm.getWidth(), bm.getHeight())) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            } else {
                setLayerType(LAYER_TYPE_HARDWARE, null);
            }
        }

        // A null bitmap is still wrapped in a BitmapDrawable and replaces the current image, but
        // it is not counted and the listener is not told.
        super.setImageDrawable(new BitmapDrawable(getResources(), bm));

        if (bm != null) {
            setImageCount++;

            if (listener != null) {
                listener.onImageSet(ImageSourceType.BITMAP, setImageCount, bm.getWidth(), bm.getHeight());
            }
        }
    }

    public void applyDrawable(Drawable dr, boolean updateLayerType) {
        if (updateLayerType && dr != null && !isInEditMode()) {
            // A drawable with no intrinsic size reports -1, which never exceeds the limit, so it
            // always gets a hardware layer.
            if (exceedsMaxSize(dr.getIntrinsicWidth(), dr.getIntrinsicHeight())) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            } else {
                setLayerType(LAYER_TYPE_HARDWARE, null);
            }
        }

        super.setImageDrawable(dr);

        if (dr != null) {
            setImageCount++;

            if (listener != null) {
                listener.onImageSet(ImageSourceType.DRAWABLE, setImageCount, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
            }
        }
    }

    public int getSetImageCount() {
        return setImageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // remember the canvas's maximum bitmap size on the first draw
        if (CountingImageView.maxBitmapWidth == Integer.MAX_VALUE) {
            int maxBitmapWidth = canvas.getMaximumBitmapWidth();
            int maxBitmapHeight = canvas.getMaximumBitmapHeight();

            CountingImageView.maxBitmapWidth = maxBitmapWidth;
            CountingImageView.maxBitmapHeight = maxBitmapHeight;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        applyBitmap(bm, true);
    }

    @Override
    public void setImageDrawable(Drawable dr) {
        applyDrawable(dr, true);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Resource id 0 is not counted. Other ids report -1 for both sides because the size is not
        // read here.
        if (resId != 0) {
            setImageCount++;

            if (listener != null) {
                listener.onImageSet(ImageSourceType.RES, setImageCount, -1, -1);
            }
        }
    }

    public void setOnSetImageListener(OnSetImageListener listener) {
        this.listener = listener;
    }
}
