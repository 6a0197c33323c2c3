/*
 * Extends ImageView as the image loader's view. displayImage cancels the previous request and
 * commits a new DisplayRequest for this view, and the loader reports back through
 * onDownloadProgress and onDisplayFinished. Those callbacks set failed and imageFrom, feed the
 * optional progress indicator and decide whether large-image viewing is active. performClick and
 * onAttachedToWindow reuse the stored uri to retry. onDraw clips the image and paints the
 * progress, the pressed overlay and the source marker on top, while an optional ImageZoomer is
 * kept in step with drawable and size changes and takes touches while a drawable is shown.
 */
package com.alvevo.international.widget.image;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.allaren.image.ImageLoader;
import com.allaren.image.drawable.ImageDrawable;
import com.allaren.image.view.LargeImageViewer;
import com.allaren.image.view.zoom.ImageZoomer;
import com.allaren.image.view.ImageLoaderView;
import com.allaren.image.view.DownloadProgressIndicator;
import com.allaren.image.request.DisplayListener;
import com.allaren.image.request.DisplayOptions;
import com.allaren.image.request.DisplayRequest;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.ImageSource;
import com.allaren.image.request.LoadAction;
import com.allaren.image.request.LoadRequest;
import com.allaren.image.util.DrawableUtils;

/**
 * The app's image view: shows images by url, path or resource through the image loader with its
 * own options (copied from a named set), and adds zoom, large images, a download progress, a
 * tap to retry after an error, a pressed overlay and a marker of where the image came from.
 */
@SuppressLint("AppCompatCustomView")
public class AdoreImageView extends ImageView implements ImageLoaderView {

    /**
     * This view's own options, returned by getOptions and changed by the setters below. Since the
     * field is final, setOptionsByName copies into it rather than replacing it.
     */
    private final DisplayOptions options = new DisplayOptions();
    private final LargeImageViewer largeImageViewer = new LargeImageViewer();
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The latest request, kept so it can be cancelled when replaced and checked by performClick
     * for a paused download.
     */
    private DisplayRequest displayRequest;
    /**
     * The last uri displayed, reused by every retry.
     */
    private String uri;
    private DisplayListener displayListener;
    private ImageZoomer zoomer;
    private DownloadProgressIndicator progressIndicator;
    private ImageSource imageFrom;
    /**
     * Set by onDisplayFinished when it receives an error cause, and cleared when a new display
     * starts.
     */
    private boolean failed;
    private boolean supportLargeImage;
    private boolean showImageFrom;
    private boolean showPressedStatus;
    private boolean clickRetryOnError;
    private boolean clickRetryOnPauseDownload;
    private boolean loadOnAttach;
    private boolean keepImageOnRetry;
    private RectF clipRect;
    private ValueAnimator clipAnimator;

    public AdoreImageView(Context context) {
        super(context);
    }

    public AdoreImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdoreImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public DisplayOptions getOptions() {
        return options;
    }

    /** Copies the option set registered under name into this view's own options. */
    public void setOptionsByName(Enum<?> name) {
        options.a(ImageLoader.b(name));
    }

    /** Shows uri (http(s), file path, file://, content://, asset://, drawable://); replaces any earlier request. */
    public DisplayRequest displayImage(String uri) {
        if (displayRequest != null) {
            displayRequest.cancel(LoadAction.BE_REPLACED);
        }
        // State from the previous display is reset, so performClick and onDraw do not act on an
        // old failure or source.
        this.uri = uri;
        failed = false;
        imageFrom = null;
        if (progressIndicator != null) {
            progressIndicator.onFinished();
        }
        // The listener is passed when the request is built, so setDisplayListener affects only
        // later displays.
        displayRequest = new DisplayRequest(ImageLoader.with(getContext()), uri, this, displayListener);
        displayRequest.commit();
        return displayRequest;
    }

    public DisplayRequest loadUrl(String uri) { return displayImage(uri); }

    public DisplayRequest loadImage(String uri) { return displayImage(uri); }

    public DisplayRequest load(String uri) { return displayImage(uri); }

    public DisplayRequest setImageUrl(String uri) { return displayImage(uri); }

    public DisplayRequest displayResourceImage(int resId) {
        // A resource id becomes a uri by prefixing the drawable scheme, then follows the same path
        // as any other uri.
        return displayImage(LoadRequest.DRAWABLE_SCHEME + resId);
    }

    public DisplayRequest loadResource(int resId) { return displayResourceImage(resId); }

    public DisplayRequest loadImageResource(int resId) { return displayResourceImage(resId); }

    public void setDecodeGif(boolean decodeGif) {
        options.setDecodeGifImage(decodeGif);
    }

    public void setDisplayListener(DisplayListener listener) {
        this.displayListener = listener;
    }

    /**
     * Created on first use and updated at once, so it matches the current drawable and size.
     */
    public ImageZoomer getImageZoomer() {
        if (zoomer == null) {
            zoomer = new ImageZoomer(this);
            zoomer.update();
        }
        return zoomer;
    }

    public void setSupportZoom(boolean supportZoom) {
        if (supportZoom) {
            getImageZoomer();
        } else if (zoomer != null) {
            // Dropping the zoomer returns touch handling to ImageView and resets the scale type to
            // FIT_CENTER.
            zoomer = null;
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    public LargeImageViewer getLargeImageViewer() {
        return largeImageViewer;
    }

    /** True when the shown image is a large one. */
    public boolean isLargeImage() {
        return largeImageViewer.isActive();
    }

    /** Large images are decoded up to the screen size and kept whole while zooming. */
    public void setSupportLargeImage(boolean supportLargeImage) {
        this.supportLargeImage = supportLargeImage;
        // Only ever turns load mode on: passing false leaves it as it was.
        options.setLoadMode(supportLargeImage || options.isLoadMode());
    }

    /** Keeps the current image on screen while a retry loads. */
    public void setKeepImageOnRetry(boolean keepImageOnRetry) {
        this.keepImageOnRetry = keepImageOnRetry;
    }

    /** Draws only inside clip, moving there over ms milliseconds (0: at once). */
    public void setClipRect(RectF clip, long ms) {
        if (clipAnimator != null) {
            clipAnimator.cancel();
        }
        // The animation starts from the current clip, or from the whole view when there is none.
        // Both ends are copies, so later changes to the caller's clip do not move it.
        RectF from = clipRect != null ? new RectF(clipRect) : new RectF(0, 0, getWidth(), getHeight());
        RectF to = new RectF(clip);
        if (ms <= 0) {
            clipRect = to;
            invalidate();
            return;
        }
        clipAnimator = ValueAnimator.ofFloat(0f, 1f);
        clipAnimator.setDuration(ms);
        clipAnimator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            // Each edge moves linearly: going from 0,0,200,200 to 50,50,150,150, f 0.5 gives
            // 25,25,175,175.
            clipRect = new RectF(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                    from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
            invalidate();
        });
        clipAnimator.start();
    }

    /** Marks the top-left corner by source: green memory, yellow disk, red network, blue local. */
    public void setShowImageFrom(boolean showImageFrom) {
        this.showImageFrom = showImageFrom;
        invalidate();
    }

    public void setShowPressedStatus(boolean showPressedStatus) {
        this.showPressedStatus = showPressedStatus;
    }

    public void setShowPressedStatusEnabled(boolean showPressedStatus) { setShowPressedStatus(showPressedStatus); }

    public void setShowDownloadProgressEnabled(boolean show) {
        // Passing true makes a fresh indicator on each call; false removes it.
        setShowDownloadProgressEnabled(show ? new DownloadProgressIndicator(this) : null);
    }

    public void setShowDownloadProgressEnabled(DownloadProgressIndicator indicator) {
        this.progressIndicator = indicator;
        invalidate();
    }

    /** A tap after a failed display tries again. */
    public void setClickRetryOnDisplayErrorEnabled(boolean enabled) {
        this.clickRetryOnError = enabled;
        if (enabled) {
            // Taps must reach performClick for the retry to work. Turning retry off leaves the
            // view clickable.
            setClickable(true);
        }
    }

    public void setClickRetryEnabled(boolean enabled) { setClickRetryOnDisplayErrorEnabled(enabled); }

    public void setClickRetryOnError(boolean enabled) { setClickRetryOnDisplayErrorEnabled(enabled); }

    /** A tap after a paused (cancelled) download starts it again. */
    public void setClickRetryOnPauseDownload(boolean enabled) {
        this.clickRetryOnPauseDownload = enabled;
        if (enabled) {
            setClickable(true);
        }
    }

    /** Cuts a thumbnail from the middle when the image's shape differs from the wanted size. */
    public void setCropEnabled(boolean enabled) {
        options.setThumbnailMode(enabled);
    }

    public void setFadeInEnabled(boolean enabled) {
        options.setFadeEnabled(enabled);
    }

    public void setDisplayAnimationEnabled(boolean enabled) { setFadeInEnabled(enabled); }

    /** A display that failed is tried again when the view is attached again. */
    public void setLoadOnAttach(boolean loadOnAttach) {
        this.loadOnAttach = loadOnAttach;
    }

    @Override
    public DisplayRequest getDisplayRequest() {
        return displayRequest;
    }

    @Override
    public void onDisplayFinished(DisplayRequest request, ImageSource source, ErrorCause cause) {
        // Any error cause marks the display as failed, which enables the retries in performClick
        // and onAttachedToWindow.
        failed = cause != null;
        imageFrom = source;
        // The indicator reports whether it needs a redraw, and invalidate is skipped when it does
        // not.
        if (progressIndicator != null && progressIndicator.onFinished()) {
            invalidate();
        }
        Drawable drawable = DrawableUtils.getInnerDrawable(getDrawable());
        // Large-image viewing is on only when it is supported, the unwrapped drawable is an
        // ImageDrawable, and either of the decider's two checks passes on the image's width and
        // height.
        largeImageViewer.setActive(supportLargeImage && drawable instanceof ImageDrawable
                && (ImageLoader.with(getContext()).getConfiguration().getLargeImageDecider().a(((ImageDrawable) drawable).getImageWidth(), ((ImageDrawable) drawable).getImageHeight())
                || ImageLoader.with(getContext()).getConfiguration().getLargeImageDecider().b(((ImageDrawable) drawable).getImageWidth(), ((ImageDrawable) drawable).getImageHeight())));
    }

    @Override
    public void onDownloadProgress(long done, long total) {
        if (progressIndicator != null && progressIndicator.onProgress(done, total)) {
            invalidate();
        }
    }

    @Override
    public boolean performClick() {
        // A cancelled request without an error counts as a paused download.
        boolean paused = displayRequest != null && displayRequest.isCanceled() && !failed;
        // A retry consumes the tap, so super.performClick, and with it any click listener, is not
        // called. Unless keepImageOnRetry is set, the old image is cleared first.
        if (uri != null && ((failed && clickRetryOnError) || (paused && clickRetryOnPauseDownload))) {
            if (!keepImageOnRetry) {
                setImageDrawable(null);
            }
            displayImage(uri);
            return true;
        }
        return super.performClick();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a failed display with a known uri is retried; a successful one is left alone.
        if (loadOnAttach && failed && uri != null) {
            displayImage(uri);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The null check also covers calls made before the zoomer exists or after zoom has been
        // turned off.
        if (zoomer != null) {
            zoomer.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (zoomer != null) {
            zoomer.update();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With zoom on and an image shown, every touch goes to the zoomer; otherwise ImageView
        // handles taps and clicks.
        if (zoomer != null && getDrawable() != null) {
            return zoomer.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on pressed-state changes, so the overlay appears and disappears with the press.
        if (showPressedStatus) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the image is clipped. The canvas is restored before the progress, overlay and
        // marker are drawn, so those cover the whole view.
        if (clipRect != null) {
            canvas.save();
            canvas.clipRect(clipRect);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
        if (progressIndicator != null) {
            progressIndicator.draw(canvas);
        }
        if (showPressedStatus && isPressed()) {
            // Translucent black, alpha 0x33 of 0xFF, darkens the pressed image.
            overlayPaint.setColor(0x33000000);
            canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
        }
        if (showImageFrom && imageFrom != null) {
            overlayPaint.setColor(imageFrom == ImageSource.MEMORY_CACHE ? Color.GREEN
                    : imageFrom == ImageSource.DISK_CACHE ? Color.YELLOW
                    : imageFrom == ImageSource.NETWORK ? Color.RED : Color.BLUE);
            Path corner = new Path();
            // A right triangle in the top-left corner whose legs are an eighth of the shorter
            // side: a 400 by 240 view gives 30 px.
            float size = Math.min(getWidth(), getHeight()) / 8f;
            corner.lineTo(size, 0);
            corner.lineTo(0, size);
            corner.close();
            canvas.drawPath(corner, overlayPaint);
        }
    }
}
