/*
 * Wraps LocalBroadcastManager so in-process login, membership and game events are sent and
 * received in one place. Each call gets the app-wide instance from the given context. A receiver
 * registered here keeps getting events until that same object is passed to unregister.
 */
package com.bellabex.kuyueyundongtv.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bellabex.kuyueyundongtv.Constant

object BroadcastManager {

    fun sendLogin(context: Context) {
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent(Constant.LOCAL_BROADCAST_LOGIN))
    }

    fun registerLogin(context: Context, receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(receiver, IntentFilter(Constant.LOCAL_BROADCAST_LOGIN))
    }

    fun registerGame(context: Context, receiver: BroadcastReceiver) {
        // Game events use a literal action string rather than a Constant, so a sender must use
        // exactly that action.
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(receiver, IntentFilter("ACTION_ACG_GAMEEVENT"))
    }

    fun sendVip(context: Context, vipInfo: String) {
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent(Constant.LOCAL_BROADCAST_VIP).apply {
                // Receivers read the membership text from the "data" extra.
                putExtra("data", vipInfo)
            })
    }
    fun registerVip(context: Context, receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(receiver, IntentFilter(Constant.LOCAL_BROADCAST_VIP))
    }


    fun unregister(context: Context, receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context)
            .unregisterReceiver(receiver)
    }
}
