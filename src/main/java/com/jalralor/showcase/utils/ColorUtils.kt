package com.jalralor.showcase.utils

import android.graphics.Color

/**
 * Dark when the perceived brightness is under half, so white text reads better on it.
 */
fun isColorDark(color: Int): Boolean {
    val brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)
    return brightness < 128
}
