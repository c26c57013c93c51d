/*
 * Reports whether an app bind succeeded to the app monitor service, as one event with four string
 * dimensions. The static block registers the event once, when the class is first loaded.
 * commitBindResult later fills exactly those dimension keys from the analytics state of the given
 * page. Both steps do nothing when no CGAppMonitorProtocol service is available, and neither sends
 * measures, so the measure set and map are empty.
 */
package com.alibaba.cloudgame.plugin;

import android.text.TextUtils;

import com.alibaba.cloudgame.base.analytics.CGAnalyticsService;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGAppMonitorProtocol;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class BindAppMonitorHelper {
    private static final String MODULE = "ACG_PaaS_Game";

    private static final String EVENT_NAME = "paas_bindapp";


    private static final String PAAS_SDK_VERSION_KEY = "paasSdkVersion";
    private static final String CHAIN_ID_KEY = "chainId";
    private static final String APPKEY_KEY = "appkey";
    private static final String IS_SUCCESS_KEY = "isSuccess";

    private static final String TAG = "CGBindAppMonitorHelper";

    static {
        if (CloudGameService.getService(CGAppMonitorProtocol.class) != null) {

            HashSet<String> dimensions = new HashSet<>();
            dimensions.add(IS_SUCCESS_KEY);
            dimensions.add(APPKEY_KEY);
            dimensions.add(CHAIN_ID_KEY);
            dimensions.add(PAAS_SDK_VERSION_KEY);

            // The dimension names registered here must match the keys that commitBindResult puts
            // into dimensionMap.
            CloudGameService.getService(CGAppMonitorProtocol.class).registerMonitor(MODULE, EVENT_NAME,
                    dimensions, new HashSet<String>());
        }

    }

    public static void commitBindResult(final boolean bindResult, final String pageName) {

        if (CloudGameService.getService(CGAppMonitorProtocol.class) == null) {
            return;
        }

        // Chain id and normal args are looked up by page, so the event is tied to whatever session
        // the analytics service holds for pageName.
        String chainId = CGAnalyticsService.getInstance().getChainId(pageName);
        Map<String, String> normalArgs = CGAnalyticsService.getInstance().getNormalArgs(pageName);
        String appKey = normalArgs.get("accessKey");
        String paasVersion = normalArgs.get("sdkVersion");


        Map<String, String> dimensionMap = new HashMap<>();
        // Missing or empty values become "" so every registered dimension is present in each
        // commit; bindResult is sent as the text "true" or "false".
        dimensionMap.put(IS_SUCCESS_KEY, String.valueOf(bindResult));
        dimensionMap.put(APPKEY_KEY, TextUtils.isEmpty(appKey) ? "" : appKey);
        dimensionMap.put(CHAIN_ID_KEY, TextUtils.isEmpty(chainId) ? "" : chainId);
        dimensionMap.put(PAAS_SDK_VERSION_KEY, TextUtils.isEmpty(paasVersion) ? "" : paasVersion);

        CloudGameService.getService(CGAppMonitorProtocol.class).commitMonitor(MODULE, EVENT_NAME, dimensionMap,
                new HashMap<String, Double>());
    }
}
