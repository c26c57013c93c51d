/*
 * Converts dp to pixels with a fixed factor, truncating: 3 gives 8.
 */
package com.bellabex.kuyueyundongtv.utils

object ScreenUtils {

    //dp转换成px
    @JvmStatic
    fun dipToPx(dpValue: Int): Int = (dpValue * 2.962962962962963).toInt()
}
