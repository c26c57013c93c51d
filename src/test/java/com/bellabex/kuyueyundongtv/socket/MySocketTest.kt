/*
 * Checks the device socket against the harness stub: a connect without a cached code gets and
 * stores a fresh one, a logged-in connect announces the user, a heart is answered with a ping, and
 * game messages reach the stub tagged with the user and with the room as track. Each test starts
 * logged out with the socket online and a device code cached. Where the handshake itself is under
 * test, it forces a reconnect.
 */
package com.bellabex.kuyueyundongtv.socket

import com.bellabex.kuyueyundongtv.Harness
import com.bellabex.kuyueyundongtv.Harness.waitFor
import com.bellabex.kuyueyundongtv.ui.HomeTest
import com.bellabex.kuyueyundongtv.utils.DeviceCacheUtils
import com.bellabex.kuyueyundongtv.utils.GameUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MySocketTest {
    @Before
    fun online() {
        Harness.loggedOut()
        // Both conditions must hold, because the first test compares against the cached code and
        // so needs it already stored.
        waitFor("socket online") { MySocket.isOnline && DeviceCacheUtils.getCode().isNotEmpty() }
    }

    /**
     * Blocks until the reconnect completes, then waits for isOnline, so the stub has seen the new
     * handshake before the test goes on.
     */
    private fun reconnect() {
        MySocket.getInstance().reconnectBlocking()
        waitFor("socket online") { MySocket.isOnline }
    }

    @Test
    fun connectWithoutACachedCodeSavesTheCodeTheStubHandsOut() {
        val old = DeviceCacheUtils.getCode()
        DeviceCacheUtils.saveCode("")
        reconnect()
        waitFor("new device code") { DeviceCacheUtils.getCode().isNotEmpty() }
        // The new code must differ from the one cleared, which shows the stub handed out a fresh
        // code rather than the old one coming back.
        assertNotEquals(old, DeviceCacheUtils.getCode())
        // the stub now knows this TV by that code: a scan logs it in
        HomeTest.scan(51, "code")
        waitFor("login") { com.bellabex.kuyueyundongtv.utils.UserCacheUtils.getID() == 51 }
    }

    @Test
    fun loggedInConnectRegistersTheUser() {
        HomeTest.loggedIn(61)
        reconnect()
        waitFor("TVCreated with the user") { Harness.stub.tvOnline(61) }
    }

    @Test
    fun heartIsAnsweredWithAPing() {
        val before = Harness.stub.pingsReceived()
        Harness.stub.sendHeart()
        waitFor("ping") { Harness.stub.pingsReceived() > before }
    }

    @Test
    fun gameMessagesCarryTheUserAndTheTrack() {
        HomeTest.loggedIn(71)
        GameUtils.roomID = 4321
        MySocket.getInstance().sendChangeCamera(2)
        MySocket.getInstance().sendFrequency(9)
        waitFor("messages at the stub") {
            Harness.stub.lastMessage(71, "TVSwitchCamera") != null &&
                Harness.stub.messages(71, "TVSendFrequency").any { it.get("frequency").asInt == 9 }
        }
        val camera = Harness.stub.lastMessage(71, "TVSwitchCamera")
        assertEquals(2, camera.get("cam_pos").asInt)
        assertEquals("4321", camera.get("track").asString)
        // User 70 sent nothing, which shows the stub keeps messages per user id.
        assertTrue(Harness.stub.lastMessage(70, "TVSwitchCamera") == null)
    }
}
