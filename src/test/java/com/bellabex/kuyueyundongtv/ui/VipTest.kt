/*
 * Drives the VIP purchase screen under Robolectric against Harness.stub. The first test checks the
 * package list, that focusing a package fetches an order and shows its QR code and amount, and
 * that a reply for a package that has lost focus is dropped. The second pushes a payment through
 * MySocket and expects the success dialog. Each test starts logged out through the @Before call,
 * then logs in its own user, 201 or 202, so orders and payments can be matched to it.
 */
package com.bellabex.kuyueyundongtv.ui

import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bellabex.kuyueyundongtv.Harness
import com.bellabex.kuyueyundongtv.Harness.waitFor
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.dialog.DialogVipOpenSuccess
import com.bellabex.kuyueyundongtv.socket.MySocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class VipTest {
    @Before
    fun loggedOut() = Harness.loggedOut()

    @Test
    fun packagesListedAndTheFocusedOneShowsItsOrderQrAndAmount() {
        HomeTest.loggedIn(201)
        val vip = Robolectric.buildActivity(VipAty::class.java).setup().get()
        val list = vip.findViewById<RecyclerView>(R.id.content)
        // Packages load asynchronously, so the test polls until the RecyclerView has bound all
        // three rows before reading the second one.
        waitFor("packages") { list.childCount == 3 }
        val quarter = list.getChildAt(1)
        fun text(id: Int) = quarter.findViewById<TextView>(id).text.toString()
        assertEquals("80", text(R.id.tv1))
        assertEquals("原价120元", text(R.id.tv2))
        // Masking the paint flags with the strike-through bit checks only that the original price
        // is struck out, whatever other flags the TextView carries.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, quarter.findViewById<TextView>(R.id.tv2).paint.flags and Paint.STRIKE_THRU_TEXT_FLAG)
        assertEquals("26元/月", text(R.id.tv3))
        assertEquals("季度会员", text(R.id.tv4))

        // the first package takes focus after 300 ms and shows its order QR
        val qr = vip.findViewById<ImageView>(R.id.qr_code)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        waitFor("first QR") { qr.drawable != null }
        // The first package's QR drawable is kept so the next wait can tell when focusing the
        // quarter package has replaced it.
        val first = qr.drawable
        quarter.requestFocus()
        waitFor("order QR") { qr.drawable !== first }
        // Each recorded order ends with the logged-in user 201, and the quarter's order must be
        // the latest one.
        assertEquals("2:201", Harness.stub.orders().last())
        assertEquals("80", vip.findViewById<TextView>(R.id.tv_money).text.toString())

        // the year package's reply comes in after focus went back to the quarter: it changes nothing
        val shown = qr.drawable
        list.getChildAt(2).requestFocus()
        val end = System.currentTimeMillis() + 10_000
        // Waits up to ten seconds until the stub has recorded the year's order and the main looper
        // has work queued, which marks the year's reply as posted but not yet run.
        while ((Harness.stub.orders().last() != "3:201" || shadowOf(Looper.getMainLooper()).isIdle) && System.currentTimeMillis() < end) Thread.sleep(10)
        synchronized(Harness.stub) { // the stand-in answers the quarter's new request only after this
            quarter.requestFocus()
            // Idling runs the queued year reply while the quarter is focused again, so an
            // unchanged drawable shows that a reply for a package that no longer has focus is
            // ignored.
            shadowOf(Looper.getMainLooper()).idle()
            assertSame(shown, qr.drawable)
        }
        // Leaving the synchronized block lets the quarter's new reply through, and that reply must
        // then replace the QR.
        waitFor("the quarter's new QR") { qr.drawable !== shown }
        assertEquals("2:201", Harness.stub.orders().last())
    }

    @Test
    fun paySuccessFromTheSocketShowsTheSuccessDialog() {
        HomeTest.loggedIn(202)
        // The socket must be connected and the stub must see TV 202 online before the payment is
        // marked, or the paid message would have no connection to arrive on.
        MySocket.getInstance().reconnectBlocking()
        waitFor("TV signed in at the stub") { Harness.stub.tvOnline(202) }
        val vip = Robolectric.buildActivity(VipAty::class.java).setup().get()
        Harness.stub.markPaid(202, 12)
        waitFor("success dialog") { ShadowDialog.getLatestDialog() is DialogVipOpenSuccess }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The text gives the 12 months passed to markPaid and an expiry of today plus 12 months,
        // written in the ISO form that LocalDate prints.
        assertEquals("已开通会员：12个月\n到期日期：${LocalDate.now().plusMonths(12)}", dialog.findViewById<TextView>(R.id.tv_info).text.toString())
        assertNotNull(dialog.findViewById<ImageView>(R.id.qr_code).drawable)
        // The package list stays visible behind the dialog.
        assertEquals(View.VISIBLE, vip.findViewById<View>(R.id.content).visibility)
    }
}
