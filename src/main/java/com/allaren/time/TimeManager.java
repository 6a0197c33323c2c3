/*
 * Keeps a lazily created, process-wide estimate of server time. After syncServerTime it adds a
 * stored offset to the monotonic time since boot, so later changes to the device clock do not move
 * it. Before any sync, and after a sync with 0, it falls back to the device clock. Each sync also
 * saves the boot time and the offset to preferences when a context is set.
 */
package com.allaren.time;

import android.content.Context;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.Date;

public class TimeManager {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile TimeManager instance;

    private Context context;
    private boolean timeSynced;//是否标记同步
    private long timeDifference;//时间差

    private Date cachedDate = new Date();
    private Calendar cachedCalendar = Calendar.getInstance();

    private TimeManager() {
    }

    public static TimeManager getInstance() {
        if (instance == null) {
            synchronized (TimeManager.class) {
                if (instance == null) {
                    instance = new TimeManager();
                }
            }
        }
        return instance;
    }


    /**
     * A serverTime of 0 counts as no value: state is left untouched and 0 is returned. Example:
     * serverTime 1,000,000 at 200 ms since boot stores an offset of 999,800, so at 700 ms since
     * boot getServerTime returns 1,000,500.
     */
    public synchronized long syncServerTime(long serverTime) {
        if (serverTime == 0) {
            return 0;
        }
        // 服务器时间 - 开机后经过的时间
        timeDifference = serverTime - SystemClock.elapsedRealtime();
        timeSynced = true;

        if (context != null) {
            // Boot time on the wall clock: current device time minus the time since boot.
            long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            SharedPrefsUtils.saveLong(context, "TimeConfig",
                    "bootTime", bootTime);
            // sharedPreferences里存储的是服务器时间跟开机后经过时间的差值
            SharedPrefsUtils.saveLong(context, "TimeConfig",
                    "differenceTime", timeDifference);
        }
        return serverTime;
    }

    /**
     * Returns the same Calendar on every call, updated in place, so a caller that keeps it must
     * copy it first.
     */
    public synchronized Calendar getCalendar() {
        cachedCalendar.setTimeInMillis(getServerTime());
        return cachedCalendar;
    }

    public long setServerTime(long serverTime) { return syncServerTime(serverTime); }

    public Date getServerDate() { return getDate(); }

    /**
     * Updates and returns one shared Date instead of a new one, so a kept reference changes on the
     * next call.
     */
    public Date getDate() {
        cachedDate.setTime(getServerTime());
        return cachedDate;
    }

    /**
     * elapsedRealtime keeps counting through sleep and ignores clock changes, so the offset holds
     * until the next reboot.
     */
    public synchronized long getServerTime() {
        if (!timeSynced) {
            return System.currentTimeMillis();
        }
        return timeDifference + SystemClock.elapsedRealtime();
    }
}
