/*
 * Shows non-empty text in the view, otherwise sets it GONE so it takes no layout space.
 */
package com.jalralor.showcase.utils

import android.text.TextUtils
import android.widget.TextView
import android.view.View

fun displayIfNotNull(data: String?, textView: TextView) {
    if(data != null && !TextUtils.isEmpty(data)) {
        textView.text = data
        textView.visibility = View.VISIBLE
    } else {
        textView.visibility = View.GONE
    }

}
