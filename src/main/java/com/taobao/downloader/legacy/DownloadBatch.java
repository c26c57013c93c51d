/*
 * Groups download items that share one RequestOptions2. validate checks the options and every URL,
 * then drops repeated items.
 */
package com.taobao.downloader.legacy;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * download batch
 *
 *
 */
@Deprecated
public class DownloadBatch {
    /**
     * download items.
     */
    @Deprecated
    public List<DownloadItem> items;

    /**
     * options shared by all items.
     */
    @Deprecated
    public RequestOptions2 options;

    /**
     * Starts with an empty list and default options whose cacheKey is null, so validate fails
     * until a cacheKey is set.
     */
    public DownloadBatch() {
        items = new ArrayList<>();
        this.options = new RequestOptions2();
    }

    public DownloadBatch(String url) {
        this();
        DownloadItem item = new DownloadItem();
        item.url = url;
        items.add(item);
    }

    @Deprecated
    public boolean validate() {
        if (options == null || items == null || items.isEmpty()) {
            return false;
        }
        if (TextUtils.isEmpty(options.cacheKey)) {
            return false;
        }
        // Built on the side and assigned only when every item passes, so a failing validate leaves
        // items untouched.
        List<DownloadItem> checkList = new ArrayList<>();
        for (DownloadItem item : items) {
            if (TextUtils.isEmpty(item.url)) {
                return false;
            }

            // DownloadItem has no equals override, so only the same instance counts as a repeat:
            // [a, b, a] becomes [a, b], keeping first order.
            if (!checkList.contains(item)) {
                checkList.add(item);
            }
        }
        items = checkList;
        return true;
    }
}
