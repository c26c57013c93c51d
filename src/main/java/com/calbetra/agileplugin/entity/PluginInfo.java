package com.calbetra.agileplugin.entity;

/**
 * A plugin the host declares: where its APK comes from and how it is loaded.
 */
public class PluginInfo {
    public String name;
    /** The bundled version code, as a number in a string. */
    public String version = "0";
    public String md5;
    public String url;
    public String localPath;
    public String apkName;
    public String applicationClass;
    public boolean optStartUp;
    public boolean thirdPlugin;
    public boolean dynamicProxy;
    public boolean bundle;
    public boolean separateAssets;
}
