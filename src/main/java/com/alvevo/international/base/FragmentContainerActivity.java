/*
 * Activity that hosts one BaseFragment named in its intent. shouldFinishOnCreate reads the
 * fragment class and animation code. initViews builds a full-size FrameLayout container and adds
 * the fragment there unless the FragmentManager already holds one. createFragment builds the
 * fragment by reflection, with the "data" bundle as its arguments. Back presses, pauses and
 * resumes are passed on to the fragment as interceptBackPress, onInvisible and tryLazyLoad.
 */
package com.alvevo.international.base;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvevo.international.R;

import java.lang.reflect.InvocationTargetException;

/** 用于展示Fragment的容器Activity， 注意：默认不开启滑动删除页面功能 **/

public class FragmentContainerActivity extends BaseActivity implements TitleProvider {

    /**
     * Read from the "anim" extra; onBackPressed maps 3, 0 and 1 to their own exit animations and
     * any other value to the left fade.
     */
    @FragmentActivityHelper.TRANSITION_ANIM
    private int transitionAnim;

    private BaseFragment fragment;
    Class<? extends BaseFragment> fragmentClass;

    /**
     * A "style" extra of -1 (absent) or 0 leaves the theme unchanged; other values go to setTheme.
     */
    @Override
    protected void applyStyle() {
        super.applyStyle();
        int style = getIntent().getIntExtra("style", -1);
        if (style != -1 && style != 0) {
            setTheme(style);
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // transitionAnim 0 means no transition, and the page then has no swipe back either, as the
        // class note says.
        // Read from the intent: this runs during super.onCreate, before transitionAnim is set.
        return getIntent().getIntExtra("anim", 0) != 0;
    }

    /**
     * Returns true, finishing the page, unless startFromInternal is true and a class was supplied;
     * an intent without the class extra, for example, finishes. Also loads fragmentClass and
     * transitionAnim for later steps.
     */
    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstance) {
        fragmentClass = (Class<? extends BaseFragment>) getIntent().getSerializableExtra("class");
        transitionAnim = getIntent().getIntExtra("anim", 0);
        return !(getIntent().getBooleanExtra("startFromInternal", false) && fragmentClass != null);
    }

    @Override
    protected void initViews(Bundle savedInstance) {
        FrameLayout fragmentLayout = new FrameLayout(this);
        fragmentLayout.setId(R.id.layout_fragment_container);
        // A fragment is created and added only when the lookup by container id returns null.
        setContentView(fragmentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A recreated activity gets its fragment back from the FragmentManager, so it is reused
        // rather than added twice.
        fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
        if (fragment == null) {
            fragment = createFragment();
            getSupportFragmentManager().beginTransaction()
                    .setTransition(0)
                    .add(R.id.layout_fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public String getPageUid() {
        // A null fragment fails instanceof and falls through as well.
        if (fragment instanceof TitleProvider) {
            return ((TitleProvider) fragment).getPageUid();
        }
        // "ignore" is returned when the fragment provides no uid of its own.
        return "ignore";
    }

    /**
     * Needs a public no-arg constructor. The arguments bundle gets the fragment's class loader so
     * its parcelable contents can be read, and every reflection failure is rethrown as an
     * unchecked Fragment.InstantiationException.
     */
    @NonNull
    private BaseFragment createFragment() {
        try {
            BaseFragment baseFragment = fragmentClass.getConstructor().newInstance();
            Bundle args = getIntent().getBundleExtra("data");
            if (args != null) {
                args.setClassLoader(baseFragment.getClass().getClassLoader());
                baseFragment.setArguments(args);
            }
            return baseFragment;
        } catch (java.lang.InstantiationException e) {
            throw new Fragment.InstantiationException("Unable to instantiate fragment " + fragmentClass.getName() + ": make sure class name exists, is public, and has an empty constructor that is public", e);
        } catch (IllegalAccessException e) {
            throw new Fragment.InstantiationException("Unable to instantiate fragment " + fragmentClass.getName() + ": make sure class name exists, is public, and has an empty constructor that is public ", e);
        } catch (NoSuchMethodException e) {
            throw new Fragment.InstantiationException("Unable to instantiate fragment " + fragmentClass.getName() + ": could not find Fragment constructor", e);
        } catch (InvocationTargetException e) {
            throw new Fragment.InstantiationException("Unable to instantiate fragment " + fragmentClass.getName() + ": calling Fragment constructor caused an exception", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * The content view is built in code by initViews instead of from a layout.
     */
    @Override
    protected int getLayoutId() {
        return -1;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance; if it consumes the press, the activity neither
        // closes nor animates.
        if (fragment == null || !fragment.interceptBackPress()) {
            super.onBackPressed();
            switch (transitionAnim) {
                case 3:
                    activity.fadeDownOutTransition();
                    break;
                case 0:
                    activity.noTransition();
                    break;
                case 1:
                    activity.fadeAlphaOutTransition();
                    break;
                default:
                    activity.fadeLeftTransition();
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the fragment's visible pass so the next resume runs onVisible again.
        if (fragment != null) fragment.onInvisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the fragment's lazy-load pass, which retries until the fragment itself is
        // resumed.
        if (fragment != null) fragment.tryLazyLoad();
    }
}
