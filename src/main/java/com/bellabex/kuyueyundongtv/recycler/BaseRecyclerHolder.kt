/*
 * View holder that caches child views by id and offers null-tolerant setters, which an adapter's
 * convert uses. Each setter finds its view through getView and does nothing when the id is not in
 * the item layout, so one holder works with any layout. Several setters take Any? and pick an
 * action by runtime type, ignoring types they don't handle.
 */
package com.bellabex.kuyueyundongtv.recycler

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.SparseArray
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * @Des: Recycler基本Holder
 */
class BaseRecyclerHolder(private val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Cache from view id to the found child. It starts with room for eight entries and grows as
     * needed.
     */
    val views: SparseArray<View> = SparseArray(8)

    fun <T : View> getView(viewId: Int): T? {
        var view: View? = views.get(viewId)
        if (view == null) {
            // On a miss the view is searched once and stored. An id absent from the layout stores
            // null, so it is searched again on each later call.
            view = itemView.findViewById(viewId)
            views.put(viewId, view)
        }
        // The cast is unchecked, so asking for the wrong view type fails where the result is used,
        // not here.
        return view as T?
    }

    fun setVisible(viewID: Int, visible: Int) {
        getView<View>(viewID)?.visibility = visible
    }

    fun setBackgroundColor(viewID: Int, color: Int) {
        // color is a color resource id resolved through the context's resources, not an ARGB
        // value.
        getView<View>(viewID)?.setBackgroundColor(ResourcesCompat.getColor(context.resources, color, null))
    }

    fun setBackground(viewID: Int, res: Any?) {
        getView<View>(viewID)?.apply {
            when (res) {
                is Int -> setBackgroundResource(res)
                is Drawable -> background = res
                // null clears the background; any other type leaves it unchanged.
                null -> background = null
            }
        }
    }

    fun setEnable(viewID: Int, isEnabled: Boolean) {
        getView<View>(viewID)?.isEnabled = isEnabled
    }

    fun setClickable(viewID: Int, isClickable: Boolean) {
        getView<View>(viewID)?.isClickable = isClickable
    }

    fun setOnClick(viewID: Int, listener: View.OnClickListener) {
        getView<View>(viewID)?.setOnClickListener(listener)
    }

    fun setText(viewID: Int, text: Any?) {
        getView<TextView>(viewID)?.apply {
            // An Int is taken as a string resource id; any other non-String value, including null,
            // clears the text.
            when (text) {
                is Int -> setText(text)
                is String -> setText(text)
                else -> setText(null)
            }
        }
    }
    fun setEllipsize(viewID: Int, text: String, showNum: Int) {
        var textTemp = text
        getView<TextView>(viewID)?.apply {
            if (text.length > showNum)
                // Example: "abcdef" with showNum 3 becomes "abc..."; text of length 3 or less is
                // shown as is.
                textTemp = text.substring(0, showNum) + "..."
            setText(textTemp)
        }
    }

    fun setTextSize(viewID: Int, textSize: Float) {
        getView<TextView>(viewID)?.apply {
            // The textSize property setter takes scaled pixels.
            this.textSize = textSize
        }
    }

    fun setTextColor(viewID: Int, colorResource: Int) {
        getView<TextView>(viewID)?.setTextColor(ResourcesCompat.getColor(context.resources, colorResource, null))
    }

    fun setTypeface(viewID: Int, typeface: Typeface) {
        getView<TextView>(viewID)?.apply {
            setTypeface(typeface)
        }
    }

    fun setSelect(viewID: Int, isSelected: Boolean) {
        getView<View>(viewID)?.isSelected = isSelected
    }

    fun setOnCheckListener(
        viewID: Int,
        listener: CompoundButton.OnCheckedChangeListener
    ) {
        getView<CheckBox>(viewID)?.apply {
            setOnCheckedChangeListener(listener)
        }
    }

    fun setCheck(viewID: Int, isChecked: Boolean) {
        getView<CheckBox>(viewID)?.apply {
            this.isChecked = isChecked
        }
    }

    fun getCheck(viewID: Int): Boolean {
        // Returns false when the checkbox is not in the layout.
        return getView<CheckBox>(viewID)?.run {
            isChecked
        } ?: false
    }

    fun setImage(viewID: Int, img: Any?) {
        getView<ImageView>(viewID)?.apply {
            when (img) {
                is Uri -> setImageURI(img)
                is Int -> setImageResource(img)
                is Drawable -> setImageDrawable(img)
                is Bitmap -> setImageBitmap(img)
                is String -> {
                    // A string is loaded as an image address through Glide with center crop; a
                    // blank string leaves the current image as it is.
                    if (img.isNotBlank()) {
                        Glide.with(context).load(img).apply(
                            RequestOptions.centerCropTransform()).into(this)
                    }
                }
                // null clears the image; unlisted types are ignored.
                null -> setImageDrawable(null)
            }
        }
    }

    companion object {
        /**
         * Factory that BaseRecyclerAdapter.onCreateViewHolder calls with the parent's context.
         */
        fun getRecyclerHolder(context: Context, itemView: View): BaseRecyclerHolder {
            return BaseRecyclerHolder(context, itemView)
        }
    }
}
