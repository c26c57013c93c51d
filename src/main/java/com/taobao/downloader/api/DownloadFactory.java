/*
 * Keeps one process-wide RequestQueue, created and started by the first startDownloader call. The
 * SingletonHolder class is initialised only when getInstance first runs. getDownloader returns
 * null until startDownloader has run.
 */
package com.taobao.downloader.api;

import android.content.Context;

import com.taobao.downloader.util.DownloadLog;

public class DownloadFactory {
    private static final String TAG = "DLFactory";
    private RequestQueue downloader;

    private DownloadFactory() {
    }

    public static DownloadFactory getInstance() {
        return SingletonHolder.instance;
    }

    static class SingletonHolder {
        static DownloadFactory instance = new DownloadFactory();
    }

    /**
     * Synchronized so concurrent first calls build only one queue; later calls keep the first
     * config and only log a warning.
     */
    public synchronized void startDownloader(Context context, QueueConfig config) {
        if (downloader == null) {
            DownloadLog.info(TAG, "init", null);
            downloader = new RequestQueue(context, config);
            downloader.start();
        } else {
            DownloadLog.warn(TAG, "init fail as already complete", null);
        }
    }
    
    @Deprecated
    public void init(Context context) {
        startDownloader(context, null);
    }

    public RequestQueue getDownloader() {
        return downloader;
    }
}
