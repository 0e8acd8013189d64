/*
 * Pins an activity to the orientation it shows right now; a null activity is ignored.
 */
package com.jalralor.showcase.dbdownload;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Keeps the screen in its present orientation while a task runs.
 */
public class AsyncLockHelper {

    public static void lockScreenOrientation(Activity activity) {
        if (activity == null)
            return;
        int orientation = activity.getResources().getConfiguration().orientation;
        // Only landscape maps to landscape; any other reported orientation, undefined included,
        // locks to portrait.
        activity.setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
