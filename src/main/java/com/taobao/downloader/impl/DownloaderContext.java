package com.taobao.downloader.impl;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * The application context the download queue works in.
 */
public class DownloaderContext {
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    /** A null context keeps the one set before. */
    public static void setContext(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }
}
