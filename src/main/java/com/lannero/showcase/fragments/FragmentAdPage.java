/*
 * Fragment whose whole view is one ImageView showing the drawable id passed to newInstance.
 */
package com.lannero.showcase.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lannero.app.R;

/**
 * A showcase page that shows its ad format's image.
 */
public class FragmentAdPage extends Fragment {
	private static final String IMAGE = "image";

	public static FragmentAdPage newInstance(int imageResId) {
		FragmentAdPage page = new FragmentAdPage();
		Bundle args = new Bundle();
		// Kept in the arguments so the id survives when the system recreates the fragment through
		// its no-argument constructor.
		args.putInt(IMAGE, imageResId);
		page.setArguments(args);
		return page;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView view = (ImageView) inflater.inflate(R.layout.ad_page, container, false);
		// Pages must come from newInstance; without it getArguments() is null here.
		view.setImageResource(getArguments().getInt(IMAGE));
		return view;
	}
}
