package com.taobao.downloader.legacy;

import com.taobao.downloader.api.Request;
import com.taobao.downloader.spi.CompleteListener;

/**
 * Listener bound to a single legacy request.
 *
 */
@Deprecated
public class RequestListener2 implements CompleteListener {
    /**
     * The callbacks do nothing here. batchMode is set by the batch subclass.
     */
    Request request;
    boolean batchMode = false;
    LegacyDownloader listener;
    private boolean sequential = false;

    /**
     * Binds to one request.
     */
    public RequestListener2(Request owner, boolean sequential, LegacyDownloader listener) {
        this.request = owner;
        this.sequential = sequential;
        this.listener = listener;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(long finished, long total) {


    }

    @Override
    public void onCompleted(boolean fromCache, long elapsed, String cachePath) {
    }

    @Override
    public void onPaused(boolean isNetworkLimit) {
    }

    @Override
    public void onCanceled() {
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
    }
}
