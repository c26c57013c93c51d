/*
 * Shows a room code fetched from HttpUtils.createRoom and, when tv_go is clicked, creates the
 * track room for the given game with that number. The code arrives in a callback after onCreate,
 * so roomID and the digit cells are filled there.
 */
package com.bellabex.kuyueyundongtv.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.enum_.GameName
import com.bellabex.kuyueyundongtv.utils.GameUtils
import com.bellabex.kuyueyundongtv.utils.HttpUtils
import com.noober.background.view.BLTextView
import com.tamsiree.rxui.view.dialog.RxDialog

class DialogCreateRoom(activity: Activity, private var gameName: GameName) : RxDialog(activity) {

    /**
     * Numeric form of the server code; it stays 0 until the createRoom callback sets it.
     */
    private var roomID = 0

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_create_room, null)
        setContentView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<BLTextView>(R.id.tv_go).setOnClickListener {
            GameUtils.createTrackRoom(gameName, roomID)
            dismiss()
        }

        HttpUtils.createRoom {
            // A non-empty reply must be a decimal number of at least four characters, because
            // toInt and substring throw otherwise; for example, "0123" shows the cells 0, 1, 2, 3
            // while roomID becomes 123.
            if (it.isNotEmpty()) {
                roomID = it.toInt()
                findViewById<BLTextView>(R.id.tv_code1).text = it.substring(0, 1)
                findViewById<BLTextView>(R.id.tv_code2).text = it.substring(1, 2)
                findViewById<BLTextView>(R.id.tv_code3).text = it.substring(2, 3)
                findViewById<BLTextView>(R.id.tv_code4).text = it.substring(3, 4)
                findViewById<BLTextView>(R.id.tv_go).isFocusable = true
                findViewById<BLTextView>(R.id.tv_go).requestFocus()
            }
        }
    }
}
