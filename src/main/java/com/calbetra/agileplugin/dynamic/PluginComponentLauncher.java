/*
 * Works from the registry that DynamicProxyLoader fills in DynamicComponentManager. Every method
 * but convertUri first passes the intent through toHost, which rewrites it in place. Methods
 * taking a PluginInfo start through the caller's context. Those taking a PluginInstaller use the
 * host Application and refuse components of the wrong kind.
 */
package com.calbetra.agileplugin.dynamic;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;

import com.calbetra.agileplugin.HostEnvironment;
import com.calbetra.agileplugin.PluginInstaller;
import com.calbetra.agileplugin.entity.PluginInfo;

/**
 * Starts plugin components: a plugin's registered component runs inside the host, so its intent
 * is pointed at the host package and marked with the plugin's name.
 */
public class PluginComponentLauncher {
    public static final String EXTRA_PLUGIN = "agile_plugin_name";

    /** The registered plugin component the intent names, pointed at the host; null if none. */
    private static ComponentInfo toHost(String pluginName, Intent intent, Context context) {
        ComponentName target = intent.getComponent();
        // Only an explicit component whose class is registered matches. An implicit intent or an
        // unknown class is left untouched and gives null.
        ComponentInfo info = target == null ? null : DynamicComponentManager.instance().findComponent(target.getClassName());
        if (info != null) {
            // Same class, host package: (com.p, com.p.GameActivity) becomes (HOST,
            // com.p.GameActivity), and the extra carries the plugin's name with the intent.
            intent.setComponent(new ComponentName(context.getPackageName(), info.name));
            intent.putExtra(EXTRA_PLUGIN, pluginName);
        }
        return info;
    }

    public static void startActivity(PluginInfo plugin, Intent intent, Context context, Bundle option) {
        toHost(plugin.name, intent, context);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
        // An unregistered intent is still started, unchanged.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent, option);
    }

    public static void startActivityForResult(PluginInfo plugin, Activity from, Intent intent, int requestCode, Bundle option) {
        toHost(plugin.name, intent, from);
        from.startActivityForResult(intent, requestCode, option);
    }

    public static boolean bindService(PluginInfo plugin, Intent intent, ServiceConnection conn, int flags, Context context) {
        toHost(plugin.name, intent, context);
        return context.bindService(intent, conn, flags);
    }

    public static ComponentName startService(PluginInfo plugin, Intent service, Context context) {
        toHost(plugin.name, service, context);
        return context.startService(service);
    }

    /** A plugin provider's uri goes to the host's proxy authority: content://HOST.agileplugin/AUTHORITY/path. */
    public static Uri convertUri(PluginInfo plugin, Uri uri) {
        for (ComponentInfo info : DynamicComponentManager.instance().getComponents()) {
            // The first registered provider whose authority equals the uri's wins. A uri with no
            // authority, or with no match, comes back as is.
            if (info instanceof ProviderInfo && uri.getAuthority() != null && uri.getAuthority().equals(((ProviderInfo) info).authority)) {
                return uri.buildUpon().authority(HostEnvironment.getApplication().getPackageName() + ".agileplugin")
                        .path("/" + uri.getAuthority() + uri.getPath()).build();
            }
        }
        return uri;
    }

    public static boolean startPluginActivity(PluginInstaller plugin, Context context, Intent intent, Bundle options) {
        Context host = plugin.getHostApplication();
        // The intent is rewritten before the kind check, so a registered service or receiver still
        // leaves it pointed at the host when this returns false.
        if (!(toHost(plugin.getPluginName(), intent, host) instanceof ActivityInfo)) {
            return false;
        }
        // Always added, because the host Application is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.startActivity(intent, options);
        return true;
    }

    public static ComponentName startPluginService(PluginInstaller plugin, Intent intent, Context context) {
        Context host = plugin.getHostApplication();
        return toHost(plugin.getPluginName(), intent, host) instanceof ServiceInfo ? host.startService(intent) : null;
    }

    public static boolean bindPluginService(PluginInstaller plugin, Intent intent, ServiceConnection connection, int flags, Context context) {
        Context host = plugin.getHostApplication();
        // The && short-circuits, so bindService is called only for a registered service.
        return toHost(plugin.getPluginName(), intent, host) instanceof ServiceInfo && host.bindService(intent, connection, flags);
    }

    /** A broadcast to a plugin receiver is pointed at the host, where that receiver runs. */
    public static void sendPluginBroadcast(PluginInfo plugin, Intent intent, Context context) {
        toHost(plugin.name, intent, context);
    }
}
