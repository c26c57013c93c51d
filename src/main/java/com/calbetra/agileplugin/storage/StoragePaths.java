package com.calbetra.agileplugin.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A plugin's version records, in its own preferences file: the installed version, the base
 * (bundled) version, and data kept per version under "VERSION:key".
 */
public class StoragePaths {
    private static final String INSTALLED = "installed_version";
    private static final String BASE = "base_version";

    private static SharedPreferences prefs(Context context, String pluginName) {
        return context.getSharedPreferences("agile_plugin_" + pluginName.replace(".", "_") + "_versions", Context.MODE_PRIVATE);
    }

    public static String getInstalledVersion(Context context, String pluginName) {
        return prefs(context, pluginName).getString(INSTALLED, null);
    }

    public static void setInstalledVersion(Context context, String pluginName, String version) {
        prefs(context, pluginName).edit().putString(INSTALLED, version).commit();
    }

    public static boolean hasBaseVersion(Context context, String pluginName) {
        return prefs(context, pluginName).contains(BASE);
    }

    public static boolean storeBaseVersion(Context context, String pluginName, String version) {
        return prefs(context, pluginName).edit().putString(BASE, version).commit();
    }

    /** Drops the data kept for versions other than the installed one. */
    public static void cleanVersionData(Context context, String pluginName, String installedVersion) {
        SharedPreferences prefs = prefs(context, pluginName);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.contains(":") && !key.startsWith(installedVersion + ":")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
}
