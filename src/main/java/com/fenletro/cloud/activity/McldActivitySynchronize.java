/*
 * Shows the serial numbers in mApp.NotsameNameList beside the scenes in the parallel
 * mApp.NotsameSceneList, and pushes the scene stored in shared preferences under "scene" to those
 * devices. A click on the synch button sends one scene_set request for each online device with
 * hasexdev 1 and counts the requests in originCount. mAgentSceneSetHandler counts the replies in
 * count; when the two match, it closes the progress dialog and redraws the list. A reply with a
 * null result updates the device's scene and removes its entry from both lists, so the list keeps
 * only the devices still unsynchronized.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_set;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class McldActivitySynchronize extends McldActivity {
	private ListView listView;
	private Context mContext;
	private Button button;
	private int count = 0;
	/**
	 * Starts true and a click sets it false only if at least one listed device reports "online"
	 * (case ignored). The handler sets it back to true after the last reply, so the next click
	 * checks again.
	 */
	private Boolean offline = true;
	private mcld_ctx_scene_set scene_set;
	private GroupAdapter groupAdapter;
	private ImageButton button_close;
	/**
	 * Number of replies the handler waits for. init counts the online devices with hasexdev 1, but
	 * each click resets it and counts the requests it actually sends.
	 */
	private int originCount = 0;
	Handler mAgentSceneSetHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_scene_set ret_scene_set = (mcld_ret_scene_set) msg.obj;
			// A null result is treated as success: the device record takes the scene from
			// preferences, and its serial and scene leave the lists.
			if (ret_scene_set.result == null) {
				MLog.e("exdev", "null");
				mApp.mAgent.mDevs.get_dev_by_sn(ret_scene_set.sn).scene = (String) SharedPrefsUtils
						.getParam(mContext, "scene");
				// The index is read before the serial is removed, so that the scene at the same
				// position can be removed from the parallel list and names and scenes stay
				// aligned. For example, with serials [A,B,C] and a reply for B, the index is 1,
				// the names become [A,C] and the scene at 1 is removed.
				int index = mApp.NotsameNameList.indexOf(ret_scene_set.sn);
				mApp.NotsameNameList.remove(ret_scene_set.sn);
				MLog.e("exdev", "mApp.NotsameNameList.size+"
						+ mApp.NotsameNameList.size());
				mApp.NotsameSceneList.remove(index);

			}

			synchronized (this) {
				count++;
				// Every reply counts, successful or not; with 3 requests sent, the third reply
				// closes the dialog and refreshes the rows.
				if (count == originCount) {
					MLog.e("exdev", "dismiss");
					dismissProgressDialog();
					// The next click counts originCount again from the requests it sends.
					originCount = mApp.NotsameNameList.size();
					// An empty list means that every device accepted the scene.
					if(mApp.NotsameNameList.size()==0){
						showToast (true,MResource.getStringValueByName(mContext,
								"mcs_set_successfully"));
					}
					groupAdapter.refresh(mApp.NotsameNameList,
							mApp.NotsameSceneList);
					count = 0;
					offline = true;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_synchronization"));
		setActivityTitle(MResource.getStringValueByName(this,
				"mcs_synchronize"));

		mContext = McldActivitySynchronize.this;
		mApp = (McldApp) mContext.getApplicationContext();
		init();
		setActivityBackEvent();
	}

	private void init() {
		// The adapter is built over the app-wide lists themselves, so the handler's removals show
		// up on refresh.
		mApp.mexdevslist.clear();
		groupAdapter = new GroupAdapter(this, mApp.NotsameNameList,
				mApp.NotsameSceneList);
		for (int i = 0; i < mApp.NotsameNameList.size(); i++) {
			mcld_dev dev = mApp.mAgent.mDevs.get_dev_by_sn(mApp.NotsameNameList
					.get(i));
			if (dev != null) {
				if (dev.status != null) {
					if ("online".equalsIgnoreCase(dev.status)) {
						if (dev.hasexdev == 1) {
							originCount++;
						}
					}
				}

			}
		}
		MLog.e("exdev", "mApp.NotsameNameList SIZE :"
				+ mApp.NotsameNameList.size());
		listView = (ListView) findViewById(MResource.getViewIdByName(mContext,
				"list"));

		listView.setAdapter(groupAdapter);
		button_close = (ImageButton) findViewById(MResource.getViewIdByName(
				this, "button_close"));
		button_close.setVisibility(View.GONE);
		button = (Button) findViewById(MResource.getViewIdByName(mContext,
				"synch"));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				count = 0;
				originCount = 0;
				// One online device is enough to go ahead; offline devices are skipped below
				// without a message.
				for (int j = 0; j < mApp.NotsameNameList.size(); j++) {
					if ("online"
							.equalsIgnoreCase(mApp.mAgent.mDevs
									.get_dev_by_sn(mApp.NotsameNameList.get(j))
									.status)) {
						offline = false;
						break;
					}
				}
				if (offline) {
					showToast(MResource.getStringValueByName(mContext,
							"mcs_offline"));
				} else {
					// A single context object serves every request in the loop. Only sn changes
					// between calls, all stays 0, and the replies go to mAgentSceneSetHandler.
					scene_set = new mcld_ctx_scene_set();
					scene_set.select = (String) SharedPrefsUtils.getParam(
							mContext, "scene");
					scene_set.all = 0;
					scene_set.handler = mAgentSceneSetHandler;
					for (int j = 0; j < mApp.NotsameNameList.size(); j++) {
						mcld_dev dev = mApp.mAgent.mDevs
								.get_dev_by_sn(mApp.NotsameNameList.get(j));
						if (dev != null) {
							if (dev.status != null) {
								if ("online"
										.equalsIgnoreCase((dev.status))) {
									if (dev.hasexdev == 1) {
										scene_set.sn = mApp.NotsameNameList
												.get(j);
										// The dialog is shown once per request but closed only
										// once, when count reaches originCount.
										displayProgressDialog();
										originCount++;
										mApp.mAgent.scene_set(scene_set);
									}
								}
							}

						}

					}

				}

			}
		});
	}

	/**
	 * Binds the two parallel lists to rows. Row i shows "i+1." with the serial, then the scene at
	 * i, and an offline label unless that device's status is "online".
	 */
	private class GroupAdapter extends BaseAdapter {
		private ArrayList<String> namelist = null;
		private ArrayList<String> scenelist = null;
		private int mColumnWidth;
		protected LayoutInflater mInflater;
		private Context mContext;
		private LinearLayout linearLayout;
		private List<mcld_exdev> exdevs;

		public GroupAdapter(Context context, ArrayList<String> name,
				ArrayList<String> scene) {
			this.namelist = name;
			this.scenelist = scene;

			mContext = context;
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			mColumnWidth = (int) (wm.getDefaultDisplay().getWidth() / 3);
			MLog.e("exdev", "mColumnWidth is: " + mColumnWidth);
			this.mInflater = LayoutInflater.from(context);

		}

		public void refresh(ArrayList<String> name, ArrayList<String> scene) {
			this.namelist = name;
			this.scenelist = scene;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return namelist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public TextView mTextViewTitle;
			public TextView mTextViewScene;
			public TextView mTextViewOffline;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated, and its three text views cached as a
			// ViewHolder tag, only when no view is passed in.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(MResource.getLayoutIdByName(
						mContext, "notsame_item"), null);
				holder.mTextViewScene = (TextView) convertView
						.findViewById(MResource.getViewIdByName(mContext,
								"scene"));
				holder.mTextViewTitle = (TextView) convertView
						.findViewById(MResource.getViewIdByName(mContext,
								"name"));
				holder.mTextViewOffline = (TextView) convertView
						.findViewById(MResource.getViewIdByName(mContext,
								"offline"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MLog.e("exdev", "status is:"
					+ mApp.mAgent.mDevs.get_dev_by_sn(
							mApp.NotsameNameList.get(position)).status);
			// Status is looked up through mApp.NotsameNameList rather than namelist. Both
			// construction and refresh pass that same list, so both give the same serial here.
			if (!"online".equalsIgnoreCase(mApp.mAgent.mDevs.get_dev_by_sn(
					mApp.NotsameNameList.get(position)).status)) {
				holder.mTextViewOffline.setVisibility(View.VISIBLE);

			} else {
				holder.mTextViewOffline.setVisibility(View.GONE);
			}

			holder.mTextViewTitle.setText((position + 1) + "."
					+ namelist.get(position));
			holder.mTextViewScene.setText(scenelist.get(position));
			return convertView;
		}
	}

}
