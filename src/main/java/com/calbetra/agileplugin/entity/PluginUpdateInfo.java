package com.calbetra.agileplugin.entity;

/**
 * The result of an update check. state: -2 not checked, -1 failed, 0 up to date, 1 update found.
 * status 1: an update waits to be applied.
 */
public class PluginUpdateInfo {
    public final String pluginName;
    public int state;
    public int status;
    public int errorCode;
    public Exception exception;
    /** The update is ready and takes effect on the next start. */
    public boolean pendingUpdate;
    public boolean allowUpdate;

    public PluginUpdateInfo(String pluginName, int state) {
        this.pluginName = pluginName;
        this.state = state;
    }

    public PluginUpdateInfo(String pluginName, int state, int errorCode, Exception exception) {
        this(pluginName, state);
        this.errorCode = errorCode;
        this.exception = exception;
    }
}
