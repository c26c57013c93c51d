/*
 * Keeps one process-wide map from a class name to a registered object, so code looks up a service
 * by its interface class. Registering again under the same class replaces the old object, and a
 * lookup for an unregistered class returns null.
 */
package com.alibaba.cloudgame.service;

import java.util.HashMap;

public class CloudGameService {

    private static CloudGameService sInstance = new CloudGameService();
    private HashMap<String, Object> mServices = new HashMap<String, Object>(12);

    public static boolean registerService(Class key, Object value) {
        sInstance.mServices.put(key.getName(), value);
        return true;
    }

    public static <T> T getService(Class<T> key) {
        String name = key.getName();
        if (sInstance.mServices.containsKey(name)) {
            return (T) sInstance.mServices.get(name);
        }
        return null;
    }

    public static void unRegisterService(Class key) {
        if (sInstance.mServices.size() <= 0) {
            return;
        }

        // services are stored under the class name
        if (key != null && sInstance.mServices.containsKey(key.getName())) {
            sInstance.mServices.remove(key.getName());
        }
    }

}
