/*
 * Tests the Home screen: its profile panel when logged out and logged in, weather from the stub,
 * the game tiles and their guards, gamepad focus, and the launch of a game on the ready event. The
 * companion helpers are shared with other tests. loggedIn fills the user cache directly, while
 * scan plays the phone's part in signing in, through the stub, with the device code this TV
 * registered. Setup logs out and waits for both the socket and that code, which scan needs.
 */
package com.bellabex.kuyueyundongtv.ui

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bellabex.kuyueyundongtv.Harness
import com.bellabex.kuyueyundongtv.Harness.waitFor
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.assertStarted
import com.bellabex.kuyueyundongtv.latestToast
import com.bellabex.kuyueyundongtv.nextStarted
import com.bellabex.kuyueyundongtv.service.GameService
import com.bellabex.kuyueyundongtv.socket.MySocket
import com.bellabex.kuyueyundongtv.utils.DeviceCacheUtils
import com.bellabex.kuyueyundongtv.utils.UserCacheUtils
import androidx.test.platform.app.InstrumentationRegistry
import com.alibaba.cloudgame.service.event.CGGameEventUtil
import com.zhouyou.http.EasyHttp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    companion object {
        /** The phone side of the sign-in: one loopback call that pushes "login" to this TV. */
        fun scan(userId: Int, name: String) {
            // The device code comes from the cache the socket handshake fills, so scan only makes
            // sense once the socket is online.
            val code = DeviceCacheUtils.getCode()
            // The nickname is URL-encoded so non-ASCII names travel intact as a query parameter.
            val nick = URLEncoder.encode(name, "UTF-8")
            val url = URL("${Harness.stub.apiUrl()}scan?code=$code&user_id=$userId&nick_name=$nick")
            // Reading responseCode sends the request, and any status other than 200 fails the
            // calling test at once.
            assertEquals(200, (url.openConnection() as HttpURLConnection).responseCode)
        }

        fun loggedIn(userId: Int = 7) {
            // Writes the cache directly with no network or socket involved; other tests expect
            // these values on screen, such as the score of 120 and the expiry on the game mode
            // screen.
            UserCacheUtils.setLogin()
            UserCacheUtils.saveID(userId)
            UserCacheUtils.saveName("小明")
            UserCacheUtils.saveScore(120)
            UserCacheUtils.saveVictory(3)
            UserCacheUtils.saveDay(5)
            UserCacheUtils.saveExpireTime("2027-01-01")
        }
    }

    @Before
    fun loggedOut() {
        Harness.loggedOut()
        waitFor("socket online") { MySocket.isOnline && DeviceCacheUtils.getCode().isNotEmpty() }
    }

    private fun home() = Robolectric.buildActivity(MainAty::class.java).setup().get()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun loggedOutHomeShowsDefaultsAndStubWeather() {
        Harness.stub.setWeather("多云", 15, 26)
        val home = home()
        assertEquals("未登录", text(home, R.id.tv_name))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tv_tip).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.tv_expire_time).visibility)
        waitFor("weather") { home.findViewById<View>(R.id.weather).visibility == View.VISIBLE }
        assertEquals("多云  15-26℃", text(home, R.id.tv))
    }

    @Test
    fun weatherErrorToasts() {
        // Points EasyHttp at a base URL where the weather request fails. EasyHttp is a shared
        // singleton, so the finally restores the stub's URL for later tests.
        EasyHttp.getInstance().setBaseUrl("http://127.0.0.1:9/")
        try {
            home()
            waitFor("error toast") { latestToast() == "获取天气失败" }
        } finally {
            EasyHttp.getInstance().setBaseUrl(Harness.stub.apiUrl())
        }
    }

    @Test
    fun loggedOutTileOpensLoginAndTheScannedLoginRefreshesTheProfile() {
        val home = home()
        // A tile clicked while logged out toasts and opens Login instead of a game.
        home.findViewById<View>(R.id.game1).performClick()
        assertEquals("您还没有登录，请先登录再游戏", latestToast())
        val loginIntent = assertStarted(home, LoginAty::class.java)

        val login = Robolectric.buildActivity(LoginAty::class.java, loginIntent).setup().get()
        // The scan makes the stub push a login to this TV, and Login then finishes with RESULT_OK.
        scan(42, "阿强")
        waitFor("login broadcast") { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)

        // The result is handed to Home by hand through its shadow, after which Home shows the new
        // login.
        shadowOf(home).receiveResult(loginIntent, Activity.RESULT_OK, null)
        assertEquals("阿强", text(home, R.id.tv_name))
        // A fresh login from the scan shows 0 points and 1 day, not the values loggedIn would
        // cache.
        assertEquals("0分", text(home, R.id.tv_score))
        assertEquals("1天", text(home, R.id.tv_days))
        assertEquals(View.GONE, home.findViewById<View>(R.id.tv_tip).visibility)
        assertEquals(42, UserCacheUtils.getID())
        // the avatar the login names is the stand-in's picture, not the fallback
        waitFor("avatar") { home.findViewById<ImageView>(R.id.avatar).drawable.let { it is BitmapDrawable && shadowOf(it).createdFromResId != R.mipmap.ic_avatar } }
    }

    @Test
    fun userPanelOpensLoginOnlyWithADeviceCode() {
        val home = home()
        home.findViewById<View>(R.id.user_info_container).performClick()
        assertStarted(home, LoginAty::class.java)

        val code = DeviceCacheUtils.getCode()
        // With the code cleared, the click must only toast. The code is restored before the
        // asserts, so a failing assert cannot leave the cache empty for later tests.
        DeviceCacheUtils.saveCode("")
        home.findViewById<View>(R.id.user_info_container).performClick()
        DeviceCacheUtils.saveCode(code)
        assertNull(home.nextStarted())
        assertEquals("当前设备信息不存在，请重新启动应用尝试登录或联系管理员", latestToast())
    }

    @Test
    fun loggedInHomeShowsTheCachedProfileAndTilesOpenTheirGame() {
        loggedIn()
        val home = home()
        assertEquals("小明", text(home, R.id.tv_name))
        assertEquals("120分", text(home, R.id.tv_score))
        assertEquals("3次", text(home, R.id.tv_victory))
        assertEquals("5天", text(home, R.id.tv_days))
        assertEquals("会员到期时间：2027-01-01", text(home, R.id.tv_expire_time))

        // Tile to game number: game1 opens 4, game2 opens 2, game3 opens 3 and game4 opens 1, each
        // passed as the data extra.
        val expected = mapOf(R.id.game1 to 4, R.id.game2 to 2, R.id.game3 to 3, R.id.game4 to 1)
        for ((tile, data) in expected) {
            home.findViewById<View>(tile).performClick()
            assertEquals(data, assertStarted(home, GameModeChooseAty::class.java).getIntExtra("data", -1))
        }
    }

    @Test
    fun tilesWaitForTheSocket() {
        loggedIn()
        val home = home()
        // isOnline is forced off only around the clicks and restored in finally, because later
        // tests share the socket state.
        MySocket.isOnline = false
        try {
            home.findViewById<View>(R.id.game2).performClick()
            home.findViewById<View>(R.id.game5).performClick()
        } finally {
            MySocket.isOnline = true
        }
        // While offline, neither the mode tile nor the order tile starts anything; only the toast
        // shows.
        assertNull(home.nextStarted())
        assertEquals("当前网络不可用，请稍后再试", latestToast())
    }

    @Test
    fun orderTileSendsNonMembersToTheVipScreen() {
        loggedIn(8)
        val home = home()
        home.findViewById<View>(R.id.game5).performClick()
        // The membership answer for user 8 is asynchronous, so the test waits for an intent with a
        // component before asserting VipAty.
        waitFor("membership answer") { shadowOf(home).peekNextStartedActivity()?.component != null }
        assertStarted(home, VipAty::class.java)
    }

    @Test
    fun gamepadButtonsMoveFocusAndClick() {
        loggedIn()
        // Leaving touch mode lets Home take focus when it starts and lets requestFocus move it,
        // which the frame checks need.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val home = home()
        val game1 = home.findViewById<View>(R.id.game1)
        val game2 = home.findViewById<View>(R.id.game2)
        // the focus frame follows focus: around the panel Home focuses first, then around each tile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val frame = home.findViewById<View>(R.id.muv)
        assertFrameAround(frame, home.findViewById(R.id.user_info_container))
        game1.requestFocus()
        assertFrameAround(frame, game1)

        // Robolectric's Activity.getCurrentFocus is a field of its own: keep it with the real focus
        shadowOf(home).setCurrentFocus(game1)
        // BUTTON_4 moves focus from game1 to game2 and BUTTON_1 moves it back. BUTTON_10 then
        // clicks the focused game1, which opens game 4.
        home.onKeyUp(KeyEvent.KEYCODE_BUTTON_4, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_4))
        assertTrue(game2.isFocused)
        shadowOf(home).setCurrentFocus(game2)
        home.onKeyUp(KeyEvent.KEYCODE_BUTTON_1, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_1))
        assertTrue(game1.isFocused)
        shadowOf(home).setCurrentFocus(game1)
        home.onKeyUp(KeyEvent.KEYCODE_BUTTON_10, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_10))
        assertEquals(4, assertStarted(home, GameModeChooseAty::class.java).getIntExtra("data", -1))
    }

    /** The frame shows: it stands out of the focused view on every side, scaled like it. */
    private fun assertFrameAround(frame: View, focused: View) {
        // Idling first lets any posted update to the frame run, so its position and scale are
        // final when compared.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(focused.isFocused)
        assertEquals(View.VISIBLE, frame.visibility)
        // Strict comparisons on all four sides: the frame must extend past the focused view, not
        // merely touch it.
        assertTrue(frame.x < focused.left && frame.y < focused.top)
        assertTrue(frame.x + frame.width > focused.right && frame.y + frame.height > focused.bottom)
        // Scale is compared exactly to 1.1f, so changing the focus scale means changing this check
        // too.
        assertEquals(1.1f, frame.scaleX)
    }

    @Test
    fun theReadyEventLaunchesTheChosenGameFromHomeAndFromTheGameService() {
        loggedIn()
        val home = home()
        home.findViewById<View>(R.id.game2).performClick()
        // A GameService runs alongside Home so both receive the ready event; the service is
        // destroyed before the started intents are read.
        val service = Robolectric.buildService(GameService::class.java).create()
        CGGameEventUtil.sendACGGameEventBroadcast(home, 20, "201010", "m")
        shadowOf(Looper.getMainLooper()).idle()
        service.destroy()
        // Drains every started intent and keeps the GameAty ones. At least one must carry MapId 2
        // from the tile clicked, and at least one must have NEW_TASK, which Android requires for a
        // start from outside an activity.
        val games = generateSequence { home.nextStarted() }.filter { it.component?.className == GameAty::class.java.name }.toList()
        assertTrue(games.any { it.getIntExtra("MapId", -1) == 2 })
        assertTrue(games.any { it.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0 })
    }

    @Test
    fun settingsTileOpensSettings() {
        val home = home()
        home.findViewById<View>(R.id.tv_settings).performClick()
        assertStarted(home, SettingsAty::class.java)
    }
}
