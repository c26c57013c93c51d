/*
 * Builds a command string for a cloud game session and passes it to ACGGamePaasService.prepare.
 * Later it sends the same string over MySocket before opening GameAty. createTrackRoom or joinRoom
 * must run before launchGame, because launchGame sends whatever gameCmdParam holds. Both of them
 * set roomID and gameCmdParam in this shared object and then prepare the game.
 * enableCustomInputEvent is read only while preparing, so it must be set before either call.
 */
package com.bellabex.kuyueyundongtv.utils

import android.app.Activity
import android.content.Intent

import com.alibaba.cloudgame.ACGGamePaasService
import com.alibaba.cloudgame.model.CGGamePrepareObj
import com.bellabex.kuyueyundongtv.enum_.GameName
import com.bellabex.kuyueyundongtv.socket.MySocket
import com.bellabex.kuyueyundongtv.ui.GameAty

object GameUtils {
    const val xianCmd = "/game/HomeSports/Map/XA/XA_Main"
    const val jzzCmd = "/game/all/StarterContent/Maps/Bellabex"
    const val xianNightCmd = "/Game/HomeSports/Map/XA_night/XA_xin"
    const val wlsCmd = "/game/xuejing"

    var roomID = 0
    var gameCmdParam: String = ""
    var enableCustomInputEvent: Boolean = true//自定义输入(手柄)开启
    var touchMouseLeftEnable: Boolean = false//自定义输入(键盘+鼠标)是否关闭左键

    fun createTrackRoom(gameName: GameName, _roomID: Int) {
        roomID = _roomID


        // Each map path gets a listen suffix with the user ID and the room. For example, Ride with
        // user ID 42 and room 7 gives "/game/HomeSports/Map/XA/XA_Main?listen -uid=42 -track=7".
        gameCmdParam = when (gameName) {
            GameName.Ride -> "$xianCmd?listen -uid=${UserCacheUtils.getID()} -track=$roomID"

            GameName.Run -> "$jzzCmd?listen -uid=${UserCacheUtils.getID()} -track=$roomID"

            GameName.Walk -> "$xianNightCmd?listen -uid=${UserCacheUtils.getID()} -track=$roomID"

            else -> "$wlsCmd?listen -uid=${UserCacheUtils.getID()} -track=$roomID"
        }

        initGame()
    }

    fun joinRoom(ip: String, _roomID: String) {
        // toInt throws NumberFormatException when the room ID is not a decimal integer, before any
        // state here has changed.
        roomID = _roomID.toInt()

        gameCmdParam = "$ip -game -uid=${UserCacheUtils.getID()} -track=$roomID"

        initGame()
    }

    private fun initGame() {
        val obj = CGGamePrepareObj()
        obj.enableCustomGamePad = enableCustomInputEvent//游戏开启的时候一定赋值好
        obj.userId = UserCacheUtils.getID().toString()
        obj.token = UserCacheUtils.getID().toString()
        obj.userLevel = 1//用户等级
        obj.mixGameId = "YOUR_MIX_GAME_ID"//游戏id
        obj.disableAutoAdapterView = true//周边关闭UE4自适应
        obj.disableAutoReConnectInGame = true//游戏中异常后不要续会
        obj.bitrateAdaption = true//流控
        obj.region = "huadong"
        obj.gameSession = ""//断流续会 老用户
        obj.gameCmdParam = gameCmdParam


        ACGGamePaasService.getInstance().prepare(obj)
    }

    fun launchGame(activity: Activity, gameName: GameName) {
        MySocket.getInstance().send(gameCmdParam)

        val intent = Intent(activity, GameAty::class.java)
        intent.putExtra("userIndex", 0)
        // MapId follows the same split as the command paths: Ride gives 1, Run 2, Walk 3 and any
        // other game 4.
        intent.putExtra("MapId", when (gameName) {
            GameName.Ride -> 1

            GameName.Run -> 2

            GameName.Walk -> 3

            else -> 4
        })
        activity.startActivity(intent)

    }
}
