/*
 * Starts an ACTION_VIEW intent so another app shows the address.
 */
package com.jalralor.showcase.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web address in the device's browser.
 */
public class WebViewHelper {

    public static void openWithBrowser(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no app can view the address, the stack trace is printed and nothing opens.
            e.printStackTrace();
        }
    }
}
