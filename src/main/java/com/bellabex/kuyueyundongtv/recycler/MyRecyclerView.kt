package com.bellabex.kuyueyundongtv.recycler

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView whose setup calls return the view, so they chain.
 */
class MyRecyclerView(context: Context, attributeSet: AttributeSet?) : RecyclerView(context, attributeSet) {

    fun setLinearLayoutManager(orientation: Int): MyRecyclerView {
        layoutManager = LinearLayoutManager(context, orientation, false)
        return this
    }

    /**
     * Offsets every row by the given pixels on each side.
     */
    fun setItemDecoration(left: Int, top: Int, right: Int, bottom: Int): MyRecyclerView {
        addItemDecoration(object : ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
                outRect.set(left, top, right, bottom)
            }
        })
        return this
    }
}
