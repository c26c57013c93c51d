/*
 * Helpers for remote keys that move focus to the nearest view in a direction or click the focused
 * view. Both return true in every case, whether or not a view was found.
 */
package com.bellabex.kuyueyundongtv.utils

import android.view.View

object FocusUtils {

    fun requestNextFocus(currentFocus: View?,direction: Int): Boolean {
        currentFocus?.focusSearch(direction)?.requestFocus()
        return true
    }

    fun clickFocus(currentFocus: View?): Boolean {
        currentFocus?.performClick()
        return true
    }
}
