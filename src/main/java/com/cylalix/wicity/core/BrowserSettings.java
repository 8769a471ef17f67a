/*
 * Holds one process-wide settings object that applies a fixed WebView configuration, alongside
 * string keys for preferences and two user-agent strings with ids. createInstance builds the
 * singleton once and getInstance only returns it, so getInstance yields null until createInstance
 * has run. updateWebViewSettings pushes font sizes, JavaScript, layout and window options onto a
 * WebSettings, then sets the plugin state through reflection, since the PluginState type is looked
 * up by name at run time. Version code and name come from the package manager and are cached in
 * static fields shared by every caller.
 */
package com.cylalix.wicity.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BrowserSettings {
    public static final String DESKTOP_USERAGENT = "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_5_5; en-us) AppleWebKit/525.18 (KHTML, like Gecko) Version/3.1.2 Safari/525.20.1";
    /**
     * Ids are strings paired with the agent constants: "1" for the desktop string and "2" for the
     * iPhone string.
     */
    public static final String DESKTOP_USERAGENT_ID = "1";
    public static final String IPHONE_USERAGENT = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 2_2 like Mac OS X; en-us) AppleWebKit/525.18.1 (KHTML, like Gecko) Version/3.1.1 Mobile/5G77 Safari/525.20";
    public static final String IPHONE_USERAGENT_ID = "2";
    public static final String PREF_ADVANCED_RESET_DEFAULTS = "reset_default";
    public static final String PREF_CLEAR_CACHE = "clear_cache";
    public static final String PREF_CLEAR_COOKIES = "clear_cookies";
    public static final String PREF_CLEAR_FORM_DATA = "clear_form_data";
    public static final String PREF_CLEAR_HISTORY = "clear_history";
    public static final String PREF_CLEAR_PASSWORDS = "clear_passwords";
    public static final String PREF_DEFAULT_BROWSER = "default_browser";
    public static final String PREF_GESTURE_BUTTON = "gesture_button";
    public static final String PREF_HOMEPAGE = "homepage";
    public static final String PREF_INPRIVATE = "inprivate";
    public static final String PREF_LOAD_IMAGES = "load_images";
    public static final String PREF_REMENBER_PASSWORD = "remember_passwords";
    public static final String PREF_SAVE_FORMDATE = "save_formdata";
    public static final String PREF_SHOW_ZOOM_BUTTON = "show_zoom_button";
    public static final String PREF_STATUS_BAR = "status_bar";
    public static final String PREF_TEXT_SIZE = "text_size";
    public static final String PREF_USER_AGENT = "user_agent";
    public static final String PREF_USER_CLEAR_CACHE = "user_clear_cache";
    public static final String PREF_USER_CLEAR_HISTORY = "user_clear_history";
    public static final String PREF_USER_FULLSCREN = "user_fullscreen";
    public static final String PREF_VOLUME_BUTTON_ACTION = "volume_button_action";
    /**
     * Font sizes applied by updateWebViewSettings; they are static, so every WebView configured
     * here gets the same values.
     */
    private static int defaultFixedFontSize = 13;
    private static int defaultFontSize = 16;
    private static int minimumFontSize = 8;
    private static int minimumLogicalFontSize = 8;
    /**
     * Zero means not yet loaded, so getVersionCode retries the lookup while the value stays zero.
     */
    private static int sCachedVersionCode = 0;
    /**
     * Null means not yet loaded, so getVersionName retries the lookup while the value stays null.
     */
    private static String sCachedVersionName = null;
    private static BrowserSettings singleton;
    /**
     * Reflection handles are resolved on first use and kept for reuse; each stays null if its
     * lookup failed, and the lookup is then tried again on the next call.
     */
    private Field builtInZoomControlsField;
    private Object pluginState_OFF;
    private Object pluginState_ON;
    private Object pluginState_ON_DEMAND;
    private Method setPluginStateMethod;
    private String userAgentId;
    /**
     * Starts as "android" until setUserAgentsString replaces it; nothing in this class applies it
     * to a WebSettings.
     */
    private String userAgentsString = "android";

    /**
     * The context is accepted but not kept.
     */
    private BrowserSettings(Context context) {
    }

    /**
     * Not synchronized, so the null check and assignment assume calls from one thread; a later
     * call returns the first instance and ignores its own context.
     */
    public static BrowserSettings createInstance(Context context) {
        if (singleton == null) {
            singleton = new BrowserSettings(context);
        }
        return singleton;
    }

    public static BrowserSettings getInstance() {
        return singleton;
    }

    /**
     * Clears the default-app choices the user made for this package, so intents it handled by
     * default bring up the chooser again.
     */
    public static void removeDefaultBrowser(Context context) {
        context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());
    }

    /**
     * Looks up the private mBuiltInZoomControls field once, turns built-in zoom on through the
     * public API, then overwrites the field with visibility, so the field ends up holding
     * visibility. If the field lookup fails, the error is printed and nothing else happens.
     */
    private void setBuildInZoomControlsVisibility(WebSettings webSettings, boolean visibility) {
        if (this.builtInZoomControlsField == null) {
            try {
                this.builtInZoomControlsField = WebSettings.class.getDeclaredField("mBuiltInZoomControls");
                this.builtInZoomControlsField.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.builtInZoomControlsField != null) {
            try {
                webSettings.setBuiltInZoomControls(true);
                this.builtInZoomControlsField.set(webSettings, visibility);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    // Always applies the ON_DEMAND plugin state when a value is given.
    private void setPluginState(WebSettings webSettings, String value) {
        // Runs only on Froyo or later; on older levels, or when value is null, the call does
        // nothing.
        if (Device.isFroyoOrHigher() && value != null) {
            if (this.setPluginStateMethod == null) {
                try {
                    // The nested PluginState enum is found by name and its ON_DEMAND constant is
                    // read as a static field, so the code never refers to that type directly.
                    Class<?> ppClass = Class.forName("android.webkit.WebSettings$PluginState");
                    Field f = ppClass.getField("ON_DEMAND");
                    f.setAccessible(true);
                    this.pluginState_ON_DEMAND = f.get(null);
                    this.setPluginStateMethod = WebSettings.class.getDeclaredMethod("setPluginState", ppClass);
                    this.setPluginStateMethod.setAccessible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If the lookup failed, pluginState_ON_DEMAND is null and the invoke is skipped;
            // exceptions from invoke are dropped without logging.
            try {
                if (this.pluginState_ON_DEMAND != null) {
                    this.setPluginStateMethod.invoke(webSettings, this.pluginState_ON_DEMAND);
                }
            } catch (Exception e2) {
            }
        }
    }

    public String getUserAgentId() {
        return this.userAgentId;
    }

    public String getUserAgentsString() {
        return this.userAgentsString;
    }

    /**
     * Fetches package info only while the cached code is zero, and fills both caches at once. If
     * the package is not found, the caches keep their old values and 0 is returned.
     */
    public int getVersionCode(Context context) {
        if (sCachedVersionCode == 0) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                sCachedVersionCode = packageInfo.versionCode;
                sCachedVersionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return sCachedVersionCode;
    }

    /**
     * Uses the same lookup as getVersionCode but keys on a null name, so a package whose
     * versionName is null triggers a fresh lookup on every call.
     */
    public String getVersionName(Context context) {
        if (sCachedVersionName == null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                sCachedVersionCode = packageInfo.versionCode;
                sCachedVersionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return sCachedVersionName;
    }

    public void setUserAgentsString(String userAgentsString) {
        this.userAgentsString = userAgentsString;
    }

    /**
     * Overwrites these settings on every call, whatever they held before. setPluginState runs last
     * and is passed a non-null value, so its reflective path runs on Froyo or later.
     */
    public void updateWebViewSettings(WebSettings webSettings) {
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDefaultFontSize(defaultFontSize);
        webSettings.setDefaultFixedFontSize(defaultFixedFontSize);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLightTouchEnabled(true);
        webSettings.setMinimumFontSize(minimumFontSize);
        webSettings.setMinimumLogicalFontSize(minimumLogicalFontSize);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(false);
        webSettings.setSupportMultipleWindows(true);
        setPluginState(webSettings, "ON_DEMAND");
    }
}
