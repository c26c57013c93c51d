package com.calbetra.agileplugin.entity;

/**
 * The install stages, in the order they run.
 */
public enum InstallStep {
    INSTALL_START,
    INSTALL_PRE_INIT,
    INSTALL_APK,
    INSTALL_PACKAGE_INFO,
    INSTALL_LOADED_APK,
    INSTALL_SO,
    INSTALL_DEX,
    INSTALL_CONTEXT,
    INSTALL_APPLICATION,
    INSTALL_COMPLETE
}
