/*
 * Implements CompleteListener by only logging each callback through DownloadLog. Start is logged
 * at level 1, completion, pause and cancel at level 2, and progress at level 0, each behind a
 * level check; errors are logged unconditionally. Subclasses override callbacks to add behavior.
 */
package com.taobao.downloader.impl;

import com.taobao.downloader.spi.CompleteListener;
import com.taobao.downloader.util.DownloadLog;

/**
 * 默认listener，只输出日志。覆写增加自己的业务逻辑
 *
 */
public class DefaultEnListener implements CompleteListener {
    private static final String TAG = "DefEnListener";

    @Override
    public void onStart() {
        if (DownloadLog.isLoggable(1)) {
            DownloadLog.info(TAG, "onStart", null);
        }
    }

    @Override
    public void onCompleted(boolean fromCache, long elapsed, String cachePath) {
        if (DownloadLog.isLoggable(2)) {
            DownloadLog.verbose(TAG, "onCompleted", null, "fromCache", fromCache, "elapsed", elapsed, "cachePath", cachePath);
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
        // The percentage is computed before the level check, so it runs even when debug output is
        // off; finished 250 of total 1000 gives 25. total must be nonzero, since long division by
        // zero throws ArithmeticException.
        int progress = (int) (finished * 100 / total);
        if (DownloadLog.isLoggable(0)) {
            DownloadLog.debug(TAG, "onProgress", null, "progress", progress);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // No isLoggable guard, so every error reaches DownloadLog.
        DownloadLog.error(TAG, "onError", null, "code", errorCode, "msg", errorMsg);
    }
}
