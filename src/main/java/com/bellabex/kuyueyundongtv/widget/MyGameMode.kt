/*
 * Builds a game-mode tile from my_game_mode with an image and title from XML attributes, and shows
 * the mask overlay when the tile is not focusable. setPicResource swaps the image later.
 */
package com.bellabex.kuyueyundongtv.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bellabex.kuyueyundongtv.R

class MyGameMode(context: Context, attributeSet: AttributeSet?) : RelativeLayout(context, attributeSet) {
    init {
        LayoutInflater.from(context).inflate(R.layout.my_game_mode, this)

        context.obtainStyledAttributes(attributeSet, R.styleable.MyGameMode).apply {
            // A missing title gives null text.
            val picResource = getResourceId(R.styleable.MyGameMode_image, 0)
            val title = getString(R.styleable.MyGameMode_label)
            recycle()
            findViewById<TextView>(R.id.title).text = title
            // A resource id of 0 means there is no image attribute, so the layout's default image
            // stays.
            if (picResource>0) {
                findViewById<ImageView>(R.id.image).setImageResource(picResource)
            }

            if(!this@MyGameMode.isFocusable){
                findViewById<View>(R.id.mask).visibility= View.VISIBLE
            }
        }

    }

    /**
     * Replaces the image at any time after construction, without the zero check that init uses.
     */
    fun setPicResource(picResource: Int) {
        findViewById<ImageView>(R.id.image).setImageResource(picResource)
    }
}
