/*
 * Adds View extensions that each load one animation resource through the platform AnimationUtils
 * and start it on the receiver at once. The platform class is written with its full package
 * because this wrapper has the same simple name and would otherwise shadow it.
 */
package com.jalralor.showcase.utils

import android.content.Context
import android.view.View

import com.jalralor.showcase.R

class AnimationUtils {
    companion object {
        @JvmStatic
        fun View.enterFromTop(context: Context) = startAnimation(android.view.animation.AnimationUtils.loadAnimation(context, R.anim.enter_from_top))

        @JvmStatic
        fun View.enterFromBottom(context: Context) = startAnimation(android.view.animation.AnimationUtils.loadAnimation(context, R.anim.enter_from_bottom))

        @JvmStatic
        fun View.enterFromLeft(context: Context) = startAnimation(android.view.animation.AnimationUtils.loadAnimation(context, R.anim.enter_from_left))

        @JvmStatic
        fun View.enterFromRight(context: Context) = startAnimation(android.view.animation.AnimationUtils.loadAnimation(context, R.anim.enter_from_right))

        @JvmStatic
        fun View.enterFadeIn(context: Context) = startAnimation(android.view.animation.AnimationUtils.loadAnimation(context, R.anim.fade_in))

        @JvmStatic
        fun View.bounce(context: Context) = startAnimation(android.view.animation.AnimationUtils.loadAnimation(context, R.anim.bounce))

        @JvmStatic
        fun View.exitFadeOut(context: Context) = startAnimation(android.view.animation.AnimationUtils.loadAnimation(context, R.anim.fade_out))

        @JvmStatic
        fun View.fastFadeIn(context: Context) = startAnimation(android.view.animation.AnimationUtils.loadAnimation(context, R.anim.fast_fade_in))

        @JvmStatic
        fun View.bounceIn(context: Context) = startAnimation(android.view.animation.AnimationUtils.loadAnimation(context, R.anim.bounce_in))
    }
}
