/*
 * The activation request is built from whatever is in the two text fields when the button is
 * pressed, not from the original extras, and its reply arrives on mAgentActiveHandler, which
 * clears the progress dialog shown before the request.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_active;
import com.fenletro.cloud.bean.mcld.mcld_ret_account_active;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MResource;

/**
 * Fills in the user and password passed as extras. The activate button asks the cloud whether the
 * account is active now: it closes the screen when it is and shows why not otherwise; back closes
 * the screen.
 */
public class McldActivityMailActivtate extends McldActivity implements View.OnClickListener{

	EditText mEditTextUser,mEditTextPass;
	Button mButtonActivate, mButtonBack;
	String mUser,mPass;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(MResource.getLayoutIdByName(this, "activity_mailresult"));
		
		mEditTextUser = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_user"));
		mEditTextPass = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_pass"));
				
		mButtonActivate = (Button) findViewById(MResource.getViewIdByName(this, "button_mailresult"));
		mButtonBack = (Button) findViewById(MResource.getViewIdByName(this, "button_back"));
		
		Intent getIntent = getIntent();
		mUser = getIntent.getStringExtra("user");
		mPass = getIntent.getStringExtra("pass");
		
		mEditTextUser.setText(getIntent.getStringExtra("user"));
		mEditTextPass.setText(getIntent.getStringExtra("pass"));
		
		
		mButtonActivate.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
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
	public void onClick(View v) {
		// The progress dialog stays up until the handler receives the reply, which must carry a
		// mcld_ret_account_active as its object.
		if (v == mButtonActivate) {
			displayProgressDialog();
			mcld_ctx_account_active ctx = new mcld_ctx_account_active();
			ctx.user = mEditTextUser.getText().toString();
			ctx.passwd = mEditTextPass.getText().toString();
			ctx.handler = mAgentActiveHandler;
			mApp.mAgent.account_active(ctx);
		}
		if (v == mButtonBack) {
			finish();
		}
	}

	Handler mAgentActiveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mcld_ret_account_active ret = (mcld_ret_account_active) msg.obj;
			// A null result code means the account is active; any other code is turned into a
			// readable message by ErrorUtils and shown as a toast, leaving the screen open for
			// another try.
			if (ret.result == null) {
				finish();
			} else {
				showToast(ErrorUtils.getError(McldActivityMailActivtate.this, ret.result));
			}
		}
	};

}
