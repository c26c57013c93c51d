package com.taobao.downloader.util;

import java.io.Closeable;
import java.lang.reflect.Method;
import java.util.Locale;

public class IoUtils {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** A byte count for reading: "512B", "1.50KB", "2.00MB", "1.00GB". */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * Calls a static method by name with the arguments' runtime types; null when the class or
     * method is absent (an optional adapter) or the call fails.
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args) {
        try {
            Object[] params = args == null ? new Object[0] : args;
            Class<?>[] types = new Class<?>[params.length];
            for (int i = 0; i < params.length; i++) {
                types[i] = params[i].getClass();
            }
            Method method = Class.forName(className).getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(null, params);
        } catch (Throwable e) {
            DownloadLog.w("IoUtils", "invokeStaticMethod", className, methodName, e.toString());
            return null;
        }
    }
}
