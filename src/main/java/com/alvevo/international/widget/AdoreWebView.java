/*
 * Wraps the platform WebView with fixed settings, touch handling and a long-press hook for images.
 * Each constructor runs init, which builds a GestureDetector over the inner listener and applies
 * the layout, cache, JavaScript and zoom settings. Touch events pass through the detector before
 * normal WebView handling, so scrolling or tapping hides the soft keyboard. A long press asks the
 * WebView for the pressed image's URL through a Message that comes back to messageHandler and is
 * handed to the SavePhotoListener. destroy tears down clients and settings once, detaches the view
 * and then destroys it.
 */
package com.alvevo.international.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvevo.international.util.common.KeyboardUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AdoreWebView extends WebView {

    private final String[] urlPrefixes = new String[]{"http://", "https://"};
    /**
     * Set through setSupportSavePhoto; while it is null, long presses send no image request at
     * all.
     */
    private SavePhotoListener savePhotoListener;

    // ---------------------------------
    // Inital
    // ---------------------------------

    public AdoreWebView(Context context) {
        super(context);
        init(context);
    }

    public AdoreWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdoreWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Guards releaseResources, so a second destroy call skips the teardown of clients and
     * settings.
     */
    private boolean destroyed;

    @Override
    public void destroy() {
        // Settings and clients are reset while the WebView is still alive, before it leaves its
        // parent and before super.destroy runs last.
        releaseResources();

        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }

        // An exception from removeAllViews or super.destroy is only logged and is not passed to
        // the caller.
        try {
            removeAllViews();
            super.destroy();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void releaseResources() {
        if (!destroyed) {
            destroyed = true;
            // Stops the page, blocks network images and drops both clients and JavaScript, so no
            // further callbacks reach app code; the cache is cleared only below KitKat.
            stopLoading();
            getSettings().setBlockNetworkImage(true);
            setWebChromeClient(null);
            setWebViewClient(null);
            getSettings().setJavaScriptEnabled(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                try {
                    clearCache(true);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    private void init(Context context) {
        // gestureListener is a field initializer, so it is already assigned when the constructor
        // body reaches this call.
        gestureDetector = new GestureDetector(context, gestureListener);

        applySettings();

        // KitKat and later draw with a hardware layer; older releases fall back to a software
        // layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void applySettings() {
        WebSettings settings = getSettings();
        // setMixedContentMode exists only from Lollipop, so older releases keep their default
        // mixed-content handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        configureLayout(settings);
        configureCache(settings);
        configureJavaScript(settings);
        configureZoom(settings);
    }

    private void configureZoom(WebSettings settings) {
        settings.setSupportZoom(false);         //是否支持缩放
        settings.setUseWideViewPort(true);  //双击全屏 将图片调整到适合webview的大小
        settings.setBuiltInZoomControls(false); // 是否使用内置缩放机制，参见 {@link #setSupportZoom} and {@link #setDisplayZoomControls}.
    }

    private void configureLayout(WebSettings settings) {
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadWithOverviewMode(true);  // 当页面宽度大于WebView宽度时，缩小使页面宽度等于WebView宽度
    }

    private void configureCache(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        // The app cache is capped at 8 MiB (8 * 1024 * 1024 bytes). DOM storage and file access
        // are enabled with it, and LOAD_DEFAULT lets normal HTTP cache rules decide.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    private void configureJavaScript(WebSettings settings) {
        settings.setJavaScriptEnabled(true); //是否支持Javascript
        settings.setJavaScriptCanOpenWindowsAutomatically(true);  //支持通过JS打开新窗口
    }

    private GestureDetector gestureDetector;
    private float flingDistance;
    private float flingVelocity;

    public boolean isHttpUrl(String url) {
        if (url != null) {
            String lowerUrl = url.toLowerCase();
            for (String prefix : urlPrefixes) {
                if (lowerUrl.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    // 内容高度为0时不可滚动; 向下滚动时底部保留10px余量
    @Override
    public boolean canScrollVertically(int direction){
        // Content height is in CSS pixels, so it is scaled to screen pixels first. Example: 1000
        // px of content in an 800 px view can scroll down at scrollY 150 (950 < 990) but not at
        // 190 (990 < 990).
        final int contentHeight = (int) (getContentHeight() * getScale());
        if (contentHeight == 0) return false;
        if (direction < 0) {
            return getScrollY() > 0;
        } else {
            return getHeight() + getScrollY() < contentHeight - 10;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // The fling thresholds are half the new width; a 1080 px wide view sets both to 540.
        flingVelocity = w / 2;
        flingDistance = w / 2;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, but its result is ignored, so WebView scrolling and
        // clicks behave as usual.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Any scroll or single tap on the page hides the soft keyboard.
            KeyboardUtils.hideSoftInput(getContext(), AdoreWebView.this);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            KeyboardUtils.hideSoftInput(getContext(), AdoreWebView.this);
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 向左
            if (e1.getX() - e2.getX() > flingDistance && Math.abs(velocityX) > flingVelocity) {
            }
            // 向右
            if (e2.getX() - e1.getX() > flingDistance && Math.abs(velocityX) > flingVelocity) {
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Starts the image lookup before the default long-press handling.
            requestImageForLongPress();
            super.onLongPress(e);
        }
    };

    public interface SavePhotoListener {
        void onSavePhoto(String imageUrl);
    }

    public void setSupportSavePhoto(SavePhotoListener savePhotoListener) {
        this.savePhotoListener = savePhotoListener;
    }

    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Only messages with what == 100, the code set in requestImageForLongPress, are
            // handled. The image URL arrives in the "url" entry of the data Bundle, and an empty
            // URL or a missing listener ends the handling. Every message still goes through normal
            // dispatch afterwards.
            if (msg != null && msg.what == 100) {
                Bundle data = msg.getData();
                if (data != null) {
                    String imageUrl = data.getString("url");
                    if (!TextUtils.isEmpty(imageUrl) && savePhotoListener != null) {
                        savePhotoListener.onSavePhoto(imageUrl);
                    }
                }
            }
            super.dispatchMessage(msg);
        }
    };

    private void requestImageForLongPress() {

        // requestImageRef fills the message's data with the URL of the image last touched and
        // sends the message to its target, which routes the reply to messageHandler.
        if (savePhotoListener != null) {
            Message msg = new Message();
            msg.what = 100;
            msg.setTarget(messageHandler);
            requestImageRef(msg);
        }
    }
}
