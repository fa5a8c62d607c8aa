/*
 * Base class for Robolectric tests of the whole app. Each test gets a fresh StandInServer from the
 * @Before method, which also stores the login and report URLs for its port in system properties
 * before any activity starts; @After stops the server. start launches MainActivity, and the
 * helpers then act on it through its views and the main looper. The looper advances only when idle
 * or waitUntil runs it.
 */
package com.lannero;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lannero.navigationdrawer.MainActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import lannero.app.R;

import standin.StandInServer;

/** Starts the stand-in server, points the app at it and drives the app from its start. */
public abstract class AppTest {
	protected StandInServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0, StandInServer.DATA);
		// server.port() gives the port actually bound, which the URLs need since 0 was passed in.
		System.setProperty("api.login.url", "http://127.0.0.1:" + server.port() + "/login?");
		System.setProperty("api.report.url", "http://127.0.0.1:" + server.port() + "/report?");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected MainActivity start() {
		// setup() runs create, start and resume with no saved state, so MainActivity selects
		// drawer item 0.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Fragment commits run later on the main looper; idling here lets the first content
		// fragment attach before a test looks for it.
		idle();
		return activity;
	}

	/** Taps a row of a list, as a finger would. */
	protected static void tapItem(ListView list, int position) {
		// A row that is off screen has no child view; setSelection scrolls to it, and idle lets
		// the list lay it out so the second lookup finds it.
		if (list.getChildAt(position - list.getFirstVisiblePosition()) == null) {
			list.setSelection(position);
			idle();
		}
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		idle();
	}

	/** Fills the sign-in form and taps Sign in. */
	protected void signIn(String login, String password, boolean remember) {
		((EditText) find(R.id.username)).setText(login);
		((EditText) find(R.id.password)).setText(password);
		((CheckBox) find(R.id.rememberMe)).setChecked(remember);
		// Nothing runs the looper here, so callers follow with idle or waitUntil before checking
		// the result.
		find(R.id.signIn).performClick();
	}

	protected void openDrawerItem(int position) {
		tapItem(activity.mDrawerList, position);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T find(int id) {
		// Unchecked: asking for the wrong view type fails with ClassCastException where the result
		// is assigned, and an id not in the layout gives null.
		return (T) activity.findViewById(id);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main looper until the condition holds, while background tasks work. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The limit is 15 seconds of wall-clock time. Each round sleeps 10 ms of real time for
		// background threads, then advances the looper clock 20 ms so their posted results and any
		// delayed messages run.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
