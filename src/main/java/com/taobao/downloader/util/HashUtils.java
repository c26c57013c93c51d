/*
 * Computes MD5 digests as lowercase hex: strings are hashed over their UTF-8 bytes, files are
 * streamed through the digest in 8 KiB reads, and both share one digest factory and one hex
 * encoder. hash and getMd5 are plain aliases, and a file that cannot be read gives null instead of
 * an exception.
 */
package com.taobao.downloader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hex digests of strings and files.
 */
public class HashUtils {

    /** The name-safe hash of a URL. */
    public static String hash(String url) {
        return md5(url);
    }

    public static String md5(String text) {
        MessageDigest digest = md5Digest();
        return hex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The file's MD5, or null when it cannot be read. */
    public static String md5OfFile(File file) {
        MessageDigest digest = md5Digest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            return hex(digest.digest());
        } catch (IOException e) {
            return null;
        }
    }

    public static String getMd5(File file) {
        return md5OfFile(file);
    }

    private static MessageDigest md5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, and wrapping the failure
            // unchecked keeps checked exceptions out of every caller.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes exactly two lowercase digits, high nibble first, and the masks
            // drop sign extension: 0x0A gives "0a", and -1 gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
