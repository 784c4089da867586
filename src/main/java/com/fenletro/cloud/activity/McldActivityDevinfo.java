/*
 * Fetches the device's facts with one dev_info_get request, through the local agent or the app's
 * agent, and shows them as a list. The adapter starts on an empty list. mAgentDevInfoHandler
 * builds the rows in a fixed order, with add dropping empty facts, and passes them in one
 * refreshList call. Data pairs a label with a value, and its fields are final, so a row never
 * changes once built.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import com.fenletro.cloud.adapter.DevinfoAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The device information screen: what dev_info_get tells of the device (serial number, nick,
 * model, maker, firmware, protocol version), one row a fact.
 */
public class McldActivityDevinfo extends McldActivity {

	/** One row: a fact's name and its value. */
	public static class Data {
		private final String key;
		private final String value;

		public Data(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

	private DevinfoAdapter mAdapter;
	private String mSerialNumber;
	private boolean isLocalDevOperation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_devinfo"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_about"));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		// Starts empty so the list can be shown before the reply arrives.
		mAdapter = new DevinfoAdapter(this, new ArrayList<Data>());
		((ListView) findViewById(MResource.getViewIdByName(this, "listview_info"))).setAdapter(mAdapter);

		mcld_ctx_dev_info_get ctx = new mcld_ctx_dev_info_get();
		ctx.sn = mSerialNumber;
		ctx.handler = mAgentDevInfoHandler;
		displayProgressDialog();
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.dev_info_get(ctx);
		} else {
			mApp.mAgent.dev_info_get(ctx);
		}
		setCurrentRequest(ctx);
		setRequestId(ctx.getId());
	}

	AgentHandler mAgentDevInfoHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_dev_info_get ret = (mcld_ret_dev_info_get) msg.obj;
			// On an error, the list stays empty and only the toast tells why.
			if (ret.result != null) {
				showToast(ErrorUtils.getError(McldActivityDevinfo.this, ret.result));
				return;
			}
			// The order of the add calls is the order of the rows. For example, if name is "" and
			// model is null, the list shows sn, mfc, ver and spvVersion: four rows, not six.
			List<Data> rows = new ArrayList<Data>();
			add(rows, "mcs_device_id", ret.sn);
			add(rows, "mcs_nickname", ret.name);
			add(rows, "mcs_model", ret.model);
			add(rows, "mcs_manufacturer", ret.mfc);
			add(rows, "mcs_firmware_version", ret.ver);
			add(rows, "mcs_protocol_version", ret.spvVersion);
			mAdapter.refreshList(rows);
		}
	};

	/**
	 * The label is looked up as a string resource by its name. A null or empty value adds no row,
	 * so missing facts leave no blank lines.
	 */
	private void add(List<Data> rows, String name, String value) {
		if (value != null && value.length() > 0) {
			rows.add(new Data(MResource.getStringValueByName(this, name), value));
		}
	}
}
