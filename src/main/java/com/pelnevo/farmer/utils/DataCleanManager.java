/*
 * Measures and clears the app's internal and external cache directories; the external one is
 * counted and cleared only when FileUtil reports external storage available. Sizes come from a
 * recursive walk, and clearing empties each directory but keeps the directory itself.
 */
package com.pelnevo.farmer.utils;

import android.content.Context;

import org.geometerplus.zlibrary.core.network.FileUtil;

import java.io.File;

/**
 * description：缓存大小与清除缓存（内部缓存和外部缓存目录）
 */
public class DataCleanManager {

    public static long getTotalCacheSizeLong(Context context) {
        // getFolderSize returns 0 for a null or missing directory, so an absent external cache
        // adds nothing.
        long size = getFolderSize(context.getCacheDir());
        if (FileUtil.externalMemoryAvailable()) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return size;
    }

    public static String getTotalCacheSize(Context context) {
        return getFormatSize(getTotalCacheSizeLong(context));
    }

    public static void clearAllCache(Context context) {
        // false keeps the cache directory: deleteFolderFile recreates it after deleting it.
        FileUtils.deleteFolderFile(context.getCacheDir().getPath(), false);
        if (FileUtil.externalMemoryAvailable() && context.getExternalCacheDir() != null) {
            FileUtils.deleteFolderFile(context.getExternalCacheDir().getPath(), false);
        }
    }

    /**
     * 字节数转成 B、KB、MB、GB，保留两位小数
     */
    public static String getFormatSize(long size) {
        return FileUtil.formatFileSize(size, false);
    }

    /**
     * Sums file lengths depth first; a plain file gives its own length, and a directory whose
     * listFiles returns null counts as 0.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
