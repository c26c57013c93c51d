package com.calbetra.agileplugin.runtime;

import dalvik.system.DexClassLoader;

/**
 * Loads a plugin's classes from its APK (dex optimized into optDir, native libs from libPath),
 * falling back to the host's class loader.
 */
public class PluginClassLoader extends DexClassLoader {
    public PluginClassLoader(String apkPath, String optDir, String libPath, ClassLoader parent) {
        super(apkPath, optDir, libPath, parent);
    }
}
