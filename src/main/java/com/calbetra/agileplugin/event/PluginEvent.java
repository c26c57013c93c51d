/*
 * Handed by EventBus.post to the host's listener. Its fields are final, and instances come only
 * from create because the constructor is private.
 */
package com.calbetra.agileplugin.event;

/**
 * A plugin event: 4 install finished, 5 update checked, 6 install requested.
 */
public class PluginEvent {
    public final String pluginName;
    public final int type;
    public final Object data;

    private PluginEvent(String pluginName, int type, Object data) {
        this.pluginName = pluginName;
        this.type = type;
        this.data = data;
    }

    public static PluginEvent create(String pluginName, int type, Object data) {
        return new PluginEvent(pluginName, type, data);
    }
}
