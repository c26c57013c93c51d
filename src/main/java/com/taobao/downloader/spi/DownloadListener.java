/*
 * Lifecycle callbacks for start, progress, pause, cancel and error, extended by both completion
 * listener interfaces.
 */
package com.taobao.downloader.spi;

/**
 * Listener
 *
 */
public interface DownloadListener {
    void onStart();

    void onProgress(long finished, long total);

    void onPaused(boolean isNetworkLimit);

    void onCanceled();

    void onError(int errorCode, String errorMsg);
}
