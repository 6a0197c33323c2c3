/*
 * Shows caller-supplied tab views in a horizontally scrolling row and paints, in its own onDraw,
 * an indicator under the selected tab, an underline and dividers. setViewPager moves the views
 * into the inner LinearLayout, makes each one select its page when clicked, and registers
 * pageListener on the pager. The pager's callbacks store the page position and scroll fraction in
 * currentPosition and currentOffset, scroll the row and request a redraw. onDraw reads those two
 * fields to place the indicator.
 */
package com.alvevo.international.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A scrolling row of tab views over a ViewPager: a tap on a tab shows its page, and the indicator
 * (a block of the indicator colour at the bottom of the selected tab) follows the pager. Child 0
 * is the LinearLayout that holds the tabs.
 */
public class PagerSlidingTab extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorHeight;
    private int underlineHeight;
    private int currentPosition;
    private float currentOffset;
    private ViewPager viewPager;

    /**
     * setViewPager removes this listener from the previous pager, so only the latest pager moves
     * the indicator.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            View tab = getTabView(position);
            if (tab != null) {
                // Keeps the point under the indicator a third of the width in from the left: tab
                // left 300, width 120, offset 0.5 and view width 900 scroll to 300 + 60 - 300 =
                // 60.
                smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
            }
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentOffset = 0f;
            invalidate();
        }
    };

    public PagerSlidingTab(Context context) {
        this(context, null);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the row to the view's width when the tabs together are narrower.
        setFillViewport(true);
        // Lets onDraw run, so the indicator, underline and dividers are painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are truncated to whole pixels: at density 1.5 the indicator is 3 px and the
        // underline 1 px.
        indicatorHeight = (int) (2 * density);
        underlineHeight = (int) density;
        dividerPaint.setStrokeWidth(density);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public View getTabView(int position) {
        return tabsContainer.getChildAt(position);
    }

    /** Colour of the lines between tabs and of the underline. */
    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setUnderlineHeight(int px) {
        underlineHeight = px;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** Shows the given views as the tabs of the pager's pages, in order. */
    public void setViewPager(ViewPager pager, List<View> tabs) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        tabsContainer.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            View tab = tabs.get(i);
            // The click reads the viewPager field when tapped, so it targets the pager that was
            // set last.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // A view may have only one parent, so a tab still attached elsewhere is detached
            // before it is added.
            if (tab.getParent() != null) {
                ((android.view.ViewGroup) tab.getParent()).removeView(tab);
            }
            tabsContainer.addView(tab);
        }
        currentPosition = pager.getCurrentItem();
        currentOffset = 0f;
        pager.addOnPageChangeListener(pageListener);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        // Clamps the index to the last tab when the pager's position is past the tabs.
        View current = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        // Both edges slide toward the next tab by the fraction: current 0 to 100, next 100 to 250
        // and offset 0.25 give 25 to 137.5. The last tab has no next tab, so it is drawn alone.
        if (currentOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
        if (underlineHeight > 0) {
            canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, dividerPaint);
        }
        // Draws one divider on the right edge of each tab except the last.
        for (int i = 0; i < count - 1; i++) {
            float x = tabsContainer.getChildAt(i).getRight();
            canvas.drawLine(x, 0, x, height, dividerPaint);
        }
    }
}
