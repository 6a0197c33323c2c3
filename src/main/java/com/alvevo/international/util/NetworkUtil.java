/*
 * Reports whether the device has a connected network and of what kind, from ConnectivityManager's
 * active network info. getNetworkType asks the system on each call and stores the answer in a
 * shared volatile field; getCachedNetworkType returns that stored answer without asking again, so
 * it stays as it was until getNetworkType runs once more.
 */
package com.alvevo.international.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity queries.
 */
public final class NetworkUtil {

    public enum NetworkType { NONE, WIFI, MOBILE, OTHER }

    private static volatile NetworkType cachedType;

    private NetworkUtil() {
    }

    private static NetworkInfo activeInfo(Context context) {
        // The application context is used, so any Context passed in works; a null manager counts
        // as no network.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == NetworkType.WIFI;
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        NetworkType type;
        // A network that exists but is not connected counts as NONE; types other than wifi or
        // mobile fall to OTHER.
        if (info == null || !info.isConnected()) {
            type = NetworkType.NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = NetworkType.WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            type = NetworkType.MOBILE;
        } else {
            type = NetworkType.OTHER;
        }
        cachedType = type;
        return type;
    }

    /** The type last seen, asking the system the first time. */
    public static NetworkType getCachedNetworkType(Context context) {
        NetworkType type = cachedType;
        return type != null ? type : getNetworkType(context);
    }
}
