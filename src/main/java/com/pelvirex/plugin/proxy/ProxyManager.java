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
    public static String ACTION_PROXY_VIEW = "com.pelvirex.plugin.VIEW";
    Activity activity;
    private File apkDir;
    PluginPrefs prefs;
    File pluginRootDir;
    Intent pendingIntent;
    int requestCode;
    ProxyListener listener;
    String pendingClassName;

    protected ProxyManager() {
        super(null);
    }

    private Context hostContext;
    private Map<String, ProxyModel> loadedProxies;
    private Map<String, WeakReference<ProxyModel>> proxyCache;
    private boolean verifySignature;
    private File soDir;

    public static ProxyManager getInstance() {
        if (sInstance == null) {
            throw new IllegalArgumentException("ProxyManager:You must call init first");
        }
        return sInstance;
    }

    /**
     * Sets the manager up once, with the host's context. Plug-ins are shipped in the host's
     * native-library folder as lib_<appId>.so; verifySignature refuses those not signed as the host.
     */
    public static synchronized ProxyManager init(Context context, boolean verifySignature) {
        if (sInstance == null) {
            ProxyManager manager = new ProxyManager();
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

    final synchronized ProxyModel prepareProxy(boolean preload, String appid) {
        boolean result;
        boolean result2 = false;
        boolean result3;
        ProxyModel proxyModel = null;
        if (preload) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        }
        String filePath = getApkPath(appid);
        if (new File(getApkPath(appid)).exists()) {
            result = true;
        } else {
            result = false;
        }
        Logger.debug("ProxyManager", String.valueOf(appid) + (result ? "->已安装" : "->未安装"));
        if (result) {
            File soFile = new File(getSoPath(appid));
            long oldModified = this.prefs.preferences.getLong(String.valueOf(appid) + "modifyTime", 0L);
            Logger.debug("ProxyManager", "newVersionM->" + soFile.lastModified());
            Logger.debug("ProxyManager", "oldVersionM->" + oldModified);
            if (soFile.lastModified() == oldModified) {
                result2 = true;
            }
            if (result2) {
                Logger.debug("ProxyManager", String.valueOf(appid) + "->无新版本");
            } else {
                Logger.debug("ProxyManager", String.valueOf(appid) + "->有新版本");
            }
            if (result2) {
                ProxyModel cachedModel = getCachedModel(appid);
                Logger.debug("proxyModel", "1->" + cachedModel);
                if (cachedModel != null) {
                    return cachedModel;
                }
            }
        }
        if (result2 || FileUtils.copyFile(getSoPath(appid), filePath)) {
            ProxyModel proxyModel2 = getCachedModel(appid);
            Logger.debug("proxyModel", "cache of proxyModel->" + proxyModel2);
            if (proxyModel2 != null) {
                proxyModel = proxyModel2;
            } else {
                if (this.hostContext.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_CONFIGURATIONS) == null) {
                    result3 = false;
                } else {
                    result3 = true;
                }
                if (!result3) {
                    Logger.debug("ProxyManager", "读取apk失败->" + filePath);
                } else {
                    Logger.debug("ProxyManager", "读取apk成功->" + filePath);
                    PackageInfo packageInfo = ApkInfoUtils.getPackageInfo(this.hostContext, filePath);
                    if (!(filePath == null || packageInfo == null)) {
                        proxyModel2 = createProxyModel(appid, filePath, packageInfo.packageName, preload);
                    }
                    File soFile = new File(getSoPath(appid));
                    SharedPreferences.Editor editor = this.prefs.preferences.edit();
                    editor.putLong(String.valueOf(appid) + "modifyTime", soFile.lastModified());
                    editor.commit();
                    proxyModel = proxyModel2;
                    if (this.verifySignature) {
                        if (SignatureHelper.instance == null) {
                            SignatureHelper.instance = new SignatureHelper();
                        }
                        SignatureHelper signatureHelper = SignatureHelper.instance;
                        Context context = this.hostContext;
                        String current = SignatureHelper.getSignature(context, null);
                        String archive = SignatureHelper.getSignature(context, filePath);
                        // A plugin whose signature is unknown or differs from the host's is not loaded, nor kept
                        if (current == null || archive == null || !current.equals(archive)) {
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

    private ProxyModel createProxyModel(String appid, String filePath, String customViewTag, boolean preload) {
        ProxyModel proxyModel = new ProxyModel();
        try {
            AssetManager mAssetManager = (AssetManager) AssetManager.class.newInstance();
            int result = (Integer) mAssetManager.getClass().getMethod("addAssetPath", new Class[]{String.class}).invoke(mAssetManager, new Object[]{filePath});
            Logger.debug("loadResources->result", String.valueOf(result) + "->" + filePath);
            proxyModel.mAssetManager = mAssetManager;
        } catch (Exception e) {
            Logger.error("loadResources", e.getMessage(), e);
        }
        Resources res = super.getResources();
        proxyModel.mResources = new Resources(proxyModel.mAssetManager, res.getDisplayMetrics(), res.getConfiguration());
        proxyModel.mTheme = proxyModel.mResources.newTheme();
        proxyModel.mTheme.setTo(this.hostContext.getTheme());
        String mDexDir = "dex";
        String libDirPath = "libs" + System.currentTimeMillis();
        if (preload) {
            mDexDir = String.valueOf(mDexDir) + "pre";
            libDirPath = String.valueOf(libDirPath) + "pre";
        }
        File dexPathDir = new File(getFilesDir() + "/" + mDexDir);
        if (!dexPathDir.exists()) {
            dexPathDir.mkdirs();
        }
        String mDexDir2 = dexPathDir.getAbsolutePath();
        ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
        File libPar = new File(String.valueOf(this.pluginRootDir.getAbsolutePath()) + File.separator + appid);
        File libDir = new File(String.valueOf(libPar.getAbsolutePath()) + File.separator + libDirPath);
        proxyModel.mCustomViewTag = customViewTag;
        proxyModel.mPath = filePath;
        proxyModel.dexLibDir = libDir;
        proxyModel.dexLibPar = libPar;
        if (!(proxyModel == null || proxyModel.dexLibPar == null)) {
            FileUtils.cleanDir(proxyModel.dexLibPar);
        }
        if (!libDir.exists()) {
            libDir.mkdirs();
        }
        copyLibs(filePath, libDir.getAbsolutePath());
        proxyModel.mClassLoader = new DexClassLoader(filePath, mDexDir2, libDir.getAbsolutePath(), systemClassLoader);
        Logger.debug("proxyModel", "2->" + proxyModel);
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
        File libDiskDir = this.soDir;
        String[] libNames = libDiskDir.list();
        for (int i = 0; i < libNames.length; i++) {
            FileUtils.copyFile(String.valueOf(libDiskDir) + "/" + libNames[i], String.valueOf(armApkLibsPath) + "/" + libNames[i]);
        }
    }

    private String getSoPath(String appid) {
        StringBuilder sb = new StringBuilder();
        File file = this.soDir;
        return sb.append(file).append(File.separator).append(appid).append(".so").toString();
    }

    private static String getApkPath(String appid) {
        StringBuilder sb = new StringBuilder();
        File file = getInstance().apkDir;
        return sb.append(file).append(File.separator).append(appid).append(".apk").toString();
    }

    public final ProxyModel getCachedModel(String del) {
        WeakReference<ProxyModel> ref = this.proxyCache.get(del);
        ProxyModel proxyModel = ref != null ? ref.get() : null;
        return proxyModel;
    }

    public final void setActivity(Activity activity2) {
        this.activity = activity2;
    }

    public final void setListener(ProxyListener listener2) {
        this.listener = listener2;
    }

    public final void startProxyApp(String appid, Intent intent) {
        startProxyAppForResult(appid, intent, -1);
    }

    public final void startProxyAppForResult(String appid, Intent intent, int requestCode2) {
        Logger.debug("loadProxyApp", "appId=" + appid);
        this.pendingIntent = intent;
        this.requestCode = requestCode2;
        if (!appid.startsWith("lib_")) {
            appid = "lib_" + appid;
            Logger.debug("appId转换", appid);
        }
        new ProxyLoadTask(this, appid, false).execute(new Integer[0]);
    }

    public final void clearPendingState() {
        this.pendingIntent = null;
        this.requestCode = -1;
    }
}
