/*
 * Drives the game screen with cloud game events sent as broadcasts and with remote and gamepad
 * keys delivered through onKeyUp. It then checks both the screen and the messages the harness stub
 * receives over the socket. Each test logs in a fresh member, waits for the socket, fixes roomID
 * at 2468 so messages carry that track, and leaves touch mode so focus requests work. Menu rows
 * switch camera, clothing, position and mode with wrap-around. Loading events drive a progress
 * bar, error events toast, reconnect or finish, and leaving the game sends a logout that removes
 * the room from matching.
 */
package com.bellabex.kuyueyundongtv.ui

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.alibaba.cloudgame.ACGGamePaasService
import com.alibaba.cloudgame.service.event.CGGameEventUtil
import com.alibaba.cloudgame.service.model.CGMouseEventObj
import com.bellabex.kuyueyundongtv.Harness
import com.bellabex.kuyueyundongtv.Harness.waitFor
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.dialog.DialogExit
import com.bellabex.kuyueyundongtv.dialog.DialogMatchingRoom
import com.bellabex.kuyueyundongtv.enum_.GameName
import com.bellabex.kuyueyundongtv.latestToast
import com.bellabex.kuyueyundongtv.socket.MySocket
import com.bellabex.kuyueyundongtv.utils.GameUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The game screen, driven by the facade stand-in's events and the remote's keys. */
@RunWith(RobolectricTestRunner::class)
class GameTest {
    /**
     * Set in setup from member(), so every test looks up the stub's messages under its own id.
     */
    private var user = 0

    @Before
    fun memberOnline() {
        Harness.loggedOut()
        user = GameModeTest.member()
        waitFor("socket online") { MySocket.isOnline }
        GameUtils.roomID = 2468
        // Outside touch mode, requestFocus works on views that are not focusable in touch mode,
        // and the menu tests need it to pick a row before pressing a key.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    private fun game(mapId: Int = 1): ActivityController<GameAty> {
        val intent = Intent(RuntimeEnvironment.getApplication(), GameAty::class.java).putExtra("MapId", mapId)
        return Robolectric.buildActivity(GameAty::class.java, intent).setup()
    }

    private fun event(type: Int, code: String) {
        // Broadcasts the event through CGGameEventUtil with message m and idles the main looper,
        // so the screen has handled it before any assertion runs.
        CGGameEventUtil.sendACGGameEventBroadcast(RuntimeEnvironment.getApplication(), type, code, "m")
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Calls onKeyUp directly and returns whether the screen consumed the key, which some tests
     * assert.
     */
    private fun key(game: GameAty, code: Int) = game.onKeyUp(code, KeyEvent(KeyEvent.ACTION_UP, code))

    @Test
    fun loadingEventsMoveTheBarBy25AndHideItAt100() {
        GameUtils.createTrackRoom(GameName.Run, 2468)
        val game = game(2).get()
        assertEquals("huadong", game.findViewById<TextView>(R.id.tv_node).text.toString())
        val bar = game.findViewById<ProgressBar>(R.id.progress_bar)
        // Progress moves in steps of 25 as the looper clock advances: after 300 ms the bar shows
        // 25, and after another 900 ms it has reached 100, where the bar and its container are
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(25, bar.progress)
        assertEquals("开始启动游戏实例，游戏加载中25%", game.findViewById<TextView>(R.id.progress_bar_tips).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertEquals(100, bar.progress)
        assertEquals(View.GONE, bar.visibility)
        assertEquals(View.GONE, game.findViewById<View>(R.id.progress_container).visibility)
    }

    @Test
    fun errorEventsToastReconnectOrFinish() {
        val game = game().get()
        // Type 200 with code 2001010 only toasts the code and message; the screen keeps running.
        event(200, "2001010")
        assertEquals("游戏错误：2001010 : m", latestToast())
        assertFalse(game.isFinishing)
        game.findViewById<View>(R.id.progress_bar_layout).visibility = View.GONE
        // Type 220 with 2201012 brings the progress layout back, that is, a reconnect. Type 250
        // with 2501010 neither reconnects nor finishes, and 220 with 2201099 finishes the screen.
        event(220, "2201012")
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.progress_bar_layout).visibility)
        assertFalse(game.isFinishing)
        event(250, "2501010")
        assertFalse(game.isFinishing)
        event(220, "2201099")
        assertTrue(game.isFinishing)

        val other = game().get()
        // Type 70 with an empty code finishes a second, fresh screen.
        event(70, "")
        assertTrue(other.isFinishing)
    }

    @Test
    fun menuKeysSwitchCameraWithWrapAndTheStubReceivesIt() {
        val game = game().get()
        assertTrue(key(game, KeyEvent.KEYCODE_MENU))
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.menu_container).visibility)
        game.findViewById<View>(R.id.switch_camera).requestFocus()
        // Cameras wrap: right moves the label to 2, then left and BUTTON_1 step back through 1 to
        // 5. The stub receives cam_pos one below the label, 1 and then 4.
        key(game, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals("视角 - 2", game.findViewById<TextView>(R.id.tv_change_camera).text.toString())
        waitFor("TVSwitchCamera 1") { Harness.stub.lastMessage(user, "TVSwitchCamera")?.get("cam_pos")?.asInt == 1 }
        key(game, KeyEvent.KEYCODE_DPAD_LEFT)
        key(game, KeyEvent.KEYCODE_BUTTON_1)
        assertEquals("视角 - 5", game.findViewById<TextView>(R.id.tv_change_camera).text.toString())
        waitFor("TVSwitchCamera 4") { Harness.stub.lastMessage(user, "TVSwitchCamera")?.get("cam_pos")?.asInt == 4 }
        assertEquals("2468", Harness.stub.lastMessage(user, "TVSwitchCamera")!!.get("track").asString)

        game.findViewById<View>(R.id.switch_cloth).requestFocus()
        // BUTTON_4 steps clothing forward like right, to 2. Left on the position row wraps to 5,
        // and the stub gets pos_id 4.
        key(game, KeyEvent.KEYCODE_BUTTON_4)
        assertEquals("服装 - 2", game.findViewById<TextView>(R.id.tv_change_cloth).text.toString())
        game.findViewById<View>(R.id.switch_address).requestFocus()
        key(game, KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals("位置 - 5", game.findViewById<TextView>(R.id.tv_change_address).text.toString())
        waitFor("TVSwitchPosition") { Harness.stub.lastMessage(user, "TVSwitchPosition")?.get("pos_id")?.asInt == 4 }

        // BUTTON_9 is consumed and closes the menu.
        assertTrue(key(game, KeyEvent.KEYCODE_BUTTON_9))
        assertEquals(View.GONE, game.findViewById<View>(R.id.menu_container).visibility)
    }

    @Test
    fun raceModeSendsTheSessionAndStartSendsTheRaceStart() {
        val game = game().get()
        key(game, KeyEvent.KEYCODE_MENU)
        game.findViewById<View>(R.id.switch_mode).requestFocus()
        key(game, KeyEvent.KEYCODE_DPAD_RIGHT)
        // Right on the mode row turns on race mode, relabels the start button and sends mode 1
        // with the current game session from the cloud game service.
        assertEquals("比赛模式", game.findViewById<TextView>(R.id.tv_change_mode).text.toString())
        assertEquals("开始比赛", game.findViewById<TextView>(R.id.tv_start).text.toString())
        waitFor("TVGameMode") { Harness.stub.lastMessage(user, "TVGameMode")?.get("mode")?.asInt == 1 }
        assertEquals(ACGGamePaasService.getInstance().gameSession, Harness.stub.lastMessage(user, "TVGameMode")!!.get("session").asString)

        // BUTTON_10 starts the race, closes the menu and sends TVStartGame.
        assertTrue(key(game, KeyEvent.KEYCODE_BUTTON_10))
        assertEquals(View.GONE, game.findViewById<View>(R.id.menu_container).visibility)
        waitFor("TVStartGame") { Harness.stub.lastMessage(user, "TVStartGame") != null }

        key(game, KeyEvent.KEYCODE_MENU)
        game.findViewById<View>(R.id.switch_mode).requestFocus()
        key(game, KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals("自由行模式", game.findViewById<TextView>(R.id.tv_change_mode).text.toString())
        waitFor("TVGameMode free") { Harness.stub.lastMessage(user, "TVGameMode")?.get("mode")?.asInt == 0 }
    }

    @Test
    fun aStepKeyThenOneSecondReportsTheFrequencyAndKeysSendSignals() {
        val game = game().get()
        key(game, KeyEvent.KEYCODE_SPACE)
        // The test sleeps in real time rather than advancing the looper clock, so the one-second
        // count runs on the real clock; one step key then gives frequency 1 both on screen and at
        // the stub.
        Thread.sleep(1100)
        waitFor("frequency shown") { game.findViewById<TextView>(R.id.id_frequency).text.toString() == "频率：1" }
        waitFor("TVSendFrequency") { Harness.stub.messages(user, "TVSendFrequency").any { it.get("frequency").asInt == 1 } }

        key(game, KeyEvent.KEYCODE_DPAD_UP)
        // DPAD_UP goes out as TVSendDeviceSignal with keyboard 1, while BUTTON_2 goes out as
        // BlanketSendDeviceSignal with keyboard 4.
        waitFor("remote signal") { Harness.stub.lastMessage(user, "TVSendDeviceSignal")?.get("keyboard")?.asInt == 1 }
        key(game, KeyEvent.KEYCODE_BUTTON_2)
        waitFor("blanket signal") { Harness.stub.lastMessage(user, "BlanketSendDeviceSignal")?.get("keyboard")?.asInt == 4 }
    }

    @Test
    fun backShowsTheExitDialogWhichContinuesOrExits() {
        val controller = game()
        val game = controller.get()
        game.onBackPressed()
        val exit = ShadowDialog.getLatestDialog() as DialogExit
        assertTrue(exit.isShowing)
        exit.findViewById<View>(R.id.tv_continue).performClick()
        assertFalse(exit.isShowing)
        assertFalse(game.isFinishing)
        game.onBackPressed()
        exit.findViewById<View>(R.id.tv_exit).performClick()
        assertTrue(game.isFinishing)
        // The lifecycle is run through to destroy before the test waits for TVLogoutGame, which is
        // expected only after the screen is destroyed.
        controller.pause().stop().destroy()
        waitFor("TVLogoutGame") { Harness.stub.lastMessage(user, "TVLogoutGame") != null }
    }

    @Test
    fun aRoomItsOwnerLeftIsNoLongerListedForMatching() {
        Harness.stub.clearRooms()
        // The user's own new room becomes the current room, so destroying the game screen takes
        // its owner out of it.
        GameUtils.roomID = GameModeTest.createdRoom(user).toInt()
        game().pause().stop().destroy()
        waitFor("TVLogoutGame") { Harness.stub.lastMessage(user, "TVLogoutGame") != null }
        val intent = Intent(RuntimeEnvironment.getApplication(), GameModeChooseAty::class.java).putExtra("data", 4)
        Robolectric.buildActivity(GameModeChooseAty::class.java, intent).setup().get().findViewById<View>(R.id.mode2).performClick()
        // Once the owner has left, the matching list for game 4 comes back empty, with the
        // empty-list toast.
        waitFor("empty list toast") { latestToast() == "暂无可用房间" }
        val matching = ShadowDialog.getLatestDialog() as DialogMatchingRoom
        assertEquals(0, matching.findViewById<RecyclerView>(R.id.content).adapter!!.itemCount)
    }

    @Test
    fun finishAndVideoRatioButtons() {
        val game = game().get()
        game.findViewById<View>(R.id.btn_setting_video).performClick()
        val ratio = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(ratio.isShowing)
        game.findViewById<View>(R.id.btn_finish).performClick()
        assertTrue(game.isFinishing)
        // Finishing also clears the game session held by the cloud game service.
        assertEquals("", ACGGamePaasService.getInstance().gameSession)
    }

    @Test
    fun touchesAreForwardedAndTouchMouseModeAddsMouseEvents() {
        val game = game().get()
        // sentInput collects the input events the service received; clearing it makes the count
        // below start at zero.
        val sent = ACGGamePaasService.getInstance().sentInput
        sent.clear()
        val t = SystemClock.uptimeMillis()
        game.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 20f, 0))
        assertEquals(1, sent.size)
        // touchMouseLeftEnable is global, so the finally turns it off even if the touch call
        // throws, and later tests see it off.
        GameUtils.touchMouseLeftEnable = true
        try {
            game.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 30f, 40f, 0))
        } finally {
            GameUtils.touchMouseLeftEnable = false
        }
        // With mouse mode on, the last input is a mouse event carrying the touch's action and its
        // coordinates as whole numbers.
        val mouse = sent.last() as CGMouseEventObj
        assertEquals(MotionEvent.ACTION_UP, mouse.action)
        assertEquals(30, mouse.xValue)
        assertEquals(40, mouse.yValue)
    }
}
