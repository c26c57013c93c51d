package com.alibaba.cloudgame.service.protocol;

/**
 * Where and how long a speed test downloads.
 */
public interface CGTestSpeedProtocol {
    String getTestSpeedUrl();

    /** The test's duration in milliseconds for the key. */
    long getSpeedTime(int key);
}
