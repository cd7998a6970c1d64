package com.lzy.okgo.utils;

import java.io.Closeable;
import java.io.File;

/**
 * Replacement for OkGo's IO helpers (not served).
 */
public class IOUtils {

    public static boolean createFolder(File folder) {
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean delFileOrFolder(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delFileOrFolder(child);
            }
        }
        return file.delete();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
