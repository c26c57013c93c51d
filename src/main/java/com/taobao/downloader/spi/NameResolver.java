/*
 * Maps a download URL to a storage file name; FileNameResolver implements it.
 */
package com.taobao.downloader.spi;

/**
 * 存储名称接口
 *
 */
public interface NameResolver {


    String resolveName(String url);
}
