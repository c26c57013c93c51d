/*
 * Robolectric tests for the cloud-game support classes, run against a local FileServer and
 * in-memory sinks. Before each test a tracking service that records each custom event's args plus
 * an "_entity" tag is registered, along with a game-info service that points ping checks at
 * loopback, and a local broadcast receiver collects game events as (type, code, message) triples.
 * After each test the tracking and speed-test services are removed and the server stops. Both
 * lists are synchronized because download and speed-test work can report from other threads.
 */
package com.alibaba.cloudgame

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.cloudgame.base.analytics.CGAnalyticsService
import com.alibaba.cloudgame.base.utils.NetworkUtil
import com.alibaba.cloudgame.plugin.BindAppMonitorHelper
import com.alibaba.cloudgame.plugin.ReportExtraInfoStore
import com.alibaba.cloudgame.plugin.download.DownloadHttpConnection
import com.alibaba.cloudgame.plugin.download.DownloaderHelper
import com.alibaba.cloudgame.plugin.network.ErrorResponse
import com.alibaba.cloudgame.plugin.network.SpeedTestManager
import com.alibaba.cloudgame.service.CloudGameService
import com.alibaba.cloudgame.service.event.CGGameEventUtil
import com.alibaba.cloudgame.service.protocol.CGAppMonitorProtocol
import com.alibaba.cloudgame.service.protocol.CGGameInfoProtocol
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol
import com.alibaba.cloudgame.service.protocol.CGTestSpeedProtocol
import com.bellabex.kuyueyundongtv.Harness.waitFor
import com.calbetra.agileplugin.listener.DownloadListener
import com.taobao.downloader.FileServer
import com.taobao.downloader.api.DownloadFactory
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Collections
import kotlin.random.Random

/** The cloud-game library parts, as the facade stand-in registers them at app start. */
@RunWith(RobolectricTestRunner::class)
class CloudGameLibraryTest {
    /**
     * A getter, so each access reads the application Robolectric set up for the current test.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val server = FileServer()
    private val tracked = Collections.synchronizedList(ArrayList<Map<String, Any>>())
    private val events = Collections.synchronizedList(ArrayList<Triple<Int, String?, String?>>())

    @Before
    fun sinks() {
        CloudGameService.registerService(CGPaasUTProtocol::class.java, object : CGPaasUTProtocol {
            override fun trackCustomEvent(page: String, eventId: Int, module: String, entity: String, entityMd: String, args: MutableMap<String, Any>) {
                // Copies args so later changes by the caller cannot alter the record, and tags it
                // with entity/entityMd so tests can filter by it.
                tracked.add(HashMap(args).apply { put("_entity", "$entity/$entityMd") })
            }
        })
        CloudGameService.registerService(CGGameInfoProtocol::class.java, object : CGGameInfoProtocol {
            override fun getPingHost() = "127.0.0.1"
        })
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context?, intent: Intent) {
                events.add(Triple(intent.getIntExtra("EVENT_TYPE", 0), intent.getStringExtra("EVENT_CODE"), intent.getStringExtra("EVENT_MESSAGE")))
            }
        }, IntentFilter("ACTION_ACG_GAMEEVENT"))
    }

    @After
    fun unregister() {
        // The game-info service stays registered here, because the next test's setup registers a
        // new one.
        CloudGameService.unRegisterService(CGPaasUTProtocol::class.java)
        CloudGameService.unRegisterService(CGTestSpeedProtocol::class.java)
        server.stop()
    }

    @Test
    fun registryReplacesAndRemovesByType() {
        // The speed-test service is registered only inside one test and removed after each, so it
        // starts absent.
        assertNull(CloudGameService.getService(CGTestSpeedProtocol::class.java))
        val info = CloudGameService.getService(CGGameInfoProtocol::class.java)
        CloudGameService.registerService(CGGameInfoProtocol::class.java, object : CGGameInfoProtocol {
            override fun getPingHost() = "localhost"
        })
        assertEquals("localhost", CGGameEventUtil.getPingHost())
        // Registering under the same type replaces the earlier instance instead of adding one
        // beside it.
        assertTrue(info !== CloudGameService.getService(CGGameInfoProtocol::class.java))
        CloudGameService.unRegisterService(CGGameInfoProtocol::class.java)
        // With no game-info service registered, the ping host falls back to a built-in default.
        assertEquals("taobao.com", CGGameEventUtil.getPingHost())
    }

    @Test
    fun aGameEventIsBroadcastAndReportedWithTheMergedMaps() {
        // The extra info is stored as JSON under chain "10", and the report's chainId matching the
        // one for "10" is what ties the event to these values.
        CGGameEventUtil.putCGReportExtraInfo("10", "{\"k\":\"fromInfo\",\"area\":\"hz\"}")
        CGGameEventUtil.setTimestampOffset(42)
        val extra = mutableMapOf<String, Any>("k" to "fromExtra", "code" to "fromExtra", "accessKey" to "fromExtra", "x" to 1)
        // The receiver runs on the main looper, so the looper is drained before the broadcast is
        // checked.
        CGGameEventUtil.sendACGGameEventBroadcast(context, 30, "301010", "loaded", extra)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Triple(30, "301010", "loaded")), events)

        // single() also proves that the event made exactly one tracking call.
        val report = tracked.single()
        assertEquals("event/broadCast", report["_entity"])
        assertEquals("30", report["api"])
        assertEquals("loaded", report["msg"])
        assertEquals("fromExtra", report["code"])     // extra beats code
        assertEquals("fromInfo", report["k"])         // extra info beats extra
        assertEquals("hz", report["area"])
        assertEquals(42L, report["timestampOffset"])  // global info
        assertEquals("", report["accessKey"])         // normal args beat everything
        assertEquals(CGAnalyticsService.getInstance().getChainId("10"), report["chainId"])
        assertEquals(1, report["x"])
        // The caller's extra map is changed in place: a clientTimestamp is added to it.
        assertTrue(extra.containsKey("clientTimestamp"))
    }

    @Test
    fun extraInfoStoreKeepsTwentyChainsGlobalsAndJson() {
        val store = ReportExtraInfoStore()
        // Twenty-one chains against a cap of twenty push out the first one added, chain1, while
        // chain21 keeps n = 21.
        for (chain in 1..21) store.addParam("chain$chain", "n", chain)
        assertTrue(store.getReportExtraInfoMap("chain1").isEmpty())
        assertEquals(21, store.getReportExtraInfoMap("chain21")["n"])
        // addParams overwrites n with 0 and adds m, and the JSON string carries both.
        store.addParams("chain21", mapOf("n" to 0, "m" to "v"))
        val json = JSONObject(store.getReportExtraInfoStr("chain21"))
        assertEquals(listOf("v", 0), listOf(json.get("m"), json.get("n")))
        // An empty chain key stores nothing, so reading it back gives an empty map.
        store.addParam("", "lost", 1)
        assertTrue(store.getReportExtraInfoMap("").isEmpty())

        store.addGlobalParam("g", 1)
        // A null value is dropped instead of being stored.
        store.addGlobalParam("nothing", null)
        // The test expects writes to the returned map not to reach the store, so g stays 1.
        store.getGloabalParams().put("g", 2)
        assertEquals(1, store.getGloabalParams()["g"])
        assertFalse(store.getGloabalParams().containsKey("nothing"))
        // os is present without having been added, so the globals start with defaults.
        assertEquals("android", store.getGloabalParams()["os"])
        // clearData empties the chains but keeps the global parameters.
        store.clearData()
        assertTrue(store.getReportExtraInfoMap("chain21").isEmpty())
        assertEquals(1, store.getGloabalParams()["g"])
    }

    @Test
    fun bindResultIsCommittedWithItsDimensions() {
        val committed = mutableListOf<Map<String, String>>()
        val registered = mutableListOf<Set<String>>()
        CloudGameService.registerService(CGAppMonitorProtocol::class.java, object : CGAppMonitorProtocol {
            override fun registerMonitor(module: String, event: String, dimensions: Set<String>, measures: Set<String>) { registered.add(dimensions) }
            override fun commitMonitor(module: String, event: String, dimensions: Map<String, String>, measures: Map<String, Double>) { committed.add(dimensions) }
        })
        // A successful bind with code "0" registers the monitor once with four dimensions and
        // commits their values; appkey comes out empty here.
        BindAppMonitorHelper.commitBindResult(true, "0")
        assertEquals(setOf("isSuccess", "appkey", "chainId", "paasSdkVersion"), registered.single())
        assertEquals(mapOf("isSuccess" to "true", "appkey" to "", "chainId" to CGAnalyticsService.getInstance().getChainId("0"),
            "paasSdkVersion" to CGAnalyticsService.SDK_VERSION), committed.single())
        // Removed here because the @After method removes only the tracking and speed-test
        // services.
        CloudGameService.unRegisterService(CGAppMonitorProtocol::class.java)
    }

    @Test
    fun networkChecksReachTheLoopbackHost() {
        assertTrue(NetworkUtil.isNetworkConnectedWithoutPing(context))
        assertTrue(NetworkUtil.isNetworkAccessible(context))
        // Probes loopback with a 1000 ms timeout; the result pairs a reached flag with timing data
        // whose first value must not be negative.
        val reached = CGGameEventUtil.checkAccessAble("127.0.0.1", 1000, 0)
        assertTrue(reached.first)
        assertTrue(reached.second.first >= 0)
        assertTrue(CGGameEventUtil.isNetworkConnectedWithoutPing(context))
    }

    @Test
    fun speedTestDownloadsForTheSetTimeAndReportsMbps() {
        // 256 KiB (2 megabits), at least a second to send: it ends before the 2 s window
        server.files["/speed.bin"] = FileServer.Served(Random.nextBytes(256 * 1024), chunkDelayMs = 4)
        // The service below reads this on every call, so changing url later changes what the next
        // SpeedTestManager gets.
        var url = ""
        CloudGameService.registerService(CGTestSpeedProtocol::class.java, object : CGTestSpeedProtocol {
            override fun getTestSpeedUrl() = url
            // 1000 ms per key, so a manager built with key 2 measures for two seconds.
            override fun getSpeedTime(key: Int) = 1000L * key
        })
        // With an empty url the test ends at once and reports a single event carrying an error
        // message.
        SpeedTestManager(context, 1).start()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(JSONObject(events.single().third!!).getString("message"), "url为空")

        url = server.url("/speed.bin")
        val manager = SpeedTestManager(context, 2)
        val begin = System.nanoTime()
        manager.start()
        waitFor("download started") { server.hits.isNotEmpty() }
        // A second start while the first is still running only reports a busy message as the
        // second event.
        manager.start()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("正在检测中", JSONObject(events.last().third!!).getString("message"))
        // The third event is the result: type 40, code 401080, state 0, and data with two decimals
        // such as "1.95Mbps".
        waitFor("speed result") { events.size == 3 }
        val seconds = (System.nanoTime() - begin) / 1e9
        val result = JSONObject(events.last().third!!)
        assertEquals(Pair(40, "401080"), events.last().let { Pair(it.first, it.second) })
        assertEquals(0, result.getInt("state"))
        assertTrue(result.getString("data"), result.getString("data").matches(Regex("\\d+\\.\\d\\dMbps")))
        // 2 megabits over the measured time: at most 2 Mbps, and no less than 2 over the test's time
        val mbps = result.getString("data").removeSuffix("Mbps").toDouble()
        // Worked example: 256 KiB is 2,097,152 bits, or 2 megabits. If the whole run took 1.2 s,
        // the reported rate must be at least 1.99 / 1.2 ≈ 1.66 Mbps, and never above 2.
        assertTrue("$mbps Mbps in $seconds s", mbps <= 2.0 && mbps * seconds >= 1.99)
    }

    @Test
    fun downloaderHelperStagesCopiesAndReportsErrors() {
        val bytes = Random.nextBytes(2048)
        server.files["/plugin.apk"] = FileServer.Served(bytes)
        val helper = DownloaderHelper(context)
        // The second DownloaderHelper must reuse the queue the first one set up, not replace it.
        val queue = DownloadFactory.getInstance().downloader
        DownloaderHelper(context)
        assertSame(queue, DownloadFactory.getInstance().downloader)

        val target = File(context.filesDir, "plugins").apply { mkdirs() }
        val files = Collections.synchronizedList(ArrayList<File>())
        val errors = Collections.synchronizedList(ArrayList<ErrorResponse>())
        val callback = object : DownloadListener {
            override fun onDownloadSuccess(file: File) { files.add(file) }
            override fun onDownloadFailure(error: ErrorResponse) { errors.add(error) }
        }
        // through the resolved address, with the original host name in the Host header
        helper.download(server.url("/plugin.apk").replace("127.0.0.1", "localhost"), target.path, "p.apk", callback)
        // Callbacks arrive from other threads, and waitFor drives the main looper while it polls.
        waitFor("downloaded") { files.isNotEmpty() }
        assertEquals(File(target, "p.apk"), files.single())
        assertArrayEquals(bytes, files.single().readBytes())
        // The staged copy stays in the private acgdownload dir, named by the hash of the requested
        // URL plus ".apk".
        assertTrue(File(context.getDir("acgdownload", Context.MODE_PRIVATE), com.taobao.downloader.util.HashUtils.hash(server.url("/plugin.apk").replace("127.0.0.1", "localhost")) + ".apk").exists())
        assertEquals("localhost", server.hosts.first())
        // HTTP status 206 shows the request went out as a ranged request, and its tracked target
        // URL uses the loopback address instead of localhost.
        assertTrue(tracked.toString(), tracked.any { it["_entity"] == "http/request" && it["code"] == "206" && (it["targetUrl"] as String).contains("127.0.0.1") })

        helper.download(server.url("/missing.apk"), target.path, "m.apk", callback)
        waitFor("error") { errors.isNotEmpty() }
        // A missing file surfaces the server's HTTP status as the error code.
        assertEquals(404, errors.single().code)

        // a copy that cannot be made (no target folder) is an error, not a file
        helper.download(server.url("/plugin.apk"), File(target, "gone").path, "p.apk", callback)
        waitFor("copy error") { errors.size == 2 }
        // A copy failure reports code -1, and no second file comes through.
        assertEquals(-1, errors.last().code)
        assertEquals(1, files.size)

        // getDir creates the dir when it is missing, so the check accepts either an absent dir or
        // an empty one.
        helper.clearDownloadDir()
        assertFalse(context.getDir("acgdownload", Context.MODE_PRIVATE).exists() && context.getDir("acgdownload", Context.MODE_PRIVATE).list()!!.isNotEmpty())
    }

    @Test
    fun ipv6HostsAreBracketedOnce() {
        // Bare IPv6 literals get brackets, bracketed ones are left alone, and IPv4 addresses and
        // host names pass through unchanged.
        assertEquals("[2001:db8::1]", DownloadHttpConnection.wrapIpv6Host("2001:db8::1"))
        assertEquals("[2001:db8::1]", DownloadHttpConnection.wrapIpv6Host("[2001:db8::1]"))
        assertEquals("10.0.0.1", DownloadHttpConnection.wrapIpv6Host("10.0.0.1"))
        assertEquals("example.org", DownloadHttpConnection.wrapIpv6Host("example.org"))
        // looksLikeIpAddress is a loose check: "1abc" counts, while an empty string does not.
        assertTrue(DownloadHttpConnection.looksLikeIpAddress("1abc"))
        assertFalse(DownloadHttpConnection.looksLikeIpAddress(""))
    }
}
