/*
 * Hosts an Activity class loaded from a separate package inside this real Activity. onCreate reads
 * the appid, class name and request code extras and asks ProxyManager for a cached model. If a
 * model exists, its class loader, assets, resources and theme are copied in, the target is built
 * by reflection and given this proxy through setProxy, and lifecycle, touch, key and result
 * callbacks are then forwarded to it through cached Method objects. If no model exists, a blank
 * view is shown, this proxy registers as the manager's listener, and the plugin is started for
 * result, which is passed back once it returns. A static map groups live proxies by appid.
 */
package com.pelvirex.plugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pelvirex.plugin.proxy.ProxyManager;
import com.pelvirex.plugin.proxy.ProxyListener;
import com.pelvirex.plugin.bean.ProxyModel;
import com.pelvirex.plugin.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代理Activity，加载插件中的目标Activity并转发生命周期调用。
 */
public class ProxyActivity extends Activity implements ProxyListener {
	/** 目标Activity实例. */
	public Activity targetActivity;
	/** 目标Activity的类加载器. */
	public ClassLoader classLoader;
	/** 目标Activity的资源管理器. */
	public AssetManager assetManager;
	/** 目标Activity的资源对象引用. */
	public Resources resources;
	/** 目标Activity的主题对象引用. */
	public Resources.Theme theme;
	/** 目标Activity的外部dex路径. */
	private String dexPath;
	/** 按appid分组组件实例*/
	private static Map<String, List<Activity>> activitiesByAppId;
	/** 目标Activity同appid组件对象. */
	List<Activity> activities;
	/** 目标类名. */
	private String className;
	/** Activity请求码. */
	private int requestCode;
	/** 加载对话框. */
	private ProgressDialog loadingDialog;
	/**
	 * Event times of the last touch or key event forwarded to the target; a call whose event time
	 * equals the stored one goes to the superclass instead, so the same event re-entering this
	 * proxy is not forwarded twice.
	 */
	public long lastOnTouchEventTime;
	public long lastDispatchTouchEventTime;
	public long lastKeyDownTime;
	/** Activity生命周期方法集合. */
	private HashMap<String, Method> lifecycleMethods = new HashMap<String, Method>();
	/**
	 * Filled by collectMethods with every method declared directly on the target class; touch and
	 * key forwarding look up here, so a handler the target only inherits is not found and the
	 * superclass handles the event.
	 */
	private Map<String, Method> proxyMethods = new HashMap<String, Method>();
	public String customViewTag;

	/**
	 * Keys are bare method names, so overloads collide and the last one listed by
	 * getDeclaredMethods wins; for example, two declared onKeyDown variants leave a single entry.
	 */
	private static Map<String, Method> collectMethods(Object objInstance) {
		Map<String, Method> map = new HashMap<String, Method>();
		Method[] methods = objInstance.getClass().getDeclaredMethods();
		if (methods != null && methods.length > 0) {
			for (Method method : methods) {
				map.put(method.getName(), method);
			}
		}
		return map;
	}

	/**
	 * getMethod returns only public methods, declared or inherited, so a callback that has no
	 * public form on the target class is logged and stored as null; every forwarding method skips
	 * a null entry.
	 */
	private void cacheLifecycleMethods(Class<?> cls) {
		Method meth = null;
		String[] methodNames = new String[] { "onRestart", "onStart",
				"onResume", "onPause", "onStop", "onDestroy", "onPostResume" };
		// The loop covers the callbacks that take no arguments; those with parameters are looked
		// up one by one below.
		for (String name : methodNames) {
			meth = null;
			try {
				meth = cls.getMethod(name);
				meth.setAccessible(true);
			} catch (NoSuchMethodException e) {
				Logger.error("ProxyActivity", e.getMessage(), e);
			}
			// A failed lookup is stored as null rather than left out, so callers treat "not found"
			// and "absent" the same way.
			this.lifecycleMethods.put(name, meth);
		}

		meth = null;
		try {
			// Like the other lookups, getMethod also finds an onCreate the target inherits.
			meth = cls.getMethod("onCreate", Bundle.class);
			meth.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Logger.error("ProxyActivity", e.getMessage(), e);
		}
		this.lifecycleMethods.put("onCreate", meth);
		meth = null;
		try {
			meth = cls.getMethod("onSaveInstanceState", Bundle.class);
			meth.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Logger.error("ProxyActivity", e.getMessage(), e);
		}
		this.lifecycleMethods.put("onSaveInstanceState", meth);
		meth = null;
		try {
			meth = cls.getMethod("onRestoreInstanceState", Bundle.class);
			meth.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Logger.error("ProxyActivity", e.getMessage(), e);
		}
		this.lifecycleMethods.put("onRestoreInstanceState", meth);
		meth = null;
		try {
			meth = cls.getMethod("onPostCreate", Bundle.class);
			meth.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Logger.error("ProxyActivity", e.getMessage(), e);
		}
		this.lifecycleMethods.put("onPostCreate", meth);
		meth = null;
		try {
			meth = cls.getMethod("onActivityResult", int.class, int.class, Intent.class);
			meth.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Logger.error("ProxyActivity", e.getMessage(), e);
		}
		this.lifecycleMethods.put("onActivityResult", meth);
		meth = null;
		try {
			meth = cls.getMethod("dispatchTouchEvent", MotionEvent.class);
			meth.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Logger.error("ProxyActivity", e.getMessage(), e);
		}
		this.lifecycleMethods.put("dispatchTouchEvent", meth);
		meth = null;
		try {
			meth = cls.getMethod("onTouchEvent", MotionEvent.class);
			meth.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Logger.error("ProxyActivity", e.getMessage(), e);
		}
		this.lifecycleMethods.put("onTouchEvent", meth);
		meth = null;
		try {
			meth = cls.getMethod("onKeyDown", int.class, KeyEvent.class);
			meth.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Logger.error("ProxyActivity", e.getMessage(), e);
		}
		this.lifecycleMethods.put("onKeyDown", meth);
		meth = null;
		try {
			meth = cls.getMethod("onBackPressed");
			meth.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Logger.error("ProxyActivity", e.getMessage(), e);
		}
		this.lifecycleMethods.put("onBackPressed", meth);
	}

	/**
	 * Any failure here is printed, and the proxy closes: its caller gets RESULT_CANCELED.
	 */
	private void launchTargetActivity(String className) {
		Logger.debug("ProxyActivity", "start launchTargetActivity, className="
				+ className);
		try {
			// Needs classLoader already copied from the cached model; while it is still null, the
			// NullPointerException lands in the catch and the proxy finishes.
			Class<?> localClass = this.classLoader.loadClass(className);
			// The target needs a public no-argument constructor.
			Object instance = localClass.getConstructor().newInstance();
			try {
				// A class that is not an Activity is only logged here, so targetActivity stays
				// null while method caching and the setProxy call below go ahead on the instance.
				this.targetActivity = (Activity) instance;
			} catch (ClassCastException e) {
				Logger.error("ProxyActivity", e.getMessage(), e);
			}
			Logger.debug("ProxyActivity", "instance = " + instance);
			// Both method tables are filled before setProxy and onCreate run, so callbacks the
			// target triggers during its own onCreate can already be forwarded.
			this.proxyMethods = collectMethods(instance);
			cacheLifecycleMethods(localClass);

			Class<?>[] paramTypes = { Activity.class, String.class,
					String.class };
			Method proxySetProxy = localClass.getMethod("setProxy", paramTypes);
			proxySetProxy.setAccessible(true);
			// The target must have a public setProxy(Activity, String, String); it receives this
			// proxy, the dex path and the appid before its onCreate runs.
			proxySetProxy.invoke(instance, this, dexPath, appId);

			// The target never sees the proxy's own saved state: it always gets a fresh Bundle
			// whose only entry is "extra.from" set to 1. A null onCreate entry makes the invoke
			// throw, and the catch closes the proxy.
			Bundle savedInstanceState = new Bundle();
			Method onCreateMethod = this.lifecycleMethods.get("onCreate");
			savedInstanceState.putInt("extra.from", 1);
			onCreateMethod.invoke(instance, savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * A missing FLAG_APPLY_STYLE extra reads as 0 and selects Theme_Light. applyStyle acts on
	 * getTheme(), which returns the plugin theme once one is set, so the style lands on the plugin
	 * theme while setTheme changes the proxy's own.
	 */
	private void applyThemeFromIntent() {
		int theme = getIntent().getIntExtra("FLAG_APPLY_STYLE", 0);
		if (theme != 0) {
			setTheme(theme);
			getTheme().applyStyle(theme, true);
		} else {
			setTheme(android.R.style.Theme_Light);
			getTheme().applyStyle(android.R.style.Theme_Light, true);
		}
	}
	
	private ProxyModel proxyModel;

	/**
	 * 代理管理器。
	 */
	private ProxyManager proxyManager;
	/**
	 * 收到onActivityResult后是否结束Activity
	 */
	private boolean finishOnResult;
	/**
	 * 同个组件的标识符
	 */
	private String appId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any setContentView, including the blank view set in the no-model branch.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Logger.info("ProxyActivity", "onCreate->" + this);
		// The static map is shared by every proxy in the process; a missing appid extra is a null
		// key, which HashMap accepts, so such proxies all share one group.
		if(activitiesByAppId==null)
			activitiesByAppId = new HashMap<String, List<Activity>> ();
		appId=getIntent().getStringExtra("extra.appid");
		if(activitiesByAppId.get(appId)==null){
			List<Activity> arr = new ArrayList<Activity>();
			activitiesByAppId.put(appId, arr);
		}
		activities=activitiesByAppId.get(appId);
		if(activities!=null){
			activities.add(this);
		}
		className = getIntent().getStringExtra("extra.class");
		// Defaults to -1; onProxyEnd treats any negative value as "finish as soon as loading
		// ends".
		requestCode = getIntent().getIntExtra("extra.requestCode", -1);
		proxyManager = ProxyManager.getInstance();
		proxyModel=proxyManager.getCachedModel(appId);
		finishOnResult = false;
		Logger.info("ProxyActivity", "mProxyManager=" + proxyManager);
		Logger.info("ProxyActivity", "requestCode=" + requestCode);
		Logger.info("ProxyActivity", "mClass=" + className);
		// No cached model yet: finishOnResult is set so the result of the plugin started here is
		// handed back to this proxy's caller. The dialog is created before the listener is
		// registered because onProxyLoad shows it.
		if (proxyModel == null) {
			View view = new View(this);
			setContentView(view);
			finishOnResult = true;
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("加载中");
			ProxyManager.getInstance().setListener(this);
			ProxyManager.getInstance().setActivity(this);
			ProxyManager.getInstance().startProxyAppForResult(appId, getIntent(),
					this.requestCode);
		} else {
			this.dexPath =proxyModel.mPath;
			this.assetManager = proxyModel.mAssetManager;
			this.resources = proxyModel.mResources;
			this.theme = proxyModel.mTheme;
			this.classLoader = proxyModel.mClassLoader;
			this.customViewTag =proxyModel.mCustomViewTag;
			Logger.debug("ProxyActivity", "mDexPath=" + this.dexPath);
			// With no class extra, the first activity declared in the package at dexPath is
			// launched; if the package declares none, no target is created and the proxy stays
			// open without one.
			if(className==null){
				PackageInfo pm = getPackageManager().getPackageArchiveInfo(dexPath,PackageManager.GET_ACTIVITIES);
				if(pm.activities!=null&&pm.activities.length>0){
					className=pm.activities[0].name;
					launchTargetActivity(className);
				}
			}else
			launchTargetActivity(className);
		}
	}

	@Override
	public final void onProxyLoad() {
		Logger.info("ProxyActivity", "OnProxyLoad");
		loadingDialog.show();
	}

	@Override
	public final void onProxyEnd() {
		Logger.info("ProxyActivity", "OnProxyEnd");
		loadingDialog.cancel();
		ProxyManager.getInstance().setActivity(null);
		ProxyManager.getInstance().setListener(null);
		if (this.requestCode < 0) {
			Logger.info("ProxyActivity", "加载完成关闭临时类" + this.className);
			finish();
		} else {
			Logger.info("ProxyActivity", "加载完成不关闭临时类" + this.className);
		}
	}

	/**
	 * Tags starting with "com" are built through the plugin class loader with a (Context,
	 * AttributeSet) constructor; on failure the error is logged and null is returned, which leaves
	 * creation to the LayoutInflater.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		View view = null;
		if (name.startsWith("com")) {
			Class<? extends View> viewClass;
			try {
				viewClass = this.classLoader.loadClass(name).asSubclass(View.class);
				view = viewClass.getConstructor(Context.class,AttributeSet.class).newInstance(context, attrs);
			} catch (Exception e) {
				Logger.error("pro4->onCreateView", e.getMessage(), e);
			}

		} else
			view = super.onCreateView(parent, name, context, attrs);
		return view;
	}

	/**
	 * Example: an event with time 1000 arrives, 1000 is stored and the target's declared
	 * dispatchTouchEvent handles it; if a call with time 1000 arrives again, the superclass
	 * handles it. A throwing or missing target handler also falls back to the superclass.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result;
		if (this.lastDispatchTouchEventTime == ev.getEventTime())
			result = super.dispatchTouchEvent(ev);
		else {
			this.lastDispatchTouchEventTime = ev.getEventTime();
			Method method = this.proxyMethods.get("dispatchTouchEvent");
			if (method != null)
				try {
					result = (Boolean) method.invoke(this.targetActivity, ev);
				} catch (Exception e) {
					e.printStackTrace();
					result = super.dispatchTouchEvent(ev);
				}
			else
				result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	@Override
	public AssetManager getAssets() {
		// The getters in this group return the proxy's own objects until onCreate copies the
		// plugin ones from the model, which never happens in the no-model branch.
		return this.assetManager == null ? super.getAssets()
				: this.assetManager;
	}

	@Override
	public ClassLoader getClassLoader() {
		Logger.verbose("ProxyActivity", "getClassLoader run");
		return this.classLoader == null ? super.getClassLoader()
				: this.classLoader;
	}

	@Override
	public Resources getResources() {
		return this.resources == null ? super.getResources() : this.resources;
	}

	@Override
	public Resources.Theme getTheme() {
		return this.theme == null ? super.getTheme() : this.theme;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info("ProxyActivity", this + "->onActivityResult resultCode="
				+ resultCode);
		// The target sees the result first, then the superclass; only a proxy waiting on a plugin
		// start (finishOnResult) copies the result to its caller and closes.
		Method method = this.lifecycleMethods.get("onActivityResult");
		if (method != null)
			try {
				method.invoke(this.targetActivity, requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		super.onActivityResult(requestCode, resultCode, data);
		Logger.info("ProxyActivity", this + "->onActivityResult this requestCode="
				+ this.requestCode);
		if (this.finishOnResult) {
			setResult(resultCode, data);
			finish();
			Logger.info("ProxyActivity", "onActivityResult---->finish");
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass handles back only when no target instance exists; otherwise back goes
		// only to the target's cached onBackPressed, so closing is left to the target.
		if (this.targetActivity == null)
			super.onBackPressed();
		Method method = this.lifecycleMethods.get("onBackPressed");
		if (method != null)
			try {
				method.invoke(this.targetActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	protected void onDestroy() {
		// On the way down, the target runs before the superclass: here, in onPause and in onStop.
		// On the way up (onStart, onResume, onRestart, onPostCreate, onPostResume), the superclass
		// runs first.
		Method method = this.lifecycleMethods.get("onDestroy");
		if (method != null)
			try {
				method.invoke(this.targetActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		// A dialog still showing means loading has not ended, so the manager's references are
		// cleared to keep it from calling back into this destroyed proxy.
		if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
			this.loadingDialog.cancel();
			ProxyManager.getInstance().setActivity(null);
			ProxyManager.getInstance().setListener(null);
		}
		// Removes this proxy from its appid group, mirroring the add in onCreate.
		activities.remove(this);
		Logger.info("ProxyActivity", "onDestroy->" + this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (this.lastKeyDownTime == event.getEventTime())
			result = super.onKeyDown(keyCode, event);
		else {
			// Same repeat guard as dispatchTouchEvent, keyed on the key event's time.
			this.lastKeyDownTime = event.getEventTime();
			Method method = this.proxyMethods.get("onKeyDown");
			if (method != null)
				try {
					result = (Boolean) method.invoke(this.targetActivity, keyCode, event);
				} catch (Exception e) {
					e.printStackTrace();
					result = super.onKeyDown(keyCode, event);
				}
			else
				result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		Method method = this.lifecycleMethods.get("onPause");
		if (method != null)
			try {
				method.invoke(this.targetActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Unlike onCreate, the target receives the real saved-state Bundle here.
		Method method = this.lifecycleMethods.get("onPostCreate");
		if (method != null)
			try {
				method.invoke(this.targetActivity, savedInstanceState);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		Method method = this.lifecycleMethods.get("onPostResume");
		if (method != null)
			try {
				method.invoke(this.targetActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Method method = this.lifecycleMethods.get("onRestart");
		if (method != null)
			try {
				method.invoke(this.targetActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Logger.info("ProxyActivity", "->onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		Method method = this.lifecycleMethods.get("onRestoreInstanceState");
		if (method != null)
			try {
				method.invoke(this.targetActivity, savedInstanceState);
			} catch (Exception e) {
				e.printStackTrace();
			}
		// After the target restores, the manager's pending state is cleared and this proxy
		// finishes.
		ProxyManager.getInstance().clearPendingState();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Method method = this.lifecycleMethods.get("onResume");
		if (method != null)
			try {
				method.invoke(this.targetActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.info("ProxyActivity", "->onSaveInstanceState");
		super.onSaveInstanceState(outState);
		Method method = this.lifecycleMethods.get("onSaveInstanceState");
		if (method != null)
			try {
				// The target writes into the same outState the superclass has just filled.
				method.invoke(this.targetActivity, outState);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Method method = this.lifecycleMethods.get("onStart");
		if (method != null)
			try {
				method.invoke(this.targetActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	protected void onStop() {
		Method method = this.lifecycleMethods.get("onStop");
		if (method != null)
			try {
				method.invoke(this.targetActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		// Same repeat guard as dispatchTouchEvent, keyed on the motion event's time.
		if (this.lastOnTouchEventTime == event.getEventTime())
			result = super.onTouchEvent(event);
		else {
			this.lastOnTouchEventTime = event.getEventTime();
			Method method = this.proxyMethods.get("onTouchEvent");
			if (method != null)
				try {
					result = (Boolean) method.invoke(this.targetActivity, event);
				} catch (Exception e) {
					e.printStackTrace();
					result = super.onTouchEvent(event);
				}
			else
				result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Reads the layout through the resources field rather than getResources(), so the id must
		// belong to the plugin package and the model must already be loaded; the inflated view
		// then goes through the View overload, which applies the theme.
		View rootView = LayoutInflater.from(this).inflate(this.resources.getLayout(layoutResID), null);
		if (rootView != null)
			setContentView(rootView);
	}

	@Override
	public void setContentView(View view) {
		// The theme from the intent is reapplied on every setContentView call, before the view is
		// attached.
		applyThemeFromIntent();
		super.setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		applyThemeFromIntent();
		super.setContentView(view, params);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		Logger.info("ProxyActivity", "startActivityForResult requestCode="
				+ requestCode);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		View view=null;
		// Also builds views whose names contain ".support.v4" through the plugin class loader; on
		// failure it logs and returns null, like the four-argument overload.
		if (name.startsWith("com")||name.contains(".support.v4")){
			try {
				Class<? extends View> viewClass = this.classLoader.loadClass(name).asSubclass(View.class);
				Constructor<? extends View> viewConstructor = viewClass.getConstructor(Context.class, AttributeSet.class);
				 view = viewConstructor.newInstance(context, attrs);
			} catch (Exception e) {
				Logger.error("pro3->onCreateView", e.getMessage(), e);
			}
		}else{
			 view=super.onCreateView(name, context, attrs);
		}

		
		return view;
	}
}
