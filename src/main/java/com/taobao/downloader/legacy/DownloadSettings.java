package com.taobao.downloader.legacy;

/**
 * configuration items.
 * 动态配置，只能配置常规的开关。
 *
 */
@Deprecated
public class DownloadSettings {
    /**
     * switch.
     */
    @Deprecated
    public Boolean enabled;

    /**
     * retry count.
     */
    @Deprecated
    public Integer maxRetry;

    /**
     * connection count in single task.
     */
    @Deprecated
    public Integer maxConnections;

    /**
     * download thread count.
     */
    @Deprecated
    public Integer threadCount;

    /**
     * Boxed fields stay null when unset, so an absent setting differs from zero or false.
     */
    public DownloadSettings(Integer threadCount) {
        this.threadCount = threadCount;
    }

    public DownloadSettings() {

    }
}
