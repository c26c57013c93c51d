/*
 * load copies each manifest component of the plugin into DynamicComponentManager, keyed by full
 * class name, so PluginComponentLauncher can find it from an intent's ComponentName.
 */
package com.calbetra.agileplugin.dynamic;

import android.app.Application;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;

/**
 * Registers a plugin's manifest components so they are launched through the host.
 */
public class DynamicProxyLoader {
    private final PackageInfo packageInfo;

    public DynamicProxyLoader(Application host, String apkPath, String pluginName, boolean thirdPlugin, PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public void load() {
        for (ComponentInfo[] kind : new ComponentInfo[][]{packageInfo.activities, packageInfo.services,
                packageInfo.receivers, packageInfo.providers}) {
            if (kind != null) {
                for (ComponentInfo info : kind) {
                    // Relative names are made full: package com.p with .GameActivity gives
                    // com.p.GameActivity. The name is changed in place, so a second load finds it
                    // already full and adds no second prefix.
                    if (info.name.startsWith(".")) {
                        info.name = packageInfo.packageName + info.name;
                    }
                    DynamicComponentManager.instance().register(info);
                }
            }
        }
    }
}
