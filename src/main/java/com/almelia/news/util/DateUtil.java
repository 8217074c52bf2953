package com.almelia.news.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates from epoch milliseconds, in the device's time zone.
 */
public class DateUtil {

    /**
     * The date fields getDateString shows, in order: with 3 the day, with 6 down to the second.
     */
    private static final String[] FIELDS = {"yyyy", "-MM", "-dd", " HH", ":mm", ":ss"};

    public static String dateConvert(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getCurrentData() {
        return dateConvert(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    /**
     * The day of a time, as yyyy-MM-dd.
     */
    public static String getDataString(long time) {
        return dateConvert(time, "yyyy-MM-dd");
    }

    /**
     * The time with its first fieldCount fields, e.g. 6 gives yyyy-MM-dd HH:mm:ss.
     */
    public static String getDateString(long time, int fieldCount) {
        StringBuilder pattern = new StringBuilder();
        for (int i = 0; i < fieldCount && i < FIELDS.length; i++) {
            pattern.append(FIELDS[i]);
        }
        return dateConvert(time, pattern.toString());
    }

    /**
     * Days in a month; month counts from 1.
     */
    public static int getMonthOfDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
