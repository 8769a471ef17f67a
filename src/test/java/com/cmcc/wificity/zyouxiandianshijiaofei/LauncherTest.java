package com.cmcc.wificity.zyouxiandianshijiaofei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cmcc.wificity.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The launcher screen starts; logged out, it asks the host's login screen, and a cancel closes it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void loggedOutAsksForLoginAndCancelCloses() throws Exception {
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
}
