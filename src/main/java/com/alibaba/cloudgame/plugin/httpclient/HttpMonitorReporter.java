package com.alibaba.cloudgame.plugin.httpclient;

import com.alibaba.cloudgame.service.event.CGGameEventUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each HTTP request the plugin makes on the gaming report chain.
 */
public class HttpMonitorReporter {

    /**
     * url is what the caller asked for, targetUrl where the connection went (a resolved address).
     */
    public static void reportRequest(String url, String targetUrl, int code, String message, String method) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("targetUrl", targetUrl);
        extra.put("method", method);
        CGGameEventUtil.reportMonitorChainGamingEvent("http", "request", url, null,
                String.valueOf(code), message, extra);
    }
}
