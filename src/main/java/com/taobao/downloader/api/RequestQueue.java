/*
 * Runs downloads: requests wait in a priority queue, a single dispatch thread takes them in
 * priority order, and each one that is still live and has no valid cached file is submitted as a
 * NetworkTask to a fixed-size network pool. add() fills missing request settings from QueueConfig
 * and rejects a request that is invalid, paused, tied to another queue, already active in this
 * queue, or whose url+name+path key is already held by any queue. onRequestFinished releases both
 * the key and the request slot, and records paused requests for auto resume. stop() and the
 * dispatch loop synchronize on the queue itself, so a shut-down pool never receives new work.
 * Typical order is construct, then start, then add; requests added before start simply wait in the
 * queue.
 */
package com.taobao.downloader.api;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.downloader.engine.NetworkTask;
import com.taobao.downloader.impl.DefaultEnListener;
import com.taobao.downloader.impl.DownloaderContext;
import com.taobao.downloader.util.DownloadLog;
import com.taobao.downloader.util.IoUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

    private static final String ADAPTER_CLASS_NAME = "com.taobao.downloader.adapter.TBDownloadAdapter";

    public static Object obj;

    private static final String TAG = "RequestQueue";
    private static final String DISPATCH_THREAD_PREFIX = "TBLoader-Dispatch";
    private static final String NETWORK_THREAD_PREFIX = "TBLoader-Network";

    private static final int KEEP_ALIVE_SECONDS = 180;  //180s

    //queue计数生成器
    private static final AtomicInteger queueSeqCounter = new AtomicInteger(0);

    //同时添加到 request queue 的 request，需要限定：相同 url + name + path 不能重复
    private static final Set<String> activeKeys = new HashSet<>();

    static {
        // Runs once per class load, before any queue exists, so the adapter's init happens ahead
        // of the first constructor.
        DownloadLog.i(TAG, "clinit", null, "sdkVersion", "3.0.1.7");

        //反射调用 adapter 的 init
        IoUtils.invokeStaticMethod(ADAPTER_CLASS_NAME, "init", null);
    }

    private QueueConfig queueConfig;
    /**
     * Copied from the config at construction, so a later setQueueConfig cannot change whether
     * stop() is allowed.
     */
    private boolean allowStop = false;
    /**
     * The first queue gets 1 from incrementAndGet, so 0 is never a queue seq. add() relies on this
     * to treat request.queueSeq == 0 as "never added".
     */
    int queueSeq = 0;

    /**
     * Guards start() so only the first call launches the dispatch loop.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Per-queue counter, so request sequence numbers start at 1 in each queue.
     */
    private final AtomicInteger requestSeqCounter = new AtomicInteger(0);
    /**
     * Requests currently owned by this queue; membership follows Request's equals/hashCode, and it
     * is used both for duplicate rejection and for cancelAll.
     */
    private final Set<Request> activeRequests = new HashSet<>();
    /**
     * Requests that finished while paused; they are resumed when resumeAutoResumeRequests runs.
     */
    private final Set<Request> autoResumeRequests = new HashSet<>();

    //所有待执行的 request 队列，按 request 优先级有序存放
    final PriorityBlockingQueue<Request> requestQueue = new PriorityBlockingQueue<>();

    //用于触发调度器开始调度
    private final ExecutorService dispatchExecutor;

    //真正发起网络请求
    final ThreadPoolExecutor networkExecutor;

    public RequestQueue(Context context) {
        this(context, null);
    }

    public RequestQueue(Context context, QueueConfig queueConfig) {
        // -99 is the sentinel meaning no pool size override.
        this(context, queueConfig, -99);
    }

    @Deprecated
    public RequestQueue(Context context, int threadPoolSize) {
        this(context, null, threadPoolSize);
    }

    /**
     * The context must be set before anything else because ensureCachePath throws without it. A
     * caller-supplied config object is modified in place: its pool size may be overwritten and
     * normalized and its cache path filled in.
     */
    private RequestQueue(Context context, QueueConfig queueConfig, int threadPoolSize) {
        //1. init context
        DownloaderContext.setContext(context);
        if (DownloaderContext.context == null) {
            throw new RuntimeException("context is null");
        }

        //2. init config
        if (queueConfig == null) {
            this.queueConfig = new QueueConfig.Builder().build();
        } else {
            this.queueConfig = queueConfig;
        }

        //for old interface: RequestQueue(Context, int threadPoolSize)
        if (threadPoolSize != -99) {
            this.queueConfig.threadPoolSize = threadPoolSize;
        }

        //size 不合法
        this.queueConfig.normalizeThreadPoolSize();

        //cache 路径为空，使用系统默认 cache 路径
        this.queueConfig.ensureCachePath();

        this.allowStop = this.queueConfig.allowStop;
        this.queueSeq = queueSeqCounter.incrementAndGet();

        if (DownloadLog.isLoggable(2)) {
            DownloadLog.i(TAG, "new", getQueueSeqText(), "queueConfig", this.queueConfig);
        }

        //3. init dispatch executor
        dispatchExecutor = Executors.newSingleThreadExecutor(
                new NamedThreadFactory(DISPATCH_THREAD_PREFIX + queueSeq));

        //4. init network executor
        int ts = this.queueConfig.threadPoolSize;
        // Core and maximum sizes are equal and the work queue is unbounded, so the pool never
        // exceeds ts threads. Because no comparator is given, tasks queued here must be mutually
        // Comparable.
        networkExecutor = new ThreadPoolExecutor(ts, ts, 0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(),
                new NamedThreadFactory(NETWORK_THREAD_PREFIX + queueSeq));
        //allow core thread timeout
        networkExecutor.setKeepAliveTime(KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
        // The keep-alive time must be set to a positive value first, because ThreadPoolExecutor
        // rejects allowCoreThreadTimeOut(true) while keep-alive is zero. Idle threads then exit
        // after 180 seconds.
        networkExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * 调度器开始调度持有的所有待下载的 req
     */
    public void start() {
        // A stopped queue cannot be restarted, since executors cannot be reused after shutdown.
        if (dispatchExecutor.isShutdown() || networkExecutor.isShutdown()) {
            DownloadLog.w(TAG, "start fail", getQueueSeqText(), "reason", "already stoped");
            return;
        }

        if (!started.compareAndSet(false, true)) {
            DownloadLog.w(TAG, "start fail", getQueueSeqText(), "reason", "already started");
            return;
        }

        if (DownloadLog.isLoggable(2)) {
            DownloadLog.i(TAG, "start", getQueueSeqText(),
                    "threadPoolSize", networkExecutor.getCorePoolSize());
        }

        //start invoke receiver.
        if (queueConfig.autoResumeLimit) {
            // Registered only when auto resume is enabled; stop() removes it under the same
            // condition.
            ReqQueueReceiver.addQueue(this);
        }

        dispatchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // take() blocks until a request arrives; shutdownNow() in stop()
                        // interrupts this wait and ends the loop through the catch below.
                        Request request = requestQueue.take();
                        if (request != null) {
                            // A request stopped while waiting is finished without network work,
                            // which also lets onRequestFinished release its key.
                            if (request.isStopped()) {
                                DownloadLog.w(TAG, "dispatch break", request.getCacheKey());

                                request.finish();
                                continue;
                            }

                            // A request whose target file is already valid completes immediately,
                            // and its result is flagged as coming from cache.
                            if (request.isCacheValid()) {
                                request.setStatus(Request.Status.COMPLETED);
                                if (DownloadLog.isLoggable(2)) {
                                    DownloadLog.i(TAG, "dispatch end", request.getCacheKey(),
                                            "reason", "request hit target file cache");
                                }

                                request.getResult().fromCache = true;
                                request.finish();
                                continue;
                            }

                            // Uses the same monitor as the synchronized stop(), so the shutdown
                            // check, submitting a task and shutting down never interleave.
                            synchronized (RequestQueue.this) {
                                if (networkExecutor.isShutdown()) {
                                    // Reached when stop() ran after this request was taken: the
                                    // listener gets -23, and onRequestFinished frees the key and
                                    // slot.
                                    request.listener.onError(-23,
                                            "request queue is already stop.");
                                    onRequestFinished(request);
                                    DownloadLog.w(TAG, "dispatch fail", request.getCacheKey(),
                                            "reason", "request queue is already stop.");
                                } else {
                                    networkExecutor.execute(new NetworkTask(request));
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    DownloadLog.w(TAG, "dispatch", getQueueSeqText(), "exit as InterruptedException");
                }
            }
        });
    }

    /**
     * 停止调度器所有调度
     */
    public synchronized void stop() {
        // With allowStop false this is a no-op, so the queue keeps running.
        if (!allowStop) {
            DownloadLog.w(TAG, "stop", getQueueSeqText(), "not allow");
            return;
        }
        DownloadLog.w(TAG, "stop", getQueueSeqText(), "cann't start/add to queue again");
        if (dispatchExecutor != null) {
            // Interrupts the dispatch thread. If that thread already holds a request, it blocks on
            // this monitor until stop() returns, then sees the pool shut down and reports -23.
            dispatchExecutor.shutdownNow();
        }
        // Requests still waiting are cancelled, so their listeners hear of it and their keys are
        // freed for the same download elsewhere.
        for (Request request; (request = requestQueue.poll()) != null; ) {
            request.cancel();
            request.finish();
        }
        if (networkExecutor != null) {
            // shutdown() lets running and already-queued network tasks finish but refuses new
            // ones, unlike the dispatch executor, which is interrupted.
            networkExecutor.shutdown();
        }
        if (queueConfig.autoResumeLimit) {
            ReqQueueReceiver.removeQueue(this);
        }
        DownloadLog.w(TAG, "stop completed", getQueueSeqText());
    }

    /**
     * 运行期替换配置；已创建的线程池大小与 allowStop 不受影响
     */
    @Deprecated
    public void setQueueConfig(QueueConfig queueConfig) {
        // A null config is ignored. The new config is normalized and replaces the old one for
        // later add() defaults, and auto-resume registration follows its flag.
        if (queueConfig != null) {
            DownloadLog.w(TAG, "@Deprecated setRueueConfig", getQueueSeqText(),
                    "queueConfig", queueConfig);
            queueConfig.ensureCachePath();
            queueConfig.normalizeThreadPoolSize();
            this.queueConfig = queueConfig;

            if (queueConfig.autoResumeLimit) {
                ReqQueueReceiver.addQueue(this);
            } else {
                ReqQueueReceiver.removeQueue(this);
            }
        }
    }

    /**
     * 添加下载任务，queue 接管当前任务，直到任务执行完毕
     */
    public void add(Request request) {

        // After shutdown the request is dropped with only a log; its listener is not called.
        if (dispatchExecutor.isShutdown() || networkExecutor.isShutdown()) {
            DownloadLog.w(TAG, "add fail as queue already stop",
                    (request != null ? request.getCacheKey() : null),
                    "mDispatchExecutor", dispatchExecutor.isTerminated(),
                    "mNetworkExecutor", networkExecutor.isTerminated());
            return;
        }

        // No listener exists yet at this point, so an invalid request is only logged.
        if (request == null || !request.hasUrl()) {
            DownloadLog.e(TAG, "add fail", (request != null ? request.getCacheKey() : null),
                    "reason", "request url is null.");
            return;
        }

        //默认 listener
        if (request.listener == null) {
            request.listener = new DefaultEnListener();
        }

        //设置 request 默认参数
        if (TextUtils.isEmpty(request.name)) {
            // The default name is derived from the url by the config's resolver, so two requests
            // with the same url and no name get the same name.
            request.name = queueConfig.nameGenerator.resolveName(request.url);
        }

        if (TextUtils.isEmpty(request.cachePath)) {
            request.cachePath = queueConfig.cachePath;
        }

        if (request.priority == null) {
            request.priority = Request.Priority.NORMAL;
        }

        if (request.network == null) {
            request.network = queueConfig.network;
        }

        if (request.responseHandler == null) {
            request.responseHandler = queueConfig.retryPolicy;
        }

        if (request.handlerClass == null) {
            request.handlerClass = queueConfig.netConnectionClass;
        }

        // Validity is checked only after defaults are applied, so a request without its own
        // cachePath is checked against the queue's path.
        if (!request.isPathValid()) {
            request.listener.onError(-20, "param is illegal.");
            DownloadLog.e(TAG, "add fail", request.getCacheKey(),
                    "reason", "param is illegal.");
            return;
        }

        // A paused request must be resumed before it can be added again; it fails with -21.
        if (request.getStatus() == Request.Status.PAUSED) {
            request.listener.onError(-21,
                    "request is paused, please resume() first.");
            DownloadLog.w(TAG, "add fail", request.getCacheKey(),
                    "reason", "request is paused, please resume() first.");
            return;
        }

        //request 第一次 set queue，记录 queue seq
        if (request.queueSeq != 0 && request.queueSeq != queueSeq) {
            request.listener.onError(-22,
                    "request is already exist last queue.");
            DownloadLog.w(TAG, "add fail", request.getCacheKey(),
                    "curQueueSeq", queueSeq,
                    "reason", "request is already exist last queue.");
            return;
        }

        //0. set queue seq
        if (request.queueSeq == 0) {
            request.queueSeq = queueSeq;
        }

        // requestSeq is assigned once per request, so a re-add keeps its original per-queue
        // sequence number.
        if (request.requestSeq == 0) {
            request.requestSeq = nextRequestSeq();
        }

        //0. check must be same request obj not in active requests
        synchronized (activeRequests) {
            // Re-adding a request that has not finished yet fails with -23.
            if (activeRequests.contains(request)) {
                request.listener.onError(-23,
                        "exist another same request obj.");
                DownloadLog.w(TAG, "add fail", request.getCacheKey(),
                        "reason", "exist another same request obj.");
                return;
            }
            activeRequests.add(request);
        }

        //1. init request and result
        request.attachQueue(this);
        request.reset();
        request.getResult().reset();

        if (DownloadLog.isLoggable(1)) {
            DownloadLog.d(TAG, "add", request.getCacheKey(), "request", request);
        }

        //2. check must be same url/name/cachePath not in queue
        boolean isContain = false;
        // The key check and the enqueue share one lock on a static set, so two concurrent adds of
        // the same url+name+path, even on different queues, cannot both be queued.
        synchronized (activeKeys) {
            if (activeKeys.contains(request.describe())) {
                request.listener.onError(-23,
                        "exist another same (url+name+path) request.");
                DownloadLog.w(TAG, "add fail", request.getCacheKey(),
                        "reason", "exist another same (url+name+path) request.");
                isContain = true;
            } else {
                activeKeys.add(request.describe());
                requestQueue.add(request);
            }
        }

        //如果已经存在同样的任务，需要把之前添加的 active 请求也移除
        if (isContain) {
            // Undoes the earlier activeRequests entry so the rejected object can be added again
            // later.
            synchronized (activeRequests) {
                activeRequests.remove(request);
            }
            return;
        }
    }

    /**
     * Releases the key first, so a request for the same download can be added as soon as this one
     * finishes.
     */
    void onRequestFinished(Request request) {
        synchronized (activeKeys) {
            activeKeys.remove(request.describe());
        }
        synchronized (activeRequests) {
            activeRequests.remove(request);
        }

        if (queueConfig.autoResumeLimit) {
            synchronized (autoResumeRequests) {
                autoResumeRequests.remove(request);
                // Only a request that is both in PAUSED status and flagged paused is kept for
                // resumption; any earlier entry was removed above, so it is never kept twice.
                if (request.getStatus() == Request.Status.PAUSED && request.paused) {
                    if (DownloadLog.isLoggable(2)) {
                        DownloadLog.i(TAG, "finish", request.getCacheKey(),
                                "add to auto resume list util network become to wifi.");
                    }
                    autoResumeRequests.add(request);
                }
            }
        }
    }

    String getQueueSeqText() {
        return String.valueOf(queueSeq);
    }

    private int nextRequestSeq() {
        return requestSeqCounter.incrementAndGet();
    }

    public void cancel(Request request) {
        if (request == null) {
            return;
        }

        // Removing the request from the resume set first prevents a later network change from
        // restarting a cancelled download.
        if (queueConfig.autoResumeLimit) {
            synchronized (autoResumeRequests) {
                autoResumeRequests.remove(request);
            }
        }
        request.cancel();
    }

    public void cancelAll(final String tag) {
        // An empty tag matches nothing, so no request is cancelled.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        cancelMatching(new RequestMatcher() {
            @Override
            public boolean matches(Request request) {
                // The seq check limits cancellation to requests that were first added to this
                // queue.
                return queueSeq == request.queueSeq && tag.equals(request.tag);
            }
        });
    }

    private void cancelMatching(RequestMatcher matcher) {
        // Holds the activeRequests lock for the whole scan, so concurrent add() calls wait until
        // it finishes.
        synchronized (activeRequests) {
            for (Request request : activeRequests) {
                if (matcher.matches(request)) {
                    cancel(request);
                }
            }
        }
    }

    /**
     * Does nothing unless auto resume is enabled. Each stored request is resumed while holding the
     * set's lock, and entries are not removed here.
     */
    void resumeAutoResumeRequests() {
        if (queueConfig.autoResumeLimit) {
            synchronized (autoResumeRequests) {
                if (autoResumeRequests.size() > 0) {
                    if (DownloadLog.isLoggable(1)) {
                        DownloadLog.d(TAG, "autoResumeLimitReqs", getQueueSeqText(),
                                "auto resume all (network limit) request.size", autoResumeRequests.size());
                    }
                    for (Request request : autoResumeRequests) {
                        request.resume();
                    }
                }
            }
        }
    }

    /**
     * 用于筛选 request
     */
    public interface RequestMatcher {
        boolean matches(Request request);
    }

    /**
     * Every thread from one factory gets the same name, for example each network thread of queue 2
     * is named TBLoader-Network2.
     */
    private class NamedThreadFactory implements ThreadFactory {

        String threadName;

        NamedThreadFactory(String threadName) {
            this.threadName = threadName;
        }

        @Override
        public Thread newThread(Runnable target) {
            Thread result = new Thread(target, threadName);
            result.setPriority(Thread.NORM_PRIORITY);
            return result;
        }
    }
}
