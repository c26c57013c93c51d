/*
 * Transport contract: open configures the request, headers and body come before connect, read
 * pulls response bytes, and disconnect releases everything.
 */
package com.taobao.downloader.spi;

import java.io.IOException;

/**
 * 网络接口协议
 *
 */
public interface Connection {
    /**
     * 初始化
     *
     * @param method
     * @param url
     */
    void open(String method, String url, int connectTimeout, int readTimeout, boolean followRedirects) throws IOException;


    void connect() throws IOException;

    /**
     * Fills the buffer and returns the count read; HttpConnection returns -1 at end of stream.
     */
    int read(byte[] buffer) throws IOException;

    int getResponseCode() throws IOException;

    String getHeaderField(String name);


    /**
     * 增加header
     *
     * @param key
     * @param value
     */
    void addRequestProperty(String key, String value);

    void writeBody(String contentType, byte[] payload) throws IOException;

    void disconnect();
}
