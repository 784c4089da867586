/*
 * Shows and edits a device's notification filter; the device is named by the SerialNumber extra.
 * onCreate wires two switches and an apply button, then requests the current filter. The response
 * handler stores that filter in cls_notify_pub_filter and sets each switch to the inverse of its
 * flag. Toggling a switch writes the inverse back into that same shared object, and the apply
 * button sends it in a set request. When the isLocalDevOperation extra is true, both requests go
 * through FragmentManageActivity.mAgent, marked as local; otherwise they go through mApp.mAgent.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_notify_pub_filter;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notification_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notification_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_notification_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_notification_set;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MResource;

public class McldActivityNotification extends McldActivity implements SwitcherButton.onCheckChangeListener,View.OnClickListener {

	SwitcherButton mVedioSwitcherButton;
	SwitcherButton mAlarmSwitcherButton;
	Button mApplyButton;
	
	String mSerialNumber;
	private Boolean isLocalDevOperation;
	
	/**
	 * Starts as a fresh filter so switch changes have an object to write into before a successful
	 * get, or without one. A get response that carries a filter replaces this reference.
	 */
	mcld_cls_notify_pub_filter cls_notify_pub_filter = new mcld_cls_notify_pub_filter();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_manage_alarm_notification"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_notification_center"));
		setActivityBackEvent();
		
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		// Defaults to false when the extra is absent, so requests then go through the
		// application's agent.
		isLocalDevOperation=getIntent().getBooleanExtra("isLocalDevOperation", false);
		mVedioSwitcherButton = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_notify_video"));
		mAlarmSwitcherButton = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_notify_alarm"));
		mApplyButton = (Button)findViewById(MResource.getViewIdByName(this, "button_apply"));
		mVedioSwitcherButton.setOnCheckChangeListener(this);
		mAlarmSwitcherButton.setOnCheckChangeListener(this);
		mApplyButton.setOnClickListener(this);
		
		// The dialog stays up until mAgentNotifyGetHandler runs, and that handler dismisses it
		// whatever the result.
		displayProgressDialog();
		getNotificatiomInfo();
	}
	
	private void getNotificatiomInfo(){
		mcld_ctx_notification_get ctx_notification_get = new mcld_ctx_notification_get();
		ctx_notification_get.sn = mSerialNumber;
		ctx_notification_get.handler = mAgentNotifyGetHandler;
		// The local path sets mIsLocalDev to true on the shared agent before each call; nothing in
		// this class sets it back.
		if(isLocalDevOperation){
			FragmentManageActivity.mAgent.mIsLocalDev=true;
			FragmentManageActivity.mAgent.notification_get(ctx_notification_get);
		}else{
			mApp.mAgent.notification_get(ctx_notification_get);
		}
		setCurrentRequest(ctx_notification_get);
		setRequestId(ctx_notification_get.getId());
	}
	
	Handler mAgentNotifyGetHandler = new AgentHandler(){
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_notification_get ret_notification_get = (mcld_ret_notification_get) msg.obj;
			// A null result means success. A non-null result is turned into a message by
			// ErrorUtils and shown. On success with no filter in the response, the switches and
			// the default filter stay as they were.
			if(ret_notification_get.result == null){
				if(ret_notification_get.cls_notify_pub_filter != null){
					cls_notify_pub_filter = ret_notification_get.cls_notify_pub_filter;
					// Each switch shows the opposite of its flag: record == true leaves the video
					// switch unchecked.
					mVedioSwitcherButton.setChecked(!ret_notification_get.cls_notify_pub_filter.record);
					mAlarmSwitcherButton.setChecked(!ret_notification_get.cls_notify_pub_filter.alert);
				}
			}
			else{
				showToast(ErrorUtils.getError(McldActivityNotification.this, ret_notification_get.result));
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {

		if(switcherButton == mVedioSwitcherButton){
			// Stored inverted to match how the get handler set the switch, so checking it gives
			// record == false.
			cls_notify_pub_filter.record = !isChecked;
		}
		
		if(switcherButton == mAlarmSwitcherButton){
			cls_notify_pub_filter.alert = !isChecked;
		}

	}
	@Override
	public void onClick(View v) {
		displayProgressDialog();
		mcld_ctx_notification_set ctx_notification_set = new mcld_ctx_notification_set();
		ctx_notification_set.sn = mSerialNumber;
		ctx_notification_set.handler = new AgentHandler(){
			@Override
			public void handleMsg(Message msg) {
				dismissProgressDialog();
				mcld_ret_notification_set ret_notification_set = (mcld_ret_notification_set) msg.obj;
				if(ret_notification_set.result == null){
					showToast(true, MResource.getStringValueByName(McldActivityNotification.this, "mcs_set_successfully"));
				}
				else{
					showToast(ErrorUtils.getError(McldActivityNotification.this, ret_notification_set.result));
				}
			}
		};
		// Sends the same object the switches edited, so the set request carries every toggle made
		// since the filter was last loaded.
		ctx_notification_set.cls_notify_pub_filter = cls_notify_pub_filter;
		
		if(isLocalDevOperation){
			FragmentManageActivity.mAgent.mIsLocalDev=true;
			FragmentManageActivity.mAgent.notification_set(ctx_notification_set);
		}else{
			mApp.mAgent.notification_set(ctx_notification_set);
		}
		
		setCurrentRequest(ctx_notification_set);
		
	}
	

}
