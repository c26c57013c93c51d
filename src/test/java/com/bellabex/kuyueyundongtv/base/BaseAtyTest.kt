/*
 * Tests the BaseAty and BaseFrg template through probe subclasses that record which hooks run.
 * ProbeAty logs the activity hooks, adds an EditText for the touch test, and exposes the protected
 * click and toast helpers, while ProbeFrg logs the fragment hooks. The static failSetView flag
 * makes setView throw for any activity built while it is set, so it is reset in a finally block.
 */
package com.bellabex.kuyueyundongtv.base

import android.os.SystemClock
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.latestToast
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class ProbeAty : BaseAty() {
    companion object {
        /**
         * Read while each activity is being created, so a value left true would make every later
         * ProbeAty fail in setView.
         */
        var failSetView = false
    }
    val calls = mutableListOf<String>()
    var invalid = false
    lateinit var input: EditText

    override fun setLayoutID() = R.layout.aty_about_us
    /**
     * Returning true marks the data invalid, as the fragment test shows, and the call is logged so
     * the order test sees validation run before initData.
     */
    override fun validationData() = invalid.also { calls.add("validation") }
    override fun initData() {
        calls.add("initData")
        // Added over the layout at 300 by 80, so the touch test knows its bounds.
        input = EditText(this)
        addContentView(input, FrameLayout.LayoutParams(300, 80))
    }
    override fun initAdapter() { calls.add("initAdapter") }
    override fun setListener() { calls.add("setListener") }
    override fun setView() {
        calls.add("setView")
        if (failSetView) throw IllegalStateException("hook failed")
    }
    override fun fillData() { calls.add("fillData") }
    fun click() = canClick()
    fun toast(content: Any) = showInfoToast(content)
}

class ProbeFrg : BaseFrg() {
    val calls = mutableListOf<String>()
    var invalid = false

    override fun setLayoutID() = R.layout.my_weather
    override fun validationData() = invalid
    override fun initData() { calls.add("initData") }
    override fun initAdapter() { calls.add("initAdapter") }
    override fun setListener() { calls.add("setListener") }
    override fun setView() { calls.add("setView") }
    override fun fillData() { calls.add("fillData") }
}

@RunWith(RobolectricTestRunner::class)
class BaseAtyTest {
    @Test
    fun hooksRunInOrderAndAFailingHookSkipsTheRest() {
        assertEquals(listOf("validation", "initData", "initAdapter", "setListener", "setView", "fillData"),
            Robolectric.buildActivity(ProbeAty::class.java).setup().get().calls)
        ProbeAty.failSetView = true
        // The test expects the base class to contain the throw: setup still returns the activity,
        // and only the hooks after setView are skipped.
        val aty = try {
            Robolectric.buildActivity(ProbeAty::class.java).setup().get()
        } finally {
            ProbeAty.failSetView = false
        }
        assertEquals(listOf("validation", "initData", "initAdapter", "setListener", "setView"), aty.calls)
        assertFalse(aty.isFinishing)

        // coroutines launched in the activity end with it
        val controller = Robolectric.buildActivity(ProbeAty::class.java).setup()
        // launch runs on the activity itself as a coroutine scope, and destroying the activity
        // must cancel this minute-long job.
        val job = controller.get().launch { delay(60_000) }
        controller.pause().stop().destroy()
        assertTrue(job.isCancelled)
    }

    @Test
    fun fragmentHooksRunUnlessValidationFailsWhichOnlyToasts() {
        val aty = Robolectric.buildActivity(ProbeAty::class.java).setup().get()
        val ok = ProbeFrg()
        val invalid = ProbeFrg().apply { invalid = true }
        // ok has no container and invalid goes into the content view; commitNow runs both
        // lifecycles before it returns.
        aty.supportFragmentManager.beginTransaction().add(ok, null).add(android.R.id.content, invalid).commitNow()
        assertEquals(listOf("initData", "initAdapter", "setListener", "setView", "fillData"), ok.calls)
        assertEquals(emptyList<String>(), invalid.calls)
        // Only the invalid fragment produces this toast, and the activity stays open.
        assertEquals("数据校验失败", latestToast())
        assertFalse(aty.isFinishing)
    }

    @Test
    fun clicksAreDebouncedForHalfASecondFromTheLastAcceptedOne() {
        val aty = Robolectric.buildActivity(ProbeAty::class.java).setup().get()
        // app classes read the real clock
        assertTrue(aty.click())
        // 300 ms after the accepted click falls inside the 500 ms window, and the rejected click
        // does not restart it, so 550 ms after the first click clicks are allowed again.
        Thread.sleep(300)
        assertFalse(aty.click())
        Thread.sleep(250)
        assertTrue(aty.click())
    }

    @Test
    fun toastsShowTextOrStringResources() {
        val aty = Robolectric.buildActivity(ProbeAty::class.java).setup().get()
        aty.toast(R.string.app_name)
        assertEquals("酷跃运动", latestToast())
        // A Double is neither text nor a resource id, so the helper shows its fallback text.
        aty.toast(3.5)
        assertEquals("错误", latestToast())
    }

    @Test
    fun aTouchOutsideTheFocusedInputHidesTheKeyboard() {
        val aty = Robolectric.buildActivity(ProbeAty::class.java).setup().get()
        val imm = shadowOf(aty.getSystemService(InputMethodManager::class.java))
        aty.input.requestFocus()
        aty.getSystemService(InputMethodManager::class.java).showSoftInput(aty.input, 0)
        val loc = IntArray(2).also { aty.input.getLocationOnScreen(it) }
        val t = SystemClock.uptimeMillis()
        // getLocationOnScreen gives the top-left corner; the test treats x + 300, y + 80 as inside
        // and one pixel further right as outside.
        val inside = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, loc[0] + 300f, loc[1] + 80f, 0)
        // Sets the current focus on the shadow directly, so the touch dispatch sees the EditText
        // as the focused view.
        shadowOf(aty).setCurrentFocus(aty.input)
        aty.dispatchTouchEvent(inside)
        assertTrue(imm.isSoftInputVisible)
        val outside = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, loc[0] + 301f, loc[1] + 80f, 0)
        aty.dispatchTouchEvent(outside)
        assertFalse(imm.isSoftInputVisible)
    }
}
