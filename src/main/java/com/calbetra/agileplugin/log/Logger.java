package com.calbetra.agileplugin.log;

import android.util.Log;

/**
 * The plugin framework's log: to the host's ILog when set, else to the Android log.
 */
public class Logger {
    private static volatile ILog log;

    public static void setLog(ILog iLog) {
        log = iLog;
    }

    public static void d(String tag, String msg) {
        ILog l = log;
        if (l != null) {
            l.d(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        ILog l = log;
        if (l != null) {
            l.e(tag, msg, throwable);
        } else {
            Log.e(tag, msg, throwable);
        }
    }
}
