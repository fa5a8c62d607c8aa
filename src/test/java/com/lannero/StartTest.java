/*
 * Checks the drawer's first screen and its switch to item 1, and that the sign-in screen reports
 * an analytics screen hit. currentTitle is static, so the test reads it straight from
 * MainActivity.
 */
package com.lannero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.google.analytics.tracking.android.Fields;

import com.lannero.dashboard.FragmentDashboardLogin;
import com.lannero.navigationdrawer.FragmentShowcaseButton;
import com.lannero.navigationdrawer.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lannero.app.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void startShowsShowcaseThenDrawerItemOneOpensSignIn() {
		start();
		assertEquals(2, activity.mDrawerList.getCount());
		assertEquals("Ad Showcase", activity.mDrawerList.getItemAtPosition(0));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentShowcaseButton);
		assertEquals("Ad Showcase", activity.getActionBar().getTitle());

		// The tap runs selectItem and idles, so the sign-in fragment is attached and its views can
		// be found through the activity.
		openDrawerItem(1);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentDashboardLogin);
		assertEquals(View.VISIBLE, find(R.id.signIn).getVisibility());
		assertEquals("Dashboard", MainActivity.currentTitle);
		assertEquals("Dashboard", activity.getActionBar().getTitle());
	}

	@Test
	public void screenHitReachesAnalyticsWithItsName() {
		// remembered details of a signed-out account: the sign-in screen sends its hit
		RuntimeEnvironment.getApplication().getSharedPreferences("userdetails", Context.MODE_PRIVATE).edit()
				.putString("username", "demo").putString("password", "demo1234").commit();
		// Written before the activity starts, so the preferences are in place before any fragment
		// is created.
		start();
		// Hits already sent by the showcase screen are counted first, so index sent is the first
		// hit after opening item 1.
		int sent = MainActivity.getGaTracker().getHits().size();
		openDrawerItem(1);
		Map<String, String> hit = MainActivity.getGaTracker().getHits().get(sent);
		assertEquals("DASHBOARD_LOGIN", hit.get(Fields.SCREEN_NAME));
		// "&t" is the hit type parameter, and "appview" marks a screen view.
		assertEquals("appview", hit.get("&t"));
	}
}
