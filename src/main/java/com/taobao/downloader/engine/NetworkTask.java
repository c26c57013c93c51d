/*
 * Runs one Request. It signals the start, performs the download through a new LoaderEngine, sets a
 * final status and calls finish, then fills a download statistics record for completed or failed
 * runs. Task order comes from the requests' own comparison.
 */
package com.taobao.downloader.engine;

import com.taobao.downloader.api.Request;
import com.taobao.downloader.util.DownloadLog;
import com.taobao.downloader.util.IoUtils;
import com.taobao.downloader.util.LoaderException;
import com.taobao.downloader.util.DownloadMonitor.DownloadStat;

import java.net.URL;

/**
 * 网络任务
 */

public class NetworkTask implements Comparable<NetworkTask>, Runnable{
    private static final String TAG = "NetworkTask";

    private final Request request;

    public NetworkTask(Request request) {
        this.request = request;
    }

    @Override
    public void run() {
        // 执行网络请求
        try {
            if(DownloadLog.isLoggable(1)){
                DownloadLog.i(TAG,"run start", request.getCacheKey());
            }
            request.listener.onStart();

            // perform request
            new LoaderEngine().performRequest(request);

            // performRequest also returns normally when the request stops, so the status decides
            // the outcome. STARTED means success; PAUSED or CANCELED are finished without a status
            // change; any other status is not finished here.
            if (request.getStatus() == Request.Status.STARTED) {
                request.setStatus(Request.Status.COMPLETED);
                request.finish();
            } else if (request.getStatus() == Request.Status.PAUSED || request.getStatus() == Request.Status.CANCELED) {
                request.finish();
            }

            if(DownloadLog.isLoggable(1)){
                DownloadLog.i(TAG,"run end", request.getCacheKey(), "status",request.getStatus());
            }
        } catch (LoaderException e) {
            e.printStackTrace();
            DownloadLog.e(TAG,"run fail", request.getCacheKey(), "errorCode", e.getErrorCode(), "errorMsg", e.getMessage());

            request.getResult().errorCode = e.getErrorCode();
            // The error message is stored in the result's cachePath field.
            request.getResult().cachePath = e.getMessage();
            request.setStatus(Request.Status.FAILED);
            request.finish();
        }
        try{
            // Statistics are built only for completed or failed runs. A malformed URL or any other
            // error in this block is swallowed.
            if(request.getStatus() == Request.Status.COMPLETED || request.getStatus() == Request.Status.FAILED){
                final DownloadStat download = new DownloadStat();
                download.url = request.url;
                final URL url = new URL(request.url);
                download.host = url.getHost();
                download.isHttps = url.getProtocol().equals("https");
                download.failed = request.getStatus() == Request.Status.FAILED;
                download.size = IoUtils.formatSize(request.getResult().downloadSize);
                download.requestId = request.requestId;
                // downloadSize is the Content-Length of the last response, or -1 when it was
                // unknown, so it is clamped at 0.
                download.downloadSize = request.getResult().downloadSize > 0 ? request.getResult().downloadSize : 0;
                download.duration = System.currentTimeMillis() - request.getStartTime();
                // Speed is in KB/s (bytes per ms) with integer division: 5,000,000 bytes over
                // 4,500 ms gives 1111; a run under 1 ms counts as 1 ms.
                download.speed = download.downloadSize / Math.max(1, download.duration);
            }
        }catch (Throwable throwable){}
    }

    @Override
    public int compareTo(NetworkTask other) {
        // Order comes entirely from compareWith on the two requests.
        return this.request.compareWith(other.request);
    }
}
