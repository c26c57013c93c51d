/*
 * Downloads one request into a temporary file in the cache directory, verifies it and renames it
 * to the target file. performRequest loops over attempts. Each attempt clears the old target,
 * makes sure the directory exists and names a temp file from an MD5 of the request description.
 * getConnection then opens the connection, sends a Range header based on the temp file's length,
 * and records the offset and sizes in the request's result. saveData appends the body, and the
 * file's length and MD5 are checked before the rename. The tempFile field carries the temp file
 * between these methods and is set by performRequest before getConnection runs. Every failure is a
 * LoaderException code, and all codes except -12 and -13 are retried up to the handler's retry
 * count with a 500 ms pause.
 */
package com.taobao.downloader.engine;

import android.text.TextUtils;

import com.taobao.downloader.api.ReqQueueReceiver;
import com.taobao.downloader.api.Request;
import com.taobao.downloader.impl.DownloadResponse;
import com.taobao.downloader.impl.HttpConnection;
import com.taobao.downloader.spi.Connection;
import com.taobao.downloader.util.DownloadLog;
import com.taobao.downloader.util.HashUtils;
import com.taobao.downloader.util.IoUtils;
import com.taobao.downloader.util.LoaderException;
import com.taobao.downloader.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 网络引擎，负责下载数据，以及校验数据
 */

public class LoaderEngine {

    private static final String TAG = "LoaderEngine";

    /**
     * Size in bytes of the buffer saveData allocates on each call: 32 * 1024 = 32,768. It is
     * public and not final, so other code can change it before a download starts.
     */
    public static int BUFFER_SIZE = 32 * 1024;
    private static final int HTTP_OK = 200;
    private static final int HTTP_PARTIAL_CONTENT = 206;
    private static final int HTTP_RANGE_NOT_SATISFIABLE = 416;

    /**
     * Temp file of the request now being downloaded. It is set on each pass of performRequest's
     * loop, may be deleted by getConnection, and is read again by the final checks.
     */
    private File tempFile;

    LoaderEngine() {
    }

    /**
     * Returns normally both after a successful rename and when the request is stopped, so callers
     * must read the request status to tell the two apart. When retries run out it throws the last
     * LoaderException.
     */
    void performRequest(Request req) throws LoaderException {
        LoaderException ex;
        // Counts failed attempts. With a retry count of 2, the first failure gives 1 and the
        // second gives 2, and both are retried; the third gives 3 and is thrown, so at most three
        // attempts run.
        int retryNum = 0;// 重试次数
        // 2. 执行网络请求
        while (true) {
            try {
                // 判断是否在循环中停止或者取消
                if (checkStopOrCancel(req)) {
                    DownloadLog.d(TAG,"performRequest break", req.getCacheKey());
                    // Returns without error. If the network rule paused the request, its status is
                    // already PAUSED.
                    return;
                }

                // 删除目标文件
                final File destinationFile = new File(req.cachePath, req.name);
                // The old target is removed before every attempt, so a failed download leaves
                // nothing under the final name.
                if (destinationFile.exists()) {
                    destinationFile.delete();
                }

                // 创建路径目录
                final File cachePathFile = new File(req.cachePath);
                if (cachePathFile.exists()) {
                    if (!cachePathFile.isDirectory()) {
                        DownloadLog.d(TAG,"performRequest break", req.getCacheKey(), "reason", "cachePath is not directory");
                        // -13 means the cache directory is unusable. Further down it is thrown at
                        // once without a retry, since another attempt would meet the same
                        // directory.
                        throw new LoaderException(-13, "cachePath is not directory");
                    }
                } else {
                    boolean mkdirsSuccess = cachePathFile.mkdirs();
                    if (!mkdirsSuccess) {
                        DownloadLog.d(TAG,"performRequest break", req.getCacheKey(), "reason", "cachePath mkdirs fail");
                        throw new LoaderException(-13, "cachePath mkdirs fail");
                    }
                }

                // 本次请求的临时文件：请求描述的md5 + .temp
                tempFile = new File(cachePathFile, HashUtils.md5(req.describe()) + ".temp");
                // The temp file's name depends only on the request description, so its contents
                // survive across attempts and runs, and its length becomes the resume offset. A
                // failure to create it is only logged.
                if (!tempFile.exists()) {
                    try {
                        tempFile.createNewFile();
                    } catch (IOException e) {
                        DownloadLog.d(TAG,"performRequest", "fail create tempFile");
                    }
                }

                Connection connection = null;
                RandomAccessFile randomAccessFile = null;
                try {

                    if (DownloadLog.isLoggable(2)) {
                        DownloadLog.w(TAG,"performRequest start", req.getCacheKey(), "curRetryCount", retryNum);
                    }

                    // Opens the connection, sends headers and body, and checks the response code.
                    // It also fills the result's finishingSize, downloadSize and totalSize. Any
                    // error becomes a LoaderException.
                    connection = getConnection(req);

                    // 8. 完成连接，准备下载
                    final DownloadResponse res = req.getResult();

                    // getConnection may delete the temp file, for example on a 200 answer or when
                    // range is off, so the file is created again here.
                    if (!tempFile.exists()) {
                        try {
                            tempFile.createNewFile();
                        } catch (IOException e) {
                            DownloadLog.d(TAG,"performRequest", null, "fail create tempFile");
                        }
                    }
                    try {
                        // Mode rw creates the file if it is missing. saveData writes from the
                        // file's current end, so new bytes follow the resumed offset. An open
                        // failure is code -10.
                        randomAccessFile = new RandomAccessFile(tempFile, "rw");
                    } catch (FileNotFoundException e) {
                        throw new LoaderException(-10, e);
                    }
                    saveData(req, connection, randomAccessFile);
                    // When the request stopped mid-download, nothing is verified and the temp file
                    // is kept as it is for a later resume.
                    if (!req.isStopped()) {
                        final String md5 = HashUtils.md5OfFile(tempFile);
                        final long size = tempFile.length();
                        // An empty download fails with -8 and is retried like the other codes.
                        if (!tempFile.exists() || tempFile.length() <= 0) {
                            DownloadLog.d(TAG,"performRequest fail", req.getCacheKey(), "reason", "download file is empty.");
                            if (tempFile.exists()) tempFile.delete();
                            throw new LoaderException(-8, "download file is empty");
                        }
                        // An empty expected MD5 skips the hash check. The comparison ignores
                        // letter case.
                        final boolean isMD5Same = TextUtils.isEmpty(req.md5) || req.md5.equalsIgnoreCase(md5);
                        boolean isSizeSame;
                        // The expected size is the request size when non-zero, otherwise the
                        // response's total (resumed offset plus Content-Length) when auto-check is
                        // on. With neither, size is not checked.
                        if (req.size != 0) {
                            isSizeSame = req.size == size;
                        } else {
                            if (req.getAutoCheckSize()) {
                                isSizeSame = res.totalSize == size;
                            } else {
                                isSizeSame = true;
                            }
                        }

                        // On a mismatch the temp file is deleted, so the retry starts from zero
                        // rather than resuming from the bad bytes. The code is -11.
                        if (!isSizeSame || !isMD5Same) {
                            DownloadLog.d(TAG,"performRequest fail", req.getCacheKey(), "reason", "md5/size not match.", "req.md5", req.md5, "res.md5", md5, "req.size", req.size, "res.size", size, "res.contentLength", res.downloadSize);
                            if (tempFile.exists()) tempFile.delete();
                            throw new LoaderException(-11, "download file size or md5 not match");
                        }

                        // On success the result reports the final file length as both the finished
                        // size and the total size.
                        res.finishingSize = size;
                        res.totalSize = res.finishingSize;
                        res.md5 = md5;
                        res.fromCache = false;

                        if (DownloadLog.isLoggable(2)) {
                            DownloadLog.w(TAG,"performRequest success", req.getCacheKey(), "response", res);
                        }
                        // rename temp file to target file after download complete
                        if (!tempFile.renameTo(destinationFile)) {
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }
                            throw new LoaderException(-9, "temp file rename to target file");
                        }

                    }
                    return;
                } catch (LoaderException e) {
                    DownloadLog.error(TAG,"performRequest fail", req.getCacheKey(), e);
                    throw e;
                } catch (Throwable throwable) {
                    DownloadLog.error(TAG,"performRequest fail", req.getCacheKey(), throwable);
                    throw new LoaderException(-1, throwable);
                }finally {
                    // Runs on success, failure and stop alike, so each attempt releases its file
                    // handle and connection before any retry.
                    IoUtils.close(randomAccessFile);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } catch (LoaderException e) {
                ex = e;
            }
            // retry if set
            if (ex.getErrorCode() == -12 || ex.getErrorCode() == -13) {
                // Code -12 (not enough free storage for the body) and code -13 (unusable cache
                // directory) fail at once. Every other code goes on to the retry count, including
                // HTTP status codes such as 404.
                throw ex;
            }
            retryNum++;
            if (retryNum <= req.responseHandler.getRetryCount()) {
                // Resets the shared result before the next attempt and then waits 500 ms. An
                // interrupt only ends the wait early and is swallowed.
                req.getResult().reset();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignore) {
                }
            } else {
                throw ex;
            }
        }
    }

    /**
     * Creates the connection object, opens it, sets the Range and custom headers, writes the body,
     * connects and checks the response code. On return, the result holds finishingSize (the resume
     * offset), downloadSize (Content-Length, or -1) and totalSize.
     */
    private Connection getConnection(Request request) throws LoaderException {
        // 3. create net connection
        Connection connection = null;
        try {
            // Falls back to HttpConnection whenever the handler class cannot be instantiated. This
            // includes a null handlerClass, whose NullPointerException is caught below.
            connection = request.handlerClass.newInstance();
            if(connection == null){
                DownloadLog.d(TAG,"getConnection", request.getCacheKey(), "use default HurlNetConnection");
                connection = new HttpConnection();
            }
        } catch (Throwable throwable) {
            DownloadLog.error(TAG, "getConnection", request.getCacheKey(), throwable);
            DownloadLog.d(TAG,"getConnection", request.getCacheKey(), "use default HurlNetConnection");
            connection = new HttpConnection();
        }

        if (DownloadLog.isLoggable(0)) {
            DownloadLog.v(TAG,"getConnection", request.getCacheKey(), "connection.type", connection.getClass().getSimpleName());
        }

        // 4. open connection ,netConnect open 真正的开始网络请求连接
        try {
            // A null httpMethod means GET. An open failure is code -4.
            String method = request.httpMethod == null ? Request.Method.GET.name(): request.httpMethod.name();
            connection.open(method, request.url, request.responseHandler.getConnectTimeout(), request.responseHandler.getReadTimeout(),request.autoResume);
        } catch (IOException e) {
            throw new LoaderException(-4, e);
        }


        // 5. 添加header, support_range
        if (request.getSupportRange()) {
            // Example: with request.size 50,000 and a 30,000-byte temp file, the header is
            // bytes=30000-. If the temp file already holds 50,000 bytes or more, it is deleted and
            // bytes=0- is sent.
            long startOffset = 0;
            if (tempFile.exists()) {
                startOffset = tempFile.length();
                if (request.size != 0 && startOffset >= request.size) {
                    tempFile.delete();
                    startOffset = 0;
                }
            }
            request.getResult().finishingSize = startOffset;
            String range = "bytes=" + startOffset + "-";
            if (DownloadLog.isLoggable(2)) {
                DownloadLog.w(TAG,"getConnection", request.getCacheKey(), "Range", range);
            }
            connection.addRequestProperty("Range", range);
        } else {
            DownloadLog.d(TAG,"getConnection", request.getCacheKey(), "not need Range download");
            // Without range support a partial file cannot be resumed, so it is deleted.
            // performRequest creates it again, empty.
            if (tempFile.exists()) tempFile.delete();
        }
        if (request.headers != null) {
            for (final String key : request.headers.keySet()) {
                // Header entries with an empty key are skipped.
                if (!TextUtils.isEmpty(key)) {
                    connection.addRequestProperty(key, request.headers.get(key));
                }
            }
        }

        // 6. write post data
        try {
            // A body write error is code -5, a connect error is -6 and an error reading the
            // response code is -2, and performRequest retries all three.
            connection.writeBody(request.body, request.bodyBytes);
        } catch (IOException e) {
            throw new LoaderException(-5, e);
        }

        // 7. 连接远程地址
        try {
            connection.connect();
        } catch (IOException e) {
            throw new LoaderException(-6, e);
        }
        // 9. get response code
        int responseCode = 0;
        try {
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            throw new LoaderException(-2, e);
        }

        if (DownloadLog.isLoggable(1)) {
            DownloadLog.i(TAG,"getConnection", request.getCacheKey(), "responseCode", responseCode);
        }

        // 10. 检查响应结果
        if (responseCode == HTTP_PARTIAL_CONTENT) {
            // 支持部分下载
            if (DownloadLog.isLoggable(1)) {
                DownloadLog.i(TAG,"getConnection", request.getCacheKey(), "support Range download");
            }
        } else if (responseCode == HTTP_OK) {
            // 支持整包下载
            if (tempFile.exists()) tempFile.delete();// 服务器返回200， 说明不用断点了，要把续传的上一次的临时文件删除
            // A 200 answer carries the whole file, so the partial file and the offset are dropped.
            // Range is also switched off on the request itself, which stays off for later retries.
            request.getResult().finishingSize = 0;
            if (request.getSupportRange()) {
                DownloadLog.d(TAG,"getConnection", request.getCacheKey(), "not support Range download");
            }
            request.setSupportRange(false);
        } else {// 其他响应码视为错误
            // Any other status is thrown with the status itself as the error code, so it is
            // retried. On 416 the stale temp file is deleted first, so the retry starts from zero.
            if (responseCode == HTTP_RANGE_NOT_SATISFIABLE) {
                if (tempFile.exists()) tempFile.delete();// 416说明断点无效，删除临时文件
            }
            throw new LoaderException(responseCode, "connection responseCode error:" + responseCode);
        }

        // 总大小会因为服务器返回了gzip或者chunk而计算错误
        long size = -1;
        final String contentLengthStr = connection.getHeaderField("Content-Length");//gzip和chunk情况下不一定存在此字段
        // When auto size check is on, a missing Content-Length fails with -40, since the final
        // size could not be compared.
        if(TextUtils.isEmpty(contentLengthStr) && request.getAutoCheckSize()){
            throw new LoaderException(-40,"not exist Content-Length");
        }
        // A non-numeric or overflowing value leaves size at -1.
        if (!TextUtils.isEmpty(contentLengthStr) && TextUtils.isDigitsOnly(contentLengthStr)) {
            try {
                size = Long.valueOf(contentLengthStr);
            } catch (Exception e) {
            }
        }
        request.getResult().downloadSize = size;
        final String contentRange = connection.getHeaderField("Content-Range");
        if (DownloadLog.isLoggable(1)) {
            DownloadLog.i(TAG,"getConnection", request.getCacheKey(), "Content-Length", contentLengthStr, "Content-Range", contentRange);
        }
        if("gzip".equals(connection.getHeaderField("Content-Encoding"))){
            DownloadLog.d(TAG,"getConnection", request.getCacheKey(), "final zip file as Content-Encoding=gzip");
        }
        // An unknown length (-1) or zero skips the storage check.
        if (size <= 0) {
            String transferEncoding = connection.getHeaderField("Transfer-Encoding");
            String contentEncoding = connection.getHeaderField("Content-Encoding");
            if (DownloadLog.isLoggable(1)) {
                DownloadLog.i(TAG,"getConnection perhaps already auto handle gzip, no onProgress callback.", request.getCacheKey(), "Transfer-Encoding", transferEncoding, "Content-Encoding", contentEncoding);
            }
        }else{
            long validstorageSize = StorageUtils.getAvailableSize(request.cachePath);
            // The remaining body size is compared with the free space in cachePath; if it is
            // larger, the attempt fails with -12, which is not retried.
            if (size > validstorageSize) {
                throw new LoaderException(-12, "connection Content-Length:" + size);
            }
        }
        final DownloadResponse res = request.getResult();
        if (request.getSupportRange()) {
            // With range, total = offset + remaining, e.g. 10,000 + 40,000 = 50,000; unknown (-1)
            // stays unknown.
            res.totalSize = size < 0 ? size : res.finishingSize + size;
        } else {
            res.totalSize = size;
        }
        return connection;
    }

    /**
     * Copies the body into the temp file in BUFFER_SIZE chunks until read returns 0 or less, or
     * until the request stops. Progress is reported only while totalSize is above 0, and it counts
     * on from the resume offset. An IOException while reading or writing is code -7.
     */
    private void saveData(Request request, Connection connection, RandomAccessFile randomAccessFile) throws LoaderException {
        FileChannel fc=null;
        try {
            fc = randomAccessFile.getChannel();
            // Moves to the current end of the file, so a resumed download appends after the bytes
            // it already holds.
            fc.position(randomAccessFile.length());
            final byte[] buf = new byte[BUFFER_SIZE];
            int read = 0;
            while (true) {
                if (checkStopOrCancel(request)) {
                    DownloadLog.d(TAG,"saveData break", request.getCacheKey());
                    break;
                }
                read = connection.read(buf);
                if (read > 0) {
                    fc.write(ByteBuffer.wrap(buf, 0, read));
                    if(request.getResult().totalSize > 0){
                        request.getResult().finishingSize += read;
                        request.listener.onProgress(request.getResult().finishingSize, request.getResult().totalSize);
                    }
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            throw new LoaderException(-7, e);
        } finally {
            // 关闭数据流
            IoUtils.close(fc);
        }
    }


    /**
     * If the request allows only WiFi and the receiver's current network is mobile, marks the
     * request paused with status PAUSED. Then it returns isStopped, which the download loops use
     * to decide whether to break.
     */
    private boolean checkStopOrCancel(final Request request) {
        if (request.network == Request.Network.WIFI && ReqQueueReceiver.currentNetwork == Request.Network.MOBILE) {
            DownloadLog.d(TAG,"checkReqStopOrCancel not allow in illegal network", request.getCacheKey(), "curNetwork", ReqQueueReceiver.currentNetwork, "request.network", request.network);
            request.setPaused(true);
            request.setStatus(Request.Status.PAUSED);
        }
        return request.isStopped();
    }
}
