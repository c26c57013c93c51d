package com.calbetra.agileplugin.dynamic;

import android.app.Application;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;

/**
 * Registers a plugin's manifest components so they are launched through the host.
 */
public class DynamicProxyLoader {
    private final Application host;
    private final String apkPath;
    private final String pluginName;
    private final boolean thirdPlugin;
    private final PackageInfo packageInfo;

    public DynamicProxyLoader(Application host, String apkPath, String pluginName, boolean thirdPlugin, PackageInfo packageInfo) {
        this.host = host;
        this.apkPath = apkPath;
        this.pluginName = pluginName;
        this.thirdPlugin = thirdPlugin;
        this.packageInfo = packageInfo;
    }

    public void load() {
        for (ComponentInfo[] kind : new ComponentInfo[][]{packageInfo.activities, packageInfo.services,
                packageInfo.receivers, packageInfo.providers}) {
            if (kind != null) {
                for (ComponentInfo info : kind) {
                    if (info.name.startsWith(".")) {
                        info.name = packageInfo.packageName + info.name;
                    }
                    DynamicComponentManager.instance().register(info);
                }
            }
        }
    }
}
