package com.taobao.downloader.util;

/**
 * Statistics of finished downloads.
 */
public class DownloadMonitor {

    /** One finished download, as NetworkTask fills it. */
    public static class DownloadStat {
        public String url;
        public String host;
        public boolean isHttps;
        public boolean failed;
        /** downloadSize formatted for reading, e.g. "1.50MB". */
        public String size;
        public String requestId;
        public long downloadSize;
        public long duration;
        /** KB/s. */
        public long speed;
    }
}
