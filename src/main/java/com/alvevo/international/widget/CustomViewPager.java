/*
 * ViewPager whose swipe paging can be switched on or off.
 */
package com.alvevo.international.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager, 可以设置支持滑动或者不支持滑动
 */
public class CustomViewPager extends ViewPager {
    /**
     * Defaults to false, so a new pager ignores swipes until setPagingEnabled(true) is called.
     */
    private boolean pagingEnabled = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While paging is off, both methods return false, so the pager neither takes touches from
        // its pages nor acts on swipes itself.
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }


    /**
     * 设置ViewPager是否能滑动
     *
     * @param enabled true 表示支持滑动, 否则不支持滑动
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
