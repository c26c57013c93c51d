package com.bellabex.kuyueyundongtv.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Focus frame: covers the focused view, and scales it up while the previous one returns to size.
 */
class MainUpView(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet) {

    fun setFocusView(newFocus: View, oldFocus: View?, scale: Float) {
        if (oldFocus != null && oldFocus !== newFocus) {
            oldFocus.animate().scaleX(1f).scaleY(1f).start()
        }
        newFocus.animate().scaleX(scale).scaleY(scale).start()
        // The frame takes the focused view's size and position, with the same scale, in the
        // coordinates of this view's parent.
        val frame = IntArray(2)
        val target = IntArray(2)
        (parent as? View)?.getLocationInWindow(frame)
        newFocus.getLocationInWindow(target)
        layoutParams = layoutParams.apply {
            width = newFocus.width
            height = newFocus.height
        }
        x = (target[0] - frame[0]).toFloat()
        y = (target[1] - frame[1]).toFloat()
        scaleX = scale
        scaleY = scale
        visibility = VISIBLE
    }
}
