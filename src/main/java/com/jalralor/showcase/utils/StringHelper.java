package com.jalralor.showcase.utils;

public class StringHelper {

    /**
     * The lower-case extension of a file name ("Guide.PDF" gives "pdf"); "" when it has none.
     */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1 || fileName.indexOf('/', dot) >= 0) return "";
        return fileName.substring(dot + 1).toLowerCase();
    }
}
