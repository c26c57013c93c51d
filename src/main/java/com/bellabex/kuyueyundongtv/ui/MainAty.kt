/*
 * Main TV screen that shows the cached user profile and the weather, moves focus with gamepad
 * buttons, and lets a game start only after login and socket checks pass. startGame stores the
 * chosen game in gameName and opens GameModeChooseAty. gameReceiver later reads that same field to
 * launch the game when a game broadcast reports success, and it only receives while the activity
 * is resumed. Login is opened for a result with requestLogin, and a successful result runs
 * showUserInfo again so the header shows the new session.
 */
package com.bellabex.kuyueyundongtv.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.base.BaseAty
import com.bellabex.kuyueyundongtv.dialog.DialogOrderRoom
import com.bellabex.kuyueyundongtv.enum_.GameName
import com.bellabex.kuyueyundongtv.manager.BroadcastManager
import com.bellabex.kuyueyundongtv.socket.MySocket
import com.bellabex.kuyueyundongtv.utils.DeviceCacheUtils
import com.bellabex.kuyueyundongtv.utils.FocusUtils
import com.bellabex.kuyueyundongtv.utils.GameUtils
import com.bellabex.kuyueyundongtv.utils.HttpUtils
import com.bellabex.kuyueyundongtv.utils.UserCacheUtils
import com.bellabex.kuyueyundongtv.widget.MyWeather
import kotlinx.android.synthetic.main.aty_main.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainAty : BaseAty() {
    /**
     * Last view that received focus, kept by the focus listener and passed to muv as the previous
     * view; it is not cleared when focus leaves the window.
     */
    private var oldFocusView: View? = null
    private val requestPermission = 0x0065
    private val requestLogin = 0x0066

    /**
     * Game chosen by the most recent startGame call; it defaults to Skiing, so a launch broadcast
     * that arrives before any choice launches Skiing.
     */
    private var gameName = GameName.Skiing
    override fun setLayoutID(): Int {
        return R.layout.aty_main
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means game broadcasts are handled only
        // while this screen is in the foreground; a broadcast sent while another activity is on
        // top is not seen here.
        BroadcastManager.registerGame(this, gameReceiver)
    }

    override fun onPause() {
        super.onPause()
        BroadcastManager.unregister(this, gameReceiver)
    }

    /**
     * Reads EVENT_TYPE, EVENT_CODE and EVENT_MESSAGE from the intent extras; an intent with no
     * extras bundle is ignored, and event types not listed below have no effect.
     */
    private val gameReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.extras?.apply {
                val event = getInt("EVENT_TYPE")
                val code = getString("EVENT_CODE")
                val message = getString("EVENT_MESSAGE")

                // Only type 20 with code "201010" does anything beyond logging: it launches the
                // game stored in gameName.
                when (event) {
                    40 -> {
                        // For type 40 the message is JSON, and its slotstate field picks one of
                        // four queue states; any other value is skipped.
                        when (JsonUtils.getInt(message, "slotstate")) {
                            1 -> {// 排队中
                                LogUtils.d("排队中")
                            }
                            2 -> {// 排队完成
                                LogUtils.d("排队完成")
                            }
                            3 -> {// 取消排队成功
                                LogUtils.d("取消排队成功")
                            }
                            4 -> {//其他状态
                                LogUtils.d("其他状态")
                            }
                        }
                    }

                    60 -> LogUtils.d("容器初始化超时 请重新排队")
                    20 -> {
                        when (code) {
                            "201010" -> GameUtils.launchGame(
                                this@MainAty,
                                gameName
                            )
                        }
                    }
                    30 -> LogUtils.d("远程插件包加载成功")
                }

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a login that returns RESULT_OK refreshes the profile; a cancelled login or any
        // other request code leaves the screen unchanged.
        when (requestCode) {
            requestLogin -> {
                when (resultCode) {
                    RESULT_OK -> {
                        runOnUiThread { showUserInfo() }
                    }
                }
            }

        }

    }

    /**
     * Gamepad buttons 1, 2, 3 and 4 move focus left, down, up and right from the current focus,
     * and button 10 clicks it; every other key goes to the default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BUTTON_1 -> FocusUtils.requestNextFocus(currentFocus, View.FOCUS_LEFT)
            KeyEvent.KEYCODE_BUTTON_4 -> FocusUtils.requestNextFocus(
                currentFocus,
                View.FOCUS_RIGHT
            )
            KeyEvent.KEYCODE_BUTTON_3 -> FocusUtils.requestNextFocus(currentFocus, View.FOCUS_UP)
            KeyEvent.KEYCODE_BUTTON_2 -> FocusUtils.requestNextFocus(currentFocus, View.FOCUS_DOWN)
            KeyEvent.KEYCODE_BUTTON_10 -> FocusUtils.clickFocus(currentFocus)
            else -> super.onKeyUp(keyCode, event)
        }
    }


    /**
     * The whole permission list is requested only when write storage has not been granted; if it
     * has, none of the others are asked for here.
     */
    override fun initData() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        )
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.INTERNET,
                    Manifest.permission.WAKE_LOCK,
                    Manifest.permission.VIBRATE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                    Manifest.permission.CHANGE_NETWORK_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.CHANGE_CONFIGURATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_SETTINGS
                ), requestPermission
            )

    }

    override fun setListener() {
        val container = findViewById<RelativeLayout>(R.id.container)
        container.viewTreeObserver.addOnGlobalFocusChangeListener { oldFocus, newFocus ->
            if (newFocus != null) {
                // Passes the tracked oldFocusView rather than the listener's oldFocus argument,
                // then raises muv and the new focus above their siblings; a null new focus is
                // ignored, so the last view is kept.
                muv.setFocusView(newFocus, oldFocusView, 1.1f)
                muv.bringToFront()
                newFocus.bringToFront()
                oldFocusView = newFocus
            }
        }

        tv_settings.setOnClickListener { intentTo(SettingsAty::class.java) }

        // Acts only when logged out: with an empty cached device code it shows an error and does
        // not open login; otherwise login opens for a result.
        user_info_container.setOnClickListener {
            if (!UserCacheUtils.isLogin) {
                if (DeviceCacheUtils.getCode().isEmpty()) {
                    showErrorToast("当前设备信息不存在，请重新启动应用尝试登录或联系管理员")
                } else {
                    intentTo(LoginAty::class.java, requestLogin)
                }
            }
        }
        game1.setOnClickListener {
            startGame(GameName.Skiing)
        }
        game2.setOnClickListener {
            startGame(GameName.Run)
        }
        game3.setOnClickListener {
            startGame(GameName.Walk)
        }
        game4.setOnClickListener {
            startGame(GameName.Ride)
        }
        // Applies the same login and online checks as startGame, then asks the server for VIP
        // state; the callback opens the room order dialog for members and the VIP screen for
        // everyone else.
        game5.setOnClickListener {
            if (!UserCacheUtils.isLogin) {
                showErrorToast("您还没有登录，请先登录再游戏")
                intentTo(LoginAty::class.java, requestLogin)
                return@setOnClickListener
            }
            if (!MySocket.isOnline) {
                showErrorToast("当前网络不可用，请稍后再试")
                return@setOnClickListener
            }
            HttpUtils.requestVipState {
                if (it) {//是会员
                    DialogOrderRoom(this).show()
                } else {//不是会员
                    intentTo(VipAty::class.java)
                }
            }

        }
    }

    override fun setView() {
        showUserInfo()
        // Focus goes to the profile area only after a 500 ms delay, not at once inside setView.
        launch {
            delay(500)
            user_info_container.requestFocus()
        }
    }

    override fun fillData() {
        HttpUtils.requestWeather {
            // A response without data leaves the weather widget unchanged; otherwise wea "Sunny",
            // tem1 "12" and tem2 "20" are shown as "Sunny  12-20℃", with two spaces before the
            // range.
            val weather = it.data ?: return@requestWeather
            weather.run {
                findViewById<MyWeather>(R.id.weather).setWeather("${wea}  ${tem1}-${tem2}℃")
            }
        }
    }

    /**
     * The checks run in order: a logged-out user is sent to login for a result, and an offline
     * socket stops with a toast, so gameName changes only when both checks pass.
     */
    private fun startGame(name: GameName) {
        if (!UserCacheUtils.isLogin) {
            showErrorToast("您还没有登录，请先登录再游戏")
            intentTo(LoginAty::class.java, requestLogin)
            return
        }
        if (!MySocket.isOnline) {
            showErrorToast("当前网络不可用，请稍后再试")
            return
        }
        gameName = name
        val intent = Intent()
        // Each game is sent to GameModeChooseAty as the int extra "data"; for example, Walk sends
        // 3.
        when (name) {
            GameName.Skiing -> intent.putExtra("data", 4)
            GameName.Ride -> intent.putExtra("data", 1)
            GameName.Run -> intent.putExtra("data", 2)
            GameName.Walk -> intent.putExtra("data", 3)
        }
        intentTo(intent, GameModeChooseAty::class.java)
    }

    /**
     * 显示用户信息
     */
    private fun showUserInfo() {
        // Does nothing when logged out; the avatar falls back to ic_avatar if it fails to load and
        // is center-cropped.
        if (UserCacheUtils.isLogin) {
            Glide.with(this)
                .load(UserCacheUtils.getAvatar())
                .error(R.mipmap.ic_avatar)
                .apply(RequestOptions.centerCropTransform())
                .into(avatar)
            tv_name.text = UserCacheUtils.getName()
            tv_tip.visibility = View.GONE
            // Counters get unit suffixes: a score of 120 becomes "120分", 5 victories "5次" and 30
            // days "30天".
            tv_score.text = String.format("${UserCacheUtils.getScore()}分")
            tv_victory.text = String.format("${UserCacheUtils.getVictory()}次")
            tv_days.text = String.format("${UserCacheUtils.getDay()}天")
            // The expiry line is made visible only when an expiry time is cached; nothing here
            // hides it again.
            if (UserCacheUtils.getExpireTime().isNotEmpty()) {
                tv_expire_time.text = String.format("会员到期时间：${UserCacheUtils.getExpireTime()}")
                tv_expire_time.visibility = View.VISIBLE
            }
        }
    }
}
