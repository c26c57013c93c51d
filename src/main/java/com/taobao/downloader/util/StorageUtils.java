package com.taobao.downloader.util;

import java.io.File;

public class StorageUtils {

    /** Free bytes usable on the volume that holds path. */
    public static long getAvailableSize(String path) {
        return new File(path).getUsableSpace();
    }
}
