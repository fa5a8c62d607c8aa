/*
 * Walks the showcase screen's ad pager. Its native and standard tabs swap the pager's adapter,
 * each page shows a title and description, and each preview button starts the matching preview
 * activity. swipe drags the pager one page with a fake drag and waits for the ad layout.
 * previewOpenedBy reads the intent a button starts. bannerShown checks how the banner page scales
 * its phone image, once at the default width and once at 120 dp.
 */
package com.lannero.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.AppTest;
import com.lannero.previews.bannerPreview;
import com.lannero.previews.interstitialClassicPreview;
import com.lannero.previews.interstitialInteractivePreview;
import com.lannero.previews.interstitialVideoPreview;
import com.lannero.previews.mobSearchPreview;
import com.lannero.previews.mobstreamPreview;
import com.lannero.previews.mobwallPreview;
import com.lannero.previews.mobwidgetPreview;
import com.lannero.showcase.fragments.FragmentBanner;
import com.lannero.showcase.fragments.ViewPagerAdapterNativeAds;
import com.lannero.showcase.fragments.ViewPagerAdapterStandardAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import lannero.app.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowcaseTest extends AppTest {

	private ViewPager pager() {
		return find(R.id.viewPager);
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	/** Drags the pager one page on, as a finger would, and lets it settle. */
	private void swipe() throws Exception {
		ViewPager pager = pager();
		// The target is fixed before the drag, since the current item changes as the pager
		// settles.
		final int target = pager.getCurrentItem() + 1;
		pager.beginFakeDrag();
		// six tenths of a page step; the pages overlap by a fifth of the width
		for (int i = 0; i < 6; i++) {
			// One page step is the width plus the margin. Six tenths of it is past halfway, so the
			// pager settles on the next page rather than springing back.
			pager.fakeDragBy(-(pager.getWidth() + pager.getPageMargin()) / 10f);
		}
		pager.endFakeDrag();
		waitUntil(() -> {
			// The scroll is advanced by hand because no frames are drawn; the new page counts as
			// shown only once its ad layout is visible.
			pager().computeScroll();
			return pager().getCurrentItem() == target && find(R.id.ad_layout).getVisibility() == View.VISIBLE;
		});
	}

	private Class<?> previewOpenedBy(int buttonId) {
		find(buttonId).performClick();
		// The explicit class of the intent that the button started.
		Intent started = shadowOf(activity).getNextStartedActivity();
		return shadowOf(started).getIntentClass();
	}

	@Test
	public void nativeTabPagesFollowTitlesAndOpenTheirPreviews() throws Exception {
		start();
		// The native tab is the one shown at start, with four formats.
		assertTrue(pager().getAdapter() instanceof ViewPagerAdapterNativeAds);
		assertEquals(4, pager().getAdapter().getCount());
		assertEquals("MobStream", text(R.id.title));
		assertEquals(mobstreamPreview.class, previewOpenedBy(R.id.preview));

		swipe();
		assertEquals("MobSearch", text(R.id.title));
		assertEquals(activity.getString(R.string.mobsearch_description), text(R.id.description));
		assertEquals(mobSearchPreview.class, previewOpenedBy(R.id.preview));
		swipe();
		assertEquals("MobWall", text(R.id.title));
		assertEquals(mobwallPreview.class, previewOpenedBy(R.id.preview));
		swipe();
		assertEquals("MobWidget", text(R.id.title));
		assertEquals(mobwidgetPreview.class, previewOpenedBy(R.id.preview));
	}

	@Test
	public void standardTabSwapsAdapterAndEachTabKeepsItsPage() throws Exception {
		start();
		swipe();
		find(R.id.standard_ads).performClick();
		idle();
		assertTrue(pager().getAdapter() instanceof ViewPagerAdapterStandardAds);
		// The standard adapter opens on its first page, even though the native tab was on page 1.
		assertEquals(0, pager().getCurrentItem());
		assertEquals("Banner", text(R.id.title));
		assertEquals(View.VISIBLE, find(R.id.preview_layout).getVisibility());
		assertEquals(View.GONE, find(R.id.preview_layout_interstitial).getVisibility());
		assertEquals(bannerPreview.class, previewOpenedBy(R.id.preview));

		swipe();
		assertEquals("Interstitial", text(R.id.title));
		assertEquals(View.VISIBLE, find(R.id.preview_layout_interstitial).getVisibility());
		assertEquals(interstitialInteractivePreview.class, previewOpenedBy(R.id.preview_interactive));
		assertEquals(interstitialVideoPreview.class, previewOpenedBy(R.id.preview_video));
		assertEquals(interstitialClassicPreview.class, previewOpenedBy(R.id.preview_image));

		find(R.id.native_ads).performClick();
		idle();
		assertTrue(pager().getAdapter() instanceof ViewPagerAdapterNativeAds);
		// Back on native, the pager returns to page 1 and its title, so each tab keeps its own
		// page.
		assertEquals(1, pager().getCurrentItem());
		assertEquals("MobSearch", text(R.id.title));
		assertEquals(View.GONE, find(R.id.preview_layout_interstitial).getVisibility());

		find(R.id.standard_ads).performClick();
		idle();
		assertEquals(1, pager().getCurrentItem());
		assertEquals("Interstitial", text(R.id.title));
		// Standard returns to page 1, the interstitial page, where the banner's preview layout is
		// hidden.
		assertEquals(View.GONE, find(R.id.preview_layout).getVisibility());
	}

	@Test
	public void bannerPageScalesItsImageToTheView() throws Exception {
		bannerShown(true);
	}

	@Test
	@Config(qualifiers = "w120dp")
	public void bannerNarrowerThanItsViewIsShownWhole() throws Exception {
		// the banner scaled to 120 px is 160 px high, the view 200 px
		bannerShown(false);
	}

	private void bannerShown(boolean fillsTheView) throws Exception {
		start();
		find(R.id.standard_ads).performClick();
		idle();
		FragmentBanner banner = null;
		// Finds the banner page among the child fragments of the content frame's fragment; if
		// several match, the last one is used.
		for (Fragment page : activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.getChildFragmentManager().getFragments()) {
			if (page instanceof FragmentBanner) {
				banner = (FragmentBanner) page;
			}
		}
		final ImageView phone = (ImageView) banner.getView().findViewById(R.id.phoneImage);
		waitUntil(() -> phone.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) phone.getDrawable()).getBitmap();
		assertEquals(phone.getWidth(), shown.getWidth());
		// When the view is narrow enough, the image fills it exactly. Otherwise the image matches
		// the view's width and keeps a 4:3 height-to-width ratio, so a 120 px width gives 160 px.
		assertEquals(fillsTheView ? phone.getHeight() : phone.getWidth() * 4 / 3, shown.getHeight());
	}
}
