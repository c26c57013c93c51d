/*
 * Confirmation dialog for an opened membership: it shows the passed-in text and a QR code of a
 * fixed download address, both filled in onCreate after init sets the layout.
 */
package com.bellabex.kuyueyundongtv.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.utils.ScreenUtils
import com.bellabex.kuyueyundongtv.utils.ZXingUtils
import com.noober.background.view.BLImageView
import com.tamsiree.rxui.view.dialog.RxDialog

class DialogVipOpenSuccess(context: Context, private val vipInfo: String) : RxDialog(context) {
    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_vip_open_success, null))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_info).text = vipInfo
        // The QR bitmap is 78dp on each side converted to pixels, so it keeps the same physical
        // size across screen densities.
        findViewById<BLImageView>(R.id.qr_code).setImageBitmap(
            ZXingUtils.createQRImage(
                "https://app.example/download.html",
                ScreenUtils.dipToPx(78),
                ScreenUtils.dipToPx(78)
        ))
    }
}
