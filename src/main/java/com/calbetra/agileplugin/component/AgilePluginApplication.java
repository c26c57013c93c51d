package com.calbetra.agileplugin.component;

import android.app.Application;

/**
 * The Application of a plugin that names none: PluginInstaller attaches the plugin's context as its
 * base context and calls its onCreate on the main looper.
 */
public class AgilePluginApplication extends Application {
}
