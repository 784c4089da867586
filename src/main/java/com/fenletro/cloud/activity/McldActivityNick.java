/*
 * Lets the user view and rename a device identified by the intent's serial number. On start it
 * requests the current device info and fills the text field with the returned name; pressing apply
 * sends the edited name. Each request carries a handler that receives the reply message, closes
 * the progress dialog and treats a null result as success. Both requests go either through the
 * local agent held by FragmentManageActivity, after marking it as a local-device agent, or through
 * the application's agent, depending on the intent flag.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_name_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_name_set;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import org.simple.eventbus.EventBus;

public class McldActivityNick extends McldActivity implements View.OnClickListener {
	private Button            mButtonApply;
	private EditText          mEditTextNick;
	private String            mSerialNumber;
	private Boolean isLocalDevOperation;

	Handler                   mAgentNameHandler   = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			// Set before the result is checked, so the device list is flagged for refresh even
			// when the rename fails.
			mApp.mDevListForceRefresh = true;
			mcld_ret_name_set ret_name_set = (mcld_ret_name_set) msg.obj;
			if (ret_name_set.result == null) {
				showToast(true,MResource.getStringValueByName(McldActivityNick.this, "mcs_set_successfully"));
				// Success is announced to other subscribers under the onRefreshView tag so they
				// can redraw with the new name.
				EventBus.getDefault().post(new SubEvent(),"onRefreshView");
			} else {
				MLog.e("ret_name_set return " + ret_name_set.result);
				showToast(ErrorUtils.getError(McldActivityNick.this,ret_name_set.result));
			}
		}
	};

	Handler                   mAgentDevinfoHandler   = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			// Kept in a field; only on success is the returned name written into the edit box.
			ret_dev_info_get=(mcld_ret_dev_info_get)msg.obj;
			if (ret_dev_info_get.result == null) {
				mEditTextNick.setText(ret_dev_info_get.name);
			}else {
				showToast(ErrorUtils.getError(McldActivityNick.this,ret_dev_info_get.result));
			}
			
		}
	};
	private mcld_ret_dev_info_get ret_dev_info_get;
	private Boolean                    mStyleVimtag            = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_nick"));
		// Defaults to false, so a missing extra sends every request through the application's
		// agent.
		isLocalDevOperation=getIntent().getBooleanExtra("isLocalDevOperation", false);
		init();
	}

	private void init() {
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		
		setActivityTitle(MResource.getStringValueByName(this, "mcs_nick"));
		setActivityBackEvent();

		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this,
				"button_apply"));
		mButtonApply.setOnClickListener(this);
		mEditTextNick = (EditText) findViewById(MResource.getViewIdByName(this,
				"edit_nick"));
		mEditTextNick.setImeOptions(6);
        displayProgressDialog();
        // The progress dialog opened above is closed by mAgentDevinfoHandler when the reply
        // arrives.
        mcld_ctx_dev_info_get ctx_dev_info_get=new mcld_ctx_dev_info_get();
        ctx_dev_info_get.sn=mSerialNumber;
        ctx_dev_info_get.handler=mAgentDevinfoHandler;
        if(isLocalDevOperation){
        	// The local agent is shared; its local-device flag is set again before every call made
        	// through it.
        	FragmentManageActivity.mAgent.mIsLocalDev=true;
        	FragmentManageActivity.mAgent.dev_info_get(ctx_dev_info_get);
        }else{
        	mApp.mAgent.dev_info_get(ctx_dev_info_get);
        }
        // Registers the outgoing request with the base activity; only this info request also
        // records its id.
        setCurrentRequest(ctx_dev_info_get);
        setRequestId(ctx_dev_info_get.getId());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {
		if (v == mButtonApply) {
			
			displayProgressDialog();

			mcld_ctx_name_set ctx_name_set = new mcld_ctx_name_set();
			ctx_name_set.sn = mSerialNumber;
			// The text is sent unmodified, so an empty field is submitted as an empty name.
			ctx_name_set.name = mEditTextNick.getText().toString();
			// names containing a single quote are rejected
			if (ctx_name_set.name.contains("'")) {
				dismissProgressDialog();
				mEditTextNick.setText("");
				// The flag starts false and is not changed in this class, so the plain toast is
				// shown.
				if(mStyleVimtag){
				showToastCustom(getString(MResource.getStringIdByName(this, "mcs_blank_username")),0);
				}else{
					showToast(getString(MResource.getStringIdByName(this, "mcs_blank_username")));
				}
			} else {
				ctx_name_set.handler = mAgentNameHandler;
				if(isLocalDevOperation){
					FragmentManageActivity.mAgent.mIsLocalDev=true;
					FragmentManageActivity.mAgent.name_set(ctx_name_set);
				}else{
					mApp.mAgent.name_set(ctx_name_set);
				}
				setCurrentRequest(ctx_name_set);
			}
		
		}
	}
}
