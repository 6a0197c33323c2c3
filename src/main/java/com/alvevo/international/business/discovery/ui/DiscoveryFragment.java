/*
 * Runs a two-tab screen: a pager holds a recommended-user list at index 0 and a filtered user list
 * at index 1, under a collapsible filter info bar and a sliding filter panel. onViewCreated fills
 * the pages array, wires the title and filter bar, then builds the pager, whose adapter and tab
 * indicator are attached by a task posted 50 ms later. Swiping toward the second tab grows the
 * filter bar through setPanelProgress. Tapping the bar while tab 1 is current opens the panel,
 * which is inflated from a ViewStub on first use. A chosen filter is copied into filterEvent,
 * posted on the EventBus, and closes the panel; back presses, tab switches and onInvisible also
 * close it.
 */
package com.alvevo.international.business.discovery.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.BaseFragment;
import com.alvevo.international.base.BaseStateListFragment;
import com.alvevo.international.base.ItemClickListener;
import com.alvevo.international.business.discovery.widget.UFilterView;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.model.event.StatusEvent;
import com.alvevo.international.model.event.UserFilterEvent;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.StatusBarUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.PageChangeStub;
import com.alvevo.international.util.common.SafeFragmentPagerAdapter;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.PagerTabIndicator;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.panel.IPanel;
import com.alvevo.international.widget.panel.SlidingPanel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DiscoveryFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {

    private BaseActivity activity;
    private ViewPager viewPager;
    /**
     * Fixed two slots: index 0 is the recommend page and index 1 the filtered list, in the same
     * order as the tab titles in loadTabs.
     */
    private BaseFragment[] pages = new BaseFragment[2];

    private LinearLayout.LayoutParams filterLayoutParams;

    private SlidingPanel filterPanel;
    private UFilterView filterView;

    /**
     * The filter last applied. The filter view only ever gets a copy, so edits in the panel do not
     * change it until onFilterChanged stores a new copy.
     */
    private UserFilterEvent filterEvent;

    /**
     * Full height of the filter info bar; setFilterHeight scales it by the scroll percent.
     */
    private int tabHeight = DensityUtils.dp(40);
    /**
     * Closed position of the panel: minus the screen height less 40 dp, so the panel sits above
     * the screen. For example, a 1920 px screen at density 3 gives -(1920 - 120) = -1800.
     */
    private float panelOffset = -(ViewUtils.getAppScreenHeight() - DensityUtils.dp(40));

    private View filterInfoLayout;
    private TextView filterInfoText;
    private View filterArrow;
    private View divider;

    /**
     * Does nothing when the pager is missing or already on the position; isTap is passed as the
     * smooth-scroll flag.
     */
    private void selectPage(int position, boolean isTap) {
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, isTap);
        }
    }

    /**
     * Besides closing the panel, refreshes the bar text from filterEvent and shows the host's tab
     * bar again; the cast requires the host to be a MainActivity.
     */
    private void hideFilter() {
        ensureFilterPanel();

        if (filterView != null && filterPanel != null) {
            filterPanel.hide(shouldAnimateFilter());
            setFilterText(filterEvent.describe());
            ((MainActivity) activity).setTabBarVisible(true);
        }
    }

    /**
     * The host tab bar is hidden only after 250 ms, and only if the panel is still open by then,
     * so a quick open and close leaves the bar visible.
     */
    private void showFilter() {
        ensureFilterPanel();

        if (filterView != null && filterPanel != null) {
            filterPanel.show(shouldAnimateFilter());
            resetFilterView();

            ThreadUtils.postToMainThreadDelayed(() -> {
                if (isFilterShowing()) {
                    ((MainActivity) activity).setTabBarVisible(false);
                }
            }, 250);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTitleAndFilterInfo() {
        // A tap on the title bar scrolls the current page to the top, except while the filter
        // panel is open.
        ClickTouchListener.attach(findView(R.id.title_bar), x -> {
            if (!isFilterShowing()) refreshCurrentTab();
        });

        divider = findView(R.id.line);

        filterArrow = findView(R.id.iv_filter_info_arrow);

        filterInfoLayout = findView(R.id.layout_filter_info);
        filterInfoLayout.setOnClickListener(this);
        findView(R.id.hs_filter_info).setOnClickListener(this);
        filterInfoText = findView(R.id.tv_filter_info);
        filterInfoText.setOnClickListener(this);
        // filterEvent already exists here because beforeInflate creates it before the views.
        setFilterText(filterEvent.describe());
    }

    /** Whether the filter panel animates: only once the page has loaded. */
    private boolean shouldAnimateFilter() {
        return isLazyLoaded;
    }

    /**
     * Panel states 2 and 3 count as showing. With no panel (before the first inflate or after
     * onDestroyView) this is false.
     */
    private boolean isFilterShowing() {
        if (filterPanel != null) {
            final int state = filterPanel.getState();
            return state == 3
                    || state == 2;
        }
        return false;
    }

    private void initViewPager() {
        viewPager = findView(R.id.viewpager);
        // A limit of 1 keeps both pages alive, since there are only two.
        viewPager.setOffscreenPageLimit(1);

        // Clearing first stops a repeated call from stacking a second scroll listener.
        viewPager.clearOnPageChangeListeners();

        loadTabs();

        viewPager.addOnPageChangeListener(new PageChangeStub() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset runs from 0 on tab 0 toward 1 on tab 1, so a half swipe gives a
                // half-height bar. On the last page the progress is forced to 1, which keeps the
                // bar fully shown while tab 1 is current.
                setPanelProgress(positionOffset);
                if (viewPager.getAdapter() != null) {
                    if (position + 1 >= viewPager.getAdapter().getCount()) {
                        setPanelProgress(1f);
                    } else {
                        setPanelProgress(positionOffset);
                    }
                }

            }
        });
    }

    private void loadTabs() {
        // Runs 50 ms later. If the child fragment manager throws, loadTabs is called again, which
        // posts another attempt after a further 50 ms.
        ThreadUtils.postToMainThreadDelayed(() -> {
            FragmentManager childFragmentManager;

            try {
                childFragmentManager = getChildFragmentManager();
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                loadTabs();
                return;
            }

            viewPager.setAdapter(new SafeFragmentPagerAdapter(childFragmentManager) {

                // Indexed the same way as pages.
                private int[] titleResIds = new int[]{R.string.tab_main_u_recommend, R.string.tab_main_u_filter};

                @Override
                public Fragment getItem(int position) {
                    return pages[position];
                }

                @Override
                public int getCount() {
                    return pages.length;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return getResources().getString(titleResIds[position]);
                }
            });

            PagerTabIndicator indicator = findView(R.id.pager_indicator);
            indicator.setViewPager(viewPager);
            // Returning true keeps the indicator from switching pages itself, so that onTabClicked
            // decides what happens.
            indicator.setClickInterceptor((view, pos) -> {
                // 点击tab
                onTabClicked(pos);
                return true;
            });
        }, 50);

    }

    private void updateStatusBarTint() {
        // Uses a fixed status bar color where light mode is unsupported; otherwise switches the
        // bar to light mode.
        if (StatusBarUtils.isLightModeUnsupported()) {
            StatusBarUtils.setStatusBarColor(getActivity(), -14736331);
        } else {
            StatusBarUtils.setLightStatusBar(getActivity(), true);
        }
    }

    private void refreshCurrentTab() {
        // The modulo keeps the index inside the two-slot array.
        int currentPage = viewPager.getCurrentItem() % pages.length;
        BaseFragment fragment = pages[currentPage];

        if (fragment instanceof BaseStateListFragment) {
            ((BaseStateListFragment) fragment).scrollToTop(4);
        }
    }

    /**
     * Inflates the panel once. After inflate the stub leaves the hierarchy, so later lookups find
     * nothing until a new view is created. The spacer's height is the filter bar plus the title
     * bar, measured at this moment, so the panel content starts below both.
     */
    private void ensureFilterPanel() {
        if (filterView != null && filterPanel != null) {
            return;
        }

        final ViewStub stub = findView(R.id.view_stub_user_filter);
        if (stub != null) {
            filterView = (UFilterView) stub.inflate();
            View myview = findView(R.id.view_space);
            ViewGroup.LayoutParams layoutParams = myview.getLayoutParams();
            layoutParams.height = filterInfoLayout.getHeight() + findView(R.id.title_bar).getHeight();
            myview.setLayoutParams(layoutParams);

            // The panel slides between 0 (open) and panelOffset (closed).
            filterPanel = new SlidingPanel(filterView, 0, (int) panelOffset);
            filterPanel.setAnimationParams(50d, 11d);

            // 抵消滑动偏移
            filterPanel.setOffsetListener((offset) -> {
                // 搜索栏右移，淡入
                filterInfoText.setTranslationX(panelOffset * offset);
                // For example, offset 0.25 gives alpha 0.5, offset 0.5 gives 0, offset 0.75 gives
                // 0.5 and offsets 0 and 1 give full opacity; outside this range the text stays
                // fully opaque.
                if (offset >= 0.0f && offset <= 1.0f) {
                    filterInfoText.setAlpha(Math.abs(1.0f - offset * 2));
                } else {
                    filterInfoText.setAlpha(1.0f);
                }
                //旋转图标
                float rotaionValue = 180.0f * (1 - offset);
                filterArrow.setRotationX(rotaionValue);
            });
            filterPanel.setPanelListener(new IPanel.SlidePanelListener() {

                @Override
                public void onPanelOpened(boolean byHand) {
                    FragmentActivity activity = getActivity();
                    // Closes a panel opened by hand unless tab 1 is current and the host's current
                    // page index is 0.
                    if (activity instanceof MainActivity && byHand && isFilterShowing() && (viewPager.getCurrentItem() != 1 || ((MainActivity) activity).getCurrentPageIndex() != 0)) {
                        hideFilter();
                    }
                }

                @Override
                public void onPanelClosed(boolean byHand) {
                }
            });
            // Filter choices made in the panel return through onFilterChanged.
            filterView.setFilterListener(this::onFilterChanged);
        }
    }

    private void resetFilterView() {
        if (filterView != null) {
            filterView.loadUser();
            // Binds a copy, so unapplied edits in the view never reach filterEvent.
            filterView.bindFilter(new UserFilterEvent(filterEvent));
        }
    }

    /**
     * Stores a copy so that later changes to the view's event object do not affect it. The copy is
     * then posted to EventBus subscribers and the panel is closed.
     */
    private void onFilterChanged(UserFilterEvent event) {
        filterEvent =  new UserFilterEvent(event);
        EventBus.getDefault().post(filterEvent);

        if (isFilterShowing()) {
            hideFilter();
        }
    }

    /**
     * For example, with tabHeight 120 and percent 0.5 the bar gets height 60, top padding -60 and
     * alpha 0.5, so it appears to slide down from above. The layout params object is created once
     * and reused.
     */
    private void setFilterHeight(float percent) {
        if (filterLayoutParams == null) {
            filterLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, tabHeight);
        }
        // At exactly 0 the bar is set to GONE instead of being kept visible at zero height.
        if (percent != 0) {
            filterLayoutParams.height = (int) (tabHeight * percent);
            filterInfoLayout.setLayoutParams(filterLayoutParams);
            filterInfoLayout.setPadding(0, (int) -(tabHeight -  tabHeight * percent), 0, 0);
            filterInfoLayout.setAlpha(percent);
            filterInfoLayout.setVisibility(View.VISIBLE);
        } else {
            filterLayoutParams.height = 0;
            filterInfoLayout.setLayoutParams(filterLayoutParams);
            filterInfoLayout.setVisibility(View.GONE);

        }
        // The divider fades with the same percent.
        divider.setAlpha(percent);
    }

    /**
     * 恢复已保存的子Fragment，没有则新建
     */
    private void restoreFragments(Bundle savedInstanceState) {
        // Each lookup is wrapped on its own, so one failed restore still lets the other page be
        // restored. A missing or failed page is created new.
        BaseFragment recommendFragment = null;
        BaseFragment customFragment = null;

        if (savedInstanceState != null) {
            try {
                recommendFragment = (RecommendFragment) getChildFragmentManager().getFragment(
                        savedInstanceState, "U_RECOMMEND_FRAGMENT_KEY");
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            try {
                customFragment = (UserListFragment) getChildFragmentManager().getFragment(
                        savedInstanceState, "U_FILTER_FRAGMENT_KEY");
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        if (recommendFragment == null) {
            recommendFragment = new RecommendFragment();
        }
        if (customFragment == null) {
            customFragment = new UserListFragment();
        }
        // The order must match the titles and the save keys used in onSaveState.
        pages[0] = recommendFragment;
        pages[1] = customFragment;
    }

    private void setFilterText(@NonNull String text) {
        filterInfoText.setText(text);
    }

    private void onTabClicked(int position) {
        // Tapping the current tab scrolls it to the top unless the panel is open. Tapping the
        // other tab closes the panel first and then smooth-scrolls to it.
        final boolean panelShowing = isFilterShowing();
        if (position == viewPager.getCurrentItem()) {
            if (!panelShowing) {
                refreshCurrentTab();
            }
        } else {
            // 切换到另一个页面
            if (panelShowing) {
                hideFilter();
            }
            selectPage(position, true);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Forwards to the current page, passing the pager's current index rather than the incoming
        // position.
        BaseFragment fragment = pages[viewPager.getCurrentItem() % pages.length];
        if (fragment instanceof ItemClickListener) {
            ((ItemClickListener) fragment).onItemClick(view, viewPager.getCurrentItem());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_u;
    }

    @Override
    protected void beforeInflate() {
        super.beforeInflate();
        // The host is cast here once; hideFilter and showFilter further cast it to MainActivity.
        activity = (BaseActivity) getActivity();
        filterEvent = new UserFilterEvent();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        // Pads the title bar so its content clears the status bar.
        applyStatusBarPadding(findView(R.id.title_bar));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters: pages must be filled before initViewPager builds the adapter, and
        // initTitleAndFilterInfo needs filterEvent from beforeInflate.
        restoreFragments(savedInstanceState);

        //初始化标题栏和筛选信息
        initTitleAndFilterInfo();

        // ViewPager和PagerTabIndicator
        initViewPager();

        selectPage(0, false);
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        BaseFragment recommendFragment = pages[0];
        BaseFragment customFragment = pages[1];

        // Only pages that report themselves saveable are stored, under the same keys
        // restoreFragments reads.
        try {
            if (recommendFragment != null && recommendFragment.isStateSaveable()) {
                getChildFragmentManager().putFragment(outState, "U_RECOMMEND_FRAGMENT_KEY",
                        recommendFragment);
            }
            if (customFragment != null && customFragment.isStateSaveable()) {
                getChildFragmentManager().putFragment(outState, "U_FILTER_FRAGMENT_KEY",
                        customFragment);
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releasing and clearing both fields makes the next view inflate a new panel from its own
        // stub.
        if (filterPanel != null) {
            filterPanel.release();
        }
        filterPanel = null;
        filterView = null;
    }

    @Override
    protected void performLazyLoad() {
        // The status bar tint is reapplied on each lazy load, and the current page is lazy-loaded
        // before the base class runs.
        updateStatusBarTint();

        final BaseFragment fragment = pages[viewPager.getCurrentItem() % pages.length];
        if (fragment != null) {
            fragment.tryLazyLoad();
        }

        super.performLazyLoad();
    }

    @Override
    public void onClick(View v) {
        // Briefly disabling the view absorbs double taps on the filter bar.
        ViewUtils.disableClickTemporarily(v);
        switch (v.getId()) {
            case R.id.layout_filter_info:
            case R.id.hs_filter_info:
            case R.id.tv_filter_info:
                // The filter bar toggles the panel only while tab 1 is current.
                if (viewPager.getCurrentItem() == 1) {
                    if (isFilterShowing()) {
                        hideFilter();
                    } else {
                        showFilter();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onMemberPaySuccessEvent(StatusEvent event) {
        if (event.isActive()) {
            resetFilterView();
        }
    }

    @Override
    public boolean interceptBackPress() {
        if (viewPager != null) {
            final int currentPage = viewPager.getCurrentItem() % pages.length;
            final BaseFragment fragment = pages[currentPage];
            if (fragment != null && fragment.interceptBackPress()) {
                return true;
            }
        }

        if (isFilterShowing()) {
            hideFilter();
        } else {
            return super.interceptBackPress();
        }
        return true;
    }

    @Override
    public void onInvisible() {
        // Passes invisibility on to the current page and closes any open panel.
        super.onInvisible();

        final BaseFragment page = pages[viewPager.getCurrentItem() % pages.length];
        if (page != null) {
            page.onInvisible();
        }
        if (isFilterShowing()) {
            hideFilter();
        }
    }

    /**
     * Clamps to 0..1; for example, -0.2 becomes 0 and hides the bar.
     */
    public void setPanelProgress(float offset) {
        if (offset < 0) {
            offset = 0;
        } else if (offset > 1) {
            offset = 1;
        }
        setFilterHeight(offset);
    }
}
