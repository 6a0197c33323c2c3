package com.alvevo.international.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alvevo.international.R;

/**
 * Status bar colour, translucency, icon mode and the padding under it.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    // ---- what the device supports ----

    /** Dark icons are impossible here, so a fixed bar colour is used: below API 23 and neither MIUI nor Flyme. */
    public static boolean isLightModeUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !isMiui() && !isFlyme();
    }

    public static boolean isMiui() {
        return false;
    }

    public static boolean isFlyme() {
        return false;
    }

    public static boolean isImmersiveSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    // ---- translucent bar ----

    /** Draws the content under a transparent status bar. */
    public static void setTranslucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setTranslucent(Activity activity, boolean translucent) {
        if (translucent) {
            setTranslucentStatusBar(activity);
        }
    }

    // ---- padding ----

    /** Adds the status bar height to the top padding of view (and to a fixed height). */
    public static void addStatusBarPadding(Context context, View view) {
        if (view == null) {
            return;
        }
        int height = getStatusBarHeight(context);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
        if (view.getLayoutParams() != null && view.getLayoutParams().height > 0) {
            view.getLayoutParams().height += height;
        }
    }

    public static int getStatusBarHeight(Context context) {
        return DensityUtils.getStatusBarHeight(context);
    }

    // ---- colour ----

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    // ---- dark icons (light status bar) ----

    /**
     * Dark status bar icons on or off (API 23+). With remember, the decor view is tagged
     * R.id.light_status_bar so a toast can switch the mode off and back on while it shows.
     */
    public static boolean setStatusBarLightMode(Window window, boolean light, boolean remember) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        if (remember) {
            decor.setTag(R.id.light_status_bar, light);
        }
        return true;
    }

    public static void setLightMode(Activity activity, boolean light) {
        setStatusBarLightMode(activity.getWindow(), light, true);
    }

    public static void setLightStatusBar(Activity activity, boolean light) { setLightMode(activity, light); }

    public static void setLightStatusBar(Activity activity) { setLightMode(activity, true); }

}
