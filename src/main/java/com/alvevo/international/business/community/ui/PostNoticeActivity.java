/*
 * Hosts two CommunityNoticeFragment pages in a ViewPager: type 0 on the comment tab and type 1 on
 * the admire tab. The opening tab is picked from unread counts before the views exist. Fragments
 * come back from saved state by key or are created fresh, and the pager adapter is attached 50 ms
 * after setup. The tab cursor position and the tab text colours follow page scrolling. currentPage
 * is the shared state that sends the back key, the message button and title bar taps to the
 * visible fragment.
 */
package com.alvevo.international.business.community.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.alvevo.international.App;
import com.alvevo.international.AppManager;
import com.alvevo.international.R;
import com.alvevo.international.api.MessageApi;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.BaseFragment;
import com.alvevo.international.base.BaseStateListFragment;
import com.alvevo.international.base.IndexListener;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.PageChangeStub;
import com.alvevo.international.util.common.SafeFragmentPagerAdapter;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.font.TextView;

public class PostNoticeActivity extends BaseActivity
    implements View.OnClickListener, ClickTouchListener.ItemClickListener {

    /**
     * Index of the visible page, 0 for comments and 1 for admires. It is set in
     * shouldFinishOnCreate before any view exists and updated in onPageSelected.
     */
    public int currentPage = 0;
    /**
     * Fixed order: slot 0 holds the comment fragment and slot 1 the admire fragment. Both are
     * filled by restoreFragments before the pager reads them.
     */
    private BaseFragment[] fragments = new BaseFragment[2];
    /**
     * Pixel sizes converted from dp, used to place the tab cursor.
     */
    private int tabWidth = DensityUtils.dp(68);
    private int tabSpacing = DensityUtils.dp(2);
    /**
     * -1 marks a colour not yet resolved; both are filled on first use in updateTabIndicator.
     */
    private int themeColor = -1;
    private int unselectedColor = -1;
    private TextView[] tabViews = new TextView[2];
    private View tabCursor, admireCountView;
    private ViewPager viewPager;

    @Override protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        int commentCount = MessageApi.getUnreadCommentCount();
        // Opens on the admire tab only when there are unread ups and no unread comments. For
        // example, 0 comments and 3 ups gives page 1, while 2 comments and 3 ups gives page 0.
        if (MessageApi.getUnreadUpCount() != 0 && commentCount == 0) {
            currentPage = 1;
        } else {
            currentPage = 0;
        }
        return super.shouldFinishOnCreate(savedInstanceState);
    }

    @Override protected void initViews(Bundle savedInstanceState) {
        // Fragments must be in the array before setupViews, because the pager adapter and click
        // handlers index into it.
        restoreFragments(savedInstanceState);
        setupViews();
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_post_notice;
    }

    @Override public void onBackPressed() {
        // When swipe-back is refused, back leads to MainActivity instead. The left fade runs in
        // both cases.
        if (!isSwipeBackEnabled()) {
            MainActivity.start(this, 0, true);
        } else {
            super.onBackPressed();
        }
        fadeLeftTransition();
    }

    @Override public void onClick(View v) {
        BaseFragment fragment;
        switch (v.getId()) {
            case R.id.btn_msg_box:
                // The modulo keeps the index inside the two-slot array.
                fragment = fragments[currentPage % fragments.length];
                if (fragment instanceof IndexListener) {
                    ((IndexListener) fragment).onIndexChanged(currentPage);
                }
                break;
            default:
                break;
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press, not a key repeat, is consumed when the visible fragment intercepts
        // it. Otherwise the default handling runs.
        return keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0
            && fragments[currentPage % fragments.length].interceptBackPress() ? true
            : super.onKeyDown(keyCode, event);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BaseFragment commentFragment = fragments[0];
        BaseFragment admirationFragment = fragments[1];
        // Only attached fragments are saved, since the fragment manager can only store added
        // fragments. The keys must match those read in restoreFragments.
        if (commentFragment != null && commentFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "COMMEND_FRAGMENT_KEY",
                commentFragment);
        }

        if (admirationFragment != null && admirationFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "ADMIRE_FRAGMENT_KEY",
                admirationFragment);
        }
    }

    private void restoreFragments(Bundle savedInstanceState) {
        CommunityNoticeFragment newCommentFragment = null;
        CommunityNoticeFragment newAdmirationFragment = null;
        if (savedInstanceState != null) {
            // Each lookup has its own try, so a failed restore of one fragment, such as a wrong
            // type, leaves the other alone. The missing one is then created new below.
            try {
                newCommentFragment = (CommunityNoticeFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, "COMMEND_FRAGMENT_KEY");
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            try {
                newAdmirationFragment = (CommunityNoticeFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, "ADMIRE_FRAGMENT_KEY");
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        if (newCommentFragment == null) {
            newCommentFragment = CommunityNoticeFragment.newInstance(0);
        }
        if (newAdmirationFragment == null) {
            newAdmirationFragment = CommunityNoticeFragment.newInstance(1);
        }

        fragments[0] = newCommentFragment;
        fragments[1] = newAdmirationFragment;
    }

    @SuppressLint("ClickableViewAccessibility") private void setupViews() {
        View messageButton = findViewById(R.id.btn_msg_box);
        messageButton.setOnClickListener(this);
        ViewUtils.setActionBarItemBackground(messageButton, true);
        ViewUtils.setDefaultScaleTouchFeedback(messageButton);

        View titleBar = findViewById(R.id.title_bar);
        ClickTouchListener.attach(titleBar, this);

        admireCountView = findViewById(R.id.view_admire_count);
        // The admire badge shows only while unread ups exist, and it is hidden as soon as any page
        // is selected.
        if (MessageApi.getUnreadUpCount() > 0) {
            admireCountView.setVisibility(View.VISIBLE);
        } else {
            admireCountView.setVisibility(View.GONE);
        }
        tabCursor = findViewById(R.id.tab_cursor);
        tabViews[0] = (TextView) findViewById(R.id.tab_comment);
        tabViews[1] = (TextView) findViewById(R.id.tab_admire);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 1 keeps the other of the two pages alive while off screen.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new PageChangeStub() {
            @Override public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
                // On the last page there is no page to the right, so the indicator is pinned fully
                // on it. Position 1 gives setScrollProgress(1, 0, 1), while position 0 with offset
                // 0.4 gives (0.4, 0, 1).
                if (position + 1 >= tabViews.length) {
                    setScrollProgress(1, position - 1, position);
                } else {
                    setScrollProgress(positionOffset, position, position + 1);
                }
            }

            @Override public void onPageSelected(int position) {
                currentPage = position;
                admireCountView.setVisibility(View.GONE);
            }
        });
        // Places the indicator for a start on tab 1 before the pager has an adapter.
        if (currentPage != 0) {
            setScrollProgress(1, currentPage - 1, currentPage);
        }
        setupPagerAdapter();
    }

    private void setupPagerAdapter() {
        // The adapter is attached after a 50 ms delay and then jumps without animation to the tab
        // chosen in shouldFinishOnCreate.
        ThreadUtils.postToMainThreadDelayed(() -> {
            viewPager.setAdapter(
                new SafeFragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override public Fragment getItem(int position) {
                        return fragments[position];
                    }

                    @Override public int getCount() {
                        return fragments.length;
                    }
                });
            setCurrentTab(currentPage, false);
        }, 50);
    }

    @Override protected boolean isSwipeBackEnabled() {
        // When opened from a notification or shortcut, swipe-back is allowed only if MainActivity
        // is the top activity, in which case finishBetween is called on the activities in between.
        // Any other launch always allows it.
        if (activityFrom.equals("fromNotification") || activityFrom.equals("fromShortcut")) {
            Activity topActivity = AppManager.getInstance().getTopActivity();
            if (topActivity != null && topActivity.getClass() == MainActivity.class) {
                AppManager.getInstance().finishBetween(getClass(), MainActivity.class);
                return true;
            }
            return false;
        }
        return true;
    }

    private void updateTabIndicator(float positionOffset, int fromIndex, int toIndex) {
        if (themeColor == -1) {
            themeColor = App.instance.getResources().getColor(R.color.theme_color);
        }
        if (unselectedColor == -1) {
            unselectedColor = -5590337;
        }
        // Cursor x = (tabWidth + tabSpacing) * fromIndex + tabWidth * offset. From tab 0 at offset
        // 0.5 this is 34 dp.
        tabCursor.setTranslationX((tabWidth + tabSpacing) * fromIndex + tabWidth * positionOffset);
        // The tab being left fades from the theme colour to the unselected colour, and the target
        // tab does the reverse.
        tabViews[fromIndex].setTextColor(
            DensityUtils.evaluateColor(positionOffset, themeColor, unselectedColor));
        tabViews[toIndex].setTextColor(
            DensityUtils.evaluateColor(positionOffset, unselectedColor, themeColor));
    }

    public void setScrollProgress(float scrollProgress, int fromIndex, int toIndex) {
        // Clamps progress to the range 0 to 1 before it drives position and colour.
        if (scrollProgress < 0) {
            scrollProgress = 0;
        } else if (scrollProgress > 1) {
            scrollProgress = 1;
        }
        updateTabIndicator(scrollProgress, fromIndex, toIndex);
    }

    public void onTabAdmire(View view) {
        ViewUtils.disableClickTemporarily(view);
        setCurrentTab(1, true);
    }

    public void onTabComment(View view) {
        ViewUtils.disableClickTemporarily(view);
        setCurrentTab(0, true);
    }

    public void setCurrentTab(int position, boolean smoothScroll) {
        // Returns early before setupViews has found the pager, and does nothing when the tab is
        // already showing.
        if (viewPager == null) {
            return;
        }
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, smoothScroll);
        }
    }

    @Override public void onItemClick(int itemPosition) {
        // A title bar tap scrolls the visible page to the top, but only for list fragments.
        BaseFragment fragment = fragments[currentPage % fragments.length];
        if (fragment instanceof BaseStateListFragment) {
            ((BaseStateListFragment) fragment).scrollToTop(16);
        }
    }
}
