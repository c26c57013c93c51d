package com.calbetra.agileplugin.listener;

import com.alibaba.cloudgame.plugin.network.ErrorResponse;

import java.io.File;

/**
 * The result of a DownloaderHelper download: the file, or the error.
 */
public interface DownloadListener {
    void onDownloadSuccess(File file);

    void onDownloadFailure(ErrorResponse error);
}
