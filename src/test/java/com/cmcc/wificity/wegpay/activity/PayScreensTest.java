/*
 * Drives the life-pay screens with Robolectric against StubServers. WegPayDetailActivity loads
 * agencies and queries a user code, then WegQueryActivity lists the bills and starts a payment.
 * Each helper waits with Host.idleUntil until background replies reach the main looper. openBills
 * chains openDetail and queryBills, so every bill test depends on the detail screen working first.
 * The tests read fields such as orderListView, et_userCode and listView directly, so those fields
 * must stay reachable from this package.
 */
package com.cmcc.wificity.wegpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cmcc.wificity.testing.Host;
import com.cmcc.wificity.wegpay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServers;

/** A new account's agency and bill query, then its bills and their payment. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

	@Before
	public void setUp() throws Exception {
		// The servers start first, so wicity.host already points requests at them when the host is
		// installed and screens open.
		Host.startServers();
		Host.install(true);
	}

	private static WegPayDetailActivity openDetail() throws Exception {
		Intent intent = new Intent().putExtra("title", "水费").putExtra("type", "001");
		final WegPayDetailActivity detail = Robolectric.buildActivity(WegPayDetailActivity.class, intent).setup().get();
		// Waits for the agency list; the servers' data for type 001 holds two agencies.
		Host.idleUntil(() -> detail.orderListView.getAdapter().getCount() == 2);
		return detail;
	}

	private static Intent queryBills(WegPayDetailActivity detail, String userCode) throws Exception {
		detail.et_userCode.setText(userCode);
		detail.findViewById(R.id.order_query_generate).performClick();
		// Either outcome ends the wait: a started WegQueryActivity on success, or a toast after an
		// error reply.
		Host.idleUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null || Host.toast() != null);
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		// Returns null when only a toast appeared, which the unknown-code test relies on.
		return started == null ? null : started.intent;
	}

	private static WegQueryActivity openBills() throws Exception {
		Intent intent = queryBills(openDetail(), "1001");
		// Passes the intent the detail screen started straight into the bill screen, as Android
		// itself would.
		return Robolectric.buildActivity(WegQueryActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void newAccountPicksAnAgencyAndQueriesTheUserCode() throws Exception {
		WegPayDetailActivity detail = openDetail();
		assertEquals("水费缴费", text(detail, R.id.titlebar_tv_title));
		assertEquals("重庆自来水公司", text(detail, R.id.order_query_company_name));
		detail.findViewById(R.id.order_query_layout_choice).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Picking position 1 shows the second agency and closes the dialog.
		detail.orderListView.performItemClick(null, 1, 0);
		assertEquals("江北水务", text(detail, R.id.order_query_company_name));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		// Clicks position 0 with the dialog closed to pick the first agency again, so the query
		// below carries W01 and its name.
		detail.orderListView.performItemClick(null, 0, 0);

		Intent bills = queryBills(detail, "1001");
		assertEquals(WegQueryActivity.class.getName(), bills.getComponent().getClassName());
		assertEquals("001", bills.getStringExtra("type"));
		assertEquals("W01", bills.getStringExtra("agencyCode"));
		assertEquals("重庆自来水公司", bills.getStringExtra("company"));
		// The user name comes from the server's reply to the query, not from anything typed in.
		assertEquals("张三", bills.getStringExtra("userName"));
	}

	@Test
	public void anUnknownUserCodeToastsTheServersMessage() throws Exception {
		// 9999 is not in the servers' data, so no screen starts and the server's message is shown
		// as a toast.
		assertNull(queryBills(openDetail(), "9999"));
		assertEquals("用户编号不存在", Host.toast());
	}

	@Test
	public void billsShowTheAccountAndHighlightTheFirstMonth() throws Exception {
		WegQueryActivity bills = openBills();
		assertEquals("水费缴费", text(bills, R.id.titlebar_tv_title));
		assertEquals("张三", text(bills, R.id.order_query_username));
		assertEquals("1001", text(bills, R.id.order_query_usercode));
		assertEquals("重庆自来水公司", text(bills, R.id.order_query_agency_name));
		ListAdapter adapter = bills.listView.getAdapter();
		// Three bills: only the first shows the arrow, and the third shows an item name in the
		// month field along with a failed status.
		assertEquals(3, adapter.getCount());
		View first = adapter.getView(0, null, bills.listView);
		assertEquals(View.VISIBLE, first.findViewById(R.id.wegpay_query_arrow).getVisibility());
		assertEquals("201403", ((TextView) first.findViewById(R.id.wegpay_query_month)).getText().toString());
		View third = adapter.getView(2, null, bills.listView);
		assertEquals(View.INVISIBLE, third.findViewById(R.id.wegpay_query_arrow).getVisibility());
		assertEquals("垃圾处理费", ((TextView) third.findViewById(R.id.wegpay_query_month)).getText().toString());
		assertEquals("缴费失败", ((TextView) third.findViewById(R.id.wegpay_query_status)).getText().toString());
	}

	@Test
	public void tappingAMonthOrdersItAndThePaymentResultQueriesAgain() throws Exception {
		final WegQueryActivity bills = openBills();
		final ListAdapter before = bills.listView.getAdapter();
		bills.listView.performItemClick(null, 0, 0);
		// Tapping a month places an order with the server first, so the payment intent appears
		// only after that reply.
		Host.idleUntil(() -> shadowOf(bills).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult pay = shadowOf(bills).getNextStartedActivityForResult();
		assertEquals("com.cmcc.wificity.zhifu.ZhiFuXuanZeActivity", pay.intent.getComponent().getClassName());
		assertEquals("WEG000001", pay.intent.getStringExtra("ORDER_ID"));
		assertEquals(100, pay.requestCode);
		// The server recorded the order for the month that was tapped.
		assertEquals("201403", StubServers.LIFE_PAY.orders.get(0).getString("month"));

		// A RESULT_OK payment triggers a new bill query, which shows up as a replaced adapter.
		shadowOf(bills).receiveResult(pay.intent, Activity.RESULT_OK, new Intent());
		Host.idleUntil(() -> bills.listView.getAdapter() != before);
	}

	@Test
	public void hangupAsksToQueryAgainAndFailOnlyTellsTheUser() throws Exception {
		final WegQueryActivity bills = openBills();
		final ListAdapter before = bills.listView.getAdapter();
		// Position 2 holds the failed bill; its dialog only informs the user, and the adapter
		// stays the same object.
		bills.listView.performItemClick(null, 2, 0);
		AlertDialog fail = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付成功,缴费失败,请咨询重庆城客户处理", shadowOf(fail).getMessage().toString());
		fail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> !fail.isShowing());
		assertSame(before, bills.listView.getAdapter());

		// Position 1 is awaiting confirmation; confirming reloads the list without placing any
		// order, so the server's order list stays empty.
		bills.listView.performItemClick(null, 1, 0);
		AlertDialog hangup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付已成功,等待确认缴费", shadowOf(hangup).getMessage().toString());
		hangup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> bills.listView.getAdapter() != before);
		assertNotSame(before, bills.listView.getAdapter());
		assertTrue(StubServers.LIFE_PAY.orders.isEmpty());
	}
}
