/*
 * Checks for a connected network and resolves an address's redirects by hand with HEAD requests.
 * getFinalUrl starts getFinalURL at a count of zero, and each 3xx answer with a Location header
 * recurses with the count raised by one.
 */
package com.jalralor.showcase.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connectivity check and redirect resolution.
 */
public class InternetHelper {

    private static final int MAX_REDIRECTS = 5;

    public static boolean isInternetAccessible(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Follows redirects (at most five after the given count) and returns the address that answers.
     */
    public static String getFinalURL(String url, int redirects) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are followed here one hop per call, so each Location can be read and counted.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("HEAD");
        try {
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null && redirects < MAX_REDIRECTS) {
                // A relative Location is resolved against the current address, so /next given by a
                // page at /start becomes the same host's /next.
                return getFinalURL(new URL(new URL(url), location).toString(), redirects + 1);
            }
            // Once the count reaches five, this address is returned even if it still redirects.
            return url;
        } finally {
            connection.disconnect();
        }
    }

    public static String getFinalUrl(String url) throws IOException {
        return getFinalURL(url, 0);
    }
}
