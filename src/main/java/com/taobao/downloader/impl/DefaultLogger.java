/*
 * Logger backed by android.util.Log that filters by a numeric threshold: isLoggable passes levels
 * at or above it. Only the two e methods write output; v, d, i and w discard their message.
 */
package com.taobao.downloader.impl;

import android.util.Log;

import com.taobao.downloader.spi.Logger;

/**
 * 缺省实现，使用Android Log打印
 *
 */
public class DefaultLogger implements Logger {
    /**
     * Threshold, default 1: isLoggable(0) is false, while isLoggable(1) and above are true.
     */
    int level = 1;

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isLoggable(int level) {
        return level >= this.level;
    }

    @Override
    public void v(String tag, String msg) {
    }

    @Override
    public void d(String tag, String msg) {
    }

    @Override
    public void i(String tag, String msg) {
    }

    @Override
    public void w(String tag, String msg) {

    }

    @Override
    public void w(String tag, String msg, Throwable throwable) {

    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    @Override
    public void setLevel(int level) {
        // Out-of-range values such as -1 or 7 become 5, the highest accepted threshold.
        if (level < 0 || level > 5) {
            level = 5;
        }
        this.level = level;
    }

}
