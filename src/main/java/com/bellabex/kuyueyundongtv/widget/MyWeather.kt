/*
 * Shows weather text inflated from my_weather; setWeather sets the text and also makes the whole
 * view visible, whatever visibility it had before.
 */
package com.bellabex.kuyueyundongtv.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bellabex.kuyueyundongtv.R

class MyWeather(context: Context, attributeSet: AttributeSet?) : RelativeLayout(context, attributeSet) {
    init {
        LayoutInflater.from(context).inflate(R.layout.my_weather, this)
    }

    fun setWeather(info: String) {
        findViewById<TextView>(R.id.tv).text = info
        visibility = View.VISIBLE
    }
}
