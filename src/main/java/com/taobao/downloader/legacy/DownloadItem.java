/*
 * Plain data for one legacy download entry: name, URL, size and md5, set through public fields or
 * the URL constructor. There is no equals or hashCode override, so collections compare items by
 * identity.
 */
package com.taobao.downloader.legacy;

/**
 * bundle item
 *
 */
@Deprecated
public class DownloadItem {
    /**
     * bundle name.
     */
    @Deprecated
    public String name;

    /**
     * bundle URL
     */
    @Deprecated
    public String url;

    /**
     * unused now.
     */
    @Deprecated
    public long size;

    /**
     * md5 of bundle
     */
    @Deprecated
    public String md5;

    public DownloadItem() {
    }

    public DownloadItem(String url) {
        this.url = url;
    }

    /**
     * Prints url, size, md5 and name for logs.
     */
    @Override
    public String toString() {
        return "Item{" +
                "url='" + url + '\'' +
                ", size=" + size +
                ", md5='" + md5 + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
