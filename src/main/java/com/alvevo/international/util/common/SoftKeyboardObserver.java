/*
 * Detects the soft keyboard from layout changes and tells a callback its height or that it closed.
 * attach registers a global layout listener on the content child. Each pass compares the visible
 * window height, plus any learned status bar height, with the content frame, and acts only when
 * that height changed.
 */
package com.alvevo.international.util.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;

/**
 * @ClassName SoftKeyboardObserver
 * @Desc 监听键盘的弹出隐藏事件
 */

public class SoftKeyboardObserver {

    public interface KeyboardCallback {
        void onKeyboardChanged(int keyboardHeight);

        void onKeyboardHidden();
    }

    private final View contentChild;
    private int lastVisibleHeight;
    Context context;

    // 状态栏高度
    int statusBarHeight = 0;

    // 被遮挡的高度超过内容高度的1/4即为键盘弹起
    private static final int VISIBLE_RATE = 4;

    private SoftKeyboardObserver(Activity activity, KeyboardCallback callback) {
        context = activity;
        final FrameLayout contentFrame = (FrameLayout) activity.findViewById(android.R.id.content);
        contentChild = contentFrame.getChildAt(0);
        contentChild.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int visibleHeight = computeVisibleHeight();

            visibleHeight += statusBarHeight;

            if (visibleHeight != lastVisibleHeight) {
                int contentHeight = contentFrame.getHeight();
                int heightDifference = contentHeight - visibleHeight;

                // When the frame has already shrunk to the visible area, the difference reads 0,
                // so the drop since the last pass is used instead: last 1920 and now 1000 give
                // 920.
                if (heightDifference == 0 && lastVisibleHeight > visibleHeight) {
                    heightDifference = lastVisibleHeight - visibleHeight;
                }

                if (heightDifference > contentHeight / VISIBLE_RATE) {
                    if (callback != null) {
                        // With screen 1920 and difference 920, the threshold is 1460; a child
                        // already shorter than that reports 0, otherwise the covered height is
                        // passed on.
                        if (contentChild.getHeight() < ViewUtils.getAppScreenHeight() - heightDifference / 2) {
                            callback.onKeyboardChanged(0);
                        } else {
                            callback.onKeyboardChanged(heightDifference);
                        }
                    }
                } else {
                    if (visibleHeight != contentHeight) {
                        statusBarHeight = DensityUtils.getStatusBarHeight(context);
                    }

                    // Skipped on the first pass, when nothing has been measured yet.
                    if (lastVisibleHeight > 0 && callback != null) {
                        callback.onKeyboardHidden();
                    }
                }
                lastVisibleHeight = visibleHeight;
            }
        });
    }

    private int computeVisibleHeight() {
        Rect r = new Rect();
        contentChild.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    public static void attach(Activity activity, KeyboardCallback callback) {
        new SoftKeyboardObserver(activity, callback);
    }
}
