package com.alvevo.international.global;

import com.alvevo.international.base.adapter.BaseRecyclerAdapter;

/**
 * Build-wide settings. The base URLs are read from system properties so that a run or a test can
 * point the app at another server (the README's start and the tests point them at the stub server).
 */
public final class GlobalConfig {

    private static final String DEFAULT_API_BASE_URL = "https://test.intl.api.example/";

    private GlobalConfig() {
    }

    private static String setting(String key, String defaultValue) {
        String value = System.getProperty(key);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /** The app server's base URL; ends with "/". */
    public static String getApiBaseUrl() {
        return setting("alvevo.api.base", DEFAULT_API_BASE_URL);
    }

    /** The web base of the FAQ pages; ends with "/". */
    public static String getAltApiBaseUrl() {
        return setting("alvevo.web.base", getApiBaseUrl());
    }

    /** The third-party GIF API's base; ends with "/". */
    public static String getGifApiBaseUrl() {
        return setting("alvevo.gif.base", "https://open-api.dongtu.com:1443/");
    }

    /** The geocoding API's base; ends with "/". */
    public static String getGeocoderBaseUrl() {
        return setting("alvevo.geocoder.base", "https://maps.googleapis.com/");
    }

    /**
     * Called when the API host cannot be resolved. There is one API host (the setting above), so
     * there is no other host to fall back to: the failed request reports its error as it is.
     */
    public static void onUnknownHost() {
    }

    /**
     * The load-more listener the list adapters start with. There is none app-wide: each list
     * screen sets itself as the listener when it binds its adapter (BaseStateListActivity,
     * BaseStateListFragment).
     */
    public static <T> T getLoadMoreListener() {
        return null;
    }

    public static boolean isDebug() {
        return Boolean.parseBoolean(System.getProperty("alvevo.debug", "false"));
    }

    /** Build-wide item listeners of the post lists; this build sets none. */
    public static <T> BaseRecyclerAdapter.OnItemClickListener<T> getPostClickListener() {
        return null;
    }

    public static <T> BaseRecyclerAdapter.OnItemLongClickListener<T> getAdapterConfig() {
        return null;
    }

    /** Build-wide display and footer styles of the lists; 0 keeps the adapters' own. */
    public static int getDisplayConfig() {
        return 0;
    }

    public static int getFooterStyle() {
        return 0;
    }

    /** The item click listener list adapters share app-wide: none, each screen sets its own taps. */
    public static BaseRecyclerAdapter.OnItemClickListener getClickListener() {
        return null;
    }

    /** The click listener of album photos, like getClickListener. */
    public static BaseRecyclerAdapter.OnItemClickListener getImageClickListener() {
        return getClickListener();
    }

    /** Whether screens open with shared-element transitions. */
    public static boolean isTransitionEnabled() {
        return Boolean.parseBoolean(System.getProperty("alvevo.transitions", "true"));
    }
}
