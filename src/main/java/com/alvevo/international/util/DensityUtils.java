/*
 * Gathers static helpers for px conversion, colour and range maths, image display boxes, device
 * and package queries, context unwrapping and intents. Many public methods are aliases that
 * forward to one implementation, so a change to dp2px, sizeOf, colorWithAlpha or getImageRect
 * reaches all of their aliases. Helpers without a Context argument read App.context through app()
 * and so depend on it being set.
 */
package com.alvevo.international.util;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;

import com.alvevo.international.App;
import com.alvevo.international.model.bean.DegreeBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Sizes, colours, list and device helpers used across the app. All static.
 */
public final class DensityUtils {

    /**
     * One shared evaluator serves every blendColor call; ArgbEvaluator holds no state between
     * calls.
     */
    private static final ArgbEvaluator ARGB = new ArgbEvaluator();

    private DensityUtils() {
    }

    private static Context app() {
        return App.context;
    }

    // ---- sizes ----

    public static int dp2px(Context context, float dp) {
        // Adds 0.5 before the cast to round to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28. For negative dp the cast truncates toward zero, so -10 dp gives -27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) { return dp2px(app(), dp); }

    public static int dpToPx(float dp) { return dp2px(dp); }

    public static int dpToPx(Context context, float dp) { return dp2px(context, dp); }

    public static int dp(float dp) { return dp2px(dp); }

    public static int dp(Context context, float dp) { return dp2px(context, dp); }

    public static int dipToPx(float dp) { return dp2px(dp); }

    public static int dipToPx(Context context, float dp) { return dp2px(context, dp); }

    public static int dp2pxByApp(float dp) { return dp2px(dp); }

    public static int dp2pxByContext(Context context, int dp) { return dp2px(context, dp); }

    public static int scaleDp(int dp) { return dp2px(dp); }

    public static int sp2px(Context context, float sp) {
        // Uses the display's scaled density, so the result follows the user's font size setting;
        // unlike dp2px, the float is truncated, not rounded.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int spToPx(float sp) { return sp2px(app(), sp); }

    public static int spToPx(Context context, float sp) { return sp2px(context, sp); }

    public static int pxToDp(float px) {
        // Inverse of dp2px with the same rounding: 28 px at density 2.75 is about 10.18, plus 0.5
        // truncates to 10 dp.
        return (int) (px / app().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The emoticon size in px for a text of the given size: a little larger than the text. */
    public static int convert(Context context, float textSize) {
        // Example: a text size of 20 gives 20 * 1.2 + 0.5 = 24.5, truncated to 24.
        return (int) (textSize * 1.2f + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks the system dimension up by name; an id of 0 means it is not defined, and 24 dp is
        // used instead.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : dp2px(context, 24);
    }

    /** Warm-up: reads the display metrics once. */
    public static void init(Context context) {
        context.getResources().getDisplayMetrics();
    }

    // ---- lists ----

    public static <T extends Parcelable> ArrayList<T> toArrayList(List<T> list) {
        // Always returns a new ArrayList, empty for null, so the caller's list is never shared
        // with the result.
        return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
    }

    public static <T extends Parcelable> ArrayList<T> wrapList(List<T> list) { return toArrayList(list); }

    public static <T> ArrayList<T> listOf(T item) {
        ArrayList<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    public static List<String> toMutableList(List<String> list) {
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    public static List<String> toList(List<String> list) { return toMutableList(list); }

    public static int sizeOf(Collection<?> c) {
        // Null counts as empty, so callers can size a list without a null check.
        return c == null ? 0 : c.size();
    }

    public static int size(Collection<?> c) { return sizeOf(c); }

    public static int listSize(List<?> list) { return sizeOf(list); }

    // ---- colours and maths ----

    /** The colour with its alpha set to alpha (0..1). */
    public static int colorWithAlpha(int color, float alpha) {
        // The alpha is rounded, clamped to 0..255 and replaces the colour's own alpha: 0.5 gives
        // round(127.5) = 128, which is 0x80, and 1.5 is clamped to 255.
        int a = Math.max(0, Math.min(255, Math.round(255 * alpha)));
        return (color & 0x00FFFFFF) | (a << 24);
    }

    public static int withAlpha(int color, float alpha) { return colorWithAlpha(color, alpha); }

    public static int applyAlpha(int color, float alpha) { return colorWithAlpha(color, alpha); }

    public static int adjustAlpha(int color, float alpha) { return colorWithAlpha(color, alpha); }

    public static int blendColor(float fraction, int from, int to) {
        // Clamps the fraction to 0..1 before ArgbEvaluator mixes each channel, so values outside
        // that range return exactly from or to.
        return (Integer) ARGB.evaluate(Math.max(0f, Math.min(1f, fraction)), from, to);
    }

    public static int evaluateColor(float fraction, int from, int to) { return blendColor(fraction, from, to); }

    /** p clamped to [start,end], mapped linearly onto [from,to]. */
    public static double interpolate(double p, double start, double end, double from, double to) {
        // Example: p 15 on 10..20 normalises to 0.5, giving 50 on 0..100; p 25 clamps to 20 and
        // gives 100.
        return from + normalize(p, start, end) * (to - from);
    }

    /** p clamped to [start,end], as a fraction 0..1 of that range. */
    public static double normalize(double p, double start, double end) {
        // Clamps with the smaller and larger bound, so a reversed range also works: start 20, end
        // 10, p 12 gives (12 - 20) / (10 - 20) = 0.8. An empty range returns 0 instead of dividing
        // by zero.
        double c = Math.max(Math.min(start, end), Math.min(Math.max(start, end), p));
        return end == start ? 0 : (c - start) / (end - start);
    }

    // ---- image boxes ----

    /** The size w x h scaled, aspect kept, to fit inside maxWidth x maxHeight. */
    public static Rect calculateFitSize(int maxWidth, int maxHeight, int height, int width) {
        if (width <= 0 || height <= 0) {
            // A non-positive side means the image size is unknown, and the whole box is returned.
            return new Rect(0, 0, maxWidth, maxHeight);
        }
        // The smaller ratio wins so that both sides fit, and small images are scaled up just as
        // large ones are scaled down: 300 x 600 in a 150 x 240 box gives scale 0.4 and 120 x 240.
        // Each side is kept at least 1 px.
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return new Rect(0, 0, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)));
    }

    /** The display box of an image in the feed and in chat: at most 150 x 240 dp, at least 60 dp a side, aspect kept. */
    public static Rect getImageRect(int width, int height) {
        // Passes the arguments in calculateFitSize's order, height before width.
        Rect rect = calculateFitSize(dp2px(150f), dp2px(240f), height, width);
        int min = dp2px(60f);
        // Applies the 60 dp floor to each side after fitting, so at density 1 a 1000 x 100 image
        // fits to 150 x 15 and is then raised to 150 x 60.
        return new Rect(0, 0, Math.max(min, rect.width()), Math.max(min, rect.height()));
    }

    public static Rect createRect(int width, int height) { return getImageRect(width, height); }

    public static Rect calculateImageRect(int width, int height) { return getImageRect(width, height); }

    public static Rect getDisplayRect(int width, int height) { return getImageRect(width, height); }

    // ---- device and app ----

    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        // A missing service is treated as screen off.
        return pm != null && pm.isInteractive();
    }

    public static boolean isScreenLocked() {
        KeyguardManager km = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        // A missing service is treated as unlocked.
        return km != null && km.isKeyguardLocked();
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasExternalStorage() { return isExternalStorageAvailable(); }

    public static boolean isStorageWritable() { return isExternalStorageAvailable(); }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Both version getters go through this; a missing package gives null, which they turn
            // into 0 and an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** A stable id of this device for this app. */
    public static String getDeviceId(Context context) {
        // Reads ANDROID_ID from the system settings; null becomes an empty string, so callers can
        // concatenate or compare it without a check.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceKey(Context context) { return getDeviceId(context); }

    /** Device and app summary appended to feedback. */
    public static String getAppInfo(Context context) {
        return "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + "), " + Build.MANUFACTURER + " "
                + Build.MODEL + ", app " + getVersionName(context) + " (" + getVersionCode(context) + ")";
    }

    public static boolean isChinese() {
        // Matches on the language code only, so any zh locale counts, whatever its region or
        // script.
        return Locale.getDefault().getLanguage().startsWith("zh");
    }

    public static boolean isChineseLocale() { return isChinese(); }

    // ---- contexts ----

    public static Context getAppContext(Context context) {
        return context.getApplicationContext();
    }

    /** The activity behind the context (unwrapping ContextWrappers), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T getActivity(Context context) {
        // Activity is itself a ContextWrapper, so the check sits inside the loop; the walk stops
        // at the first base context that is not a wrapper and then returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (T) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static FragmentActivity getHost(Context context) { return getActivity(context); }

    public static FragmentActivity getLocationContext(Activity activity) { return (FragmentActivity) activity; }

    // ---- intents ----

    /** Opens the url in a browser; false when nothing handles it. */
    public static boolean openBrowser(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void openDownload(Activity activity, String url) {
        openBrowser(activity, url);
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Shows a chooser with no title, so the user picks the target app each time.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** The degree rows to list for a user's degree. */
    public static List<DegreeBean> expandDegrees(DegreeBean degree) {
        // Both results are immutable, so callers must copy the list before adding rows.
        return degree == null ? Collections.<DegreeBean>emptyList() : Collections.singletonList(degree);
    }
}
