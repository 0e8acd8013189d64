package com.jalralor.showcase.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates are stored as text "yyyy-MM-dd HH:mm:ss", sometimes with fractions of a second
 * (Timestamp.toString). formatDateTime shows one in the form a code names.
 */
public class Formatter {

    private static final String DB_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Codes: 0 time ("9:30 AM"), 5 day line ("Monday, June 3, 2024"), 12 file-name stamp
     * ("20240603093000"), 14 day header ("Mon, Jun 3"), 16 short day ("Jun 3, 2024"). Text that
     * is not a date, or an unknown code, gives "".
     */
    public static String formatDateTime(String value, int code) {
        Date date = convertStringToDate(value);
        if (date == null) return "";
        switch (code) {
            case 0: return format(date, "h:mm a");
            case 5: return format(date, "EEEE, MMMM d, yyyy");
            case 12: return format(date, "yyyyMMddHHmmss");
            case 14: return format(date, "EEE, MMM d");
            case 16: return format(date, "MMM d, yyyy");
            default: return "";
        }
    }

    /**
     * Code 18 gives the agenda editor's "MM/dd/yyyy hh:mm a".
     */
    public static String convertNewAgendaDate(String value, int code) {
        Date date = convertStringToDate(value);
        if (date == null || code != 18) return "";
        return format(date, "MM/dd/yyyy hh:mm a");
    }

    /**
     * A stored date ("yyyy-MM-dd HH:mm:ss[.f]" or "yyyy-MM-dd"); null when it is not one.
     */
    public static Date convertStringToDate(String value) {
        if (TextUtils.isEmpty(value)) return null;
        String text = value.trim().replace('T', ' ');
        if (text.length() > 19) text = text.substring(0, 19);
        return parseDate(text, text.length() == 10 ? "yyyy-MM-dd" : DB_PATTERN);
    }

    /**
     * Null when the text does not fit the pattern.
     */
    public static Date parseDate(String value, String pattern) {
        if (value == null) return null;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A key without its dashes and braces, for use in file names.
     */
    public static String strippedKeyID(String keyId) {
        return keyId == null ? "" : keyId.replaceAll("[-{}]", "");
    }

    /**
     * A stored date as a file-name stamp ("yyyyMMddHHmmss").
     */
    public static String convertStringToDateImage(String value) {
        return formatDateTime(value, 12);
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
