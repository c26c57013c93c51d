package com.calbetra.agileplugin.utils;

import java.io.Closeable;

public class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        com.taobao.downloader.util.IoUtils.close(closeable);
    }
}
