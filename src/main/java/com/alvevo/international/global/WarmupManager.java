/*
 * Speeds up the first display of some screens by doing work ahead of time. clearCaches drops all
 * earlier preloads, runs app-wide initialisation on a worker thread, and starts one Preloader task
 * per fragment to read that fragment's cached list from ObjectCache. Each task's id is kept by
 * fragment class, and getCacheVersion hands it out only while Preloader reports it alive.
 */
package com.alvevo.international.global;

import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.alvevo.international.App;
import com.alvevo.international.business.community.ui.CommunityPostListFragment;
import com.alvevo.international.business.discovery.ui.DiscoverFragment;
import com.alvevo.international.business.discovery.ui.RecommendFragment;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.db.MessageCache;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.community.PostBean;
import com.alvevo.international.model.bean.discover.CarefullyCategoryBean;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.emoticon.EmojiHelper;
import com.allaren.preload.core.Preloader;

/**
 * 加速页面首次加载显示
 */
public class WarmupManager {

    /**
     * Maps each fragment class to the id that Preloader.preload returned for its task.
     */
    private static android.support.v4.util.ArrayMap<Class, Integer> classCache = new android.support.v4.util.ArrayMap<>();

    @MainThread
    public static void clearCaches() {
        // The map is cleared first so no class keeps an id from the previous round;
        // registerCacheLoaders at the end puts in the new ids.
        classCache.clear();

        Preloader.clearAll();

        ThreadUtils.runInBackground(() -> ThreadUtils.measureRunTime(WarmupManager::initializeApp));

        registerCacheLoaders();
    }

    @MainThread
    @Nullable
    public static int getCacheVersion(Class cls) {
        Integer value = classCache.get(cls);
        // -1 means no usable preload. Either the class was never registered, its id is negative,
        // or the task is no longer alive; in the last case the stale entry is removed so later
        // calls skip the check.
        if (value == null || value < 0) {
            return -1;
        }

        if (!Preloader.isAlive(value)) {
            classCache.remove(cls);
            return -1;
        }

        return value;
    }

    @WorkerThread
    private static void initializeApp() {
        // A single try covers every step, so a throw in any step is printed and the steps after it
        // are skipped.
        try {
            DensityUtils.init(App.context);
            MessageCache.resetSendingMessages();
            ProfileUtils.preloadAll();
            ProfileUtils.getDistricts();
            ProfileUtils.getOccupations();
            EmojiHelper.getInstance(App.context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @MainThread
    private static void registerCacheLoaders() {
        // Each task loads the list stored under the fragment's own cache key, typed to that
        // fragment's item bean.
        classCache.put(RecommendFragment.class, Preloader.preload(() -> {
            String key = RecommendFragment.getCacheKey();
            return ObjectCache.getInstance().getList(key, User.class);
        }));

        classCache.put(DiscoverFragment.class, Preloader.preload(() -> {
            String key = DiscoverFragment.getCacheKey();
            return ObjectCache.getInstance().getList(key, CarefullyCategoryBean.class);
        }));

        classCache.put(CommunityPostListFragment.class, Preloader.preload(() -> {
            String key = CommunityPostListFragment.getPostListCacheKey();
            return ObjectCache.getInstance().getList(key, PostBean.class);
        }));
    }
}
