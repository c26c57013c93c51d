package com.bellabex.kuyueyundongtv;

import com.alibaba.cloudgame.service.protocol.CGTlogProtocol;
import com.blankj.utilcode.util.LogUtils;

/**
 * Sends the cloud-game SDK's log lines to the app's log.
 */
public class CGTlogAdapter implements CGTlogProtocol {
    @Override
    public void logi(String tag, String msg) {
        LogUtils.iTag(tag, msg);
    }

    @Override
    public void loge(String tag, String msg) {
        LogUtils.eTag(tag, msg);
    }
}
