/*
 * Runs a background service that listens for game event broadcasts and opens the game screen when
 * one particular event arrives. onCreate builds a single receiver and registers it through
 * BroadcastManager, and onDestroy unregisters that same instance. Inside the receiver, EVENT_TYPE
 * picks a branch: one type with a matching EVENT_CODE launches the game, one logs a slotstate read
 * from JSON, and two only log.
 */
package com.bellabex.kuyueyundongtv.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bellabex.kuyueyundongtv.app.MyApp
import com.bellabex.kuyueyundongtv.manager.BroadcastManager
import com.bellabex.kuyueyundongtv.ui.GameAty

class GameService : Service() {
    /**
     * Assigned in onCreate and read in onDestroy, so onDestroy relies on onCreate having run
     * first.
     */
    private lateinit var gameReceiver: BroadcastReceiver

    override fun onCreate() {
        super.onCreate()
        gameReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // getInt returns 0 for a missing EVENT_TYPE, which matches no branch below.
                val bundle = intent?.extras ?: return
                val eventType = bundle.getInt("EVENT_TYPE")
                when (eventType) {
                    20 -> {
                        val eventCode = bundle.getString("EVENT_CODE")
                        // A missing EVENT_CODE gives null, and Kotlin's null equals returns false,
                        // so only the exact string starts the game.
                        if (eventCode.equals("201010")) {
                            launchGame()
                        }
                    }
                    40 -> {
                        val eventMessage = bundle.getString("EVENT_MESSAGE")
                        // Any slotstate other than 1 to 4 matches no branch, and nothing is
                        // logged.
                        when (JsonUtils.getInt(eventMessage, "slotstate")) {
                            1 -> LogUtils.d("排队中")
                            2 -> LogUtils.d("排队完成")
                            3 -> LogUtils.d("取消排队成功")
                            4 -> LogUtils.d("其他状态")
                        }
                    }
                    30 -> {
                        LogUtils.d("远程插件包加载成功")
                    }
                    60 -> {
                        LogUtils.d("容器初始化超时 请重新排队")
                    }
                }
            }
        }
        BroadcastManager.registerGame(this, gameReceiver)
    }

    override fun onDestroy() {
        BroadcastManager.unregister(this, gameReceiver)
        super.onDestroy()
    }

    /**
     * Returning null lets clients start this service but not bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun launchGame() {
        // The intent is built on the application context from MyApp, but the service itself starts
        // it, so it needs a new task.
        val intent = Intent(MyApp.getInstance(), GameAty::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
