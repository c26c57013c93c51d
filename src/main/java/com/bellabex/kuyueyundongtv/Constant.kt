/*
 * Holds shared string constants: two local broadcast action names, an intent extra key and the
 * socket server address.
 */
package com.bellabex.kuyueyundongtv

/**
 * @PackageName:    com.bellabex.kuyueyundongtv
 * @Description:    常量
 */
object Constant {
    const val LOCAL_BROADCAST_LOGIN="com.bellabex.kuyueyundongtv.login"
    const val LOCAL_BROADCAST_VIP="com.bellabex.kuyueyundongtv.vip"
    const val STRING_DATA="data"
    const val ADDRESS_SOCKET="wss://cloud-game.example:2346"
}
