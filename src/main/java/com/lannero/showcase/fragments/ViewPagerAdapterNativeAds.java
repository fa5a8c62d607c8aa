/*
 * State pager adapter that makes one FragmentAdPage per native format image. It may destroy
 * off-screen pages and calls getItem again when they come back.
 */
package com.lannero.showcase.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import lannero.app.R;

/**
 * The native formats, in the order of their titles: mobstream, mobsearch, mobwall, mobwidget.
 */
public class ViewPagerAdapterNativeAds extends FragmentStatePagerAdapter {
	/**
	 * The page count is this array's length, so adding an image adds a page.
	 */
	private static final int[] IMAGES = { R.drawable.ad_mobstream, R.drawable.ad_mobsearch, R.drawable.ad_mobwall,
			R.drawable.ad_mobwidget };

	public ViewPagerAdapterNativeAds(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return FragmentAdPage.newInstance(IMAGES[position]);
	}

	@Override
	public int getCount() {
		return IMAGES.length;
	}
}
