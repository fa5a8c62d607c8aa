/*
 * Builds a four-tab pager of statistics fragments for one traffic source. onCreate must run before
 * the tabs exist. It copies the source, name, key and login from the "userdetails" preferences
 * into public static fields. It also rebuilds the static campaignLogoList from the stored
 * campaigns JSON, so anything reading those statics sees the values of the latest instance
 * created. onCreateView then attaches TabsAdapter, whose positions line up with TITLES.
 */
package com.lannero.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.lannero.dashboard.fragment.Fragment_last30days;
import com.lannero.dashboard.fragment.Fragment_last7days;
import com.lannero.dashboard.fragment.Fragment_today;
import com.lannero.dashboard.fragment.Fragment_yesterday;
import com.lannero.objects.campaignLogoObject;

import java.util.ArrayList;

import lannero.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One traffic source's statistics: tabs Today, Yesterday, Last 7 days and Last 30 days. The
 * source, the account and the campaigns' logos are read from the "userdetails" preferences that
 * the dashboard writes, before the tabs are made.
 */
public class PageSlidingTabStripFragment extends SherlockFragment {
	/**
	 * Public static, so any class can read the current values without a reference to this
	 * fragment; each onCreate overwrites them.
	 */
	public static String service;
	public static String serviceName;
	public static String mKey;
	public static String mLogin;
	public static ArrayList<campaignLogoObject> campaignLogoList = new ArrayList<campaignLogoObject>();

	private static final int[] TITLES = { R.string.tab_today, R.string.tab_yesterday, R.string.tab_last7days,
			R.string.tab_last30days };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences userDetails = getActivity().getSharedPreferences("userdetails", Context.MODE_PRIVATE);
		// A missing "service" entry yields "ALL"; a missing name, key or login yields an empty
		// string.
		service = userDetails.getString("service", "ALL");
		serviceName = userDetails.getString("serviceName", "");
		mKey = userDetails.getString("key", "");
		mLogin = userDetails.getString("login", "");

		// A fresh list each time, so a reader still holding the previous list keeps its old
		// contents.
		campaignLogoList = new ArrayList<campaignLogoObject>();
		try {
			// With no stored campaigns the default "[]" gives an empty list. If an element lacks
			// "id" or "logo", the JSONException ends the loop, and the entries added before it
			// stay in the list.
			JSONArray campaigns = new JSONArray(userDetails.getString("jsonCampaign", "[]"));
			for (int i = 0; i < campaigns.length(); i++) {
				JSONObject campaign = campaigns.getJSONObject(i);
				campaignLogoList.add(new campaignLogoObject(campaign.getString("id"), campaign.getString("logo")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabs, container, false);
		ViewPager pager = (ViewPager) view.findViewById(R.id.tabs_pager);
		// The child fragment manager ties the tab fragments to this fragment's lifecycle rather
		// than the activity's.
		pager.setAdapter(new TabsAdapter(getChildFragmentManager()));
		return view;
	}

	private class TabsAdapter extends FragmentPagerAdapter {
		TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions must follow TITLES: 0 today, 1 yesterday, 2 last 7 days; 3 and any other
			// position fall to last 30 days.
			switch (position) {
			case 0:
				return new Fragment_today();
			case 1:
				return new Fragment_yesterday();
			case 2:
				return new Fragment_last7days();
			default:
				return new Fragment_last30days();
			}
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(TITLES[position]);
		}
	}
}
