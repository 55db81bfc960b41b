package com.bralerix.util2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Today's local date as "yyyy-MM-dd".
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getToday() {
        return getCurrentDate();
    }

    /**
     * Calendar days from start to end in the local time zone, ignoring the time of day. It is
     * negative when end falls on an earlier day.
     */
    public static long daysBetween(Date start, Date end) {
        long startDay = startOfDay(start);
        long endDay = startOfDay(end);
        // Rounding absorbs the hour gained or lost at a daylight saving change.
        return Math.round((endDay - startDay) / (double) DAY_IN_MILLIS);
    }

    private static long startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
