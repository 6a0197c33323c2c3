package com.alvevo.international;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.allaren.bitmap.BitmapUtils;
import com.allaren.swipeback.ActivityStack;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.global.WarmupManager;
import com.alvevo.international.model.event.ToggleEvent;
import com.alvevo.international.util.analytics.Tracker;
import com.alvevo.international.util.common.DateTicker;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: holds the app-wide context and the string helpers the code calls statically.
 */
public class App extends Application {

    public static App instance;
    public static Context context;
    public static Context appContext;

    private static int startedActivities;

    /** Ticks every second for the whole run: the code-resend countdowns and the community clock wait for it. */
    private DateTicker dateTicker;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = appContext = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) {
                if (startedActivities++ == 0) {
                    EventBus.getDefault().post(new ToggleEvent(true));
                }
            }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) {
                if (--startedActivities == 0) {
                    EventBus.getDefault().post(new ToggleEvent(false));
                }
            }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        registerActivityLifecycleCallbacks(AppManager.getInstance());
        ActivityStack.getInstance().registerCallbacks(this);
        ImageOptions imageOptions = new ImageOptions();
        imageOptions.init(this);
        imageOptions.configureDisplayOptions();
        BitmapUtils.init(this);
        dateTicker = new DateTicker(1000);
        dateTicker.start();
        Tracker.initialize(this);
        WarmupManager.clearCaches();
    }

    public void addTickListener(DateTicker.TickListener listener) {
        dateTicker.addListener(listener);
    }

    public void removeTickListener(DateTicker.TickListener listener) {
        dateTicker.removeListener(listener);
    }

    /** True while one of the app's activities is started. */
    public static boolean isForeground() {
        return startedActivities > 0;
    }

    /** The string of resId, formatted with args when there are any. */
    public static String getResString(int resId, Object... args) {
        return args.length == 0 ? instance.getResources().getString(resId) : instance.getResources().getString(resId, args);
    }

    public static String getStr(int resId, Object... args) { return getResString(resId, args); }

    public static String formatString(int resId, Object... args) { return getResString(resId, args); }

    public static String getStringRes(int resId, Object... args) { return getResString(resId, args); }

    public static String resString(int resId, Object... args) { return getResString(resId, args); }

    public static String getStringFormat(int resId, Object... args) { return getResString(resId, args); }
}
