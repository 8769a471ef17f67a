/*
 * Checks how the home screen reports its page visit and how request failures reach the user. An
 * accepted visit is recorded by the page-statistics server. A refused visit becomes a row in the
 * local count_tab table instead. Network failures are checked through the screen's toast and
 * through the failure callback of a bare SimpleResultRequest.
 */
package com.cmcc.wificity.zyouxiandianshijiaofei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cmcc.wificity.testing.Host;
import com.cmcc.wificity.wegpay.request.ResultCallback;
import com.cmcc.wificity.wegpay.request.SimpleResultRequest;

import org.apache.http.entity.StringEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServers;

/** Page statistics, kept by the server or counted locally, and network errors. */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
	/**
	 * Page id the home screen's visit is reported under, both to the server and in the local row.
	 */
	private static final String HOME_PAGE = "AP500000000000010437";

	@Before
	public void setUp() throws Exception {
		Host.startServers();
	}

	/**
	 * openOrCreateDatabase gives an empty database with version 0 when the app has not yet built
	 * its tables. Counting is skipped in that case because count_tab would not exist.
	 */
	private static long localCounts() {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("wicityCountCQCache.db", Context.MODE_PRIVATE, null);
		return db.getVersion() == 0 ? 0 : DatabaseUtils.queryNumEntries(db, "count_tab");
	}

	@Test
	public void aScreenVisitIsKeptByTheServer() throws Exception {
		Host.install(false);
		Robolectric.buildActivity(ShuidianfeijiaofeiActivity.class).setup();
		Host.idleUntil(() -> !StubServers.PAGE_STAT.visits.isEmpty());
		String[] visit = StubServers.PAGE_STAT.visits.get(0);
		// Compares the visit fields by position; field 1 is left out of the check.
		assertArrayEquals(new String[] { "500000", HOME_PAGE, ShuidianfeijiaofeiActivity.class.getName(), "", "水电气缴费主页", "3" },
				new String[] { visit[0], visit[2], visit[3], visit[4], visit[5], visit[6] });
		assertEquals(0, localCounts());
	}

	@Test
	public void aRefusedVisitIsCountedLocally() throws Exception {
		// An empty city code gets the visit refused, so the app counts it in count_tab and the
		// server records nothing.
		Host.install(false).edit().putString("curr_citycode", "").commit();
		Robolectric.buildActivity(ShuidianfeijiaofeiActivity.class).setup();
		Host.idleUntil(() -> localCounts() == 1);
		Cursor row = RuntimeEnvironment.getApplication().openOrCreateDatabase("wicityCountCQCache.db", Context.MODE_PRIVATE, null)
				.rawQuery("SELECT count_appname, count_type FROM count_tab", null);
		row.moveToFirst();
		assertEquals("PAGE", row.getString(1));
		// count_appname packs fields separated by ~, with the page id third.
		assertEquals(HOME_PAGE, row.getString(0).split("~")[2]);
		assertEquals(0, StubServers.PAGE_STAT.visits.size());
	}

	@Test
	public void aRefusedConnectionToastsItsMessageAndClosesTheLoadingDialog() throws Exception {
		Host.install(true);
		// wicity.host points the app's requests at an address where the connection is refused, so
		// the first load fails.
		System.setProperty("wicity.host", "127.0.0.2");
		Robolectric.buildActivity(ShuidianfeijiaofeiActivity.class).setup();
		Host.idleUntil(() -> "网络连接失败".equals(Host.toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anHttpErrorStatusGivesItsMessage() throws Exception {
		// A one-element array, so the anonymous callback can hand the message back to the test.
		final String[] message = new String[1];
		// The request goes to a path the local server answers with an HTTP error status, which
		// must reach onFailure with this fixed message.
		SimpleResultRequest request = new SimpleResultRequest(RuntimeEnvironment.getApplication(), "http://127.0.0.1:8484/none");
		request.listener = new ResultCallback() {
			public void onStart() {
			}

			public void onSuccess(Object result) {
			}

			public void onFailure(String errorMsg) {
				message[0] = errorMsg;
			}

			public void onFinish() {
			}
		};
		request.send(new StringEntity("{}", "utf-8"));
		Host.idleUntil(() -> message[0] != null);
		assertEquals("服务器响应错误", message[0]);
	}
}
