/*
 * Shrinks the activity's content view to the visible window area while a soft keyboard covers more
 * than a quarter of the content frame, and restores full height afterwards. attach registers a
 * global layout listener. On each layout pass it measures the visible frame and compares it with
 * the frame height. Only when the measurement changed does it rewrite the child's layout height
 * and request a new layout.
 */
package com.alvevo.international.util.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.alvevo.international.util.DensityUtils;

/**
 * @ClassName ContentResizer
 * @Desc 修改内容布局
 */

public class ContentResizer {

    private final View contentChild;
    private final FrameLayout.LayoutParams contentLayoutParams;
    private final FrameLayout contentFrame;
    /**
     * Last measured visible height; the requestLayout below triggers another layout pass, which
     * finds the same value and stops there.
     */
    private int lastVisibleHeight;

    final Context context;

    // 状态栏高度
    int statusBarHeight = 0;

    // 被遮挡的高度超过内容高度的1/4即为键盘弹起
    private static final int VISIBLE_RATE = 4;

    private ContentResizer(Activity activity) {
        this.context = activity;
        contentFrame = (FrameLayout) activity.findViewById(android.R.id.content);
        contentChild = contentFrame.getChildAt(0);
        contentChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentChild.getLayoutParams();
    }

    //计算判断键盘的弹起和隐藏，如有改变就调整contentChild的高度
    private void adjustContentHeight() {
        // Example: frame 1920 and visible 1000 give a difference of 920, which exceeds 1920 / 4 =
        // 480, so the child is set to 1000 tall.
        int visibleHeight = computeVisibleHeight() + statusBarHeight;
        if (visibleHeight != lastVisibleHeight) {
            int contentHeight = contentFrame.getHeight();
            int heightDifference = contentHeight - visibleHeight;
            if (heightDifference > contentHeight / VISIBLE_RATE) {
                //键盘弹起
                contentLayoutParams.height = visibleHeight;
            } else {
                //键盘隐藏
                //计算状态栏高度
                if (visibleHeight != contentHeight) {
                    // Learned on a keyboard-hidden pass whose height differs from the frame, and
                    // added to every later measurement.
                    statusBarHeight = DensityUtils.getStatusBarHeight(context);
                }
                contentLayoutParams.height = contentHeight;
            }
            contentChild.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    public static void attach(Activity activity) {
        new ContentResizer(activity);
    }

    private int computeVisibleHeight() {
        Rect r = new Rect();
        contentChild.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
