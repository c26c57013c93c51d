/*
 * Lets the user pick one of three play modes for a sport chosen by the caller's "data" extra, and
 * shows sport-specific pictures, a server-fetched description and QR image, and the membership
 * expiry date. validationData turns the extra into gameName, which setView, fillData and the click
 * handlers then read, so it must run before them. Each mode tile first asks the server for VIP
 * state, then opens a room dialog for members and VipAty for everyone else. While the screen is
 * started, a broadcast receiver listens for game events and launches the game when the start event
 * arrives.
 */
package com.bellabex.kuyueyundongtv.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.base.BaseAty
import com.bellabex.kuyueyundongtv.dialog.DialogCreateRoom
import com.bellabex.kuyueyundongtv.dialog.DialogJoinRoom
import com.bellabex.kuyueyundongtv.dialog.DialogMatchingRoom
import com.bellabex.kuyueyundongtv.enum_.GameName
import com.bellabex.kuyueyundongtv.manager.BroadcastManager
import com.bellabex.kuyueyundongtv.utils.GameUtils
import com.bellabex.kuyueyundongtv.utils.HttpUtils
import com.bellabex.kuyueyundongtv.utils.UserCacheUtils
import com.bellabex.kuyueyundongtv.view.MainUpView
import com.bellabex.kuyueyundongtv.widget.MyGameMode
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GameModeChooseAty : BaseAty() {

    /**
     * Set in validationData; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var gameName: GameName

    /**
     * Registered in onStart and unregistered in onStop, so events are handled only while the
     * screen is started; only type 20 with code 201010 acts, and the rest are just logged.
     */
    private val gameReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.extras?.run {
                val eventType = getInt("EVENT_TYPE")
                val eventCode = getString("EVENT_CODE")
                val eventMessage = getString("EVENT_MESSAGE")
                when (eventType) {
                    //收到游戏启动事件
                    20 -> {
                        if ("201010" == eventCode) {
                            GameUtils.launchGame(this@GameModeChooseAty, gameName)
                        }
                    }
                    //收到远程插件包加载事件
                    30 -> {
                        LogUtils.d("远程插件包加载成功")
                    }
                    //收到排队状态通知事件
                    40 -> {
                        // Reads the slotstate field from the message JSON; values outside 1 to 4
                        // are ignored.
                        when (JsonUtils.getInt(eventMessage, "slotstate")) {
                            1 -> LogUtils.d("排队中")
                            2 -> LogUtils.d("排队完成")
                            3 -> LogUtils.d("取消排队成功")
                            4 -> LogUtils.d("其他状态")
                        }
                    }
                    //收到容器启动超时事件
                    60 -> {
                        LogUtils.d("容器初始化超时 请重新排队")
                    }
                }
            }
        }

    }

    override fun validationData(): Boolean {
        // Example: data 2 maps to Run; a missing extra yields -1 and falls through to Skiing, as
        // does any other unknown value.
        gameName = when (intent.getIntExtra("data", -1)) {
            1 -> GameName.Ride
            2 -> GameName.Run
            3 -> GameName.Walk
            else -> GameName.Skiing
        }
        // Returns true only when the extra is missing or equals -1; gameName has been assigned
        // either way.
        return intent.getIntExtra("data", -1) == -1

    }

    override fun setListener() {
        //这里处理下焦点移动动画
        findViewById<RelativeLayout>(R.id.container).viewTreeObserver.addOnGlobalFocusChangeListener { oldFocus, newFocus ->
            if (null != newFocus) {
                // Moves the MainUpView highlight from oldFocus to newFocus at 1.1 times scale;
                // oldFocus may be null.
                findViewById<MainUpView>(R.id.muv).setFocusView(newFocus, oldFocus, 1.1f)
                // Raises the focused tile in its parent's drawing order so neighbours do not cover
                // the enlarged view.
                newFocus.bringToFront()
            }
        }

        // The VIP check runs on every click; the dialog or VipAty opens later, from the callback.
        findViewById<MyGameMode>(R.id.mode1).setOnClickListener {
            HttpUtils.requestVipState { isVip ->
                if (isVip) {
                    DialogCreateRoom(this@GameModeChooseAty, gameName).show()
                } else {
                    intentTo(VipAty::class.java)
                }
            }
        }
        findViewById<MyGameMode>(R.id.mode2).setOnClickListener {
            HttpUtils.requestVipState { isVip ->
                if (isVip) {
                    DialogMatchingRoom(this@GameModeChooseAty, gameName).show()
                } else {
                    intentTo(VipAty::class.java)
                }
            }
        }
        findViewById<MyGameMode>(R.id.mode3).setOnClickListener {
            HttpUtils.requestVipState { isVip ->
                if (isVip) {
                    // Unlike the other two modes, joining a room does not pass gameName.
                    DialogJoinRoom(this@GameModeChooseAty).show()
                } else {
                    intentTo(VipAty::class.java)
                }
            }
        }

    }

    override fun setView() {
        // The expiry line keeps its layout visibility when no expiry time is cached (length 0).
        UserCacheUtils.getExpireTime().let {
            if (it.length > 0) {
                findViewById<TextView>(R.id.tv_expire_time).text = String.format("会员到期时间：$it")
                findViewById<TextView>(R.id.tv_expire_time).visibility = View.VISIBLE
            }
        }

        //这里处理下每个项目ui展示
        when (gameName) {
            // Each branch sets the three tile images for one sport.
            GameName.Skiing -> {
                findViewById<MyGameMode>(R.id.mode1).setPicResource(R.mipmap.pic_skiing_1)
                findViewById<MyGameMode>(R.id.mode2).setPicResource(R.mipmap.pic_skiing_2)
                findViewById<MyGameMode>(R.id.mode3).setPicResource(R.mipmap.pic_skiing_3)
            }
            GameName.Ride -> {
                findViewById<MyGameMode>(R.id.mode1).setPicResource(R.mipmap.pic_ride_1)
                findViewById<MyGameMode>(R.id.mode2).setPicResource(R.mipmap.pic_ride_2)
                findViewById<MyGameMode>(R.id.mode3).setPicResource(R.mipmap.pic_ride_3)
            }
            GameName.Run -> {
                findViewById<MyGameMode>(R.id.mode1).setPicResource(R.mipmap.pic_run_1)
                findViewById<MyGameMode>(R.id.mode2).setPicResource(R.mipmap.pic_run_2)
                findViewById<MyGameMode>(R.id.mode3).setPicResource(R.mipmap.pic_run_3)
            }
            GameName.Walk -> {
                findViewById<MyGameMode>(R.id.mode1).setPicResource(R.mipmap.pic_walk_1)
                findViewById<MyGameMode>(R.id.mode2).setPicResource(R.mipmap.pic_walk_2)
                findViewById<MyGameMode>(R.id.mode3).setPicResource(R.mipmap.pic_walk_3)
            }
        }
        // Focus goes to mode1 200 ms later; that change also fires the global focus listener, so
        // the highlight starts there.
        launch {
            delay(200)
            findViewById<MyGameMode>(R.id.mode1).requestFocus()
        }
    }

    override fun fillData() {
        // Server ids differ from the intent extra: Skiing 1, Ride 2, Run 3, anything else (Walk)
        // 4. Example: Ride arrives as data 1 and is requested as 2.
        HttpUtils.requestGameDescribe(when (gameName) {
            GameName.Skiing -> 1
            GameName.Ride -> 2
            GameName.Run -> 3
            else -> 4
        }) {
            // Two full-width spaces indent the description as a paragraph.
            findViewById<TextView>(R.id.tv_describe).text = String.format("　　%s", it.data.desc)
            // Glide ties the load to this activity's lifecycle.
            Glide.with(context).load(it.data.qr_url).into(findViewById<ImageView>(R.id.qr_code))
        }

    }

    override fun setLayoutID(): Int {
        return R.layout.aty_game_mode_choose
    }

    override fun onStart() {
        super.onStart()
        BroadcastManager.registerGame(this, gameReceiver)
    }

    override fun onStop() {
        super.onStop()
        BroadcastManager.unregister(this, gameReceiver)
    }

}
