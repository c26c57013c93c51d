/*
 * Keeps one WebSocket connection to the game server and maps between its JSON messages and the
 * app's local caches and broadcasts. getInstance lazily builds the single client, whose
 * constructor connects at once and starts a timer that reconnects while the network is up and the
 * shared isOnline flag is false; onOpen and onClose set that flag. Incoming text is either the
 * heartbeat string or JSON dispatched by its type field. Outgoing game commands build a typed JSON
 * object and pass it through sendGameData, which adds user and room fields before sending.
 */
package com.bellabex.kuyueyundongtv.socket

import com.alibaba.cloudgame.ACGGamePaasService
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.Gson
import com.bellabex.kuyueyundongtv.app.MyApp
import com.bellabex.kuyueyundongtv.manager.BroadcastManager
import com.bellabex.kuyueyundongtv.model.ModelUserInfo
import com.bellabex.kuyueyundongtv.model.ModelVipOpenInfo
import com.bellabex.kuyueyundongtv.utils.DeviceCacheUtils
import com.bellabex.kuyueyundongtv.utils.GameUtils
import com.bellabex.kuyueyundongtv.utils.UserCacheUtils
import java.net.URI
import java.util.Timer
import java.util.TimerTask
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from getInstance.
 */
class MySocket private constructor(serverUri: URI) : WebSocketClient(serverUri) {

    init {
        connect()
        //定时检查连接状态，网络可用且未连接时重连
        Timer().schedule(object : TimerTask() {
            override fun run() {
                // isOnline changes only in onOpen and onClose, so a connection that never opened
                // stays false and is retried every second.
                if (NetworkUtils.isAvailable() && !isOnline) {
                    reconnect()
                }
            }
        }, 3000, 1000) //3秒后开始，每秒检查一次
    }

    // 连接已打开触发
    override fun onOpen(handshakedata: ServerHandshake?) {
        isOnline = true
    }

    // 接收消息
    override fun onMessage(message: String?) {
        message?.let {
            // The literal heart is the server's keep-alive; it is answered with a WebSocket ping
            // frame, not a text reply.
            if (it == "heart") {
                sendPing()
            } else {
                handleMsg(it)
            }
        }
    }

    // 连接关闭
    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        LogUtils.e(reason)
        isOnline = false
    }

    // 连接错误
    override fun onError(ex: Exception?) {
        // Errors are only logged; isOnline changes only when onClose runs.
        ex?.let {
            LogUtils.e(it.message + "  " + it.cause)
        }
    }

    /**
     * 处理消息
     */
    private fun handleMsg(msg: String) {
        try {
            // All branches share one try, so a message that is not JSON or has no type is logged
            // and dropped, and unknown types are ignored.
            when (JsonUtils.getString(msg, "type")) {
                "connect" -> chkLogin()
                "TVRequestCode" -> {
                    val code: String = JsonUtils.getString(msg, "data")
                    DeviceCacheUtils.saveCode(code)
                }
                "login" -> {
                    val data = JsonUtils.getString(msg, "data")
                    // The data field is itself JSON, mapped by Gson onto ModelUserInfo.
                    val bean: ModelUserInfo = Gson().fromJson(data, ModelUserInfo::class.java)
                    saveUserInfo(bean)
                }
                "TVPaySuccess" -> sendVipBroadcast(msg)
            }
        } catch (e: Exception) {
            LogUtils.d(e.message + "  " + e.cause)
        }
    }

    /**
     * 发送消息
     */
    private fun sendMsg(msg: String) {
        send(msg)
    }

    /**
     * 检查是否登录
     */
    private fun chkLogin() {
        // With no stored code the server is asked for one; its TVRequestCode reply is saved in
        // handleMsg, and a later connect message then reaches the TVCreated branch, which adds
        // user_id only when logged in.
        if (DeviceCacheUtils.getCode().isEmpty()) {
            val jsonObject = JSONObject().apply {
                put("type", "TVRequestCode")
            }
            sendMsg(jsonObject.toString())
        } else {
            if (UserCacheUtils.isLogin) {
                val jsonObject = JSONObject().apply {
                    put("type", "TVCreated")
                    put("code", DeviceCacheUtils.getCode())
                    put("user_id", UserCacheUtils.getID())
                }
                sendMsg(jsonObject.toString())
            } else {
                val jsonObject = JSONObject().apply {
                    put("type", "TVCreated")
                    put("code", DeviceCacheUtils.getCode())
                }
                sendMsg(jsonObject.toString())
            }
        }
    }

    /**
     * 保存用户信息
     */
    private fun saveUserInfo(info: ModelUserInfo) {
        // Every cache value is written before sendLogin, so receivers of the login broadcast read
        // the new user data.
        UserCacheUtils.setLogin()
        UserCacheUtils.saveID(info.user_id)
        UserCacheUtils.saveName(info.nick_name)
        UserCacheUtils.saveAvatar(info.avatar)
        UserCacheUtils.saveScore(info.hanzhu)
        UserCacheUtils.saveVictory(info.success)
        UserCacheUtils.saveDay(info.day)
        UserCacheUtils.saveExpireTime(info.expire_at)
        BroadcastManager.sendLogin(MyApp.getInstance())
    }

    /**
     * 处理开通会员返回信息
     */
    private fun sendVipBroadcast(info: String) {
        try {
            val data = JsonUtils.getString(info, "data")
            val bean = Gson().fromJson(data, ModelVipOpenInfo::class.java)
            // With month 3 the text starts 已开通会员：3个月, then a newline and the expiry value.
            BroadcastManager.sendVip(MyApp.getInstance(), "已开通会员：${bean.month}个月\n到期日期：${bean.expire_at}")
        } catch (e: Exception) {
            LogUtils.e(e.cause.toString() + ",  " + e.message.toString())
        }
    }

    /**
     * 附带用户ID和房间号发送游戏消息
     */
    private fun sendGameData(data: JSONObject) {
        try {
            // put overwrites any user_id or track the caller already set; track is the room id
            // converted to a string.
            data.put("user_id", UserCacheUtils.getID())
            data.put("track", GameUtils.roomID.toString())
            sendMsg(data.toString())
        } catch (e: Exception) {
            LogUtils.e(e.cause.toString() + ",  " + e.message.toString())
        }
    }

    /**
     * 换衣服
     */
    fun changeClothes() {
        val jsonObject = JSONObject().apply {
            put("type", "TVChangeClothes")
        }
        sendGameData(jsonObject)
    }

    /**
     * 切换镜头
     */
    fun sendChangeCamera(cameraID: Int) {
        val jsonObject = JSONObject().apply {
            put("type", "TVSwitchCamera")
            put("cam_pos", cameraID)
        }
        sendGameData(jsonObject)
    }

    /**
     * 切换位置
     */
    fun changeAddress(addressID: Int) {
        val jsonObject = JSONObject().apply {
            put("type", "TVSwitchPosition")
            put("pos_id", addressID)
        }
        sendGameData(jsonObject)
    }

    /**
     * 向服务器发送游戏模式
     */
    fun sendGameMode(mode: Int) {
        val jsonObject = JSONObject().apply {
            put("type", "TVGameMode")
            put("mode", mode)
            // The game session is read from the cloud game service at the moment the message is
            // built.
            put("session", ACGGamePaasService.getInstance().gameSession)
        }
        sendGameData(jsonObject)
    }

    /**
     * 开始竞赛
     */
    fun sendStartRace() {
        val jsonObject = JSONObject().apply {
            put("type", "TVStartGame")
        }

        sendGameData(jsonObject)
    }

    /**
     * 向服务器发送 Blanket 设备信号
     */
    fun sendBlanketSignal(pressedKey: Int) {
        val jsonObject = JSONObject().apply {
            put("type", "BlanketSendDeviceSignal")
            put("keyboard", pressedKey)
        }
        sendGameData(jsonObject)
    }

    /**
     * 向服务器发送设备信号
     */
    fun sendRemoteSignal(pressedKey: Int) {
        val jsonObject = JSONObject().apply {
            put("type", "TVSendDeviceSignal")
            put("keyboard", pressedKey)
        }
        sendGameData(jsonObject)
    }

    /**
     * 向服务器发送当前频率
     */
    fun sendFrequency(frequency: Int) {
        val jsonObject = JSONObject().apply {
            put("type", "TVSendFrequency")
            put("frequency", frequency)
        }
        sendGameData(jsonObject)
    }

    /**
     * 向服务器发送退出游戏
     */
    fun sendExitGame() {
        val jsonObject = JSONObject().apply {
            put("type", "TVLogoutGame")
        }
        sendGameData(jsonObject)
    }

    companion object {
        private var socketInstance: MySocket? = null

        /**
         * Lives in the companion, so it is shared state, written by the socket callbacks and read
         * by the timer thread.
         */
        var isOnline: Boolean = false

        fun getInstance(): MySocket {
            if (socketInstance == null) {
                // The server address comes from a system property, falling back to the default
                // when it is unset.
                val uri = URI.create(System.getProperty("kuyue.socket.url", "wss://game.example:2346"))
                socketInstance = MySocket(uri)
            }
            return socketInstance!!
        }
    }
}
