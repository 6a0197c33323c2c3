/*
 * Base fragment that inflates its layout in a final onCreateView, caches views by id and runs a
 * lazy-load cycle. setUserVisibleHint(true) or a host's tryLazyLoad reaches performLazyLoad once
 * the fragment is resumed. That call runs onLazyLoad once per created view and then the onVisible
 * hooks, and onInvisible rearms the cycle for the next showing. Registered ApiTask objects and any
 * EventBus registration are released in onDestroy.
 */
package com.alvevo.international.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.App;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.StatusBarUtils;
import com.alvevo.international.util.common.ThreadUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {

    public SparseArray tags = new SparseArray();

    protected View rootView;
    /**
     * Id-to-view cache filled by getCachedView; it is cleared whenever the view tree is replaced
     * or destroyed, so entries never outlive the rootView they came from.
     */
    protected final SparseArray<View> viewCache = new SparseArray<>(5);

    /**
     * Requests registered through addTask; onDestroy cancels every one not yet cancelled, then
     * empties the list.
     */
    protected List<ApiTask> tasks = new ArrayList<>();

    private boolean viewDestroyed;

    /**
     * Set in onDestroy; ends the 100 ms retry loop in tryLazyLoad.
     */
    private boolean fragmentDestroyed;


    /**
     * A value of zero or less skips inflation, and onCreateView then returns rootView as it
     * stands, which is null before the first inflate or after onDestroyView.
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * true until onLazyLoad has run for the current view; isLazyLoaded is true from
     * performLazyLoad until onInvisible.
     */
    protected boolean needLazyLoad = true;
    protected boolean isLazyLoaded;

    /**
     * When true, onCreateView registers this fragment with the default EventBus; an exception from
     * register, such as on a second onCreateView while still registered, is printed instead of
     * thrown.
     */
    protected boolean isEventBusEnabled() {
        return false;
    }

    protected void initViews() {

    }

    protected void applyStatusBarPadding(View content) {
        if (StatusBarUtils.isImmersiveSupported() && content != null) {
            StatusBarUtils.addStatusBarPadding(App.instance, content);
        }
    }


    /**
     * Returns null before inflation or after onDestroyView; the cast is unchecked, so a wrong T
     * fails only where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        beforeInflate();
        int layoutId = getLayoutId();
        if (layoutId > 0) {
            long star = System.currentTimeMillis();
            // A non-null rootView here means the view is being rebuilt without onDestroyView, so
            // cached views from the old tree are dropped.
            if (rootView != null) {
                Logger.tag("fragmentTast").log("rootView不为空 %s", this.getClass().getSimpleName());
                viewCache.clear();
            }

            rootView = inflater.inflate(layoutId, container, false);
            Logger.tag("fragmentTast").log("%s加载布局时间:%s", this.getClass().getSimpleName(), (System.currentTimeMillis() - star));
        }
        if (isEventBusEnabled()) {
            try {
                EventBus.getDefault().register(this);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        initViews();
        // Reset so the new view gets its own onLazyLoad on its next visible pass.
        viewDestroyed = false;
        needLazyLoad = true;
        isLazyLoaded = false;
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentDestroyed = false;
    }

    /**
     * Every id must exist under rootView, since the view from getCachedView is used without a null
     * check.
     */
    public void setOnClickListeners(View.OnClickListener listener, int... ids) {
        if (ids != null) {
            for (int id : ids) {
                View view = this.getCachedView(id);
                view.setOnClickListener(listener);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void addTask(ApiTask task) {
        this.tasks.add(task);
    }

    protected void removeTask(ApiTask task) {
        this.tasks.remove(task);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public boolean interceptBackPress() {
        return false;
    }

    /**
     * Only found views are cached; a missing id is searched again on every call.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findView(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return (T) view;
    }

    /**
     * When not resumed, rechecks every 100 ms until the fragment is resumed with a view, or is
     * destroyed. Example: made visible 250 ms before resume, the checks at 100 and 200 ms repost
     * and the one at 300 ms loads.
     */
    @CallSuper
    public void tryLazyLoad() {
        if (!isLazyLoaded) {
            if (isResumed()) {
                performLazyLoad();
            } else {
                ThreadUtils.postToMainThreadDelayed(() -> {
                    if (BaseFragment.this.getView() != null && BaseFragment.this.isResumed()) {
                        if (!isLazyLoaded) {
                            performLazyLoad();
                        }
                    } else if (!fragmentDestroyed) {
                        tryLazyLoad();
                    }
                }, 100L);
            }
        }
    }

    protected void onLazyLoad() {

    }

    /**
     * needLazyLoad stays false, so the next visible pass runs only onVisible, not onLazyLoad.
     */
    @CallSuper
    public void onInvisible() {
        isLazyLoaded = false;
        onPauseFragment();
    }

    /** Each time the page becomes visible, after the one-time onLazyLoad. */
    public void onVisible() {
        onUserVisible();
        onFragmentShown();
        onResumeRefresh();
    }

    public void onUserVisible() {
    }

    public void onFragmentShown() {
    }

    public void onResumeRefresh() {
    }

    /** Each time the page stops being visible. */
    public void onPauseFragment() {
    }

    public boolean isUserVisible() {
        return getUserVisibleHint();
    }

    public boolean isReady() {
        return isAdded() && getView() != null;
    }

    public boolean isVisibleToUser() {
        return isUserVisible() && isReady();
    }

    public boolean isStateSaveable() {
        return isAdded();
    }

    /** Called from onSaveInstanceState. */
    public void onSaveState(Bundle outState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the framework has written its own state into the same bundle.
        onSaveState(outState);
    }

    /**
     * Trace: the first pass, with needLazyLoad true, runs onLazyLoad, clears the flag, then calls
     * onVisible; later passes after onInvisible call onVisible alone. isLazyLoaded is set first,
     * so a tryLazyLoad from inside the hooks returns at once.
     */
    @CallSuper
    protected void performLazyLoad() {
        isLazyLoaded = true;
        if (needLazyLoad) {
            onLazyLoad();
            needLazyLoad = false;
        }
        onVisible();
    }

    public void fadeRightTransition() {
        android.support.v4.app.FragmentActivity act = getActivity();
        if (act != null && act instanceof BaseActivity) {
            ((BaseActivity) act).fadeRightTransition();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Hiding calls onInvisible only once onLazyLoad has run for this view and while isLazyLoaded
     * is set; showing starts tryLazyLoad, which may wait for resume.
     */
    @CallSuper
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (!needLazyLoad) {
                if (isLazyLoaded) onInvisible();
            }
        } else {
            tryLazyLoad();
        }
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Makes a pending lazy-load retry stop instead of reposting.
        fragmentDestroyed = true;
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        for (ApiTask task : tasks) {
            if (!task.isCancelled())
                task.cancelRequest();
        }
        tasks.clear();
        viewCache.clear();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        viewCache.clear();
        viewDestroyed = true;
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    protected void beforeInflate() {
    }

}
