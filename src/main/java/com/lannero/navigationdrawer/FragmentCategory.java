/*
 * Shows a ViewPager of ad showcase pages with two tab labels that swap which adapter feeds the
 * pager. onCreateView inflates the layout, builds both adapters once on the child fragment
 * manager, starts on the native-ads adapter and wires each tab to reattach its adapter and restyle
 * both tabs. onDetach then clears the support Fragment's private child manager through reflection.
 */
package com.lannero.navigationdrawer;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lannero.showcase.fragments.ViewPagerAdapterNativeAds;
import com.lannero.showcase.fragments.ViewPagerAdapterStandardAds;
import com.lannero.utils.lanneroUtils;

import java.lang.reflect.Field;

import lannero.app.R;

public class FragmentCategory extends SherlockFragment {

	public TextView adTitle;
	public TextView adDescription;
	public LinearLayout adTextLayout;
	public TextView standardAdTab;
	public TextView nativeAdTab;
	private int screenWidth;
	public ViewPager mViewPager;

	public ViewPagerAdapterNativeAds nativeAdviewPagerAdapter;
	public ViewPagerAdapterStandardAds standardAdviewPagerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.viewpager_main, container, false);

		adTitle = (TextView) v.findViewById(R.id.title);
		adDescription = (TextView) v.findViewById(R.id.description);
		adTextLayout = (LinearLayout) v.findViewById(R.id.ad_layout);

		nativeAdTab = (TextView) v.findViewById(R.id.native_ads);
		standardAdTab = (TextView) v.findViewById(R.id.standard_ads);

		mViewPager = (ViewPager) v.findViewById(R.id.viewPager);
		// Both adapters share the child fragment manager and live as long as the view does, so
		// each tab tap reattaches the same adapter instance instead of building a new one.
		nativeAdviewPagerAdapter = new ViewPagerAdapterNativeAds(
				getChildFragmentManager());
		standardAdviewPagerAdapter = new ViewPagerAdapterStandardAds(
				getChildFragmentManager());
		
		mViewPager.setAdapter(nativeAdviewPagerAdapter);
		screenWidth = lanneroUtils.getScreenWidth(getActivity());

		nativeAdTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting the adapter again rebuilds the pager's pages; neither tab updates the
				// title or description text.
				mViewPager.setAdapter(nativeAdviewPagerAdapter);

				nativeAdTab.setTextColor(Color.parseColor("#ffffff"));
				nativeAdTab.setBackgroundColor(Color.parseColor("#505050"));
				standardAdTab.setTextColor(Color.parseColor("#929292"));
				standardAdTab.setBackgroundColor(Color.parseColor("#484848"));

				nativeAdviewPagerAdapter.notifyDataSetChanged();
			}
		});

		standardAdTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setAdapter(standardAdviewPagerAdapter);

				standardAdTab.setTextColor(Color.parseColor("#ffffff"));
				standardAdTab.setBackgroundColor(Color.parseColor("#505050"));
				nativeAdTab.setTextColor(Color.parseColor("#929292"));
				nativeAdTab.setBackgroundColor(Color.parseColor("#484848"));

				standardAdviewPagerAdapter.notifyDataSetChanged();
			}
		});

		// Change your off screen limit depending on the number of views you
		// have
		mViewPager.setOffscreenPageLimit(3);

		// A negative margin makes neighbouring pages overlap the current one: on a 1080 px screen,
		// 1080 / 5 = 216, so adjacent pages overlap by 216 px.
		mViewPager.setPageMargin(-(screenWidth / 5));

		// initialize first view
		if (mViewPager.getCurrentItem() == 0) {
			// Only the first page's text is set here, and no page-change listener is registered,
			// so this text stays the same as the user swipes.
			adTitle.setText(R.string.mobstream_title);
			adDescription.setText(R.string.mobstream_description);
		}

		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// reset the nested fragment manager so it is not reused after detaching
		try {
			// The field is looked up by its exact name on the support Fragment class; if it is
			// absent or cannot be written, onDetach rethrows the error unchecked.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
