/*
 * Launch activity that hosts a navigation drawer and a single content frame. onCreate creates the
 * analytics tracker, fills the drawer from drawer_titles and wires its clicks to selectItem.
 * selectItem swaps the content fragment, records the title in the static currentTitle and closes
 * the drawer. The drawer listener shows the app name while the drawer is open and currentTitle
 * once it closes. The tracker lives in a static field so other classes reach it through
 * getGaTracker.
 */
package com.lannero.navigationdrawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.lannero.dashboard.FragmentDashboardLogin;

import lannero.app.R;

/**
 * The start: a navigation drawer whose item 0 opens the ad showcase and item 1 the dashboard. The
 * chosen fragment goes into the content frame.
 */
public class MainActivity extends SherlockFragmentActivity {
	public ListView mDrawerList;
	/** Title of the item shown, put back on the action bar when the drawer closes. */
	public static String currentTitle;
	private static Tracker mGaTracker;
	private DrawerLayout mDrawerLayout;
	private String[] mTitles;

	/**
	 * Returns null until the first onCreate has run.
	 */
	public static Tracker getGaTracker() {
		return mGaTracker;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_main);
		mGaTracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));

		mTitles = getResources().getStringArray(R.array.drawer_titles);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mTitles));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerClosed(View drawerView) {
				getActionBar().setTitle(currentTitle);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(R.string.app_name);
			}
		});
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Only on a fresh start: after recreation the fragment manager restores the previous
		// content fragment, and selecting item 0 again would replace it.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}

	private void selectItem(int position) {
		// Every position other than 0 gives the dashboard sign-in fragment; position must still be
		// within mTitles for the title lookup below.
		Fragment fragment = position == 0 ? new FragmentShowcaseButton() : new FragmentDashboardLogin();
		// replace removes whatever fragment the frame held; commit schedules the change on the
		// main thread rather than running it at once.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		mDrawerList.setItemChecked(position, true);
		currentTitle = mTitles[position];
		getActionBar().setTitle(currentTitle);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/** The home button opens and closes the drawer. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			} else {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
