/*
 * Shows each serviceObject as a one-line row whose text is its service name. The count and item
 * ids come straight from the list passed in, so an item's id equals its position.
 */
package com.lannero.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannero.objects.serviceObject;

import java.util.ArrayList;

import lannero.app.R;

@SuppressLint("ViewHolder")
public class ServiceAdapter extends ArrayAdapter<serviceObject> {
	private Activity context;
	ArrayList<serviceObject> serviceData;
	int layoutResourceId;

	public ServiceAdapter(Activity context, int layoutResourceId, ArrayList<serviceObject> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		serviceData = data;
		this.layoutResourceId = layoutResourceId;
	}

	public int getCount() {
		// The list is held by reference, so the count follows that list's current size, including
		// after the caller clears and refills it.
		return serviceData.size();
	}

	public int getPosition(serviceObject item) {
		return super.getPosition(item);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated fresh on each call from the fixed service_listview_item layout; convertView is
		// not reused.
		row = inflater.inflate(R.layout.service_listview_item, parent, false);
		final serviceObject item = serviceData.get(position);

		// A null entry gives a row with the layout's default text instead of throwing.
		if (item != null) {
			TextView ServiceName = (TextView) row.findViewById(R.id.item_value);

			if (ServiceName != null) {
				ServiceName.setText(item.getService());
			}
		}
		return row;
	}
}
