/*
 * Asks for an account name and queries the app agent for the email bound to it, so the
 * password-reset screen can be opened. The screen only works in the Vimtag style and otherwise
 * closes at once. The reply handler either starts McldActivityForgetPassword with the user and
 * bound address, or explains by toast why the email cannot be used.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_bind_email_query;
import com.fenletro.cloud.bean.mcld.mcld_ret_bind_email_query;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityForgetUser extends McldActivity {
	private EditText mEditTextUser;

	private Button mButton;

	/**
	 * Account name sent with the query; it starts from the Intent extra and is overwritten on each
	 * confirm.
	 */
	private String mUser = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			// When mStyleVimtag is false the activity finishes and returns before reading the
			// Intent or binding views, so nothing below runs.
			if (mStyleVimtag) {
				setContentView(MResource.getLayoutIdByName(this, "activity_forget_user"));
			} else {
				finish();
				return;
			}
		mUser = getIntent().getStringExtra("user");
		findView();
		initDate();
	}

	private void findView() {
		setActivityTitle(MResource.getStringValueByName(this, "mcs_forgot_your_password"));
		setActivityBackEvent();
		mEditTextUser = (EditText) findViewById(MResource.getViewIdByName(this, "user_edittext"));
		mButton = (Button) findViewById(MResource.getViewIdByName(this, "btn_confirm"));
		
	}
	
	private void initDate() {
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field value replaces the "user" extra, and this is the value the reply
				// handler forwards.
				mUser = mEditTextUser.getText().toString();
				// Blank input shows a toast and sends no query.
				if (TextUtils.isEmpty(mUser)) {
					showToast(getString(MResource.getStringIdByName(McldActivityForgetUser.this, "mcs_blank_username")));
				} else {
						displayProgressDialog();
						mcld_ctx_bind_email_query ctx_bind_email_query = new mcld_ctx_bind_email_query();
						ctx_bind_email_query.user = mUser;
						ctx_bind_email_query.handler = mAgentBindEmailQuery;
						mApp.mAgent.bind_email_query(ctx_bind_email_query);
						setCurrentRequest(ctx_bind_email_query);
						setRequestId(ctx_bind_email_query.getId());
				}
			}
		});
	}

	private mcld_ret_bind_email_query ret_bind_email_query;
	Handler mAgentBindEmailQuery = new AgentHandler() {
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			ret_bind_email_query = (mcld_ret_bind_email_query) msg.obj;
			MLog.e(ret_bind_email_query.toString());
			if (ret_bind_email_query.result == null) {
				// active_email 1 opens the reset screen with the bound address as its hint. 0
				// means the address can't be used, and the two cases are told apart by whether the
				// address is empty. Any other value shows nothing.
				if (ret_bind_email_query.active_email == 1) {
					startActivity(createIntent(McldActivityForgetPassword.class).putExtra("user", mUser).putExtra("email_tag", ret_bind_email_query.email));
				} else if ( ret_bind_email_query.active_email == 0 ) {
					if (ret_bind_email_query.email.length() == 0) {
						showToast(MResource.getStringValueByName(McldActivityForgetUser.this, "mcs_email_unbind"));
					} else {
						showToast(MResource.getStringValueByName(McldActivityForgetUser.this, "mcs_email_inactive"));
					}
				}
			} else {
				MLog.e("ret_bind_email_query.result != null-->" , ret_bind_email_query.result);
				// ErrorUtils turns a non-null result code into a message.
				showToast(ErrorUtils.getError(McldActivityForgetUser.this, ret_bind_email_query.result));
			}
			
		}
	};
}
