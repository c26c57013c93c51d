/*
 * Integer codes for the legacy API: option modes and bit flags, file types, network types, a
 * default thread count, priorities and request status values.
 */
package com.taobao.downloader.legacy;

/**
 * 常规
 */
@Deprecated
public interface DownloadConstants {
    /////////////////////////////////   Option items.  /////////////////////////////////
    int MODE_DEFAULT = 0;
    /**
     * single thread mode
     */
    int MODE_SINGLE = 1 << 0;

    int FLAG_NONE = 0;
    /**
     * Flags are single bits meant to be OR-ed together; FLAG_RESUME | FLAG_CACHE is 3.
     */
    int FLAG_RESUME = 1 << 1;
    int FLAG_CACHE = 1 << 0;

    int TYPE_FILE = 1 << 1;
    int TYPE_DIRECTORY = 1 << 0;

    int NETWORK_ANY = 0;
    int NETWORK_WIFI = 1 << 0;
    /**
     * CELLULAR and MOBILE share the value 2, so the two cannot be told apart.
     */
    int NETWORK_CELLULAR = 1 << 1;
    int NETWORK_MOBILE = 1 << 1;
    int NETWORK_ETHERNET = 1 << 2;

    /////////////////////////////////   Default options.  /////////////////////////////////
    int DEFAULT_THREAD_COUNT = 7;
    /**
     * These span the 0 to 20 range of RequestOptions2.priority, whose default of 10 equals
     * PRIORITY_NORMAL.
     */
    int PRIORITY_LOW = 0;
    int PRIORITY_NORMAL = 10;
    int PRIORITY_HIGH = 20;

    /////////////////////////////////  Request status.  /////////////////////////////////
    // running
    int START = 1;
    /**
     * Status values: -1 failed, 0 normal (the same value as STOP), 1 START and 2 canceled.
     */
    int STATUS_FAILED = -1;
    /**
     * normal
     */
    int STATUS_NORMAL = 0;
    /**
     * canceled.
     */
    int STATUS_CANCELED = 2;
    /**
     * stop
     */
    int STOP = 0;

}
