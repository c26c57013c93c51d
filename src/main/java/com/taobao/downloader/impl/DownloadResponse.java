/*
 * Mutable result holder for one download, with public fields written directly. reset returns it to
 * defaults so one instance can be reused between requests.
 */
package com.taobao.downloader.impl;

/**
 * 响应，可复用
 *
 *
 */
public class DownloadResponse {

    public int errorCode;
    /**
     * md5 of file
     */
    public String md5;
    /**
     * file total size
     */
    public long totalSize;
    public long downloadSize;
    public long finishingSize;
    public boolean fromCache;
    public String cachePath;

    /**
     * Clears the counters and md5, sets errorCode to 0, and sets cachePath to an empty string
     * rather than null.
     */
    public void reset() {
        errorCode = 0;
        cachePath = "";
        md5 = null;
        totalSize = 0;
        finishingSize = 0;
        downloadSize = 0;
        //默认使用cache
        fromCache = true;
    }

    @Override
    public String toString() {
        // errorCode and cachePath are left out of this text.
        return "Response{" +
                "md5='" + md5 + '\'' +
                ", totalSize=" + totalSize +
                ", finishingSize=" + finishingSize +
                ", downloadSize=" + downloadSize +
                ", fromCache=" + fromCache +
                '}';
    }
}
