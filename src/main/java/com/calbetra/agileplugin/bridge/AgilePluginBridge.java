package com.calbetra.agileplugin.bridge;

/**
 * Handed to a plugin's Application (key "agile_plugin_bridge") as its link back to the framework.
 */
public class AgilePluginBridge {
}
