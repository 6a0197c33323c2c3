/*
 * Hosts three HeartFragment tabs in a ViewPager with a tab indicator, kept in a fixed array and
 * each told its position through setType. restoreFragments runs from shouldFinishOnCreate and
 * fills the array with fragments saved by onSaveInstanceState, creating new ones for any missing
 * key; setupViewPager and selectPage read that array. The starting tab comes from the
 * "initFragmentIndex" extra, both on creation and in onNewIntent, and selecting the tab already
 * shown scrolls its list to the top instead. Back from a shortcut launch either finishes
 * activities down to MainActivity or starts MainActivity.
 */
package com.alvevo.international.business.msg.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.alvevo.international.AppManager;
import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.BaseFragment;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.SafeFragmentPagerAdapter;
import com.alvevo.international.widget.PagerTabIndicator;

/**
 * Hearts screen with three tabs: received, mutual and sent.
 */
public class HeartActivity extends BaseActivity {
    private ViewPager viewPager;
    /**
     * Tab to show first; set from the intent extra and defaulting to 0.
     */
    private int initialIndex = 0;
    /**
     * Filled by restoreFragments before the pager reads it; index 0, 1 and 2 match the title order
     * in setupViewPager.
     */
    private HeartFragment[] fragments = new HeartFragment[3];

    private void setFragmentIndex(HeartFragment fragment, int index) {
        fragment.setType(index);
    }

    /**
     * Each lookup has its own try, so one failed restore does not lose the other two.
     */
    private void restoreFragments(Bundle savedInstanceState) {
        HeartFragment toMeFragment = null;
        HeartFragment betweenFragment = null;
        HeartFragment fromMeFragment = null;

        if (savedInstanceState != null) {
            try {
                toMeFragment = (HeartFragment) getSupportFragmentManager().getFragment(savedInstanceState, "FRAGMENT_TOME_KEY");
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            try {
                betweenFragment = (HeartFragment) getSupportFragmentManager().getFragment(savedInstanceState, "FRAGMENT_BOTH_KEY");
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            try {
                fromMeFragment = (HeartFragment) getSupportFragmentManager().getFragment(savedInstanceState, "FRAGMENT_FROM_ME_KEY");
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        if (toMeFragment == null) {
            toMeFragment = new HeartFragment();
        }
        if (betweenFragment == null) {
            betweenFragment = new HeartFragment();
        }
        if (fromMeFragment == null) {
            fromMeFragment = new HeartFragment();
        }

        // The index is set again even on restored fragments, so each fragment's type always
        // matches its array slot.
        setFragmentIndex(toMeFragment, 0);
        setFragmentIndex(betweenFragment, 1);
        setFragmentIndex(fromMeFragment, 2);

        fragments[0] = toMeFragment;
        fragments[1] = betweenFragment;
        fragments[2] = fromMeFragment;

        // Does nothing while viewPager is still null; setupViewPager applies initialIndex itself.
        selectPage(initialIndex, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupViewPager() {
        // Tapping the title bar scrolls the current tab to the top; the modulo keeps the index
        // inside the array.
        ClickTouchListener.attach(findViewById(R.id.title_bar),
                position -> fragments[viewPager.getCurrentItem() % fragments.length].scrollToTop(16));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit equal to the tab count keeps all three fragments alive while swiping.
        viewPager.setOffscreenPageLimit(fragments.length);
        viewPager.setAdapter(new SafeFragmentPagerAdapter(getSupportFragmentManager()) {
            private int[] titleResIds = {
                    R.string.heart_sub_to_me,
                    R.string.heart_sub_both,
                    R.string.heart_sub_from_me
            };

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title = getResources().getString(titleResIds[position]);
                return title;
            }
        });
        viewPager.setCurrentItem(initialIndex, false);

        PagerTabIndicator indicator = (PagerTabIndicator) findViewById(R.id.pager_indicator);
        indicator.setViewPager(viewPager);
        // Every tab click goes through selectPage, so clicking the current tab scrolls it to the
        // top.
        indicator.setClickInterceptor((v, position) -> {
            selectPage(position, true);
            return false;
        });
    }

    /**
     * Index must be 0 to 2, since it indexes fragments directly.
     */
    public void selectPage(int index, boolean scrollIfNeeded) {
        if (viewPager != null) {
            if (viewPager.getCurrentItem() == index) {
                fragments[index].scrollToTop(16);
            } else {
                viewPager.setCurrentItem(index, scrollIfNeeded);
            }
        }
    }

    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        initialIndex = getIntent().getIntExtra("initFragmentIndex", initialIndex);
        restoreFragments(savedInstanceState);
        return false;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        setupViewPager();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_heart;
    }

    /**
     * Returns true for a normal launch; for a shortcut launch it finishes the activities between
     * this screen and MainActivity and returns true only when the previous activity is
     * MainActivity, otherwise false.
     */
    protected boolean handleShortcutExit() {
        boolean result = true;
        if (activityFrom.equals("fromShortcut")) {
            Activity mainActivity
                    = AppManager.getInstance().getPreviousActivity();
            if (mainActivity != null
                    && mainActivity.getClass() == MainActivity.class) {
                com.alvevo.international.AppManager.getInstance().finishBetween(getClass(), MainActivity.class);
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // When no MainActivity sits behind a shortcut launch, MainActivity is started instead of a
        // plain back; the transition runs in both cases.
        if (!handleShortcutExit()) {
            MainActivity.start(this, 1, true);
        } else {
            super.onBackPressed();
        }
        fadeLeftTransition();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Selects the index carried by the new intent, keeping the current one when it is absent.
        initialIndex = intent.getIntExtra("initFragmentIndex", initialIndex);
        selectPage(initialIndex, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null or not-yet-added fragments are skipped, and restoreFragments then creates fresh
        // ones.
        BaseFragment f1 = fragments[0];
        BaseFragment f2 = fragments[1];
        BaseFragment f3 = fragments[2];

        // Only fragments passing isAdded() are saved, under the same keys restoreFragments reads.
        if (f1 != null && f1.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "FRAGMENT_TOME_KEY", f1);
        }
        if (f2 != null && f2.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "FRAGMENT_BOTH_KEY", f2);
        }
        if (f3 != null && f3.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "FRAGMENT_FROM_ME_KEY", f3);
        }
    }
}
