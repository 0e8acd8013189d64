package com.jalralor.showcase.utils;

public class NumberUtils {

    /**
     * Whether the text is a decimal number; null and "" are not.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.trim().matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
    }

    public static boolean hasDecimal(double value) {
        return value != Math.floor(value);
    }
}
