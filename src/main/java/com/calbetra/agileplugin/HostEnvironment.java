package com.calbetra.agileplugin;

import android.app.Application;

/**
 * The host application the plugins run in.
 */
public class HostEnvironment {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
