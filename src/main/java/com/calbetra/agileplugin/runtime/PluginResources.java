package com.calbetra.agileplugin.runtime;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.calbetra.agileplugin.PluginInstaller;

/**
 * A plugin's Resources over its assets; the host's Resources and the plugin are kept beside them.
 */
public class PluginResources extends Resources {
    final Resources hostResources;
    final PluginInstaller plugin;

    public PluginResources(AssetManager assets, DisplayMetrics metrics, Configuration config, Resources hostResources, PluginInstaller plugin) {
        super(assets, metrics, config);
        this.hostResources = hostResources;
        this.plugin = plugin;
    }
}
