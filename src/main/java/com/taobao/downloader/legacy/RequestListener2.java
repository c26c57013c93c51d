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
     * Callbacks do nothing when listener is null. batchMode is set by the batch subclass.
     */
    Request request;
    boolean batchMode = false;
    LegacyDownloader listener;
    private boolean sequential = false;

    /**
     * Binds to one request; the request's url serves as its cache id.
     */
    public RequestListener2(Request owner, boolean sequential, LegacyDownloader listener) {
        this.request = owner;
        this.sequential = sequential;
        this.listener = listener;
    }

    @Override
    public void onStart() {
        if (listener != null) {
            String cacheId = request.url;
        }
    }

    @Override
    public void onProgress(long finished, long total) {


    }

    @Override
    public void onCompleted(boolean fromCache, long totalSize, String cachePath) {
        if (listener != null) {
            String cacheId = request.url;
        }
    }

    @Override
    public void onPaused(boolean isNetworkLimit) {
        if (listener != null) {
            // In sequential mode, a pause caused by a network limit returns early.
            if (sequential && isNetworkLimit) {
                RequestOptions2 options = new RequestOptions2();
                return;
            }
            if (!isNetworkLimit) {
                String cacheId = request.url;

            }
        }
    }

    @Override
    public void onCanceled() {
        if (listener != null) {
            String cacheId = request.url;
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (listener != null) {
            String cacheId = request.url;

        }
    }
}
