/*
 * Lists WiFi or addressing mode keys held in a string list and marks one row as selected. Rows
 * whose key is "wificlient", "adhoc", "dhcp" or "static" show a localized label, while any other
 * key is shown as it stands in a size-12 normal font. currentID holds the selected position;
 * setCurrentID changes it and redraws so the checked image moves.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.util.MResource;

import java.util.ArrayList;

public class ModeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> list;
	/**
	 * Position of the row drawn with the checked image. A value outside 0 to count-1 leaves every
	 * row unchecked.
	 */
	private int currentID;

	class ViewHolder {
		TextView wifiName;
		ImageView singleImage;
	}

	public ModeAdapter(Context context, ArrayList<String> list, int currentID) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.currentID = currentID;
	}

	private LayoutInflater inflater;

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view draws no rows and getView is not
		// reached.
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null == list ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return null == list ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates the row and caches its two child views in a ViewHolder on first use; recycled
		// rows get them back through the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					MResource.getLayoutIdByName(context, "listview_wifi_mode_item"), null);
			viewHolder.wifiName = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context, "key"));
			viewHolder.singleImage = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context, "single"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every row sets its image explicitly, so a recycled view that was checked is reset to
		// normal.
		if (position == currentID) {
			viewHolder.singleImage.setImageResource(MResource.getDrawableIdByName(context,
					"sns_shoot_select_checked"));
		} else {
			viewHolder.singleImage.setImageResource(MResource.getDrawableIdByName(context,
					"sns_shoot_select_normal"));
		}
		if (null != list) {
			// The outer test filters the four known keys, and each inner test then picks the
			// localized string for exactly one of them.
			if (list.get(position).equals("wificlient")
					|| list.get(position).equals("adhoc")
					|| list.get(position).equals("dhcp")
					|| list.get(position).equals("static")) {
				if (list.get(position).equals("wificlient")) {
					viewHolder.wifiName.setText(context
							.getString(MResource.getStringIdByName(context,
									"mcs_client_mode")));
				}
				if (list.get(position).equals("adhoc")) {
					viewHolder.wifiName.setText(context.getString(MResource
							.getStringIdByName(context, "mcs_adhoc_mode")));
				}
				if (list.get(position).equals("dhcp")) {
					viewHolder.wifiName.setText(context.getString(MResource
							.getStringIdByName(context, "mcs_auto_obtain")));
				}
				if (list.get(position).equals("static")) {
					viewHolder.wifiName.setText(context.getString(MResource
							.getStringIdByName(context, "mcs_manually_set")));
				}
			} else {
				// Keys outside the known four are displayed as raw text.
				viewHolder.wifiName.setText(list.get(position));
				viewHolder.wifiName.setTextSize(12);
				viewHolder.wifiName.setTypeface(null, Typeface.NORMAL);
			}
		}

		return convertView;
	}

	/**
	 * Takes effect on the next draw, because notifyDataSetChanged makes the list rebind all
	 * visible rows.
	 */
	public void setCurrentID(int currentID) {
		this.currentID = currentID;
		notifyDataSetChanged();
	}
}
