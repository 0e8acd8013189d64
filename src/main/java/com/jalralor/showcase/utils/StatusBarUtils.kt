/*
 * Sets the status bar style of an activity window, assigning systemUiVisibility outright so any
 * flags set earlier are replaced.
 */
package com.jalralor.showcase.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View

fun Activity.setTransparentStatusBarFullScreen() {
    val w = window
    // Layout fullscreen lets content draw behind the status bar, which the transparent color then
    // shows through.
    w.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    // statusBarColor exists only from Lollipop, so older devices get the layout flags but not the
    // color.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        w.statusBarColor = Color.TRANSPARENT
    }
}

fun Activity.setTransparentStatusBar() {
    val w = window
    w.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        w.statusBarColor = Color.BLACK
    }
}

fun Activity.setTransparentStatusBar(color: Int) {
    val w = window
    w.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        w.statusBarColor = color
    }
}
