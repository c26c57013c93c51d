package com.alibaba.cloudgame.service.protocol;

/**
 * Told the interval between rendered frames.
 */
public interface CGFrameIntervalProtocol {
    void onFrameInterval(long intervalMs);
}
