/*
 * Shows the strings passed as "changeList", with the entry at "index" marked through ModeAdapter.
 * Tapping a row marks it, then returns its string as "checkMode" and its position as "index" with
 * RESULT_OK and closes the screen.
 */
package com.fenletro.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenletro.cloud.adapter.ModeAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.util.MResource;

import java.util.ArrayList;

public class McldActivitySettingChange extends McldActivity {
	private McldListView mListView;
	/**
	 * Starts at -1 so the first tap always differs and updates the adapter.
	 */
	private int mCurrentID = -1;
	private ArrayList<String> mChangeArrayList;
	private ModeAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_change_mode"));
		init();
	}

	private void init() {
		setActivityBackEvent();
		Intent intent = getIntent();
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_select")));
		mChangeArrayList = intent.getStringArrayListExtra("changeList");

		int index = intent.getIntExtra("index", 0);
		mListView = (McldListView) findViewById(MResource.getViewIdByName(this, "wifi_list"));
		mAdapter = new ModeAdapter(this, mChangeArrayList, index);
		mListView.setAdapter(mAdapter);
		setListViewHeightBasedOnChildren(mListView);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != mCurrentID) {
					mAdapter.setCurrentID(position);
				}
				mCurrentID = position;
				String checkMode = mChangeArrayList.get(position);
				// The launching intent is reused as the result, so its other extras go back too,
				// with "index" overwritten by the tapped position.
				Intent intent = getIntent();
				intent.putExtra("checkMode", checkMode);
				intent.putExtra("index", position);
				setResult(Activity.RESULT_OK, intent);
				McldActivitySettingChange.this.finish();
			}
		});
	}
}
