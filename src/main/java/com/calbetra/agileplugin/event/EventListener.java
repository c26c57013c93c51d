/*
 * Receives each PluginEvent that EventBus.post delivers, on the posting thread.
 */
package com.calbetra.agileplugin.event;

public interface EventListener {
    void onEvent(PluginEvent event);
}
