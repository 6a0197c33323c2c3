/*
 * Shows one image of a preview gallery on a pull-to-fling page, loading a thumbnail first when one
 * applies and then the full image, and animating it in from, or out to, the rect of a source view
 * that the host callback supplies. newInstance stores the arguments, onCreate reads them, and
 * onViewCreated swaps the layout's image view for a configured zoomable one before calling
 * loadImage. loadImage picks the enter path: a delayed loading box, a fade, a rect transform or an
 * immediate show. The display listener feeds the loaded size into onImageSizeChanged, which runs
 * finishPreview to start whichever enter animation is pending. Enter and exit animations share one
 * ValueAnimator field, and progress and end are reported to the activity when it implements
 * PreviewAnimationListener.
 */
package com.alvevo.international.component.preview.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvevo.international.R;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.NoCacheRequest;
import com.alvevo.international.component.preview.AdoreImagePreview;
import com.alvevo.international.component.preview.model.ImageViewInfo;
import com.alvevo.international.component.preview.model.PreviewInfo;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.AnimatorListenerStub;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.image.AdoreImageView;
import com.allaren.image.decode.ImageInfo;
import com.allaren.image.request.DisplayListener;
import com.allaren.image.request.DisplayRequest;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.ImageSource;
import com.allaren.image.request.LoadAction;
import com.allaren.image.request.LoadPriority;
import com.allaren.image.view.zoom.ImageZoomer;
import com.allaren.image.util.MatrixUtils;
import com.allaren.widget.layout.PullToFlingLayout;

public class ImagePreviewFragment extends BasePreviewFragment implements View.OnClickListener, ImageZoomer.OnViewLongPressListener, ImageZoomer.OnViewTapListener {

    /**
     * Callbacks to the host activity: progress goes from 0 to 1 on entry and from 1 to 0 on exit
     * or drag, and getAnimationType returning 0 selects the rect close while any other value
     * selects a fade.
     */
    public interface PreviewAnimationListener {

        void onAnimationProgress(float progress, int position);

        void onAnimationFinished(int position);

        int getAnimationType(int position);
    }

    private PreviewInfo previewInfo;
    private ImageRequest imageSource;
    private View loadingView;
    private AdoreImageView imageView;
    /**
     * Value -1 means entry is done or not wanted, 0 means animate from the source rect, and 1
     * means fade in.
     */
    private int enterAnimatorType; // 进入动画
    private int position;
    /**
     * True while the thumbnail is displayed; both completion and error then switch to the full
     * URL.
     */
    private boolean loadingThumb;
    private PreviewAnimationListener animationListener;
    /**
     * Cleared by loadImage and set again by startEnterAnimation or finishPreview, so the delayed
     * start does nothing once finishPreview has already run.
     */
    boolean canStartEnter = true;
    /**
     * While true, finishPreview returns without showing the image.
     */
    boolean isClosing = false;
    /**
     * 长按保存
     */
    private String imageUrl;

    /**
     * 关闭动画
     */
    private boolean translationClose;

    /**
     * Set by showImmediately and animateInFade; once true, a later size change also calls
     * onImageReady.
     */
    private boolean animationDone;

    /**
     * Source view rect shifted into this view's coordinates; stays null until
     * computeTransformRects gets past its early returns.
     */
    private RectF startRect;

    private RectF endRect;

    /**
     * Built from the two display rects and any current zoomer matrix; the zoomer starts from it on
     * entry and ends on it on exit.
     */
    private Matrix transformMatrix;

    /**
     * 根据图片source创建一个图片查看的Fragment
     */
    public static ImagePreviewFragment newInstance(PreviewInfo previewInfo, int enterAnimatorType, int position, boolean translationClose) {
        // The keys here must match the ones read in onCreate.
        ImagePreviewFragment f = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("path", previewInfo);
        args.putInt("mEnterAnimator", enterAnimatorType);
        args.putInt("position", position);
        args.putBoolean("translationClose", translationClose);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        previewInfo = args.getParcelable("path");
        enterAnimatorType = args.getInt("mEnterAnimator");
        position = args.getInt("position");
        translationClose = args.getBoolean("translationClose");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preview;
    }


    @Override
    public void a(View view, float x, float y) {
        // 点击其他地方，关闭预览
        close();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The image view is added into the root, so a root that is not a ViewGroup skips setup and
        // loading entirely.
        if (!(view instanceof ViewGroup)) {
            return;
        }

        // Bound before loading so the first progress callbacks can reach the activity.
        bindListener();

        loadingView = findView(R.id.loading_layout);
        ViewGroup rootContainer = (ViewGroup) view;
        // The layout's own image_view is removed and the new view takes over its id.
        View contentView = rootContainer.findViewById(R.id.image_view);
        if (contentView != null) {
            rootContainer.removeView(contentView);
        }

        // 创建新的查看图片的 View
        imageView = new AdoreImageView(view.getContext());
        imageView.setShowImageFrom(false);
        imageView.setKeepImageOnRetry(true);
        imageView.setShowDownloadProgressEnabled(new NoCacheRequest(imageView));
        imageView.setSupportZoom(true);
        imageView.setClickRetryOnDisplayErrorEnabled(true);
        imageView.setSupportLargeImage(true);
        imageView.getImageZoomer().b(true);
        imageView.getImageZoomer().a(1.0F);
        imageView.getOptions()
                .a(true)
                .a(ViewUtils.getAppScreenWidth(), ViewUtils.getAppScreenHeight());
        // Large-image decoding stays paused while the page is not visible; onVisibilityChanged
        // keeps this in step.
        imageView.getLargeImageViewer().setPaused(!isVisibleToUser());

        imageView.setId(R.id.image_view);
        // Starts hidden; one of the enter paths raises the alpha.
        imageView.setAlpha(0);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.getImageZoomer().a((ImageZoomer.OnViewTapListener) this);
        imageView.getImageZoomer().a((ImageZoomer.OnViewLongPressListener) this);
        imageView.setDisplayListener(displayListener);
        // Index 0 places the image below the other children, such as the loading box.
        rootContainer.addView(imageView, 0, layoutParams);


        // Dragging drives progress: with a height of 2000 and scrollY of -500, progress is 0.25
        // and 0.75 is reported; at 2000 or more the int cast reaches 1 and finished is reported
        // instead.
        if (translationClose) {
            ((PullToFlingLayout) rootView).setScrollListener((scrollX, scrollY) -> {
                if (animationListener != null) {
                    float progress = (float) Math.abs(scrollY) / rootView.getHeight();
                    if ((int)progress >= 1) {
                        animationListener.onAnimationFinished(position);
                    } else {
                        animationListener.onAnimationProgress(1 - progress, position);
                    }

                }
            });
        }

        loadImage();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Only large images have a viewer to pause.
        if (imageView != null && imageView.isLargeImage()) {
            imageView.getLargeImageViewer().setPaused(!isVisibleToUser());
        }
        // Animated GIFs follow visibility; loadFinish is false because no load has just completed
        // here.
        applyDrawableOptions(imageView != null ? imageView.getDrawable() : null, isVisibleToUser(), false);
    }

    /**
     * Refreshes the source view info, then fills startRect, endRect and transformMatrix; when the
     * image size is negative or the source rect is empty it returns early and leaves the previous
     * values in place.
     */
    protected void computeTransformRects() {
        attachImageViewInfo(false);

        int aWidth = previewInfo.getImageWidth();
        int aHeight = previewInfo.getImageHeith();

        // Sizes of -1 arrive from onCompleted when there was no drawable.
        if (aWidth < 0 || aHeight < 0) {
            return;
        }

        Rect rect = previewInfo.getRect();

        if (rect == null || rect.isEmpty()) {
            return;
        }

        // 图片缩放和平移后的 Matrix
        Matrix currentMatrix = null;
        if (imageView.getImageZoomer().w()) {
            currentMatrix = imageView.getImageZoomer().p();
        }

        Rect r = new Rect();
        imageView.getGlobalVisibleRect(r);
        // The source rect is global, so subtracting the view's global top moves it into view
        // coordinates, e.g. top 300 with a view top of 80 gives 220; only the vertical axis is
        // shifted.
        rect.top -= r.top;
        rect.bottom -= r.top;
        startRect = new RectF(rect);

        int width = imageView.getWidth();
        int height = imageView.getHeight();
        endRect = new RectF(0, 0, width, height);

        RectF startValue = new RectF();
        // startValue is where the image sits inside the source rect under its scale type, and
        // endValue is where fit-center places it in the full view.
        MatrixUtils.a(startRect, aWidth, aHeight, previewInfo.getScaleType(), startValue);
        RectF endValue = new RectF();
        MatrixUtils.a(endRect, aWidth, aHeight, ImageView.ScaleType.FIT_CENTER, endValue);

        if (transformMatrix != null) {
            MatrixUtils.a(transformMatrix);
        }
        transformMatrix = new Matrix();
        MatrixUtils.a(endValue, startValue, transformMatrix, currentMatrix);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (imageView != null) {
            // Gives subclasses the onImageReady hook when the page goes out of view.
            onImageReady();
        }
    }

    /**
     * 关闭当前Fragment
     */
    public void close() {
        // Large-image tiles are paused before any close path runs.
        imageView.getLargeImageViewer().setPaused(true);

        // 加载框可见或没有监听时，直接关闭
        if (loadingView.getVisibility() == View.VISIBLE || animationListener == null) {
            closeImmediately();
        } else {
            switch (animationListener.getAnimationType(position)) {
                case 0:
                    animateOutToRect();
                    break;
                default:
                    animateOutFade();
                    break;
            }
        }
    }

    public void closeImmediately() {
        // cancel also fires onAnimationEnd, so the end listener is removed first; otherwise
        // finished would be reported twice.
        if (animator != null && animator.isRunning()) {
            animator.removeListener(animatorEndListener);
            animator.cancel();
        }
        if (animationListener != null) {
            animationListener.onAnimationFinished(position);
        }
        imageView.setAlpha(0);
    }

    /**
     * Shared by the enter and exit animations; each start method does nothing while it is running,
     * so a repeated close during an exit is ignored.
     */
    ValueAnimator animator;

    public void animateOutFade() {
        if (animator == null || !animator.isRunning()) {
            // Running from 1 to 0 drives both the reported progress and the alpha.
            animator = ValueAnimator.ofFloat(1f, 0f);
            animator.setDuration(300);
            animator.addListener(animatorEndListener);
            animator.addUpdateListener(progressListener);
            animator.addUpdateListener(alphaListener);
            animator.start();
        }
    }

    public void animateOutToRect() {
        if (animator == null || !animator.isRunning()) {
            animator = ValueAnimator.ofFloat(1f, 0f);
            // 220 ms matches the clip and zoomer durations below.
            animator.setDuration(220);
            animator.addListener(animatorEndListener);
            animator.addUpdateListener(progressListener);

            computeTransformRects();
            // With no source rect the exit falls back to fading the alpha.
            if (startRect == null) {
                animator.addUpdateListener(alphaListener);
            } else {
                // The clip snaps to the full view, then shrinks to the source rect while the
                // zoomer moves to the transform over the same 220 ms.
                imageView.setClipRect(endRect, 0L);// 恢复到ViewPager里的大小
                imageView.setClipRect(startRect, 220L);
                imageView.getImageZoomer().a(transformMatrix, 220L);
            }
            animator.start();
        }
    }

    /**
     * end jumps the animator to its final value and fires its end listener.
     */
    public void showImmediately() {
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
        imageView.setAlpha(1f);
        animationDone = true;
    }

    /**
     * Empty hook; runs on invisibility and on size changes after the enter animation.
     */
    protected void onImageReady() {
    }

    public void animateInFade() {
        // 进入结束
        enterAnimatorType = -1;

        if (animator == null || !animator.isRunning()) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(300);
            animator.addUpdateListener(progressListener);
            animator.addUpdateListener(alphaListener);
            animator.start();
            // Set as soon as the fade starts, not when it ends.
            animationDone = true;
        }
    }

    public void animateInToRect() {
        // 进入结束
        enterAnimatorType = -1;

        if (animator == null || !animator.isRunning()) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(220);
            animator.addUpdateListener(progressListener);

            // Deferred with post so the view's size and global rect are read on a later
            // main-thread turn, after pending layout.
            imageView.post(() -> {
                computeTransformRects();

                // Without a transform the entry becomes a 300 ms fade.
                if (transformMatrix == null) {
                    animator.setDuration(300);
                    animator.addUpdateListener(alphaListener);
                } else {
                    imageView.setAlpha(1);
                    // Restores the original background size.
                    imageView.setClipRect(startRect, 0L);
                    imageView.setClipRect(endRect, 220L);

                    // The zoomer jumps to the source transform at once, then animates back to an
                    // identity matrix over 220 ms.
                    imageView.getImageZoomer().a(transformMatrix, 0L);
                    // Restores the transformation
                    Matrix matrix = new Matrix();
                    imageView.getImageZoomer().a(matrix, 220L);
                }
                animator.start();
            });
        }
    }

    private void scheduleEnterAnimation() {
        // The 250 ms delay lets a fast load reach finishPreview first, which restores
        // canStartEnter and turns this call into a no-op.
        ThreadUtils.postToMainThreadDelayed(() -> startEnterAnimation(), 250L);
    }

    private void startEnterAnimation() {
        if (!canStartEnter) {
            canStartEnter = true;
            if (previewInfo.hasImageInfo() || attachImageViewInfo(false)) {
                // 已经设置了ImageViewInfo
                // set size of loading dialog
                Rect rect = previewInfo.getRect();
                // The loading box is sized and moved to cover the source view's rect.
                ViewGroup.LayoutParams params = loadingView.getLayoutParams();
                params.width = rect.width();
                params.height = rect.height();
                loadingView.setLayoutParams(params);

                loadingView.setTranslationX(rect.left);
                loadingView.setTranslationY(rect.top);

                loadingView.setVisibility(View.VISIBLE);
            } else {
                // With no source view info the rect entry is impossible, so it switches to a fade
                // and finishes.
                enterAnimatorType = 1;
                finishPreview();
            }

        }
    }

    private void finishPreview() {
        if (isClosing) {
            isClosing = true;
            return;
        }
        canStartEnter = true;
        loadingView.setVisibility(View.GONE);
        if (imageView != null) {
            // Dispatches on the enter type; -1 only makes the image visible.
            if (enterAnimatorType == -1) {
                showImmediately();
            } else if (enterAnimatorType == 1) {
                animateInFade();
            } else if (enterAnimatorType == 0) {
                animateInToRect();
            }
        }
    }

    private void bindListener() {
        android.support.v4.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof PreviewAnimationListener) {
            // The listener is set only when the activity implements the interface; otherwise the
            // callbacks are skipped.
            animationListener = (PreviewAnimationListener) activity;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbind listener
        animationListener = null;
    }

    /**
     * Reports the animator's current value as the progress for this position.
     */
    ValueAnimator.AnimatorUpdateListener progressListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float value = (Float) animation.getAnimatedValue();
            if (animationListener != null) {
                animationListener.onAnimationProgress(value, position);
            }
        }
    };

    /**
     * Attached only by the exit animations, so only closing reports finished here.
     */
    Animator.AnimatorListener animatorEndListener = new AnimatorListenerStub() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (animationListener != null) {
                animationListener.onAnimationFinished(position);
            }
        }
    };

    ValueAnimator.AnimatorUpdateListener alphaListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float value = (Float) animation.getAnimatedValue();
            if (imageView != null) {
                imageView.setAlpha(value);
            }
        }
    };

    @Override
    public void onClick(View v) {
        close();
    }

    /**
     * 从原始的 ImageView 读取位置信息，成功时返回 true
     */
    private boolean attachImageViewInfo(boolean imageDownloaded) {
        boolean attached = false;
        AdoreImagePreview.PreviewCallback previewCallback = AdoreImagePreview.getCallback();
        if (previewCallback != null) {
            ImageView originalImageView = previewCallback.getSourceView(previewInfo.getUrl(), position);
            if (originalImageView != null) {
                previewInfo.setImageViewInfo(ImageViewInfo.create(originalImageView, imageDownloaded));
                attached = true;
            }
        }
        return attached;
    }

    DisplayListener displayListener = new DisplayListener() {

        @Override
        public void onCanceled(LoadAction result) {
        }

        @Override
        public void onCompleted(Drawable drawable, ImageSource result, ImageInfo from) {
            // Stays -1 without a drawable; onImageSizeChanged then keeps the old size but still
            // runs finishPreview.
            int width = -1;
            int height = -1;
            if (drawable != null) {
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
            }
            // 加载完成后，修改rect后尺寸后需要重新计算Matrix
            onImageSizeChanged(width, height);

            // The thumbnail has finished, so the full URL is displayed next with fresh
            // transformations.
            if (loadingThumb) {
                loadingThumb = false;

                imageView.getOptions()
                        .a(new com.allaren.image.state.ImageTransformation(imageView.getOptions().d()))
                        .b(new com.allaren.image.state.ImageTransformation(imageView.getOptions().e()))
                ;
                imageView.displayImage(imageSource.getFinalUrl());
            } else {
                // Once the full image is shown, the view's click listener is removed and taps
                // reach close only through the zoomer's tap callback.
                imageView.setOnClickListener(null);
            }

            //图片加载完毕, 打开触摸事件
            rootView.setEnabled(true);
        }

        @Override
        public void onError(ErrorCause exception) {
            if (enterAnimatorType != -1) {
                // A failed load gives no real image size, so a rect entry is downgraded to a fade.
                if (enterAnimatorType == 0) {
                    enterAnimatorType = 1;
                }

                finishPreview();
            }
            // A failed thumbnail still falls through to the full URL.
            if (loadingThumb) {
                loadingThumb = false;
                imageView.displayImage(imageSource.getFinalUrl());
            }
            rootView.setEnabled(true);
        }

        @Override
        public void onStarted() {
        }
    };

    /**
     * 图片的实际尺寸发生变化,如重新加载成功后
     */
    protected boolean onImageSizeChanged(int width, int height) {
        if (previewInfo != null && width >= 0 && height >= 0) {
            previewInfo.setImageHeith(height);
            previewInfo.setImageWidth(width);
            if (animationDone) {
                onImageReady();
            }
        }
        if (enterAnimatorType == -1) {
            return true;
        }
        finishPreview();

        applyDrawableOptions(imageView != null ? imageView.getDrawable() : null, isVisibleToUser(), true);

        return false;
    }

    private void applyDrawableOptions(Drawable drawable, boolean visibleToUser, boolean loadFinish) {
        // Only an AnimatedGif found through LoaderUtils.b is affected; any other drawable is left
        // unchanged.
        Drawable frameAnimatedDrawable = com.allaren.image.util.LoaderUtils.b(drawable);
        if (frameAnimatedDrawable == null || !(frameAnimatedDrawable instanceof com.allaren.image.drawable.AnimatedGif)) {
            return;
        }
        ((com.allaren.image.drawable.AnimatedGif) frameAnimatedDrawable).a(visibleToUser, loadFinish);
    }

    private void loadImage() {
        // Allows the delayed startEnterAnimation to show the loading box until finishPreview runs.
        canStartEnter = false;

        boolean enterAnim = enterAnimatorType == 0;
        if (enterAnim) {
            // 设置有进入动画
            rootView.setEnabled(false);
        }

        if (previewInfo.isNeedBlur()) {
            imageView.getOptions().a(com.allaren.image.process.BlurProcessor.c());
        }

        imageView.getOptions()
                .h(true)
                .a(R.drawable.bg_photo_placeholder)
                .b(R.drawable.bg_photo_placeholder);
        imageView.setOnClickListener(this);

        DisplayRequest imageAction = null;
        imageSource = new ImageRequest(previewInfo);

        String thumbUrl = previewInfo.getThumb();
        String sourceUrl = imageSource.getFinalUrl();
        // A thumbnail is loaded first only when one exists, the full URL does not start with it,
        // and the full image is not cached.
        if (!TextUtils.isEmpty(thumbUrl) && !sourceUrl.startsWith(thumbUrl) && !ImageOptions.isCached(sourceUrl)) {
            loadingThumb = true;
            imageAction = imageView.displayImage(thumbUrl);
        }

        if (!loadingThumb) {
            imageAction = imageView.displayImage(sourceUrl);
        }

        if (imageAction != null) {
            // Pages with no enter animation get HIGH priority; pages animating in get IMMEDIATE.
            imageAction.setPriority(enterAnimatorType == -1 ? LoadPriority.HIGH : LoadPriority.IMMEDIATE);
        }

        // Rect entry waits for the delay or the load, fade entry finishes at once, and -1 shows
        // the image without animating.
        if (enterAnim) {
            scheduleEnterAnimation();
        } else if (enterAnimatorType != -1) {
            finishPreview();
        } else {
            showImmediately();
        }

        // Kept for the long-press save dialog.
        imageUrl = previewInfo.getUrl();
    }

    @Override
    public void b(View view, float x, float y) {
        // The long-press callback opens the save dialog for the image URL.
        ViewUtils.showSavePhotoDialog(getActivity(), imageUrl, false, 0);
    }

    @Override
    protected void beforeInflate() {
        super.beforeInflate();
    }
}
