/*
 * Timeouts and retry count for network requests; DefaultConfig returns fixed values.
 */
package com.taobao.downloader.spi;

/**
 * 配置接口
 *
 */
public interface NetworkConfig {
    int getConnectTimeout();

    int getReadTimeout();

    int getRetryCount();
}
