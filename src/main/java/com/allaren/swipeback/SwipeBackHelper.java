/*
 * Chooses and attaches a swipe-back layout for one activity. The constructor builds the fallback
 * layout when forced, below Lollipop, or while a failed translucent conversion is on record, and
 * the full layout otherwise; onPostCreate then attaches whichever one was built.
 */
package com.allaren.swipeback;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

/**
 * 滑动返回辅助类
 */
public class SwipeBackHelper {

    private FragmentActivity activity;

    private SwipeBackLayout swipeLayout;
    private PreLollipopSwipeLayout compatLayout;

    public SwipeBackHelper(@NonNull FragmentActivity activity, boolean force) {
        this.activity = activity;

        initLayout(force);
    }

    private void initLayout(boolean force) {
        // The failure flag is static, so after one failed conversion later helpers use the
        // fallback until a conversion succeeds.
        if (force || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || TranslucentUtils.isConvertFailed()) {
            compatLayout = new PreLollipopSwipeLayout(activity);
        } else {
            swipeLayout = new SwipeBackLayout(activity);
        }
    }

    /**
     * 处理生命周期
     */
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        if (swipeLayout != null) {
            swipeLayout.attachToActivity(activity);
        } else if (compatLayout != null) {
            compatLayout.attachToActivity(activity);
        }
    }

}
