/*
 * Tests the ad format preview activities on their own, without AppTest, and moves the main
 * looper's clock by hand so timed behaviour can be checked to the millisecond. The banner
 * preview's strip pages by itself. No real frames are drawn, so passFrames steps time in 16 ms
 * slices, advances the strip's scroller and fires the window's scroll listeners as a drawn frame
 * would. Other tests drive the search preview through its query states, open and close each format
 * preview, and scratch the interactive preview's overlay with raw touches.
 */
package com.lannero.previews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SearchView;

import com.lannero.scratch.WScratchView;
import com.lannero.utils.lanneroUtils;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import lannero.app.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewsTest {

	private static void pass(long millis) {
		// Moves the main looper's clock forward by the given time and runs the tasks that fall
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets time pass frame by frame, the strip's scroller advancing as its drawing would. */
	private static void passFrames(View scrolling, long millis) throws Exception {
		// 16 ms per step, about one frame at 60 per second; a 3500 ms call makes 219 steps.
		for (long t = 0; t < millis; t += 16) {
			pass(16);
			scrolling.computeScroll();
			frameTellsScrollListeners(scrolling);
		}
	}

	/** What a drawn frame does after a scroll: it tells the window's scroll listeners. */
	private static void frameTellsScrollListeners(View scrolled) throws Exception {
		// dispatchOnScrollChanged is not public, so it is reached by reflection.
		Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
		dispatch.setAccessible(true);
		dispatch.invoke(scrolled.getViewTreeObserver());
	}

	private static String storePageOpenedBy(Activity activity, View ad) {
		ad.performClick();
		// The click must start a view intent; its data, the store link, is returned so the caller
		// can compare it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getData().toString();
	}

	@Test
	public void bannerPreviewPagesTapsFadesAndCloses() throws Exception {
		ActivityController<bannerPreview> controller = Robolectric.buildActivity(bannerPreview.class).setup();
		Activity activity = controller.get();
		pass(100);
		// Each banner is one screen wide, so each settled page is a multiple of this width.
		int width = lanneroUtils.getScreenWidth(activity);
		HorizontalScrollView strip = activity.findViewById(R.id.horizontalscrollview);
		ViewGroup banners = (ViewGroup) strip.getChildAt(0);
		assertEquals(3, banners.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(width, banners.getChildAt(i).getWidth());
		}

		// 3000 ms plus 500 for the smooth scroll to settle brings the first page turn; each
		// further 3000 ms brings the next.
		passFrames(strip, 3000 + 500);
		assertEquals(width, strip.getScrollX());
		passFrames(strip, 3000);
		assertEquals(2 * width, strip.getScrollX());
		// dragged backward from the third banner's start: the second shows
		touch(strip, MotionEvent.ACTION_DOWN, 100, 10);
		touch(strip, MotionEvent.ACTION_MOVE, 150, 10);
		touch(strip, MotionEvent.ACTION_MOVE, 200, 10);
		touch(strip, MotionEvent.ACTION_UP, 200, 10);
		// Once settled on the second banner, the timer carries on from there: next the third, then
		// back to 0.
		passFrames(strip, 500);
		assertEquals(width, strip.getScrollX());
		passFrames(strip, 3000);
		assertEquals(2 * width, strip.getScrollX());
		passFrames(strip, 3000);
		assertEquals(0, strip.getScrollX());

		// Banner 1 opens its own store page.
		assertEquals("market://details?id=com.opentable&hl=en", storePageOpenedBy(activity, banners.getChildAt(1)));

		// the strip's paging alone leaves the dark images; the page's own scroll fades them
		ScrollView page = activity.findViewById(R.id.scrollview);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.img2_dark).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.img4_dark).getVisibility());
		page.scrollTo(0, 200);
		// The scroll listener has to be told by hand, as no frame is drawn here.
		frameTellsScrollListeners(page);
		assertEquals(View.GONE, activity.findViewById(R.id.img2_dark).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.img4_dark).getVisibility());

		activity.findViewById(R.id.cross).performClick();
		assertTrue(activity.isFinishing());
		// once closed, the strip pages no more
		controller.pause().stop().destroy();
		// Time that would have turned a page leaves the strip where it was.
		passFrames(strip, 3000 + 500);
		assertEquals(0, strip.getScrollX());
	}

	@Test
	public void searchPreviewFollowsTheQuery() {
		Activity activity = Robolectric.buildActivity(mobSearchPreview.class).setup().get();
		SearchView search = activity.findViewById(R.id.search_view);
		View ad = activity.findViewById(R.id.mobsearch_ad);
		View football = activity.findViewById(R.id.mobsearch_ad_espn);
		View brazil = activity.findViewById(R.id.mobsearch_ad_fifa);
		View matching = activity.findViewById(R.id.matchingapp_layout);

		// Each longer prefix of the query moves to a new state. An unmatched query shows the
		// no-result layout. "foot", "footb" and "footba" show ad1, ad2 and ad3 in turn, each
		// hiding the one before.
		search.setQuery("foo", false);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_result_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.white_text_list).getVisibility());
		search.setQuery("foot", false);
		assertEquals(View.GONE, activity.findViewById(R.id.no_result_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad1).getVisibility());
		search.setQuery("footb", false);
		assertEquals(View.GONE, activity.findViewById(R.id.ad1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad2).getVisibility());
		search.setQuery("footba", false);
		assertEquals(View.GONE, activity.findViewById(R.id.ad2).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad3).getVisibility());

		// The full word replaces the default ad with the matching frames. After 950 ms exactly one
		// frame is visible. By 2050 ms the frames have given way to the matching app's ad.
		search.setQuery("football", false);
		assertEquals(View.VISIBLE, matching.getVisibility());
		assertEquals(View.GONE, ad.getVisibility());
		pass(950);
		assertEquals(1, visibleFrames(activity));
		pass(1100);
		assertEquals(View.GONE, matching.getVisibility());
		assertEquals(View.VISIBLE, football.getVisibility());
		assertEquals("market://details?id=com.espn.fantasy.lm.football", storePageOpenedBy(activity, football));

		// A second word switches to its own ad after a similar delay and hides the previous one.
		search.setQuery("football brazil", false);
		pass(2100);
		assertEquals(View.GONE, football.getVisibility());
		assertEquals(View.VISIBLE, brazil.getVisibility());
		assertEquals("market://details?id=com.fifa.fifaapp.android", storePageOpenedBy(activity, brazil));

		// Clearing the query brings back the default ad and hides the matched one.
		search.setQuery("", false);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(View.GONE, brazil.getVisibility());
		assertEquals("market://details?id=com.protrade.sportacular", storePageOpenedBy(activity, ad));

		activity.findViewById(R.id.cross).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Counts the visible children of the matching layout.
	 */
	private static int visibleFrames(Activity activity) {
		ViewGroup frames = activity.findViewById(R.id.matchingapp_layout);
		int visible = 0;
		for (int i = 0; i < frames.getChildCount(); i++) {
			visible += frames.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return visible;
	}

	@Test
	public void formatPreviewsShowTheirAdAndClose() {
		List<Class<? extends Activity>> previews = new ArrayList<Class<? extends Activity>>();
		previews.add(mobstreamPreview.class);
		previews.add(mobwallPreview.class);
		previews.add(mobwidgetPreview.class);
		previews.add(interstitialClassicPreview.class);
		previews.add(interstitialVideoPreview.class);
		previews.add(interstitialInteractivePreview.class);
		// Each preview must show an ad image and finish on its close button; the class name labels
		// any failure.
		for (Class<? extends Activity> preview : previews) {
			Activity activity = Robolectric.buildActivity(preview).setup().get();
			assertNotNull(((ImageView) activity.findViewById(R.id.preview_ad)).getDrawable());
			activity.findViewById(R.id.cross).performClick();
			assertTrue(preview.getSimpleName(), activity.isFinishing());
		}
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void scratchingClearsTheOverlayWhereTheFingerGoes() {
		Activity activity = Robolectric.buildActivity(interstitialInteractivePreview.class).setup().get();
		pass(100);
		WScratchView scratch = activity.findViewById(R.id.scratch_view);
		final List<Float> heard = new ArrayList<Float>();
		scratch.setOnScratchCallback(new WScratchView.OnScratchCallback() {
			@Override
			public void onScratch(float percentage) {
				heard.add(percentage);
			}
		});
		assertEquals(0f, scratch.getScratchedRatio(), 0f);

		// One stroke across the full width at mid-height clears a band: more than 2% of the
		// overlay but less than half.
		int y = scratch.getHeight() / 2;
		touch(scratch, MotionEvent.ACTION_DOWN, 0, y);
		touch(scratch, MotionEvent.ACTION_MOVE, scratch.getWidth(), y);
		touch(scratch, MotionEvent.ACTION_UP, scratch.getWidth(), y);
		float ratio = scratch.getScratchedRatio();
		assertTrue(ratio > 0.02f && ratio < 0.5f);
		// The overload taking 7 must agree with the plain ratio to within 0.02.
		assertEquals(ratio, scratch.getScratchedRatio(7), 0.02f);
		// The callback fires once for the whole stroke, with the same ratio.
		assertEquals(1, heard.size());
		assertEquals(ratio, heard.get(0), 0.02f);

		// Once scratching is turned off, touches leave the ratio exactly as it was.
		scratch.setScratchable(false);
		touch(scratch, MotionEvent.ACTION_DOWN, 0, 10);
		touch(scratch, MotionEvent.ACTION_MOVE, scratch.getWidth(), 10);
		assertEquals(ratio, scratch.getScratchedRatio(), 0f);

		// setScratchAll reports the whole overlay cleared, and resetView brings the ratio back to
		// zero.
		scratch.setScratchAll(true);
		assertEquals(1f, scratch.getScratchedRatio(), 0f);
		scratch.resetView();
		assertEquals(0f, scratch.getScratchedRatio(), 0f);
	}
}
