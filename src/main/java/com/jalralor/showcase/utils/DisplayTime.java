package com.jalralor.showcase.utils;

import java.util.concurrent.TimeUnit;

public class DisplayTime {

    /**
     * A duration as "2 days 3 hours 5 minutes", with seconds when asked. Leaves out the zero parts;
     * nothing left (or a duration that is not positive) gives "".
     */
    public static String getDurationBreakdown(long millis, boolean withSeconds) {
        if (millis <= 0) return "";
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        long hours = TimeUnit.MILLISECONDS.toHours(millis) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;

        StringBuilder builder = new StringBuilder();
        append(builder, days, "day");
        append(builder, hours, "hour");
        append(builder, minutes, "minute");
        if (withSeconds) append(builder, seconds, "second");
        return builder.toString().trim();
    }

    /**
     * Age of something created at the given Unix time in seconds, in at most three characters:
     * "now", "45s", "12m", "5h", "3d", "2w", "1y".
     */
    public static String sinceCreatedThreeChar(long createdSeconds) {
        long age = System.currentTimeMillis() / 1000 - createdSeconds;
        if (age < 1) return "now";
        if (age < 60) return age + "s";
        if (age < 3600) return age / 60 + "m";
        if (age < 86400) return age / 3600 + "h";
        if (age < 7 * 86400) return age / 86400 + "d";
        if (age < 365 * 86400) return Math.min(age / (7 * 86400), 52) + "w";
        return Math.min(age / (365 * 86400), 99) + "y";
    }

    private static void append(StringBuilder builder, long value, String unit) {
        if (value > 0) builder.append(value).append(' ').append(unit).append(value > 1 ? "s " : " ");
    }
}
