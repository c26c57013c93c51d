/*
 * Generic adapter base: subclasses supply convert to bind one item, while this class inflates a
 * single item layout, sizes itself from the caller's list and routes taps to position-based
 * callbacks. It holds the RecyclerView only while attached, since that view resolves a clicked
 * item's adapter position. The list is the caller's own ArrayList, so insert and delete change it
 * and notify in one step.
 */
package com.bellabex.kuyueyundongtv.recycler

import android.app.Activity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * @Des: Recycler基本Adapter
 */
abstract class BaseRecyclerAdapter<T>(private val activity: Activity?, private val list: ArrayList<T>, private val itemLayoutID: Int) : RecyclerView.Adapter<BaseRecyclerHolder>() {
    private var recyclerView: RecyclerView? = null
    private var clickListener: ((Int) -> Unit)? = null
    private var longClickListener: ((Int) -> Unit)? = null

    init {
        activity?.windowManager?.defaultDisplay?.getMetrics(DisplayMetrics())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerHolder {
        return BaseRecyclerHolder.getRecyclerHolder(parent.context, LayoutInflater.from(parent.context).inflate(itemLayoutID, parent, false))
    }

    override fun onBindViewHolder(holder: BaseRecyclerHolder, position: Int) {
        // Listeners are set again on each bind, and the position is looked up at click time, so it
        // stays right after inserts or deletes. Nothing fires while the adapter is detached.
        holder.itemView.setOnClickListener {
            recyclerView?.apply {
                clickListener?.invoke(getChildAdapterPosition(it))
            }
        }
        holder.itemView.setOnLongClickListener {
            recyclerView?.apply {
                longClickListener?.invoke(getChildAdapterPosition(it))
            }
            // Returning false reports the long press as not handled.
            return@setOnLongClickListener false
        }
        // A failing convert is logged and skipped, so one bad item does not abort binding.
        try {
            convert(holder, list[position], position)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    abstract fun convert(holder: BaseRecyclerHolder, item: T, pos: Int)

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        clickListener = listener
    }

    fun setOnItemLongClickListener(listener: (Int) -> Unit) {
        longClickListener = listener
    }

    fun insert(item: T, pos: Int) {
        list.add(pos, item)
        notifyItemInserted(pos)
    }

    fun delete(pos: Int) {
        list.removeAt(pos)
        notifyItemRemoved(pos)
        // Rebinding all remaining rows refreshes the rows whose positions shifted after the
        // removal.
        notifyItemRangeChanged(0, list.size)
    }
}
