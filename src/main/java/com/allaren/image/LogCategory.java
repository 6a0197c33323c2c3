package com.allaren.image;

import android.util.Log;

/**
 * Log categories of the loader, each switched on separately.
 */
public enum LogCategory {
    BASE, REQUEST, LARGE, TIME, CACHE;

    private volatile boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void log(String message) {
        if (enabled) {
            Log.d("ImageLoader", name() + ": " + message);
        }
    }
}
