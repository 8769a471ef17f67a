package com.pelvirex.plugin.bean;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;

/**
 * A loaded plug-in: its archive, resources, theme and class loader.
 */
public final class ProxyModel {
    /** The copied plug-in APK. */
    public String mPath;
    public AssetManager mAssetManager;
    public Resources mResources;
    public Resources.Theme mTheme;
    public ClassLoader mClassLoader;
    /** The plug-in's package name. */
    public String mCustomViewTag;
    /** The plug-in's native libraries, and the folder above it. */
    public File dexLibDir;
    public File dexLibPar;
}
