package com.lannero.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lannero.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lannero.app.R;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTest {

	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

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
		assertEquals(View.GONE, find(R.id.error).getVisibility());
		signIn("", "demo1234", false);
		assertEquals(View.VISIBLE, find(R.id.error).getVisibility());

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
		openDrawerItem(0);
		openDrawerItem(1);
		assertTrue(shown() instanceof FragmentDashboardLogin);
		assertEquals("demo", text(R.id.username));
		assertTrue(((CheckBox) find(R.id.rememberMe)).isChecked());
	}

	@Test
	public void rememberedDetailsSkipTheFormNextTime() throws Exception {
		signInToDashboard(true);
		controller.pause().stop().destroy();

		start();
		openDrawerItem(1);
		waitUntil(() -> shown() instanceof FragmentDahsboard);
		waitUntil(() -> "$12,345.60".equals(text(R.id.account_balance_value)));
	}

	@Test
	public void periodGraphsShowTheirTotals() throws Exception {
		signInToDashboard(true);
		ViewPager graphs = find(R.id.pager);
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
		shadowOf(activity).clickMenuItem(R.id.logout);
		idle();
		assertTrue(shown() instanceof FragmentDashboardLogin);
		assertEquals(View.VISIBLE, find(R.id.signIn).getVisibility());
	}
}
