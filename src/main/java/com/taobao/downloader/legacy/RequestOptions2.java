package com.taobao.downloader.legacy;

/**
 * Single request options.
 * Specify request options. All the request specific options are here.
 *
 *
 * @hide
 */
@Deprecated
public class RequestOptions2 {
    /**
     * file save directory.
     */
    @Deprecated
    public String saveDir;

    /**
     * file name. Not matter if you save the response into a file
     */
    @Deprecated
    public String fileName;

    /**
     * cache id. If you use a cache pool.Take care of that
     */
    @Deprecated
    public String cacheKey;

    /**
     * timeout. Default, connect timeout and socket timeout
     */
    @Deprecated
    public int timeout;

    /**
     * max network data speed
     */
    @Deprecated
    public int maxSpeed;

    /**
     * the title of notification.
     */
    @Deprecated
    public String title;

    /**
     * the description of notification.
     */
    @Deprecated
    public String description;

    /**
     * task priority.Range [0, 20], 0 indicates lowest priority.
     * <p>
     * Higher priority tasks are more likely processed first.
     */
    @Deprecated
    public int priority = 10;

    /**
     * retry count if failed
     */
    @Deprecated
    public int retryCount = 7;

    /**
     * max connections in single request
     */
    @Deprecated
    public int maxConnections = 2;

    /**
     * thread count in single request. Use only in Cellular network.
     * <b>Note:</b> every thread in a independent HTTP connection.
     */
    @Deprecated
    public int threadCount = 1;

    /**
     * after restart or crash, should task auto resume
     */
    @Deprecated
    public boolean autoResume = true;

    /**
     * network needs wifi
     */
    @Deprecated
    public boolean needsWifi = false;

    /**
     * Should task silent while download
     */
    @Deprecated
    public boolean silent;

    /**
     * if set notification, do not use task as a foreground task
     */
    @Deprecated
    public boolean foreground = false;

}
