/*
 * Checks the home screen when the host is logged out. It starts the host's login screen for a
 * result and finishes on a cancel; when an OK result arrives with login data in the host
 * preferences, it loads the saved accounts instead.
 */
package com.cmcc.wificity.zyouxiandianshijiaofei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cmcc.wificity.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The launcher screen starts; logged out, it asks the host's login screen: OK loads, a cancel closes it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void loggedOutAsksForLoginAndCancelCloses() throws Exception {
		// No servers are started here: the screen only asks for login and then closes without
		// loading anything.
		Host.install(false);
		Activity home = Robolectric.buildActivity(ShuidianfeijiaofeiActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(home);
		ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
		assertEquals("com.cmcc.wificity.activity.WicityValidationLoginActivity",
				login.intent.getComponent().getClassName());
		assertEquals(0, login.requestCode);
		shadow.receiveResult(login.intent, Activity.RESULT_CANCELED, new Intent());
		assertTrue(home.isFinishing());
	}

	@Test
	public void loginOkLoadsTheAccounts() throws Exception {
		Host.startServers();
		SharedPreferences hostPrefs = Host.install(false);
		final ShuidianfeijiaofeiActivity home = Robolectric.buildActivity(ShuidianfeijiaofeiActivity.class).setup().get();
		ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		// Writes what a successful login leaves in the host preferences before the OK result is
		// delivered, since the screen reads them when the result arrives.
		hostPrefs.edit().putBoolean("is_login", true).putString("user_userId", "10001").commit();
		shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		Host.idleUntil(() -> home.bills != null);
		// User 10001 has three saved accounts in the server data.
		assertEquals(3, home.bills.size());
		assertFalse(home.isFinishing());
	}
}
