/*
 * Declares one no-argument start method for components that need starting.
 */
package com.taobao.downloader.spi;

public interface Startable {
    void start();
}
