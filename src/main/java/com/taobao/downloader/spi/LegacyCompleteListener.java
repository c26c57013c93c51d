/*
 * Older completion callback variant that reports no cache path.
 */
package com.taobao.downloader.spi;

/**
 * 完成回调
 */
@Deprecated
public interface LegacyCompleteListener extends DownloadListener {
    void onCompleted(boolean fromCache, long elapsed);
}
