/*
 * Plain stand-in for the cloud-game streaming facade, whose real implementation streams a game
 * from a remote server and cannot be had here. It keeps simple state (keys, HID flags, region,
 * session, controller list, a plain controller view) and records the input it is handed, so the
 * app's screens run through it. init registers the SDK services that live in src/main; prepare
 * sends the game-ready event and start the loading events, through CGGameEventUtil, which
 * delivers them as the local ACTION_ACG_GAMEEVENT broadcast.
 */
package com.alibaba.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.cloudgame.base.analytics.CGAnalyticsService;
import com.alibaba.cloudgame.model.CGGamePrepareObj;
import com.alibaba.cloudgame.plugin.ReportExtraInfoStore;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameEventProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameEventReportProtocol;
import com.alibaba.cloudgame.service.protocol.CGReportExtraInfoProtocol;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ACGGamePaasService {
    private static final ACGGamePaasService INSTANCE = new ACGGamePaasService();

    private Context appContext;
    private String accessKey = "";
    private String accessSecret = "";
    private final Map<String, Boolean> hidConfig = new HashMap<>();
    private CGGamePrepareObj prepared;
    private String region = "";
    private String gameSession = "";
    private int gamepadIndex;
    private String controllerData;
    private View controllerView;
    private boolean paused;
    private int videoSize;
    private int frameInterval;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Input handed to the game, in order: CGKeyboardEventObj, CGMouseEventObj or MotionEvent. */
    public final List<Object> sentInput = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();

    public static ACGGamePaasService getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String accessKey, String accessSecret) {
        appContext = context.getApplicationContext();
        this.accessKey = accessKey;
        this.accessSecret = accessSecret;
        CGAnalyticsService.getInstance().init(appContext, accessKey);
        CloudGameService.registerService(CGReportExtraInfoProtocol.class, new ReportExtraInfoStore());
        CloudGameService.registerService(CGGameEventProtocol.class, new EventBroadcaster());
        CloudGameService.registerService(CGGameEventReportProtocol.class,
                (CGGameEventReportProtocol) CGGameEventUtil::reportMonitorEvent);
    }

    /** Sends the game-ready event (20 / 201010) once the game is prepared. */
    public void prepare(CGGamePrepareObj obj) {
        prepared = obj;
        region = obj.region;
        gameSession = obj.gameSession == null || obj.gameSession.isEmpty()
                ? UUID.randomUUID().toString() : obj.gameSession;
        CGGameEventUtil.sendACGGameEventBroadcast(appContext, 20, "201010", "");
    }

    /** Starts the game into the content view: the loading events (270) follow one after another. */
    public void start(Activity activity, FrameLayout contentView) {
        paused = false;
        controllerView = new FrameLayout(activity);
        CloudGameService.registerService(CGGameCoreProtocol.class, (CGGameCoreProtocol) ms -> frameInterval = ms);
        String[] loading = {"2701010", "2701011", "2701012", "2701040"};
        for (int i = 0; i < loading.length; i++) {
            String code = loading[i];
            main.postDelayed(() -> CGGameEventUtil.sendACGGameEventBroadcast(appContext, 270, code, ""), 300L * (i + 1));
        }
    }

    public void stopGaming(String mixGameId, String userId, String token) {
        prepared = null;
        gameSession = "";
    }

    public void retryConnectServer() {
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean setHidConfig(String desc, boolean enable) {
        if (desc == null || desc.isEmpty()) {
            return false;
        }
        hidConfig.put(desc, enable);
        return true;
    }

    public boolean getHidConfig(String desc) {
        Boolean on = hidConfig.get(desc);
        return on != null && on;
    }

    public String getCurrentRegion() {
        return region;
    }

    public String getGameSession() {
        return gameSession;
    }

    public void setDefaultGamepadIndex(int index) {
        gamepadIndex = index;
    }

    public String getCurrentControllerList() {
        return "{\"mCurrentControllerList\":[{\"id\":\"gamepad-" + gamepadIndex + "\"}]}";
    }

    public void setControllerData(String id) {
        controllerData = id;
    }

    public View getControllerView() {
        return controllerView;
    }

    public void releaseControllerView() {
        if (controllerView != null && controllerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) controllerView.getParent()).removeView(controllerView);
        }
        controllerView = null;
    }

    public void setVideoSize(Context context, int which) {
        videoSize = which;
    }

    public void customKeyboardEvent(CGKeyboardEventObj event) {
        sentInput.add(event);
    }

    public void customMouseEvent(CGMouseEventObj event) {
        sentInput.add(event);
    }

    public void defaultTouchEvent(MotionEvent event) {
        if (event != null) {
            sentInput.add(MotionEvent.obtain(event));
        }
    }

    public void defaultGenericMotionEvent(MotionEvent event) {
        if (event != null) {
            sentInput.add(MotionEvent.obtain(event));
        }
    }

    /** The event delivery: each game event becomes the local ACTION_ACG_GAMEEVENT broadcast. */
    static class EventBroadcaster implements CGGameEventProtocol {
        @Override
        public void sendACGGameEvent(Context context, int eventType, String eventValue, String extraParam) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_ACG_GAMEEVENT")
                    .putExtra("EVENT_TYPE", eventType)
                    .putExtra("EVENT_CODE", eventValue)
                    .putExtra("EVENT_MESSAGE", extraParam));
        }

        @Override
        public void sendACGGameEvent(Context context, int eventType, String eventValue, byte[] extra) {
            sendACGGameEvent(context, eventType, eventValue, extra == null ? null : new String(extra, StandardCharsets.UTF_8));
        }
    }

    public PluginManager getCGPluginManager() {
        return pluginManager;
    }

    /** The facade's plugin manager: resolves a download URL's host to the address to connect to. */
    public static class PluginManager {
        public String resolveHost(String url) {
            try {
                String host = URI.create(url).getHost();
                return host == null ? "" : java.net.InetAddress.getByName(host).getHostAddress();
            } catch (Exception e) {
                return "";
            }
        }
    }
}
