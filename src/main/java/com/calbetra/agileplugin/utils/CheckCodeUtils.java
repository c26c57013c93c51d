package com.calbetra.agileplugin.utils;

import android.content.Context;

import com.taobao.downloader.util.HashUtils;

import java.io.File;

/**
 * Check codes of plugin APKs: the MD5 of the file, in hex.
 */
public class CheckCodeUtils {

    /** "" when the file cannot be read. */
    public static String getFileCheckCode(File file) {
        String md5 = HashUtils.md5OfFile(file);
        return md5 == null ? "" : md5;
    }

    public static String getApkCheckCode(Context context, String apkPath) {
        return apkPath == null ? "" : getFileCheckCode(new File(apkPath));
    }
}
