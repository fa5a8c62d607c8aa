/*
 * Turns each statsObjects entry into a list row showing the campaign name, earnings with a dollar
 * sign, clicks, validated transactions, a graph icon and a rounded logo. The constructor takes the
 * shared logo list from PageSlidingTabStripFragment.campaignLogoList, so that list must be filled
 * before the adapter is built. For each row, getView matches the entry's mCID against each logo
 * id, ignoring case, and loads any match with Picasso.
 */
package com.lannero.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannero.objects.campaignLogoObject;
import com.lannero.objects.statsObjects;
import com.lannero.utils.lanneroUtils;
import com.lannero.utils.statsFuntions;
import com.lannero.views.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import lannero.app.R;

public class MyCampaignAdapter extends ArrayAdapter<statsObjects> {
	private final Context context;
	private final ArrayList<statsObjects> values;
	private final ArrayList<campaignLogoObject> logoObjs;
	
	private ImageView logoImg;
	private ImageView graphIcon;
	public TextView campaignTitle;
	public TextView clicks;
	public TextView transactions;
	public TextView earnings;
	public LinearLayout rowLayout;
	public TextView totalClicks;
	public TextView totalTransactions;
	public TextView totalEarnings;
	public LinearLayout graphLayout;

	int layoutResourceId;
	/**
	 * Holds the most recently built row; like the public view fields above, it is overwritten on
	 * every getView call.
	 */
	private View row;

	public MyCampaignAdapter(Context context, int layoutResourceId, ArrayList<statsObjects> statsObj) {
		super(context,layoutResourceId, statsObj);
		this.context = context;
		this.values = statsObj;
		this.layoutResourceId = layoutResourceId;		
		logoObjs = PageSlidingTabStripFragment.campaignLogoList;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is never reused, so the view
		// fields always refer to the row for this position.
		row = inflater.inflate(layoutResourceId, parent, false);

		campaignTitle = (TextView) row.findViewById(R.id.label);
		clicks = (TextView) row.findViewById(R.id.labelClicks);
		transactions = (TextView) row.findViewById(R.id.labelTransactions);
		earnings = (TextView) row.findViewById(R.id.labelEarnings);
		rowLayout = (LinearLayout) row.findViewById(R.id.listRow);
		logoImg = (ImageView) row.findViewById(R.id.logo);
		graphIcon = (ImageView) row.findViewById(R.id.graphAvailable);

		campaignTitle.setText(values.get(position).getmCampaignName());
		earnings.setText("$"+ lanneroUtils.setCommaSeparator(values.get(position).getmEarnings()));

		clicks.setText("Clicks: " + statsFuntions.setSpaceSeparator(values.get(position).getmClicks()));
		transactions.setText("Transactions: " + statsFuntions.setSpaceSeparator(values.get(position).getmTransactionValidated()));
		
		// Earnings arrive as a string and are parsed as a float, so "12.50" shows the icon while
		// "0" hides it; a string that isn't a number throws NumberFormatException here.
		if (Float.parseFloat(values.get(position).getmEarnings()) > 0) {
			graphIcon.setVisibility(View.VISIBLE);
		} else {
			graphIcon.setVisibility(View.GONE);
		}
		
		// Runs after the earnings check, so a "today" or "yesterday" period hides the icon even
		// when earnings are above zero.
		if (values.get(position).getmPeriod().equalsIgnoreCase("today") || values.get(position).getmPeriod().equalsIgnoreCase("yesterday")) {
			graphIcon.setVisibility(View.GONE);
		}
		
		// Every logo whose id matches starts a load into the same ImageView; when none match, the
		// logo keeps whatever the layout sets.
		for (final campaignLogoObject obj : logoObjs) {		
			if (obj.getId().equalsIgnoreCase(values.get(position).getmCID())) {
				Picasso.with(getContext()).load(obj.getLogo()).transform(new RoundedTransformation(12,0)).into(logoImg);
			}
		}		
		return row;
	}
}
