package com.calbetra.agileplugin;

import com.calbetra.agileplugin.entity.InstallResult;

/**
 * Told how a plugin's install ended: ready, failed, or stopped at the requested step.
 */
public interface PluginInitListener {
    void onInitSuccess(InstallResult result);

    void onInitFailure(InstallResult result);

    void onInitSuspend(InstallResult result);
}
