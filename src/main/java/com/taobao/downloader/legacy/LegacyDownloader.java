package com.taobao.downloader.legacy;

/**
 * Downloader interface.
 *
 *
 */
@Deprecated
public interface LegacyDownloader {

    /////////////////////////////////  APIs.  /////////////////////////////////

    /**
     * enqueue a new request.
     *
     * @param priority priority
     * @param options  request options
     * @param callback callback
     */
    @Deprecated
    void enqueue(int priority, RequestOptions2 options, Callback callback);

    @Deprecated
    void setPriorityLevel(int priorityLevel);


    @Deprecated
    void setForeground(boolean foreground);

    /**
     * dynamic add header
     *
     * @param name
     * @param value
     */
    @Deprecated
    void addHeader(String name, String value);

    /**
     * set extra value
     *
     * @param key  key
     * @param tag  消息标识
     * @param gray 百分比
     */
    @Deprecated
    void putExtra(String key, int tag, String gray);

    /**
     * switch
     *
     * @param key
     * @param on
     */
    @Deprecated
    void setSwitch(String key, boolean on);


    /**
     * downloader callback
     */
    @Deprecated
    interface Callback {
        /**
         * Reports only whether the request succeeded, with no error code or message.
         */
        void onResult(boolean success);
    }

}
