/*
 * Drives the home screen under Robolectric against the local test servers, for a logged-in user
 * whose saved accounts come from the server data. Each test opens the screen through open, which
 * writes the user id to the host preferences before the activity is built and then idles until the
 * first load ends. The test then clicks rows or grid cells, answers dialogs or delivers activity
 * results, and checks the adapter, the visibility of the list and grids, toasts and the intents
 * started. User 10001 has three saved accounts and 10002 has none.
 */
package com.cmcc.wificity.zyouxiandianshijiaofei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.wificity.testing.Host;
import com.cmcc.wificity.wegpay.activity.WegPayDetailActivity;
import com.cmcc.wificity.wegpay.activity.WegQueryActivity;
import com.cmcc.wificity.wegpay.adapter.AccountAdapter;
import com.cmcc.wificity.wegpay.request2.DesEncryptor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServers;

/** The home screen's list of saved accounts, adding, querying and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * Runs before every test, since each one opens the screen logged in and so starts a load over
	 * the network.
	 */
	@Before
	public void setUp() throws Exception {
		Host.startServers();
	}

	/**
	 * The true argument sets up a logged-in host (LauncherTest's install(false) gets the login
	 * screen instead). The id is committed first because the screen reads it while it is being
	 * created. Waiting for a toast as well as for bills lets open return when the load fails, as
	 * it does for an empty id.
	 */
	private static ShuidianfeijiaofeiActivity open(String userId) throws Exception {
		Host.install(true).edit().putString("user_userId", userId).commit();
		final ShuidianfeijiaofeiActivity home = Robolectric.buildActivity(ShuidianfeijiaofeiActivity.class).setup().get();
		Host.idleUntil(() -> home.bills != null || Host.toast() != null);
		return home;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedInListsSavedAccountsAboveTheTypeGrid() throws Exception {
		ShuidianfeijiaofeiActivity home = open("10001");
		assertEquals(3, home.listAdapter.getCount());
		View row = home.listAdapter.getView(0, null, home.billListView);
		assertEquals("重庆自来水公司", text(row, R.id.wegpay_home_list_company));
		assertEquals("账号 : 1001", text(row, R.id.wegpay_home_list_userid));
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) row.findViewById(R.id.wegpay_home_list_icon)).getDrawable();
		// Checks the drawn icon by the ARGB value of its top-left pixel, not by a resource id.
		assertEquals(0xFF1565C0, icon.getBitmap().getPixel(0, 0));
		assertEquals(View.VISIBLE, home.billListView.getVisibility());
		assertEquals(View.VISIBLE, home.billGridView.getVisibility());
		// With saved accounts the type grid is hidden, and the latest dialog, the loading one,
		// must be closed by the time the load ends.
		assertEquals(View.GONE, home.typeGridView.getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void noAccountsOrAnErrorShowOnlyTheTypeGrid() throws Exception {
		ShuidianfeijiaofeiActivity home = open("10002");
		assertEquals(0, home.bills.size());
		assertEquals(View.GONE, home.billListView.getVisibility());
		assertEquals(View.VISIBLE, home.typeGridView.getVisibility());

		// Reopens with an empty id. The expected toast is the text LifePayServer replies with,
		// under code 1004, when a history list request carries no userId; the screen then falls
		// back to the type grid.
		home = open("");
		assertEquals("用户未登录", Host.toast());
		assertEquals(View.GONE, home.billListView.getVisibility());
		assertEquals(View.VISIBLE, home.typeGridView.getVisibility());
	}

	@Test
	public void aTypeOpensTheNewAccountScreenAndItsResultReloadsTheList() throws Exception {
		final ShuidianfeijiaofeiActivity home = open("10002");
		// Position 1 of the type grid gives type code 002. Request code 300 is what routes the
		// result back to this screen.
		home.typeGridView.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(WegPayDetailActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("电费", started.intent.getStringExtra("title"));
		assertEquals("002", started.intent.getStringExtra("type"));
		assertEquals(300, started.requestCode);

		// Does what the new-account screen would have done. In LifePayServer, a bill query for an
		// account not yet saved for the user appends it to that user's saved list, so user 10002
		// now has one account. The reply itself is discarded.
		JSONObject ps = new JSONObject().put("type", "002").put("agencyCode", "E01").put("userCode", "2001").put("userId", "10002");
		StubServers.LIFE_PAY.answer(new JSONObject().put("serviceName", "service_bill_query")
				.put("ps", DesEncryptor.encrypt(ps.toString(), "CHANGEME")));
		// An OK result reloads the saved accounts, and the wait ends once the account added above
		// is listed.
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		Host.idleUntil(() -> home.bills.size() == 1);
		assertEquals(View.VISIBLE, home.billListView.getVisibility());
	}

	@Test
	public void tappingAnAccountQueriesItsBills() throws Exception {
		ShuidianfeijiaofeiActivity home = open("10001");
		home.billListView.performItemClick(null, 0, 0);
		// The tap first queries the account's bills, so the query screen starts only after that
		// reply arrives; its extras carry the account's codes and the returned bill list.
		Host.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent bills = shadowOf(home).getNextStartedActivity();
		assertEquals(WegQueryActivity.class.getName(), bills.getComponent().getClassName());
		assertEquals("1001", bills.getStringExtra("userCode"));
		assertEquals("W01", bills.getStringExtra("agencyCode"));
		assertEquals("001", bills.getStringExtra("type"));
		assertEquals("张三", bills.getStringExtra("userName"));
		assertTrue(bills.hasExtra("detialList"));
	}

	@Test
	public void anUnknownAccountToastsTheServersMessage() throws Exception {
		ShuidianfeijiaofeiActivity home = open("10001");
		// In LifePayServer, a bill query for an account absent from its account data gives code
		// 1001 with this message. Row 2 is such an account, so the message is toasted and no
		// screen starts.
		home.billListView.performItemClick(null, 2, 0);
		Host.idleUntil(() -> "用户编号不存在".equals(Host.toast()));
		assertTrue(shadowOf(home).peekNextStartedActivity() == null);
	}

	@Test
	public void longPressThenDeleteRemovesTheAccountUntilOnlyTheGridIsLeft() throws Exception {
		final ShuidianfeijiaofeiActivity home = open("10001");
		// Deletes row 0 three times, leaving 2, then 1, then 0 accounts. Each round builds a new
		// adapter rather than updating the old one, which assertNotSame checks.
		for (int left = 2; left >= 0; left--) {
			AccountAdapter before = home.listAdapter;
			home.billListView.getOnItemLongClickListener().onItemLongClick(home.billListView, null, 0, 0);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertTrue(dialog.getWindow().isFloating());
			dialog.findViewById(R.id.Button_delete).performClick();
			assertFalse(dialog.isShowing());
			// A copy the lambda can capture, since left changes each round.
			final int count = left;
			Host.idleUntil(() -> home.bills.size() == count);
			if (left > 0) {
				assertNotSame(before, home.listAdapter);
				assertEquals(count, home.listAdapter.getCount());
			}
		}
		// Once the last account is gone the list hides and the type grid returns.
		assertEquals(View.GONE, home.billListView.getVisibility());
		assertEquals(View.VISIBLE, home.typeGridView.getVisibility());
	}

	@Test
	public void cancelClosesTheDeleteDialogAndKeepsTheAccount() throws Exception {
		ShuidianfeijiaofeiActivity home = open("10001");
		// Cancel on row 1 closes the dialog without deleting, so all three accounts stay.
		home.billListView.getOnItemLongClickListener().onItemLongClick(home.billListView, null, 1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.Button_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(3, home.bills.size());
	}
}
