package com.jalralor.showcase.utils;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.Date;

public class CalculateDateUtils {

    /**
     * Milliseconds of a stored date, 0 when it is not one.
     */
    public static long getTimeInMilliseconds(String date) {
        Date parsed = Formatter.convertStringToDate(date);
        return parsed == null ? 0 : parsed.getTime();
    }

    /**
     * Whether two stored dates fall on the same calendar day.
     */
    public static boolean isSameDay(String first, String second) {
        String firstDay = Formatter.formatDateTime(first, 16);
        return !TextUtils.isEmpty(firstDay) && firstDay.equals(Formatter.formatDateTime(second, 16));
    }

    /**
     * "Upcoming" before the start, "In Progress" until the end, then "Completed".
     */
    public static String getAppointmentStatus(String startDate, String endDate) {
        long now = System.currentTimeMillis();
        if (now < getTimeInMilliseconds(startDate)) return "Upcoming";
        if (now < getTimeInMilliseconds(endDate)) return "In Progress";
        return "Completed";
    }

    /**
     * How long ago something was created ("5 minutes ago", "Yesterday", or the date). Mode 1
     * reads Date.toString text ("EEE MMM dd HH:mm:ss zzz yyyy"), mode 2 a stored date. Text that
     * cannot be read is returned as it is.
     */
    public static String getTimeStamp(String createdDate, int mode) {
        Date date = mode == 1
                ? Formatter.parseDate(createdDate, "EEE MMM dd HH:mm:ss zzz yyyy")
                : Formatter.convertStringToDate(createdDate);
        if (date == null) return createdDate;
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
