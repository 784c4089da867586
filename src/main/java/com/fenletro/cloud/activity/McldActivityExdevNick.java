/*
 * Renames an external device attached to a device identified by its serial number, with the target
 * id taken from the intent. Apply sends the name typed in the text box through the local or the
 * cloud agent, and mAgentNameHandler either opens McldActivityExdevAddComplete and closes this
 * screen or shows the error. Cancel closes this screen and reopens McldActivityExdev with the same
 * serial number and agent choice. The hardware back key is consumed, so cancel and a successful
 * apply are the shown ways to leave the screen.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_set;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityExdevNick extends McldActivity implements
		View.OnClickListener {
	private Button mButtonApply, btn_cancle;
	private Boolean mStyleVimtag = false;
	private LinearLayout add_success_layout, time_layout;
	private EditText mEditTextNick;
	private TextView id;
	private mcld_ret_dev_info_get ret_dev_info_get;
	private String mSerialNumber, exdevid;
	private Boolean isLocalDevOperation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_nick_exdev"));
		Intent intent = getIntent();
		exdevid = getIntent().getStringExtra("exdevid"); // 要修改的外接设备id
		isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation",
				false);
		init();
	}

	/**
	 * Reply to exdevSet: a null result opens the completion screen with the same serial number and
	 * agent choice and finishes this one; any other result shows the error and keeps the screen
	 * open for another try.
	 */
	Handler mAgentNameHandler = new AgentHandler() { // 修改名称的接口
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();

			// Set before the result is checked, so the device list is marked for refresh after a
			// failed rename as well.
			mApp.mDevListForceRefresh = true;
			mcld_ret_exdev_set ret_name_set = (mcld_ret_exdev_set) msg.obj;
			if (ret_name_set.result == null) {
				Intent intent = new Intent(McldActivityExdevNick.this,
						McldActivityExdevAddComplete.class);
				intent.putExtra("SerialNumber", mSerialNumber);
				intent.putExtra("isLocalDevOperation", isLocalDevOperation);
				startActivity(intent);
				finish();
			} else {
				MLog.e("ret_name_set return " + ret_name_set.result);
				showToast(ErrorUtils.getError(McldActivityExdevNick.this,
						ret_name_set.result));
			}
		}
	};

	/**
	 * On a successful device-info reply the returned name is placed into the edit box; on error
	 * only a message is shown.
	 */
	Handler mAgentDevinfoHandler = new AgentHandler() { // 获取设备信息的接口
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
			if (ret_dev_info_get.result == null) {
				mEditTextNick.setText(ret_dev_info_get.name);
			} else {
				showToast(ErrorUtils.getError(McldActivityExdevNick.this,
						ret_dev_info_get.result));
			}
		}
	};

	/**
	 * Builds the rename request from the serial number, the external device id and the current
	 * text, and sends it to the agent chosen by isLocalDevOperation; the reply goes to
	 * mAgentNameHandler.
	 */
	private void exdevSet() { // 修改外接设备昵称
		displayProgressDialog();
		mcld_ctx_exdev_set exdev_set = new mcld_ctx_exdev_set();
		exdev_set.sn = mSerialNumber;
		exdev_set.handler = mAgentNameHandler;
		exdev_set.id = exdevid;
		// The text is sent as typed, with no trimming or length check here, so an empty box sends
		// an empty name.
		exdev_set.name = mEditTextNick.getText().toString();
		MLog.e("exdev", "name " + mEditTextNick.getText().toString());
		if (isLocalDevOperation) {
			mApp.mAgent_Local.exdev_set(exdev_set);
		} else {
			mApp.mAgent.exdev_set(exdev_set);
		}
		setCurrentRequest(exdev_set);
		setRequestId(exdev_set.getId());
	}

	private void init() {
		// Read here, before any click handler can run, so exdevSet and both navigation paths
		// always see the intent's serial number.
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		setActivityTitle(MResource.getStringValueByName(this, "mcs_nick"));
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this,
				"button_apply"));
		mButtonApply.setOnClickListener(this);
		id = (TextView) findViewById(MResource.getViewIdByName(this, "id"));
		id.setText(": " + exdevid);
		mEditTextNick = (EditText) findViewById(MResource.getViewIdByName(this,
				"edit_nick")); // 外接设备昵称
		// Shows a Done action on the soft keyboard for this field.
		mEditTextNick.setImeOptions(EditorInfo.IME_ACTION_DONE);

		btn_cancle = (Button) findViewById(MResource.getViewIdByName(this,
				"button_cancle"));
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes first, then opens the external device screen with the same extras so it
				// can reload the same device.
				finish();
				Intent intent = createIntent(McldActivityExdev.class);
				intent.putExtra("SerialNumber", mSerialNumber);
				intent.putExtra("isLocalDevOperation", isLocalDevOperation);
				startActivity(intent);

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View view) {
		// Only the apply button is routed through this listener; cancel has its own listener.
		if (view == mButtonApply) {
			displayProgressDialog();
			exdevSet();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true swallows the back key, so the screen does not close this way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
