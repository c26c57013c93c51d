/* Stand-in for RxTool's app helper (see RxTool.java): the version name from the package manager. */
package com.tamsiree.rxkit;

import android.content.Context;
import android.content.pm.PackageManager;

public final class RxAppTool {
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
