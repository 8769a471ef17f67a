/*
 * Checks what the request classes' parse step returns, using Robolectric. A reply that is HTML
 * instead of JSON gives null from each of the five parsers. A ParseTask for a request with no
 * listener still runs to FINISHED.
 */
package com.cmcc.wificity.wegpay.request;

import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.AsyncTask;

import com.cmcc.wificity.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the life-pay requests make of a reply before their listener hears of it. */
@RunWith(RobolectricTestRunner.class)
public class ReplyParsingTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aReplyThatIsNoJsonGivesNoResult() {
		String page = "<html>busy</html>";
		// parse is protected and can be called here only because the test shares the request
		// package.
		assertNull(new BillQueryRequest(app, "").parse(page));
		assertNull(new BillListRequest(app, "").parse(page));
		assertNull(new AgencyListRequest(app, "").parse(page));
		assertNull(new PayOrderRequest(app, "").parse(page));
		assertNull(new SimpleResultRequest(app, "").parse(page));
	}

	@Test
	public void aReplyToARequestWithoutListenerIsDropped() throws Exception {
		final ParseTask task = new ParseTask(new SimpleResultRequest(app, ""));
		task.execute("{\"code\":\"0000\"}");
		// Passes if the task finishes without an exception; Host.idleUntil fails the test if it
		// has not finished within ten seconds.
		Host.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}
}
