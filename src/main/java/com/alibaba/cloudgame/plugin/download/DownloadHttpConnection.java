/*
 * Implements the downloader's Connection over HttpURLConnection and can send the request to an
 * address from the plugin manager's host resolver instead of the URL's host. open must run first:
 * it picks the URL, creates the connection, and sets headers, method and timeouts. writeBody and
 * addRequestProperty then add to the request before connect or the first read, because
 * HttpURLConnection refuses request changes once connected. connect reports the original and
 * rewritten URLs, with the response, to HttpMonitorReporter. read streams the body through a
 * lazily created buffer, and disconnect closes the stream and the connection.
 */
package com.alibaba.cloudgame.plugin.download;

import android.text.TextUtils;

import com.alibaba.cloudgame.ACGGamePaasService;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.plugin.httpclient.HttpMonitorReporter;
import com.taobao.downloader.engine.LoaderEngine;
import com.taobao.downloader.spi.Connection;
import com.taobao.downloader.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 使用HttpURLConnection实现下载网络连接
 */
public class DownloadHttpConnection implements Connection {
    private static final String TAG = "CGDownloaderHelper";

    private HttpURLConnection connection;
    private InputStream inputStream;
    private String originalUrl;
    private String targetUrl;
    private String requestMethod;

    @Override
    public void open(String method, String url, int connectionTimeout, int soTimeout, boolean followRedirects)
            throws IOException {
        originalUrl = url;
        URL parsedUrl = new URL(url);
        String host = parsedUrl.getHost();
        requestMethod = method;
        String resolvedHost = "";
        // With no plugin manager, or when it resolves nothing, resolvedHost stays empty and the
        // URL is used unchanged.
        if (ACGGamePaasService.getInstance().getCGPluginManager() != null) {
            //添加支持 ipv6
            resolvedHost = wrapIpv6Host(ACGGamePaasService.getInstance().getCGPluginManager().resolveHost(url));
        }
        if (TextUtils.isEmpty(resolvedHost)) {
            targetUrl = url;
            connection = (HttpURLConnection) parsedUrl.openConnection();

        } else {
            targetUrl = url.replaceFirst(host, resolvedHost);
            connection = (HttpURLConnection) new URL(targetUrl).openConnection();
        }
        LogUtil.e("openConnection", "targetUrl=" + targetUrl + ",url = " + url);
        // Once the host is replaced by an IP, the server certificate still names the original
        // domain, so the verifier ignores the connected hostname and checks the session against
        // host.
        if (parsedUrl.getProtocol().equals("https")){
            // 按原始域名校验证书
            ((HttpsURLConnection) connection).setHostnameVerifier(
                    (hostname, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session));
        }
        // The Host header keeps the original domain so the server sees the intended virtual host
        // even when targetUrl holds an IP.
        addRequestProperty("Host", parsedUrl.getHost());

        connection.setRequestMethod(method);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setConnectTimeout(connectionTimeout);
        connection.setReadTimeout(soTimeout);
        connection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public int read(byte[] content) throws IOException {
        // The response stream is opened on the first read only and reused afterwards, wrapped in a
        // buffer of the engine's BUFFER_SIZE.
        if (inputStream == null) {
            InputStream in = connection.getInputStream();
            if (null == in) {
                throw new IOException("getInputStream is null");
            }
            inputStream = new BufferedInputStream(in, LoaderEngine.BUFFER_SIZE);
        }
        return inputStream.read(content);
    }

    @Override
    public void writeBody(String contentType, byte[] bytes) throws IOException {
        DataOutputStream writer = null;

        if (!TextUtils.isEmpty(contentType)) {
            connection.addRequestProperty("Content-Type", contentType);
        }

        // A null or empty body skips output entirely and leaves a request without a body; the
        // writer is closed even if writing throws.
        if ((bytes != null) && (bytes.length > 0)) {
            connection.setDoOutput(true);
            writer = new DataOutputStream(connection.getOutputStream());
            try {
                writer.write(bytes);
                writer.flush();
            } finally {
                IoUtils.close(writer);
            }
        }
    }

    public static String wrapIpv6Host(String ip) {
        if (looksLikeIpAddress(ip)
                && ip.contains(":")//必须包含:
                && !ip.contains("[")) {//避免重复处理
            ip = String.format("[%s]", ip);
        }
        return ip;
    }

    public static boolean looksLikeIpAddress(final String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {//唯一需要注意的是不能根据分隔符.来判断，因为ipv6没有.
            char firstChar = str.charAt(0);//ipv4的第一个字一定是数字
            if (Character.isDigit(firstChar)) {
                return true;
            }
            if (str.contains(":")) {//ipv6一定包含:
                return true;
            }
        }
        return false;
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        connection.addRequestProperty(field, newValue);
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public String getHeaderField(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public void connect() throws IOException {
        connection.connect();
        // Reading the response code waits for the server's reply, so the report carries the actual
        // status and message.
        HttpMonitorReporter.reportRequest(originalUrl, targetUrl,
                connection.getResponseCode(), connection.getResponseMessage(), requestMethod);
    }

    @Override
    public void disconnect() {
        // Either field may still be null if open or read never ran; a failure while closing the
        // stream is ignored so that the connection is still disconnected.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Throwable ignored) {
            }
        }

        if (connection != null) {
            connection.disconnect();
        }

    }
}
