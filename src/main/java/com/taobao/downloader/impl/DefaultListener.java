/*
 * Logging-only listener for LegacyCompleteListener, whose onCompleted carries no cache path. Each
 * callback goes through DownloadLog behind the same level checks as the cache-path variant, and
 * errors go out unconditionally. Override callbacks to add behavior.
 */
package com.taobao.downloader.impl;

import com.taobao.downloader.spi.LegacyCompleteListener;
import com.taobao.downloader.util.DownloadLog;

/**
 * 默认listener，只输出日志。覆写增加自己的业务逻辑
 */
public class DefaultListener implements LegacyCompleteListener {
    private static final String TAG = "DefListener";

    @Override
    public void onStart() {
        if (DownloadLog.isLoggable(1)) {
            DownloadLog.info(TAG, "onStart", null);
        }
    }

    @Override
    public void onCompleted(boolean fromCache, long elapsed) {
        if (DownloadLog.isLoggable(2)) {
            DownloadLog.verbose(TAG, "onCompleted", null, "fromCache", fromCache, "elapsed", elapsed);
        }
    }

    @Override
    public void onPaused(boolean isNetworkLimit) {
        if (DownloadLog.isLoggable(2)) {
            DownloadLog.verbose(TAG, "onPaused", null, "isNetworkLimit", isNetworkLimit);
        }
    }

    @Override
    public void onCanceled() {
        if (DownloadLog.isLoggable(2)) {
            DownloadLog.verbose(TAG, "onCanceled", null);
        }
    }

    @Override
    public void onProgress(long finished, long total) {
        // Uses long math, then casts to int, so 50 of 200 gives 25. A zero total throws
        // ArithmeticException, so callers must pass a nonzero total.
        int progress = (int) (finished * 100 / total);
        if (DownloadLog.isLoggable(0)) {
            DownloadLog.debug(TAG, "onProgress", null, "progress", progress);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        DownloadLog.error(TAG, "onError", null, "code", errorCode, "msg", errorMsg);
    }
}
