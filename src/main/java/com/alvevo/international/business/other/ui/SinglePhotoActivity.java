/*
 * Shows one photo full screen and animates it out of and back into the on-screen rectangle it was
 * opened from. The launching intent supplies that rectangle and either a resource id or a file
 * path. Once the image loads, the listener computes a start scale and offset, and one shared
 * update listener drives both the enter and exit animators. A vertical drag on the fling layout
 * fades the black background and closes the screen once the drag reaches the layout's full height.
 * A tap or back runs the exit animation before finishing.
 */
package com.alvevo.international.business.other.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.StatusBarUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.common.AnimatorListenerStub;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.toast.ToastHelper;
import com.allaren.image.decode.ImageInfo;
import com.allaren.image.request.DisplayListener;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.ImageSource;
import com.allaren.image.request.LoadAction;
import com.allaren.widget.layout.PullToFlingLayout;

@Deprecated
public class SinglePhotoActivity extends BaseActivity {

    private PullToFlingLayout flingLayout;
    private AdoreImageView photoView;
    private View backgroundView;
    private int originX;
    private int originY;
    private int originWidth;
    private int originHeight;
    /**
     * -1 means no start transform was computed, so the update listener only fades the photo
     * instead of scaling and moving it.
     */
    private float initialScale = -1;
    private float translateX;
    private float translateY;

    /**
     * Besides turning off the title bar, this sets a light status bar on KitKat and later as a
     * side effect.
     */
    @Override
    protected boolean isTitleBarEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setLightStatusBar(this);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        runExitAnimation();
    }

    @Override
    protected boolean shouldCheckRegistration() {
        return false;
    }

    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        flingLayout = findViewById(R.id.layout_fling);
        // The background fades in step with the drag distance. For a 2000 px high layout, dy =
        // -500 gives scale 0.25 and 75% opacity. At |dy| >= 2000 the integer part of scale reaches
        // 1 and the activity finishes.
        flingLayout.setScrollListener((dx, dy) -> {
            int height = flingLayout.getHeight();
            int realOffset = Math.abs(dy);
            float scale = (float) realOffset / height;
            float bgAlpha = 1 - scale;
            if ((int) (scale * 1) < 1) {
                int color = DensityUtils.withAlpha(0xff000000, bgAlpha);
                backgroundView.setBackgroundColor(color);
            } else {
                finish();
            }
        });
        photoView = (AdoreImageView) findViewById(R.id.image_view);
        photoView.setSupportZoom(true);
        photoView.setSupportLargeImage(true);
        // The photo starts fully transparent and only becomes visible through the enter animation.
        // If neither a resource id nor a file path is given, nothing loads and it stays hidden.
        photoView.setAlpha(0);
        backgroundView = findViewById(R.id.bg_view);
        originY = getIntent().getIntExtra("locationY", 0);
        originX = getIntent().getIntExtra("locationX", 0);
        originWidth = getIntent().getIntExtra("width", 0);
        originHeight = getIntent().getIntExtra("height", 0);
        int resId = getIntent().getIntExtra("resId", 0);
        String filePath = getIntent().getStringExtra("filePath");
        setupImageListener();
        // A positive resource id takes precedence over the file path.
        if (resId > 0) {
            photoView.displayResourceImage(resId);
        } else if (StringUtils.isNotEmpty(filePath)) {
            photoView.displayImage(filePath);
        }
        photoView.getImageZoomer().setOnViewTapListener((view, x, y) -> {
            onBackPressed();
        });
    }

    private void setupImageListener() {
        photoView.setDisplayListener(new DisplayListener() {

            @Override
            public void onCompleted(Drawable drawable, ImageSource request, ImageInfo targetInfo) {
                // Posting defers onImageReady until the current callback returns. If the view's
                // width is still 0 then, the enter animation falls back to a plain fade.
                photoView.post(() -> onImageReady());
            }

            @Override
            public void onError(ErrorCause error) {
                // The toast is delayed because the activity finishes immediately after.
                ToastHelper.showErrorDelayed(R.string.photo_load_error, 100L);
                finish();
                noTransition();
            }

            @Override
            public void onCanceled(LoadAction action) {
                onImageReady();
            }

            @Override
            public void onStarted() {
                //nothing to do
            }
        });
    }

    private void onImageReady() {
        dismissProgressDialog();
        computeStartTransform();
        runEnterAnimation();
    }

    /**
     * Sizes the view so its width matches the source rectangle and offsets it so their centres
     * coincide, assuming the default centre pivot. For a 1080x1920 view and a 270x270 source at
     * (100,400): scale = 0.25, translateX = 100 - 405 = -305, translateY = 400 - 825 = -425. The
     * subtractions use integer division.
     */
    private void computeStartTransform() {
        float w = photoView.getWidth();
        if (w != 0) {
            initialScale = originWidth / w;
            translateY = originY - (photoView.getHeight() - originHeight) / 2;
            translateX = originX - (photoView.getWidth() - originWidth) / 2;
        }
    }

    private void runEnterAnimation() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1.f);
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(animationUpdateListener);
        valueAnimator.start();
    }

    /**
     * The zoom is reset first so the scale and offset animate from an unzoomed image. The exit
     * animator runs the shared listener from 1 back to 0, and the activity finishes only when it
     * ends.
     */
    private void runExitAnimation() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.f, 0);
        valueAnimator.setDuration(250);
        photoView.getImageZoomer().resetZoom();
        valueAnimator.addUpdateListener(animationUpdateListener);
        valueAnimator.addListener(new AnimatorListenerStub() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finish();
                noTransition();
            }
        });
        valueAnimator.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_single_photo;
    }

    /**
     * Value 0 is the source rectangle and value 1 is full screen. Scale runs linearly from
     * initialScale to 1 and translation from the computed offset to 0. The background alpha
     * follows the same value in both modes.
     */
    ValueAnimator.AnimatorUpdateListener animationUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            if (initialScale == -1) {
                photoView.setAlpha(value);
            } else {
                float scale = initialScale + (1 - initialScale) * value;
                photoView.setScaleX(scale);
                photoView.setScaleY(scale);
                photoView.setTranslationY(translateY - (translateY * value));
                photoView.setTranslationX(translateX - (translateX * value));
                photoView.setAlpha(1);
            }
            int color = DensityUtils.withAlpha(0xff000000, value);
            backgroundView.setBackgroundColor(color);
        }
    };
}
