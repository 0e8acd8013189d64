package com.jalralor.showcase.utils;

public class CloudUtilsHelper {

    /**
     * Doubles each single quote, so the text can sit in a quoted SQL literal; null gives "".
     */
    public static String replaceStokeWithSingleQuote(String text) {
        return text == null ? "" : text.replace("'", "''");
    }
}
