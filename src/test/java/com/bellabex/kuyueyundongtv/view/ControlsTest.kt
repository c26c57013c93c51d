/*
 * Checks small view and utility pieces of the TV app in isolation: both joystick views, the
 * in-game text input bar, the process check in Utils, SVG decoding with its Glide registration,
 * and QR bitmap creation. The joystick tests share laidOut, which gives a view a fixed 300 by 300
 * box so its centre is at 150,150. They also share touch, which feeds a single MotionEvent
 * straight into onTouchEvent. In these tests each stick reports an offset of its full travel as
 * 100, and negative values toward the left and up.
 */
package com.bellabex.kuyueyundongtv.view

import android.graphics.drawable.PictureDrawable
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.alibaba.cloudgame.ACGGamePaasService
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj
import com.alibaba.cloudgame.service.plugin_protocol.IRcStickEventListener
import com.bellabex.kuyueyundongtv.GameInputPanelHelper
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.Utils
import com.bellabex.kuyueyundongtv.svgLoader.SvgDecoder
import com.bellabex.kuyueyundongtv.svgLoader.SvgDrawableTranscoder
import com.bellabex.kuyueyundongtv.utils.ZXingUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.caverock.androidsvg.SVG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ControlsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Builds a one-pointer event using the current uptime as both down time and event time, and
     * hands it to onTouchEvent directly, with no parent dispatch.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    /**
     * Measures and lays out at exactly 300 by 300, so the stick's geometry is known in advance:
     * the centre sits at 150,150.
     */
    private fun <T : FrameLayout> laidOut(view: T) = view.apply {
        measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        layout(0, 0, 300, 300)
    }

    @Test
    fun stickReportsTheOffsetScaledToTheAxisRange() {
        val stick = laidOut(StickView(context).apply { setDrawable(null, null, null, R.layout.stick_wheel) })
        val reports = mutableListOf<Triple<Int, Int, Boolean>>()
        stick.setStickEventListener(object : IStickEventListener {
            override fun onUpdateAxis(view: View, x: Int, y: Int, recordUt: Boolean) { reports.add(Triple(x, y, recordUt)) }
            override fun vibrateIf() {}
        })
        // The travel radius is half the 300 px box less the wheel's own radius, so touch points
        // can be written as fractions of full travel.
        val radius = 150 - context.resources.getDimensionPixelOffset(R.dimen.stick_wheel_r)
        // Half the radius to the right of centre reports x 50, and recordUt is true on the down
        // event.
        touch(stick, MotionEvent.ACTION_DOWN, 150f + radius / 2, 150f)
        // Twice the radius upward lies outside the travel circle, so the report is clamped to y
        // -100, and recordUt is false on a move.
        touch(stick, MotionEvent.ACTION_MOVE, 150f, 150f - radius * 2)
        assertEquals(Triple(50, 0, true), reports[0])
        assertEquals(Triple(0, -100, false), reports[1])
    }

    @Test
    fun remoteStickReportsToTheSdkListener() {
        // The remote stick in the app package reports through the SDK's IRcStickEventListener and
        // takes its radius from its own wheel dimension.
        val stick = laidOut(com.bellabex.kuyueyundongtv.StickView(context).apply { setDrawable(null, null, null, R.layout.stick_wheel) })
        val reports = mutableListOf<Pair<Int, Int>>()
        var vibrations = 0
        stick.setStickEventListener(object : IRcStickEventListener {
            override fun onUpdateAxis(view: View, x: Int, y: Int, recordUt: Boolean) { reports.add(x to y) }
            override fun vibrateIf() { vibrations++ }
        })
        val radius = 150 - context.resources.getDimensionPixelOffset(R.dimen.rc_stick_wheel_r)
        touch(stick, MotionEvent.ACTION_DOWN, 150f - radius / 2, 150f + radius / 2)
        // A down at half the radius left and half the radius down maps to -50,50 and vibrates
        // once.
        assertEquals(1, vibrations)
        assertEquals(listOf(-50 to 50), reports)
        touch(stick, MotionEvent.ACTION_UP, 150f - radius / 2, 150f + radius / 2)
        // a touch-down outside the stick's circle is not taken, and the released stick still springs back
        touch(stick, MotionEvent.ACTION_DOWN, 150f - radius, 150f + radius)
        // The corner point lies the radius times the square root of two from the centre, beyond
        // the circle. It still vibrates, but no axis report is added.
        assertEquals(2, vibrations)
        assertEquals(1, reports.size)
        // Advancing the clock 200 ms and running computeScroll lets the spring-back from the
        // earlier release finish, and its last report is the centre, 0,0.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200))
        stick.computeScroll()
        assertEquals(0 to 0, reports.last())
    }

    @Test
    fun utilsTellsAnotherProcessOfTheAppFromTheMainOne() {
        // A process named after the package with a :remote suffix must not count as the main
        // process.
        ShadowApplication.setProcessName("${context.packageName}:remote")
        assertFalse(Utils.isMainProcess(context))
    }

    @Test
    fun inputPanelSendsTypedTextAndDeletesToTheGame() {
        val container = FrameLayout(context)
        val texts = mutableListOf<String>()
        // The helper adds its input bar to the container as the first child, and the listener
        // records every text it sends.
        GameInputPanelHelper(context, container, object : GameInputPanelHelper.InputListener {
            override fun onKeyBoardShow(visible: Boolean) {}
            override fun sendTextMsg(msg: String) { texts.add(msg) }
        })
        val bar = container.getChildAt(0) as LinearLayout
        val edit = bar.findViewById<EditText>(R.id.game_input_et)
        val imm = context.getSystemService(InputMethodManager::class.java)
        // The soft input is shown first so the test can check that sending hides it.
        imm.showSoftInput(edit, 0)
        edit.setText("你好")
        // Sending from the IME delivers the typed text once, empties the field and hides the
        // keyboard.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals(listOf("你好"), texts)
        assertEquals("", edit.text.toString())
        assertFalse(shadowOf(imm).isSoftInputVisible)

        // sentInput collects the events the panel hands to the game service. It is cleared so that
        // only the delete button's events are checked.
        val sent = ACGGamePaasService.getInstance().sentInput
        sent.clear()
        (bar.getChildAt(1) as Button).performClick()
        // The bar's second child sends a delete as a key-down then key-up pair of KEYCODE_DEL.
        assertEquals(listOf(KeyEvent.ACTION_DOWN to KeyEvent.KEYCODE_DEL, KeyEvent.ACTION_UP to KeyEvent.KEYCODE_DEL),
            sent.map { (it as CGKeyboardEventObj).action to it.event })
        edit.setText("x")
        (bar.getChildAt(2) as Button).performClick()
        assertEquals(listOf("你好", "x"), texts)
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun svgDecodesAtTheRequestedSizeAndTheAppRegistersItWithGlide() {
        val svg = "<svg xmlns='http://www.w3.org/2000/svg' width='10' height='10'><rect width='10' height='10'/></svg>"
        // A 10 by 10 SVG decoded at 80 by 40 yields a drawable of the requested size rather than
        // the document's own.
        val decoded = SvgDecoder().decode(svg.byteInputStream(), 80, 40, Options())!!
        val drawable = SvgDrawableTranscoder().transcode(decoded, Options())!!.get()
        assertEquals(80, drawable.intrinsicWidth)
        assertEquals(40, drawable.intrinsicHeight)
        // Glide's registry must hold the File to SVG to PictureDrawable path that the app
        // registers, so SVG files load through Glide.
        assertTrue(Glide.get(context).registry.getRegisteredResourceClasses(File::class.java, SVG::class.java, PictureDrawable::class.java).contains(SVG::class.java))
    }

    @Test
    fun qrCodesAtTheAskedSizeAndNoneForEmptyText() {
        // Width and height are passed separately, so 120 by 100 gives a non-square bitmap.
        val qr = ZXingUtils.createQRImage("http://127.0.0.1/x", 120, 100)!!
        assertEquals(120, qr.width)
        assertEquals(100, qr.height)
        // Empty text gives null rather than a blank bitmap.
        assertNull(ZXingUtils.createQRImage("", 10, 10))
    }
}
