/*
 * Static entry points that keep at most one plain or error banner and one chat banner, tracked
 * through weak references. A plain or error message first hides any chat banner, then reuses a
 * visible plain banner by restarting its timer and swapping text, data and listener, or creates a
 * new one. A chat message is held back while another banner is showing: it appears once the plain
 * banner has left, or once the previous chat banner reports it is shown and is dismissed. tinted
 * records whether the tracked banner has the error color, so reuse can animate between the two
 * colors.
 */
package com.alvevo.international.widget.toast;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.support.annotation.StringRes;

import com.alvevo.international.App;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.common.ThreadUtils;

import java.lang.ref.WeakReference;

public class ToastHelper {

    /**
     * True while the tracked plain banner carries the error color.
     */
    private static boolean tinted;
    /**
     * get() returns null once a banner is no longer referenced elsewhere and has been collected;
     * callers treat that the same as no banner.
     */
    static WeakReference<DataToast> currentDataToast = new WeakReference<>(null);
    static WeakReference<ChatToast> currentChatToast = new WeakReference<>(null);

    public static void show(@StringRes int redId) {
        // -1 lets setDuration fall back to its default of 1500 ms.
        showData(App.context.getString(redId), null, null, -1);
    }

    public static void showDelayed(@StringRes int redId, long delay) {
        ThreadUtils.postToMainThreadDelayed(() -> showData(App.context.getString(redId), null, null, -1), delay);
    }

    @Deprecated
    public static void show(CharSequence text) {
        showData(text, null, null, -1);
    }

    @Deprecated
    public static void showDelayed(CharSequence text, long delay) {
        showWithDelays(text, delay, -1);
    }

    @Deprecated
    public static void showWithDelays(CharSequence text, long delay, long duration) {
        if (delay <= 0) {
            showData(text, null, null, duration);
        } else {
            ThreadUtils.postToMainThreadDelayed(() -> showData(text, null, null, duration), delay);
        }
    }

    /**
     * Show simple message for user.
     *
     * @param text     toast message
     * @param listener toast click action listener
     * @param data     toast data
     * @param duration toast show duration in millis, default if not positive
     */
    public static void showData(CharSequence text, DataToast.DataClickListener listener, Object data, long duration) {
        hideChat();
        DataToast normalToast = currentDataToast.get();
        // A banner whose dismiss has started is not showing, so a new one is built rather than
        // reused.
        if (normalToast == null || !normalToast.isShowing()) {
            // 创建
            tinted = false;
            DataToast newToast = DataToast.makeText(text, listener, data);
            newToast.setDuration(duration);
            newToast.show();
            currentDataToast = new WeakReference<>(newToast);
        } else {
            // 若之前是红色的Toast，就改为普通颜色
            if (tinted) {
                tinted = false;
                animateBackgroundColor(normalToast, BaseToast.ERROR_COLOR, BaseToast.NORMAL_COLOR);
            }
            normalToast.setDuration(duration);
            // Restarts the timer with the duration set just above.
            normalToast.scheduleDismiss(-1);
            normalToast.setData(data);
            normalToast.setListener(listener);
            normalToast.setMessage(text);
        }
    }

    /**
     * Starts the slide-up through dismissNow and at the same time fades the banner to transparent.
     */
    private static void hideChat() {
        ChatToast chatToast = currentChatToast.get();
        if (chatToast != null && chatToast.isShowing()) {
            chatToast.dismissNow();
            fadeOutToast(chatToast, null);
        }
    }


    /**
     * 显示聊天的Toast
     */
    public static void showChat(CharSequence text, DataToast.DataClickListener listener, User data) {
        // A chat banner needs a user, so a null user shows nothing.
        if (data == null) {
            return;
        }
        final ChatToast chatToast = currentChatToast.get();
        final ChatToast newToast = ChatToast.makeChatToast(text, listener, data);
        // The reference is replaced before any wait starts, so each deferred callback checks it
        // against its own banner and only the newest chat banner is shown.
        currentChatToast = new WeakReference<>(newToast);
        // 如果有普通的Toast
        DataToast normalToast = currentDataToast.get();
        if (normalToast != null && normalToast.isShowing()) {
            // An EmptyToastListener resolves to BaseToast's setListener and replaces any earlier
            // banner listener; the chat banner is shown only after the plain one has left.
            normalToast.setListener(new BaseToast.EmptyToastListener() {
                @Override
                public void onDismissed(BaseToast toast, int type) {
                    ChatToast currentToast = currentChatToast.get() == newToast ? newToast : null;
                    if (currentToast != null && !currentToast.isShowing()) {
                        currentToast.show();
                    }
                }
            });
        } else if (chatToast != null && chatToast.isShowing()) { // 已经有该类型的Toast
            // If the old chat banner has already slid in, setListener fires onShow at once and the
            // swap happens right away; otherwise it happens when its slide-in ends.
            chatToast.setListener(new BaseToast.EmptyToastListener() {
                @Override
                public void onShow(BaseToast toast, int type) {
                    toast.dismissNow();
                    fadeOutToast(toast, null);

                    ChatToast currentToast = currentChatToast.get() == newToast ? newToast : null;
                    if (currentToast != null && !currentToast.isShowing()) {
                        currentToast.show();
                    }
                }
            });
        } else {
            newToast.show();
        }
    }

    /**
     * Fades the root view from opaque to transparent over the animator's default duration.
     */
    private static void fadeOutToast(final BaseToast toast, Animator.AnimatorListener listener) {
        ValueAnimator alpha = ValueAnimator.ofFloat(1, 0);
        alpha.addUpdateListener(animation -> toast.getView().setAlpha((Float) animation.getAnimatedValue()));
        if (listener != null) {
            alpha.addListener(listener);
        }
        alpha.start();
    }


    @Deprecated
    public static void showError(CharSequence text) {
        showErrorData(text, null, null, -1);
    }

    @Deprecated
    public static void showErrorDelayed(CharSequence text, long delay) {
        showErrorWithDelays(text, delay, -1);
    }

    @Deprecated
    public static void showErrorWithDelays(CharSequence text, long delay, long duration) {
        if (delay <= 0) {
            showErrorData(text, null, null, duration);
        } else {
            ThreadUtils.postToMainThreadDelayed(() -> showErrorData(text, null, null, duration), delay);
        }
    }

    /**
     * Show error message for user.
     *
     * @param text     toast message
     * @param listener toast click action listener
     * @param data     toast data
     * @param duration toast show duration in millis, default "2500" if not positive
     */
    public static void showErrorData(CharSequence text, DataToast.DataClickListener listener, Object data, long duration) {
        // Unlike showData, a null text shows nothing.
        if (text == null) {
            return;
        }
        hideChat();
        DataToast normalToast = currentDataToast.get();
        if (normalToast == null || !normalToast.isShowing()) {
            // 创建一个新的Error的Toast
            tinted = true;
            DataToast newErrorToast = DataToast.makeErrorText(text, listener, data);
            // Errors default to 2500 ms, not the base default of 1500.
            newErrorToast.setDuration(duration > 0 ? duration : 2500);
            newErrorToast.show();
            currentDataToast = new WeakReference<>(newErrorToast);
        } else {
            normalToast.setDuration(duration <= 0 ? 2500 : duration);
            normalToast.scheduleDismiss(-1);
            // When the same text is sent again, only the timer restarts; text, data, listener and
            // color are left as they were.
            if (!text.equals(normalToast.getText())) {
                if (!tinted) {
                    tinted = true;
                    animateBackgroundColor(normalToast, BaseToast.NORMAL_COLOR, BaseToast.ERROR_COLOR);
                }
                normalToast.setData(data);
                normalToast.setListener(listener);
                normalToast.setMessage(text);
            }
        }
    }

    /**
     * Interpolates between the two colors over 200 ms with ArgbEvaluator.
     */
    private static void animateBackgroundColor(BaseToast toast, int start, int end) {
        final ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(),
                start, end)
                .setDuration(200);
        animator.addUpdateListener(animation -> toast.getView().setBackgroundColor((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    public static void showError(@StringRes int redId) {
        showErrorData(App.context.getString(redId), null, null, -1);
    }

    public static void showErrorDelayed(@StringRes int redId, long delay) {
        // Posts to the main thread, so it can be called from any thread.
        ThreadUtils.postToMainThreadDelayed(() -> showError(redId), delay);
    }

}
