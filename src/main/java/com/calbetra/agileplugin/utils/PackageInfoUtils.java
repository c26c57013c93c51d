package com.calbetra.agileplugin.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;

public class PackageInfoUtils {

    /** The host's own package info. */
    public static PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    /** The package info of an APK file, with its components and meta-data. */
    public static PackageInfo getArchiveInfo(PackageManager pm, String apkPath) throws IOException {
        int flags = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
                | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA;
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, flags);
        if (info == null || info.applicationInfo == null) {
            throw new IOException("not a readable apk: " + apkPath);
        }
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return info;
    }
}
