/*
 * Drives the dashboard's sign-in flow through the app's activity under Robolectric. Each test
 * starts the activity, opens the second drawer item and signs in. It then checks which fragment
 * fills the content frame, what the balance, source list and period graphs show, and what is kept
 * in the "userdetails" preferences. The helpers come from AppTest. The tests expect its server to
 * accept the "demo" account and report a balance of $12,345.60. Some tests stop that server or
 * redirect the login URL to reach the failure paths.
 */
package com.lannero.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lannero.AppTest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lannero.app.R;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTest {

	/**
	 * The fragment now in the activity's content frame; tests check its class to tell the login
	 * form from the dashboard.
	 */
	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	private SharedPreferences details() {
		return activity.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
	}

	/**
	 * Signs in from a fresh start and returns only once the dashboard shows its loaded balance, so
	 * callers can read its views at once; remember decides whether the details are stored for the
	 * next start.
	 */
	private void signInToDashboard(boolean remember) throws Exception {
		start();
		openDrawerItem(1);
		signIn("demo", "demo1234", remember);
		waitUntil(() -> shown() instanceof FragmentDahsboard && "$12,345.60".equals(text(R.id.account_balance_value)));
	}

	@Test
	public void signingInOpensDashboardWithBalanceAndSources() throws Exception {
		// not remembered: the dashboard's own second sign-in can't be read, the balance stays
		signInToDashboard(false);
		ListView sources = find(R.id.listView);
		// One header row plus three traffic sources, so adapter positions 1 and 2 are the first
		// two sources.
		assertEquals(1 + 3, sources.getCount());
		TextView first = sources.getAdapter().getView(1, null, sources).findViewById(R.id.item_value);
		TextView second = sources.getAdapter().getView(2, null, sources).findViewById(R.id.item_value);
		assertEquals("All Traffic Sources", first.getText().toString());
		assertEquals("Puzzle Games", second.getText().toString());
		assertEquals("Dashboard", activity.getActionBar().getTitle());
	}

	@Test
	public void emptyLoginAndWrongPasswordShowTheError() throws Exception {
		start();
		openDrawerItem(1);
		// The error starts hidden, and an empty login shows it at once, with no request made.
		assertEquals(View.GONE, find(R.id.error).getVisibility());
		signIn("", "demo1234", false);
		assertEquals(View.VISIBLE, find(R.id.error).getVisibility());

		// A well-formed attempt first hides the error while it is sent; the error only returns
		// once the refusal comes back, so that check has to wait.
		signIn("demo", "wrong", false);
		assertEquals(View.GONE, find(R.id.error).getVisibility());
		waitUntil(() -> find(R.id.error).getVisibility() == View.VISIBLE);
		assertTrue(shown() instanceof FragmentDashboardLogin);
	}

	@Test
	public void rememberedWrongPasswordGivesTheFormBack() throws Exception {
		start();
		openDrawerItem(1);
		signIn("demo", "wrong", true);
		waitUntil(() -> find(R.id.error).getVisibility() == View.VISIBLE);
		// A refused sign-in with remember ticked must not leave the loggedin flag set.
		assertFalse(details().getBoolean("loggedin", false));
		// Leaving for drawer item 0 and coming back rebuilds the form, which must be refilled with
		// the remembered username and a ticked checkbox.
		openDrawerItem(0);
		openDrawerItem(1);
		assertTrue(shown() instanceof FragmentDashboardLogin);
		assertEquals("demo", text(R.id.username));
		assertTrue(((CheckBox) find(R.id.rememberMe)).isChecked());
	}

	@Test
	public void rememberedDetailsSkipTheFormNextTime() throws Exception {
		signInToDashboard(true);
		assertFalse(details().getAll().toString().contains("demo1234")); // the password itself is not kept
		// Destroying the activity means the next start can only rely on what was persisted.
		controller.pause().stop().destroy();

		start();
		openDrawerItem(1);
		// No sign-in is made this time: the remembered details alone bring up the dashboard and
		// its balance.
		waitUntil(() -> shown() instanceof FragmentDahsboard);
		waitUntil(() -> "$12,345.60".equals(text(R.id.account_balance_value)));
	}

	@Test
	public void signInTimeoutIsToldOnScreen() throws Exception {
		// answers the status check, then never the request itself
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		AtomicInteger calls = new AtomicInteger();
		slow.createContext("/", exchange -> {
			// Only the first exchange is answered, with headers and no body; later exchanges are
			// never closed, so the login request hangs until the app gives up and shows its
			// connection toast.
			if (calls.getAndIncrement() == 0) {
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		slow.start();
		// Points the app's login requests at the stalling server through a system property read by
		// the app.
		System.setProperty("api.login.url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/login?");
		try {
			start();
			openDrawerItem(1);
			signIn("demo", "demo1234", false);
			waitUntil(() -> ShadowToast.showedToast("Connection error, please try later."));
		} finally {
			// Stopped in finally so the server is shut down even when the toast never appears and
			// the wait fails.
			slow.stop(0);
		}
	}

	@Test
	public void graphsWithoutServerStillClearTheirOverlay() throws Exception {
		signInToDashboard(true);
		controller.pause().stop().destroy();
		// With the server gone, the remembered details still open the dashboard, but its graph
		// requests fail.
		server.stop();

		start();
		openDrawerItem(1);
		waitUntil(() -> shown() instanceof FragmentDahsboard && find(R.id.dim_layout) != null);
		// Even after the failure the dim overlay must be hidden, and the clicks keep the "--"
		// placeholder.
		waitUntil(() -> find(R.id.dim_layout).getVisibility() == View.GONE);
		assertEquals("--", text(R.id.clicks_value));
	}

	@Test
	public void periodGraphsShowTheirTotals() throws Exception {
		signInToDashboard(true);
		ViewPager graphs = find(R.id.pager);
		// One pager page per period.
		assertEquals(4, graphs.getAdapter().getCount());
		// today: 120 + 64 clicks, 12 + 5 transactions, 24.50 + 9.80 earned; the third campaign has no day 0
		waitUntil(() -> "184".equals(text(R.id.clicks_value)));
		assertEquals("TODAY", text(R.id.period));
		assertEquals("17", text(R.id.transactions_value));
		assertEquals("$34.30", text(R.id.earnings_value));
		waitUntil(() -> find(R.id.dim_layout).getVisibility() == View.GONE);
	}

	@Test
	public void logOutReturnsToTheForm() throws Exception {
		signInToDashboard(true);
		// Logging out from the menu must bring back the form with its sign-in button visible.
		shadowOf(activity).clickMenuItem(R.id.logout);
		idle();
		assertTrue(shown() instanceof FragmentDashboardLogin);
		assertEquals(View.VISIBLE, find(R.id.signIn).getVisibility());

		// the remembered details, as the form shows them, sign in again
		find(R.id.signIn).performClick();
		waitUntil(() -> shown() instanceof FragmentDahsboard && "$12,345.60".equals(text(R.id.account_balance_value)));
	}
}
