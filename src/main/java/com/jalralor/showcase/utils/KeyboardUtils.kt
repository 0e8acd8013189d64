package com.jalralor.showcase.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard of the activity's window, whichever view has the focus.
 */
fun hideKeyboardWithoutPopulate(activity: Activity?) {
    val window = activity?.window ?: return
    val view = activity.currentFocus ?: window.decorView
    val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.hideSoftInputFromWindow(view.windowToken, 0)
}
