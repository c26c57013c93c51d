/*
 * Two registries share this singleton. Processes are filled by init from the host's manifest and
 * read only as a copy. Plugin components are filled by DynamicProxyLoader through register and
 * looked up by PluginComponentLauncher. Components sit in a concurrent map, while the process set
 * is guarded by this object's lock.
 */
package com.calbetra.agileplugin.dynamic;

import android.app.Application;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's declared components and processes, and the plugin components the dynamic proxy
 * loaded, by class name.
 */
public class DynamicComponentManager {
    private static final DynamicComponentManager INSTANCE = new DynamicComponentManager();

    private final Map<String, ComponentInfo> components = new ConcurrentHashMap<>();
    /**
     * Insertion order is kept and duplicates are dropped, so the application's own process comes
     * first.
     */
    private final Set<String> processes = new LinkedHashSet<>();

    public static DynamicComponentManager instance() {
        return INSTANCE;
    }

    public synchronized void init(Application application, PackageInfo hostPackageInfo) {
        processes.add(application.getApplicationInfo().processName);
        for (ComponentInfo[] kind : new ComponentInfo[][]{hostPackageInfo.activities, hostPackageInfo.services,
                hostPackageInfo.receivers, hostPackageInfo.providers}) {
            if (kind != null) {
                for (ComponentInfo info : kind) {
                    // Components whose process name is null are skipped.
                    if (info.processName != null) {
                        processes.add(info.processName);
                    }
                }
            }
        }
    }

    public void register(ComponentInfo component) {
        // A later component with the same class name replaces the earlier one.
        components.put(component.name, component);
    }

    public ComponentInfo findComponent(String className) {
        // The null check is needed because ConcurrentHashMap rejects null keys.
        return className == null ? null : components.get(className);
    }

    public List<ComponentInfo> getComponents() {
        return new ArrayList<>(components.values());
    }

    public synchronized Set<String> getProcesses() {
        return new LinkedHashSet<>(processes);
    }

    public void reset() {
        // Clears only the plugin components; the host's processes stay.
        components.clear();
    }
}
