/*
 * Exercises the plugin installer end to end through AgilePluginManager. APKs come from PluginApks
 * or from a loopback FileServer and are installed up to a chosen InstallStep. Outcomes arrive
 * through PluginInitListener and through the manager's event listener. Results queues each
 * outcome, and next() polls it while idling the main looper, so main-thread work can run. Every
 * test first resets the singleton and sets its event listener, and the install tests call
 * initPluginInfo before installing. Later tests cover storage paths, disk usage, uninstall,
 * PluginStorageContext and KeyedTaskQueue.
 */
package com.calbetra.agileplugin

import android.os.Looper
import com.calbetra.agileplugin.entity.InstallResult
import com.calbetra.agileplugin.entity.InstallStep
import com.calbetra.agileplugin.entity.PluginInfo
import com.calbetra.agileplugin.event.PluginEvent
import com.calbetra.agileplugin.runtime.PluginStorageContext
import com.calbetra.agileplugin.storage.StorageManager
import com.calbetra.agileplugin.storage.StoragePaths
import com.calbetra.agileplugin.task.KeyedTaskQueue
import com.taobao.downloader.FileServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Collections
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The plugin installer through AgilePluginManager's public calls. The manager is process-wide:
 * each test starts a new one on its own app.
 */
@RunWith(RobolectricTestRunner::class)
class PluginInstallerTest {
    /**
     * Collects every callback in a blocking queue, tagged success, failure or suspend, so outcomes
     * from any thread reach the test in order.
     */
    class Results : PluginInitListener {
        val all = LinkedBlockingQueue<Pair<String, InstallResult>>()
        override fun onInitSuccess(result: InstallResult) { all.add("success" to result) }
        override fun onInitFailure(result: InstallResult) { all.add("failure" to result) }
        override fun onInitSuspend(result: InstallResult) { all.add("suspend" to result) }
        /** The next result; the main looper runs meanwhile, where the plugin's Application is made. */
        fun next(): Pair<String, InstallResult> {
            // Gives up after 20 s. It polls 20 ms at a time and idles the main looper between
            // polls; without that, work posted to the main thread would never run and no result
            // would come.
            val end = System.currentTimeMillis() + 20_000
            while (System.currentTimeMillis() < end) {
                all.poll(20, TimeUnit.MILLISECONDS)?.let { return it }
                shadowOf(Looper.getMainLooper()).idle()
            }
            error("no install result")
        }
    }

    /**
     * Synchronized, so that events added while the test reads the list cannot corrupt it.
     */
    private val events: MutableList<PluginEvent> = Collections.synchronizedList(ArrayList())
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = AgilePluginManager.instance()

    @Before
    fun newManager() {
        // Clears the private static instance field by reflection, so instance() builds a new
        // manager on this test's application.
        AgilePluginManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        manager.setEventListener { events.add(it) }
    }

    /**
     * Every PluginInfo carries version 3, matching the versionCode PluginApks writes, and build
     * sets the remaining fields.
     */
    private fun info(name: String, build: PluginInfo.() -> Unit) = PluginInfo().apply { this.name = name; version = "3"; build() }

    /** The demo plugin installed from a local APK up to its native libraries. */
    private fun installedDemo(): PluginInstaller {
        manager.initPluginInfo(app)
        val apk = PluginApks.make(File(app.cacheDir, "apk-demo"), "com.example.demo", 3)
        val results = Results()
        // Stopping at INSTALL_SO makes the install suspend after the native library step, which is
        // the state the tests using this helper start from.
        manager.install(info("com.example.demo") { localPath = apk.path; dynamicProxy = true }, InstallStep.INSTALL_SO, results, null)
        assertEquals("suspend", results.next().first)
        return manager.getPlugin("com.example.demo")
    }

    @Test
    fun initRegistersTheDeclaredPluginsAndReplaysEarlierInstalls() {
        val early = Results()
        // This install by name is requested before initPluginInfo, and its result only arrives
        // after the demo plugin is installed below.
        manager.install("com.example.demo", InstallStep.INSTALL_SO, early, null)
        manager.initPluginInfo(app)
        // No plugins are declared for the test app, so the list is empty.
        assertEquals(emptyList<PluginInfo>(), manager.pluginInfoList)

        val plugin = installedDemo()
        val (kind, result) = early.next()
        assertEquals("suspend", kind)
        assertEquals(InstallStep.INSTALL_SO, result.step)
        // The replayed result, the state code and isPluginReady all show the early request bound
        // to a suspended install, not a completed one.
        assertEquals(14, manager.checkPluginState("com.example.demo"))
        assertFalse(manager.isPluginReady("com.example.demo"))

        // The installed APK is a byte-for-byte copy of the source file.
        assertArrayEquals(File(app.cacheDir, "apk-demo/com.example.demo.apk").readBytes(), File(plugin.installedApkPath).readBytes())
        assertEquals("com.example.demo", plugin.packageInfo.packageName)
        assertEquals("3", plugin.versionCodeString)
        val storage = StorageManager.getInternal(app)
        // The 64-byte library from PluginApks is extracted into the native library directory for
        // version 3.
        assertEquals(64L, File(storage.getSoLibDir("com.example.demo", "3"), "libdemo.so").length())
        assertTrue(events.any { it.pluginName == "com.example.demo" && it.type == 6 })
        // the plugin's provider is reached through the host's proxy authority
        assertEquals("content://${app.packageName}.agileplugin/com.example.demo.files/a/b",
            manager.contentResolverUriConvert("com.example.demo", android.net.Uri.parse("content://com.example.demo.files/a/b")).toString())
    }

    @Test
    fun aPluginThatNamesNoApplicationInstallsToTheEnd() {
        manager.initPluginInfo(app)
        val apk = PluginApks.make(File(app.cacheDir, "apk-plain"), "com.example.plain", 3)
        val results = Results()
        // Without a step the install runs to the end, and the plain plugin names no Application
        // class to construct.
        manager.install(info("com.example.plain") { localPath = apk.path }, results, null)
        val (kind, result) = results.next()
        assertEquals("success", kind)
        assertEquals(InstallStep.INSTALL_COMPLETE, result.step)
        assertTrue(manager.isPluginReady("com.example.plain"))
    }

    @Test
    fun aNewInstallAttemptStartsWithNoError() {
        manager.initPluginInfo(app)
        val apk = PluginApks.make(File(app.cacheDir, "apk-retry"), "com.example.retry", 3)
        // An application class that the APK does not contain makes the first attempt fail.
        val plugin = info("com.example.retry") { localPath = apk.path; applicationClass = "com.example.retry.Missing" }
        val failed = Results()
        manager.install(plugin, failed, null)
        assertEquals(-105, failed.next().second.errorCode)

        // The same PluginInfo is reused with a class that exists in the framework, so the retry
        // differs only in that field.
        plugin.applicationClass = "android.app.Application"
        val results = Results()
        manager.install(plugin, results, null)
        val (kind, result) = results.next()
        assertEquals("success", kind)
        assertEquals(0, result.errorCode)
        // The latest type 4 event for this plugin must carry 0, so the first attempt's error code
        // is not left on the new result.
        assertEquals(0, (events.last { it.pluginName == "com.example.retry" && it.type == 4 }.data as InstallResult).errorCode)
    }

    @Test
    fun anUnknownPluginFailsWithMinus301() {
        manager.initPluginInfo(app)
        val results = Results()
        // This name was never declared, so the install fails and the state becomes 11.
        manager.install("com.example.nope", results, null)
        assertEquals("failure", results.next().first)
        val event = events.last { it.pluginName == "com.example.nope" }
        assertEquals(4, event.type)
        assertEquals(-301, (event.data as InstallResult).errorCode)
        assertEquals(11, manager.checkPluginState("com.example.nope"))
    }

    @Test
    fun aBrokenApkFailsAtItsStepAndIsCleanedUp() {
        manager.initPluginInfo(app)
        // 100 bytes of the value 7 are not a zip archive.
        val broken = File(app.cacheDir, "broken.apk").apply { writeBytes(ByteArray(100) { 7 }) }
        val results = Results()
        manager.install(info("com.example.broken") { localPath = broken.path }, InstallStep.INSTALL_SO, results, null)
        val (kind, result) = results.next()
        assertEquals("failure", kind)
        assertEquals(-104, result.errorCode)
        // INSTALL_SO was requested, but the failure is reported at INSTALL_START.
        assertEquals(InstallStep.INSTALL_START, result.step)
        assertEquals(15, manager.checkPluginState("com.example.broken"))
        assertTrue(manager.hasInstallFail())
        // The copied APK is removed after the failure.
        assertFalse(File(manager.getPlugin("com.example.broken").installedApkPath).exists())
    }

    @Test
    fun aRemoteInstallDownloadsTheApkFromALoopbackServer() {
        manager.initPluginInfo(app)
        val server = FileServer()
        try {
            val apk = PluginApks.make(File(app.cacheDir, "apk-remote"), "com.example.remote", 3)
            // The server serves the APK bytes at a loopback URL that server.url builds.
            server.files["/remote.apk"] = FileServer.Served(apk.readBytes())
            val results = Results()
            // INSTALL_APK stops right after the download, so a suspend means the file has arrived.
            manager.install(info("com.example.remote") { url = server.url("/remote.apk") }, InstallStep.INSTALL_APK, results, null)
            assertEquals("suspend", results.next().first)
            assertArrayEquals(apk.readBytes(), File(manager.getPlugin("com.example.remote").installedApkPath).readBytes())
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop()
        }
    }

    @Test
    fun diskUsageUninstallAndStalePaths() {
        installedDemo()
        val storage = StorageManager.getInternal(app)
        val pluginDir = File(storage.getPluginDir("com.example.demo"))
        // The expected usage is the sum of the sizes of all files under the plugin directory,
        // subdirectories included.
        val expected = pluginDir.walk().filter { it.isFile }.sumOf { it.length() }
        assertTrue(expected > 0)
        assertEquals(expected, manager.getInternalDiskUsage(app, "com.example.demo"))
        // asking about a plugin that never installed makes none of its directories
        assertEquals(0L, manager.getInternalDiskUsage(app, "com.example.unknown"))
        assertFalse(File(storage.getPluginDir("com.example.unknown")).exists())
        assertFalse(File(storage.getPluginDataDir("com.example.unknown")).exists())
        // The installed demo is not removed: uninstall returns false.
        assertFalse(manager.uninstallPlugin(app, "com.example.demo"))

        // A leftover plugin directory holding one file stands for what uninstall must remove.
        File(storage.getPluginDir("com.example.gone"), "x").apply { parentFile.mkdirs() }.writeText("x")
        // The preferences name is the package with dots turned to underscores, framed by
        // agile_plugin_ and _settings. commit writes synchronously, so the XML exists before
        // uninstall runs.
        app.getSharedPreferences("agile_plugin_com_example_gone_settings", 0).edit().putInt("a", 1).commit()
        assertTrue(manager.uninstallPlugin(app, "com.example.gone"))
        assertFalse(File(storage.getPluginsRootDir(), "com.example.gone").exists())
        assertFalse(File(app.filesDir.parentFile, "shared_prefs/agile_plugin_com_example_gone_settings.xml").exists())

        // deleteInvalidPluginPath removes a directory under the storage root that no plugin owns,
        // while the installed demo's directory stays.
        val stale = File(storage.rootDir, "stale").apply { mkdirs() }
        manager.deleteInvalidPluginPath(app)
        assertFalse(stale.exists())
        assertTrue(pluginDir.exists())
    }

    @Test
    fun initListenersAreAddedOnceAndRemoved() {
        installedDemo()
        val listener = Results()
        // A listener added to a plugin that is already suspended gets that state at once.
        manager.addPluginInitListener("com.example.demo", listener)
        assertEquals("suspend", listener.next().first)
        manager.addPluginInitListener("com.example.demo", listener)
        // Adding the same listener a second time brings nothing within 500 ms.
        assertEquals(null, listener.all.poll(500, TimeUnit.MILLISECONDS))
        manager.removePluginInitListener("com.example.demo", listener)
        manager.addPluginInitListener("com.example.demo", listener)
        // After removal, adding the listener again replays the state.
        assertEquals("suspend", listener.next().first)
    }

    @Test
    fun reinstallFollowsTheMd5AndIntegrityHasItsCodes() {
        val plugin = installedDemo()
        // The check code of the installed APK is used as the md5 in the PluginInfo objects below.
        val md5 = com.calbetra.agileplugin.utils.CheckCodeUtils.getFileCheckCode(File(plugin.installedApkPath))
        assertFalse(manager.isFirstInstall("com.example.demo"))
        // Asking about a plugin that was never installed is also false and leaves no directory
        // behind.
        assertFalse(manager.isFirstInstall("com.example.never"))
        assertFalse(File(StorageManager.getInternal(app).getPluginDir("com.example.never")).exists())
        assertFalse(manager.isNeedReinstall(info("com.example.demo") { this.md5 = md5 }))
        // Changing only the first character makes the md5 differ, which calls for a reinstall.
        assertTrue(manager.isNeedReinstall(info("com.example.demo") { this.md5 = "x" + md5.drop(1) }))

        assertEquals(0, plugin.updatePlugin().state)
        manager.setDebugMode(true)
        // With debug mode on, updatePlugin reports -2 instead of 0. The mode is switched back off
        // afterwards.
        assertEquals(-2, plugin.updatePlugin().state)
        manager.setDebugMode(false)

        assertNotEquals(-200, plugin.checkIntegrity())
        File(plugin.installedApkPath).delete()
        // Integrity is -200 once the installed APK file is gone.
        assertEquals(-200, plugin.checkIntegrity())
    }

    @Test
    fun aStoredVersionThatIsNoNumberFailsUpdateAndInstallWithoutHoldingTheLock() {
        val plugin = installedDemo()
        // The stored installed version is set to text that is no number.
        StoragePaths.setInstalledVersion(app, "com.example.demo", "x")
        assertEquals(-1, plugin.updatePlugin().state)
        val results = Results()
        manager.install("com.example.demo", results, null)
        assertEquals("suspend", results.next().first) // the state it had
        val (kind, result) = results.next()
        assertEquals("failure", kind)
        // After replaying the suspended state, the install fails with -1000.
        assertEquals(-1000, result.errorCode)
    }

    @Test
    fun pluginStorageContextKeepsEachPluginApart() {
        val plugin = installedDemo()
        // A storage context for the demo plugin, built on the host app with the test's class
        // loader.
        val context = PluginStorageContext(app, javaClass.classLoader, plugin)
        val data = StorageManager.getInternal(app).getPluginDataDir("com.example.demo")
        // Files and databases live under the plugin's own data directory.
        assertEquals(File(data, "files"), context.filesDir)
        assertEquals(File(data, "databases/d.db"), context.getDatabasePath("d.db"))
        assertEquals("com.example.demo", context.packageName)
        assertArrayEquals(arrayOf<String>(), context.databaseList())
        context.openFileOutput("f", 0).use { it.write(1) }
        context.openFileOutput("f", android.content.Context.MODE_APPEND).use { it.write(2) }
        // MODE_APPEND puts the second byte after the first, so the file reads 1, 2.
        assertArrayEquals(byteArrayOf(1, 2), context.openFileInput("f").readBytes())
        context.getSharedPreferences("s", 0).edit().putInt("k", 5).commit()
        // Preferences named s go to the host file agile_plugin_com_example_demo_s, named with the
        // package's dots as underscores, and the host's own s stays empty.
        assertEquals(5, app.getSharedPreferences("agile_plugin_com_example_demo_s", 0).getInt("k", 0))
        assertEquals(0, app.getSharedPreferences("s", 0).getInt("k", 0))
    }

    @Test
    fun keyedTaskQueueRunsOneTaskPerKeyAtATime() {
        val running = AtomicInteger()
        val most = AtomicInteger()
        val order = Collections.synchronizedList(ArrayList<Int>())
        val otherKeyRan = java.util.concurrent.CountDownLatch(1)
        for (i in 1..4) {
            // Four tasks are queued under the same key.
            KeyedTaskQueue.enqueue("key") {
                // most keeps the highest number of tasks seen running at once.
                most.accumulateAndGet(running.incrementAndGet()) { a, b -> maxOf(a, b) }
                // the first task waits for a task of another key, which must not wait for it
                if (i == 1) otherKeyRan.await(5, TimeUnit.SECONDS) else Thread.sleep(30)
                order.add(i)
                running.decrementAndGet()
            }
        }
        // The task under another key releases the latch that task 1 waits on.
        KeyedTaskQueue.enqueue("other") { otherKeyRan.countDown() }
        // If tasks under different keys blocked each other, task 1 would hold the latch wait for
        // its full 5 s and this await would fail.
        assertTrue(otherKeyRan.await(5, TimeUnit.SECONDS))
        val end = System.currentTimeMillis() + 5000
        // Waits up to 5 s for all four tasks to finish.
        while (order.size < 4 && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(listOf(1, 2, 3, 4), order)
        // A maximum of 1 means tasks under the same key never overlapped.
        assertEquals(1, most.get())
        // Any work posted to the main looper runs before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
