/*
 * Shows a list whose rows each carry three image buttons that switch their selected state when
 * tapped. onCreateView inflates the layout it looks up by name through MResource, finds the
 * ListView and calls setAdapter. setAdapter fills a list with four placeholder entries and hands
 * it to a FileAdater. FileAdater builds rows with the view-holder pattern and attaches click
 * listeners every time a row is bound.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class ListFragment extends Fragment {
	public static final String TAG = ListFragment.class.getSimpleName();

	private Context mContext;
	private ArrayList<String> DeviceList;
	private ListView mListView;

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = mInflater.inflate(MResource.getLayoutIdByName(mContext, "fragment_list_view"), container,
				false);
		mListView = (ListView) view.findViewById(MResource.getViewIdByName(mContext, "listview"));
		setAdapter();
		return view;
	}

	private void setAdapter() {
		// getActivity() is null while the fragment is detached, and FileAdater takes its
		// LayoutInflater from the activity, so the adapter is not built then.
		if (getActivity() == null) {
			return;
		}
		// getView never reads these values; only their number, four, decides how many rows appear.
		DeviceList = new ArrayList<String>();
		DeviceList.add("1");
		DeviceList.add("1");
		DeviceList.add("1");
		DeviceList.add("1");
		FileAdater FileAdater = new FileAdater(DeviceList);
		mListView.setAdapter(FileAdater);
	}

	private class FileAdater extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<String> list;

		FileAdater(List<String> list) {
			mInflater = LayoutInflater.from(ListFragment.this.getActivity());
			this.list = list;

		}

		FileAdater() {
			mInflater = LayoutInflater.from(ListFragment.this.getActivity());
		}

		@Override
		public int getCount() {
			// Count and items are read from the fragment's DeviceList field, not from the list
			// passed to the constructor.
			return DeviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return DeviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A null convertView means no recycled row is available, so a new row is inflated and
			// its child views are looked up once and stored as a ViewHolder tag; recycled rows
			// reuse that holder and skip the lookups.
			if (convertView == null) {
				// 导入布局并赋值给convertview
				convertView = mInflater.inflate(
						MResource.getLayoutIdByName(mContext, "scene_exdevlist_item"), null);
				holder = new ViewHolder();
				// 为ViewHolder对象初始化
				holder.device = (ImageView) convertView
						.findViewById(MResource.getViewIdByName(mContext, "device"));
				holder.alert = (ImageView) convertView
						.findViewById(MResource.getViewIdByName(mContext, "alert"));
				holder.record = (ImageView) convertView
						.findViewById(MResource.getViewIdByName(mContext, "record"));
				holder.snapshot = (ImageView) convertView
						.findViewById(MResource.getViewIdByName(mContext, "snapshot"));

				// 利用setTag()给一个View设置一个对象，以保存使用这个View时获得一些数据，这个数据可是说是临时变量。
				// 然后利用getTag()获得这个View存储的对象。它将return一个Object类型的对象。
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Listeners are set on every bind, so each one replaces the listener left from the
			// row's previous use; the holder is copied to a final local so the anonymous listeners
			// can capture it.
			final ViewHolder clickHolder = holder;
			holder.alert.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The selected flag lives only on the ImageView, so a tap flips it between
					// true and false and nothing else records it.
					if (clickHolder.alert.isSelected() == false) {
						clickHolder.alert.setSelected(true);
					}
					else {
						clickHolder.alert.setSelected(false);
					}
				}
			});

			holder.record.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clickHolder.record.isSelected() == false) {
						clickHolder.record.setSelected(true);
					}
					else {
						clickHolder.record.setSelected(false);
					}
				}
			});

			holder.snapshot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clickHolder.snapshot.isSelected() == false) {
						clickHolder.snapshot.setSelected(true);
					}
					else {
						clickHolder.snapshot.setSelected(false);
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView device;
			TextView devicename;
			ImageView alert;
			ImageView record;
			ImageView snapshot;
		}

	}
}
