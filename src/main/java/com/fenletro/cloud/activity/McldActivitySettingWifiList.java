/*
 * Lets the user pick one Wi-Fi network name from a device's scan list and hands the chosen name
 * back to the screen that opened it. The list starts from the "wifiList" intent extra; only when
 * that is empty, or when Refresh is tapped, is a forced-scan network query sent through the local
 * or the cloud agent. The reply handler keeps only the network whose token is "ra0" and turns its
 * wifi entries into SSID strings. The adapter holds its own copy of the names, so mWifiList and
 * the adapter stay in step only because every change is followed by refresh().
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_cls_wifi;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class McldActivitySettingWifiList extends McldActivity implements  View.OnClickListener{
	HashMap<String, String> jsonDataMap = new HashMap<String, String>();
	private Button mButtonRefresh; // 刷新按钮

	private List<String> mWifiList;// wifi数据集合

	private WifiSingleAdapter mAdapter;

	private McldListView mListView;

	private String mSerialNumber;

	/**
	 * Runs when the net_get reply arrives and closes the progress dialog opened by initData. The
	 * list is emptied and redrawn before the result is checked, so an error reply or a reply with
	 * no usable data leaves an empty list rather than the previous names.
	 */
	Handler mAgentNetGetHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mWifiList.clear();
			mAdapter.refresh(mWifiList);
			mcld_ret_net_get ret_net_get = (mcld_ret_net_get) msg.obj;
			// A non-null result is an error code, which ErrorUtils turns into the toast text.
			if (ret_net_get.result != null) {
				showToast(ErrorUtils.getError(McldActivitySettingWifiList.this, ret_net_get.result));
				return;
			}

			mcld_cls_network cls_road_wisp = null;
			if (ret_net_get.networks != null) {
				// If more than one network carries the "ra0" token, the last one in the array is
				// used.
				for (int i = 0; i < ret_net_get.networks.length; i++) {
					if (ret_net_get.networks[i].token.equals("ra0")) {
						cls_road_wisp = ret_net_get.networks[i];
					}
				}

			}

			// When there is no "ra0" network or it has no wifi array, the method returns quietly:
			// no toast, and the list stays empty.
			if (cls_road_wisp == null) {
				return;
			}
			List<String> wifiList = new ArrayList<String>();
			if (cls_road_wisp.wifi == null)
				return;
			for (mcld_cls_wifi ap : cls_road_wisp.wifi) {
				wifiList.add(ap.ssid);
			}
			MLog.e("list", "" + String.valueOf(mWifiList));
			// mWifiList was cleared at the top of the handler, so after this line it holds only
			// this reply's SSIDs.
			mWifiList.addAll(wifiList);
			mAdapter.refresh(mWifiList);
			setListViewHeightBasedOnChildren(mListView);

		}
	};
	/**
	 * Row last tapped on this screen; -1 means none yet. The row drawn as checked comes separately
	 * from the "index" extra given to the adapter.
	 */
	private int mCurrentID = -1;
	private boolean isLocalDevOperation = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,"activity_settings_wifi_list"));
		initView();
	}

	private void initView() {
		setActivityTitle(getString(MResource.getStringIdByName(this,"mcs_wifi_list")));
		setActivityBackEvent();

		mWifiList = new ArrayList<String>();
		int index = 0;
		Intent intent = getIntent();
		// With no "index" extra, row 0 is drawn as checked.
		index = intent.getIntExtra("index", 0);
		mSerialNumber = intent.getStringExtra("SerialNumber");
		ArrayList<String> lists = intent.getStringArrayListExtra("wifiList");
		if(null != lists){
			mWifiList.addAll(lists);
		}
		// Chooses which agent initData uses: the shared local agent or the application's agent.
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation",false);
		mListView = (McldListView) findViewById(MResource.getViewIdByName(this,"wifi_list"));
		mAdapter = new WifiSingleAdapter(McldActivitySettingWifiList.this, mWifiList, index);// 创建WIFI列表适配器
		mListView.setAdapter(mAdapter);
		setListViewHeightBasedOnChildren(mListView);
		mButtonRefresh = (Button) findViewById(MResource.getViewIdByName(this,"button_refresh"));
		mButtonRefresh.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,  long rowId) {
				// The highlight is moved only when a different row is tapped, but the screen
				// finishes either way.
				if (position != mCurrentID) {
					mAdapter.setCurrentID(position);
				}
				mCurrentID = position;
				// The position is looked up in mWifiList, which matches the adapter's rows only
				// while each change to it is followed by refresh().
				String checkWifi = mWifiList.get(position);
				// The launching intent is reused as the result, so its original extras are
				// returned together with "checkWifi".
				Intent intent = getIntent();
				intent.putExtra("checkWifi", checkWifi);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		// A list passed in by the caller is shown as is; no scan is started until Refresh is
		// tapped.
		if (mWifiList.size() <= 0) {
			initData();
		}
	}

	private void initData() {
		displayProgressDialog();
		mcld_ctx_net_get ctx_net_get = new mcld_ctx_net_get();
		ctx_net_get.sn = mSerialNumber;
		ctx_net_get.handler = mAgentNetGetHandler;
		// The reply handler dismisses the dialog opened above.
		ctx_net_get.force_scan = "yes";
		if (isLocalDevOperation) {
			// The flag on the shared static agent is set before each local request and is never
			// cleared here.
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.net_get(ctx_net_get);
		} else {
			mApp.mAgent.net_get(ctx_net_get);
		}
	}

	/**
	 * WIFI列表刷新适配器
	 *
	 */
	public class WifiSingleAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<String> list;
		private Context context;
		private int currentID;

		/**
		 * Copies the list element by element, so later changes to the caller's list do not reach
		 * the adapter until refresh() is called.
		 */
		public List<String> clone(List<String> mlist) {
			List<String> mWifiList = new ArrayList<String>();
			for (String str : mlist) {
				mWifiList.add(str);
			}
			return mWifiList;
		}

		public WifiSingleAdapter(Context context, List<String> list, int id) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.list = clone(list);
			this.currentID = id;
		}

		/**
		 * 重新刷新数据
		 *
		 * @param list
		 */
		public void refresh(List<String> list) {
			this.list = clone(list);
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
			return position;
		}

		public class ViewHolder {
			public TextView wifiName;
			public ImageView wifiImage;
			public ImageView singleImage;// 单选框图片
		}

		@Override
		public View getView(final int id, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(MResource.getLayoutIdByName(context,"listview_wifi_list_item"), null);

				viewHolder.wifiName = (TextView) convertView.findViewById(MResource.getViewIdByName(context,"key"));
				viewHolder.wifiImage = (ImageView) convertView.findViewById(MResource.getViewIdByName(context,"wifi_image"));
				viewHolder.singleImage = (ImageView) convertView.findViewById(MResource.getViewIdByName(context,"single"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Exactly one position gets the checked image. For example, with currentID 2 on a
			// five-row list, rows 0, 1, 3 and 4 show the normal image.
			if (id == this.currentID) {
				viewHolder.singleImage.setImageResource(MResource.getDrawableIdByName(context,"sns_shoot_select_checked"));
			} else {
				viewHolder.singleImage.setImageResource(MResource.getDrawableIdByName(context,"sns_shoot_select_normal"));
			}
			viewHolder.wifiName.setText(list.get(id));
			return convertView;
		}

		public void setCurrentID(int id) {
			this.currentID = id;
			// Invalidates the data set so every row is redrawn, which moves the checked image.
			notifyDataSetInvalidated();
		}

	}

	@Override
	public void onClick(View v) {
		// Runs the same forced-scan query as a first launch with an empty list.
		if (v == mButtonRefresh) {
			initData();
		}
	}
}
