/*
 * Log sink for the download queue, with a validity check, a per-level check, a settable level, and
 * optional throwables on warnings and errors.
 */
package com.taobao.downloader.spi;

/**
 * Where the download queue's log lines go.
 */
public interface Logger {
    boolean isValid();

    boolean isLoggable(int level);

    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable throwable);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable throwable);

    void setLevel(int level);
}
