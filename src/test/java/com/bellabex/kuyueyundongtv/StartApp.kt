/*
 * Manual run that boots the Robolectric application, finds the launcher activity through the
 * package manager, builds it fully, and prints every visible non-blank text on screen. It then
 * follows up to three activity starts. Before each one it lets the main looper run three seconds
 * so timed navigation can fire, and after each it runs two more so the new screen settles. It
 * stops at the first screen whose next queued intent has no component.
 */
package com.bellabex.kuyueyundongtv

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as Android would (README: the start command): the backend stand-in on loopback,
 * the Application from the manifest, then its launcher activity, then each screen the app opens,
 * printing what each one shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Backend stand-in: ${Harness.stub.apiUrl()} and ${Harness.stub.socketUrl()}")
        println("Application: ${app.javaClass.superclass.name} (as Robolectric starts it: ${app.javaClass.simpleName})")
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first() throws when the package declares no launcher activity.
        val launcher = app.packageManager.queryIntentActivities(launcherIntent, 0).first().activityInfo.name
        var activity: Activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity::class.java)).setup().get()
        show(activity)
        for (step in 1..3) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            // Only the next queued intent is checked; one without a component, such as a
            // permission prompt, ends the walk instead of being skipped.
            val next = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null } ?: break
            println("... ${activity.javaClass.simpleName} finishing: ${activity.isFinishing}")
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            show(activity)
        }
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    /**
     * Depth-first walk: a hidden view hides its whole subtree, and only TextView text is
     * collected, which also covers buttons and edit texts as TextView subclasses.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
