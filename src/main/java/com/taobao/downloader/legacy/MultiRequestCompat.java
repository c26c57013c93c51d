/*
 * Runs a set of requests together on a RequestQueue with one pool thread per map entry, tracking
 * each request through a shared map of flags. start attaches a BatchRequestListener to every
 * request before queueing it. That listener flags a request on its first progress callback, or
 * else on completion or error, and sums the first reported totals into totalSize. Once completions
 * and errors together reach the map size, the queue is stopped. downloader stays null until start.
 */
package com.taobao.downloader.legacy;

import com.taobao.downloader.api.QueueConfig;
import com.taobao.downloader.api.Request;
import com.taobao.downloader.api.RequestQueue;
import com.taobao.downloader.util.DownloadLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 多请求兼容
 */
@Deprecated
public class MultiRequestCompat {
    final static String TAG = "MultiCompat";
    RequestQueue downloader;
    /**
     * Maps each request to whether markFinished has counted it yet. It is a ConcurrentHashMap
     * because every listener in the batch reads and writes it.
     */
    Map<Request, Boolean> requestMap;
    boolean sequential = false;
    /**
     * Sum of the totals from each request's first progress callback; a request that ends without
     * any progress adds 0.
     */
    AtomicLong totalSize = new AtomicLong(0);
    AtomicInteger finishedCount = new AtomicInteger(0);
    /**
     * Set when any request reports an error.
     */
    AtomicBoolean hasError = new AtomicBoolean(false);
    /**
     * Set once every map flag is true; after that, onProgress stops calling markFinished.
     */
    AtomicBoolean allDone = new AtomicBoolean(false);
    LegacyDownloader listener;

    public MultiRequestCompat(List<Request> requests, boolean sequential, LegacyDownloader listener) {
        requestMap = new ConcurrentHashMap<>();
        // Requests that are equal as map keys collapse into one entry, which lowers both the pool
        // size and the completion target.
        for (Request request : requests) {
            requestMap.put(request, false);
        }
        this.sequential = sequential;
        this.listener = listener;
    }

    @Deprecated
    public void start() {
        if (DownloadLog.isLoggable(1)) {
            DownloadLog.info(TAG, "start", null, "mRequestMap", requestMap.keySet());
        }
        try {
            // Pool size equals the number of map entries, giving one thread per request.
            downloader = new RequestQueue(null, new QueueConfig.Builder().setThreadPoolSize(requestMap.size()).build());
            downloader.start();
            // Each request's listener is replaced before it is queued, so batch tracking sees all
            // of its callbacks.
            for (Request request : requestMap.keySet()) {
                request.listener = new BatchRequestListener(request, sequential, listener);
                downloader.add(request);
            }
        } catch (Throwable e) {
            // Any failure during setup is only logged at info level; requests added before the
            // failure stay queued.
            DownloadLog.info(TAG, "start", null, e);
        }
    }

    private void markFinished(Request request, long finishSize) {
        // Matches by identity and only on a still-false entry, so each request adds to totalSize
        // once. If A first reports total 100 and later 120, only 100 is counted.
        for (Map.Entry<Request, Boolean> entry : requestMap.entrySet()) {
            if ((request == entry.getKey()) && !entry.getValue()) {
                totalSize.addAndGet(finishSize);
                entry.setValue(true);
            }
        }
        if (allDone.get()) {
            return;
        }
        // Any request not yet flagged means the batch is still running.
        for (boolean b : requestMap.values()) {
            if (!b) {
                return;
            }
        }
        allDone.set(true);
        if (DownloadLog.isLoggable(1)) {
            DownloadLog.info(TAG, "updateRequestMap", null, "totalReqsSize", totalSize.get());
        }
    }

    class BatchRequestListener extends RequestListener2 {

        BatchRequestListener(Request owner, boolean sequential, LegacyDownloader listener) {
            super(owner, sequential, listener);
            // Set after the super constructor, which leaves batchMode false.
            batchMode = true;
        }

        @Override
        public void onProgress(long finished, long total) {
            super.onProgress(finished, total);
            if (!allDone.get()) {
                // The first call flags this request and adds its total size; later calls find the
                // flag set and add nothing.
                markFinished(this.request, total);
            }
        }

        @Override
        public void onCompleted(boolean fromCache, long elapsed, String cachePath) {
            super.onCompleted(fromCache, elapsed, cachePath);
            // Adds 0 bytes and only flags the request if no progress arrived earlier.
            markFinished(this.request, 0);
            checkCompletion();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            markFinished(this.request, 0);
            hasError.set(true);
            checkCompletion();
        }

        private void checkCompletion() {
            // Completions and errors both count toward this. When the count reaches the number of
            // requests, the queue stops.
            if (finishedCount.incrementAndGet() == requestMap.size()) {
                if (downloader != null) {
                    downloader.stop();
                }
            }
        }
    }

}
