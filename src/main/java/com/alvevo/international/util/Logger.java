/*
 * Writes to the Android log in String.format style, either under the fixed app tag through the
 * static methods or under a caller's tag through a Tagged instance whose methods return itself for
 * chaining. Every method runs its message through format, which does not throw on a bad pattern: a
 * pattern that String.format rejects falls back to the raw text with the args appended.
 */
package com.alvevo.international.util;

import android.util.Log;

import java.util.Locale;

/**
 * Log helpers, String.format style: the message is the format and the args are optional.
 */
public final class Logger {

    private static final String TAG = "alvevo";

    private Logger() {
    }

    /** A logger writing under the given tag. */
    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    /** Logs under one tag. */
    public static final class Tagged {

        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public Tagged log(String fmt, Object... args) {
            Log.d(tag, format(fmt, args));
            return this;
        }

        public Tagged info(String fmt, Object... args) {
            Log.i(tag, format(fmt, args));
            return this;
        }

        public Tagged debug(String fmt, Object... args) {
            Log.d(tag, format(fmt, args));
            return this;
        }
    }

    private static String format(String fmt, Object... args) {
        // With no args, or a null pattern, the text is logged as it is, so a literal % in a plain
        // message does no harm; a null pattern is logged as "null".
        if (args == null || args.length == 0 || fmt == null) {
            return String.valueOf(fmt);
        }
        try {
            // Locale.US keeps digits and decimal separators independent of the device locale.
            return String.format(Locale.US, fmt, args);
        } catch (RuntimeException e) {
            // For example, format("a %d", "x") throws on the type mismatch and logs "a %d x"
            // instead.
            StringBuilder sb = new StringBuilder(fmt);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    public static void info(String fmt, Object... args) {
        Log.i(TAG, format(fmt, args));
    }

    public static void debug(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void log(String fmt, Object... args) { debug(fmt, args); }

    public static void d(String fmt, Object... args) { debug(fmt, args); }

    public static void println(String fmt, Object... args) { debug(fmt, args); }

    public static void logFormat(String fmt, Object... args) { debug(fmt, args); }

    public static void warn(String fmt, Object... args) {
        Log.w(TAG, format(fmt, args));
    }

    public static void error(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args));
    }

    public static void e(String fmt, Object... args) { error(fmt, args); }

    public static void error(Throwable t, String fmt, Object... args) {
        Log.e(TAG, format(fmt, args), t);
    }

    /**
     * The throwable's toString is the message; there is no format pattern here.
     */
    public static void logThrowable(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
