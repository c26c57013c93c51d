/*
 * Robolectric tests that run a RequestQueue against a loopback FileServer and check each download
 * through its listener callbacks and the server's request log. Each test fills server.files,
 * builds a queue over the shared cache folder with queue(), adds requests made with request(), and
 * then waits on Events.next or progressed. Both waits give up after 15 seconds and yield null or
 * false, so a missing callback fails the assertion instead of hanging the test. Assertions on
 * server.hits check how many requests reached the server and which Range header each one sent. The
 * last two tests check file naming by URL hash and the legacy batch classes.
 */
package com.taobao.downloader

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.taobao.downloader.api.QueueConfig
import com.taobao.downloader.api.ReqQueueReceiver
import com.taobao.downloader.api.Request
import com.taobao.downloader.api.RequestQueue
import com.taobao.downloader.impl.FileNameResolver
import com.taobao.downloader.legacy.DownloadBatch
import com.taobao.downloader.legacy.DownloadItem
import com.taobao.downloader.legacy.MultiRequestCompat
import com.taobao.downloader.spi.CompleteListener
import com.taobao.downloader.spi.NetworkConfig
import com.taobao.downloader.util.HashUtils
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class DownloadQueueTest {
    /**
     * Its init starts it on a free loopback port as soon as the test object is made, and
     * stopServer shuts it down after each test.
     */
    private val server = FileServer()
    private val context get() = RuntimeEnvironment.getApplication()
    /** Made first: the engine's exists-then-mkdirs fails with -13 when two downloads make it at once. */
    private val dir = File(RuntimeEnvironment.getApplication().cacheDir, "dl-${Random.nextInt(1_000_000)}").apply { mkdirs() }

    /** Every listener callback as text, in order. */
    class Events : CompleteListener {
        /**
         * A blocking queue, because callbacks arrive on download threads while the test thread
         * waits in next or progressed.
         */
        val all = LinkedBlockingQueue<String>()
        var path: String? = null
        override fun onStart() {}
        override fun onProgress(finished: Long, total: Long) { all.add("progress $finished") }
        override fun onPaused(isNetworkLimit: Boolean) { all.add("paused $isNetworkLimit") }
        override fun onCanceled() { all.add("canceled") }
        override fun onError(errorCode: Int, errorMsg: String?) { all.add("error $errorCode") }
        override fun onCompleted(fromCache: Boolean, elapsed: Long, cachePath: String) {
            // Set before the event is added, so a test that has taken "completed" from all also
            // sees this path.
            path = cachePath
            all.add("completed $fromCache")
        }

        /** The next callback that is not progress. */
        fun next(): String? {
            // Drops progress events; after 15 seconds with no event it returns null, and the
            // calling assertion then fails.
            while (true) {
                val e = all.poll(15, TimeUnit.SECONDS) ?: return null
                if (!e.startsWith("progress")) return e
            }
        }

        /**
         * Consumes exactly one event; false on a 15-second timeout or when that event is not
         * progress.
         */
        fun progressed(): Boolean = all.poll(15, TimeUnit.SECONDS)?.startsWith("progress") == true
    }

    /**
     * Five-second connect and read timeouts. The test expects retries(1) to give two server hits,
     * the first try plus one retry.
     */
    private fun retries(count: Int) = object : NetworkConfig {
        override fun getConnectTimeout() = 5000
        override fun getReadTimeout() = 5000
        override fun getRetryCount() = count
    }

    /**
     * The cache folder is set before the builder runs, so a test's builder could override it; the
     * queue is started before it is returned.
     */
    private fun queue(builder: QueueConfig.Builder.() -> Unit = {}) =
        RequestQueue(context, QueueConfig.Builder().setCachePath(dir.path).apply(builder).build()).apply { start() }

    private fun request(path: String, events: Events, build: Request.Builder.() -> Unit = {}) =
        Request.Builder().setUrl(server.url(path)).setListener(events).apply(build).build()

    @After
    fun stopServer() = server.stop()

    @Test
    fun downloadCompletesWithTheRightBytesThenHitsTheCache() {
        val bytes = Random.nextBytes(5000)
        server.files["/a.bin"] = FileServer.Served(bytes)
        val q = queue()
        val events = Events()
        // Uppercase hex with two digits per byte: 16 digest bytes give 32 characters, and a byte
        // 0x0A gives "0A".
        val md5 = java.security.MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02X".format(it) }
        q.add(request("/a.bin", events) { setMd5(md5) })
        assertEquals("completed false", events.next())
        val file = File(events.path!!)
        // The file name comes from the URL alone, inside the queue's cache folder.
        assertEquals(File(dir, FileNameResolver.getName(server.url("/a.bin"))), file)
        assertArrayEquals(bytes, file.readBytes())

        val again = Events()
        // No MD5 this time; the single server hit asserted below shows that this result came from
        // the cached file.
        q.add(request("/a.bin", again))
        assertEquals("completed true", again.next())
        assertEquals(1, server.hits.size)
    }

    @Test
    fun aWrongMd5FailsWithMinus11AfterTheRetries() {
        server.files["/b.bin"] = FileServer.Served(Random.nextBytes(100))
        val events = Events()
        // The checksum 00 cannot match, so the test expects two server hits and then error -11.
        queue { setRetryPolicy(retries(1)) }.add(request("/b.bin", events) { setMd5("00") })
        assertEquals("error -11", events.next())
        assertEquals(2, server.hits.size)
    }

    @Test
    fun aStoppedDownloadResumesWithARangeRequest() {
        val bytes = Random.nextBytes(40 * 1024)
        // 40 chunks of 1024 bytes, 30 ms apart, take about 1.2 s, which leaves time to stop the
        // download after the first progress.
        server.files["/c.bin"] = FileServer.Served(bytes, chunkDelayMs = 30)
        val events = Events()
        // the size check takes the resumed part into account
        val req = request("/c.bin", events) { setAutoCheckSize(true) }
        queue().add(req)
        assertTrue(events.progressed())
        req.stop()
        assertEquals("paused false", events.next())
        // Served again without delay, so the resumed part arrives at once.
        server.files["/c.bin"] = FileServer.Served(bytes)
        req.resume()
        assertEquals("completed false", events.next())
        assertArrayEquals(bytes, File(events.path!!).readBytes())
        // The first request may send bytes=0- or no Range at all; the replace maps both to "/c.bin
        // -".
        assertEquals("/c.bin -", server.hits[0].replace("bytes=0-", "-"))
        // The resumed request starts at a nonzero offset, which FileServer answers with 206 and a
        // Content-Range from that offset.
        assertTrue(server.hits[1], server.hits[1].matches(Regex("/c.bin bytes=[1-9][0-9]*-")))
        assertEquals(2, server.hits.size)
    }

    @Test
    fun waitingRequestsRunByPriority() {
        val release = CountDownLatch(1)
        server.files["/busy"] = FileServer.Served(ByteArray(10), hold = release)
        server.files["/low"] = FileServer.Served(ByteArray(10))
        server.files["/high"] = FileServer.Served(ByteArray(10))
        // One thread: /busy holds it until release, so /low and /high must wait.
        val q = queue { setThreadPoolSize(1) }
        val busy = Events()
        val low = Events()
        val high = Events()
        q.add(request("/busy", busy))
        // Waits until /busy has reached the server, and so holds the only thread, before the
        // others are added.
        while (server.hits.isEmpty()) Thread.sleep(10)
        q.add(request("/low", low) { setPriority(Request.Priority.LOW) })
        q.add(request("/high", high) { setPriority(Request.Priority.HIGH) })
        // Both waiting requests have been added well before the thread frees.
        Thread.sleep(300)
        release.countDown()
        listOf(busy, low, high).forEach { assertEquals("completed false", it.next()) }
        // /high runs before /low although /low was added first.
        assertEquals(listOf("/busy", "/high", "/low"), server.hits.map { it.substringBefore(' ') })
    }

    @Test
    fun stopCancelAndCancelAllReachTheListener() {
        val release = CountDownLatch(1)
        server.files["/held"] = FileServer.Served(ByteArray(10), hold = release)
        server.files["/t1"] = FileServer.Served(ByteArray(10), hold = release)
        server.files["/t2"] = FileServer.Served(ByteArray(10), hold = release)
        // Three threads, so all three requests reach the server at once and block on the same
        // latch.
        val q = queue { setThreadPoolSize(3) }
        val held = Events()
        val t1 = Events()
        val t2 = Events()
        val req = request("/held", held)
        q.add(req)
        q.add(request("/t1", t1) { setTag("batch") })
        q.add(request("/t2", t2) { setTag("batch") })
        while (server.hits.size < 3) Thread.sleep(10)
        q.cancel(req)
        q.cancelAll("batch")
        // Released only after cancel and cancelAll, so each download is still running when it is
        // canceled.
        release.countDown()
        assertEquals("canceled", held.next())
        assertEquals("canceled", t1.next())
        assertEquals("canceled", t2.next())

        // stopping a queue cancels what still waits in it, so the same download can go to another queue
        server.files["/w"] = FileServer.Served(ByteArray(10))
        val waiting = Events()
        // Never started, and built with setAllowStop(true), so /w only waits in it.
        val unstarted = RequestQueue(context, QueueConfig.Builder().setCachePath(dir.path).setAllowStop(true).build())
        unstarted.add(request("/w", waiting))
        unstarted.stop()
        assertEquals("canceled", waiting.next())
        val again = Events()
        queue().add(request("/w", again))
        assertEquals("completed false", again.next())
    }

    @Test
    fun duplicatesAndIllegalPathsAreRefused() {
        val release = CountDownLatch(1)
        // Held, so /dup is still downloading when the second request for it is added.
        server.files["/dup"] = FileServer.Served(ByteArray(10), hold = release)
        val q = queue()
        val first = Events()
        val second = Events()
        q.add(request("/dup", first))
        q.add(request("/dup", second))
        assertEquals("error -23", second.next())
        release.countDown()
        assertEquals("completed false", first.next())

        val illegal = Events()
        val aFile = File.createTempFile("not", "dir")
        // The cache path is a temporary regular file, not a folder.
        q.add(request("/dup", illegal) { setCachePath(aFile.path) })
        // A poll without a timeout, so the test expects -20 to be reported during add itself.
        assertEquals("error -20", illegal.all.poll())
    }

    @Test
    fun wifiOnlyRequestPausesOnMobileAndResumesOnTheWifiBroadcast() {
        server.files["/wifi"] = FileServer.Served(ByteArray(10))
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // The active network becomes mobile; idling the main looper runs the receiver for the
        // broadcast.
        val mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(cm).setActiveNetworkInfo(mobile)
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(Request.Network.MOBILE, ReqQueueReceiver.currentNetwork)

        val events = Events()
        // The request may use only Wi-Fi. With setAutoResumeLimit set, the test expects a
        // network-limit pause (paused true) and no server hit.
        queue { setAutoResumeLimit(true) }.add(request("/wifi", events) { setNetwork(Request.Network.WIFI) })
        assertEquals("paused true", events.next())
        assertTrue(server.hits.isEmpty())

        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(cm).setActiveNetworkInfo(wifi)
        // After the Wi-Fi broadcast, the paused request is expected to resume and finish.
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("completed false", events.next())
    }

    @Test
    fun fileNamesComeFromTheUrlHash() {
        val url = "http://127.0.0.1/a/b.apk"
        // The md5 of the full URL plus the .apk extension.
        assertEquals(HashUtils.md5(url) + ".apk", FileNameResolver().resolveName(url))
        // Here the test expects no extension for .image, and on the next line none for a trailing
        // dot.
        assertEquals(HashUtils.md5("http://h/x.image"), FileNameResolver.getName("http://h/x.image"))
        assertEquals(HashUtils.md5("http://h/x."), FileNameResolver.getName("http://h/x."))
    }

    @Test
    fun legacyBatchDownloadsEveryRequestAndValidates() {
        server.files["/l1"] = FileServer.Served(ByteArray(10))
        // No Content-Length: FileServer passes 0 to sendResponseHeaders, which sends the body
        // chunked.
        server.files["/l2"] = FileServer.Served(ByteArray(20), contentLength = false)
        // the batch's queue keeps the context set before (it passes none)
        RequestQueue(context)
        val requests = listOf("/l1", "/l2").map { Request.Builder().setUrl(server.url(it)).setCachePath(dir.path).build() }
        MultiRequestCompat(requests, false, null).start()
        // Polls for up to 15 s; if any request did not complete, the length check below fails.
        val end = System.currentTimeMillis() + 15_000
        while (requests.any { it.status != Request.Status.COMPLETED } && System.currentTimeMillis() < end) Thread.sleep(20)
        // 10 and 20 bytes, so /l2 is read whole even though the server gave no length.
        assertEquals(listOf(10L, 20L), requests.map { File(it.cachePath, it.name).length() })

        val batch = DownloadBatch(server.url("/l1"))
        // False while the options have no cacheKey.
        assertFalse(batch.validate())
        batch.options.cacheKey = "k"
        // The same item twice: validate passes and removes the duplicate, leaving one item.
        batch.items.add(batch.items[0])
        assertTrue(batch.validate())
        assertEquals(1, batch.items.size)
        batch.items.add(DownloadItem())
        // An empty DownloadItem fails validation.
        assertFalse(batch.validate())
    }
}
