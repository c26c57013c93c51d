package com.alibaba.cloudgame.service.protocol;

/**
 * The game core's render settings, registered by the SDK while a game runs.
 */
public interface CGGameCoreProtocol {
    void setFrameInterval(int intervalMs);
}
