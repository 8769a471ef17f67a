/*
 * Opens the app-private SharedPreferences file plugin_prefs for the plug-in framework's settings.
 */
package com.pelvirex.plugin.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plug-in framework's own preferences.
 */
public final class PluginPrefs {
    public final SharedPreferences preferences;

    public PluginPrefs(Context context) {
        preferences = context.getSharedPreferences("plugin_prefs", Context.MODE_PRIVATE);
    }
}
