/*
 * Sink for reporting statistics. Events carry a DownloadStat; messages, tags, details and metrics
 * carry strings or one double value. Each report has a type, and all but reportMessage also have a
 * module.
 */
package com.taobao.downloader.spi;

import com.taobao.downloader.util.DownloadMonitor;

/**
 * 上报接口
 *
 */
public interface StatsReporter {
    void reportEvent(String type, String module, DownloadMonitor.DownloadStat result);

    void reportMessage(String type, String name, String message);

    void reportTag(String type, String module, String name, String value);

    void reportDetail(String type, String module, String name, String key, String value);

    void reportMetric(String type, String module, String name, double value);
}
