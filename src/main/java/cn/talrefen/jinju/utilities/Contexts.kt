/*
 * Pixel helpers: dp to pixels, the status bar height, and a Context extension for dip.
 */
package cn.talrefen.jinju.utilities

import android.content.Context

object Contexts {

    /**
     * dp to whole pixels, rounded to the nearest pixel.
     */
    fun dip(context: Context, value: Int): Int {
        // Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 is 4.5 + 0.5, which
        // gives 5 px.
        return (value * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Gives 0 when the platform has no such dimen.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}

fun Context.dip(value: Int): Int = Contexts.dip(this, value)
