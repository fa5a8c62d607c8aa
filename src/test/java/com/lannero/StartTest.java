package com.lannero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lannero.dashboard.FragmentDashboardLogin;
import com.lannero.navigationdrawer.FragmentShowcaseButton;
import com.lannero.navigationdrawer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

		openDrawerItem(1);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentDashboardLogin);
		assertEquals(View.VISIBLE, find(R.id.signIn).getVisibility());
		assertEquals("Dashboard", MainActivity.currentTitle);
		assertEquals("Dashboard", activity.getActionBar().getTitle());
	}
}
