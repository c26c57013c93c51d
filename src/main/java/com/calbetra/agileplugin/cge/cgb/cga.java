package com.calbetra.agileplugin.cge.cgb;

import com.alibaba.cloudgame.plugin.network.ErrorResponse;

import java.io.File;

/**
 * The result of a DownloaderHelper download: the file, or the error.
 */
public interface cga {
    void cgg(File file);

    void cgb(ErrorResponse error);
}
