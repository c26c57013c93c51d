package com.alibaba.cloudgame.service.protocol;

import java.util.Map;
import java.util.Set;

/**
 * The app monitor: a registered event is committed with its dimensions and measures.
 */
public interface CGAppMonitorProtocol {
    void registerMonitor(String module, String event, Set<String> dimensions, Set<String> measures);

    void commitMonitor(String module, String event, Map<String, String> dimensions, Map<String, Double> measures);
}
