/*
 * Shows the current time, weekday and date from the my_clock layout, redrawn by a runnable that
 * reposts itself on this view every 1000 ms. Visibility changes call start and stop, which flip
 * shouldRunTicker; the runnable checks that flag before reposting, so a tick already queued at
 * stop does nothing.
 */
package com.bellabex.kuyueyundongtv.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.bellabex.kuyueyundongtv.R
import java.text.SimpleDateFormat
import java.util.Locale

class MyClock(context: Context, attributeSet: AttributeSet?) : RelativeLayout(context, attributeSet) {

    private var shouldRunTicker = false
    /**
     * Starts as a value no "HH:mm" output can equal, so the first refresh always writes all three
     * views.
     */
    private var lastTime = "default"
    private lateinit var ticker: Runnable

    init {
        LayoutInflater.from(context).inflate(R.layout.my_clock, this)
        // Refreshes the time once per second while running
        ticker=Runnable {
            // Clearing pending posts first keeps at most one tick queued, even when start runs the
            // ticker directly.
            removeCallbacks(ticker)
            if (shouldRunTicker) {
                refreshTime()
                postDelayed(ticker, 1000)
            }
        }
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if (isVisible) {
            start()
        } else {
            stop()
        }
    }

    private fun refreshTime() {
        val time = System.currentTimeMillis()
        val newTime = SimpleDateFormat("HH:mm", Locale.CHINESE).format(time)
        // Weekday and date are rewritten only when the minute string changes, for example from
        // 09:59 to 10:00.
        if (lastTime ==newTime) {
            return
        } else {
            findViewById<TextView>(R.id.time).text=newTime

            val newWeek=SimpleDateFormat("EEEE", Locale.CHINESE).format(time)
            findViewById<TextView>(R.id.week).text=newWeek

            val newDate=SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE).format(time)
            findViewById<TextView>(R.id.date).text=newDate

            lastTime = newTime
        }
    }

    fun start() {
        if (!shouldRunTicker) {
            shouldRunTicker = true
            ticker.run()
        }
    }

    fun stop() {
        if (shouldRunTicker) {
            shouldRunTicker = false
            removeCallbacks(ticker)
        }
    }
}
