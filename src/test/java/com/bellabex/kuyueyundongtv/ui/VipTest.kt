package com.bellabex.kuyueyundongtv.ui

import android.graphics.Paint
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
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
        waitFor("packages") { list.childCount == 3 }
        val quarter = list.getChildAt(1)
        fun text(id: Int) = quarter.findViewById<TextView>(id).text.toString()
        assertEquals("80", text(R.id.tv1))
        assertEquals("原价120元", text(R.id.tv2))
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, quarter.findViewById<TextView>(R.id.tv2).paint.flags)
        assertEquals("26元/月", text(R.id.tv3))
        assertEquals("季度会员", text(R.id.tv4))

        val orders = Harness.stub.orders().size
        quarter.requestFocus()
        waitFor("order QR") { Harness.stub.orders().size > orders && vip.findViewById<ImageView>(R.id.qr_code).drawable != null }
        assertEquals("2:201", Harness.stub.orders().last())
        assertEquals("80", vip.findViewById<TextView>(R.id.tv_money).text.toString())
    }

    @Test
    fun paySuccessFromTheSocketShowsTheSuccessDialog() {
        HomeTest.loggedIn(202)
        MySocket.getInstance().reconnectBlocking()
        waitFor("TV signed in at the stub") { Harness.stub.tvOnline(202) }
        val vip = Robolectric.buildActivity(VipAty::class.java).setup().get()
        Harness.stub.markPaid(202, 12)
        waitFor("success dialog") { ShadowDialog.getLatestDialog() is DialogVipOpenSuccess }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("已开通会员：12个月\n到期日期：${LocalDate.now().plusMonths(12)}", dialog.findViewById<TextView>(R.id.tv_info).text.toString())
        assertNotNull(dialog.findViewById<ImageView>(R.id.qr_code).drawable)
        assertEquals(View.VISIBLE, vip.findViewById<View>(R.id.content).visibility)
    }
}
