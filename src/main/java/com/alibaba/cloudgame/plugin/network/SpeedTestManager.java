/*
 * Measures download speed by fetching a test file for a set time and then broadcasting the result
 * as JSON. start() queues one high-priority request on a single-thread download queue and posts a
 * tick to a main-looper Handler. Ticks repeat every 500 ms until timeoutMillis has passed, while
 * the download listener records progress and can end the test early on completion or error. Both
 * paths post MSG_FINISH, which computes the speed from the last reported byte count. It then calls
 * finish() to stop the queue, delete the cache directory, broadcast the outcome and return mState
 * to -1 so start() can run again.
 */
package com.alibaba.cloudgame.plugin.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.plugin.download.DownloaderHelper;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;
import com.alibaba.cloudgame.service.protocol.CGTestSpeedProtocol;
import com.taobao.downloader.api.Request;
import com.taobao.downloader.api.QueueConfig;
import com.taobao.downloader.api.RequestQueue;
import com.taobao.downloader.impl.DefaultConfig;
import com.taobao.downloader.spi.CompleteListener;
import com.taobao.downloader.spi.NameResolver;
import com.taobao.downloader.spi.NetworkConfig;
import com.taobao.downloader.util.HashUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络速度检测管理类
 */
public class SpeedTestManager {

    private static final String TAG = "NetWorkSpeedManager";

    private static final int MSG_FINISH = 0;
    private static final int MSG_TICK = 1;

    /**
     * Only STATE_SUCCESS and STATE_FAILURE go out in results. STATE_RUNNING, STATE_COMPLETED,
     * STATE_FAILURE and STATE_ERROR are also written to mState while a test runs.
     */
    public static final int STATE_SUCCESS = 0;
    public static final int STATE_FAILURE = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_RUNNING = 3;
    public static final int STATE_CANCELED = 4;
    public static final int STATE_ERROR = 5;

    /**
     * 检测计时与结束处理
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TICK:
                    // Elapsed time is checked only at each tick, so the test ends up to about 500
                    // ms after timeoutMillis; with 2000 ms, the tick near the 2000 ms mark (the
                    // fifth, after those near 0, 500, 1000 and 1500) posts MSG_FINISH.
                    if (System.currentTimeMillis() - startTime >= timeoutMillis) {
                        uiHandler.sendEmptyMessage(MSG_FINISH);
                    } else {
                        uiHandler.sendEmptyMessageDelayed(MSG_TICK, 500);
                    }
                    break;
                case MSG_FINISH:
                    // calculateSpeed() must come first: finish() zeroes downloadedBytes, so the
                    // reverse order would always report 0.00Mbps.
                    calculateSpeed();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    String testUrl = "";
    public Context mContext;
    public String cacheDir;
    RequestQueue downloader;
    Request request;
    /**
     * -1 means idle; start() only runs a test when it is -1, and finish() puts it back.
     */
    int mState = -1;

    private final String cacheDirName = "acgnetwork";
    //测试时长
    private long timeoutMillis = 2000;


    /**
     * Cleared by start() and filled by calculateSpeed(); sendResult() sends it as "data".
     */
    String speedText;
    /**
     * Latest total from onProgress; finish() zeroes it after each test.
     */
    private long downloadedBytes;
    long baselineBytes;
    long previousBytes;
    /**
     * Set just before the request is queued; both the timeout check and the speed divisor measure
     * from it.
     */
    long startTime;

    /**
     * Without a registered CGTestSpeedProtocol the URL stays empty, so every start() returns a
     * failure result at once.
     */
    public SpeedTestManager(Context context, int key) {
        mContext = context;
        cacheDir = createCacheDir(context);
        CGTestSpeedProtocol cgTestSpeedProtocol = CloudGameService.getService(CGTestSpeedProtocol.class);
        if (cgTestSpeedProtocol != null) {
            testUrl = cgTestSpeedProtocol.getTestSpeedUrl();
            // key selects the test duration from the protocol; the 2000 ms default applies only
            // when no protocol is registered.
            timeoutMillis = cgTestSpeedProtocol.getSpeedTime(key);
        }

        // One worker thread and no retries give a single attempt per test; with the default 2000
        // ms duration the tick timeout fires long before these 15 s connect and read timeouts.
        downloader = new RequestQueue(mContext, new QueueConfig.Builder()
                .setThreadPoolSize(1)
                .setAllowStop(true)
                .setCachePath(cacheDir)
                .setAutoResumeLimit(true)
                .setNameGenerator(new NameResolver() {
                    @Override
                    public String resolveName(String url) {
                        try {
                            return new File(new URL(url).getFile()).getName();
                        } catch (MalformedURLException e) {
                            return "";
                        }
                    }
                })
                .setRetryPolicy(new NetworkConfig() {
                    @Override
                    public int getRetryCount() {
                        return 0;
                    }

                    @Override
                    public int getConnectTimeout() {
                        return 15000;
                    }

                    @Override
                    public int getReadTimeout() {
                        return 15000;
                    }
                })
                .build());
    }

    /**
     * This returns null if the directory cannot be obtained, and clearCache() then does nothing.
     */
    private String createCacheDir(Context context) {
        // getDir returns the app-private directory named by cacheDirName, mkdir covers the case
        // where it is absent, and any exception falls through to null.
        try {
            File f = new File(context.getDir(cacheDirName, Context.MODE_PRIVATE), "");
            if (!f.exists()) {
                f.mkdir();
            }
            return f.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 开启网络速度检测
     */
    public void start() {
        // Checked before the busy check, so an empty URL is reported even while a test runs.
        if (TextUtils.isEmpty(testUrl)) {
            sendResult(STATE_FAILURE, "url为空");
            return;
        }

        // A refused call leaves the running test untouched and only broadcasts a failure.
        if (mState != -1) {
            sendResult(STATE_FAILURE, "正在检测中");
            return;
        }

        speedText = "";
        // Busy from here, so a second start() before the download's onStart is refused.
        mState = STATE_RUNNING;
        // The name depends only on the URL, so every test writes the same file inside cacheDir,
        // which finish() deletes with the directory.
        String filename = HashUtils.hash(testUrl) + ".temp";
        request = new Request.Builder().setUrl(testUrl)
                .setUseCache(false)
                .setName(filename)
                .setPriority(Request.Priority.HIGH)
                .setResponseHandler(new DefaultConfig() {
                    @Override
                    public int getRetryCount() {
                        return 0;
                    }
                })
                .setListener(new CompleteListener() {
                    @Override
                    public void onCompleted(boolean fromCache, long elapsed, String path) {
                        mState = STATE_COMPLETED;
                        uiHandler.removeMessages(MSG_TICK);
                        uiHandler.sendEmptyMessage(MSG_FINISH);
                        LogUtil.e(TAG, "onCompleted=" + path);
                    }

                    @Override
                    public void onStart() {
                        // From here until completion or error mState holds STATE_FAILURE, which
                        // finish() still reports as success, since only STATE_ERROR maps to
                        // failure.
                        mState = STATE_FAILURE;
                        LogUtil.e(TAG, "onStart");
                    }

                    @Override
                    public void onProgress(long downloadSize, long totalSize) {
                        // Only the latest total is kept; calculateSpeed() reads it once when the
                        // test ends.
                        downloadedBytes = downloadSize;
                    }

                    @Override
                    public void onPaused(boolean aBoolean) {

                    }

                    @Override
                    public void onCanceled() {

                    }

                    @Override
                    public void onError(int code, String message) {
                        // STATE_ERROR is the only state that makes finish() report STATE_FAILURE;
                        // the speed is still computed from the bytes received before the error.
                        mState = STATE_ERROR;
                        uiHandler.removeMessages(MSG_TICK);
                        uiHandler.sendEmptyMessage(MSG_FINISH);
                    }
                })
                .build();
        baselineBytes = 0;
        previousBytes = 0;
        // Taken before queuing, so queue start-up and connection time count against the measured
        // speed.
        startTime = System.currentTimeMillis();
        downloader.add(request);
        downloader.start();
        // The first tick runs at once and reschedules itself every 500 ms until the timeout.
        uiHandler.sendEmptyMessage(MSG_TICK);
    }

    /**
     * 计算网络检测速度
     */
    private void calculateSpeed() {
        long stopTime = System.currentTimeMillis();
        long current = downloadedBytes;
        // The divisor is the real elapsed time, not timeoutMillis, so a download that completes
        // early is measured over its shorter span.
        float seconds = (stopTime - startTime) / 1000.0f;
        long bitsPerMegabit = 1024 * 1024;
        // Bytes become megabits (8 bits each) in floating point, so part of a megabit counts. For
        // example, 6,291,456 bytes in 2.0 s gives 48 / 2.0, shown as "24.00Mbps".
        float speed = (current * 8f / bitsPerMegabit) / seconds; // Mbps
        speedText = String.format("%.2f", speed) + "Mbps";
    }

    /**
     * 清理网络检测缓存目录
     */
    public void clearCache() {
        // cacheDir is null when createCacheDir failed, and nothing is deleted then.
        if (TextUtils.isEmpty(cacheDir)) {
            return;
        }
        DownloaderHelper.deleteDirectory(cacheDir);
    }

    /**
     * 结束网络速度检测
     */
    public void finish() {
        // A download still running at timeout is cancelled and the queue stopped before its cache
        // directory is deleted.
        downloader.cancel(request);
        downloader.stop();
        downloadedBytes = 0;
        clearCache();
        // Every end except STATE_ERROR reports success, including a timeout while the download is
        // still running.
        sendResult(mState == STATE_ERROR ? STATE_FAILURE : STATE_SUCCESS, mState == STATE_ERROR ? "失败" : "成功");
        // Back to idle so start() accepts a new test.
        mState = -1;
    }

    private void sendResult(int state, String message) {
        // "data" carries speedText as it stands, so the refusals in start() send no freshly
        // computed speed.
        JSONObject result = new JSONObject();
        try {
            result.put("state", state);
            result.put("data", speedText);
            result.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.e(TAG, "sendBroadcast=" + result.toString());
        // Uses the overload that takes a chain type, so the event is reported on chain "0" rather
        // than the default "10".
        CGGameEventUtil.sendACGGameEventBroadcast(mContext, 40, "401080", result.toString(), "0");
    }

}
