package com.calbetra.agileplugin.utils;

import java.io.File;
import java.util.Set;

/**
 * Deleting and measuring plugin files.
 */
public class FileUtils {

    /**
     * Deletes path, except the paths in keep (and the directories that lead to them); with no keep
     * set the path itself goes. True when nothing that should go is left.
     */
    public static boolean delete(String path, Set<String> keep) {
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        if (keep == null || keep.isEmpty()) {
            return deleteTree(file);
        }
        return deleteExcept(path, keep);
    }

    /**
     * Empties the directory at path, keeping the paths in keep (and the directories that lead to
     * them); the directory itself stays. True when nothing that should go is left.
     */
    public static boolean deleteExcept(String path, Set<String> keep) {
        File[] children = new File(path).listFiles();
        if (children == null) {
            return true;
        }
        boolean ok = true;
        for (File child : children) {
            String childPath = child.getPath();
            if (keep != null && keep.contains(childPath)) {
                continue;
            }
            if (keep != null && child.isDirectory() && leadsToKept(childPath, keep)) {
                ok &= deleteExcept(childPath, keep);
            } else {
                ok &= deleteTree(child);
            }
        }
        return ok;
    }

    private static boolean leadsToKept(String dir, Set<String> keep) {
        for (String kept : keep) {
            if (kept != null && kept.startsWith(dir + File.separator)) {
                return true;
            }
        }
        return false;
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /** Deletes the files in dir whose names start with prefix. */
    public static boolean deleteByPrefix(File dir, String prefix) {
        File[] children = dir.listFiles();
        boolean ok = true;
        if (children != null) {
            for (File child : children) {
                if (child.getName().startsWith(prefix)) {
                    ok &= deleteTree(child);
                }
            }
        }
        return ok;
    }

    /** Bytes of all files under dir. */
    public static long getDirSize(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getDirSize(child.getPath());
        }
        return size;
    }

    /** Bytes of the file at path, or of everything under it when it is a directory. */
    public static long getFileSize(String path) {
        return getDirSize(path);
    }
}
