/*
 * Holds extra report parameters in two scopes: global ones seeded from the analytics service at
 * construction, and per-session ones keyed by the chain id that the analytics service gives for a
 * page name. Writers go through addParam or addParams and readers through getReportExtraInfoMap or
 * its JSON form. Each of these first maps the page name to a chain id, so pages sharing a chain id
 * share one map.
 */
package com.alibaba.cloudgame.plugin;

import android.text.TextUtils;

import androidx.collection.LruCache;

import com.alibaba.cloudgame.base.analytics.CGAnalyticsService;
import com.alibaba.cloudgame.service.protocol.CGReportExtraInfoProtocol;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class ReportExtraInfoStore implements CGReportExtraInfoProtocol {

    //一些全局的参数
    private Map<String, Object> globalParams = new HashMap<>();

    /**
     * At most 20 chain ids are kept; adding a 21st evicts the least recently used one along with
     * its parameters.
     */
    private LruCache<String, Map<String, Object>> paramCache = new LruCache<>(20);

    public ReportExtraInfoStore() {
        globalParams.putAll(CGAnalyticsService.getInstance().getGloabalNormalArgs());
    }


    @Override
    public Map<String, Object> getReportExtraInfoMap(String pageName) {
        String chainId = CGAnalyticsService.getInstance().getChainId(pageName);

        Map<String, Object> params = null;
        if (!TextUtils.isEmpty(chainId)) {
            params = paramCache.get(chainId);
        }
        // When the chain id is empty or not cached, a new empty map is returned without being
        // stored, so writes to it are lost; a cached map is returned itself, so writes to it do
        // reach the cache.
        if (null == params) {
            params = new HashMap<>();
        }
        return params;
    }

    @Override
    public void addParam(String pageName, String key, Object value) {
        String chainId = CGAnalyticsService.getInstance().getChainId(pageName);

        // Parameters for a page with no chain id are dropped without notice.
        if (!TextUtils.isEmpty(chainId)) {
            Map<String, Object> params = paramCache.get(chainId);
            if (null == params) {
                params = new HashMap<>();
            }
            params.put(key, value);
            // The put is needed to store a newly created map, and it also marks the entry as
            // recently used.
            paramCache.put(chainId, params);
        }
    }

    @Override
    public void addParams(String pageName, Map<String, Object> params) {
        String chainId = CGAnalyticsService.getInstance().getChainId(pageName);

        if (!TextUtils.isEmpty(chainId) && params != null) {
            Map<String, Object> oldParams = paramCache.get(chainId);
            if (null == oldParams) {
                oldParams = new HashMap<>();
            }
            oldParams.putAll(params);
            paramCache.put(chainId, oldParams);
        }
    }

    @Override
    public String getReportExtraInfoStr(String pageName) {
        Map<String, Object> params = getReportExtraInfoMap(pageName);

        // An empty map serializes as {}.
        return JSON.toJSONString(params);
    }

    @Override
    public void addGlobalParam(String key, Object value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            globalParams.put(key, value);
        }
    }

    @Override
    public Map<String, Object> getGloabalParams() {
        // Callers get a copy, so changing it does not alter the stored globals.
        return new HashMap<>(globalParams);
    }

    @Override
    public void clearData() {
        // Only the per-chain cache is cleared; global params survive.
        paramCache.evictAll();
    }
}
