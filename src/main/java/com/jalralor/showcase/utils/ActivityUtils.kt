/*
 * Locks an activity's orientation by device class: portrait unless isTablet reports a large or
 * bigger screen, landscape otherwise. isTablet reads the size bits of the current configuration's
 * screenLayout, so the answer follows the active resources.
 */
package com.jalralor.showcase.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration

class ActivityUtils {
    companion object {
        @JvmStatic
        fun Activity.setOrientation() {
            requestedOrientation = if (!isTablet())
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        @JvmStatic
        fun Activity.isTablet(): Boolean {
            // large or bigger screens count as tablets
            return this.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }
    }
}
