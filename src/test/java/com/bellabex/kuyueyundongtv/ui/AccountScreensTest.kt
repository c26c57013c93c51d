/*
 * Drives the login, web, settings and about screens through Robolectric, starting each test logged
 * out. Login must show a QR picture, open the agreement and policy pages in the web screen through
 * its data extra, and swap to the QR view. The web screen loads that extra, or finishes with a
 * toast when the extra is absent. Settings shows the version and offers logout only when logged
 * in. Logout opens a confirmation panel that Back closes, and confirming clears the user cache and
 * restarts Home as a fresh task.
 */
package com.bellabex.kuyueyundongtv.ui

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.bellabex.kuyueyundongtv.Harness
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.assertStarted
import com.bellabex.kuyueyundongtv.latestToast
import com.bellabex.kuyueyundongtv.utils.UserCacheUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Login, Web, Settings and About screens. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    @Before
    fun loggedOut() = Harness.loggedOut()

    @Test
    fun loginShowsTheQrAndLinksAndSwapsToTheQrView() {
        val login = Robolectric.buildActivity(LoginAty::class.java).setup().get()
        assertNotNull((login.findViewById<ImageView>(R.id.qr_code)).drawable)

        login.findViewById<View>(R.id.agreement).performClick()
        // assertStarted consumes the next started intent, so each click is checked before the next
        // click starts another screen.
        assertEquals("https://portal.example/api/v1/user", assertStarted(login, WebAty::class.java).getStringExtra("data"))
        login.findViewById<View>(R.id.policy).performClick()
        assertEquals("https://portal.example/api/v1/privacy", assertStarted(login, WebAty::class.java).getStringExtra("data"))

        login.findViewById<View>(R.id.change_login).performClick()
        assertEquals(View.GONE, login.findViewById<View>(R.id.agreement_container).visibility)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.qr_code_container).visibility)
    }

    @Test
    fun webLoadsTheDataUrlAndFinishesWithoutOne() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebAty::class.java).putExtra("data", "http://127.0.0.1/page")
        val web = Robolectric.buildActivity(WebAty::class.java, intent).setup().get()
        // Robolectric's WebView shadow records the last loaded URL, which shows the data extra
        // reached loadUrl unchanged.
        assertEquals("http://127.0.0.1/page", shadowOf(web.findViewById<WebView>(R.id.content)).lastLoadedUrl)
        assertFalse(web.isFinishing)

        val noUrl = Robolectric.buildActivity(WebAty::class.java).setup().get()
        // Without a data extra the screen finishes during setup and shows the validation toast.
        assertTrue(noUrl.isFinishing)
        assertEquals("数据校验失败", latestToast())
    }

    @Test
    fun settingsShowsVersionAboutAndLogoutOnlyWhenLoggedIn() {
        val out = Robolectric.buildActivity(SettingsAty::class.java).setup().get()
        assertEquals("V0.1.2", out.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals(View.GONE, out.findViewById<View>(R.id.tv_logout).visibility)
        out.findViewById<View>(R.id.check).performClick()
        // The intent Settings started is fed into a new AboutUsAty, so the about screen is built
        // exactly as Settings launched it.
        val about = Robolectric.buildActivity(AboutUsAty::class.java, assertStarted(out, AboutUsAty::class.java)).setup().get()
        assertFalse(about.isFinishing)

        // A new Settings is built after logging in rather than reusing the first one, since the
        // logout row is checked on a screen created in the logged-in state.
        HomeTest.loggedIn()
        val settings = Robolectric.buildActivity(SettingsAty::class.java).setup().get()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.tv_logout).visibility)
    }

    @Test
    fun logoutPanelBackReturnsAndLogoutClearsTheCacheAndRestartsHome() {
        HomeTest.loggedIn()
        val settings = Robolectric.buildActivity(SettingsAty::class.java).setup().get()
        settings.findViewById<View>(R.id.tv_logout).performClick()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.logout_container).visibility)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.settings_container).visibility)
        // Both the down and the up event are dispatched, so Back arrives as a full key press.
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        settings.dispatchKeyEvent(back)
        settings.dispatchKeyEvent(KeyEvent.changeAction(back, KeyEvent.ACTION_UP))
        // With the logout panel open, Back only closes the panel and swaps the settings panel back
        // in; the screen itself stays.
        assertFalse(settings.isFinishing)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.logout_container).visibility)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.settings_container).visibility)

        settings.findViewById<View>(R.id.tv_logout).performClick()
        settings.findViewById<View>(R.id.play_no_more).performClick()
        assertFalse(UserCacheUtils.isLogin)
        assertEquals("", UserCacheUtils.getName())
        val home = assertStarted(settings, MainAty::class.java)
        // NEW_TASK together with CLEAR_TASK drops the back stack, so the restarted Home is the
        // only screen and is built from the cleared cache.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
        val restarted = Robolectric.buildActivity(MainAty::class.java, home).setup().get()
        assertEquals("未登录", restarted.findViewById<TextView>(R.id.tv_name).text.toString())
    }
}
