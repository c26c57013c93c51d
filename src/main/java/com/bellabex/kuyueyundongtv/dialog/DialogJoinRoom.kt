/*
 * Collects a room code from the on-screen MyKeyboard and mirrors it into four cells. On tv_go it
 * asks HttpUtils.chkRoom whether that room exists, then joins through GameUtils.joinRoom or shows
 * an error toast. The keyboard trigger and the click handler share their state through roomID.
 */
package com.bellabex.kuyueyundongtv.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.utils.GameUtils
import com.bellabex.kuyueyundongtv.utils.HttpUtils
import com.bellabex.kuyueyundongtv.widget.MyKeyboard
import com.noober.background.view.BLTextView
import com.tamsiree.rxkit.view.RxToast
import com.tamsiree.rxui.view.dialog.RxDialog

class DialogJoinRoom(activity: Activity) : RxDialog(activity) {

    /**
     * Holds the whole keyboard input and is replaced on every trigger; it can be longer than the
     * four characters shown.
     */
    var roomID = ""

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_jion_room, null)
        setContentView(view)
    }

    /**
     * Listeners are wired here instead of in onCreate, so they are in place as soon as init sets
     * the layout.
     */
    override fun setContentView(view: View) {
        super.setContentView(view)

        findViewById<MyKeyboard>(R.id.keyboard).setTrigger {
            setRoomCode(it)
        }

        findViewById<BLTextView>(R.id.tv_go).setOnClickListener {
            val lastDigit = findViewById<BLTextView>(R.id.tv_code4).text
            // An empty fourth cell means fewer than four characters were typed, so a toast asks
            // for a correct room number and no request is sent.
            if (lastDigit == null || lastDigit.isEmpty()) {
                RxToast.error("请输入正确的房间号")
                return@setOnClickListener
            }
            HttpUtils.chkRoom(roomID) {
                // A reply of six characters or fewer counts as an unknown room; a longer reply is
                // passed to joinRoom as its first argument.
                if (it.length > 6) {
                    GameUtils.joinRoom(it, roomID)
                    dismiss()
                } else RxToast.error("房间号不存在")
            }
        }
    }

    /**
     * Fills the cells from left to right and blanks every cell past the input's length; for
     * example, "27" gives 2, 7, empty, empty.
     */
    private fun setRoomCode(alreadyInput : String) {
        if (alreadyInput.isNotEmpty()) {
            findViewById<BLTextView>(R.id.tv_code1).text = alreadyInput.substring(0, 1)
            if (alreadyInput.length > 1) {
                findViewById<BLTextView>(R.id.tv_code2).text = alreadyInput.substring(1, 2)
                if (alreadyInput.length > 2) {
                    findViewById<BLTextView>(R.id.tv_code3).text = alreadyInput.substring(2, 3)
                    if (alreadyInput.length > 3) {
                        findViewById<BLTextView>(R.id.tv_code4).text = alreadyInput.substring(3, 4)
                    } else findViewById<BLTextView>(R.id.tv_code4).text = ""
                } else {
                    findViewById<BLTextView>(R.id.tv_code3).text = ""
                    findViewById<BLTextView>(R.id.tv_code4).text = ""
                }
            } else {
                findViewById<BLTextView>(R.id.tv_code2).text = ""
                findViewById<BLTextView>(R.id.tv_code3).text = ""
                findViewById<BLTextView>(R.id.tv_code4).text = ""
            }
        } else {
            findViewById<BLTextView>(R.id.tv_code1).text = ""
            findViewById<BLTextView>(R.id.tv_code2).text = ""
            findViewById<BLTextView>(R.id.tv_code3).text = ""
            findViewById<BLTextView>(R.id.tv_code4).text = ""
        }
        roomID = alreadyInput
    }
}
