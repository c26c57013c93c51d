/*
 * Opens a WebView on the URL passed in the intent's "data" extra.
 */
package com.bellabex.kuyueyundongtv.ui

import android.webkit.WebView

import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.base.BaseAty

class WebAty : BaseAty() {

    override fun setLayoutID(): Int {
        return R.layout.aty_web
    }

    private var data: String? = null
    /**
     * Copies the extra into data for setView to load, and returns true only when the extra is
     * absent, in which case setView loads nothing.
     */
    override fun validationData(): Boolean {
        val extra = intent?.getStringExtra("data")?.also { data = it }
        return extra == null
    }

    override fun setView() {
        data?.let { findViewById<WebView>(R.id.content).loadUrl(it) }
    }
}
