package com.calbetra.agileplugin.log;

/**
 * Where the plugin framework's log lines go, when the host sets one.
 */
public interface ILog {
    void d(String tag, String msg);

    void e(String tag, String msg, Throwable throwable);
}
