/*
 * Test helpers for screen flow: the next started activity that has a component, an assertion on
 * its class, and the latest toast once the main looper has drained.
 */
package com.bellabex.kuyueyundongtv

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The next activity the app started (permission prompts, which have no component, skipped). */
fun Activity.nextStarted(): Intent? {
    while (true) {
        // Each poll removes an intent from the shadow's queue, so intents skipped here are gone
        // for later calls.
        val next = shadowOf(this).nextStartedActivity ?: return null
        if (next.component != null) return next
    }
}

fun assertStarted(activity: Activity, expected: Class<*>): Intent {
    val next = activity.nextStarted()
    assertEquals(expected.name, next?.component?.className)
    return next!!
}

fun latestToast(): String? {
    shadowOf(Looper.getMainLooper()).idle()
    return ShadowToast.getTextOfLatestToast()
}
