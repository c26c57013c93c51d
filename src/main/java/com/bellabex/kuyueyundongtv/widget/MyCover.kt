/*
 * Builds a titled image tile from my_cover, using the image, label and recommend XML attributes. A
 * recommended tile shows the recommend icon and a red title tint. Any other tile hides the icon
 * and uses the other tint. Gaining focus makes the title red and shows the stroke. Losing focus
 * restores the tint by checking whether the recommend icon is visible, so after init that icon is
 * the only record of the flag.
 */
package com.bellabex.kuyueyundongtv.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bellabex.kuyueyundongtv.R

class MyCover(context: Context, attributeSet: AttributeSet?) : RelativeLayout(context, attributeSet) {
    init {
        LayoutInflater.from(context).inflate(R.layout.my_cover, this)

        context.obtainStyledAttributes(attributeSet, R.styleable.MyCover).apply {
            val picResource = getResourceId(R.styleable.MyCover_image, 0)
            val title = getString(R.styleable.MyCover_label)
            val isRecommend = getBoolean(R.styleable.MyCover_recommend, false)
            // All three values are copied out before recycle, so the array is not read afterwards.
            recycle()
            findViewById<TextView>(R.id.title).text = title
            // Id 0 means the attribute was absent, and the layout's own image is kept.
            if (picResource>0) {
                findViewById<ImageView>(R.id.image).setImageResource(picResource)
            }

            if (isRecommend) {
                findViewById<ImageView>(R.id.recommend).visibility = View.VISIBLE
                findViewById<TextView>(R.id.title).setBackgroundResource(R.color.colorFF0E00t50)
            } else {
                findViewById<ImageView>(R.id.recommend).visibility = View.GONE
                findViewById<TextView>(R.id.title).setBackgroundResource(R.color.color1F1231t50)
            }

            // isFocusable already holds the XML setting here because the View constructor ran
            // first; a tile that is not focusable gets the mask overlay.
            if(!this@MyCover.isFocusable){
                findViewById<View>(R.id.mask).visibility= View.VISIBLE
            }
        }

    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (gainFocus) {
            findViewById<TextView>(R.id.title).setBackgroundResource(R.color.colorFF0E00t50)
            findViewById<ImageView>(R.id.stroke).visibility = View.VISIBLE
        } else {
            // Back to the colour init gave it: red only for a recommended cover.
            val isRecommend = findViewById<ImageView>(R.id.recommend).visibility == View.VISIBLE
            findViewById<TextView>(R.id.title).setBackgroundResource(if (isRecommend) R.color.colorFF0E00t50 else R.color.color1F1231t50)
            findViewById<ImageView>(R.id.stroke).visibility = View.GONE
        }
    }
}
