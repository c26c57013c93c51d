/*
 * Plain stand-in for the cloud-game streaming facade, whose real implementation streams a game
 * from a remote server and cannot be had here. It keeps simple state (keys, HID flags, region,
 * session, controller list, a plain controller view) and records the input it is handed, so the
 * app's screens run through it.
 */
package com.alibaba.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.model.CGGamePrepareObj;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;

import java.net.URI;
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
    }

    public void prepare(CGGamePrepareObj obj) {
        prepared = obj;
        region = obj.region;
        gameSession = obj.gameSession == null || obj.gameSession.isEmpty()
                ? UUID.randomUUID().toString() : obj.gameSession;
    }

    public void start(Activity activity, FrameLayout contentView) {
        paused = false;
        controllerView = new FrameLayout(activity);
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
