package com.alibaba.cloudgame.service.protocol;

/**
 * The host's log sink: the SDK's log lines go to the implementation registered under this type.
 */
public interface CGTlogProtocol {
    void logi(String tag, String msg);

    void loge(String tag, String msg);
}
