/*
 * Static logging front end over one DefaultLogger created at class load. Each level method
 * flattens the message and its details into one line with format and passes it to that logger, and
 * w and e also pull a trailing Throwable out of the details to pass separately. The long-named
 * methods (verbose through exception) only forward to the one-letter ones, and isPrintLog forwards
 * to isLoggable, which needs the logger to be both valid and loggable at the level.
 */
package com.taobao.downloader.util;

import com.taobao.downloader.impl.DefaultLogger;
import com.taobao.downloader.spi.Logger;

/**
 * The download queue's log: a message and its details (key, value, ... or a cache key), through
 * the Logger. Levels: 0 verbose, 1 debug, 2 info, 3 warn, 4 error.
 */
public class DownloadLog {
    private static final Logger logger = new DefaultLogger();

    /**
     * The level methods below never consult this check, so it is there for callers to use
     * themselves.
     */
    public static boolean isLoggable(int level) {
        return logger.isValid() && logger.isLoggable(level);
    }

    public static boolean isPrintLog(int level) {
        return isLoggable(level);
    }

    public static void v(String tag, String msg, Object... details) {
        logger.v(tag, format(msg, details));
    }

    public static void d(String tag, String msg, Object... details) {
        logger.d(tag, format(msg, details));
    }

    public static void i(String tag, String msg, Object... details) {
        logger.i(tag, format(msg, details));
    }

    public static void w(String tag, String msg, Object... details) {
        Throwable t = throwable(details);
        if (t == null) {
            logger.w(tag, format(msg, details));
        } else {
            logger.w(tag, format(msg, details), t);
        }
    }

    public static void e(String tag, String msg, Object... details) {
        Throwable t = throwable(details);
        if (t == null) {
            logger.e(tag, format(msg, details));
        } else {
            logger.e(tag, format(msg, details), t);
        }
    }

    public static void verbose(String tag, String msg, Object... details) {
        v(tag, msg, details);
    }

    public static void debug(String tag, String msg, Object... details) {
        d(tag, msg, details);
    }

    public static void info(String tag, String msg, Object... details) {
        i(tag, msg, details);
    }

    public static void warn(String tag, String msg, Object... details) {
        w(tag, msg, details);
    }

    public static void error(String tag, String msg, Object... details) {
        e(tag, msg, details);
    }

    public static void exception(String tag, String msg, Object... details) {
        e(tag, msg, details);
    }

    /**
     * Only the last detail counts: a Throwable anywhere else in the list is neither passed on here
     * nor printed by format.
     */
    private static Throwable throwable(Object[] details) {
        if (details != null && details.length > 0 && details[details.length - 1] instanceof Throwable) {
            return (Throwable) details[details.length - 1];
        }
        return null;
    }

    /**
     * Joins with single spaces and skips nulls and every Throwable, so msg "get" with details
     * ("key", 3, null, ex) gives "get key 3"; a null msg starts from an empty string.
     */
    static String format(String msg, Object[] details) {
        StringBuilder sb = new StringBuilder(msg == null ? "" : msg);
        if (details != null) {
            for (Object detail : details) {
                if (detail != null && !(detail instanceof Throwable)) {
                    sb.append(' ').append(detail);
                }
            }
        }
        return sb.toString();
    }
}
