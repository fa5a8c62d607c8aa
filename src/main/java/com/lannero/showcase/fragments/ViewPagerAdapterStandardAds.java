/*
 * Two-page state adapter that pairs a dedicated banner fragment with a plain image page.
 */
package com.lannero.showcase.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import lannero.app.R;

/**
 * The standard formats: page 0 the banner, page 1 the interstitial.
 */
public class ViewPagerAdapterStandardAds extends FragmentStatePagerAdapter {

	public ViewPagerAdapterStandardAds(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 yields the interstitial page; the fixed count of 2 in getCount
		// must match these cases.
		return position == 0 ? new FragmentBanner() : FragmentAdPage.newInstance(R.drawable.ad_interstitial);
	}

	@Override
	public int getCount() {
		return 2;
	}
}
