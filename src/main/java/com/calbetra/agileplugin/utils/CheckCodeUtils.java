package com.calbetra.agileplugin.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Check codes of plugin APKs: the MD5 of the file, in hex.
 */
public class CheckCodeUtils {

    /** "" when the file cannot be read. */
    public static String getFileCheckCode(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getApkCheckCode(Context context, String apkPath) {
        return apkPath == null ? "" : getFileCheckCode(new File(apkPath));
    }
}
