package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

/**
 * The user-tracking sink that merged monitor events go to.
 */
public interface CGPaasUTProtocol {
    void trackCustomEvent(String page, int eventId, String module, String entity, String entityMd,
                          Map<String, Object> args);
}
