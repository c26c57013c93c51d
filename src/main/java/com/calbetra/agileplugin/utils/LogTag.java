package com.calbetra.agileplugin.utils;

public class LogTag {
    /** The log tag of a plugin or a framework part: "APlugin-" + name. */
    public static String tag(String name) {
        return "APlugin-" + name;
    }

    public static String create(String pluginName) {
        return tag(pluginName);
    }
}
