package com.alvevo.international;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The app's activity stack, oldest first, kept by the lifecycle callbacks App registers.
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {

    private static final AppManager INSTANCE = new AppManager();

    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public static AppManager getComponent() { return INSTANCE; }

    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    /** A copy of the stack, oldest first, safe to iterate while activities finish. */
    public Iterable<Activity> getActivities() {
        return new ArrayList<>(activityStack);
    }

    /**
     * The topmost activity, or null. Typed by the caller (the app's screens are all BaseActivity),
     * so that this class stands apart from the screens.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T getTopActivity() {
        return activityStack.isEmpty() ? null : (T) activityStack.peek();
    }

    public <T extends Activity> T getCurrentActivity() { return getTopActivity(); }

    public <T extends Activity> T currentActivity() { return getTopActivity(); }

    /** The top activity as a Context, else the application. */
    public Context getTopContext() {
        Activity top = activityStack.isEmpty() ? null : activityStack.peek();
        return top != null ? top : App.instance;
    }

    /** The activity below the topmost one, or null. */
    public Activity getPreviousActivity() {
        int size = activityStack.size();
        return size > 1 ? activityStack.get(size - 2) : null;
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes the activities above the topmost instance of to, from the top down, when an
     * instance of from is among them; so back from from lands on to.
     */
    public void finishBetween(Class<?> from, Class<?> to) {
        ArrayList<Activity> above = new ArrayList<>();
        boolean hasFrom = false;
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.getClass() == to) {
                if (hasFrom) {
                    for (Activity doomed : above) {
                        finishActivity(doomed);
                    }
                }
                return;
            }
            hasFrom |= activity.getClass() == from;
            above.add(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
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
}
