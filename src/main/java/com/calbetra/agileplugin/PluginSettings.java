package com.calbetra.agileplugin;

/**
 * Install settings.
 */
public class PluginSettings {
    /** Create the plugin Application on the installing thread instead of the main thread. */
    public static volatile boolean syncInit = false;
}
