/*
 * Asks the user to confirm leaving: one button only closes the dialog, and the other also finishes
 * the host Activity.
 */
package com.bellabex.kuyueyundongtv.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import com.bellabex.kuyueyundongtv.R
import com.noober.background.view.BLTextView
import com.tamsiree.rxui.view.dialog.RxDialog

/**
 * The Activity is kept so that the exit button can finish it.
 */
class DialogExit(private var activity: Activity) : RxDialog(activity) {

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_exit, null)
        setContentView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<BLTextView>(R.id.tv_continue).setOnClickListener { dismiss() }
        // The dialog is dismissed first, so its window does not outlive the finishing host.
        findViewById<BLTextView>(R.id.tv_exit).setOnClickListener { dismiss(); activity.finish() }
    }
}
