/*
 * Hosts a fixed set of fragment pages in the CustomViewPager with id view_pager. prepareActivity
 * sizes the fragment array from getFragmentCount. initFragments then restores each page from saved
 * state or builds it with createFragment, and posts setupViewPager through ThreadUtils so it runs
 * later. Page moves go through selectPage, which records currentIndex, calls the subclass hook and
 * moves the pager; the pager's listener then shows only the current page's view. currentIndex, the
 * offscreen page limit and the added fragments are written in onSaveInstanceState and read back in
 * initFragments.
 */
package com.alvevo.international.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.util.common.SafeFragmentPagerAdapter;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CustomViewPager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Tab clicks arrive through onItemClick; subclasses supply the page count, each page, and a hook
 * that runs whenever a page is chosen.
 */
public abstract class BasePagerActivity extends BaseActivity implements ItemClickListener {
    /**
     * Filled once per index by initFragments; the adapter, touch routing and visibility loop all
     * index into it, so its length fixes the page count.
     */
    private BaseFragment[] fragments;
    private CustomViewPager viewPager;
    /**
     * Page wanted now or next: set from saved state, an intent extra, selectPage or the pager
     * listener, and applied again on each resume.
     */
    private int currentIndex = DEFAULT_START_INDEX;
    private static final int DEFAULT_START_INDEX = 0;


    protected abstract int getFragmentCount();

    protected abstract void onPageSelected(int position, boolean required);

    @NonNull
    protected abstract BaseFragment createFragment(int position);

    private void initFragments(Bundle savedInstanceState) {
        for (int i = 0; i < fragments.length; i++) {
            // Fragment的初始化
            BaseFragment fragment = null;
            if (savedInstanceState != null) {
                try {
                    // A fragment saved under getFragmentKey(i) is reused, so the restored instance
                    // sits in the pager instead of a new one; a failed lookup is printed and falls
                    // through to createFragment.
                    fragment = (BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, getFragmentKey(i));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (fragment == null) {
                fragment = createFragment(i);
            }
            fragments[i] = fragment;
        }

        // 表明是系统重启，读取系统缓存
        if (savedInstanceState != null) {
            // Missing keys fall back to page 0 and a limit of 3.
            currentIndex = savedInstanceState.getInt("FragmentIndex", DEFAULT_START_INDEX);
            // 恢复预加载页数
            viewPager.setOffscreenPageLimit(savedInstanceState.getInt("PageLimitKey", 3));
        } else {
            readInitialIndex(getIntent());
        }

        // The isDestroyed check skips setup if the activity is gone by the time the posted task
        // runs.
        ThreadUtils.post(() -> {
            if (!isDestroyed()) {
                setupViewPager();
            }
        });
    }

    /**
     * 读取外部指定的界面坐标
     */
    private void readInitialIndex(Intent intent) {
        if (intent != null) {
            // -1 marks a missing extra and leaves currentIndex unchanged; other values are stored
            // even if out of range, and selectPage then ignores them.
            int index = intent.getIntExtra("initFragmentIndex", -1);
            if (index != -1) {
                currentIndex = index;
            }
        }
    }

    @NonNull
    private String getFragmentKey(int index) {
        // For a subclass HomeActivity and index 2 the key is HomeActivity_fragment_2;
        // onSaveInstanceState writes under the same key, so the two must agree.
        return getClass().getSimpleName() + "_fragment_" + String.valueOf(index);
    }

    /**
     * 是否可以滑动
     */
    private boolean isSwipeEnabled() {
        // Passed to setPagingEnabled, so swiping stays off and pages change through selectPage.
        return false;
    }

    /**
     * 设置 viewPager
     */
    private void setupViewPager() {
        SafeFragmentPagerAdapter adapter = new SafeFragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return super.instantiateItem(container, position);
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        };
        viewPager.setPagingEnabled(isSwipeEnabled());
        viewPager.setAdapter(adapter);
        // Fires when the pager's item changes and routes the new position into onPageChanged.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                onPageChanged(position);
            }
        });
        // Applies the index chosen in initFragments once the adapter exists.
        selectPage(currentIndex, false);
    }

    /**
     * 跳转页面
     */
    @CallSuper
    public void selectPage(int index, boolean smooth) {
        // Out-of-range indexes and calls after destruction are dropped, leaving currentIndex as it
        // was.
        if (index >= 0 && index < fragments.length && !isDestroyed()) {
            currentIndex = index;
            // The subclass hook runs before the pager moves; when index already equals the current
            // item, setCurrentItem is skipped, so this call does not trigger onPageChanged.
            onPageSelected(index, smooth);

            if (viewPager.getCurrentItem() != index) {
                viewPager.setCurrentItem(index, smooth);
            }
        }
    }

    @Override
    protected void prepareActivity(Bundle savedInstanceState) {
        super.prepareActivity(savedInstanceState);
        fragments = new BaseFragment[getFragmentCount()];
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        // Without the pager the array holds only nulls and initFragments is skipped.
        if (viewPager == null) {
            CrashReporter.reportError("\u8981\u4f7f\u7528BasePagerFragment\uff0c\u5fc5\u987b\u5728\u5e03\u5c40\u91cc\u9762\u589e\u52a0id\u4e3a\u2018view_pager\u2019\u7684ViewPager");
            return;
        }
        initFragments(savedInstanceState);
    }

    @CallSuper
    protected void onPageChanged(int position) {
        for (int i = 0; i < fragments.length; i++) {// 只显示当前页的视图
            View view = fragments[i].getView();
            if (view != null) {
                if (i == position) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Keeps currentIndex in step with moves the pager reports.
        currentIndex = position;
        // Once a page past 0 is shown while the pager keeps a single neighbour, the limit is
        // raised to the page count so all pages stay alive; with 4 pages, reaching page 2 at limit
        // 1 sets it to 4.
        if (position >= 1 && viewPager.getOffscreenPageLimit() == 1) {
            viewPager.setOffscreenPageLimit(fragments.length);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores out-of-range positions and clicks that arrive before setupViewPager has set an
        // adapter.
        if (position < 0 || position >= fragments.length || viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        // 如果点击的tab不是current，表明需要跳转
        if (position != viewPager.getCurrentItem()) {
            selectPage(position, false);
        } else {
            // A click on the tab already shown is passed to that page when it implements
            // ItemClickListener.
            if (fragments[position] instanceof ItemClickListener) {
                ((ItemClickListener) fragments[position]).onItemClick(view, position);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the current page is a TouchInterceptor and returns true, the event is consumed here
        // and the activity's normal dispatch never sees it.
        BaseFragment fragment = fragments[viewPager.getCurrentItem()];
        if (fragment instanceof TouchInterceptor && ((TouchInterceptor) fragment).onTouchEvent(ev)) {
        } else {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    public int getCurrentPageIndex() {
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only updates currentIndex; the onResume that follows applies it through selectPage.
        readInitialIndex(intent);
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        // Reasserts the stored page on each resume, including an index delivered by onNewIntent.
        selectPage(currentIndex, false);
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (int i = 0; i < fragments.length; i++) {
            BaseFragment fragment = fragments[i];
            // Only fragments passing isAdded() are saved, under the keys that initFragments reads
            // back.
            if (fragment != null && fragment.isAdded()) {
                getSupportFragmentManager().putFragment(outState, getFragmentKey(i), fragment);
            }
        }
        // initFragments reads these back under the keys FragmentIndex and PageLimitKey.
        outState.putInt("FragmentIndex", currentIndex);
        outState.putInt("PageLimitKey", viewPager.getOffscreenPageLimit());
    }

    @Nullable
    public BaseFragment getCurrentFragment() {
        // Indexed by the pager's current item, not by currentIndex.
        return fragments[viewPager.getCurrentItem()];
    }
}
