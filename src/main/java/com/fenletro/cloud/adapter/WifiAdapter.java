/*
 * Binds a list of McldWifiInfo entries to list rows, choosing the row layout from each entry's
 * type: type 1 shows fixed key and value text, 4 a selectable item, 5 editable text and 2 a
 * password field. Text in the editable and password rows is tied to editTextMap by row position
 * through MTextWatcher. getView restores any value already recorded in that map, so edits survive
 * rows being rebuilt while scrolling. refreshList swaps the whole backing list and redraws.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletro.cloud.bean.McldWifiInfo;
import com.fenletro.cloud.custom.view.MTextWatcher;
import com.fenletro.util.MResource;

import java.util.HashMap;
import java.util.List;

public class WifiAdapter extends BaseAdapter {
	private List<McldWifiInfo> list;
	/**
	 * Keyed by row position. getView reads it to restore edited text and fills in the item's value
	 * for positions that have no entry yet. It is passed in by the caller rather than copied, so
	 * entries written here are visible through the caller's reference.
	 */
	private HashMap<Integer, String> editTextMap;
	private LayoutInflater layoutInflater;
	private HashMap<Integer, View> convertViewMap = new HashMap<Integer, View>();
	private Context context;

	public WifiAdapter(Context context, List<McldWifiInfo> list) {
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
	}
	public WifiAdapter(Context context, List<McldWifiInfo> list,
			HashMap<Integer, String> editTextMap) {
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		 this.editTextMap = editTextMap;

	}

	/**  刷新数据**/
	public void refreshList(List<McldWifiInfo> mlist)
	{
		// The reference is replaced, not copied, so later changes the caller makes to mlist show
		// up on the next redraw.
		list = mlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row for the item's type and ignores the recycled convertView,
		// so a row laid out for one type is never reused for another. Types not handled below
		// return convertView as it was passed in.
		final McldWifiInfo wifiInfo = list.get(position);
		switch (wifiInfo.getType())
		{
			case 1:
				//固定内容文本
				convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "listview_item_textview"), null);
				TextView key_textview = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_name"));
				TextView value_textview = (TextView) convertView
						.findViewById(MResource.getViewIdByName(context, "textview_value"));
				key_textview.setText(wifiInfo.getKey());
				value_textview.setText(wifiInfo.getValue());
				break;
			case 5:
				//可编辑文本
				convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "listview_item_edittext"), null);
				TextView key = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "editText_key"));
				final TextView value = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "editText"));
				key.setText(wifiInfo.getKey());
				value.setText(wifiInfo.getValue());
				// The watcher is attached before the recorded value is applied, so the setText
				// below also passes through it.
				value.addTextChangedListener(new MTextWatcher(editTextMap, position));

				//如有已记录的值，显示该值。
				if (editTextMap.get(position) != null) {
					value.setText(editTextMap.get(position));
				}
				break;
			case 4:
				//选择项
				convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "listview_item_wifi"), null);
				TextView key1 = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "key"));
				TextView value1 = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "value"));
				key1.setText(wifiInfo.getKey());
				value1.setText(wifiInfo.getValue());
				// The displayed value is compared with the localized "manually set" string. Only
				// on an exact match is the value drawn in the "mode" colour; any other value keeps
				// the layout's default colour.
				if (context.getString(MResource.getStringIdByName(context,"mcs_manually_set")).equals(wifiInfo.getValue())){
					value1.setTextColor(context.getResources().getColor(MResource.getColorIdByNamecolor(context,"mode")));
				}
				break;
			case 2:
				//密码
				convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "listview_item_password"), null);
				TextView password_key = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "editText_key"));
				final EditText pass_editText = (EditText) convertView.findViewById(MResource.getViewIdByName(context,
						"editText"));
				password_key.setText(wifiInfo.getKey());
				pass_editText.setText(wifiInfo.getValue());
				// This follows the same order as the editable row: the watcher is attached first,
				// then any recorded value replaces the item's original password text.
				pass_editText.addTextChangedListener(new MTextWatcher(editTextMap, position));

				//如有已记录的值，显示该值。
				if (editTextMap.get(position) != null) {
					pass_editText.setText(editTextMap.get(position));
				}
				break;
			default:
				break;
		}
		// This runs after the row is built, so the map entry for this position holds the item's
		// value once getView returns, unless a value is already recorded for it.
		if (editTextMap != null && editTextMap.get(position) == null) {
			editTextMap.put(position, wifiInfo.getValue());
		}
	return convertView;
	}

}
