package com.bellabex.kuyueyundongtv

import android.os.Looper
import com.blankj.utilcode.util.SPUtils
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/**
 * The backend stand-in on loopback, started once for the whole run (the app's socket is a
 * process-wide singleton that stays connected to it), and the settings that point the app at it.
 */
object Harness {
    val stub: StubServer by lazy { StubServer(0, 0).apply { start() } }

    /** TestMyApp calls this before MyApp starts. */
    fun beforeApp() {
        System.setProperty("kuyue.api.url", stub.apiUrl())
        System.setProperty("kuyue.socket.url", stub.socketUrl())
    }

    /** utilcode keeps its preference files across tests: start each test logged out. */
    fun loggedOut() {
        SPUtils.getInstance("userCache").clear()
    }

    /** Runs the main looper until the condition holds (work from other threads posts to it). */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }
}
