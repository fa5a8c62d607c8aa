/*
 * Manual launcher written as a test, with no assertions. It prints the server port, the action bar
 * title, each drawer title and the class of the fragment in the content frame.
 */
package com.lannero;

import android.widget.ListView;

import com.lannero.navigationdrawer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the stand-in server on a free local port, the app pointed at it, then
 * MainActivity launched under Robolectric; prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

	@Test
	public void launch() {
		MainActivity main = start();
		System.out.println("stand-in server: http://127.0.0.1:" + server.port() + " (sign in as demo / demo1234)");
		System.out.println("title: " + main.getActionBar().getTitle());
		ListView drawer = main.mDrawerList;
		for (int i = 0; i < drawer.getCount(); i++) {
			System.out.println("drawer item " + i + ": " + drawer.getItemAtPosition(i));
		}
		// The content frame is filled here only because start() idled the looper after launch.
		System.out.println("showing: " + main.getSupportFragmentManager().findFragmentById(lannero.app.R.id.content_frame)
				.getClass().getSimpleName());
	}
}
