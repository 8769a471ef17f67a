/*
 * Reads and writes the cache directory settings in the app's default SharedPreferences. The
 * Context wrapper supplies the base context that the preferences are loaded from. Each setter
 * commits synchronously.
 */
package com.cylalix.wicity.core.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Config extends ContextWrapper {

    public static final String EXTERNAL_DIR = "wicity/wicityCache";

    public static final String INTERNAL_DIR = "wicityCache";

    public static final String KEY_CACHE_DIR_MODE = "cache_dir_mode";

    private static final String KEY_CACHE_DIR = "cache_dir";

    /**
     * This initializer runs after super(context), so getBaseContext already returns the wrapped
     * context.
     */
    private final SharedPreferences mPreferences = PreferenceManager
            .getDefaultSharedPreferences(getBaseContext());

    public Config(Context context) {
        super(context);
    }

    public int getCacheDirMode() {
        // Returns 0 when no mode has been saved.
        return mPreferences.getInt(KEY_CACHE_DIR_MODE, 0);
    }

    public String getCurrentCacheDir() {
        // Returns null until a directory has been saved.
        return mPreferences.getString(KEY_CACHE_DIR, null);
    }

    public void setCacheDirMode(int mode) {
        SharedPreferences.Editor editor = mPreferences.edit();

        editor.putInt(KEY_CACHE_DIR_MODE, mode);
        // commit writes to storage before returning; its boolean result is ignored.
        editor.commit();
    }

    public void setCurrentCacheDir(String path) {
        SharedPreferences.Editor editor = mPreferences.edit();

        editor.putString(KEY_CACHE_DIR, path);
        editor.commit();
    }

}
