/*
 * Keeps each plugin's files, caches, preferences and databases apart by routing every storage call
 * through StorageManager keyed with the plugin name. Internal paths come from the manager on the
 * host Context, and external ones from StorageManager.getExternal. It also reports the plugin's
 * own package name instead of the host's. The file and database helpers build on getFilesDir and
 * getDatabasePath, so changing either of those two moves everything derived from it.
 */
package com.calbetra.agileplugin.runtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.calbetra.agileplugin.PluginInstaller;
import com.calbetra.agileplugin.storage.StorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class PluginStorageContext extends PluginContextWrapper {

    public PluginStorageContext(Context base, ClassLoader pluginClassLoader, PluginInstaller pluginInstaller) {
        super(base, pluginClassLoader, pluginInstaller);
    }

    /**
     * Replaces the host package name returned by the parent, so the plugin sees its own.
     */
    @Override
    public String getPackageName() {
        return pluginInstance.getPackageInfo().packageName;
    }

    @Override
    public File getDataDir() {
        return getStorage().getDataDir(pluginInstance.getPluginName());
    }

    @Override
    public File getFilesDir() {
        return getStorage().getFilesDir(pluginInstance.getPluginName());
    }

    @Override
    public File getCacheDir() {
        return getStorage().getCacheDir(pluginInstance.getPluginName());
    }

    @Override
    public File getDir(String name, int mode) {
        return getStorage().getDir(pluginInstance.getPluginName(), name, mode);
    }

    @Override
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        return new FileInputStream(new File(getFilesDir(), name));
    }

    /**
     * Only the MODE_APPEND bit is read. For example, MODE_PRIVATE (0) truncates the file, while
     * MODE_APPEND opens it for appending; all other mode bits are ignored.
     */
    @Override
    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        return new FileOutputStream(new File(getFilesDir(), name), (mode & Context.MODE_APPEND) != 0);
    }

    @Override
    public boolean deleteFile(String name) {
        return new File(getFilesDir(), name).delete();
    }

    @Override
    public File getExternalFilesDir(String type) {
        // A non-empty type selects its own sub directory.
        if (type != null && !"".equals(type)) {
            return StorageManager.getExternal(hostContext).getTypedFilesDir(pluginInstance.getPluginName(), type);
        }

        // A null or empty type gives the plugin's base external files dir.
        return StorageManager.getExternal(hostContext).getFilesDir(pluginInstance.getPluginName());
    }

    /**
     * The array always has one entry, the plugin's primary external dir; no other volumes are
     * listed.
     */
    @Override
    public File[] getExternalFilesDirs(String type) {
        return new File[] {getExternalFilesDir(type)};
    }

    @Override
    public File getExternalCacheDir() {
        return StorageManager.getExternal(hostContext).getCacheDir(pluginInstance.getPluginName());
    }

    @Override
    public File[] getExternalCacheDirs() {
        return new File[] {getExternalCacheDir()};
    }

    @Override
    public File[] getExternalMediaDirs() {
        return new File[] {StorageManager.getExternal(hostContext).getMediaDir(pluginInstance.getPluginName())};
    }

    /**
     * The name is rewritten per plugin, so preferences live in the host's store without clashing
     * between plugins; mode is passed unchanged.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return super.getSharedPreferences(getStorage().getSharedPreferencesName(name, pluginInstance.getPluginName()), mode);
    }

    @Override
    public boolean moveSharedPreferencesFrom(Context sourceContext, String name) {
        return super.moveSharedPreferencesFrom(sourceContext, getStorage().getSharedPreferencesName(name, pluginInstance.getPluginName()));
    }

    @Override
    public boolean deleteSharedPreferences(String name) {
        return super.deleteSharedPreferences(getStorage().getSharedPreferencesName(name, pluginInstance.getPluginName()));
    }

    /**
     * The name is resolved through getDatabasePath and the absolute path is handed to the host, so
     * the database lands in the plugin's database dir.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler errorHandler) {
        return super.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), mode, factory, errorHandler);
    }

    /**
     * A bare name such as notes.db becomes notes.db inside the plugin's database dir; any name
     * containing a separator is taken as a path as it stands.
     */
    @Override
    public File getDatabasePath(String name) {
        if (!name.contains(File.separator)) {
            return new File(getStorage().getDatabaseDir(pluginInstance.getPluginName()), name);
        }

        return new File(name);
    }

    @Override
    public File getFileStreamPath(String name) {
        return new File(getFilesDir(), name);
    }

    /**
     * Move and delete use the same resolved absolute path as open, so they act on the same file.
     */
    @Override
    public boolean moveDatabaseFrom(Context sourceContext, String name) {
        return super.moveDatabaseFrom(sourceContext, getDatabasePath(name).getAbsolutePath());
    }

    @Override
    public boolean deleteDatabase(String name) {
        return super.deleteDatabase(getDatabasePath(name).getAbsolutePath());
    }

    @Override
    public String[] databaseList() {
        // File.list gives null if the database dir does not exist yet: that is no database.
        String[] names = getStorage().getDatabaseDir(pluginInstance.getPluginName()).list();
        return names == null ? new String[0] : names;
    }

}
