/*
 * Exercises the core library directly, without any screen: the plain and expiring caches, a web
 * cache manager subclass, browser settings, cache files, stored config and display helpers. Timed
 * removals in the web cache run on the main looper, so the test advances it with idleFor to land
 * on each deadline exactly. Removal of cache files is awaited with Host.idleUntil.
 */
package com.cylalix.wicity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cmcc.wificity.testing.Host;
import com.cylalix.wicity.core.http.cache.BasicCacheManager;
import com.cylalix.wicity.core.http.cache.CacheManager;
import com.cylalix.wicity.core.http.cache.ExpirableArray;
import com.cylalix.wicity.core.http.cache.ExpirableReference;
import com.cylalix.wicity.core.manager.AbstractWebCacheManager;
import com.cylalix.wicity.core.manager.Config;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The core library's caches, web cache manager and utilities. */
@RunWith(RobolectricTestRunner.class)
public class CoreLibraryTest {

	/** A caller's web cache manager, as the library expects one to be written. */
	static final class WebCache extends AbstractWebCacheManager {
		/**
		 * Backs the manager with a BasicCacheManager, the same store the first test checks.
		 */
		WebCache() {
			super(RuntimeEnvironment.getApplication(), new BasicCacheManager<Object>());
		}

		int keyOf(String city) {
			return generateCacheKey(city, 7);
		}

		/**
		 * Takes the same arguments as keyOf, yet the test expects a different key. So
		 * generateCacheKey's result depends on the method it is called from, not only on its
		 * arguments.
		 */
		int pageKeyOf(String city) {
			return generateCacheKey(city, 7);
		}
	}

	@Test
	public void basicCacheManagerStoresAndRemovesValues() {
		CacheManager<String> cache = new BasicCacheManager<String>();
		cache.put(1, "a");
		// A null value is not kept as present: contains reports false for key 2.
		cache.put(2, null);
		assertTrue(cache.contains(1));
		assertFalse(cache.contains(2));
		assertEquals("d", cache.get(3, "d"));
		assertNull(cache.get(3));
		assertEquals("a", cache.remove(1));
		assertNull(cache.remove(1));
		cache.put(4, "b");
		cache.clear();
		assertFalse(cache.contains(4));
	}

	@Test
	public void expiredEntriesReadAsMissingYetStillCount() {
		ExpirableArray<String> array = new ExpirableArray<String>();
		// ALWAYS_EXPIRE stores an entry that counts toward size but reads as missing through get,
		// valueAt and indexOfValue.
		array.put(1, "old", ExpirableReference.ALWAYS_EXPIRE);
		array.put(2, "kept", ExpirableReference.NEVER_EXPIRE);
		array.append(3, "later", System.currentTimeMillis() + 60000);
		assertEquals(3, array.size());
		assertEquals("gone", array.get(1, "gone"));
		assertNull(array.valueAt(0));
		assertEquals(-1, array.indexOfValue("old"));
		assertEquals("kept", array.get(2));
		// Index 2 is the third slot, after keys 1 and 2. Removing key 1 shrinks the size to 2 and
		// moves key 3 to index 1, so an expired entry is removed like any other.
		assertEquals(2, array.indexOfValue("later"));
		array.remove(1);
		assertEquals(2, array.size());
		assertEquals(1, array.indexOfKey(3));
	}

	@Test
	public void expirableReferenceExpiryAndRefusals() {
		ExpirableReference<String> ref = new ExpirableReference<String>("v", ExpirableReference.ALWAYS_EXPIRE);
		assertTrue(ref.isExpired());
		ref.expandTo(ExpirableReference.NEVER_EXPIRE);
		assertEquals("v", ref.get());
		// Moves the expiry a second into the past; expandBy(60000) must then leave the reference
		// unexpired again.
		ref.expandTo(System.currentTimeMillis() - 1000);
		ref.expandBy(60000);
		assertFalse(ref.isExpired());
		// Equality is checked against a fresh reference built from the value alone.
		assertEquals(new ExpirableReference<String>("v"), ref);
		try {
			// A null value and a timestamp of -2 are both refused with IllegalArgumentException.
			new ExpirableReference<String>(null);
			throw new AssertionError("null value accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			new ExpirableReference<String>("v", -2);
			throw new AssertionError("negative timestamp accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void webCacheKeysByCallerAndRemovesOnceTheDurationPasses() {
		WebCache cache = new WebCache();
		int key = cache.keyOf("cq");
		assertEquals(key, cache.keyOf("cq"));
		// Keys differ by argument (cq against sh) and by calling method. A second WebCache
		// instance gives the same key, so keys are not tied to an instance.
		assertFalse(key == cache.keyOf("sh"));
		assertFalse(key == cache.pageKeyOf("cq"));
		assertEquals(new WebCache().keyOf("cq"), key);

		cache.cacheValue(key, "page", 1000);
		// The second call with 5000 ms replaces the first timer. At 4999 ms the entry is still
		// there even though 1000 ms have passed, and it goes at exactly 5000 ms.
		cache.cacheValue(key, "page", 5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
		assertTrue(cache.isCached(key));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertFalse(cache.isCached(key));

		// Without a duration the entry outlives 59 seconds of looper time, and removing it returns
		// the value.
		cache.cacheValue(key, "page");
		assertEquals("page", cache.getCachedValue(key));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("page", cache.removeCache(key));
		cache.cacheValue(key, "page");
		cache.clearCache();
		assertEquals("none", cache.getCachedValue(key, "none"));
	}

	@Test
	public void settingsAndUtilitiesWorkOnTheDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Clears the static singleton, so createInstance builds a new one that getInstance then
		// returns.
		Host.reset(BrowserSettings.class, "singleton");
		BrowserSettings settings = BrowserSettings.createInstance(app);
		assertSame(settings, BrowserSettings.getInstance());
		WebSettings web = new WebView(app).getSettings();
		settings.updateWebViewSettings(web);
		assertTrue(web.getJavaScriptEnabled());
		assertEquals(16, web.getDefaultFontSize());
		assertEquals(8, web.getMinimumFontSize());
		assertEquals(1, settings.getVersionCode(app));
		assertEquals("1.0", settings.getVersionName(app));
		assertEquals("android", settings.getUserAgentsString());

		File cacheDir = CacheUtils.init(app).getCacheDir();
		assertTrue(cacheDir.equals(app.getExternalCacheDir()) || cacheDir.equals(app.getCacheDir()));
		final File old = new File(cacheDir, "old");
		old.createNewFile();
		// The file may outlive the call, so the test waits for it to disappear.
		assertTrue(CacheUtils.getInstance().removeAllCacheFiles(cacheDir));
		Host.idleUntil(() -> !old.exists());

		// Each call uses a new Config, so the mode and directory must be stored outside the object
		// to be read back.
		new Config(app).setCacheDirMode(2);
		new Config(app).setCurrentCacheDir(cacheDir.getPath());
		assertEquals(2, new Config(app).getCacheDirMode());
		assertEquals(cacheDir.getPath(), new Config(app).getCurrentCacheDir());

		assertEquals(35, Device.getVersion());
		assertTrue(Device.isFroyoOrHigher());
		float density = DisplayUtils.DENSITY;
		// Both conversions round by adding 0.5 before the int cast. At density 1.5, 10 dip gives
		// 15.5, so 15 px; 15 px gives 10.5, so 10 dip.
		assertEquals((int) (10 * density + 0.5f), DisplayUtils.dipToPixel(10));
		assertEquals((int) (15 / density + 0.5f), DisplayUtils.pixelToDip(15));
	}
}
