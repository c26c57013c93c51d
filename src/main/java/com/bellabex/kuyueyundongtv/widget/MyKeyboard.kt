/*
 * Provides an on-screen numeric keypad that builds a string of at most four digits. After each
 * press it reports the whole string to the callback given to setTrigger. Digit keys append a
 * digit, the clean key empties the string and the delete key drops the last digit. Every key plays
 * the shared animIn or animOut animation as it gains or loses focus.
 */
package com.bellabex.kuyueyundongtv.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import com.bellabex.kuyueyundongtv.R
import com.noober.background.view.BLTextView

class MyKeyboard(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Stays null until setTrigger is called, so presses before that change the string without
     * reporting it.
     */
    private var back: ((String) -> Unit)? = null
    private var alreadyInputString: String = ""
    private val animIn: Animation
    private val animOut: Animation

    init {
        LayoutInflater.from(context).inflate(R.layout.my_keyboard, this)
        // All twelve keys share this one pair of animations.
        animIn = AnimationUtils.loadAnimation(context, R.anim.anim_focused_1t5)
        animOut = AnimationUtils.loadAnimation(context, R.anim.anim_un_focused_1t5)
        findViewById<BLTextView>(R.id.tv_key_0).initBtn("0")
        findViewById<BLTextView>(R.id.tv_key_1).initBtn("1")
        findViewById<BLTextView>(R.id.tv_key_2).initBtn("2")
        findViewById<BLTextView>(R.id.tv_key_3).initBtn("3")
        findViewById<BLTextView>(R.id.tv_key_4).initBtn("4")
        findViewById<BLTextView>(R.id.tv_key_5).initBtn("5")
        findViewById<BLTextView>(R.id.tv_key_6).initBtn("6")
        findViewById<BLTextView>(R.id.tv_key_7).initBtn("7")
        findViewById<BLTextView>(R.id.tv_key_8).initBtn("8")
        findViewById<BLTextView>(R.id.tv_key_9).initBtn("9")
        findViewById<BLTextView>(R.id.tv_key_clean).apply {
            setOnClickListener {
                alreadyInputString = ""
                back?.invoke(alreadyInputString)
            }
            setOnFocusChangeListener { v, hasFocus ->
                startAnimation(if (hasFocus) animIn else animOut)
            }
        }
        findViewById<BLTextView>(R.id.tv_key_del).apply {
            setOnClickListener {
                // Deleting from an empty string leaves it empty but still reports it.
                if (alreadyInputString.isNotEmpty()) {
                    alreadyInputString = alreadyInputString.substring(0, alreadyInputString.length - 1)
                }
                back?.invoke(alreadyInputString)
            }
            setOnFocusChangeListener { v, hasFocus ->
                startAnimation(if (hasFocus) animIn else animOut)
            }
        }
    }

    private fun TextView.initBtn(s: String) {
        this.setOnClickListener {
            // Input is limited to four digits
            if (alreadyInputString.length < 4) {
                alreadyInputString += s
            }
            // The string is reported even when the four-digit limit blocked the append, so the
            // callback can get the same string twice.
            back?.invoke(alreadyInputString)
        }
        // Inside the extension, startAnimation resolves to the focused key, not the keyboard.
        this.setOnFocusChangeListener { v, hasFocus ->
            startAnimation(if (hasFocus) animIn else animOut)
        }
    }

    fun setTrigger(_back: (String) -> Unit) {
        back = _back
    }
}
