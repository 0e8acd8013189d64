/*
 * Tracks the installed app version in a private "GLOBAL" preference file, to tell fresh installs
 * apart from installs older than SUPPORTED_VERSION.
 */
package com.jalralor.showcase.utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

const val INSTALLED_VERSION = "INSTALLED_VERSION"
const val SUPPORTED_VERSION = 6000

fun Activity.isFirstTimeInstall(): Boolean {
    // A stored 0 or a missing key means no version was ever recorded.
    val installVersion = getSharedPreferences().getInt(INSTALLED_VERSION, 0)
    return installVersion == 0
}
fun Activity.isUpdatedFromRetiredVersion(): Boolean {
    if (isFirstTimeInstall()) return false
    val installVersion = getSharedPreferences().getInt(INSTALLED_VERSION, 0)
    // For example, a stored 5000 gives true and 6000 gives false.
    return installVersion < SUPPORTED_VERSION
}

fun Activity.getSharedPreferences(): SharedPreferences {
    return getSharedPreferences("GLOBAL", Context.MODE_PRIVATE)
}

fun Activity.setInstalledVersion(version: Int) {
    getSharedPreferences().edit().putInt(INSTALLED_VERSION, version).apply()
}
