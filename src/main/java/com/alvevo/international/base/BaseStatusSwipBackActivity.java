/*
 * Base activity that sets up swipe-back and status-bar treatment. onCreate calls applyStyle before
 * the framework's onCreate, then reads the share-element flag from the intent and creates a
 * SwipeBackHelper when isSwipeBackEnabled allows; onPostCreate forwards to that helper. Each
 * setContentView override then looks for a view with id title_bar and gives it the translucent
 * status bar and padding. The remaining public methods choose enter and exit animations through
 * overridePendingTransition.
 */
package com.alvevo.international.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.util.StatusBarUtils;
import com.allaren.swipeback.SwipeBackHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 支持状态栏沉浸的全局实现基类，支持滑动删除的activity基类
 */
public abstract class BaseStatusSwipBackActivity extends android.support.v4.app.FragmentActivity {

    private boolean shareElementEnabled;
    /**
     * Null when swipe back is disabled; onPostCreate checks for that.
     */
    private SwipeBackHelper swipeBackHelper;

    /** 初始化自定义主题 **/
    protected void applyStyle() {

    }

    /** 是否滑动删除页面，默认true **/
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * isSwipeBackEnabled is asked once, from onCreate, so overrides must answer from what exists
     * then, such as the intent.
     */
    private void initSwipeBack() {
        if (isSwipeBackEnabled()) {
            swipeBackHelper = new SwipeBackHelper(this, true);
        }
    }

    /**
     * 是否支持头部状态，默认 true，否则不会有沉浸式效果
     */
    protected boolean isTitleBarEnabled() {
        return true;
    }

    /**
     * Without a title_bar view, or with isTitleBarEnabled false, the status bar is left untouched.
     */
    private void applyTitleBarMode() {
        if (isTitleBarEnabled()) {
            View titleBar = findViewById(R.id.title_bar);
            if (titleBar != null) {
                setTitleBarMode(titleBar);
            }
        }
    }

    /**
     * Like the other transition helpers, this takes effect only when called right after
     * startActivity or finish, as overridePendingTransition requires.
     */
    public void noTransition() {
        overridePendingTransition(-1, -1);
    }

    public void fadeRightTransition() {
        overridePendingTransition(R.anim.fade_right_in, R.anim.fade_left_out);
    }

    public void fadeLeftTransition() {
        overridePendingTransition(R.anim.fade_left_in, R.anim.fade_right_out);
    }

    public void fadeAlphaInTransition() {
        overridePendingTransition(R.anim.fade_alpha_in, -1);
    }

    public void fadeAlphaOutTransition() {
        overridePendingTransition(-1, R.anim.fade_alpha_out);
    }

    public void fadeZoomInTransition() {
        overridePendingTransition(R.anim.fade_zoom_in, R.anim.fade_static_200);
    }

    public void fadeZoomOutTransition() {
        overridePendingTransition(R.anim.fade_static_200, R.anim.fade_zoom_out);
    }

    public void fadeDownInTransition() {
        overridePendingTransition(R.anim.fade_down_in, R.anim.fade_static_250);
    }

    public void fadeDownOutTransition() {
        overridePendingTransition(R.anim.fade_static_250, R.anim.fade_down_out);
    }

    /**
     * @return true, 如果允许并且5.0以上系统才执行共享元素动画
     */
    protected final boolean hasShareElement() { return isShareElementTransition(); }

    /**
     * Needs both the intent flag read in onCreate and Android 5.0 or later.
     */
    protected final boolean isShareElementTransition() {
        return shareElementEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Branches by device. MIUI, Flyme and Android 6.0+ get a translucent bar, plus light mode when
     * mode is positive. Other 5.x devices get translucent for mode 1 or more, else a fixed color.
     * 4.4 gets translucent whatever the mode. Below 4.4 nothing is applied and no padding is
     * added. Example: setTitleBarMode passes 2, so a stock 6.0 device gets translucent, light mode
     * and padding on titleBar.
     */
    protected final void setStatusBarMode(@Nullable View titleBar, @STATUS_MODE int mode) {
        boolean success = false;
        int sdk = Build.VERSION.SDK_INT;
        if (StatusBarUtils.isMiui()) {
            StatusBarUtils.setTranslucentStatusBar(this);
            if (mode > 0) {
                StatusBarUtils.setStatusBarLightMode(getWindow(), true, true);
            }
            success = true;
        } else if (StatusBarUtils.isFlyme()) {
            StatusBarUtils.setTranslucentStatusBar(this);
            if (mode > 0) {
                StatusBarUtils.setStatusBarLightMode(getWindow(), true, true);
            }
            success = true;
        } else if (sdk >= Build.VERSION_CODES.M) {
            StatusBarUtils.setTranslucentStatusBar(this);
            if (mode > 0) {
                StatusBarUtils.setStatusBarLightMode(getWindow(), true, true);
            }
            success = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mode >= 1) {
                StatusBarUtils.setTranslucentStatusBar(this);
            } else {
                StatusBarUtils.setStatusBarColor(this, -14736331);
            }
            success = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            success = true;
            StatusBarUtils.setTranslucentStatusBar(this);
        }
        if (success && titleBar != null) {
            StatusBarUtils.addStatusBarPadding(this, titleBar);
        }
    }

    /** 根据titleBar的存在，自动处理沉浸式状态 **/
    protected final void setTitleBarMode(@Nullable View titleBar) {
        setStatusBarMode(titleBar, 2);
    }

    /**
     * Source-retained marker with no members; it lists no allowed values, so any int compiles.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface STATUS_MODE {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        // Runs before super.onCreate, so a theme set in applyStyle is in place as the framework
        // creates the activity.
        applyStyle();
        super.onCreate(savedInstance);
        shareElementEnabled = getIntent().getBooleanExtra("KEY_HAS_SHARE_ELEMENT", false);
        initSwipeBack();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (swipeBackHelper != null) {
            swipeBackHelper.onPostCreate(savedInstanceState);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Applied after the content is set, so title_bar can be found in it.
        super.setContentView(layoutResId);
        applyTitleBarMode();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyTitleBarMode();
    }

}
