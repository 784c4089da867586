/*
 * Reads the device's notification subscriptions with notification_get and writes them back whole
 * with notification_set. mFilter is the state both steps share: the get reply replaces it, the
 * switch edits only its alert field, and the set request sends the whole object. The other
 * subscriptions therefore go back as the device reported them. The listener is attached only after
 * the reply has set the switch, so showing the device's value cannot start a set request.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Message;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_notify_pub_filter;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notification_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notification_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_notification_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_notification_set;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MResource;

/**
 * Whether the device sends a message when it detects motion (the "alert" subscription). The
 * switch shows the device's setting and changing it sets it at once, leaving the other
 * subscriptions as they were.
 */
public class McldActivityManageMotionNotification extends McldActivity implements SwitcherButton.onCheckChangeListener {
	private String mSerialNumber;
	private boolean isLocalDevOperation;
	private SwitcherButton mSwitcher;
	/**
	 * A fresh filter, so a reply without cls_notify_pub_filter still leaves one to read and edit;
	 * alert then shows whatever this new object holds.
	 */
	private mcld_cls_notify_pub_filter mFilter = new mcld_cls_notify_pub_filter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_motion_notification"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_motion_notification"));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		mSwitcher = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_notify_motion"));

		mcld_ctx_notification_get ctx = new mcld_ctx_notification_get();
		ctx.sn = mSerialNumber;
		ctx.handler = mAgentNotifyGetHandler;
		displayProgressDialog();
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.notification_get(ctx);
		} else {
			mApp.mAgent.notification_get(ctx);
		}
		setCurrentRequest(ctx);
		setRequestId(ctx.getId());
	}

	AgentHandler mAgentNotifyGetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_notification_get ret = (mcld_ret_notification_get) msg.obj;
			// On an error the listener is never attached, so later taps on the switch send
			// nothing.
			if (ret.result != null) {
				showToast(ErrorUtils.getError(McldActivityManageMotionNotification.this, ret.result));
				return;
			}
			// A missing filter in the reply keeps the one already held instead of clearing it.
			if (ret.cls_notify_pub_filter != null) {
				mFilter = ret.cls_notify_pub_filter;
			}
			mSwitcher.setChecked(mFilter.alert);
			mSwitcher.setOnCheckChangeListener(McldActivityManageMotionNotification.this);
		}
	};

	@Override
	public void OnChanged(SwitcherButton button, boolean isChecked) {
		// The change goes into mFilter before the request. On a failed set, neither the switch nor
		// mFilter is turned back, and the next change sends this value along.
		mFilter.alert = isChecked;
		mcld_ctx_notification_set ctx = new mcld_ctx_notification_set();
		ctx.sn = mSerialNumber;
		ctx.cls_notify_pub_filter = mFilter;
		ctx.handler = mAgentNotifySetHandler;
		// Unlike the get in onCreate, this request is not passed to setCurrentRequest or
		// setRequestId.
		displayProgressDialog();
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.notification_set(ctx);
		} else {
			mApp.mAgent.notification_set(ctx);
		}
	}

	AgentHandler mAgentNotifySetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_notification_set ret = (mcld_ret_notification_set) msg.obj;
			if (ret.result != null) {
				showToast(ErrorUtils.getError(McldActivityManageMotionNotification.this, ret.result));
			} else {
				showToast(true, MResource.getStringValueByName(McldActivityManageMotionNotification.this, "mcs_set_successfully"));
			}
		}
	};
}
