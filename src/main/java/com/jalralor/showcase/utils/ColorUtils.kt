package com.jalralor.showcase.utils

import android.graphics.Color

/**
 * A colour counts as dark when its perceived brightness (ITU-R BT.601 weights) is below half, so
 * white text and icons are drawn on it.
 */
fun isColorDark(color: Int): Boolean {
    val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
    return darkness >= 0.5
}
