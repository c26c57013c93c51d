/*
 * Builds a storage name from a URL. It takes the URL's hash and appends the text after the last
 * dot, but only when that dot lies in the final path segment and the tail is short.
 */
package com.taobao.downloader.impl;

import android.text.TextUtils;

import com.taobao.downloader.spi.NameResolver;
import com.taobao.downloader.util.HashUtils;

/**
 * 默认的文件名实现：使用URL哈希加扩展名
 *
 */
public class FileNameResolver implements NameResolver {
    /**
     * 扩展名最大长度限制
     */
    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String resolveName(String url) {
        return getName(url);
    }

    public static String getName(String url) {
        String name = HashUtils.hash(url);
        String extension = "";
        //后缀
        int dotPos = url.lastIndexOf('.');
        int slashPos = url.lastIndexOf('/');
        // dotPos + 6 > length keeps tails of at most four characters. "h/f.apk" gives hash.apk,
        // "h/f.apk?x=1" gives no extension, and "h/f." yields an empty tail, so only the hash.
        if (dotPos != -1 && dotPos > slashPos && dotPos + 2 + MAX_EXTENSION_LENGTH > url.length()) {
            extension = url.substring(dotPos + 1, url.length());
        }
        if (TextUtils.isEmpty(extension)) {
            return name;
        } else {
            return name + "." + extension;
        }
    }
}
