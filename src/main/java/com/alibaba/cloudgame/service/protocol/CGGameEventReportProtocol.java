package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

/**
 * Reports a monitor event of a report chain.
 */
public interface CGGameEventReportProtocol {
    void reportMonitorEvent(String chainType, String entity, String entityMd, String api, Object param,
                            String code, String msg, Map<String, Object> extra);
}
