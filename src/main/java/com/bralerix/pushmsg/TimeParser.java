package com.bralerix.pushmsg;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Reads the start and end times of push messages, given as "yyyy-MM-dd HH:mm:ss" local time. */
public class TimeParser {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** The time in milliseconds, or 0 for an empty or unreadable text. */
    public static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0L;
        }
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(time.trim()).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}
