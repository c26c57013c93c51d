/*
 * Splash screen that animates the logo in and, 3000 ms after initData, hands over to MainAty
 * through intentAndFinish.
 */
package com.bellabex.kuyueyundongtv.ui

import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.base.BaseAty

class LauncherAty : BaseAty() {
    /**
     * Built without a Looper argument, so it posts to the thread that creates the activity;
     * onDestroy clears its queue.
     */
    private val handler = Handler()

    override fun initData() {
        handler.postDelayed({ intentAndFinish(MainAty::class.java) }, 3000)
    }

    override fun onDestroy() {
        // Left before the 3 s: Home does not open after all.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun setView() {
        val myAnim: Animation = AnimationUtils.loadAnimation(this, R.anim.anim_show_logo)
        findViewById<LinearLayout>(R.id.logo).apply {
            visibility = View.VISIBLE
            startAnimation(myAnim)

        }

    }

    override fun setLayoutID(): Int {
        return R.layout.aty_laucher
    }

}
