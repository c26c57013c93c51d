package com.calbetra.agileplugin.utils;

public class DebugConfig {
    private static volatile boolean debugMode;

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
