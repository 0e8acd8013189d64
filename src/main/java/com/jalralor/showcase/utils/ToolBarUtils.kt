/*
 * Styles the action bar and toolbar from a top theme color, with the up arrow and title starting
 * black and switching to white whenever isColorDark reports the color as dark. displayUpButton and
 * setToolBarForDetail build the tinted arrow, while hideUpButton only turns the home and up flags
 * off.
 */
package com.jalralor.showcase.utils

import android.content.Context
import android.graphics.Color

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.jalralor.showcase.R
import com.jalralor.showcase.persistent.Theme

fun displayUpButton(actionBar: ActionBar?, displayUp: Boolean, context: Context, theme: Theme?) {
    actionBar?.setDisplayHomeAsUpEnabled(displayUp)
    actionBar?.setDisplayShowHomeEnabled(displayUp)

    // The !! throws if the drawable lookup returns null.
    val upArrow= ContextCompat.getDrawable(context, R.drawable.abc_ic_ab_back_material)!!
    DrawableCompat.setTint(upArrow, Color.BLACK)

    // With no theme, the arrow stays black.
    theme?.let {
        val top = theme.themeColorTop
        if(isColorDark(top)) DrawableCompat.setTint(upArrow, Color.WHITE)
    }

    actionBar?.setHomeAsUpIndicator(upArrow)
}
fun hideUpButton(actionBar: ActionBar?) {
    actionBar?.setDisplayHomeAsUpEnabled(false)
    actionBar?.setDisplayShowHomeEnabled(false)
}
fun setToolBarBackground(toolBar: Toolbar, theme: Theme) {
    toolBar.setBackgroundColor(theme.themeColorTop)
    if(isColorDark(theme.themeColorTop)) toolBar.setTitleTextColor(Color.WHITE)
    else toolBar.setTitleTextColor(Color.BLACK)

}
/**
 * Same as setToolBarBackground, but it takes the color int directly, so no Theme object is needed.
 */
fun setToolBarTheme(toolBar: Toolbar, themeColorTop: Int) {
    toolBar.setBackgroundColor(themeColorTop)
    if(isColorDark(themeColorTop)) toolBar.setTitleTextColor(Color.WHITE)
    else toolBar.setTitleTextColor(Color.BLACK)

}
fun setToolBarForDetail(actionBar: ActionBar?, context: Context, themeTopColor: Int) {
    actionBar?.setDisplayHomeAsUpEnabled(true)
    actionBar?.setDisplayShowHomeEnabled(true)
    val upArrow= ContextCompat.getDrawable(context, R.drawable.abc_ic_ab_back_material)!!
    DrawableCompat.setTint(upArrow, Color.BLACK)
    // Black is set first, so a light color keeps a black arrow.
    if(isColorDark(themeTopColor) ) DrawableCompat.setTint(upArrow, Color.WHITE)

    actionBar?.setHomeAsUpIndicator(upArrow)
}
