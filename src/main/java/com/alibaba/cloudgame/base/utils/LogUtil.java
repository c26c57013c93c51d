package com.alibaba.cloudgame.base.utils;

import android.util.Log;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGTlogProtocol;

/**
 * The SDK's log: lines go to the host's registered CGTlogProtocol, else to the Android log.
 */
public class LogUtil {
    public static void i(String tag, String msg) {
        CGTlogProtocol tlog = CloudGameService.getService(CGTlogProtocol.class);
        if (tlog != null) {
            tlog.logi(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        CGTlogProtocol tlog = CloudGameService.getService(CGTlogProtocol.class);
        if (tlog != null) {
            tlog.loge(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }
}
