/*
 * Supplies constant network settings: connect and read timeouts of 10000 and a retry count of 2.
 * Each getter returns its constant, so these values never change at runtime.
 */
package com.taobao.downloader.impl;

import com.taobao.downloader.spi.NetworkConfig;

/**
 * 配置的缺省实现
 *
 */
public class DefaultConfig implements NetworkConfig {
    public static final int DEFAULT_CONNECT_TIMEOUT = 10000;
    public static final int DEFAULT_READ_TIMEOUT = 10000;
    private static final int DEFAULT_RETRY_COUNT = 2;

    @Override
    public int getConnectTimeout() {
        return DEFAULT_CONNECT_TIMEOUT;
    }

    @Override
    public int getReadTimeout() {
        return DEFAULT_READ_TIMEOUT;
    }

    @Override
    public int getRetryCount() {
        return DEFAULT_RETRY_COUNT;
    }
}
