/*
 * Copies an APK's secondary dex entries into optDir and adds each one to the given class loader
 * through the loader's addDexPath(String), which is found by reflection. Entries are taken in
 * order from classes2.dex up to the first missing number.
 */
package com.calbetra.agileplugin.multidex;

import android.content.Context;

import com.calbetra.agileplugin.log.Logger;
import com.calbetra.agileplugin.utils.LogTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Adds an APK's secondary dex files (classes2.dex, classes3.dex, ...) to a dex class loader.
 */
public class MultiDexInstaller {

    public static void install(Context context, String apkPath, String optDir, ClassLoader classLoader, String pluginName) throws Exception {
        // Looked up first, so a loader without addDexPath throws before any file is written.
        Method addDexPath = findAddDexPath(classLoader.getClass());
        try (ZipFile zip = new ZipFile(apkPath)) {
            for (int i = 2; ; i++) {
                ZipEntry entry = zip.getEntry("classes" + i + ".dex");
                // The first gap ends the scan: without classes3.dex, a classes4.dex is never
                // added.
                if (entry == null) {
                    break;
                }
                // For plugin "game" and i = 2, this is "game-classes2.dex".
                File dex = new File(optDir, pluginName + "-classes" + i + ".dex");
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(dex)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // Runs after the copy's streams close, so the loader gets the whole file.
                addDexPath.invoke(classLoader, dex.getPath());
                Logger.d(LogTag.tag(pluginName), "installed secondary dex " + dex);
            }
        }
    }

    private static Method findAddDexPath(Class<?> type) throws NoSuchMethodException {
        // getDeclaredMethod sees only the class itself, so each superclass is tried.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("addDexPath", String.class);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException("addDexPath");
    }
}
