/*
 * Loads the box's cameras with one ipcs_get request sent from onCreate. A local device goes
 * through FragmentManageActivity's shared agent, and any other device goes through the app's
 * agent. mAgentIpcsHandler takes the reply and either shows the error or hands cls_ipcs to the
 * adapter, which fills the grid. A tap reads the camera back from the adapter and passes both
 * serial numbers on, so the adapter's items must be mcld_cls_ipcs.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenletro.cloud.adapter.BoxInfoAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_ipcs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ipcs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ipcs_get;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen of a recorder ("box"): the cameras that it records (ipcs_get), each with its
 * online state and picture. A tap on a camera opens its recordings on the box.
 */
public class McldActivityBoxInfo extends McldActivity {
	private String mSerialNumber;
	private boolean isLocalDevOperation;
	private BoxInfoAdapter mAdapter;
	/**
	 * Handed to the adapter as this same list instance; nothing in this class adds to it.
	 */
	private final List<String> mSnList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_box_info"));
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		setActivityTitle(mSerialNumber);
		setActivityBackEvent();
		GridView grid = (GridView) findViewById(MResource.getViewIdByName(this, "gridview_ipcs"));
		mAdapter = new BoxInfoAdapter(this, null, mApp, mSerialNumber, grid, isLocalDevOperation, mSnList);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast holds only while the adapter's items are the mcld_cls_ipcs it got
				// through refreshBoxinfo.
				mcld_cls_ipcs ipc = (mcld_cls_ipcs) mAdapter.getItem(position);
				startActivity(createIntent(McldActivityBoxVideo.class).putExtra("SerialNumber", mSerialNumber)
						.putExtra("SerialNumber2", ipc.sn).putExtra("isLocalDevOperation", isLocalDevOperation));
			}
		});

		mcld_ctx_ipcs_get ctx = new mcld_ctx_ipcs_get();
		ctx.sn = mSerialNumber;
		ctx.handler = mAgentIpcsHandler;
		displayProgressDialog();
		if (isLocalDevOperation) {
			// The shared agent's mIsLocalDev flag is set before each local call, as each screen
			// here does; nothing here sets it back to false.
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.ipcs_get(ctx);
		} else {
			mApp.mAgent.ipcs_get(ctx);
		}
		// The request and its id are registered with the base activity after the agent has already
		// been given the request.
		setCurrentRequest(ctx);
		setRequestId(ctx.getId());
	}

	AgentHandler mAgentIpcsHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_ipcs_get ret = (mcld_ret_ipcs_get) msg.obj;
			// A non-null result is an error code; the grid then keeps whatever the adapter held
			// before.
			if (ret.result != null) {
				showToast(ErrorUtils.getError(McldActivityBoxInfo.this, ret.result));
				return;
			}
			mAdapter.refreshBoxinfo(ret.cls_ipcs);
		}
	};
}
