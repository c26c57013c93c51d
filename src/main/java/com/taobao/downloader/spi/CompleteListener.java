/*
 * Adds a completion callback carrying a cache flag, elapsed time and cache path.
 */
package com.taobao.downloader.spi;

/**
 * 完成回调
 *
 *
 */
public interface CompleteListener extends DownloadListener {
    void onCompleted(boolean fromCache, long elapsed, String cachePath);
}
