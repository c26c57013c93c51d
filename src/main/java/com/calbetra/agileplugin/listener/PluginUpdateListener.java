/*
 * Told the outcome of an update check, with its PluginUpdateInfo.
 */
package com.calbetra.agileplugin.listener;

import com.calbetra.agileplugin.entity.PluginUpdateInfo;

public interface PluginUpdateListener {
    void onUpdateSuccess(PluginUpdateInfo info);

    void onUpdateFailure(PluginUpdateInfo info);
}
