/*
 * Exercises the game mode screen and the create, join, matching and order room dialogs, with rooms
 * created and listed by the harness stub over loopback HTTP. Tests log in a fresh member through
 * member(), open the screen with a game number as its data extra, click a mode tile and wait for
 * the dialog. They then check what the dialog writes into GameUtils: the room id and the command
 * string the game starts with. Rooms are made directly on the stub with createdRoom, so join and
 * matching have something to find. The order tile test starts from Home instead.
 */
package com.bellabex.kuyueyundongtv.ui

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellabex.kuyueyundongtv.Harness
import com.bellabex.kuyueyundongtv.Harness.waitFor
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.assertStarted
import com.bellabex.kuyueyundongtv.dialog.DialogCreateRoom
import com.bellabex.kuyueyundongtv.dialog.DialogJoinRoom
import com.bellabex.kuyueyundongtv.dialog.DialogMatchingRoom
import com.bellabex.kuyueyundongtv.dialog.DialogOrderRoom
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
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** The game mode screen and the room dialogs it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class GameModeTest {
    companion object {
        /**
         * Counts up from 100 across tests, so each member gets its own id and the stub's per-user
         * membership and messages never mix between tests.
         */
        private var nextUser = 100

        /** A signed-in member: tests begin behind the membership check. */
        fun member(): Int {
            val id = nextUser++
            HomeTest.loggedIn(id)
            // Marks the user paid on the stub so the membership check passes; a user set up by
            // loggedIn alone, such as 99, is sent to the VIP screen instead.
            Harness.stub.markPaid(id, 1)
            return id
        }

        /**
         * Calls the stub's create-room endpoint and cuts the room code out of the raw body as the
         * text between "data":" and the next quote, so {"data":"1234"} gives 1234.
         */
        fun createdRoom(userId: Int): String =
            URL("${Harness.stub.apiUrl()}v2/tv_create_room?user_id=$userId").readText().substringAfter("\"data\":\"").substringBefore('"')
    }

    @Before
    fun loggedOut() {
        Harness.loggedOut()
        // gameCmdParam is global state in GameUtils; clearing it keeps one test's command string
        // from satisfying another test's assertions.
        GameUtils.gameCmdParam = ""
    }

    private fun gameMode(data: Int?): GameModeChooseAty {
        val intent = Intent(RuntimeEnvironment.getApplication(), GameModeChooseAty::class.java)
        // With null the screen is built without a data extra, which the validation test relies on.
        if (data != null) intent.putExtra("data", data)
        return Robolectric.buildActivity(GameModeChooseAty::class.java, intent).setup().get()
    }

    private fun <T : Dialog> shownDialog(type: Class<T>): T {
        // Dialogs may open only after a network answer, so this polls until the latest dialog both
        // has the wanted type and is showing, and only then casts it.
        waitFor("${type.simpleName} shown") { type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing }
        return type.cast(ShadowDialog.getLatestDialog())!!
    }

    private fun text(d: Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()

    /** The row of that room; the stub lists rooms by number, so a new room is the last row. */
    private fun rowFor(list: RecyclerView, room: String): View {
        var row: View? = null
        waitFor("room $room listed") {
            // Each poll scrolls to the last row and idles the main looper so RecyclerView lays
            // that row out; only laid-out children can be searched, and a new room is the last
            // row.
            list.adapter!!.itemCount > 0 && run {
                list.scrollToPosition(list.adapter!!.itemCount - 1)
                shadowOf(android.os.Looper.getMainLooper()).idle()
                row = (0 until list.childCount).map { list.getChildAt(it) }
                    .firstOrNull { it.findViewById<TextView>(R.id.tv_room).text == "房间号：$room" }
                row != null
            }
        }
        return row!!
    }

    @Test
    fun gameModeShowsPicturesDescriptionAndExpiry() {
        HomeTest.loggedIn()
        val ride = gameMode(1)
        // createdFromResId names the mipmap the picture was made from: game 1 shows pic_ride_2 in
        // mode2, and game 4 shows pic_skiing_3 in mode3.
        assertEquals(R.mipmap.pic_ride_2, shadowOf(ride.findViewById<View>(R.id.mode2).findViewById<ImageView>(R.id.image).drawable).createdFromResId)
        assertEquals("会员到期时间：2027-01-01", ride.findViewById<TextView>(R.id.tv_expire_time).text.toString())
        // The description arrives after setup, so it is awaited before its text is compared.
        waitFor("description") { ride.findViewById<TextView>(R.id.tv_describe).text.isNotEmpty() }
        assertEquals("　　城墙骑行：骑行穿过古城，感受千年城墙，坡度不过5%。", ride.findViewById<TextView>(R.id.tv_describe).text.toString())
        waitFor("QR picture") { ride.findViewById<ImageView>(R.id.qr_code).drawable != null }

        assertEquals(R.mipmap.pic_skiing_3, shadowOf(gameMode(4).findViewById<View>(R.id.mode3).findViewById<ImageView>(R.id.image).drawable).createdFromResId)
    }

    @Test
    fun missingGameFailsValidation() {
        assertTrue(gameMode(null).isFinishing)
        assertEquals("数据校验失败", latestToast())
    }

    @Test
    fun nonMembersGoToTheVipScreenFromEveryMode() {
        HomeTest.loggedIn(99)
        val screen = gameMode(2)
        for (mode in listOf(R.id.mode1, R.id.mode2, R.id.mode3)) {
            screen.findViewById<View>(mode).performClick()
            // The membership answer is asynchronous, so after each of the three tile clicks the
            // test waits for a started intent before assertStarted consumes it.
            waitFor("membership answer") { shadowOf(screen).peekNextStartedActivity() != null }
            assertStarted(screen, VipAty::class.java)
        }
    }

    @Test
    fun memberCreatesARoomAndGoPreparesTheTrackThenTheGameReadyEventOpensTheGame() {
        val user = member()
        val screen = gameMode(1)
        screen.findViewById<View>(R.id.mode1).performClick()
        val dialog = shownDialog(DialogCreateRoom::class.java)
        waitFor("room code") { text(dialog, R.id.tv_code4).isNotEmpty() }
        // Reads the four digit boxes in order and joins them, so 1, 2, 3, 4 gives 1234, which must
        // equal roomID and the track below.
        val code = (1..4).joinToString("") { text(dialog, listOf(R.id.tv_code1, R.id.tv_code2, R.id.tv_code3, R.id.tv_code4)[it - 1]) }

        dialog.findViewById<View>(R.id.tv_go).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(code.toInt(), GameUtils.roomID)
        // The creator gets xianCmd with listen, uid and track, while joiners get a host-and-port
        // command with -game instead.
        assertEquals("${GameUtils.xianCmd}?listen -uid=$user -track=$code", GameUtils.gameCmdParam)
        // Idling runs the queued work of the game-ready event, which is what starts GameAty with
        // MapId 1 and userIndex 0.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val started = assertStarted(screen, GameAty::class.java)
        assertEquals(1, started.getIntExtra("MapId", 0))
        assertEquals(0, started.getIntExtra("userIndex", -1))
    }

    @Test
    fun joinNeedsFourDigitsAndAnExistingRoom() {
        val user = member()
        val room = createdRoom(user)
        val screen = gameMode(3)
        screen.findViewById<View>(R.id.mode3).performClick()
        val dialog = shownDialog(DialogJoinRoom::class.java)
        // Clears the field first and then presses each digit key, found by its resource name
        // tv_key_ followed by the digit, so every call types a whole code into an empty field.
        fun type(code: String) {
            dialog.findViewById<View>(R.id.tv_key_clean).performClick()
            code.forEach { dialog.findViewById<View>(dialog.context.resources.getIdentifier("tv_key_$it", "id", dialog.context.packageName)).performClick() }
        }
        type("12")
        assertEquals(listOf("1", "2", "", ""), listOf(R.id.tv_code1, R.id.tv_code2, R.id.tv_code3, R.id.tv_code4).map { text(dialog, it) })
        dialog.findViewById<View>(R.id.tv_go).performClick()
        // Fewer than four digits is refused at once with a toast, so no wait is needed here.
        assertEquals("请输入正确的房间号", latestToast())

        type("9999")
        dialog.findViewById<View>(R.id.tv_go).performClick()
        // A full code for a room the stub does not know is rejected only once the stub answers, so
        // the toast is awaited and the dialog must stay open.
        waitFor("unknown room toast") { latestToast() == "房间号不存在" }
        assertTrue(dialog.isShowing)

        type(room)
        dialog.findViewById<View>(R.id.tv_go).performClick()
        waitFor("joined") { !dialog.isShowing }
        // The port is 7000 plus the room number mod 1000, so room 1234 gives port 7234.
        assertEquals("127.0.0.1:${7000 + room.toInt() % 1000} -game -uid=$user -track=$room", GameUtils.gameCmdParam)
    }

    @Test
    fun matchingListsTheStubsRoomsAndARowOrQuickStartJoins() {
        val user = member()
        val screen = gameMode(4)
        val before = createdRoom(user)
        screen.findViewById<View>(R.id.mode2).performClick()
        val dialog = shownDialog(DialogMatchingRoom::class.java)
        val list = dialog.findViewById<RecyclerView>(R.id.content)
        rowFor(list, before) // the first answer is in, so the refresh's answer is the last one
        // This room is created after the dialog opened, so it can only appear once the list is
        // refreshed.
        val room = createdRoom(user)
        dialog.findViewById<View>(R.id.tv_refresh).performClick()
        val row = rowFor(list, room)
        assertEquals("用户：用户$user", row.findViewById<TextView>(R.id.tv_username).text.toString())
        // Clicking a row joins that room directly and closes the dialog.
        row.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(GameUtils.gameCmdParam.endsWith("-track=$room"))

        screen.findViewById<View>(R.id.mode2).performClick()
        val again = shownDialog(DialogMatchingRoom::class.java)
        // Quick start chooses the room itself, so only the shape of the command is checked, not
        // its track.
        again.findViewById<View>(R.id.tv_quick_start).performClick()
        waitFor("quick start joined") { !again.isShowing }
        assertTrue(GameUtils.gameCmdParam.contains(" -game -uid=$user -track="))
    }

    @Test
    fun noRoomsToastsForTheListAndForQuickStart() {
        member()
        // With no rooms on the stub, both the list and quick start must fail with their own
        // toasts, and the dialog stays open.
        Harness.stub.clearRooms()
        val screen = gameMode(2)
        screen.findViewById<View>(R.id.mode2).performClick()
        val dialog = shownDialog(DialogMatchingRoom::class.java)
        waitFor("empty list toast") { latestToast() == "暂无可用房间" }
        dialog.findViewById<View>(R.id.tv_quick_start).performClick()
        waitFor("quick start error toast") { latestToast() == "获取房间信息失败，请稍后再试" }
        assertTrue(dialog.isShowing)
    }

    @Test
    fun memberOrderTileListsOrderGamesAndARowJoins() {
        val user = member()
        val room = createdRoom(user)
        // Home's tiles do nothing but toast while the socket is offline, so the flag is set
        // directly here instead of waiting for a connect.
        MySocket.isOnline = true
        val home = Robolectric.buildActivity(MainAty::class.java).setup().get()
        home.findViewById<View>(R.id.game5).performClick()
        val dialog = shownDialog(DialogOrderRoom::class.java)
        val list = dialog.findViewById<RecyclerView>(R.id.content)
        rowFor(list, room)
        dialog.findViewById<View>(R.id.tv_refresh).performClick()
        rowFor(list, room).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(GameUtils.gameCmdParam.endsWith("-track=$room"))
        // the game-ready event then launches the game from Home
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Here Home, not a mode screen, starts GameAty, and it does so with MapId 4.
        assertEquals(4, assertStarted(home, GameAty::class.java).getIntExtra("MapId", 0))
    }
}
