package com.calbetra.agileplugin.storage;

import android.content.Context;
import android.os.Environment;

import com.calbetra.agileplugin.HostEnvironment;

import java.io.File;

/**
 * Where plugin files live, under one root (internal: the app's private dir; external: its external
 * files dir):
 * <pre>
 * root/apk/                         downloaded or copied APKs
 * root/plugins/NAME/                a plugin: base.check and one dir per version:
 * root/plugins/NAME/VERSION/        base.apk, lib/ (native libs), oat/ (optimized dex)
 * root/data/NAME/                   the plugin's private data: files/, cache/, databases/, app_DIR/
 * root/cache/NAME/                  the plugin's download cache
 * </pre>
 * The path getters only name a path; the install steps that write files make their directories (the
 * APK copy its version dir, the native-lib and optimized-dex getters theirs), and the Context-style
 * getters of a plugin's data (files, cache, databases, app_DIR, media) make theirs, as Context does.
 */
public class StorageManager {
    private static final String ROOT = "agile_plugin";

    private final File root;

    private StorageManager(File root) {
        this.root = root;
    }

    public static StorageManager getInternal(Context context) {
        return new StorageManager(context.getDir(ROOT, Context.MODE_PRIVATE));
    }

    public static StorageManager getExternal(Context context) {
        File external = context.getExternalFilesDir(null);
        return new StorageManager(new File(external != null ? external : context.getFilesDir(), ROOT));
    }

    public static StorageManager getInstance(Context context) {
        return getInternal(context);
    }

    /** Where a debug build picks up plugin APKs pushed by hand. */
    public static String getDebugApkDir() {
        File base = HostEnvironment.getApplication() != null
                ? HostEnvironment.getApplication().getExternalFilesDir(null) : null;
        return new File(base != null ? base : Environment.getExternalStorageDirectory(), ROOT + "_debug").getPath();
    }

    private static String dir(File dir) {
        dir.mkdirs();
        return dir.getPath();
    }

    public String getRootDir() {
        return root.getPath();
    }

    public String getApkRootDir() {
        return new File(root, "apk").getPath();
    }

    public String getPluginsRootDir() {
        return new File(root, "plugins").getPath();
    }

    public String getDataRootDir() {
        return new File(root, "data").getPath();
    }

    public String getCacheRootDir() {
        return new File(root, "cache").getPath();
    }

    public String getPluginDir(String pluginName) {
        return new File(getPluginsRootDir(), pluginName).getPath();
    }

    public String getPluginVersionDir(String pluginName, String version) {
        return new File(getPluginDir(pluginName), String.valueOf(version)).getPath();
    }

    public String getInstalledDir(String pluginName, String version) {
        return getPluginVersionDir(pluginName, version);
    }

    public String getApkPath(String pluginName, String version) {
        return new File(getPluginVersionDir(pluginName, version), "base.apk").getPath();
    }

    /** The APK of the installed version. */
    public String getPluginApkPath(String pluginName) {
        return getApkPath(pluginName, StoragePaths.getInstalledVersion(HostEnvironment.getApplication(), pluginName));
    }

    public String getBaseCheckFilePath(String pluginName) {
        return new File(getPluginDir(pluginName), "base.check").getPath();
    }

    public String getSoLibDir(String pluginName, String version) {
        return dir(new File(getPluginVersionDir(pluginName, version), "lib"));
    }

    public String getDexOptDir(String pluginName, String version) {
        return dir(new File(getPluginVersionDir(pluginName, version), "oat"));
    }

    public String getPluginDataDir(String pluginName) {
        return new File(getDataRootDir(), pluginName).getPath();
    }

    public String getPrivateDataPath(String pluginName) {
        return getPluginDataDir(pluginName);
    }

    public String getPluginCacheDir(String pluginName) {
        return new File(getCacheRootDir(), pluginName).getPath();
    }

    public File getDataDir(String pluginName) {
        return new File(getPluginDataDir(pluginName));
    }

    public File getFilesDir(String pluginName) {
        return new File(dir(new File(getPluginDataDir(pluginName), "files")));
    }

    public File getCacheDir(String pluginName) {
        return new File(dir(new File(getPluginDataDir(pluginName), "cache")));
    }

    public File getDatabaseDir(String pluginName) {
        return new File(dir(new File(getPluginDataDir(pluginName), "databases")));
    }

    /** Context.getDir for a plugin: "app_" + name under its data dir. */
    public File getDir(String pluginName, String name, int mode) {
        return new File(dir(new File(getPluginDataDir(pluginName), "app_" + name)));
    }

    public File getTypedFilesDir(String pluginName, String type) {
        return new File(dir(new File(getFilesDir(pluginName), type)));
    }

    public File getMediaDir(String pluginName) {
        return new File(dir(new File(getPluginDataDir(pluginName), "media")));
    }

    /** A plugin's preferences file: "agile_plugin_" + the plugin name with '_' for '.', then the name. */
    public String getSharedPreferencesName(String name, String pluginName) {
        return "agile_plugin_" + pluginName.replace(".", "_") + "_" + name;
    }
}
