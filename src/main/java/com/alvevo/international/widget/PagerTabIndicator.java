/*
 * A FrameLayout that shows one fixed-width text tab per page of a ViewPager, with a rounded view
 * sliding behind the tabs to mark the current page. setViewPager registers a page listener and an
 * adapter listener on the pager, then populateTabs builds the tabs and places the indicator. As
 * the pager scrolls, onPageScrolled passes through setScrollPosition to moveIndicator, which
 * shifts the indicator and blends the text colours of the two tabs involved. A tab click maps the
 * clicked view back to its page index, lets an optional interceptor veto it, and otherwise
 * switches the pager. setViewPager has to run before populateTabs or any tab click, because those
 * read the pager.
 */
package com.alvevo.international.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.widget.font.TextView;

/**
 * 与PagerTabStrip不同的是，这个控件是嵌到普通内容中，作为tab的指示作用
 */
public class PagerTabIndicator extends FrameLayout {

    /**
     * Null until setViewPager runs; createTab, the click listener and populateTabs all dereference
     * it.
     */
    private ViewPager viewPager;

    /**
     * 当前项与前一项的像素间隔
     */
    private int tabGap = DensityUtils.dp2px(2);

    /**
     * tab的宽度是固定的
     */
    private int tabWidth = DensityUtils.dp2px(70);

    /**
     * 指示器的宽度
     */
    private int indicatorWidth = tabWidth - tabGap;

    /**
     * Read from the theme colour in the constructor; moveIndicator blends between this and
     * unselectedColor while a page is dragged.
     */
    private int selectedColor;
    private int unselectedColor = 0xffaab2bf;

    /**
     * 指示器可拖动的view
     */
    private View indicatorView;

    private LinearLayout tabContainer;

    /**
     * Optional; when null, every valid tab click switches the page.
     */
    private TabClickInterceptor clickInterceptor;

    public PagerTabIndicator(@NonNull Context context) {
        this(context, null);
    }

    public PagerTabIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerTabIndicator(@NonNull Context context, @Nullable AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedColor = getResources().getColor(R.color.theme_color);

        setBackgroundResource(R.drawable.bg_tab_gray_corner);
        // initViews depends on the colour and background set above only in that they come first;
        // it builds the indicator and the tab row.
        initViews(context);
    }

    /**
     * The width is tabWidth, the same step moveIndicator uses per page, so each tab lines up with
     * one indicator position. The first colour comes from the pager's current item, so tabs look
     * right before any scroll callback arrives.
     */
    private View createTab(int position, CharSequence title) {
        TextView tabView = new TextView(getContext());
        tabView.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        tabView.setTextAppearance(App.instance, R.style.font_black_small);
        if (position == viewPager.getCurrentItem()) {
            tabView.setTextColor(selectedColor);
        } else {
            tabView.setTextColor(unselectedColor);
        }
        tabView.setText(title);
        tabView.setGravity(Gravity.CENTER);
        tabView.setOnClickListener(tabClickListener);
        return tabView;
    }

    /**
     * The page index is the tab's position in tabContainer. The bound check against the adapter
     * count drops clicks on tabs whose index no longer exists in the adapter. An interceptor
     * returning true keeps the pager where it is.
     */
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = tabContainer.indexOfChild(v);
            if (index < 0 || index >= viewPager.getAdapter().getCount()) {
                return;
            }

            if (clickInterceptor != null) {
                if (clickInterceptor.onTabIntercept(v, index)) {
                    return;
                }
            }

            viewPager.setCurrentItem(index);
        }
    };

    /**
     * Kept as fields so setViewPager can remove exactly these instances from a previous pager.
     */
    private PageScrollListener pageListener = new PageScrollListener();

    /**
     * A null adapter clears the tabs instead of calling populateTabs, which would dereference the
     * missing adapter.
     */
    private ViewPager.OnAdapterChangeListener adapterListener = (pager, oldAdapter, newAdapter) -> {
        if (newAdapter == null) {
            tabContainer.removeAllViews();
        } else {
            populateTabs();
        }
    };

    private class PageScrollListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //判断一下tab项是否最后一个到当前position+1
            if (position + 1 >= tabContainer.getChildCount()) {
                // On the last page there is no next tab, so this passes full offset with the
                // previous and current indexes. With 3 tabs at position 2, moveIndicator gets 70·1
                // + 70·1 = 140dp, the start of the last tab.
                setScrollPosition(1, position - 1, position);
            } else {
                setScrollPosition(positionOffset, position, position + 1);
            }
        }
    }

    /**
     * Clamps the offset to the range 0..1 so the indicator and the colour blend never overshoot a
     * tab.
     */
    private void setScrollPosition(float positionOffset, int position, int nextPosition) {
        if (positionOffset < 0) {
            positionOffset = 0;
        } else if (positionOffset > 1) {
            positionOffset = 1;
        }

        moveIndicator(positionOffset, position, nextPosition);
    }

    /**
     * The indicator is added before the tab row, so the FrameLayout draws it underneath the text.
     * It is tabWidth wide with 1dp margins on every side, and setClickable(false) keeps it from
     * consuming clicks.
     */
    private void initViews(Context context) {
        indicatorView = new View(context);
        LayoutParams params = new LayoutParams(tabWidth, LayoutParams.MATCH_PARENT);

        int margin = DensityUtils.dp2px(1);
        params.setMargins(margin, margin, margin, margin);
        indicatorView.setBackgroundResource(R.drawable.bg_white_corner_5);
        indicatorView.setClickable(false);
        indicatorView.setLongClickable(false);

        addView(indicatorView, params);

        tabContainer = new LinearLayout(context);
        // The row wraps its tabs and is centred in the frame; each child is a fixed-width tab from
        // createTab.
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params2.gravity = Gravity.CENTER;
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, params2);
    }

    private void moveIndicator(float positionOffset, int position, int nextPosition) {
        // indicatorWidth + tabGap equals tabWidth, so each whole page moves the indicator one tab
        // width. With 70dp tabs and a 2dp gap, position 1 at offset 0.5 gives 35 + 70 = 105dp.
        indicatorView.setTranslationX(tabWidth * positionOffset + (indicatorWidth + tabGap) * position);

        // Colours are blended only when the next index exists: the current tab is blended one way
        // and the next tab the opposite way, so the two swap colours as the offset goes from 0 to
        // 1.
        if (tabContainer.getChildCount() > nextPosition) {
            ((TextView) tabContainer.getChildAt(position)).setTextColor(DensityUtils.blendColor(positionOffset,
                selectedColor, unselectedColor));
            ((TextView) tabContainer.getChildAt(nextPosition)).setTextColor((DensityUtils.blendColor(positionOffset,
                unselectedColor, selectedColor)));
        }
    }

    /**
     * Returns this so the call can be chained; passing null removes the interceptor.
     */
    public PagerTabIndicator setClickInterceptor(TabClickInterceptor clickInterceptor) {
        this.clickInterceptor = clickInterceptor;
        return this;
    }

    /**
     * Returning true consumes the click and the pager stays on its current page.
     */
    public interface TabClickInterceptor {
        /**
         * @return 是否拦截
         */
        boolean onTabIntercept(View view, int position);
    }

    /**
     * Rebuilds the tabs from scratch. With fewer than two pages it reports an error and leaves the
     * row empty.
     */
    public void populateTabs() {
        tabContainer.removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();

        int count = adapter.getCount();
        if (count < 2) {
            CrashReporter.reportError("viewpager数量不能小于2，否则不能用PagerTabIndicator");
            return;
        }

        for (int i = 0; i < count; i++) {
            CharSequence tabTitle = adapter.getPageTitle(i);
            View tabView = createTab(i, tabTitle);
            tabContainer.addView(tabView);
        }

        // Places the indicator at offset 0 on the current page. If the current item is past the
        // last tab, count−1 is used: with 4 tabs the shift is 70·3 = 210dp, and recolouring is
        // skipped because no child exists at index count.
        int currIndex = viewPager.getCurrentItem();
        if (currIndex >= count) {
            setScrollPosition(0, count - 1, count);
        } else {
            setScrollPosition(0, currIndex, currIndex + 1);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from any previous pager first, so an old pager no longer drives this view.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
            this.viewPager.removeOnAdapterChangeListener(adapterListener);
        }
        this.viewPager = viewPager;
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // Removing before adding keeps the listeners from being registered twice when the same
        // pager is passed again.
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.removeOnAdapterChangeListener(adapterListener);
        viewPager.addOnAdapterChangeListener(adapterListener);
        populateTabs();
    }

}
