/*
 * A singleton ContextWrapper over the host application context turns plug-in archives shipped in
 * the host's native-library folder into loadable models. startProxyAppForResult stores the
 * caller's intent and request code, adds a "lib_" prefix to the id, and starts a ProxyLoadTask
 * that calls prepareProxy in the background. prepareProxy copies <id>.so into a private apk folder
 * when its modification time differs from the one saved in preferences. It then builds a
 * ProxyModel with its own AssetManager, Resources, Theme and DexClassLoader. Models are cached
 * through weak references, and preloaded models are also held strongly. init must run before
 * getInstance or any load.
 */
package com.pelvirex.plugin.proxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Process;

import com.pelvirex.plugin.prefs.PluginPrefs;
import com.pelvirex.plugin.bean.ProxyModel;
import com.pelvirex.plugin.util.ApkInfoUtils;
import com.pelvirex.plugin.util.FileUtils;
import com.pelvirex.plugin.util.Logger;
import com.pelvirex.plugin.util.SignatureHelper;
import com.pelvirex.plugin.util.StreamUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class ProxyManager extends ContextWrapper {
    private static ProxyManager sInstance;
    /**
     * Action of the launch intent that ProxyLoadTask builds.
     */
    public static String ACTION_PROXY_VIEW = "com.pelvirex.plugin.VIEW";
    Activity activity;
    private File apkDir;
    PluginPrefs prefs;
    File pluginRootDir;
    /**
     * Pending launch state is written by startProxyAppForResult and read, then cleared, by
     * ProxyLoadTask when the load finishes.
     */
    Intent pendingIntent;
    /**
     * -1 means start without waiting for a result.
     */
    int requestCode;
    ProxyListener listener;
    String pendingClassName;

    protected ProxyManager() {
        // The base context is null until init calls attachBaseContext, so Context methods cannot
        // be used on an instance before that.
        super(null);
    }

    private Context hostContext;
    /**
     * Strong references, filled only for preloaded models, keep them alive despite the weak cache.
     */
    private Map<String, ProxyModel> loadedProxies;
    private Map<String, WeakReference<ProxyModel>> proxyCache;
    private boolean verifySignature;
    private File soDir;

    public static ProxyManager getInstance() {
        if (sInstance == null) {
            // getInstance and the static getApkPath both depend on init having run.
            throw new IllegalArgumentException("ProxyManager:You must call init first");
        }
        return sInstance;
    }

    /**
     * Sets the manager up once, with the host's context. Plug-ins are shipped in the host's
     * native-library folder as lib_<appId>.so; verifySignature refuses those not signed as the host.
     */
    public static synchronized ProxyManager init(Context context, boolean verifySignature) {
        // Only the first call configures the instance; later calls return it unchanged and ignore
        // their verifySignature argument.
        if (sInstance == null) {
            ProxyManager manager = new ProxyManager();
            // The application context is kept, so the singleton holds no caller Activity through
            // its base context.
            manager.hostContext = context.getApplicationContext();
            manager.attachBaseContext(manager.hostContext);
            manager.soDir = new File(context.getApplicationInfo().nativeLibraryDir);
            manager.pluginRootDir = manager.getDir("plugin", MODE_PRIVATE);
            manager.apkDir = new File(manager.pluginRootDir, "apk");
            manager.prefs = new PluginPrefs(manager.hostContext);
            manager.loadedProxies = new HashMap<>();
            manager.proxyCache = new HashMap<>();
            manager.verifySignature = verifySignature;
            manager.requestCode = -1;
            sInstance = manager;
        }
        return sInstance;
    }

    /**
     * Returns a cached model when the apk copy exists and the .so is unchanged; otherwise it
     * copies and builds a new model. It returns null if the copy fails, the archive cannot be
     * parsed or the signatures differ.
     */
    final synchronized ProxyModel prepareProxy(boolean preload, String appid) {
        boolean upToDate = false;
        ProxyModel proxyModel = null;
        if (preload) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        }
        String filePath = getApkPath(appid);
        boolean installed = new File(filePath).exists();
        Logger.debug("ProxyManager", appid + (installed ? "->已安装" : "->未安装"));
        if (installed) {
            File soFile = new File(getSoPath(appid));
            // The key is the id plus "modifyTime", for example "lib_demomodifyTime"; the default 0
            // stands for never loaded.
            long oldModified = this.prefs.preferences.getLong(appid + "modifyTime", 0L);
            Logger.debug("ProxyManager", "newVersionM->" + soFile.lastModified());
            Logger.debug("ProxyManager", "oldVersionM->" + oldModified);
            // Matching timestamps mean the copied apk still reflects the bundled .so.
            if (soFile.lastModified() == oldModified) {
                upToDate = true;
            }
            if (upToDate) {
                Logger.debug("ProxyManager", appid + "->无新版本");
            } else {
                Logger.debug("ProxyManager", appid + "->有新版本");
            }
            if (upToDate) {
                ProxyModel cachedModel = getCachedModel(appid);
                Logger.debug("proxyModel", "1->" + cachedModel);
                if (cachedModel != null) {
                    return cachedModel;
                }
            }
        }
        // When the model is unchanged but its weak reference was cleared, this rebuilds without
        // copying. When it is new or changed, the .so is copied over the apk first, and a failed
        // copy leaves the result null.
        if (upToDate || FileUtils.copyFile(getSoPath(appid), filePath)) {
            // A model still reachable in the cache is returned as is instead of being rebuilt.
            ProxyModel model = getCachedModel(appid);
            Logger.debug("proxyModel", "cache of proxyModel->" + model);
            if (model != null) {
                proxyModel = model;
            } else {
                // getPackageArchiveInfo yields null when the file is not a parseable package.
                boolean readable = this.hostContext.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_CONFIGURATIONS) != null;
                if (!readable) {
                    Logger.debug("ProxyManager", "读取apk失败->" + filePath);
                } else {
                    Logger.debug("ProxyManager", "读取apk成功->" + filePath);
                    PackageInfo packageInfo = ApkInfoUtils.getPackageInfo(this.hostContext, filePath);
                    // model stays null if package info is missing; otherwise the package name
                    // becomes the model's custom view tag.
                    if (filePath != null && packageInfo != null) {
                        model = createProxyModel(appid, filePath, packageInfo.packageName, preload);
                    }
                    File soFile = new File(getSoPath(appid));
                    SharedPreferences.Editor editor = this.prefs.preferences.edit();
                    // The .so timestamp is saved so the next call with the same file takes the
                    // up-to-date path.
                    editor.putLong(appid + "modifyTime", soFile.lastModified());
                    editor.commit();
                    proxyModel = model;
                    if (this.verifySignature) {
                        // The shared helper is created lazily; the null-path call yields the
                        // host's signature, which is compared with the archive's.
                        if (SignatureHelper.instance == null) {
                            SignatureHelper.instance = new SignatureHelper();
                        }
                        SignatureHelper signatureHelper = SignatureHelper.instance;
                        String current = signatureHelper.getSignature(this.hostContext, null);
                        String archive = signatureHelper.getSignature(this.hostContext, filePath);
                        // A plugin whose signature is unknown or differs from the host's is not loaded, nor kept
                        if (current == null || archive == null || !current.equals(archive)) {
                            // createProxyModel has already cached the model, so it is removed from
                            // both maps.
                            this.proxyCache.remove(appid);
                            this.loadedProxies.remove(appid);
                            return null;
                        }
                    }
                }
            }
        }
        return proxyModel;
    }

    /**
     * Builds the plug-in's resources by adding the archive path to a fresh AssetManager through
     * reflection. If that fails, mAssetManager stays null before the Resources object is created.
     */
    private ProxyModel createProxyModel(String appid, String filePath, String customViewTag, boolean preload) {
        ProxyModel proxyModel = new ProxyModel();
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            int result = (Integer) assetManager.getClass().getMethod("addAssetPath", String.class).invoke(assetManager, filePath);
            Logger.debug("loadResources->result", result + "->" + filePath);
            proxyModel.mAssetManager = assetManager;
        } catch (Exception e) {
            Logger.error("loadResources", e.getMessage(), e);
        }
        Resources res = super.getResources();
        proxyModel.mResources = new Resources(proxyModel.mAssetManager, res.getDisplayMetrics(), res.getConfiguration());
        proxyModel.mTheme = proxyModel.mResources.newTheme();
        // The plug-in theme starts as a copy of the host's theme.
        proxyModel.mTheme.setTo(this.hostContext.getTheme());
        String dexDirName = "dex";
        // The timestamp gives each load a new native-library folder, for example "libs123456", and
        // a preload becomes "libs123456pre", with dex output in "dexpre".
        String libDirPath = "libs" + System.currentTimeMillis();
        if (preload) {
            dexDirName = dexDirName + "pre";
            libDirPath = libDirPath + "pre";
        }
        File dexPathDir = new File(getFilesDir() + "/" + dexDirName);
        if (!dexPathDir.exists()) {
            dexPathDir.mkdirs();
        }
        // The system class loader as parent means plug-in classes are resolved without the host
        // app's own classes.
        ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
        File libPar = new File(this.pluginRootDir.getAbsolutePath() + File.separator + appid);
        File libDir = new File(libPar.getAbsolutePath() + File.separator + libDirPath);
        proxyModel.mCustomViewTag = customViewTag;
        proxyModel.mPath = filePath;
        proxyModel.dexLibDir = libDir;
        proxyModel.dexLibPar = libPar;
        if (proxyModel.dexLibPar != null) {
            // The plug-in's folder is cleaned before libDir is created, so the folder for this
            // load is made afterwards.
            FileUtils.cleanDir(proxyModel.dexLibPar);
        }
        if (!libDir.exists()) {
            libDir.mkdirs();
        }
        copyLibs(filePath, libDir.getAbsolutePath());
        proxyModel.mClassLoader = new DexClassLoader(filePath, dexPathDir.getAbsolutePath(), libDir.getAbsolutePath(), systemClassLoader);
        Logger.debug("proxyModel", "2->" + proxyModel);
        // Every built model enters the weak cache, while only preloads also get a strong
        // reference.
        this.proxyCache.put(appid, new WeakReference<>(proxyModel));
        if (preload) {
            this.loadedProxies.put(appid, proxyModel);
        }
        return proxyModel;
    }

    @SuppressLint({"NewApi"})
    private void copyLibs(String soPath, String armApkLibsPath) {
        try {
            Logger.error("ProxyManager", "exp so->" + soPath);
            StreamUtils.extract(new FileInputStream(soPath), armApkLibsPath);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        String[] libNames = this.soDir.list();
        for (int i = 0; i < libNames.length; i++) {
            FileUtils.copyFile(this.soDir + "/" + libNames[i], armApkLibsPath + "/" + libNames[i]);
        }
    }

    private String getSoPath(String appid) {
        // For "lib_demo" this gives <nativeLibraryDir>/lib_demo.so.
        return this.soDir + File.separator + appid + ".so";
    }

    private static String getApkPath(String appid) {
        // Static, so it goes through getInstance; "lib_demo" maps to <plugin
        // dir>/apk/lib_demo.apk.
        return getInstance().apkDir + File.separator + appid + ".apk";
    }

    public final ProxyModel getCachedModel(String appid) {
        WeakReference<ProxyModel> ref = this.proxyCache.get(appid);
        // Null when the id was never loaded or its model has been garbage-collected.
        return ref != null ? ref.get() : null;
    }

    public final void setActivity(Activity activity) {
        // Needed for startActivityForResult; without it, or if it is finishing, launches fall back
        // to a new task.
        this.activity = activity;
    }

    public final void setListener(ProxyListener listener) {
        this.listener = listener;
    }

    public final void startProxyApp(String appid, Intent intent) {
        startProxyAppForResult(appid, intent, -1);
    }

    public final void startProxyAppForResult(String appid, Intent intent, int requestCode) {
        Logger.debug("loadProxyApp", "appId=" + appid);
        this.pendingIntent = intent;
        this.requestCode = requestCode;
        // Ids are normalized so "demo" and "lib_demo" both become "lib_demo".
        if (!appid.startsWith("lib_")) {
            appid = "lib_" + appid;
            Logger.debug("appId转换", appid);
        }
        // AsyncTask.execute must be called on the main thread, so this method must be too.
        new ProxyLoadTask(this, appid, false).execute();
    }

    public final void clearPendingState() {
        // pendingClassName is not reset here.
        this.pendingIntent = null;
        this.requestCode = -1;
    }
}
