/*
 * Collects static helpers for monitoring reports, game event broadcasts and ping-based
 * reachability checks. Each helper looks up its protocol in CloudGameService and does nothing, or
 * returns an empty result, when none is registered. reportMonitorEvent builds one map from the
 * call's fields, the caller's extra map, the stored per-chain and global extra info, and the
 * analytics arguments. It hands that map to the tracking protocol and the raw fields to the stub
 * check, while the other report helpers only fix a chain type or entity detail. The reachability
 * check stores its outcome as the global param monitor_networkAccess, which later reports pick up.
 */
package com.alibaba.cloudgame.service.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.cloudgame.base.analytics.CGAnalyticsService;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.NetworkUtil;
import com.alibaba.cloudgame.service.CGTaskExecutorsService;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGGameEventProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameEventReportProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.protocol.CGReportExtraInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGStubCheckProtocol;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class CGGameEventUtil {
    /**
     * Goes straight to the report protocol, unlike reportMonitorEvent, so no timestamp, stored
     * extra info or analytics arguments are added.
     */
    public static void reportCGGameEvent(String chainType, String entity, String entityMd,
                                         String api, Object param, String code, String msg,
                                         Map<String, Object> extra) {
        CGGameEventReportProtocol reportProtocol = CloudGameService.getService(CGGameEventReportProtocol.class);
        if (reportProtocol == null) {
            return;
        }
        reportProtocol.reportMonitorEvent(chainType, entity, entityMd, api, param, code, msg, extra);
    }


    /**
     * A caller's extra map is changed in place: "_state" is added here and clientTimestamp later
     * in reportMonitorEvent.
     */
    public static void reportQueueStateEvent(String entity, String api, Object params, String code, String msg, Map<String, Object> extra, String state) {
        if (extra == null) {
            extra = new HashMap<>();
        }
        if (!TextUtils.isEmpty(state)) {
            extra.put("_state", state);
        }
        // The entity detail is fixed to "mtop", and reportMonitorChainGamingEvent sets the chain
        // type to "10".
        reportMonitorChainGamingEvent(entity, "mtop", api, params, code, msg, extra);
    }

    public static void reportAccsEvent(String entity, String api, Object params, String code, String msg, Map<String, Object> extra) {
        reportMonitorChainGamingEvent(entity, "accs", api, params, code, msg, extra);
    }

    public static void reportISVEvent(String entity, String api, Object params, String code, String msg, Map<String, Object> extra) {
        reportMonitorChainGamingEvent(entity, "isv", api, params, code, msg, extra);
    }

    /**
     * This wrapper and the two below differ only in the chain type they pass: "0", "10" and "20".
     */
    public static void reportMonitorChainInitEvent(String entity, String entityMd, String api, Object params,
                                               String code, String msg, Map<String, Object> extra) {
        reportMonitorEvent("0", entity, entityMd, api, params, code, msg, extra);
    }

    public static void reportMonitorChainGamingEvent(String entity, String entityMd, String api, Object params,
                                               String code, String msg, Map<String, Object> extra) {
        reportMonitorEvent("10", entity, entityMd, api, params, code, msg, extra);
    }

    public static void reportMonitorChainRegionEvent(String entity, String entityMd, String api, Object params,
                                               String code, String msg, Map<String, Object> extra) {
        reportMonitorEvent("20", entity, entityMd, api, params, code, msg, extra);
    }

    /**
     * Empty strings and null params are left out, and later putAll calls overwrite earlier keys,
     * so a "code" entry in extra replaces the code argument and a stored param or analytics
     * argument of that name replaces both.
     */
    public static void reportMonitorEvent(String chainType, String entity, String entityMd, String api, Object params,
                                          String code, String msg, Map<String, Object> extra) {
        Map<String, Object> monitorMap = new HashMap<>();
        if (!TextUtils.isEmpty(api)) {
            monitorMap.put("api", api);
        }
        if (params != null) {
            monitorMap.put("params", params);
        }
        if (!TextUtils.isEmpty(code)) {
            monitorMap.put("code", code);
        }
        if (!TextUtils.isEmpty(msg)) {
            monitorMap.put("msg", msg);
        }
        // A non-null extra belongs to the caller and gets clientTimestamp added in place; the same
        // map is then passed to checkEvent.
        if (extra == null) {
            extra = new HashMap<>(1);
        }
        extra.put("clientTimestamp", System.currentTimeMillis());
        monitorMap.putAll(extra);
        try {
            // The offset is stored as a global param first so that getReportExtraInfo already
            // includes it; a failure in this block drops only the stored info, not the report.
            putCGGlobalInfo("timestampOffset", CGAnalyticsService.getInstance().getTimestampOffset());
            monitorMap.putAll(getReportExtraInfo(chainType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        monitorMap.putAll(CGAnalyticsService.getInstance().getNormalArgs(chainType));
        CGPaasUTProtocol utProtocol = CloudGameService.getService(CGPaasUTProtocol.class);
        if (utProtocol != null) {
            // The report is tracked only when a tracking protocol is registered, but checkEvent
            // runs either way.
            utProtocol.trackCustomEvent("", 0, "alicgPaaS", entity, entityMd, monitorMap);
        }
        checkEvent(chainType, entity, entityMd, api, params, code, msg, extra);
    }

    /**
     * Forwards the raw fields, not the merged map, to the stub check protocol under the method
     * name "checkEvent".
     */
    private static void checkEvent(String chainType, String entity, String entityMd, String api, Object param, String code, String msg,
                                   Map<String, Object> extra) {
        CGStubCheckProtocol cgStubCheckProtocol = CloudGameService.getService(CGStubCheckProtocol.class);
        if (cgStubCheckProtocol != null) {
            cgStubCheckProtocol.proxy("checkEvent", chainType, entity, entityMd, api, param, code, msg, extra);
        }
    }

    public static String generateRequestId() {
        return CGAnalyticsService.getInstance().getGenerateRequestId();
    }

    /**
     * Stores the five fields under chain type "10", so reports on that chain carry them from then
     * on.
     */
    public static void putGameInitReportExtraInfo(String areaId, String isp, String regionId, int gameIsv, String instanceId) {
        CGReportExtraInfoProtocol reportExtraInfoProtocol = CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (reportExtraInfoProtocol == null) {
            return;
        }
        reportExtraInfoProtocol.addParam("10", "areaId", areaId);
        reportExtraInfoProtocol.addParam("10", "isp", isp);
        reportExtraInfoProtocol.addParam("10", "regionId", regionId);
        reportExtraInfoProtocol.addParam("10", "gameIsv", gameIsv);
        reportExtraInfoProtocol.addParam("10", "instanceId", instanceId);
    }

    public static void putCGReportExtraInfo(String chainType, String key, Object val) {
        CGReportExtraInfoProtocol reportExtraInfoProtocol = CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (reportExtraInfoProtocol == null) {
            return;
        }
        reportExtraInfoProtocol.addParam(chainType, key, val);
    }

    public static void putCGGlobalInfo(String key, Object val) {
        CGReportExtraInfoProtocol reportExtraInfoProtocol = CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (reportExtraInfoProtocol == null) {
            return;
        }
        reportExtraInfoProtocol.addGlobalParam(key, val);
    }

    /**
     * The JSON text is added as one group of params; empty text, an empty object or a parse
     * failure adds nothing.
     */
    public static void putCGReportExtraInfo(String chainType, String extraInfo) {
        CGReportExtraInfoProtocol reportExtraInfoProtocol = CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (reportExtraInfoProtocol == null || TextUtils.isEmpty(extraInfo)) {
            return;
        }
        try {
            JSONObject jsonObject = JSON.parseObject(extraInfo);
            if (jsonObject != null && jsonObject.size() > 0) {
                reportExtraInfoProtocol.addParams(chainType, jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Global params are merged last, so on a key clash the global value replaces the chain value;
     * every path returns a non-null map.
     */
    public static Map<String, Object> getReportExtraInfo(String chainType) {
        CGReportExtraInfoProtocol reportExtraInfoProtocol = CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (reportExtraInfoProtocol == null) {
            return new HashMap<>();
        }
        Map<String, Object> info = reportExtraInfoProtocol.getReportExtraInfoMap(chainType);

        if (info == null){
            info = new HashMap<>();
        }

        Map<String, Object> global = reportExtraInfoProtocol.getGloabalParams();
        if (global != null){
            info.putAll(global);
        }
        return info;
    }

    /**
     * Returns an empty map only when no protocol is registered; otherwise the protocol's value is
     * passed through unchecked.
     */
    public static Map<String, Object> getGloabalParams(){
        CGReportExtraInfoProtocol reportExtraInfoProtocol = CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (reportExtraInfoProtocol == null) {
            return new HashMap<>();
        }
        return reportExtraInfoProtocol.getGloabalParams();
    }

    public static void clearReportExtraInfo() {
        CGReportExtraInfoProtocol reportExtraInfoProtocol = CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (reportExtraInfoProtocol == null) {
            return;
        }
        // After clearing, a reachability check is queued so monitor_networkAccess is stored again.
        reportExtraInfoProtocol.clearData();
        submitNetworkAccessAction();
    }

    public static void sendACGGameEventBroadcast(Context context, int eventType, String eventValue, String extraParam, Map<String, Object> extra) {
        sendACGGameEventBroadcast(context, eventType, eventValue, extraParam, "10", extra);
    }


    /**
     * Sends through the event protocol when one is registered and reports in every case, with the
     * event type as api, eventValue as code and extraParam as msg.
     */
    public static void sendACGGameEventBroadcast(Context context, int eventType, String eventValue, String extraParam, String chainType, Map<String, Object> extra) {
        CGGameEventProtocol gameEventProtocol = CloudGameService.getService(CGGameEventProtocol.class);
        if (gameEventProtocol != null) {
            gameEventProtocol.sendACGGameEvent(context, eventType, eventValue, extraParam);
        }
        reportCGGameEvent(chainType, "event", "broadCast", String.valueOf(eventType),
                null, eventValue, extraParam, extra);

    }

    public static void sendACGGameEventBroadcast(Context context, int eventType, String eventValue, String extraParam) {
        sendACGGameEventBroadcast(context, eventType, eventValue, extraParam, "10");
    }

    public static void sendACGGameEventBroadcast(Context context, int eventType, String eventValue, String extraParam, String chainType) {
        sendACGGameEventBroadcast(context, eventType, eventValue, extraParam, chainType, null);
    }


    /**
     * Takes chain type "10", like the other overloads that omit it.
     */
    public static void sendACGGameEventBroadcast(Context context, int eventType, String eventValue, byte[] extra) {
        sendACGGameEventBroadcast(context, eventType, eventValue, extra, "10");
    }

    public static void sendACGGameEventBroadcast(Context context, int eventType, String eventValue, byte[] extra, String chainType) {
        CGGameEventProtocol gameEventProtocol = CloudGameService.getService(CGGameEventProtocol.class);
        if (gameEventProtocol != null) {
            gameEventProtocol.sendACGGameEvent(context, eventType, eventValue, extra);
        }
        // The bytes are decoded as UTF-8 only for the report; null bytes or a failure while
        // reporting are swallowed after the event has been sent.
        try {
            reportCGGameEvent(chainType, "event", "broadCast", String.valueOf(eventType),
                    null, eventValue, new String(extra, "UTF-8"), null);
        }catch (Exception e){
        }
    }

    public static void setTimestampOffset(long timestampOffset) {
        CGAnalyticsService.getInstance().setTimestampOffset(timestampOffset);
    }

    public static void reportPrepareBreakEvent(String msg){
        reportPrepareBreakEvent(msg,false);
    }

    /**
     * msg is used only when withState is true, and then only as "_state".
     */
    public static void reportPrepareBreakEvent(String msg,boolean withState){
        Map<String, Object> extraParam = new HashMap<>();
        if (withState){
            extraParam.put("_state", msg);
        }
        // Entity, detail and api are fixed, so only the optional "_state", clientTimestamp and the
        // stored info set these reports apart.
        reportMonitorEvent("10", "shedule", "paas", "other", null, null, null, extraParam);

    }

    /**
     * Queues nothing when no extra info protocol is registered.
     */
    public static void submitNetworkAccessAction() {
        final CGReportExtraInfoProtocol extraInfoProtocol = CloudGameService.getService(CGReportExtraInfoProtocol.class);
        if (extraInfoProtocol == null) {
            return;
        }

        // The ping blocks its thread, so it runs on the task executor; an exception leaves the
        // stored value unchanged.
        CGTaskExecutorsService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean monitor = checkNetworkAccessAble(null);
                    extraInfoProtocol.addGlobalParam("monitor_networkAccess",  monitor ? 1 : 0);
                }catch (Exception e){
                }
            }
        });
    }

    /**
     * Synchronized on the class together with the no-argument overload, so only one ping process
     * runs at a time and concurrent callers wait their turn.
     */
    public static synchronized boolean checkNetworkAccessAble(String host) {
        // Without a connection it returns false without starting ping.
        if (!isNetworkConnected()){
            return false;
        }
        if (TextUtils.isEmpty(host)){
            host = "223.5.5.5";
        }

        boolean monitorNetAccessPass = false;
        long begin = System.currentTimeMillis();
        try {
            // host is passed as a single argument so it cannot add further ping options
            Process pingProcess = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-i", "1", "-w", "1", host});
            // The exit status sets the first guess, 0 meaning reachable; matching output lines
            // below can override it.
            int value = pingProcess.waitFor();
            LogUtil.i(CGGameEventUtil.class.getName(), "checkNetWorkAccessAble waitFor = [" + value + "]");
            monitorNetAccessPass = value == 0;
            BufferedReader in = new BufferedReader(new InputStreamReader(pingProcess.getInputStream()));
            String line = null;

            // 全部丢包或超时视为不可达，收到 ttl 回复视为可达
            while ((line = in.readLine()) != null) {
                System.out.println(line);
                if (TextUtils.isEmpty(line)){
                    continue;
                }
                String msg = line.toLowerCase();

                // The last matching line wins, so a summary such as "1 packets transmitted, 0
                // received, 100% packet loss" leaves false even after an earlier reply line.
                if (msg.contains("100%") || msg.contains("exceed") ) {
                    monitorNetAccessPass = false;
                }else if (msg.contains("ttl=")){
                    monitorNetAccessPass = true;
                }
            }
            // destroy also closes the process's streams
            pingProcess.destroy();

        } catch (IOException e) {
            // On an I/O failure or interruption the result keeps its value so far, which is false
            // if ping never finished.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The logged cost includes the wait for the ping process.
        long cost = System.currentTimeMillis() - begin;
        LogUtil.i(CGGameEventUtil.class.getName(), "checkNetWorkAccessAble cost  = [" + cost + "]");
        return monitorNetAccessPass;
    }



    public static synchronized boolean checkNetworkAccessAble(){
        return checkNetworkAccessAble(null);
    }

    /**
     * Uses the host from the game info protocol and falls back to a fixed default when none is
     * registered or the value is empty.
     */
    public static String getPingHost(){
        String pingHost = "";
        CGGameInfoProtocol gameInfoProtocol = CloudGameService.getService(CGGameInfoProtocol.class);
        if (gameInfoProtocol != null){
            pingHost = gameInfoProtocol.getPingHost();
        }
        if (TextUtils.isEmpty(pingHost)){
            pingHost = "taobao.com";
        }
        return pingHost;
    }


    /**
     * The arguments shift on the way in: phase goes in as the entity, entity as the entity detail
     * and apiName as the api.
     */
    public static void reportMonitorEventWithPingState(final String chainType, final String phase, final String entity,
                                                       final String apiName, final Object params, final String code,
                                                       final String msg, final Map<String, Object> args) {
        CGTaskExecutorsService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // The ping result is stored as a global param before the report, so
                // reportMonitorEvent merges the fresh monitor_networkAccess into it; without a
                // protocol the report goes out with no check.
                CGReportExtraInfoProtocol reportExtraInfoProtocol = CloudGameService.getService(CGReportExtraInfoProtocol.class);
                if (reportExtraInfoProtocol != null) {
                    String pingHost = getPingHost();
                    boolean monitor = checkNetworkAccessAble(pingHost);
                    reportExtraInfoProtocol.addGlobalParam("monitor_networkAccess", monitor ? 1 : 0);
                }
                reportMonitorEvent(chainType, phase, entity, apiName, params, code, msg, args);
            }
        });
    }


    /**
     * This and the next two helpers delegate to NetworkUtil; the no-argument isNetworkConnected
     * below asks the analytics service instead.
     */
    public static boolean isNetworkConnected(Context context){
        return NetworkUtil.isNetworkAccessible(context);
    }

    public static boolean isNetworkConnectedWithoutPing(Context context){
        return NetworkUtil.isNetworkConnectedWithoutPing(context);
    }


    public static Pair<Boolean, Pair<Long, Exception>> checkAccessAble(String host, int maxRespTimeout, int interval){
        return NetworkUtil.checkAccessAble(host, maxRespTimeout, interval);
    }

    /**
     * Package-private; checkNetworkAccessAble uses it as the quick connectivity test before
     * pinging.
     */
    static boolean isNetworkConnected() {
        return CGAnalyticsService.getInstance().isNetworkConnectedWithoutPing();
    }


}
