/*
 * Year/month/day picker built from three WheelView columns of PickerDialog. The date lives in
 * currentYear, currentMonth and currentDay, bounded by min and max year, month and day. setDate,
 * setDateMillis and setDateRange adjust these before the dialog is created, and onCreate then
 * builds the wheels through attachColumns. Changing the year rebuilds the month and day wheels,
 * and changing the month rebuilds the day wheel, so each wheel's range follows the one above it.
 * Items are numbers followed by an optional suffix, which parseValue strips off again; on confirm
 * the three shown values go to the OnDateSetListener.
 */
package com.alvevo.international.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.text.TextUtils;

import com.alvevo.international.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePickerDialog extends PickerDialog {

    protected WheelView monthWheel;
    protected WheelView dayWheel;
    protected WheelView yearWheel;

    private OnDateSetListener dateListener;

    /**
     * Appended to every wheel item and removed again by trimSuffix. Set these before the dialog is
     * created, because building the items and parsing them both depend on them.
     */
    public String yearSuffix = ""; // 年
    public String monthSuffix = ""; // 月
    public String daySuffix = ""; // 日

    /**
     * Default bounds, replaced by setDateRange. The month bounds apply only in the boundary years:
     * minMonth in minYear and maxMonth in maxYear.
     */
    private int maxYear = 2002;
    private int minYear = 1956;

    private int maxMonth = 12;
    private int minMonth = 1;

    private int maxDay = 31;
    private int minDay = 1;

    /**
     * Current date with a 1-based month. The wheel listeners keep it in step with the selection.
     */
    protected int currentYear = 1990;
    protected int currentMonth = 1;
    protected int currentDay = 1;

    public DatePickerDialog(Context context) {
        super(context);
    }

    /**
     * Months run from 1 to 12, except that they start at minMonth in minYear and end at maxMonth
     * in maxYear, never below the start. Example: for a range from 1990-03-15 to 2000-06-10, year
     * 1990 gives 3..12, year 2000 gives 1..6 and the years between give 1..12.
     */
    private WheelView buildMonthWheel(final int year, int selected) {
        int min = 1;
        int max = 12;

        if (year == minYear) {
            min = minMonth;
        }

        if (year == maxYear) {
            max = maxMonth;
            if (max < min) {
                max = min;
            }
        }

        // A wheel that already holds the same items is returned as it is, without applying
        // selected.
        if (monthWheel != null && monthWheel.getValues().size() == max - min + 1
                && monthWheel.getValues().get(0).equals(min + monthSuffix)) {
            return monthWheel;
        }

        // Turns the 1-based month into a position in items: clamp it to [min, max], then subtract
        // min. Example: with min 3, max 12 and selected 1, the month is clamped to 3 and gives
        // position 0.
        selected = Math.min(Math.max(selected, min), max) - min;
        selected = Math.max(selected, 0);

        List<String> items = new ArrayList<>(max - min + 1);
        for (int i = min; i <= max; ++i) {
            items.add(i + monthSuffix);
        }
        if (monthWheel == null) {
            monthWheel = new WheelView(getContext());
            styleWheel(monthWheel);
            // Only a real change of month rebuilds the day wheel, keeping the current year and the
            // previous day as the preferred selection.
            monthWheel.setOnChangeListener((selectedIndex, item) -> {
                int monthChg = parseValue(item, monthSuffix); // 当前选中月份
                if (currentMonth != monthChg) { // 月份发生了变更
                    currentMonth = monthChg;
                    buildDayWheel(currentYear, monthChg, currentDay);
                    onMonthChanged();
                }
            });
        } else {
            monthWheel.reset();
        }
        monthWheel.setInitIndex(selected);
        monthWheel.setValues(items);
        return monthWheel;
    }

    /**
     * Uses the Gregorian leap rule: divisible by 4 and not by 100, or divisible by 400. So 2000
     * and 2024 give February 29 days, and 1900 gives 28. month is 1-based, and a value outside
     * 1..12 throws on the array index.
     */
    private static int daysInMonth(int year, int month) {
        int[] daysMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        boolean isLeap = (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0));
        if (isLeap) {
            daysMonth[1] = 29;
        }
        return daysMonth[month - 1];
    }

    /**
     * Days run from 1 to the month's length. They start at minDay when year and month are at or
     * below minYear and minMonth, and end at maxDay when both are at or above maxYear and
     * maxMonth. Example: if the range ends on 2000-06-10, June 2000 gives 1..10 and February 2000
     * gives 1..29.
     */
    private WheelView buildDayWheel(int year, int month, int selected) {
        int max = daysInMonth(year, month);
        int min = 1;

        if (year <= minYear && month <= minMonth) {
            min = minDay;
        }

        if (year >= maxYear && month >= maxMonth) {
            max = Math.min(max, maxDay);
            if (max < min) {
                max = min;
            }
        }

        if (dayWheel != null && dayWheel.getValues().size() == max - min + 1
                && dayWheel.getValues().get(0).equals(min + daySuffix)) {
            return dayWheel;
        }

        selected = Math.min(Math.max(selected, min), max) - min;
        selected = Math.max(selected, 0);

        ArrayList<String> items = new ArrayList<>(max - min + 1);
        for (int i = min; i <= max; i++) {
            items.add(i + daySuffix);
        }
        if (dayWheel != null) {
            // When an existing wheel is reused, the position is also capped at the last index of
            // the wheel's previous items before those items are replaced.
            if (selected >= dayWheel.getValues().size()) {
                selected = dayWheel.getValues().size() - 1;
            }
            dayWheel.reset();
        } else {
            dayWheel = new WheelView(getContext());
            styleWheel(dayWheel);
            // Updates currentDay on each change and rebuilds nothing, since no other wheel depends
            // on the day.
            dayWheel.setOnChangeListener((selectedIndex, item) -> {
                currentDay = parseValue(item, daySuffix);
                onDayChanged();
            });
        }
        dayWheel.setInitIndex(selected);
        dayWheel.setValues(items);
        return dayWheel;
    }

    /**
     * Moves only the month and day into range. A clamped day is also capped at the month's length.
     */
    private void clampDate() {
        // currentYear is not clamped here. setDate and setDateRange bring it into range before
        // calling this.
        if (currentYear == minYear) {
            if (currentMonth < minMonth) {
                currentMonth = minMonth;
            }
        }
        if (currentYear == maxYear) {
            if (currentMonth > maxMonth) {
                currentMonth = maxMonth;
            }
        }
        if (currentYear == minYear && currentMonth == minMonth) {
            if (currentDay < minDay) {
                currentDay = Math.min(minDay, daysInMonth(currentYear, currentMonth));
            }
        }
        if (currentYear == maxYear && currentMonth == maxMonth) {
            if (currentDay > maxDay) {
                currentDay = Math.min(maxDay, daysInMonth(currentYear, currentMonth));
            }
        }
    }

    /**
     * Lists every year from minYear to maxYear. A currentYear outside that range falls back to the
     * first item. An existing wheel keeps its items and only gets reset and given a new initial
     * position.
     */
    private void buildYearWheel() {
        List<String> items = new ArrayList<>();
        for (int i = minYear; i <= maxYear; ++i) {
            items.add(i + yearSuffix);
        }

        int selected = items.indexOf(currentYear + yearSuffix);
        if (selected < 0) {
            selected = items.indexOf(minYear + yearSuffix);
        }
        if (yearWheel != null) {
            yearWheel.reset();
            yearWheel.setInitIndex(selected);
        } else {
            yearWheel = new WheelView(getContext());
            styleWheel(yearWheel);
            yearWheel.setValues(items);
            yearWheel.setInitIndex(selected);
            // On a real change, the month wheel is rebuilt before the day wheel, because the day
            // range depends on the month. The previous month and day are used as the preferred
            // selections.
            yearWheel.setOnChangeListener((selectedIndex, item) -> {
                int yearChg = parseValue(item, yearSuffix); // 当前选中年份
                if (currentYear != yearChg) { // 年份发生了变更
                    currentYear = yearChg;
                    buildMonthWheel(yearChg, currentMonth);
                    buildDayWheel(yearChg, currentMonth, currentDay);
                    onYearChanged();
                }
            });
        }
    }

    /**
     * Throws NumberFormatException when the text left before the suffix is not an integer.
     */
    protected int parseValue(String value, String suffix) {
        int result = Integer.parseInt(trimSuffix(value, suffix));
        return result;
    }

    @CallSuper
    public DatePickerDialog setDate(int year, int month, int day) {
        // Clamps the year to [minYear, maxYear], the month to 1..12 and the day to the month's
        // length, then lets clampDate apply the boundary month and day. Example: with the default
        // range, setDate(2024, 2, 31) gives year 2002, and the day is capped to 28 for February
        // 2002. A negative day becomes 1.
        if (year > maxYear) {
            year = maxYear;
        } else if (year < minYear) {
            year = minYear;
        }
        if (month < 1) {
            month = 1;
        } else if (month > 12) {
            month = 12;
        }
        if (day < 0) {
            day = 1;
        } else {
            int maxDay = daysInMonth(year, month);
            if (day > maxDay) {
                day = maxDay;
            }
        }
        currentYear = year;
        currentMonth = month;
        currentDay = day;

        clampDate();

        return this;
    }

    @CallSuper
    public DatePickerDialog setDateMillis(long millis) {
        // -1 means "no date" and leaves the current date unchanged.
        if (millis != -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            // Calendar months are 0-based, hence the + 1. The fields are read in the device's
            // default time zone.
            setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        }
        return this;
    }

    @CallSuper
    public DatePickerDialog setDateRange(long minInMillis, long maxInMillis) {

        // Both bounds are read with the default time zone. They take effect when the wheels are
        // built, which happens in onCreate.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(minInMillis);
        minYear = calendar.get(Calendar.YEAR);
        minMonth = calendar.get(Calendar.MONTH) + 1;
        minDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(maxInMillis);
        maxYear = calendar.get(Calendar.YEAR);
        maxMonth = calendar.get(Calendar.MONTH) + 1;
        maxDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Only the year is clamped here; clampDate then moves the month and day into range.
        if (currentYear < minYear) {
            currentYear = minYear;
        } else if (currentYear > maxYear) {
            currentYear = maxYear;
        }

        clampDate();

        return this;
    }

    public DatePickerDialog setDateListener(OnDateSetListener listener) {
        dateListener = listener;
        return this;
    }

    @CallSuper
    protected void attachColumns() {
        // The wheels are built year first, then month, then day, since each range depends on the
        // values above it. They are added as columns in the same left-to-right order.
        buildYearWheel();
        buildMonthWheel(currentYear, currentMonth);
        buildDayWheel(currentYear, currentMonth, currentDay);

        addColumn(yearWheel);
        addColumn(monthWheel);
        addColumn(dayWheel);
    }

    @Override
    protected void onConfirm(PickerDialog dialog) {
        // Reads the values the wheels show, not the currentYear, currentMonth and currentDay
        // fields.
        int year = parseValue(yearWheel.getCurrentValue(), yearSuffix);
        int month = parseValue(monthWheel.getCurrentValue(), monthSuffix);
        int day = parseValue(dayWheel.getCurrentValue(), daySuffix);

        if (dateListener != null) {
            dateListener.onDateSet(year, month, day);
        }

        super.onConfirm(dialog);
    }

    protected void styleWheel(WheelView wheel) {
        wheel.setCyclic(false);
        wheel.setTextSizes(16.0F, 16.0F);
    }

    /**
     * String.split treats the suffix as a regular expression and keeps the text before its first
     * match. A null or empty suffix leaves the value unchanged.
     */
    protected String trimSuffix(String value, String suffix) {
        if (!TextUtils.isEmpty(suffix)) {
            value = value.split(suffix)[0];
        }
        return value;
    }

    protected void onYearChanged() {

    }

    protected void onMonthChanged() {
    }

    protected void onDayChanged() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after PickerDialog.onCreate, so the picker container already exists and addColumn
        // attaches each wheel at once.
        attachColumns();
    }

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }
}
