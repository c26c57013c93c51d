package com.alibaba.cloudgame.service.protocol;

import android.content.Context;

/**
 * Delivers a game event to the host app.
 */
public interface CGGameEventProtocol {
    void sendACGGameEvent(Context context, int eventType, String eventValue, String extraParam);

    void sendACGGameEvent(Context context, int eventType, String eventValue, byte[] extra);
}
