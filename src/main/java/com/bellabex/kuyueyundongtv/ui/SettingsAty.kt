/*
 * Settings screen that switches between a settings panel and a logout confirmation panel inside
 * one activity. isShowLogout records which panel is showing, and changeShow flips both
 * visibilities and the focus together. Back is routed through changeShow while the confirmation is
 * shown. Confirming logout clears the user cache and restarts MainAty as a fresh task.
 */
package com.bellabex.kuyueyundongtv.ui

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.base.BaseAty
import com.bellabex.kuyueyundongtv.utils.UserCacheUtils
import com.tamsiree.rxkit.RxAppTool
import kotlinx.android.synthetic.main.aty_settings.*

class SettingsAty : BaseAty() {
    override fun setLayoutID(): Int {
        return R.layout.aty_settings
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the logout panel is showing, Back restores the settings panel and is consumed, so
        // its key-up does not close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowLogout) {
            changeShow()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun setListener() {
        check.setOnClickListener { intentTo(AboutUsAty::class.java) }
        // The logout entry and play_more both call changeShow, so one opens the confirmation and
        // the other closes it.
        tv_logout.setOnClickListener { changeShow() }
        play_more.setOnClickListener { changeShow() }
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so the relaunched
        // MainAty starts with no earlier screens behind it.
        play_no_more.setOnClickListener {
            UserCacheUtils.clear()
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intentTo(intent, MainAty::class.java)
        }
    }

    override fun setView() {
        // Shows the app version name prefixed with V, for example "V1.2.0".
        tv_version.text = String.format("V${RxAppTool.getAppVersionName(this)}")
        if (UserCacheUtils.isLogin) {
            tv_logout.visibility = View.VISIBLE
        } else {
            tv_logout.visibility = View.GONE
        }
    }

    // True while the logout confirmation is visible; it starts false.
    private var isShowLogout: Boolean = false
    // Focus moves to a view in the panel just shown, tv_logout when returning to settings and
    // play_more when opening the confirmation, so the remote never stays on a hidden view.
    private fun changeShow() {
        if (isShowLogout) {
            logout_container.visibility = View.GONE
            settings_container.visibility = View.VISIBLE
            tv_logout.requestFocus()
        } else {
            settings_container.visibility = View.GONE
            logout_container.visibility = View.VISIBLE
            play_more.requestFocus()
        }
        isShowLogout = !isShowLogout
    }
}
