package com.cmcc.wificity.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.wificity.wegpay.R;
import com.cmcc.wificity.wegpay.cache.CountCacheDatabase;
import com.cmcc.wificity.wegpay.request2.WicityPrefs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

/**
 * The host app com.cmcc.wificity, which is not rebuilt: its package and its base_config
 * preferences, as WicityPrefs reads them. Also clears what the app keeps in static fields, since
 * every test has a new Application.
 */
public final class Host {
	public static final String PACKAGE = "com.cmcc.wificity";

	/** Installs the host with base_config; a logged-in user is 10001 in city 500000. */
	public static SharedPreferences install(boolean loggedIn) throws Exception {
		reset(WicityPrefs.class, "instance");
		reset(CountCacheDatabase.class, "instance");
		reset(CountCacheDatabase.class, "database");
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		info.applicationInfo.targetSdkVersion = 23;
		info.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), PACKAGE + "-data").getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		SharedPreferences prefs = app.createPackageContext(PACKAGE, Context.CONTEXT_IGNORE_SECURITY)
				.getSharedPreferences("base_config", Context.MODE_WORLD_READABLE);
		prefs.edit().clear().putBoolean("is_login", loggedIn).putString("user_userId", loggedIn ? "10001" : "")
				.putString("phone", "13800000000").putString("curr_citycode", "500000")
				.putString("usertokenId", "token").commit();
		return prefs;
	}

	/** Starts the stand-in servers with their data anew, and points the app's requests at them. */
	public static void startServers() throws Exception {
		System.setProperty("wicity.host", "127.0.0.1");
		StubServers.start();
	}

	/** The text of the latest CustomToast. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.TextView_tv)).getText().toString();
	}

	public static void reset(Class<?> cls, String field) throws Exception {
		Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
