/*
 * Follows a tap on one of the dashboard's traffic sources into its tabbed statistics. There are
 * four period tabs, each with totals and a campaign list that can be sorted, pulled down to reload
 * and expanded into per-row graphs. openSource does a remembered sign-in and the tap, and tab
 * pulls the wanted period fragment from the tab fragment's child manager. rows and touch read the
 * list and feed it raw motion events. Tests that stop the server after the source list has loaded
 * cover the "No connection" and failed-refresh paths.
 */
package com.lannero.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannero.AppTest;
import com.lannero.adapters.PageSlidingTabStripFragment;
import com.lannero.dashboard.fragment.Fragment_last30days;
import com.lannero.dashboard.fragment.Fragment_last7days;
import com.lannero.dashboard.fragment.Fragment_today;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import lannero.app.R;

@RunWith(RobolectricTestRunner.class)
public class ServiceStatsTest extends AppTest {
	/**
	 * Positions in the dashboard's source list, where position 0 is its header.
	 */
	private static final int PUZZLE_GAMES = 2, MUSIC_APPS = 3;

	/** Signs in and taps a traffic source of the dashboard. */
	private PageSlidingTabStripFragment openSource(int position) throws Exception {
		start();
		openDrawerItem(1);
		signIn("demo", "demo1234", true);
		// Sources arrive after sign-in, so the list must hold the wanted position before it can be
		// tapped.
		waitUntil(() -> find(R.id.listView) != null && ((ListView) find(R.id.listView)).getCount() > position);
		tapItem((ListView) find(R.id.listView), position);
		// After the tap, the content frame holds the tab fragment; the cast fails the test if it
		// does not.
		return (PageSlidingTabStripFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T tab(PageSlidingTabStripFragment tabs, Class<T> type) {
		for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no tab " + type.getSimpleName());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The campaign names of the list's rows, after its two headers. */
	private static String rows(ListView list) {
		StringBuilder names = new StringBuilder();
		// Starting at 2 skips the two header rows, so the string holds only campaign names, each
		// ended by ';'.
		for (int i = 2; i < list.getCount(); i++) {
			names.append(text(list.getAdapter().getView(i, null, list), R.id.label)).append(';');
		}
		return names.toString();
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// x stays at 10 and only y varies, which is all a vertical pull needs.
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void sourceTabsShowItsNameTotalsAndCampaigns() throws Exception {
		PageSlidingTabStripFragment tabs = openSource(PUZZLE_GAMES);
		ViewPager pager = tabs.getView().findViewById(R.id.tabs_pager);
		assertEquals("Today", pager.getAdapter().getPageTitle(0));
		assertEquals("Yesterday", pager.getAdapter().getPageTitle(1));
		assertEquals("Last 7 days", pager.getAdapter().getPageTitle(2));
		assertEquals("Last 30 days", pager.getAdapter().getPageTitle(3));

		View today = tab(tabs, Fragment_today.class).getView();
		ListView list = today.findViewById(android.R.id.list);
		// Four rows: the two headers and the two campaigns with data today.
		waitUntil(() -> list.getCount() == 4 && "184".equals(text(today, R.id.clicks_value)));
		assertEquals("PUZZLE GAMES", text(today, R.id.traffic_source));
		assertEquals("17", text(today, R.id.transactions_value));
		assertEquals("$34.30", text(today, R.id.earnings_value));
		assertEquals(View.GONE, today.findViewById(R.id.loading).getVisibility());

		// Row 2 is the first campaign row, the highest earner in the default order.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Jewel Quest", text(row, R.id.label));
		assertEquals("$24.50", text(row, R.id.labelEarnings));
		assertEquals("Clicks: 120", text(row, R.id.labelClicks));
		assertEquals("Transactions: 12", text(row, R.id.labelTransactions));
		// The logo loads on its own, after the row's text, so it gets a separate wait.
		waitUntil(() -> ((ImageView) row.findViewById(R.id.logo)).getDrawable() != null);
	}

	@Test
	public void sortHeadingsReloadTheListInTheirOrder() throws Exception {
		View today = tab(openSource(PUZZLE_GAMES), Fragment_today.class).getView();
		ListView list = today.findViewById(android.R.id.list);
		waitUntil(() -> "Jewel Quest;Block Builder;".equals(rows(list)));

		// Sorting by campaign name puts the rows in alphabetical order; sorting by earnings
		// restores the original order, highest earner first.
		today.findViewById(R.id.campaign_sort_layout).performClick();
		waitUntil(() -> "Block Builder;Jewel Quest;".equals(rows(list)));
		today.findViewById(R.id.earnings_sort_layout).performClick();
		waitUntil(() -> "Jewel Quest;Block Builder;".equals(rows(list)));
	}

	@Test
	public void pullingDownReloadsThenTheListSettles() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // as under a finger
		View today = tab(openSource(PUZZLE_GAMES), Fragment_today.class).getView();
		ListView list = today.findViewById(android.R.id.list);
		// The drag only starts once the list is laid out at its first row with the rows present.
		waitUntil(() -> list.getCount() == 4 && list.getChildCount() > 0 && list.getFirstVisiblePosition() == 0 && !list.isLayoutRequested());
		// Kept so the test can later prove that the refresh installed a new adapter.
		ListAdapter before = list.getAdapter();
		TextView refreshHeader = (TextView) list.getAdapter().getView(0, null, list);
		assertEquals(0, refreshHeader.getHeight()); // closed, it takes no room

		// The finger moves from y 5 to 300 in two steps, far enough for the header to offer
		// release.
		touch(list, MotionEvent.ACTION_DOWN, 5);
		touch(list, MotionEvent.ACTION_MOVE, 150);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		assertEquals("Release to refresh", refreshHeader.getText().toString());
		touch(list, MotionEvent.ACTION_UP, 300);
		// Release starts the reload, and the header says so at once.
		assertEquals("Loading…", refreshHeader.getText().toString());

		// A finished refresh means a new adapter and the header text reset; the second wait lets
		// the list close the header again.
		waitUntil(() -> list.getAdapter() != before && "Pull to refresh".equals(refreshHeader.getText().toString()));
		waitUntil(() -> list.getFirstVisiblePosition() == 0 && !list.isLayoutRequested());
		assertEquals(0, refreshHeader.getHeight());
		assertEquals(4, list.getCount());

		// a refresh whose requests fail still ends
		server.stop();
		touch(list, MotionEvent.ACTION_DOWN, 5);
		touch(list, MotionEvent.ACTION_MOVE, 150);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		touch(list, MotionEvent.ACTION_UP, 300);
		assertEquals("Loading…", refreshHeader.getText().toString());
		waitUntil(() -> "Pull to refresh".equals(refreshHeader.getText().toString()));
	}

	@Test
	public void rowWithEarningsOpensItsGraphAndClosesIt() throws Exception {
		PageSlidingTabStripFragment tabs = openSource(PUZZLE_GAMES);
		((ViewPager) tabs.getView().findViewById(R.id.tabs_pager)).setCurrentItem(2);
		// Idling lets the pager build page 2, the 7-day tab, whose campaign rows have graphs.
		idle();
		View week = tab(tabs, Fragment_last7days.class).getView();
		ListView list = week.findViewById(android.R.id.list);
		// getChildAt counts visible children only, so adapter position 2 is offset by the first
		// visible position.
		waitUntil(() -> list.getCount() == 4 && list.getChildAt(2 - list.getFirstVisiblePosition()) != null);
		View row = list.getChildAt(2 - list.getFirstVisiblePosition());
		// graphAvailable marks a row whose graph can be opened.
		assertEquals(View.VISIBLE, row.findViewById(R.id.graphAvailable).getVisibility());

		// The first tap opens the row's graph once its data is in and the progress bar is hidden;
		// the second tap closes it at once, with no wait.
		tapItem(list, 2);
		waitUntil(() -> row.findViewById(R.id.listRowGraph).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row.findViewById(R.id.progressBar).getVisibility());
		tapItem(list, 2);
		assertEquals(View.GONE, row.findViewById(R.id.listRowGraph).getVisibility());
	}

	@Test
	public void rowsTappedTogetherEachOpenTheirOwnGraph() throws Exception {
		PageSlidingTabStripFragment tabs = openSource(PUZZLE_GAMES);
		((ViewPager) tabs.getView().findViewById(R.id.tabs_pager)).setCurrentItem(3);
		// Page 3 is the 30-day tab.
		idle();
		ListView list = tab(tabs, Fragment_last30days.class).getView().findViewById(android.R.id.list);
		waitUntil(() -> list.getCount() == 4);
		// Selecting row 2 brings both campaign rows on screen so both can be clicked.
		list.setSelection(2);
		waitUntil(() -> list.getChildAt(3 - list.getFirstVisiblePosition()) != null);
		View first = list.getChildAt(2 - list.getFirstVisiblePosition());
		View second = list.getChildAt(3 - list.getFirstVisiblePosition());
		// Both clicks go out before either graph has loaded; each row must still end with its own
		// graph shown and its progress bar gone.
		list.performItemClick(first, 2, list.getItemIdAtPosition(2));
		list.performItemClick(second, 3, list.getItemIdAtPosition(3));
		waitUntil(() -> first.findViewById(R.id.listRowGraph).getVisibility() == View.VISIBLE
				&& second.findViewById(R.id.listRowGraph).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, first.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void periodWithoutDataSaysNoStatistics() throws Exception {
		View today = tab(openSource(MUSIC_APPS), Fragment_today.class).getView();
		// The second source has no data today, and the loading view carries the message.
		waitUntil(() -> "No Statistics".equals(text(today, R.id.loading)));
		assertEquals("MUSIC APPS", text(today, R.id.traffic_source));
	}

	@Test
	public void serverAwaySaysNoConnection() throws Exception {
		start();
		openDrawerItem(1);
		signIn("demo", "demo1234", false);
		waitUntil(() -> find(R.id.listView) != null && ((ListView) find(R.id.listView)).getCount() > PUZZLE_GAMES);
		// The server is stopped after the source list has loaded but before the tap, so only the
		// tab's own requests fail.
		server.stop();
		tapItem((ListView) find(R.id.listView), PUZZLE_GAMES);
		PageSlidingTabStripFragment tabs = (PageSlidingTabStripFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		View today = tab(tabs, Fragment_today.class).getView();
		waitUntil(() -> "No connection".equals(text(today, R.id.loading)));
		// The failure message uses the loading view, which must stay visible.
		assertTrue(today.findViewById(R.id.loading).getVisibility() == View.VISIBLE);
	}
}
