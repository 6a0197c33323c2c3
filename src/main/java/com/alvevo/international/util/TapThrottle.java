package com.alvevo.international.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers when an action keyed by (owner, id) last ran, to skip repeats within a time window.
 */
public final class TapThrottle {

    private static final Map<Object, Map<Integer, Long>> MARKS = new WeakHashMap<>();

    private TapThrottle() {
    }

    /** True if the last mark of (owner, id) is less than ms ago; otherwise marks now and returns false. */
    public static synchronized boolean isRecent(Object owner, long ms, int id) {
        long now = SystemClock.elapsedRealtime();
        Map<Integer, Long> marks = MARKS.get(owner);
        Long last = marks == null ? null : marks.get(id);
        if (last != null && last > 0 && now - last < ms) {
            return true;
        }
        markTime(owner, now, id);
        return false;
    }

    public static boolean isRecent(Object owner, long ms) {
        return isRecent(owner, ms, 0);
    }

    public static void markNow(Object owner, int id) {
        markTime(owner, SystemClock.elapsedRealtime(), id);
    }

    /** Sets the mark of (owner, id); 0 resets it. */
    public static synchronized void markTime(Object owner, long time, int id) {
        Map<Integer, Long> marks = MARKS.get(owner);
        if (marks == null) {
            marks = new HashMap<>();
            MARKS.put(owner, marks);
        }
        marks.put(id, time);
    }
}
