/*
 * ViewPagerAdapter whose getCount() simply returns the subclass's getPageCount().
 */
package com.alvevo.international.base.adapter;

import android.support.v4.view.ViewPager;

/**
 * 可以自定义页面数的PagerAdapter
 */

public abstract class CountedPagerAdapter extends ViewPagerAdapter {

    public CountedPagerAdapter(ViewPager viewPager) {
        super(viewPager);
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    @Override
    public int getCount() {
        return getPageCount();
    }

    protected abstract int getPageCount();
}
