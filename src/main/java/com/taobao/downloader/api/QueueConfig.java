/*
 * Holds the queue-wide defaults that a request queue applies to each request that leaves a setting
 * empty: pool size, stop permission, cache directory, network type, auto-resume flag, name
 * resolver, retry policy and connection class. Builder starts from working defaults, and its
 * setters ignore out-of-range, empty or null input, so build() returns a config whose object
 * fields are all non-null and whose pool size is within 1..10. Fields are package-private so
 * RequestQueue reads and rewrites them directly. After building, normalizeThreadPoolSize and
 * ensureCachePath must be called once a context exists, which RequestQueue does in its
 * constructor.
 */
package com.taobao.downloader.api;

import android.os.Environment;
import android.text.TextUtils;

import com.taobao.downloader.impl.DefaultConfig;
import com.taobao.downloader.impl.DownloaderContext;
import com.taobao.downloader.impl.FileNameResolver;
import com.taobao.downloader.impl.HttpConnection;
import com.taobao.downloader.spi.Connection;
import com.taobao.downloader.spi.NameResolver;
import com.taobao.downloader.spi.NetworkConfig;

import java.io.File;

/**
 * request queue 基本参数配置
 */
public class QueueConfig {

    /**
     * Used both as the Builder's starting size and as the fallback when a size is out of range.
     */
    private static final int DEFAULT_THREAD_POOL_SIZE = 3;
    private static final int MAX_THREAD_POOL_SIZE = 10;

    /**
     * Not read anywhere in this class.
     */
    private static final String NET_CONNECTION_CLASS_NAME = "com.taobao.downloader.adapter.network.TBNetConnection";

    //线程池并发数
    int threadPoolSize;

    //是否允许 queue 关闭，关闭后，loader 的所有 req 都无法正常加入、运行；默认为 true
    boolean allowStop;

    //下载缓存目录
    String cachePath;

    //请求下载的网络类型（wifi、mobile）
    Request.Network network;

    //因网络受限而暂停的 req，在网络切换为 wifi 时是否自动恢复
    boolean autoResumeLimit;

    //文件名生成策略
    NameResolver nameGenerator;

    //网络重试策略
    NetworkConfig retryPolicy;

    //网络下载实现类
    Class<? extends Connection> netConnectionClass;


    /**
     * Private, so instances come only from Builder.build().
     */
    private QueueConfig() {
    }

    /**
     * Repairs a size written directly into the field, bypassing Builder's check, such as the one
     * set by RequestQueue's deprecated int constructor. For example 0 or 11 becomes 3, while 10
     * stays.
     */
    void normalizeThreadPoolSize() {
        if (threadPoolSize <= 0 || threadPoolSize > MAX_THREAD_POOL_SIZE) {
            threadPoolSize = DEFAULT_THREAD_POOL_SIZE;
        }
    }

    /**
     * Needs DownloaderContext.context to be set first, so it throws if called before a context is
     * supplied. An explicitly set cachePath is left untouched.
     */
    void ensureCachePath() {
        if (DownloaderContext.context == null) {
            throw new RuntimeException("context is null");
        }

        //cache 路径为空，使用系统默认 cache 路径
        if (TextUtils.isEmpty(cachePath)) {
            // External storage is preferred only when it is mounted and getExternalFilesDir
            // returns a directory; otherwise cachePath stays empty and the next check takes over.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File externalFilesDir = DownloaderContext.context.getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    cachePath = externalFilesDir.getAbsolutePath();
                }
            }

            // Internal app files directory is the last fallback, so the path is never left empty
            // after this method.
            if (TextUtils.isEmpty(cachePath)) {
                cachePath = DownloaderContext.context.getFilesDir().getAbsolutePath();
            }
        }
    }

    @Override
    public String toString() {
        // Dereferences retryPolicy and netConnectionClass, which Builder never leaves null.
        return "QueueConfig{"
                + "threadPoolSize=" + threadPoolSize
                + ", allowStop=" + allowStop
                + ", cachePath='" + cachePath + '\''
                + ", network=" + network
                + ", autoResumeLimitReq=" + autoResumeLimit
                + ", retryPolicy=" + "'" + retryPolicy.getRetryCount()
                + "-" + retryPolicy.getConnectTimeout() + "-" + retryPolicy.getReadTimeout() + "'"
                + ", netConnection=" + netConnectionClass.getSimpleName()
                + '}';
    }

    /**
     * Every setter returns this for chaining and silently keeps the current value when its
     * argument is rejected.
     */
    public static class Builder {
        private int threadPoolSize;
        private boolean allowStop;
        private String cachePath;
        private Request.Network network;
        private boolean autoResumeLimit;
        private NameResolver nameGenerator;
        private NetworkConfig retryPolicy;
        private Class<? extends Connection> netConnectionClass;

        public Builder() {
            this.threadPoolSize = DEFAULT_THREAD_POOL_SIZE;
            this.allowStop = true;
            this.cachePath = "";
            this.network = Request.Network.MOBILE;
            this.autoResumeLimit = false;
            this.nameGenerator = new FileNameResolver();
            this.retryPolicy = new DefaultConfig();
            this.netConnectionClass = HttpConnection.class;
        }

        /**
         * queue 支持的最大线程并发数
         */
        public Builder setThreadPoolSize(int threadPoolSize) {
            // Sizes outside 1..10 are ignored rather than clamped, so setThreadPoolSize(20) keeps
            // the previous value, normally 3.
            if (threadPoolSize > 0 && threadPoolSize <= MAX_THREAD_POOL_SIZE) {
                this.threadPoolSize = threadPoolSize;
            }
            return this;
        }

        /**
         * 是否允许停止 queue；默认允许
         */
        public Builder setAllowStop(boolean allowStop) {
            this.allowStop = allowStop;
            return this;
        }

        /**
         * 设置 cache path，将 req 下载的文件存放于指定目录中
         */
        public Builder setCachePath(String cachePath) {
            // An empty or null path keeps the current one; the default "" is later replaced by
            // ensureCachePath.
            if (!TextUtils.isEmpty(cachePath)) {
                this.cachePath = cachePath;
            }
            return this;
        }

        public Builder setAutoResumeLimit(boolean autoResumeLimit) {
            this.autoResumeLimit = autoResumeLimit;
            return this;
        }

        /**
         * 设置 req 默认支持的 network 类型，未设置 req.network 时生效
         */
        public Builder setNetwork(Request.Network network) {
            if (network != null) {
                this.network = network;
            }
            return this;
        }

        /**
         * 设置 req 默认 name 生成策略
         */
        public Builder setNameGenerator(NameResolver nameGenerator) {
            if (nameGenerator != null) {
                this.nameGenerator = nameGenerator;
            }
            return this;
        }

        /**
         * 设置 req 默认 retry 策略
         */
        public Builder setRetryPolicy(NetworkConfig retryPolicy) {
            if (retryPolicy != null) {
                this.retryPolicy = retryPolicy;
            }
            return this;
        }

        /**
         * 设置 req 默认的网络下载实现类
         */
        public Builder setNetConnectionClass(Class<? extends Connection> netConnectionClass) {
            if (netConnectionClass != null) {
                this.netConnectionClass = netConnectionClass;
            }
            return this;
        }

        /**
         * Copies references, so configs built from one Builder share the same resolver and policy
         * objects.
         */
        public QueueConfig build() {
            QueueConfig config = new QueueConfig();
            config.threadPoolSize = threadPoolSize;
            config.allowStop = allowStop;
            config.cachePath = cachePath;
            config.network = network;
            config.autoResumeLimit = autoResumeLimit;
            config.nameGenerator = nameGenerator;
            config.retryPolicy = retryPolicy;
            config.netConnectionClass = netConnectionClass;
            return config;
        }
    }
}
