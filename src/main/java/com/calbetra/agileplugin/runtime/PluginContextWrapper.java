/*
 * Wraps a host Context so plugin code runs with its own class loader, its own Resources and its
 * own application info, while the package name, package manager and system services come from the
 * host. Resources exist only after updateResources has been called, so getResources, getAssets and
 * createConfigurationContext depend on that call coming first. Each start, bind, stop and
 * broadcast call first passes its Intent through IntentRedirector. startActivity, startService and
 * bindService then offer the Intent to PluginComponentLauncher, and fall back to the host Context
 * only when the launcher does not handle it. The create*Context methods return new wrappers that
 * keep the same class loader and plugin installer.
 */
package com.calbetra.agileplugin.runtime;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;

import com.calbetra.agileplugin.PluginInstaller;
import com.calbetra.agileplugin.storage.StorageManager;
import com.calbetra.agileplugin.utils.IntentRedirector;
import com.calbetra.agileplugin.dynamic.PluginComponentLauncher;

public class PluginContextWrapper extends ContextThemeWrapper {
    protected Context hostContext = null;//宿主提供的Context.
    protected Resources pluginResources = null;//插件宿主相互配合的Resources.
    protected ClassLoader pluginClassLoader = null;//插件的ClassLoader.
    /**
     * Host Resources handed to PluginResources together with the plugin assets, and copied into
     * every derived wrapper.
     */
    protected Resources hostResources = null;
    protected PluginInstaller pluginInstance = null;//Plugin Info.

    public PluginContextWrapper(Context host, ClassLoader pluginClassLoader, PluginInstaller pluginInstaller) {
        // Theme id 0 gives no explicit theme, and pluginResources stays null until updateResources
        // runs.
        super(host, 0);
        this.pluginInstance = pluginInstaller;
        this.hostContext = host;
        this.pluginClassLoader = pluginClassLoader;
    }

    /**
     * Builds a fresh PluginResources from the plugin's asset manager, metrics and configuration
     * together with the host Resources; it must run before any Resources lookup on this wrapper.
     */
    public void updateResources(AssetManager asset, DisplayMetrics displayMetrics, Configuration config, Resources host) {
        hostResources = host;
        pluginResources = new PluginResources(asset, displayMetrics, config, hostResources, pluginInstance);
    }

    /**
     * Creates a separate wrapper whose PluginResources reuse this wrapper's assets and display
     * metrics but take overrideConfiguration as given; the host context, class loader and
     * installer stay the same.
     */
    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        if (overrideConfiguration == null) {
            throw new IllegalArgumentException("overrideConfiguration must not be null");
        } else {
            PluginContextWrapper wrapper = new PluginContextWrapper(hostContext, this.pluginClassLoader, this.pluginInstance);
            Resources pluginRes = this.pluginResources;
            Configuration configuration = overrideConfiguration;
            wrapper.updateResources(pluginRes.getAssets(), this.pluginResources.getDisplayMetrics(), configuration, this.hostResources);
            return wrapper;
        }
    }

    /**
     * Rebases the plugin onto another host Context, sharing this wrapper's Resources objects
     * instead of building new ones.
     */
    public Context createBaseContext(Context baseContext) {
        if (baseContext == null) {
            throw new IllegalArgumentException("baseContext must not be null");
        }
        PluginContextWrapper pluginContext = new PluginContextWrapper(baseContext, pluginClassLoader, pluginInstance);
        pluginContext.pluginResources = pluginResources;
        pluginContext.hostResources = hostResources;
        return pluginContext;
    }

    /**
     * Only the host side is switched to the given display; the plugin Resources object is shared
     * unchanged, so its display metrics stay those of this wrapper.
     */
    @Override
    public Context createDisplayContext(Display display) {
        if (display == null) {
            throw new IllegalArgumentException("display must not be null");
        }
        Context host = hostContext.createDisplayContext(display);
        PluginContextWrapper pluginContext = new PluginContextWrapper(host, pluginClassLoader, pluginInstance);
        pluginContext.pluginResources = pluginResources;
        pluginContext.hostResources = hostResources;
        return pluginContext;
    }

    @Override
    public ClassLoader getClassLoader() {
        return pluginClassLoader;
    }

    @Override
    public Resources getResources() {
        return pluginResources;
    }

    @Override
    public AssetManager getAssets() {
        return pluginResources.getAssets();
    }

    /**
     * Reports the host package name; PluginStorageContext overrides this with the plugin's own.
     */
    @Override
    public String getPackageName() {
        return hostContext.getPackageName();
    }

    /**
     * Both the code path and the resource path point at the plugin APK's sourceDir, not the
     * host's.
     */
    @Override
    public String getPackageCodePath() {
        return pluginInstance.getPackageInfo().applicationInfo.sourceDir;
    }

    @Override
    public String getPackageResourcePath() {
        return pluginInstance.getPackageInfo().applicationInfo.sourceDir;
    }

    @Override
    public PackageManager getPackageManager() {
        return hostContext.getPackageManager();
    }

    /**
     * Returns the plugin's Application object held by the installer rather than the host
     * application.
     */
    @Override
    public Context getApplicationContext() {
        return pluginInstance.getApplication();
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return pluginInstance.getPackageInfo().applicationInfo;
    }

    /**
     * Only the layout inflater is changed: cloning it in this wrapper makes inflated views receive
     * this Context, so they resolve plugin resources and classes; every other service comes
     * straight from the host.
     */
    @Override
    public Object getSystemService(String name) { //noinspection ResourceType
        Object service = hostContext.getSystemService(name);
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            LayoutInflater inflater = (LayoutInflater)service;
            return inflater.cloneInContext(this);
        }
        return service;
    }

    /**
     * After the redirect, PluginComponentLauncher gets the first chance; a true result means it
     * already started the activity, otherwise the host starts it.
     */
    @Override
    public void startActivity(Intent intent) {
        IntentRedirector.redirect(intent, pluginInstance.isOptStartUp());//如果非显式，把包名改成插件的包名.
        //已由插件组件启动逻辑处理时直接返回.
        if(PluginComponentLauncher.startPluginActivity(pluginInstance, this, intent, null)) {
            return ;
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        IntentRedirector.redirect(intent, pluginInstance.isOptStartUp());//如果非显式，把包名改成插件的包名.
        // The options get the plugin class loader before launch, so plugin-defined values inside
        // them can be unmarshalled.
        setBundleClassLoader(options);
        if(PluginComponentLauncher.startPluginActivity(pluginInstance, this, intent, options)) {
            return ;
        }
        super.startActivity(intent, options);
    }

    /**
     * Unlike startActivity, these intents are only redirected and go straight to the host;
     * PluginComponentLauncher is not consulted.
     */
    @Override
    public void startActivities(Intent[] intents) {
        for (Intent intent : intents) {
            IntentRedirector.redirect(intent, pluginInstance.isOptStartUp());//如果非显式，把包名改成插件的包名.
        }
        super.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        for (Intent intent : intents) {
            IntentRedirector.redirect(intent, pluginInstance.isOptStartUp());//如果非显式，把包名改成插件的包名.
        }
        setBundleClassLoader(options);
        super.startActivities(intents, options);
    }

    /**
     * A non-null result from startPluginService is returned as the started component; null falls
     * back to the host.
     */
    @Override
    public ComponentName startService(Intent intent) {
        IntentRedirector.redirect(intent, pluginInstance.isOptStartUp());//如果非显式，把包名改成插件的包名.
        //插件组件启动逻辑返回非空时直接使用其结果.
        ComponentName isPlugin = PluginComponentLauncher.startPluginService(pluginInstance, intent, this);
        if (isPlugin != null) {
            return isPlugin;
        }
        return super.startService(intent);
    }

    /**
     * A true result from bindPluginService means the plugin service was bound; otherwise the host
     * binds it.
     */
    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        IntentRedirector.redirect(intent, pluginInstance.isOptStartUp());//如果非显式，把包名改成插件的包名.
        if(PluginComponentLauncher.bindPluginService(pluginInstance, intent, connection, flags, this)) {
            return true;
        }
        return super.bindService(intent, connection, flags);
    }

    /**
     * The intent is first dispatched to plugin receivers. If it targets the plugin package, it is
     * then re-targeted at the host package before the system broadcast, and the caller's Intent
     * object itself is modified.
     */
    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        IntentRedirector.redirect(intent, pluginInstance.isOptStartUp());//如果非显式，把包名改成插件的包名.
        PluginComponentLauncher.sendPluginBroadcast(pluginInstance.getPluginInfo(), intent, this);

        //目标包名是插件包名时改为宿主包名.
        if (intent.getPackage() != null && intent.getPackage().equals(pluginInstance.getPackageInfo().packageName)) {
            intent.setPackage(hostContext.getPackageName());
        }
        super.sendBroadcast(intent, receiverPermission);
    }

    /**
     * Stop requests are only redirected; no plugin-side stop is attempted here.
     */
    @Override
    public boolean stopService(Intent intent) {
        IntentRedirector.redirect(intent, pluginInstance.isOptStartUp());//如果非显式，把包名改成插件的包名.
        return super.stopService(intent);
    }

    /**
     * Same order as the permission variant: plugin dispatch, package rewrite, then system
     * broadcast.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        IntentRedirector.redirect(intent, pluginInstance.isOptStartUp());//如果非显式，把包名改成插件的包名.
        PluginComponentLauncher.sendPluginBroadcast(pluginInstance.getPluginInfo(), intent, this);

        //目标包名是插件包名时改为宿主包名.
        if (intent.getPackage() != null && intent.getPackage().equals(pluginInstance.getPackageInfo().packageName)) {
            intent.setPackage(hostContext.getPackageName());
        }
        super.sendBroadcast(intent);
    }

    /**
     * From API 23 the host's grant state decides; below that this always reports
     * PERMISSION_GRANTED.
     */
    @Override
    public int checkSelfPermission(String permission) {
        //assume for plugin all permission have granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return hostContext.checkSelfPermission(permission);
        } else {
            return PackageManager.PERMISSION_GRANTED;
        }
    }

    //set plugin classloader in bundle
    public void setBundleClassLoader(Bundle bundle) {
        // Null options are left alone.
        if (bundle != null) {
            bundle.setClassLoader(pluginClassLoader);
        }
    }

    /**
     * Gives subclasses the internal StorageManager obtained from the host Context, which they use
     * to map plugin paths.
     */
    protected StorageManager getStorage() {
        return StorageManager.getInternal(hostContext);
    }
}
