/*
 * Zooms and pans an ImageView's image by driving its image matrix. update() fits the drawable into
 * baseMatrix, gestures and animations edit userMatrix, and apply() pushes base followed by user to
 * the view. The constructor switches the view to MATRIX scale type so that matrix is honoured.
 * onTouchEvent must be fed the view's touches for any gesture to fire, and update() must run again
 * whenever the drawable or the view size changes.
 */
package com.allaren.image.view.zoom;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom for an ImageView: pinch to zoom, drag to move, double tap to zoom in and back, tap and
 * long-press callbacks. The image is fitted into the view (in read mode long images fill the
 * width from the top) and the user's zoom is kept in a second matrix.
 */
public class ImageZoomer {

    /** Long press on the image. */
    public interface OnViewLongPressListener {
        void b(View view, float x, float y);
    }

    /** Tap on the image. */
    public interface OnViewTapListener {
        void a(View view, float x, float y);
    }

    private final ImageView view;
    /**
     * Fit from update(); userMatrix is the user's zoom and pan applied after it in view
     * coordinates; drawMatrix holds their product so p() can copy it.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private OnViewLongPressListener longPressListener;
    private OnViewTapListener tapListener;
    private boolean readMode;
    /**
     * Multiplies the fitted scale; 1 is a plain fit.
     */
    private float zoomScale = 1f;
    /**
     * minScale and maxScale bound pinch zoom only; double tap and a(Matrix, long) never check
     * them.
     */
    private float minScale = 1f;
    private float maxScale = 4f;
    private ValueAnimator animator;

    public ImageZoomer(ImageView view) {
        this.view = view;
        gestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (tapListener != null) {
                    tapListener.a(ImageZoomer.this.view, event.getX(), event.getY());
                    return true;
                }
                // With no tap listener, the tap falls back to the view's own click handling.
                return ImageZoomer.this.view.performClick();
            }

            @Override
            public void onLongPress(MotionEvent event) {
                if (longPressListener != null) {
                    longPressListener.b(ImageZoomer.this.view, event.getX(), event.getY());
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Toggles zoom: when zoomed, animates back to the identity; otherwise animates to
                // 2x around the tap point, which stays fixed on screen.
                if (w()) {
                    a(new Matrix(), 200);
                } else {
                    Matrix target = new Matrix();
                    target.setScale(2f, 2f, event.getX(), event.getY());
                    a(target, 200);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances run opposite to the finger, so negating them moves the image
                // with it; panning has no bounds.
                userMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A step that would take the user scale outside [minScale, maxScale] is dropped
                // whole, not clamped: at 3.9 with factor 1.05, 4.095 exceeds 4, so nothing
                // changes.
                float scale = currentScale() * detector.getScaleFactor();
                if (scale >= minScale && scale <= maxScale) {
                    userMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    apply();
                }
                return true;
            }
        });
        view.setScaleType(ImageView.ScaleType.MATRIX);
    }

    public void a(OnViewLongPressListener listener) {
        this.longPressListener = listener;
    }

    public void a(OnViewTapListener listener) {
        this.tapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) { a(listener); }

    public void b(boolean readMode) {
        this.readMode = readMode;
        update();
    }

    public void setReadMode(boolean readMode) { b(readMode); }

    /** The scale the fitted image starts at. */
    public void a(float zoomScale) {
        this.zoomScale = zoomScale;
        update();
    }

    /** Lowest zoom relative to the fitted image; 0 lets it shrink without limit. */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void c() {
        // Cancels first so a running animation cannot overwrite the reset on its next frame.
        if (animator != null) {
            animator.cancel();
        }
        userMatrix.reset();
        apply();
    }

    public void resetZoom() { c(); }

    public boolean w() {
        float[] values = new float[9];
        userMatrix.getValues(values);
        // A 0.01 tolerance lets rounding left by an animation still count as not zoomed.
        return Math.abs(values[Matrix.MSCALE_X] - 1f) > 0.01f;
    }

    /** The matrix the image is drawn with now. */
    public Matrix p() {
        // A copy, so callers cannot alter the matrix the view draws with.
        return new Matrix(drawMatrix);
    }

    /** Moves the user's zoom to target over ms milliseconds (at once for 0). */
    public void a(Matrix target, long ms) {
        if (animator != null) {
            animator.cancel();
        }
        if (ms <= 0) {
            userMatrix.set(target);
            apply();
            return;
        }
        // Each of the nine values is interpolated linearly between the start and target; the
        // arrays are captured once and now is reused on every frame.
        float[] from = new float[9];
        float[] to = new float[9];
        userMatrix.getValues(from);
        target.getValues(to);
        float[] now = new float[9];
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ms);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            for (int i = 0; i < 9; i++) {
                now[i] = from[i] + (to[i] - from[i]) * f;
            }
            userMatrix.setValues(now);
            apply();
        });
        animator.start();
    }

    /** Fits the drawable again; call when the drawable or the view size changes. */
    public void update() {
        Drawable drawable = view.getDrawable();
        int vw = view.getWidth(), vh = view.getHeight();
        baseMatrix.reset();
        // If any size is missing or zero, baseMatrix stays the identity.
        if (drawable != null && vw > 0 && vh > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
            float scale = Math.min((float) vw / dw, (float) vh / dh);
            // Read mode applies to images over twice as tall as wide: they fill the width from the
            // top-left rather than being centred. A 1080x1920 view and a 540x2000 image give scale
            // 2, so the image is 1080 wide and 4000 tall.
            if (readMode && dh > dw * 2) {
                scale = (float) vw / dw;
                baseMatrix.setScale(scale * zoomScale, scale * zoomScale);
            } else {
                // Otherwise the image is centre-fitted, then zoomScale is applied about the view
                // centre.
                baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
                baseMatrix.postScale(zoomScale, zoomScale, vw / 2f, vh / 2f);
            }
        }
        apply();
    }

    private float currentScale() {
        float[] values = new float[9];
        userMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        view.setImageMatrix(drawMatrix);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees each event before the gesture detector; the event is always
        // reported as consumed.
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }
}
