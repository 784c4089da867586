/*
 * Shows three facts of the camera's storage device from one box_conf_get request, sent in onCreate
 * through the local agent or the app's agent. The reply handler turns enable and connect into
 * string resource names and sets them through text. It shows the username exactly as it came.
 * Nothing on the device is changed here.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_conf_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_conf_get;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MResource;

/**
 * The camera's storage device (a recorder it saves to), from box_conf_get: whether recording to
 * it is on, whether it is connected, and the account the camera uses on it.
 */
public class McldActivityMemoryDevice extends McldActivity {
	private String mSerialNumber;
	private boolean isLocalDevOperation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_memory_device"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_storage_device"));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);

		mcld_ctx_box_conf_get ctx = new mcld_ctx_box_conf_get();
		ctx.sn = mSerialNumber;
		ctx.handler = mAgentBoxConfHandler;
		displayProgressDialog();
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.box_conf_get(ctx);
		} else {
			mApp.mAgent.box_conf_get(ctx);
		}
		setCurrentRequest(ctx);
		setRequestId(ctx.getId());
	}

	AgentHandler mAgentBoxConfHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_box_conf_get ret = (mcld_ret_box_conf_get) msg.obj;
			// On an error, the three fields keep whatever the layout shows.
			if (ret.result != null) {
				showToast(ErrorUtils.getError(McldActivityMemoryDevice.this, ret.result));
				return;
			}
			// Only the value 1 counts as on: enable 1 shows mcs_enabled, while 0, 2 or any other
			// value shows mcs_close. connect follows the same rule.
			text("textview_enable", ret.enable == 1 ? "mcs_enabled" : "mcs_close");
			text("textview_connect", ret.connect == 1 ? "mcs_connected" : "mcs_disconnected");
			((TextView) findViewById(MResource.getViewIdByName(McldActivityMemoryDevice.this, "textview_username")))
					.setText(ret.username);
		}
	};

	/**
	 * Both the view id and the text are resolved by name through MResource, not by generated R
	 * constants.
	 */
	private void text(String view, String string) {
		((TextView) findViewById(MResource.getViewIdByName(this, view))).setText(MResource.getStringValueByName(this, string));
	}
}
