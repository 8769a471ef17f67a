/*
 * Loads the app as a plug-in the way a host would, through ProxyManager, and runs its screens
 * inside ProxyActivity. setUp places the built resource package where the manager looks for the
 * plug-in file. start initialises the manager, starts the plug-in, waits for the listener's end
 * callback and keeps the loaded model. model swaps in the test's class loader before a
 * ProxyActivity is built from it. Tests cover a missing plug-in, signature checks, reuse of the
 * cached model, a proxy opened before any load, and how screens started by the plug-in are routed.
 */
package com.pelvirex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cmcc.wificity.testing.Host;
import com.cmcc.wificity.wegpay.activity.WegPayDetailActivity;
import com.cmcc.wificity.zyouxiandianshijiaofei.R;
import com.cmcc.wificity.zyouxiandianshijiaofei.ShuidianfeijiaofeiActivity;
import com.pelvirex.plugin.bean.ProxyModel;
import com.pelvirex.plugin.proxy.ProxyListener;
import com.pelvirex.plugin.proxy.ProxyManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServers;

/**
 * The host loads the app's own resource APK, shipped as lib_wegpay.so in its
 * native-library folder, and runs the app's screens inside ProxyActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyTest {
	private Application app;
	/**
	 * The model as the load ends. The manager keeps it by a weak reference only, so the test holds
	 * it from then on.
	 */
	private ProxyModel loaded;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		File libs = new File(app.getFilesDir(), "host-libs");
		libs.mkdirs();
		Files.copy(new File("target/aapt/resources.ap_").toPath(), new File(libs, "lib_wegpay.so").toPath());
		app.getApplicationInfo().nativeLibraryDir = libs.getPath();
		// Clears the static manager so each test's init builds a fresh one, and no model cached by
		// an earlier test carries over.
		Host.reset(ProxyManager.class, "sInstance");
	}

	/** Starts the plug-in as a host does, and returns what opened, or null. */
	private Intent start(final String appId, boolean verifySignature) throws Exception {
		// Index 0 records onProxyLoad and index 1 records onProxyEnd; an array lets the anonymous
		// listener set them.
		final boolean[] loading = new boolean[2];
		ProxyManager manager = ProxyManager.init(app, verifySignature);
		manager.setListener(new ProxyListener() {
			public void onProxyLoad() {
				loading[0] = true;
			}

			public void onProxyEnd() {
				// The model is cached under the lib_-prefixed id, which is also the extra.appid
				// that the proxy intent carries.
				loaded = ProxyManager.getInstance().getCachedModel("lib_" + appId);
				loading[1] = true;
			}
		});
		manager.startProxyApp(appId, new Intent().putExtra("from", "host"));
		// The end callback fires even when nothing opens, which the missing and wrongly signed
		// plug-in tests rely on; start returns null in that case.
		Host.idleUntil(() -> loading[1]);
		assertTrue(loading[0]);
		return shadowOf(app).getNextStartedActivity();
	}

	/** The loaded model, given the app's own class loader in place of the DexClassLoader. */
	private ProxyModel model() {
		// Called for this side effect even where the return value is ignored, so that screens are
		// loaded from the test's own classes.
		loaded.mClassLoader = ProxyTest.class.getClassLoader();
		return loaded;
	}

	@Test
	public void startProxyAppLoadsThePluginAndOpensProxyActivity() throws Exception {
		Intent opened = start("wegpay", false);
		// The started intent keeps the caller's extras, here from, and adds the prefixed app id.
		assertEquals(ProxyManager.ACTION_PROXY_VIEW, opened.getAction());
		assertEquals("lib_wegpay", opened.getStringExtra("extra.appid"));
		assertEquals("host", opened.getStringExtra("from"));
		ProxyModel model = loaded;
		assertEquals("com.cmcc.wificity.zyouxiandianshijiaofei", model.mCustomViewTag);
		assertTrue(new File(model.mPath).isFile());
		assertEquals("layout", model.mResources.getResourceTypeName(R.layout.activity_shuidianfeijiaofei));
		// The model's Resources resolve this module's R ids, so the plug-in's resources are this
		// app's own.
		assertEquals(3, model.mResources.getStringArray(R.array.network_errors).length);
	}

	@Test
	public void aProxyWithoutTheModelShowsLoadingThenClosesAfterTheLoad() throws Exception {
		ProxyManager.init(app, false);
		// Only init runs here, so the proxy has no cached model for its app id. It shows a
		// ProgressDialog, starts the load itself and finishes, and the relaunch it starts carries
		// the prefixed id.
		ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class,
				new Intent().putExtra("extra.appid", "wegpay")).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);
		Host.idleUntil(() -> proxy.isFinishing());
		assertFalse(loading.isShowing());
		assertEquals("lib_wegpay", shadowOf(app).getNextStartedActivity().getStringExtra("extra.appid"));
	}

	@Test
	public void aProxyRunsThePluginsFirstScreenAndOpensItsNextScreenInAProxy() throws Exception {
		Host.startServers();
		Host.install(true);
		Intent opened = start("wegpay", false);
		ProxyModel model = model();
		final ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, opened).setup().get();
		// The proxy wraps the plug-in's first screen, hands it the model's Resources and shares
		// its views, so findViewById on either one finds the same list.
		assertTrue(proxy.targetActivity instanceof ShuidianfeijiaofeiActivity);
		assertSame(model.mResources, proxy.getResources());
		final AdapterView<?> list = proxy.findViewById(R.id.ListView_bills);
		assertSame(list, proxy.targetActivity.findViewById(R.id.ListView_bills));
		Host.idleUntil(() -> list.getVisibility() == View.VISIBLE);
		// The list view's own adapter counts one row beyond the three accounts of user 10001.
		assertEquals(3 + 1, list.getAdapter().getCount());

		GridView types = proxy.findViewById(R.id.GridView_bill);
		types.performItemClick(null, 0, 0);
		// A screen the plug-in starts for a result is sent to another ProxyActivity that names the
		// class in extra.class. The plug-in's request code 300 is kept unchanged.
		ShadowActivity.IntentForResult next = shadowOf(proxy).getNextStartedActivityForResult();
		assertEquals(ProxyActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(WegPayDetailActivity.class.getName(), next.intent.getStringExtra("extra.class"));
		assertEquals("lib_wegpay", next.intent.getStringExtra("extra.appid"));
		assertEquals(300, next.requestCode);

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.Button_delete).performClick();
		Host.idleUntil(() -> list.getAdapter().getCount() == 2 + 1);
		// Restarting the servers brings the deleted account back, so the reload that the OK result
		// triggers lists three accounts again.
		StubServers.start();
		shadowOf(proxy).receiveResult(next.intent, Activity.RESULT_OK, new Intent());
		Host.idleUntil(() -> list.getAdapter().getCount() == 3 + 1);
	}

	@Test
	public void theHostsOwnScreensGoOutUnchanged() throws Exception {
		Host.install(false);
		Intent opened = start("wegpay", false);
		model();
		ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, opened).setup().get();
		// Logged out, the screen asks for the host's login; that intent leaves the proxy without
		// being rewritten and carries no extra.class.
		Intent login = shadowOf(proxy).getNextStartedActivityForResult().intent;
		assertEquals("com.cmcc.wificity.activity.WicityValidationLoginActivity", login.getComponent().getClassName());
		assertNull(login.getStringExtra("extra.class"));
	}

	/** A plug-in screen that declares no onCreate of its own. */
	public static class InheritingScreen extends ShuidianfeijiaofeiActivity {
	}

	@Test
	public void aScreenThatInheritsItsOnCreateIsCreated() throws Exception {
		Host.install(false);
		// Replaces the screen class with a subclass that declares no onCreate, so the proxy must
		// still find and run the inherited one.
		Intent opened = start("wegpay", false).putExtra("extra.class", InheritingScreen.class.getName());
		model();
		ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, opened).setup().get();
		assertNotNull(proxy.findViewById(R.id.ListView_bills));
	}

	@Test
	public void aMissingPluginOpensNothing() throws Exception {
		// No lib_none file exists, so nothing opens and no model is cached.
		assertNull(start("none", false));
		assertNull(loaded);
	}

	@Test
	public void aPluginSignedUnlikeTheHostIsNeverLoaded() throws Exception {
		// With verifySignature the resource package, which is not signed as the host is, is
		// refused. The second start is refused too, so the rejected load leaves nothing cached for
		// reuse.
		assertNull(start("wegpay", true));
		assertNull(start("wegpay", true));
	}

	@Test
	public void aSecondStartReusesTheCachedModel() throws Exception {
		assertNotNull(start("wegpay", false));
		ProxyModel first = loaded;
		assertNotNull(start("wegpay", false));
		// The same instance comes back, since loaded holds the model strongly between the two
		// starts.
		assertSame(first, loaded);
	}
}
