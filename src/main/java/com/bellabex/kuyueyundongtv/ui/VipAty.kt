/*
 * Lists the VIP packages fetched by HttpUtils.requestVipSet in a vertical list, and the remote
 * picks one by moving focus. Each row shows its prices and description. When a row gains focus it
 * switches its own background, writes its price into the shared tv_money label and asks for that
 * package's QR code, which is drawn into the shared qr_code view. While the screen is resumed, a
 * VIP broadcast carrying a "data" string opens DialogVipOpenSuccess with that string. Once the
 * list is filled, the first row gets focus after a short delay.
 */
package com.bellabex.kuyueyundongtv.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.base.BaseAty
import com.bellabex.kuyueyundongtv.dialog.DialogVipOpenSuccess
import com.bellabex.kuyueyundongtv.manager.BroadcastManager
import com.bellabex.kuyueyundongtv.model.ModelVipSet
import com.bellabex.kuyueyundongtv.recycler.BaseRecyclerAdapter
import com.bellabex.kuyueyundongtv.recycler.BaseRecyclerHolder
import com.bellabex.kuyueyundongtv.recycler.MyRecyclerView
import com.bellabex.kuyueyundongtv.utils.HttpUtils
import com.bellabex.kuyueyundongtv.utils.ScreenUtils
import com.bellabex.kuyueyundongtv.utils.ZXingUtils
import com.noober.background.view.BLTextView

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VipAty : BaseAty() {

    override fun setLayoutID(): Int {
        return R.layout.aty_vip
    }

    override fun setListener() {
    }

    override fun setView() {
        findViewById<MyRecyclerView>(R.id.content).setLinearLayoutManager(RecyclerView.VERTICAL).setItemDecoration(0, 0, 0, 2)
    }

    /**
     * Registered only between onResume and onPause, so broadcasts that arrive while the screen is
     * paused are not shown. An intent with no "data" extra is ignored.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val data = intent?.getStringExtra("data")
            if (data != null) {
                DialogVipOpenSuccess(this@VipAty.context, data).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        BroadcastManager.registerVip(this, receiver)
    }

    override fun onPause() {
        super.onPause()

        BroadcastManager.unregister(this, receiver)
    }

    /**
     * The adapter is built inside the request callback, so the list stays empty until the reply
     * arrives.
     */
    override fun fillData() {
        HttpUtils.requestVipSet {
            findViewById<MyRecyclerView>(R.id.content).setAdapter(object : BaseRecyclerAdapter<ModelVipSet.DataBean.ListBean>(
                this@VipAty,
                it.data.list,
                R.layout.item_vip
            ) {
                override fun convert(
                    holder: BaseRecyclerHolder,
                    item: ModelVipSet.DataBean.ListBean,
                    pos: Int
                ) {
                    // Prices are divided by 100 before display, and the original price, the
                    // monthly price and tv_money use the same division.
                    holder.setText(R.id.tv1, item.price.div(100).toString())
                    val tv2 = holder.getView<BLTextView>(R.id.tv2)
                    tv2?.let {
                        // Strike-through is added to the paint's other flags.
                        it.paint.flags = it.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                        // The original price is price plus save_price, then divided by 100: price
                        // 2000 and save_price 1000 sum to 3000 and become 30.
                        it.text =
                            String.format("原价${item.price.plus(item.save_price).div(100)}元")
                    }
                    holder.setText(R.id.tv3, "${item.month_price.div(100)}元/月")
                    holder.setText(R.id.tv4, item.description)

                    val containerView = holder.getView<RelativeLayout>(R.id.container)
                    containerView?.let {
                        // The listener sits on the row's container, so moving focus between rows
                        // drives both the background swap and the QR and money updates.
                        it.setOnFocusChangeListener { v, hasFocus ->
                            val ivView = holder.getView<ImageView>(R.id.iv)
                            if (hasFocus) {
                                ivView?.setImageResource(R.mipmap.bg_vip_focused)

                                // A new QR request goes out every time an item gains focus. All
                                // replies write into the one shared qr_code view, but only while
                                // their item still has focus, so a late reply can't replace the
                                // focused package's code.
                                HttpUtils.requestVipSetQrCode(
                                    item.product_type
                                ) {
                                    if (!v.hasFocus()) return@requestVipSetQrCode
                                    // A null or empty reply clears the QR view with resource 0
                                    // rather than leaving the previous package's code in place.
                                    if (it.isNullOrEmpty()) {
                                        this@VipAty.findViewById<ImageView>(R.id.qr_code)
                                            .setImageResource(0)
                                    } else {
                                        // The bitmap is built square, with each side 155 dp
                                        // converted to pixels.
                                        this@VipAty.findViewById<ImageView>(R.id.qr_code)
                                            .setImageBitmap(
                                                ZXingUtils.createQRImage(
                                                    it, ScreenUtils.dipToPx(155),
                                                    ScreenUtils.dipToPx(155)
                                                )
                                            )
                                    }
                                }

                                // The money label is set as soon as the row gains focus, without
                                // waiting for the QR reply, so it can show a package whose code is
                                // still loading.
                                this@VipAty.findViewById<TextView>(R.id.tv_money).text =
                                    item.price.div(100).toString()
                            } else {
                                // Losing focus only restores the row background. tv_money and
                                // qr_code keep their values until another row gains focus.
                                ivView?.setImageResource(R.mipmap.bg_vip_un_focused)
                            }
                        }
                    }
                }

            })

            it.data?.list?.let { list ->
                if (list.size > 0) {
                    // Waits 300 ms so the list can lay out its first row. If it has not by then,
                    // getChildAt(0) has no view to focus and nothing is focused.
                    launch {
                        delay(300)
                        findViewById<MyRecyclerView>(R.id.content).getChildAt(0)?.requestFocus()
                    }
                }
            }
        }
    }
}
