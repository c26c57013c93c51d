package com.alibaba.cloudgame.base.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.cloudgame.base.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Analytics state of the SDK: a chain id per report chain, the arguments every report carries,
 * the server's timestamp offset, request ids and connectivity.
 */
public class CGAnalyticsService {
    public static final String SDK_VERSION = "1.0.0";

    private static final CGAnalyticsService INSTANCE = new CGAnalyticsService();

    private final Map<String, String> chainIds = new ConcurrentHashMap<>();
    private volatile Context context;
    private volatile String accessKey = "";
    private volatile long timestampOffset;

    public static CGAnalyticsService getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String accessKey) {
        this.context = context.getApplicationContext();
        this.accessKey = accessKey == null ? "" : accessKey;
    }

    /** The chain id of a report chain, made on first use; "" for no chain. */
    public String getChainId(String chainType) {
        if (TextUtils.isEmpty(chainType)) {
            return "";
        }
        return chainIds.computeIfAbsent(chainType, k -> getGenerateRequestId());
    }

    /** Arguments of every report on that chain. */
    public Map<String, String> getNormalArgs(String chainType) {
        Map<String, String> args = new HashMap<>(getGloabalNormalArgs());
        args.put("chainType", chainType == null ? "" : chainType);
        args.put("chainId", getChainId(chainType));
        return args;
    }

    /** Arguments of every report, whatever the chain. */
    public Map<String, String> getGloabalNormalArgs() {
        Map<String, String> args = new HashMap<>();
        args.put("accessKey", accessKey);
        args.put("sdkVersion", SDK_VERSION);
        args.put("os", "android");
        args.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        return args;
    }

    public long getTimestampOffset() {
        return timestampOffset;
    }

    public void setTimestampOffset(long timestampOffset) {
        this.timestampOffset = timestampOffset;
    }

    public String getGenerateRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public boolean isNetworkConnectedWithoutPing() {
        return NetworkUtil.isNetworkConnectedWithoutPing(context);
    }
}
