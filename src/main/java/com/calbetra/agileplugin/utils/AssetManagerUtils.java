package com.calbetra.agileplugin.utils;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.calbetra.agileplugin.HostEnvironment;

import java.lang.reflect.Method;

public class AssetManagerUtils {

    /** An AssetManager over the host's APK and the plugin's. */
    public static AssetManager createAssetManager(Resources hostResources, String apkPath) throws Exception {
        AssetManager assets = AssetManager.class.newInstance();
        Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
        if (HostEnvironment.getApplication() != null) {
            addAssetPath.invoke(assets, HostEnvironment.getApplication().getApplicationInfo().sourceDir);
        }
        addAssetPath.invoke(assets, apkPath);
        return assets;
    }
}
