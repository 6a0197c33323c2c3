/*
 * Builds a full-width banner that slides down from the top of the current activity's decor view,
 * stays for a set time, then slides back up and is removed. show() attaches the root layout
 * invisibly, measures it in a posted callback, starts it one height above the top and animates its
 * translation to zero. When that ends, scheduleDismiss posts delayed handler messages that run
 * dismiss() and restore the status bar mode, and a touch listener lets the user swipe the banner
 * away or tap it. dismiss() animates back to minus the height, then a handler message detaches the
 * view. Subclasses change the content through createView, setText and getType.
 */
package com.alvevo.international.widget.toast;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.alvevo.international.App;
import com.alvevo.international.AppManager;
import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.StatusBarUtils;
import com.alvevo.international.util.common.AnimatorListenerStub;
import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.font.EmojiTextView;
import com.transitionseverywhere.TransitionManager;

/**
 * 基本的Toast
 */
public class BaseToast {

    /**
     * Outer layout that holds the content and carries the background color and the translation
     * that every animation drives; getView returns it, and it is the view added to and removed
     * from the decor view.
     */
    private RelativeLayout rootLayout;
    protected EmojiTextView messageView;
    /**
     * Taken from the top activity in show(); if no activity is found they stay null, the layout is
     * never attached and the status bar messages do nothing.
     */
    private ViewGroup container;
    private Window window;

    private ToastListener listener;
    /**
     * Set true when show() starts and false when dismiss() starts, not when the view is removed;
     * the swipe handler only moves the view while it is true.
     */
    private boolean showing;
    private View contentView;
    /**
     * Measured height of the root layout, read after layout in show(); both animation durations
     * divide by it, which is why dismiss() raises a value of 0 to 1.
     */
    private int height;
    /**
     * Milliseconds the banner stays fully shown before it is dismissed automatically; setDuration
     * replaces non-positive values with 1500.
     */
    private long duration = 1500;
    View.OnClickListener clickListener;

    ValueAnimator slideAnimator;
    private ValueAnimator hideAnimator;

    /**
     * Both colors are read once, when the class loads, so App.context must already be set the
     * first time this class is used.
     */
    public static final int ERROR_COLOR = App.context.getResources().getColor(R.color.toast_bg_error);
    public static final int NORMAL_COLOR = App.context.getResources().getColor(R.color.toast_bg_normal);

    private static int DEFAULT_DURATION = 1500;

    /**
     * Must run on the main thread: on a background thread it reports an error and returns without
     * building the layout, leaving rootLayout and messageView null.
     */
    protected BaseToast() {

        if (ThreadUtils.isBackgroundThread()) {
            CrashReporter.reportError("请不要再子线程中执行TopToast");
            return;
        }
        createLayout();
    }


    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1000:
                    dismiss();
                    break;
                case 2000:
                    show();
                    break;
                case 3000:
                    if (container != null) {
                        container.removeView(rootLayout);
                    }

                    break;
                case 4000:// 恢复状态栏模式
                case 4001:// 显示时切换状态栏模式
                    if (window != null) {
                        Boolean isLightNavigationBar = null;
                        try {
                            // A Boolean tag under R.id.light_status_bar on the decor view marks a
                            // window that uses a light status bar; the cast sits inside the try,
                            // so a tag of another type is only logged.
                            isLightNavigationBar = (Boolean) window.getDecorView().getTag(R.id.light_status_bar);
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                        // Only windows tagged light are touched: 4001, sent when the banner
                        // appears, passes false to setStatusBarLightMode, and 4000, sent with the
                        // dismiss timer, passes true to restore it.
                        if (isLightNavigationBar != null && isLightNavigationBar) {
                            boolean isLight = msg.what != 4001;
                            StatusBarUtils.setStatusBarLightMode(window, isLight, false);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Slides from the current translation to 0, taking time in proportion to the distance left:
     * with height 200 and translation -100 the duration is 0.5 × 300 = 150 ms, capped at 300. If
     * height is 0 the animator keeps its default duration. show() passes true; after a short swipe
     * it is called with false, so the running dismiss timer is kept and neither the swipe listener
     * nor onShow is added again.
     */
    private void animateIn(final boolean autoDismiss) {
        slideAnimator = ValueAnimator.ofFloat(rootLayout.getTranslationY(), 0);
        if (height > 0) {
            slideAnimator.setDuration(Math.max(0, Math.min((long) (Math.abs(rootLayout.getTranslationY() / height) * 300), 300)));
        }
        slideAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            rootLayout.setTranslationY(value);
        });
        slideAnimator.addListener(new AnimatorListenerStub() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (autoDismiss) {
                    // Starts the dismiss timer, then attaches the swipe handler, which also sends
                    // onShow to the listener.
                    scheduleDismiss(duration);
                    attachSwipeListener();
                }

            }

            @Override
            public void onAnimationStart(Animator animation) {
                // show() hid the view until it had been measured and moved above the top edge; it
                // only becomes visible once the slide actually starts.
                rootLayout.setVisibility(View.VISIBLE);
            }
        });
        slideAnimator.start();

    }

    public static BaseToast makeText(@StringRes int resId) {
        return makeText(getString(resId));
    }

    /**
     * Calls the constructor, so it must be called on the main thread.
     */
    public static BaseToast makeText(CharSequence text) {
        BaseToast toast = new BaseToast();
        toast.setText(text);
        return toast;
    }

    public static BaseToast makeErrorText(String text) {
        return makeText(text).setBackgroundColor(ERROR_COLOR);
    }

    protected static String getString(int resId) {
        return App.context.getString(resId);
    }

    /**
     * The root is MATCH_PARENT wide and WRAP_CONTENT high (-1 and -2). The parent check lets
     * createView return a view that is already attached to the root, so it is not added twice.
     */
    private void createLayout() {
        rootLayout = new RelativeLayout(App.context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
        rootLayout.setLayoutParams(layoutParams);
        contentView = createView(rootLayout);
        rootLayout.setBackgroundColor(NORMAL_COLOR);
        rootLayout.setClickable(true);
        if (contentView.getParent() == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            rootLayout.addView(contentView, params);
        }

        // Adds the status bar height to the top padding, so the background reaches under the
        // status bar while the content sits below it.
        int top = rootLayout.getPaddingTop() + StatusBarUtils.getStatusBarHeight(App.context);
        rootLayout.setPadding(rootLayout.getPaddingLeft(), top, rootLayout.getPaddingRight(), rootLayout.getPaddingBottom());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootLayout.setElevation(DensityUtils.dp2px(1.0F));
        }

    }

    /**
     * Cancels a running slide-in so two animators do not drive the translation at once. The
     * slide-up starts from wherever the view is and takes time in proportion to the distance left:
     * with height 200 and translation -50 it takes (200 - 50) / 200 × 300 = 225 ms. onDismiss
     * fires as the slide starts; onDismissed fires when it ends, after message 3000 has been
     * queued to detach the view.
     */
    private void dismiss() {
        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
        if (height <= 0) {
            height = 1;
        }
        showing = false;
        hideAnimator = ValueAnimator.ofFloat(rootLayout.getTranslationY(), -height);
        hideAnimator.setDuration(Math.max(0, Math.min((long) ((height - Math.abs(rootLayout.getTranslationY())) / height * 300), 300)));
        hideAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            rootLayout.setTranslationY(value);
        });
        hideAnimator.addListener(new AnimatorListenerStub() {
            @Override
            public void onAnimationEnd(Animator animation) {
                handler.sendEmptyMessage(3000);
                if (listener != null) {
                    listener.onDismissed(BaseToast.this, getType());
                }
            }
        });
        hideAnimator.start();
        if (listener != null) {
            listener.onDismiss(BaseToast.this, getType());
        }
    }

    /**
     * 1 for the base banner, 2 for the chat banner; every listener callback receives this value.
     */
    protected int getType() {
        return 1;
    }


    /**
     * Runs from BaseToast's constructor, before any subclass constructor body. The base version
     * makes a centered white text view of up to 3 lines with 10 dp padding and keeps it in
     * messageView, which setText, setTextColor and getText rely on.
     */
    protected View createView(ViewGroup rootView) {

        messageView = new EmojiTextView(App.context);
        // Works here because messageView has just been assigned.
        setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageView.getContext().getResources().getDimension(R.dimen.text_size_13));
        messageView.setMaxLines(3);
        messageView.setIncludeFontPadding(false);
        messageView.setGravity(Gravity.CENTER);
        int p = DensityUtils.dp2px(10.0F);
        messageView.setPadding(p, p, p, p);
        return messageView;
    }

    protected void setTextColor(int color) {
        if (messageView != null) {
            messageView.setTextColor(color);
        }
    }


    /**
     * Only stores the value; an active timer is not changed until the next scheduleDismiss(-1) or
     * the end of a slide-in.
     */
    public void setDuration(long duration) {
        if (duration <= 0) {
            this.duration = DEFAULT_DURATION;
        } else {
            this.duration = duration;
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * If the slide-in animator exists and is no longer running, onShow fires at once, so a
     * listener set late still hears about it; before show() slideAnimator is null and onShow comes
     * later from attachSwipeListener.
     */
    public void setListener(ToastListener listener) {
        this.listener = listener;
        if (this.listener != null) {
            if (slideAnimator != null && !slideAnimator.isRunning()) {
                this.listener.onShow(BaseToast.this, getType());
            }
        }

    }

    protected void setText(CharSequence text) {
        if (messageView != null) {
            // Animates the layout change only when existing text is replaced, so the first text
            // set on a new banner appears without a transition.
            if (!TextUtils.isEmpty(messageView.getText())) {
                TransitionManager.beginDelayedTransition(rootLayout);
            }
            messageView.setText(text);
        }
    }


    /**
     * If the top activity is a destroyed BaseActivity it returns before anything is attached or
     * animated.
     */
    public void show() {

        showing = true;

        Activity activity = AppManager.getInstance().getTopActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            if (baseActivity.isDestroyed()) {
                return;
            }
        }
        if (activity != null) {
            window = activity.getWindow();
            container = (ViewGroup) window.getDecorView();
        }

        // Kept invisible until the posted callback has measured it and moved it off the top edge.
        rootLayout.setVisibility(View.INVISIBLE);
        if (container != null) {
            // 先从Container移除在添加
            // 防止WindowMenager添加多个RootView进去
            ViewParent parent = rootLayout.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootLayout);
            }
            container.addView(rootLayout);
        }

        // The height is known only after a layout pass, so it is read in a posted callback; a
        // translation of -height places the banner fully above the top before the slide-in.
        rootLayout.post(() -> {
            height = rootLayout.getHeight();
            rootLayout.setTranslationY(-height);
            animateIn(true);
        });

        // Switches the status bar mode at once rather than waiting for the slide-in to finish.
        handler.sendEmptyMessage(4001);
    }


    /**
     * A negative delay uses the current duration, and 0 dismisses on the next handler turn.
     * Pending 1000 and 4000 messages are removed first, so only the latest call counts and each
     * call restarts the timer: with duration 1500, a call made 1000 ms in keeps the banner 1500 ms
     * from that call.
     */
    public final void scheduleDismiss(long delay) {
        if (delay < 0) {
            delay = duration;
        }
        handler.removeMessages(1000);
        handler.removeMessages(4000);
        handler.sendEmptyMessageDelayed(1000, delay);
        handler.sendEmptyMessageDelayed(4000, delay);
    }

    public final BaseToast setMessage(CharSequence text) {
        setText(text);
        return this;
    }

    public String getText() {
        return messageView != null ? messageView.getText().toString() : null;
    }

    public final View getView() {
        return rootLayout;
    }

    /**
     * Colors the root layout and returns this for chaining, as makeErrorText does.
     */
    public final BaseToast setBackgroundColor(int color) {
        getView().setBackgroundColor(color);
        return this;
    }

    /**
     * 立即隐藏
     */
    public void dismissNow() {
        // Goes through the handler, so the banner leaves on the next handler turn and the status
        // bar mode is restored as well.
        scheduleDismiss(0);
    }

    /**
     * Toast是否正在显示
     */
    public boolean isShowing() {
        return showing;
    }


    /**
     * Attached after each automatic slide-in. A move adds the finger's travel to the translation,
     * but only upward; a release more than 25 dp up dismisses, and a smaller one slides back with
     * animateIn(false). A touch that stays within 5 dp and lasts under 400 ms counts as a tap.
     * Returning false leaves the events to the clickable root.
     */
    protected void attachSwipeListener() {
        if (this.listener != null) {
            this.listener.onShow(BaseToast.this, getType());
        }
        getView().setOnTouchListener(new View.OnTouchListener() {
            public float downY;
            public float currentY;
            private long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = getView();
                if (view == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currentY = event.getY();
                        // getY is measured in the view's own coordinates, which shift as the view
                        // is translated, so adding the offset from the down point to the current
                        // translation on each move makes the view follow the finger.
                        float translationY = view.getTranslationY() + currentY - downY;
                        if (translationY <= 0 && BaseToast.this.isShowing()) {
                            view.setTranslationY(translationY);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (view.getTranslationY() < -DensityUtils.dp2px(25.0F)) {
                            scheduleDismiss(0);
                        } else {
                            animateIn(false);
                        }
                        // Reads the translation before the animation started just above has moved
                        // the view.
                        if (clickListener != null && view.getTranslationY() > -DensityUtils.dp2px(5.0F) && (System.currentTimeMillis() - downTime) < 400) {
                            clickListener.onClick(v);
                        }
                        break;
                }
                return false;
            }
        });


    }

    /**
     * Callbacks that do nothing, so a caller overrides only the one it needs, as ToastHelper does.
     */
    public static class EmptyToastListener implements ToastListener {

        @Override
        public void onShow(BaseToast toast, int type) {

        }

        @Override
        public void onDismiss(BaseToast toast, int type) {

        }

        @Override
        public void onDismissed(BaseToast toast, int type) {

        }
    }


    /**
     * Each callback receives the banner and its getType value.
     */
    public interface ToastListener {
        /**
         * Toast显示动画结束，已完全显示
         */
        void onShow(BaseToast toast, int type);

        /**
         * Toast开始消失，动画开始
         */
        void onDismiss(BaseToast toast, int type);

        /**
         * Toast已经从界面消失,即为动画结束
         */
        void onDismissed(BaseToast toast, int type);
    }

}
