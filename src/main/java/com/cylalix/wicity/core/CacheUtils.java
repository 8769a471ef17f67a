/*
 * Picks one cache directory per process and can empty it on a background thread. init must run
 * before getInstance, which throws otherwise, and the directory chosen at construction stays fixed
 * for the singleton's life.
 */
package com.cylalix.wicity.core;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class CacheUtils {
    private static CacheUtils sInstance = null;
    private File cacheDir;

    private CacheUtils(Context context) {
        // On Froyo or later, uses the external cache dir when storage reports "mounted" and that
        // dir is available; every other case falls back to the internal cache dir.
        if (isFroyoOrLater()) {
            String state = StorageUtil.getExternalStorageState();
            if (state.equals("mounted")) {
                this.cacheDir = context.getExternalCacheDir();
                if (this.cacheDir != null) {
                    return;
                }
            }
            this.cacheDir = context.getCacheDir();
            return;
        }
        this.cacheDir = context.getCacheDir();
    }

    public static CacheUtils getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        throw new IllegalArgumentException("You must init first");
    }

    public static CacheUtils init(Context context) {
        if (sInstance == null) {
            sInstance = new CacheUtils(context);
        }
        return sInstance;
    }

    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public File getCacheDir() {
        return this.cacheDir;
    }

    /**
     * Returns true at once, before any file is deleted, because the deletion runs on a new thread.
     * Only direct children are removed, and a child directory that still has contents stays
     * because File.delete fails on it. A security error stops the loop without reporting.
     */
    public boolean removeAllCacheFiles(final File cacheRootDir) {
        if (cacheRootDir == null) {
            return true;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    String[] children = cacheRootDir.list();
                    if (children != null) {
                        for (String target : children) {
                            new File(cacheRootDir, target).delete();
                        }
                    }
                } catch (SecurityException e) {
                }
            }
        }).start();
        return true;
    }
}
