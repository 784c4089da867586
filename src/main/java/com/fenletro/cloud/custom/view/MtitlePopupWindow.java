/*
 * Shows a pop-up list of labels set by changeData and reports taps to one listener. The adapter
 * reads the mItems list directly, so changeData refills that list and then notifies the adapter. A
 * tap closes the window first, then passes the row's position, counted from 0.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down menu of the title bar: one row a label; a tap closes it and reports the row.
 */
public class MtitlePopupWindow extends PopupWindow {

	public interface OnPopupWindowClickListener {
		void onPopupWindowItemClick(int position);
	}

	/**
	 * This is the list the adapter shows. It is only cleared and refilled, so the adapter always
	 * sees the current labels.
	 */
	private final List<String> mItems = new ArrayList<String>();
	private final ArrayAdapter<String> mAdapter;
	private OnPopupWindowClickListener mListener;

	public MtitlePopupWindow(Context context) {
		super(context);
		ListView list = new ListView(context);
		mAdapter = new ArrayAdapter<String>(context, MResource.getLayoutIdByName(context, "popup_item"), mItems);
		list.setAdapter(mAdapter);
		list.setBackgroundResource(MResource.getColorIdByNamecolor(context, "popup_background"));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mListener != null) {
					mListener.onPopupWindowItemClick(position);
				}
			}
		});
		setContentView(list);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// Focus, outside touches and this fully transparent background together let a tap outside
		// the menu close it.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void changeData(List<String> items) {
		mItems.clear();
		mItems.addAll(items);
		mAdapter.notifyDataSetChanged();
	}

	public void setOnPopupWindowClickListener(OnPopupWindowClickListener listener) {
		mListener = listener;
	}
}
