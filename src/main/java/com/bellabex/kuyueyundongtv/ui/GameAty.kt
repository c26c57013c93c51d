/*
 * Runs one cloud-game session on screen and links it to a socket that carries a player's step rate
 * and remote or mat key signals. initData starts the ACGGamePaasService stream in the content
 * frame, sets input devices and the gamepad overlay, and setListener registers a local broadcast
 * receiver that drives the loading progress, reconnects and exits from SDK events. Key-ups are
 * routed by whether the in-game menu is showing: either they step through menu options and start a
 * race, or they go out as signals and count steps. A one-second Timer, alive between onStart and
 * onStop, reports the counted steps and subtracts what it sent.
 */
package com.bellabex.kuyueyundongtv.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.alibaba.cloudgame.ACGGamePaasService
import com.alibaba.cloudgame.service.CloudGameService
import com.alibaba.cloudgame.service.model.CGHid
import com.alibaba.cloudgame.service.model.CGMouseEventObj
import com.alibaba.cloudgame.service.protocol.CGFrameIntervalProtocol
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.LogUtils
import com.bellabex.kuyueyundongtv.CurrentControllerList
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.base.BaseAty
import com.bellabex.kuyueyundongtv.dialog.DialogExit
import com.bellabex.kuyueyundongtv.socket.MySocket
import com.bellabex.kuyueyundongtv.utils.GameUtils
import com.bellabex.kuyueyundongtv.utils.UserCacheUtils
import com.noober.background.view.BLTextView

import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicInteger

/**
 * 游戏界面
 */
class GameAty : BaseAty() {

    /**
     * Parsed from the SDK's controller-list JSON in initData; null when the SDK returns an empty
     * string.
     */
    private var controllerList: CurrentControllerList? = null
    /**
     * Created at the end of initData, so onBackPressed depends on initData having run.
     */
    private lateinit var dialogExit: DialogExit

    // 游戏过程中的控制方式
    private lateinit var hidIsOn: BooleanArray
    private var menuDialog: AlertDialog? = null

    /**
     * Read from the "userIndex" extra and passed to setDefaultGamepadIndex.
     */
    private var userIndex = 0 // 玩家序号

    // 一秒内的步数，由定时任务上报后清零
    private val stepTimes = AtomicInteger()

    /**
     * Both are created in onStart and cleared in onStop, so each start gets a fresh Timer and
     * task.
     */
    private var timerTask: TimerTask? = null
    private var timer: Timer? = null

    /**
     * Follows menu_container's visibility; showOrHideMenu, hideMenu and the BACK branch of onKeyUp
     * update it.
     */
    private var isMenuShow = false
    /**
     * The view that last gained focus, set by the global focus listener; changeMenuSwitch and
     * chkFocused act on it.
     */
    private var menuFocused: View? = null

    private var mapID = 0

    /**
     * Each selection index stays in 0..4; the change methods wrap it at both ends and show it plus
     * one.
     */
    private var cameraChoose = 0
    private var clothChoose = 0
    private var addressChoose = 0
    /**
     * Flipped only by changeGameMode; it decides whether startGame sends a race start.
     */
    private var isRaceMode = false

    /**
     * Increased on each 250 event with code 2501010 and set back to 0 on a 230 event with code
     * 2301010.
     */
    private var retryConnectCount = 0

    private var videoSetIsOn: BooleanArray? = null
    private var videoSetMenuDialog: AlertDialog? = null

    private val userName = UserCacheUtils.getID()
    private val userToken = UserCacheUtils.getID()
    private val mixGameID = "YOUR_MIX_GAME_ID"
    /**
     * The dialog handler in initData maps positions 0..5 to HID descriptors, so reordering this
     * array changes what each item toggles.
     */
    private val hidItems = arrayOf("虚拟手柄", "触屏操作", "物理手柄", "物理鼠标", "物理键盘", "触屏鼠标左键操作")
    /**
     * The position chosen here is passed unchanged to setVideoSize as its mode index.
     */
    private val videoSetItems = arrayOf("全屏", "16:9", "4:3")

    /**
     * Resumes and pauses the cloud stream along with the activity.
     */
    override fun onResume() {
        super.onResume()
        ACGGamePaasService.getInstance().resume()
    }

    /**
     * First report comes one second after onStart, then one every second until onStop cancels it.
     */
    override fun onStart() {
        super.onStart()
        timer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                // Copies the count into a local before posting to the UI thread, because run()
                // executes on the Timer's own thread and the count is lowered below before the
                // posted block runs.
                val steps = stepTimes.get()
                // Only the label update needs the UI thread; the socket send and the subtraction
                // stay on the Timer thread.
                runOnUiThread {
                    findViewById<TextView>(R.id.id_frequency).text = String.format("频率：$steps")
                }
                MySocket.getInstance().sendFrequency(steps)
                // Taking off what was reported makes each report cover one interval; steps that the
                // key handlers count on the UI thread meanwhile stay for the next one.
                stepTimes.addAndGet(-steps)
            }
        }
        timerTask = task
        timer?.schedule(task, 1000, 1000)
    }

    override fun onPause() {
        super.onPause()
        ACGGamePaasService.getInstance().pause()
    }

    /**
     * Cancels the task, then purges and cancels the Timer and drops both references. Steps counted
     * while stopped stay in stepTimes and go out in the first report after the next onStart.
     */
    override fun onStop() {
        timerTask?.cancel()
        timer?.purge()
        timer?.cancel()
        timer = null
        timerTask = null
        super.onStop()
    }

    override fun onDestroy() {
        // Releases the controller view, tells the socket the game is over, then stops receiving
        // SDK events, all before the base class tears down.
        ACGGamePaasService.getInstance().releaseControllerView()
        MySocket.getInstance().sendExitGame()
        // 取消注册广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    /**
     * The first back press only opens the exit dialog; a back press while it is already showing
     * falls through to the default back handling.
     */
    override fun onBackPressed() {
        if (!dialogExit.isShowing) {
            dialogExit.show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Returning true consumes the key; cases that do not return fall through to super.onKeyUp.
     * When the menu is showing, left and right, and BUTTON_1 and BUTTON_4, step the focused menu
     * option instead of sending signals.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BUTTON_9 -> return showOrHideMenu()
            KeyEvent.KEYCODE_BACK -> {
                // Closes the menu without going back; with the menu hidden, BACK falls through to
                // super.
                if (isMenuShow) {
                    findViewById<View>(R.id.menu_container).visibility = View.GONE
                    isMenuShow = false
                    return true
                }
            }
            KeyEvent.KEYCODE_SPACE -> {
                // A press that chkFocused uses to start the game is consumed and counted as no
                // step.
                if (chkFocused()) {
                    return true
                }
                stepTimes.incrementAndGet()
            }
            // ENTER can start the game through chkFocused but never counts a step.
            KeyEvent.KEYCODE_ENTER -> {
                if (chkFocused()) {
                    return true
                }
            }
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BUTTON_11, KeyEvent.KEYCODE_BUTTON_12 -> {
                if (chkFocused()) {
                    return true
                }
                stepTimes.incrementAndGet()
            }
            // Up, left, down and right send 1, 2, 4 and 8 as remote signals; up and down do
            // nothing here while the menu shows.
            KeyEvent.KEYCODE_DPAD_UP -> if (!isMenuShow) MySocket.getInstance().sendRemoteSignal(1)
            KeyEvent.KEYCODE_DPAD_LEFT -> if (isMenuShow) {
                changeMenuSwitch(menuFocused, false)
            } else {
                MySocket.getInstance().sendRemoteSignal(2)
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> if (!isMenuShow) MySocket.getInstance().sendRemoteSignal(4)
            KeyEvent.KEYCODE_DPAD_RIGHT -> if (isMenuShow) {
                changeMenuSwitch(menuFocused, true)
            } else {
                MySocket.getInstance().sendRemoteSignal(8)
            }
            // BUTTON_3, 1, 2 and 4 send 1, 2, 4 and 8 as mat signals.
            KeyEvent.KEYCODE_BUTTON_3 -> MySocket.getInstance().sendBlanketSignal(1)
            KeyEvent.KEYCODE_BUTTON_1 -> if (isMenuShow) {
                changeMenuSwitch(menuFocused, false)
            } else {
                MySocket.getInstance().sendBlanketSignal(2)
            }
            KeyEvent.KEYCODE_BUTTON_2 -> MySocket.getInstance().sendBlanketSignal(4)
            KeyEvent.KEYCODE_BUTTON_4 -> if (isMenuShow) {
                changeMenuSwitch(menuFocused, true)
            } else {
                MySocket.getInstance().sendBlanketSignal(8)
            }
            // In race mode this sends a race start even when the menu is hidden; otherwise it is
            // consumed only if it closed a visible menu.
            KeyEvent.KEYCODE_BUTTON_10 -> if (startGame()) {
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Logs the X and Y axes and passes the event to the SDK; the return value always comes from
     * super.
     */
    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            LogUtils.e("x：" + event.getAxisValue(MotionEvent.AXIS_X) + ", y：" + event.getAxisValue(MotionEvent.AXIS_Y))
        }
        ACGGamePaasService.getInstance().defaultGenericMotionEvent(event)
        return super.onGenericMotionEvent(event)
    }

    /**
     * When touch-as-left-mouse is on, a mouse event is also sent using the touch action and the
     * screen position cut to whole pixels, e.g. rawX 512.7 becomes 512.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        ACGGamePaasService.getInstance().defaultTouchEvent(event)
        if (event != null && GameUtils.touchMouseLeftEnable) {
            val cGMouseEventObj = CGMouseEventObj()
            cGMouseEventObj.action = event.action
            cGMouseEventObj.event = 8194
            cGMouseEventObj.xValue = event.rawX.toInt()
            cGMouseEventObj.yValue = event.rawY.toInt()
            ACGGamePaasService.getInstance().customMouseEvent(cGMouseEventObj)
        }
        return super.onTouchEvent(event)
    }

    override fun setLayoutID(): Int {
        return R.layout.aty_game
    }

    /**
     * Map ids 1 to 4 each pick a loading background; any other id leaves the layout's own
     * background.
     */
    override fun initData() {
        mapID = intent.getIntExtra("MapId", 0)
        when (mapID) {
            1 -> findViewById<LinearLayout>(R.id.progress_container).setBackgroundResource(R.drawable.xian_litpic)
            2 -> findViewById<LinearLayout>(R.id.progress_container).setBackgroundResource(R.drawable.jzzt_litpic)
            3 -> findViewById<LinearLayout>(R.id.progress_container).setBackgroundResource(R.drawable.xian_night_litpic)
            4 -> findViewById<LinearLayout>(R.id.progress_container).setBackgroundResource(R.drawable.wlhxc_litpic)
        }
        userIndex = intent.getIntExtra("userIndex", 0)

        // 游戏实例化
        ACGGamePaasService.getInstance().start(this, findViewById<FrameLayout>(R.id.id_content_view))

        // Slot 0 is on if the SDK reports the virtual gamepad on or the custom-input flag is set;
        // slot 5 mirrors touchMouseLeftEnable rather than an SDK setting.
        hidIsOn = booleanArrayOf(
                ACGGamePaasService.getInstance().getHidConfig(CGHid.HID_VIRTUAL.getDesc())
                        || GameUtils.enableCustomInputEvent, ACGGamePaasService.getInstance().getHidConfig(CGHid.HID_TOUCH.getDesc()), ACGGamePaasService
                .getInstance().getHidConfig(CGHid.HID_PHYSICAL.getDesc()), ACGGamePaasService.getInstance().getHidConfig(CGHid.HID_MOUSE.getDesc()), ACGGamePaasService
                .getInstance().getHidConfig(CGHid.HID_KEYBOARD.getDesc()), GameUtils.touchMouseLeftEnable)
        // Each tick sets the matching HID config; if the SDK rejects it, the dialog closes and an
        // error toast shows.
        menuDialog = AlertDialog.Builder(this).setTitle("操作方式").setMultiChoiceItems(hidItems, hidIsOn) { dialog, which, isChecked ->
            val desc = when (which) {
                0 -> {
                    // The virtual-pad item also saves its state in GameUtils, which enableTouchHid
                    // and the 2701040 event read.
                    GameUtils.enableCustomInputEvent = isChecked
                    CGHid.HID_VIRTUAL.getDesc()
                }
                1 -> {
                    CGHid.HID_TOUCH.getDesc()
                }
                2 -> {
                    CGHid.HID_PHYSICAL.getDesc()
                }
                3 -> {
                    CGHid.HID_MOUSE.getDesc()
                }
                4 -> {
                    CGHid.HID_KEYBOARD.getDesc()
                }
                5 -> {
                    // Flips the flag whatever isChecked says, then applies isChecked to the touch
                    // descriptor.
                    GameUtils.touchMouseLeftEnable = !GameUtils.touchMouseLeftEnable
                    CGHid.HID_TOUCH.getDesc()
                }
                else -> ""
            }
            if (!ACGGamePaasService.getInstance().setHidConfig(desc, isChecked)) {
                dialog?.dismiss()
                showErrorToast("设置失败")
            }
        }.setPositiveButton("OK") { dialog, which -> dialog.dismiss() }.setCancelable(false)
                .create()

        // 设置当前游戏控制器,游戏控制器布局
        ACGGamePaasService.getInstance().setDefaultGamepadIndex(userIndex)
        // An empty string means there is no controller list; otherwise the first entry's id
        // becomes the active controller layout.
        val currentControllerList = ACGGamePaasService.getInstance().getCurrentControllerList()
        controllerList = if (currentControllerList.isNotEmpty()) {
            JSON.parseObject(currentControllerList,
                CurrentControllerList::class.java)
        } else {
            null
        }

        val mCurrentControllerList = controllerList?.mCurrentControllerList
        if (mCurrentControllerList != null && mCurrentControllerList.isNotEmpty()) {
            ACGGamePaasService.getInstance().setControllerData(mCurrentControllerList[0].id)
        }
        // 设置布局到游戏容器view中
        findViewById<FrameLayout>(R.id.gamepad).addView(
                ACGGamePaasService.getInstance().getControllerView(), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )

        // Runs after the controller view is added, so it can hide that gamepad frame when the
        // virtual pad is off.
        enableTouchHid()

        // 设置渲染帧率
        val cgGameCoreProtocol = CloudGameService.getService(
            CGGameCoreProtocol::class.java)
        // The registered frame-interval callback below ignores every value it gets.
        cgGameCoreProtocol?.setFrameInterval(1000)

        // 注册时间间隔（帧间隔）
        CloudGameService.registerService(
            CGFrameIntervalProtocol::class.java,
            CGFrameIntervalProtocol { _ -> }
        )

        // Created last, after the stream and input setup.
        dialogExit = DialogExit(this)
    }

    // 使能触屏事件,虚拟手柄，触屏操作，物理手柄，物理鼠标，物理键盘
    private fun enableTouchHid() {
        // Applies the saved touch flags for the virtual pad and touch, and turns physical pad,
        // mouse and keyboard off.
        val gamePaasService = ACGGamePaasService.getInstance()
        // 虚拟手柄
        gamePaasService.setHidConfig(CGHid.HID_VIRTUAL.getDesc(), GameUtils.enableCustomInputEvent)
        // 触屏操作
        gamePaasService.setHidConfig(CGHid.HID_TOUCH.getDesc(), GameUtils.touchMouseLeftEnable)
        // 物理手柄
        gamePaasService.setHidConfig(CGHid.HID_PHYSICAL.getDesc(), false)
        // 物理鼠标
        gamePaasService.setHidConfig(CGHid.HID_MOUSE.getDesc(), false)
        // 物理键盘
        gamePaasService.setHidConfig(CGHid.HID_KEYBOARD.getDesc(), false)

        // 未启用虚拟手柄时隐藏手柄布局
        if (!GameUtils.enableCustomInputEvent) {
            // The frame that holds the controller view added in initData.
            val gamePadView = findViewById<FrameLayout>(R.id.gamepad)
            gamePadView?.setVisibility(View.GONE)
        }
    }

    override fun setView() {
        // Shows the region reported by the SDK for this session.
        findViewById<TextView>(R.id.tv_node).text = ACGGamePaasService.getInstance().getCurrentRegion()
    }

    /**
     * 自定义广播监听阿里云游戏事件
     */
    private var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Reads EVENT_TYPE, EVENT_CODE and EVENT_MESSAGE from the extras; intents without extras
        // and event types not listed here are ignored.
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (action != null && action == "ACTION_ACG_GAMEEVENT") {
                val bundle = intent.extras
                if (bundle != null) {
                    val eventType = bundle.getInt("EVENT_TYPE")
                    val code = bundle.getString("EVENT_CODE")
                    val message = bundle.getString("EVENT_MESSAGE")
                    when (eventType) {
                        // Types 240, and 220 or 250 with any other code, also end the activity
                        // after a toast.
                        70 -> finish()
                        200, 210 -> showErrorToast(
                                "游戏错误：$code : $message")
                        220 -> {
                            showErrorToast("游戏错误：$code : $message")
                            // Only this code retries; the progress overlay is shown again while
                            // reconnecting.
                            if (code == "2201012") {
                                LogUtils.v("游戏重连中")
                                ACGGamePaasService.getInstance().retryConnectServer()
                                findViewById<RelativeLayout>(R.id.progress_bar_layout).visibility = View.VISIBLE
                            } else {
                                finish()
                            }
                        }
                        230 -> {
                            showErrorToast("游戏错误：$code : $message")
                            if (code == "2301010") {
                                LogUtils.v("游戏成功")
                                retryConnectCount = 0 // 重连成功，重置计数器
                            }
                        }
                        240 -> {
                            showErrorToast("游戏错误：$code : $message")
                            finish()
                        }
                        250 -> {
                            // Each failed reconnect with this code raises the counter and starts
                            // another retry with the overlay shown.
                            if (code == "2501010") {
                                LogUtils.d(
                                        "游戏重连失败 $eventType, $code, $message")
                                retryConnectCount++
                                findViewById<RelativeLayout>(R.id.progress_bar_layout).visibility = View.VISIBLE
                                ACGGamePaasService.getInstance().retryConnectServer()
                            } else {
                                showErrorToast("游戏错误：$code : $message")
                                finish()
                            }
                        }
                        270 -> {
                            // Each loading event adds 25 to the bar; if it starts at 0, the fourth
                            // event reaches exactly 100 and hides both the bar and the loading
                            // container.
                            var progress = findViewById<ProgressBar>(R.id.progress_bar).progress
                            progress += 25
                            if (progress == 100) {
                                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                                findViewById<View>(R.id.progress_container).visibility = View.GONE
                            }
                            findViewById<ProgressBar>(R.id.progress_bar).progress = progress
                            if (code != null) {
                                // The new percent is put into the text before formatting, so "%%"
                                // turns into one "%", e.g. 50 gives "...加载中50%".
                                when (code) {
                                    "2701010" -> findViewById<TextView>(R.id.progress_bar_tips).text = String.format("开始启动游戏实例，游戏加载中${progress}%%")
                                    "2701011" -> findViewById<TextView>(R.id.progress_bar_tips).text = String.format("服务器连接成功，游戏加载中${progress}%%")
                                    "2701012" -> findViewById<TextView>(R.id.progress_bar_tips).text = String.format("服务器鉴权成功，游戏加载中${progress}%%")
                                    "2701040" -> {
                                        // 设置使能触屏事件
                                        if (ACGGamePaasService.getInstance().setHidConfig(CGHid.HID_VIRTUAL.getDesc(), GameUtils.enableCustomInputEvent)) {
                                            // If both the virtual-pad and the mouse settings
                                            // succeed, the gamepad ends up hidden, since the mouse
                                            // check runs last.
                                            findViewById<FrameLayout>(R.id.gamepad).visibility = View.VISIBLE
                                        }
                                        if (ACGGamePaasService.getInstance().setHidConfig(CGHid.HID_MOUSE.getDesc(), GameUtils.touchMouseLeftEnable)) {
                                            findViewById<FrameLayout>(R.id.gamepad).visibility = View.GONE
                                        }
                                        findViewById<TextView>(R.id.progress_bar_tips).text = String.format("游戏画面准备就绪，游戏加载中${progress}%%")
                                    }
                                    "2702010" -> findViewById<TextView>(R.id.progress_bar_tips).text = String.format("收到首个音频帧，游戏加载中${progress}%%")
                                    else -> {}
                                }
                            }
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    override fun setListener() {
        // 注册监听Game事件的广播
        // Paired with the unregister in onDestroy, so events keep arriving while the activity is
        // stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, IntentFilter("ACTION_ACG_GAMEEVENT"))

        // Stops the cloud session with the game id and the two user strings, then closes the
        // activity.
        findViewById<Button>(R.id.btn_finish).setOnClickListener {
            ACGGamePaasService.getInstance().stopGaming(mixGameID, userName.toString(), userToken.toString())
            finish()
        }

        findViewById<Button>(R.id.btn_setting_video).setOnClickListener {
            // Reset on every click, but the dialog is built only on the first click.
            videoSetIsOn = booleanArrayOf(false, false, false)
            if (videoSetMenuDialog == null) {
                videoSetMenuDialog = AlertDialog.Builder(context).setTitle("视频比例设置").setMultiChoiceItems(videoSetItems, videoSetIsOn)
                { _, which, _ ->
                    ACGGamePaasService.getInstance().setVideoSize(context, which)
                }.setPositiveButton("OK", { dialog, which -> dialog.dismiss() }).setCancelable(false).create()
            }
            videoSetMenuDialog?.show()
        }

        // The listener is on the window's view-tree observer, so it tracks focus for any view, not
        // only the menu's.
        findViewById<LinearLayout>(R.id.menu_container).viewTreeObserver.addOnGlobalFocusChangeListener { oldFocus, newFocus ->
            menuFocused = newFocus
        }
        // Runs the same start-or-close logic as BUTTON_10.
        findViewById<BLTextView>(R.id.tv_start).setOnClickListener {
            startGame()
        }
    }

    /**
     * Safe to call when the menu is already hidden; it still clears isMenuShow.
     */
    private fun hideMenu() {
        val menu = findViewById<View>(R.id.menu_container)
        if (menu.visibility == View.VISIBLE) {
            menu.visibility = View.GONE
        }
        isMenuShow = false
    }

    /**
     * Always consumes the key, flipping visibility and isMenuShow together.
     */
    private fun showOrHideMenu(): Boolean {
        val menu = findViewById<View>(R.id.menu_container)
        menu.visibility = if (isMenuShow) View.GONE else View.VISIBLE
        isMenuShow = !isMenuShow
        return true
    }

    /**
     * direction true means next and false means previous; the mode switch flips whatever the
     * direction, and focus on any other view does nothing.
     */
    private fun changeMenuSwitch(focusView: View?, direction: Boolean) {
        when (focusView?.id) {
            R.id.switch_address -> if (direction) changeToNextAddress() else changeToLastAddress()
            R.id.switch_camera -> if (direction) changeToNextCamera() else changeToLastCamera()
            R.id.switch_cloth -> if (direction) changeToNextCloth() else changeToLastCloth()
            R.id.switch_mode -> changeGameMode()
            else -> {}
        }
    }

    /**
     * Wraps from 0 to 4, e.g. outfit 0 goes to 4 and shows "服装 - 5". The socket call sends no
     * index.
     */
    private fun changeToLastCloth() {
        clothChoose--
        if (clothChoose < 0) clothChoose = 4
        findViewById<BLTextView>(R.id.tv_change_cloth).text = String.format(Locale.CHINESE, "服装 - %d", clothChoose + 1)
        MySocket.getInstance().changeClothes()
    }

    /**
     * Wraps from 4 to 0; the socket call gets no index, so only the label shows which outfit is
     * chosen.
     */
    private fun changeToNextCloth() {
        clothChoose++
        if (clothChoose > 4) clothChoose = 0
        findViewById<BLTextView>(R.id.tv_change_cloth).text = String.format(Locale.CHINESE, "服装 - %d", clothChoose + 1)
        MySocket.getInstance().changeClothes()
    }

    /**
     * Wraps below 0 to 4 and sends the new 0-based index.
     */
    private fun changeToLastCamera() {
        cameraChoose--
        if (cameraChoose < 0) cameraChoose = 4
        findViewById<BLTextView>(R.id.tv_change_camera).text = String.format(Locale.CHINESE, "视角 - %d", cameraChoose + 1)
        MySocket.getInstance().sendChangeCamera(cameraChoose)
    }

    /**
     * Wraps above 4 to 0 and sends the new 0-based index.
     */
    private fun changeToNextCamera() {
        cameraChoose++
        if (cameraChoose > 4) cameraChoose = 0
        findViewById<BLTextView>(R.id.tv_change_camera).text = String.format(Locale.CHINESE, "视角 - %d", cameraChoose + 1)
        MySocket.getInstance().sendChangeCamera(cameraChoose)
    }

    /**
     * Wraps below 0 to 4 and sends the new 0-based index.
     */
    private fun changeToLastAddress() {
        addressChoose--
        if (addressChoose < 0) addressChoose = 4
        findViewById<BLTextView>(R.id.tv_change_address).text = String.format(Locale.CHINESE, "位置 - %d", addressChoose + 1)
        MySocket.getInstance().changeAddress(addressChoose)
    }

    /**
     * Wraps above 4 to 0 and sends the new 0-based index.
     */
    private fun changeToNextAddress() {
        addressChoose++
        if (addressChoose > 4) addressChoose = 0
        findViewById<BLTextView>(R.id.tv_change_address).text = String.format(Locale.CHINESE, "位置 - %d", addressChoose + 1)
        MySocket.getInstance().changeAddress(addressChoose)
    }

    /**
     * Free mode sends 0 and race mode sends 1; the start button's text follows the mode so it
     * matches what startGame will do.
     */
    private fun changeGameMode() {
        if (isRaceMode) {
            MySocket.getInstance().sendGameMode(0)
            findViewById<BLTextView>(R.id.tv_change_mode).text = "自由行模式"
            findViewById<BLTextView>(R.id.tv_start).text = "确定"
        } else {
            findViewById<BLTextView>(R.id.tv_change_mode).text = "比赛模式"
            MySocket.getInstance().sendGameMode(1)
            findViewById<BLTextView>(R.id.tv_start).text = "开始比赛"
        }
        isRaceMode = !isRaceMode
    }

    /**
     * True only when the focused view is a BLTextView and startGame did something, so key presses
     * elsewhere are left to normal handling.
     */
    private fun chkFocused(): Boolean {
        return menuFocused is BLTextView && startGame()
    }

    /**
     * Returns whether it acted: race mode always sends a race start and closes the menu; free mode
     * only closes a visible menu.
     */
    private fun startGame(): Boolean {
        return if (isRaceMode) {
            MySocket.getInstance().sendStartRace()
            hideMenu()
            true
        } else {
            if (findViewById<View>(R.id.menu_container).visibility == View.VISIBLE) {
                hideMenu()
                true
            } else {
                false
            }
        }
    }
}
