/*
 * Shows a list of joinable rooms fetched from the server and lets the user join one. On creation
 * the adapter is built over the data list, then listeners and the recycler view are wired, then
 * the first request runs. Each refresh tap repeats the request, which replaces the list contents
 * and redraws. Choosing an item joins that room by its ip and track and closes the dialog.
 */
package com.bellabex.kuyueyundongtv.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.model.ModelOrder
import com.bellabex.kuyueyundongtv.recycler.BaseRecyclerAdapter
import com.bellabex.kuyueyundongtv.recycler.BaseRecyclerHolder
import com.bellabex.kuyueyundongtv.recycler.MyRecyclerView
import com.bellabex.kuyueyundongtv.utils.GameUtils
import com.bellabex.kuyueyundongtv.utils.HttpUtils
import com.noober.background.view.BLTextView
import com.tamsiree.rxkit.view.RxToast
import com.tamsiree.rxui.view.dialog.RxDialog

class DialogOrderRoom(private val activity: Activity) : RxDialog(activity) {

    init {
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_order_room, null))
    }

    /**
     * Backing list handed to the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val data = arrayListOf<ModelOrder.DataBean>()
    private lateinit var adapter: BaseRecyclerAdapter<ModelOrder.DataBean>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initAdapter must run first, because setListener and setView read the lateinit adapter
        // and would throw if it were still unset.
        initAdapter()
        setListener()
        setView()
        requestOrderRoom()
    }

    private fun initAdapter() {
        adapter =
            object : BaseRecyclerAdapter<ModelOrder.DataBean>(
                activity,
                data,
                R.layout.item_mathing_room
            ) {
                override fun convert(holder: BaseRecyclerHolder, item: ModelOrder.DataBean, pos: Int) {
                    holder.setText(R.id.tv_room, "房间号：${item.track}")
                    holder.setText(R.id.tv_username, "用户：${item.nick_name}")
                }

            }
    }

    private fun setView() {
        findViewById<MyRecyclerView>(R.id.content).setLinearLayoutManager(RecyclerView.VERTICAL).setAdapter(adapter)
    }

    private fun setListener() {
        adapter.setOnItemClickListener {
            GameUtils.joinRoom(data[it].ip, data[it].track)
            dismiss()
        }
        findViewById<BLTextView>(R.id.tv_refresh).setOnClickListener {
            requestOrderRoom()
        }

    }

    private fun requestOrderRoom() {
        HttpUtils.requestOrderRoom {
            // The list is cleared before the empty check, so an empty response shows no stale
            // rooms, only the toast.
            data.clear()
            if (it.data.isEmpty()) {
                RxToast.info("暂无可用房间")
            }
            data.addAll(it.data)
            adapter.notifyDataSetChanged()
        }
    }
}
