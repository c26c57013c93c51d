/*
 * Connection implementation over HttpURLConnection. open builds and configures the connection and
 * must run first, because every other method except disconnect uses the field it sets. Headers and
 * body must be added before connect, getResponseCode or the first read, since HttpURLConnection
 * rejects request changes once connected. read opens the response stream lazily and reuses it;
 * disconnect closes that stream and then the connection.
 */
package com.taobao.downloader.impl;

import android.text.TextUtils;

import com.taobao.downloader.engine.LoaderEngine;
import com.taobao.downloader.spi.Connection;
import com.taobao.downloader.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection implements Connection {
    private HttpURLConnection connection;
    private InputStream inputStream;

    @Override
    public void open(String method, String url, int connectTimeout, int readTimeout, boolean followRedirects) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Turns off HTTP response caching, so each request goes to the server.
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setInstanceFollowRedirects(followRedirects);

    }

    @Override
    public int read(byte[] buffer) throws IOException {
        if (inputStream == null) {
            InputStream is = connection.getInputStream();
            if (is == null) {
                throw new IOException("getInputStream is null");
            }
            // Created once, with a buffer of LoaderEngine.BUFFER_SIZE, and reused by later reads,
            // which return -1 at end of stream.
            inputStream = new BufferedInputStream(is, LoaderEngine.BUFFER_SIZE);
        }
        return inputStream.read(buffer);
    }

    @Override
    public void writeBody(String contentType, byte[] payload) throws IOException {
        if (!TextUtils.isEmpty(contentType)) {
            connection.addRequestProperty("Content-Type", contentType);
        }
        if (payload != null && payload.length > 0) {
            // Must precede getOutputStream, which otherwise throws. A null or empty payload skips
            // the body entirely and only sets the Content-Type header.
            connection.setDoOutput(true);

            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            try {
                dos.write(payload);
                dos.flush();
            } finally {
                // Closing in finally releases the stream even when the write fails; the exception
                // still propagates to the caller.
                IoUtils.close(dos);
            }
        }
    }

    @Override
    public void addRequestProperty(String key, String value) {
        connection.addRequestProperty(key, value);
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public String getHeaderField(String key) {
        return connection.getHeaderField(key);
    }

    @Override
    public void connect() throws IOException {
        connection.connect();
    }

    @Override
    public void disconnect() {
        if (inputStream != null) {
            // Close errors are swallowed so the connection is still disconnected.
            try {
                inputStream.close();
            } catch (Throwable e) {
                //ignore
            }
        }
        // Null only when open was never called, so disconnect then does nothing.
        if (connection != null) {
            connection.disconnect();
        }
    }


}
