/*
 * Tracks live activities in creation order by listening to application lifecycle events, so a
 * swiping screen can find the one beneath it. After registerCallbacks, each created activity is
 * appended to a shared vector and removed when destroyed; the other callbacks do nothing. Lookups
 * return the entry just before a given activity, or the second-to-last entry when none is given.
 */
package com.allaren.swipeback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.Vector;

public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    /**
     * Single shared instance; registerCallbacks must be called on it before the stack holds
     * anything.
     */
    private static ActivityStack INSTANCE = new ActivityStack();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    private Vector<Activity> activities = new Vector<>();

    @Nullable
    public Activity getPreviousActivity(Activity activity) {
        Activity pre = null;
        if (activity == null) {
            pre = getPenultimateActivity();
        } else {
            // An index of 0 (bottom of the stack) or -1 (not tracked) yields null; e.g. with [A,
            // B, C], passing C returns B and passing A returns null.
            int index = activities.indexOf(activity);
            if (index >= 1) {
                pre = activities.get(index - 1);
            }
        }

        return pre;
    }

    public synchronized void registerCallbacks(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public Activity getPenultimateActivity() {
        return activities.size() > 1 ? activities.get(activities.size() - 2) : null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Duplicates are skipped, so each activity is listed at most once.
        if (activities.indexOf(activity) == -1) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
