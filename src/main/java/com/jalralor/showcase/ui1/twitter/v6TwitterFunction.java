/*
 * Helpers for Twitter web-intent URLs. urlEncode form-encodes a value as UTF-8 for use in a query
 * string, and launchTwitterWith opens a URL with an ACTION_VIEW intent for whichever app handles
 * it.
 */
package com.jalralor.showcase.ui1.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Opens Twitter's web intents (the Twitter app takes them when installed).
 */
public class v6TwitterFunction {

    static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this branch is not expected to run; it
            // rethrows unchecked so callers need no try.
            throw new IllegalStateException(e);
        }
    }

    static void launchTwitterWith(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
