package com.calbetra.agileplugin.event;

/**
 * Hands every plugin event to the one listener the host set.
 */
public class EventBus {
    private static volatile EventListener listener;

    public static void setListener(EventListener eventListener) {
        listener = eventListener;
    }

    public static void post(PluginEvent event) {
        EventListener l = listener;
        if (l != null) {
            l.onEvent(event);
        }
    }
}
