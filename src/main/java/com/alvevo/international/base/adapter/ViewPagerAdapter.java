/*
 * PagerAdapter that reuses page views by view type and tracks which view shows which position.
 * instantiateView takes a cached view of the same type that has no parent, or gets a new one from
 * createView and caches it, then adds it to the container and binds it. destroyItem removes the
 * view and calls destroyView. The first instantiate adds a page listener to the ViewPager that
 * calls onViewDeselected for the page being left. getItemPosition always returns POSITION_NONE, so
 * each notifyDataSetChanged rebuilds every page.
 */
package com.alvevo.international.base.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.util.common.PageChangeStub;

import java.util.ArrayList;

/**
 * ViewPager封装
 */

public abstract class ViewPagerAdapter extends PagerAdapter {

    protected Context context;

    protected LayoutInflater inflater;

    protected ViewPager viewPager;

    /**
     * 用于View复用
     */
    protected ArrayList<View> cachedViews = new ArrayList<>();

    /**
     * 当前位置
     */
    private int currentPosition = 0;

    /**
     * Makes sure the page listener is added to the ViewPager only once.
     */
    private boolean listenerAttached;

    /**
     * Maps a position to the view currently showing it; destroyItem removes the entry.
     */
    private SparseArray<View> viewsByPosition = new SparseArray<>();

    /**
     * Maps each view to the view type it was last bound with, not to a position; findCachedView
     * matches on this value.
     */
    private android.support.v4.util.ArrayMap<View, Integer> viewPositions = new android.support.v4.util.ArrayMap<>();

    protected OnPageItemClickListener itemClickListener;

    public ViewPagerAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.context = viewPager.getContext();
        this.inflater = LayoutInflater.from(viewPager.getContext());
    }

    protected int getViewType(int position) {
        return 0;
    }

    private View findCachedView(ViewGroup container, int viewType) {

        for (View view : cachedViews) {
            // Every view in cachedViews has an entry here, because instantiateView records its
            // type right after caching it.
            if (viewPositions.get(view) == viewType) {
                // A view counts as free only when it has no parent and is not in this container,
                // as after destroyItem removed it.
                if (view.getParent() == null && container.indexOfChild(view) < 0) {
                    return view;
                }
            }
        }
        return null;
    }

    //POSITION_NONE，数据变化时总是重建页面
    @Override
    public int getItemPosition(Object object) {
        // As a result, notifyDataSetChanged destroys and re-instantiates every page, reusing views
        // from cachedViews.
        return -2;
    }

    protected abstract void bindView(View view, int position);

    protected abstract void destroyView(View view, int position);

    protected View getCachedView(int position) {
        // Returns null for a position that has no live page.
        return viewsByPosition.get(position);
    }

    protected abstract View createView(ViewGroup container, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateView(container, position);
    }

    public final View instantiateView(ViewGroup container, int position) {
        //监听页面改变事件
        if (!listenerAttached && viewPager != null) {
            listenerAttached = true;
            // Seeds currentPosition with the pager's current page so the first deselect reaches
            // the right view.
            currentPosition = viewPager.getCurrentItem();
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
        //查找是否有可重用的空闲的View
        View view = findCachedView(container, getViewType(position));

        if (view == null) {
            //如果没有查到，则new一个新的
            view = createView(container, position);
            cachedViews.add(view);
        }
        // A reused view is registered under its new position and type before it is bound.
        viewsByPosition.put(position, view);
        viewPositions.put(view, getViewType(position));
        container.addView(view);
        bindView(view, position);
        // The listener captures this position and is replaced each time the view is reused.
        view.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onPageItemClick(v, position);
            }
        });
        // Long presses are consumed and do nothing else.
        view.setOnLongClickListener(view1 -> {
            return true;
        });
        return view;
    }

    /**
     * 刷新前先对当前位置回调一次页面切换
     */
    @Override
    public void notifyDataSetChanged() {
        // currentPosition is unchanged here, so no view is deselected and only the stub is
        // notified.
        pageChangeListener.onPageSelected(currentPosition);
        super.notifyDataSetChanged();
    }

    protected abstract void onViewDeselected(View view, int position);

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        //先移除,再删除
        View view = viewsByPosition.get(position);
        if (view != null) {
            // destroyView runs only for a view still in the container, but the position entry is
            // dropped either way. The view stays in cachedViews for reuse.
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
                destroyView(view, position);
            }
            viewsByPosition.remove(position);
        }
    }

    public void setItemClickListener(OnPageItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private PageChangeStub pageChangeListener = new PageChangeStub() {

        @Override
        public void onPageSelected(int position) {
            // Deselect fires only when the page actually changes and the old page still has a live
            // view.
            if (currentPosition != position) {
                View view = viewsByPosition.get(currentPosition);
                if (view != null) {
                    onViewDeselected(view, currentPosition);
                }
            }
            currentPosition = position;
            super.onPageSelected(position);
        }
    };

    public interface OnPageItemClickListener {

        void onPageItemClick(View view, int position);
    }
}
