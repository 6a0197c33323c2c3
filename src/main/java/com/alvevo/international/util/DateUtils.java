/*
 * Calendar helpers that compare timestamps by calendar year or day, find the start of a day,
 * format a duration as mm:ss, and test how many days one date falls after another. Server time and
 * the "now" calendar come from TimeManager. Every other Calendar is built with
 * Calendar.getInstance, so it uses the device's default time zone and locale. Each helper makes
 * its own Calendar copies, so Calendar arguments passed in are read but never changed.
 */
package com.alvevo.international.util;

import android.support.annotation.NonNull;

import com.allaren.time.TimeManager;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static long getServerTimeMillis() {
        return TimeManager.getInstance().getServerTime();
    }

    /**
     * 是否是同一年的
     */
    public static boolean isCurrentYear(long timestamp) {
        // Only the YEAR field is compared with TimeManager's calendar. A timestamp from any day of
        // the current year returns true, and one from the next January returns false.
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timestamp);
        return isSameYear(target, TimeManager.getInstance().getCalendar());
    }

    public static boolean isToday(long timestamp) {
        // Compares year, month and day against TimeManager's calendar. Only a timestamp on the
        // same calendar day returns true.
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timestamp);
        Calendar now = TimeManager.getInstance().getCalendar();
        return isSameDay(target, now);
    }

    /**
     * 判断两个时间戳是否是同一天
     */
    public static boolean isSameDay(long timestamp1, long timestamp2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(timestamp1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(timestamp2);
        return isSameDay(cal1, cal2);
    }

    /**
     * 判断两个时间是否是同一天
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        // All three fields must match. Comparing only DAY_OF_MONTH would wrongly match the 5th of
        // March against the 5th of April.
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDay = cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
        return isSameYear && isSameMonth && isSameDay;
    }

    public static Date getStartOfDay(long timeStamp) {
        Calendar cal = getStartOfDayCalendar(timeStamp);
        return cal.getTime();
    }

    public static boolean isSameYear(long timestamp1, long timestamp2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(timestamp1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(timestamp2);
        return isSameYear(cal1, cal2);
    }

    /**
     * 是否是同一年的
     */
    public static boolean isSameYear(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * 格式化时间
     * 输出mm:ss
     */
    public static String formatDuration(long ms) {
        // Integer division drops leftover milliseconds, so 125,999 ms gives 125 s, then 2 min 5 s,
        // then "02:05". Minutes are not capped at 59: 6,000,000 ms gives "100:00". Anything under
        // one second, or negative, returns "00:00".
        long totalSecends = ms / 1000;
        if (totalSecends <= 0) return "00:00";
        long mins = totalSecends / 60;
        long secends = totalSecends % 60;
        String minsText = mins >= 10 ? String.valueOf(mins) : "0" + String.valueOf(mins);
        String secendsText = secends >= 10 ? String.valueOf(secends) : "0" + String.valueOf(secends);
        return minsText + ":" + secendsText;
    }

    /**
     * 明天
     */
    public static boolean isNextDay(Calendar cal1, Calendar cal2) {
        Calendar cal1f1 = Calendar.getInstance();
        cal1f1.setTimeInMillis(cal1.getTimeInMillis());
        // Adding to DATE rolls over months and years. A cal1 of 31 December becomes 1 January of
        // the next year before the day comparison.
        cal1f1.add(Calendar.DATE, 1);
        return isSameDay(cal1f1, cal2);
    }

    @NonNull
    private static Calendar getStartOfDayCalendar(long timeStamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        // Clearing every field below the day gives local midnight in the default time zone, not
        // UTC midnight.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        return cal;
    }

    /**
     * 后天
     */
    public static boolean isDayAfterNext(Calendar cal1, Calendar cal2) {
        Calendar cal1f1 = Calendar.getInstance();
        cal1f1.setTimeInMillis(cal1.getTimeInMillis());
        cal1f1.add(Calendar.DATE, 2);
        return isSameDay(cal1f1, cal2);
    }

    /**
     * 是否在6天之内
     */
    public static boolean isWithinSixDaysOf(Calendar cal1, Calendar cal2) {
        // Returns false whenever cal1 is not strictly earlier than cal2, including when they are
        // equal.
        if (cal1.before(cal2)) {
            Calendar cal1f1 = Calendar.getInstance();
            // set(year, month, day) changes only the date fields. The hour, minute, second and
            // millisecond stay at the moment cal1f1 was created.
            cal1f1.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH));
            long diff = Math.abs(cal1.getTimeInMillis() - cal1f1.getTimeInMillis());
            // The limit is 6 × 24 × 3600 × 1000 = 518,400,000 ms, which fits in an int. The check
            // is strict, so a gap of exactly six days is outside it.
            return diff < 6 * 24 * 3600 * 1000;
        } else {
            return false;
        }
    }

}
