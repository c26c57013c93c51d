/*
 * Login screen that shows a QR code encoding a web URL with this device's code, plus links that
 * open agreement pages in WebAty. Any broadcast delivered to loginStateReceiver counts as a
 * finished login: the screen unregisters the receiver, sets RESULT_OK for its caller and finishes.
 * initData must run before setListener and onDestroy, because both read the lateinit receiver.
 */
package com.bellabex.kuyueyundongtv.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.base.BaseAty
import com.bellabex.kuyueyundongtv.manager.BroadcastManager
import com.bellabex.kuyueyundongtv.utils.DeviceCacheUtils
import com.bellabex.kuyueyundongtv.utils.ScreenUtils
import com.bellabex.kuyueyundongtv.utils.ZXingUtils
import com.noober.background.view.BLTextView

class LoginAty : BaseAty() {
    private lateinit var loginStateReceiver: BroadcastReceiver
    override fun initData() {
        loginStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.run {
                    // The intent's contents are not checked; receiving any one counts as success.
                    BroadcastManager.unregister(this@LoginAty.context, loginStateReceiver)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun setListener() {
        BroadcastManager.registerLogin(this, loginStateReceiver)
        findViewById<BLTextView>(R.id.agreement).setOnClickListener {
            Intent().apply {
                // WebAty receives the page address in the "data" extra.
                putExtra("data", "https://portal.example/api/v1/user")
                intentTo(this, WebAty::class.java)
            }

        }
        findViewById<BLTextView>(R.id.policy).setOnClickListener {
            Intent().apply {
                putExtra("data", "https://portal.example/api/v1/privacy")
                intentTo(this, WebAty::class.java)
            }
        }
        findViewById<BLTextView>(R.id.change_login).setOnClickListener {
            // Swaps the agreement panel for the QR panel.
            findViewById<LinearLayout>(R.id.agreement_container).visibility = View.GONE
            findViewById<LinearLayout>(R.id.qr_code_container).visibility = View.VISIBLE

        }

    }

    override fun setView() {
        // The QR bitmap is 147 by 147 dp, converted to pixels for this screen's density.
        findViewById<ImageView>(R.id.qr_code).setImageBitmap(ZXingUtils.createQRImage("https://portal.example/tv/index.html?code=${DeviceCacheUtils.getCode()}", ScreenUtils.dipToPx(147), ScreenUtils.dipToPx(147)))
    }

    override fun setLayoutID(): Int {
        return R.layout.aty_login
    }

    override fun onDestroy() {
        // Also when the screen is left without a login.
        BroadcastManager.unregister(this, loginStateReceiver)
        super.onDestroy()
    }

}
