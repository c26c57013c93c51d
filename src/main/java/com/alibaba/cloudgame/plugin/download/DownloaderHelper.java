/*
 * Wraps the downloader library to download a file by URL into a caller's directory. The
 * constructor starts the shared downloader with a queue config that uses DownloadHttpConnection
 * for network access, so it must run before download queues a request. download first fetches into
 * the app's private acgdownload directory under a name hashed from the URL. On completion it
 * copies the file to dir/fileName and reports through DownloadListener; if the private directory
 * can't be obtained, it downloads straight into dir. The delete helpers and clearDownloadDir
 * remove files and directory trees, including temporary files that download leaves behind.
 */
package com.alibaba.cloudgame.plugin.download;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.plugin.network.ErrorResponse;
import com.calbetra.agileplugin.listener.DownloadListener;
import com.taobao.downloader.api.Request;
import com.taobao.downloader.api.DownloadFactory;
import com.taobao.downloader.api.QueueConfig;
import com.taobao.downloader.spi.CompleteListener;
import com.taobao.downloader.spi.NetworkConfig;
import com.taobao.downloader.util.HashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloaderHelper {

    private final String downloadDirName = "acgdownload";
    private static final String TAG = "CGDownloaderHelper";

    /**
     * Resolved on the first download and null until then, which makes clearDownloadDir do nothing.
     */
    private String downloadDir;
    Context mContext;

    /**
     * Returns false when the file can't be deleted or the delete throws; the exception is only
     * printed.
     */
    public static boolean deleteFile(String sPath) {
        boolean deleted = false;
        File file = new File(sPath);
        try {
            deleted = file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deleted;
    }

    public void clearDownloadDir() {
        if (TextUtils.isEmpty(downloadDir)) {
            return;
        }

        deleteDirectory(downloadDir);
    }

    /**
     * Deletes depth first, with files and subdirectories going before the directory itself. It
     * stops at the first child that can't be deleted, leaves the directory in place and returns
     * false; a missing path or a plain file also gives false.
     */
    public static boolean deleteDirectory(String sPath) {
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }

        File dirFile = new File(sPath);
        if (dirFile.exists() && dirFile.isDirectory()) {
            boolean deleted = true;
            File[] filesArr = dirFile.listFiles();
            if (filesArr != null) {
                for (int index = 0; index < filesArr.length; ++index) {
                    if (filesArr[index].isFile()) {
                        deleted = deleteFile(filesArr[index].getAbsolutePath());
                        if (!deleted) {
                            break;
                        }
                    } else if (filesArr[index].isDirectory()) {
                        deleted = deleteDirectory(filesArr[index].getAbsolutePath());
                        if (!deleted) {
                            break;
                        }
                    }
                }
            }

            if (!deleted) {
                LogUtil.e(TAG,"删除目录失败！");
                return false;
            } else {
                if (dirFile.delete()) {
                    LogUtil.e(TAG,"删除目录" + sPath + "成功！");
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    public DownloaderHelper(Context context) {
        // The downloader is started here; download relies on it having been started before it adds
        // a request.
        DownloadFactory.getInstance().startDownloader(context, buildDownloadConfig());
        mContext = context;
    }


    /**
     * Returns the absolute path of the private acgdownload directory, or null if any step throws;
     * download then falls back to the target directory.
     */
    private String getDownloadDir(Context context) {
        try {
            File dir = context.getDir(downloadDirName, Context.MODE_PRIVATE);
            File downloadDirFile = new File(dir, "");
            if (!downloadDirFile.exists()) {
                downloadDirFile.mkdir();// 需要确保downloadDirFile的父目录已经存在了，否则是不会创建出来的。
            }
            return downloadDirFile.getAbsolutePath();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private QueueConfig buildDownloadConfig() {
        return new QueueConfig.Builder()
                .setAllowStop(false)
                .setAutoResumeLimit(true)
                .setNetConnectionClass(DownloadHttpConnection.class)
                .setNetwork(Request.Network.MOBILE)
                .setRetryPolicy(new NetworkConfig() {
                    // Requests in this queue get one retry and 20000 ms (20 s) connect and read
                    // timeouts.
                    @Override
                    public int getRetryCount() {
                        return 1;
                    }

                    @Override
                    public int getConnectTimeout() {
                        return 20000;
                    }

                    @Override
                    public int getReadTimeout() {
                        return 20000;
                    }
                })
                .build();
    }

    /**
     * 支持普通下载
     * 支持先缓存到临时目录，再拷贝到实际目录
     */
    public void download(String url, final String dir, final String fileName,
                         final DownloadListener callback) {

        //先缓存到临时目录，再拷贝到实际目录
        if (TextUtils.isEmpty(downloadDir)) {
            // While resolution keeps failing, it is tried again on each call.
            downloadDir = getDownloadDir(mContext);
        }
        // The temporary name depends only on the URL, so two downloads of the same URL write the
        // same file; the .apk suffix is fixed whatever fileName is.
        String downloadFileName = HashUtils.hash(url) + ".apk";
        // When downloadDir is empty the cache path is dir itself, so the file lands there under
        // the hashed name rather than fileName.
        Request request = new Request.Builder()
                .setUrl(url)
                .setUseCache(false)
                .setPriority(Request.Priority.IMMEDIATE)
                .setName(downloadFileName)
                .setCachePath(TextUtils.isEmpty(downloadDir) ? dir : downloadDir)
                .setNetwork(Request.Network.MOBILE)
                .setListener(new CompleteListener() {
                    @Override
                    public void onStart() {
                        LogUtil.e(TAG,"onStart");
                    }

                    @Override
                    public void onProgress(long completedSize, long totalSize) {
                        // Percent done, e.g. 512 of 2048 bytes gives 25; 0 while the total is unknown.
                        int downloadProgress = totalSize > 0 ? (int)(completedSize * 100 / totalSize) : 0;
                        LogUtil.e(TAG,url + " onProgress = " + downloadProgress);
                    }

                    @Override
                    public void onPaused(boolean paused) {
                    }

                    @Override
                    public void onCompleted(boolean fromCache, long elapsed, String filePath) {
                        // With no callback, completion is only ignored and no copy is made.
                        if (callback != null) {
                            LogUtil.e(TAG,"onCompleted:");
                            // An empty downloadDir means the file was already written into dir, so
                            // the library's path is reported as is.
                            if (TextUtils.isEmpty(downloadDir)) {
                                callback.onDownloadSuccess(new File(filePath));
                            } else {
                                String realPath = dir + File.separator + fileName;
                                LogUtil.e(TAG,"onCompleted:startcopy from:" + filePath + " to:" + realPath);
                                if (copyFile(filePath, realPath) != 0) {
                                    // A failed copy leaves no whole file at realPath.
                                    callback.onDownloadFailure(new ErrorResponse(-1, "copy to " + realPath + " failed"));
                                    return;
                                }
                                LogUtil.e(TAG,"onCompleted:endcopy");
                                // The temporary file is kept after copying; clearDownloadDir
                                // removes it.
                                callback.onDownloadSuccess(new File(realPath));
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (callback != null) {
                            // Library error codes and messages are passed to the listener
                            // unchanged.
                            callback.onDownloadFailure(new ErrorResponse(code, message));
                        }
                    }

                    @Override
                    public void onCanceled() {
                        if (callback != null) {
                            // Cancellation reaches the listener as a failure with code -55 and
                            // message downloadCancel.
                            callback.onDownloadFailure(new ErrorResponse(-55, "downloadCancel"));
                        }
                    }
                }).build();
        // add only queues the request; every outcome arrives later through the listener above.
        DownloadFactory.getInstance().getDownloader().add(request);
    }


    /**
     * Returns 0 on success and -1 if opening, reading or writing throws; try-with-resources closes
     * both streams either way, and an existing toFile is overwritten.
     */
    private int copyFile(String fromFile, String toFile) {
        try (InputStream fosfrom = new FileInputStream(fromFile);
             OutputStream fosto = new FileOutputStream(toFile)) {
            byte[] bt = new byte[1024];
            int c;
            // read returns -1 at end of file, which ends the loop; each pass copies up to 1024
            // bytes.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c); // 将内容写到新文件当中
            }

        } catch (Exception ex) {
            LogUtil.e(TAG, "copySdcardFile: toFile " + toFile + " ex  " + ex.getMessage());
            return -1;
        }
        return 0;
    }
}
