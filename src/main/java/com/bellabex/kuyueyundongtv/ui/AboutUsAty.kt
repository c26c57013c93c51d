/*
 * Screen that just supplies the aty_about_us layout, adding no behaviour itself.
 */
package com.bellabex.kuyueyundongtv.ui

import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.base.BaseAty

class AboutUsAty : BaseAty() {
    override fun setLayoutID(): Int {
        return R.layout.aty_about_us
    }
}
