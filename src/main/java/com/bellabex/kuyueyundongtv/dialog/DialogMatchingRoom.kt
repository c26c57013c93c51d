/*
 * Lists open rooms for one game type from HttpUtils.requestMatchingRoom. The user can join a
 * listed room, refresh the list, or quick-start into a room the server picks. The adapter renders
 * data and the item click reads data by position, so both see the same entries. onCreate must
 * build the adapter before setListener and setView use it.
 */
package com.bellabex.kuyueyundongtv.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.enum_.GameName
import com.bellabex.kuyueyundongtv.model.ModelMatchingRoom.DataBean
import com.bellabex.kuyueyundongtv.recycler.BaseRecyclerAdapter
import com.bellabex.kuyueyundongtv.recycler.BaseRecyclerHolder
import com.bellabex.kuyueyundongtv.recycler.MyRecyclerView
import com.bellabex.kuyueyundongtv.utils.GameUtils
import com.bellabex.kuyueyundongtv.utils.HttpUtils
import com.noober.background.view.BLTextView
import com.tamsiree.rxkit.view.RxToast
import com.tamsiree.rxui.view.dialog.RxDialog

class DialogMatchingRoom(private val activity: Activity, private var gameName: GameName) : RxDialog(activity) {

    /**
     * This is lateinit, so reading it before initAdapter runs throws.
     */
    private lateinit var adapter : BaseRecyclerAdapter<DataBean>
    private val data = ArrayList<DataBean>()

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_matching_room, null)
        setContentView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initAdapter()
        setListener()
        setView()
        requestMatchingRoom()
    }

    private fun initAdapter() {
        adapter = object : BaseRecyclerAdapter<DataBean>(activity, data, R.layout.item_mathing_room) {
            override fun convert(holder: BaseRecyclerHolder, item: DataBean, pos: Int) {
                holder.setText(R.id.tv_room, "房间号：" + item.track)
                holder.setText(R.id.tv_username, "用户：" + item.nick_name)
            }
        }
    }

    private fun setListener() {
        adapter.setOnItemClickListener {
            // The click position indexes data directly, which matches the rows because the adapter
            // was built over this same list.
            GameUtils.joinRoom(data[it].ip, data[it].track)
            dismiss()
        }

        findViewById<BLTextView>(R.id.tv_quick_start).setOnClickListener {
            requestQuickStart()
        }

        findViewById<BLTextView>(R.id.tv_refresh).setOnClickListener {
            requestMatchingRoom()
        }
    }

    private fun setView() {
        findViewById<MyRecyclerView>(R.id.content)
            .setLinearLayoutManager(RecyclerView.VERTICAL)
            .setAdapter(adapter)
    }

    private fun requestMatchingRoom() {
        // Maps each game to its server code: Skiing 1, Ride 2, Run 3, and any other GameName 4.
        // requestQuickStart uses the same table.
        val gameType = when (gameName) {
            GameName.Skiing -> 1
            GameName.Ride -> 2
            GameName.Run -> 3
            else -> 4
        }
        HttpUtils.requestMatchingRoom(gameType) {
            // Old rows are cleared before the new ones are added, so an empty reply leaves an
            // empty list and a toast saying no rooms are available.
            data.clear()
            if (it.data.size == 0) RxToast.info("暂无可用房间")
            data.addAll(it.data)
            adapter.notifyDataSetChanged()
        }
    }


    private fun requestQuickStart() {
        val gameType = when (gameName) {
            GameName.Skiing -> 1
            GameName.Ride -> 2
            GameName.Run -> 3
            else -> 4
        }
        HttpUtils.requestQuickStartRoom(gameType) {
            // Joins the room the server returned without showing it in the list.
            GameUtils.joinRoom(it.data.ip, it.data.track)
            dismiss()
        }
    }
}
