/*
 * Logs at info level in 3000-character chunks, recursing on the rest: 7000 characters log as 3000,
 * 3000 and 1000.
 */
package com.jalralor.showcase.utils

import android.util.Log

fun logLargeString(tag:String?, str: String) {
    if (str.length > 3000) {
        Log.i(tag, str.substring(0, 3000))
        logLargeString(tag, str.substring(3000))
    } else {
        Log.i(tag, str)
    }
}
