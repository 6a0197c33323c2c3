/*
 * Sends error reports down one path. report writes the exception to the error log and then hands
 * it to reportSilently. The reportError, reportInvalidArgument and reportIllegalArgument helpers
 * wrap a message in an exception and call report.
 */
package com.alvevo.international.util.common;

import android.content.Context;
import android.util.Log;

public class CrashReporter {

    private static Boolean initialized = null;

    public static void init(Context context) {
    }

    public static void report(Exception e) {
        Log.e("bugly", e.getMessage(), e);

        reportSilently(e);
    }

    public static void reportSilently(Exception e) {
    }

    public static void reportError(String message) {
        report(new IllegalStateException(message));
    }

    public static void reportInvalidArgument(String message) {
        report(new IllegalArgumentException(message));
    }

    public static void reportIllegalArgument(String message) {
        report(new IllegalArgumentException(message));
    }
}
