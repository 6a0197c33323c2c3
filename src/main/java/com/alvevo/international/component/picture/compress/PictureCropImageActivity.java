/*
 * Lets the user pick a region of one image, writes it to a file and returns both paths as the
 * activity result. initViews reads the source path, output path and size limit from the intent,
 * and loadBitmap decodes the image on a task. Once the image is shown, the crop frame is sized
 * from the image's on-screen rectangle. dispatchTouchEvent splits gestures: touches inside the
 * frame move it, and other touches go to the zoomable image view. submit maps the frame back to
 * bitmap pixels through the image view's display matrix, cuts and saves the region, and finishes.
 */
package com.alvevo.international.component.picture.compress;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.util.BitmapLoader;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.task.BitmapTask;
import com.alvevo.international.util.task.core.TaskCallback;
import com.alvevo.international.util.task.core.TaskManager;
import com.alvevo.international.widget.CropView;
import com.alvevo.international.widget.image.PinchImageView;
import com.alvevo.international.widget.toast.ToastHelper;

import java.io.File;

public class PictureCropImageActivity extends BaseActivity {

    /**
     * Last touch point during a drag; each move shifts the frame by the difference from it.
     */
    int touchX;
    int touchY;
    boolean dragging;
    /**
     * Size of the image as currently displayed, refreshed from the image view's display rectangle.
     */
    float cropWidth;
    float cropHeight;

    private PinchImageView imageView;
    private CropView cropView;

    private String sourcePath;
    private Bitmap bitmap;

    private String outputPath;

    /**
     * Longest side allowed for the saved crop; larger crops are saved through the call that takes
     * this limit.
     */
    private int targetSize = 1080;

    /**
     * Always reads the displayed image size, but only resizes the frame when forceUpdate is set,
     * after loading. The frame gets the smallest of displayed width, screen width and displayed
     * height; an image shown at 1080 by 810 on a 1080-wide screen gives 810.
     */
    private void updateCropSize(boolean forceUpdate) {
        if (imageView.getDrawable() != null) {
            RectF rectF = imageView.getDisplayRect(null);
            cropHeight = rectF.height();
            cropWidth = rectF.width();
        }
        if (bitmap != null && forceUpdate) {
            // 第一次调用，初始化
            cropView.setSize((int) Math.min(Math.min(cropWidth, ViewUtils.getAppScreenWidth()), cropHeight));
        }
    }

    private void loadBitmap() {
        if (TextUtils.isEmpty(sourcePath)) {
            ToastHelper.showErrorDelayed(R.string.toast_crop_error, 500);
            finish();
            return;
        }
        showLoading();
        // The decode bound on both sides is the larger of the screen height and targetSize, e.g.
        // 1920 on a 1920-high screen with the default 1080.
        int maxSize = Math.max(ViewUtils.getAppScreenHeight(), targetSize);
        BitmapTask task = new BitmapTask(getClass().getName(), new BitmapTask.BitmapParams(sourcePath, maxSize, maxSize));
        task.setCallback(new TaskCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap b) {
                dismissProgressDialog();
                // A missing or recycled bitmap backs out of the screen with the same error as a
                // failed load.
                if (b == null || b.isRecycled()) {
                    onBackPressed();
                    ToastHelper.showErrorDelayed(R.string.toast_crop_error, 500);
                    return;
                }
                bitmap = b;
                imageView.setImageBitmap(b);
                imageView.setInfiniteNarrow(false);
                // Posted so the sizes are read after the image view has laid out the new bitmap;
                // the frame stays hidden until then.
                imageView.post(() -> {
                    updateCropSize(true);
                    cropView.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onError(Exception e) {
                dismissProgressDialog();
                onBackPressed();
                ToastHelper.showErrorDelayed(R.string.toast_crop_error, 500);
            }
        });
        TaskManager.getInstance().executeWithPriority(task);
    }

    /**
     * Builds a rectangle of the displayed image size, centred in the image view and clamped to its
     * bounds, and hands it to the crop view. With a 1080 by 1920 view and an image shown 810 high,
     * top is 555 and bottom 1365.
     */
    private void updateCropRect() {
        Rect rect = new Rect();
        if (cropWidth > imageView.getWidth()) {
            rect.left = 0;
            rect.right = imageView.getWidth();
        } else {
            rect.left = (int) ((imageView.getWidth() - cropWidth) / 2);
            rect.right = (int) (rect.left + cropWidth);
        }
        if (cropHeight > imageView.getHeight()) {
            rect.top = 0;
            rect.bottom = imageView.getHeight();
        } else {
            rect.top = (int) ((imageView.getHeight() - cropHeight) / 2);
            rect.bottom = (int) (rect.top + cropHeight);
        }
        cropView.setMoveRect(rect);
    }

    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        sourcePath = getIntent().getStringExtra("path");
        outputPath = getIntent().getStringExtra("resultPath");
        targetSize = getIntent().getIntExtra("targetSize", 1080);

        if (TextUtils.isEmpty(outputPath)) {
            // With no output path the crop overwrites the source file.
            outputPath = sourcePath;
        }
        if (targetSize == 0) {
            targetSize = 1080;
        }
        imageView = (PinchImageView) findViewById(R.id.image_view);
        cropView = (CropView) findViewById(R.id.crop_view);
        cropView.setVisibility(View.GONE);
        loadBitmap();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Until the bitmap is loaded, touches pass through unchanged.
        if (bitmap == null) {
            return super.dispatchTouchEvent(ev);
        }
        updateCropSize(false);
        switch (ev.getAction()) {
            // A finger lift anywhere ends any drag and recomputes the rectangle, since zooming may
            // have changed the displayed size.
            case MotionEvent.ACTION_UP:
                touchX = 0;
                touchY = 0;
                dragging = false;
                updateCropRect();
                cropView.invalidate();
                break;
        }

        Rect rect = cropView.getCropRect();
        // Touches outside the frame go straight to the image view, where they pan or zoom the
        // picture.
        if (rect == null || ev.getX() < rect.left || ev.getX() > rect.right || ev.getY() < rect.top || ev.getY() > rect.bottom) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            // A second finger cancels the drag, so a pinch inside the frame zooms the image
            // instead of moving the frame.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchX = 0;
                touchY = 0;
                dragging = false;
                break;
            case MotionEvent.ACTION_DOWN:
                touchX = (int) ev.getX();
                touchY = (int) ev.getY();
                dragging = true;
                break;
            // When one of two fingers lifts, dragging resumes from the current event point.
            case MotionEvent.ACTION_POINTER_UP:
                touchX = (int) ev.getX();
                touchY = (int) ev.getY();
                dragging = true;
                updateCropRect();
                cropView.invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    updateCropRect();
                    // The frame moves by the distance since the last event, then the reference
                    // point is advanced.
                    cropView.moveCrop((int) (ev.getX() - touchX), (int) (ev.getY() - touchY));
                    touchX = (int) ev.getX();
                    touchY = (int) ev.getY();
                }
                break;
        }

        // Moves during a drag are consumed so the image view does not pan along with the frame;
        // every other event still reaches the views.
        return ((dragging && ev.getAction() == MotionEvent.ACTION_MOVE) || super.dispatchTouchEvent(ev));
    }

    @Override
    protected boolean shouldCheckRegistration() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_image;
    }

    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeLeftTransition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The decoded bitmap belongs to this activity and is released here.
        BitmapLoader.recycle(bitmap);
    }

    @Keep
    public void submit(View v) {
        if (imageView == null || bitmap == null) {
            return;
        }
        ViewUtils.disableClickTemporarily(v);
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        Matrix matrix = null;
        matrix = imageView.getDisplayMatrix(matrix);
        // values[0] and values[4] are the x and y scales; the translation minus the view scroll
        // gives where the bitmap's top-left sits on screen.
        float[] values = new float[9];
        matrix.getValues(values);
        cropHeight = drawable.getIntrinsicHeight() * values[4];
        cropWidth = drawable.getIntrinsicWidth() * values[0];

        int errorX = (int) (values[Matrix.MTRANS_X] - imageView.getScrollX());
        int errorY = (int) (values[Matrix.MTRANS_Y] - imageView.getScrollY());

        Rect rect = cropView.getCropRect();

        // Converts frame coordinates to bitmap pixels: with scale 0.5, translation 40 and a frame
        // starting at 140, x is (140 - 40) / 0.5 = 200.
        int x = (int) ((rect.left - errorX) / values[0]);
        int y = (int) ((rect.top - errorY) / values[4]);
        int w = (int) (rect.width() / values[0]);
        int h = (int) (rect.height() / values[4]);

        // Parts of the frame left of or above the bitmap are trimmed from the size rather than
        // shifted.
        if (x < 0) {
            w += x;
            x = 0;
        }
        if (y < 0) {
            h += y;
            y = 0;
        }

        // A region that runs past the bottom edge is clipped to the bitmap height, and the
        // right edge is handled the same way below. This keeps createBitmap within bounds.
        if (y + h > bitmap.getHeight()) {
            h = bitmap.getHeight() - y;
        }

        if (x + w > bitmap.getWidth()) {
            w = bitmap.getWidth() - x;
        }

        // createBitmap rejects a width or height below 1 (a frame clear of the image).
        if (w <= 0 || h <= 0) {
            ToastHelper.showError(R.string.toast_crop_error);
            return;
        }
        Bitmap cropBmp = Bitmap.createBitmap(bitmap, x, y, w, h);
        // A crop wider or taller than targetSize goes through the overload that takes targetSize;
        // smaller crops are saved as they are.
        if (cropBmp.getWidth() > targetSize || cropBmp.getHeight() > targetSize) {
            BitmapLoader.saveBitmap(cropBmp, outputPath, targetSize);
        } else {
            BitmapLoader.saveBitmap(cropBmp, new File(outputPath));
        }
        BitmapLoader.recycle(cropBmp);
        // The launching intent is reused as the result, carrying the source path and the output
        // path actually written.
        Intent intent = getIntent();
        intent.putExtra("path", sourcePath);
        intent.putExtra("resultPath", outputPath);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

}
