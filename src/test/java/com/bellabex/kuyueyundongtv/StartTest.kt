/*
 * Checks app start-up and the launcher's timed hand-off. The app has registered its tlog adapter
 * and set its instance, and the launcher shows its logo, starts MainAty exactly three seconds
 * after it is created, and is finishing 700 ms after that.
 */
package com.bellabex.kuyueyundongtv

import android.os.Looper
import android.os.SystemClock
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.alibaba.cloudgame.service.CloudGameService
import com.alibaba.cloudgame.service.protocol.CGTlogProtocol
import com.bellabex.kuyueyundongtv.app.MyApp
import com.bellabex.kuyueyundongtv.ui.LauncherAty
import com.bellabex.kuyueyundongtv.ui.MainAty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun appStartsAndLauncherOpensHomeAfterThreeSeconds() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(CloudGameService.getService(CGTlogProtocol::class.java) is CGTlogAdapter)
        assertEquals(app, MyApp.getInstance())

        val created = SystemClock.uptimeMillis()
        val launcher = Robolectric.buildActivity(LauncherAty::class.java).setup().get()
        assertEquals(View.VISIBLE, launcher.findViewById<View>(R.id.logo).visibility)
        // Moves the paused clock to 2999 ms after the time taken just before setup, so no start
        // may have happened yet; the next 1 ms crosses the 3000 ms mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2999 - SystemClock.uptimeMillis()))
        assertEquals(null, shadowOf(launcher).peekNextStartedActivity())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(MainAty::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
        // The start comes before finishing: the launcher is still open right after the start, and
        // finishing shows only 700 ms later.
        assertFalse(launcher.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertTrue(launcher.isFinishing)
    }
}
