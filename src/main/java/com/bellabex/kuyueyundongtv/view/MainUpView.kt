package com.bellabex.kuyueyundongtv.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Focus frame: stands around the focused view, and scales it up while the previous one returns to size.
 */
class MainUpView(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet) {
    /** How far the frame stands out of the focused view on every side, so it shows around it. */
    private val inset = (4 * resources.displayMetrics.density).toInt()

    fun setFocusView(newFocus: View, oldFocus: View?, scale: Float) {
        if (oldFocus != null && oldFocus !== newFocus) {
            oldFocus.animate().scaleX(1f).scaleY(1f).start()
        }
        newFocus.animate().scaleX(scale).scaleY(scale).start()
        if (newFocus.isLaidOut && !newFocus.isLayoutRequested) {
            place(newFocus, scale)
            return
        }
        // The first focus may come before the first layout: place the frame once the view has its size.
        newFocus.addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                v.removeOnLayoutChangeListener(this)
                if (v.isFocused) post { place(v, scale) }
            }
        })
    }

    private fun place(newFocus: View, scale: Float) {
        // The frame takes the focused view's unscaled bounds, grown by the inset, with the same scale
        // about the same centre, in the coordinates of this view's parent.
        val frame = IntArray(2)
        val target = IntArray(2)
        (parent as? View)?.getLocationInWindow(frame)
        (newFocus.parent as? View)?.getLocationInWindow(target)
        layoutParams = layoutParams.apply {
            width = newFocus.width + 2 * inset
            height = newFocus.height + 2 * inset
        }
        x = (target[0] + newFocus.left - frame[0] - inset).toFloat()
        y = (target[1] + newFocus.top - frame[1] - inset).toFloat()
        scaleX = scale
        scaleY = scale
        visibility = VISIBLE
    }
}
