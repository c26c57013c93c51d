package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

/**
 * Extra parameters attached to reports: per report chain, and global ones.
 */
public interface CGReportExtraInfoProtocol {
    Map<String, Object> getReportExtraInfoMap(String pageName);

    void addParam(String pageName, String key, Object value);

    void addParams(String pageName, Map<String, Object> params);

    String getReportExtraInfoStr(String pageName);

    void addGlobalParam(String key, Object value);

    Map<String, Object> getGloabalParams();

    void clearData();
}
