/*
 * Checks three custom widgets under Robolectric: the time, weekday and date text of MyClock, the
 * MyCover tiles on the home screen built by MainAty, and the digit entry of MyKeyboard. Expected
 * clock strings come from Chinese-locale SimpleDateFormat applied to one clock reading. The cover
 * checks go through the real home activity, so they rely on the games it shows.
 */
package com.bellabex.kuyueyundongtv.widget

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bellabex.kuyueyundongtv.R
import com.bellabex.kuyueyundongtv.ui.MainAty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun clockShowsTimeWeekdayAndDateWhileVisible() {
        val clock = MyClock(context, null)
        // Robolectric does not report the aggregated visibility on attach: do what Android does
        clock.onVisibilityAggregated(true)
        // One instant feeds all three expected strings.
        val now = System.currentTimeMillis()
        assertEquals(SimpleDateFormat("HH:mm", Locale.CHINESE).format(now), clock.findViewById<TextView>(R.id.time).text)
        assertEquals(SimpleDateFormat("EEEE", Locale.CHINESE).format(now), clock.findViewById<TextView>(R.id.week).text)
        assertEquals(SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE).format(now), clock.findViewById<TextView>(R.id.date).text)
    }

    @Test
    fun coverShowsImageTitleRecommendAndFocusStroke() {
        val home = Robolectric.buildActivity(MainAty::class.java).setup().get()
        val recommended = home.findViewById<MyCover>(R.id.game1)
        // game1 is the recommended cover: its recommend mark shows, while game2's is gone. No
        // cover is focused yet, so the mask is hidden.
        assertEquals("滑雪", recommended.findViewById<TextView>(R.id.title).text)
        assertNotNull(recommended.findViewById<ImageView>(R.id.image).drawable)
        assertEquals(View.VISIBLE, recommended.findViewById<View>(R.id.recommend).visibility)
        assertEquals(View.GONE, home.findViewById<MyCover>(R.id.game2).findViewById<View>(R.id.recommend).visibility)
        assertEquals(View.GONE, recommended.findViewById<View>(R.id.mask).visibility)

        // Focus shows the stroke, and moving focus to game2 hides it again.
        recommended.requestFocus()
        assertEquals(View.VISIBLE, recommended.findViewById<View>(R.id.stroke).visibility)
        home.findViewById<View>(R.id.game2).requestFocus()
        assertEquals(View.GONE, recommended.findViewById<View>(R.id.stroke).visibility)
        // a cover that is not recommended gets its own title colour back when it loses focus
        recommended.requestFocus()
        val title = home.findViewById<MyCover>(R.id.game2).findViewById<TextView>(R.id.title)
        // The title colour is read from the background's ColorDrawable.
        assertEquals(context.getColor(R.color.color1F1231t50), (title.background as ColorDrawable).color)
    }

    @Test
    fun keyboardReportsAtMostFourDigitsAndDeletesAndClears() {
        val keyboard = MyKeyboard(context, null)
        val typed = mutableListOf<String>()
        keyboard.setTrigger { typed.add(it) }
        // Five digit keys are clicked. Each click reports the whole entry, and the fifth leaves it
        // at 1234 because entry stops at four digits.
        for (key in listOf(R.id.tv_key_1, R.id.tv_key_2, R.id.tv_key_3, R.id.tv_key_4, R.id.tv_key_5)) {
            keyboard.findViewById<View>(key).performClick()
        }
        keyboard.findViewById<View>(R.id.tv_key_del).performClick()
        keyboard.findViewById<View>(R.id.tv_key_clean).performClick()
        keyboard.findViewById<View>(R.id.tv_key_del).performClick()
        // Delete takes 1234 to 123, clean empties it, and delete on an empty entry still reports
        // the empty string.
        assertEquals(listOf("1", "12", "123", "1234", "1234", "123", "", ""), typed)
    }
}
