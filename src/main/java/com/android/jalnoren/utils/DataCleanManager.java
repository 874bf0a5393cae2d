/*
 * Empties the app's cache directory or its databases directory by deleting each file directly
 * inside it.
 */
package com.android.jalnoren.utils;

import android.content.Context;

import java.io.File;

public class DataCleanManager {


    public static void cleanInternalCache(Context context) {
        System.out.println("clean InternalCache begin ----------------");
        deleteFilesByDirectory(context.getCacheDir());
        System.out.println("clean InternalCache end ----------------");
    }


    public static void cleanDatabases(Context context) {
        System.out.println("clean database begin ----------------");
        // The databases path is built from a fixed /data/data prefix plus the package name, not
        // taken from the Context.
        deleteFilesByDirectory(new File("/data/data/"
                + context.getPackageName() + "/databases"));
        System.out.println("clean database end ----------------");
    }

    /**
     * Works only one level deep: File.delete removes empty directories only, so a subdirectory
     * that still holds files stays in place.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
                System.out.println("DataCleanManager delete successfully");
            }
        }
    }
}
