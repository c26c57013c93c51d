package com.calbetra.agileplugin.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.ServiceInfo;
import android.os.Process;

import java.util.List;

public class ContextUtils {

    public static String getProcessName(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }

    /** Dynamic (third) plugins are checked for updates in the host's main process too. */
    public static boolean isDynamicMainProcess(Context context) {
        return isMainProcess(context);
    }

    /** Stops the plugin services that ran through the host's proxy components. */
    public static void recycleComponents(Context context, List<ComponentInfo> components) {
        for (ComponentInfo component : components) {
            if (component instanceof ServiceInfo) {
                context.stopService(new Intent().setComponent(new ComponentName(context.getPackageName(), component.name)));
            }
        }
    }
}
