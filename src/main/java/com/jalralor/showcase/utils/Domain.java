package com.jalralor.showcase.utils;

public class Domain {

    /**
     * Gives an address without a scheme the https one; an address that has a scheme stays as it
     * is, so applying this twice changes nothing.
     */
    public static String prefixHTTPS(String url) {
        if (url == null) return null;
        String trimmed = url.trim();
        if (trimmed.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) return trimmed;
        if (trimmed.startsWith("//")) return "https:" + trimmed;
        return "https://" + trimmed;
    }
}
