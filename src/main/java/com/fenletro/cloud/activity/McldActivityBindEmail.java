/*
 * Lets the signed-in user view and bind an email address for the account. init first queries the
 * current binding for the user stored in shared preferences, and mAgentEmailHandler fills the
 * field from the reply. Pressing the button validates the address with checkEmail and sends a bind
 * request with the stored user, password and device language. mAgentBindEmailHandler shows the
 * result of that request.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_bind_email;
import com.fenletro.cloud.bean.mcld.mcld_ctx_bind_email_query;
import com.fenletro.cloud.bean.mcld.mcld_ret_bind_email;
import com.fenletro.cloud.bean.mcld.mcld_ret_bind_email_query;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.Locale;

public class McldActivityBindEmail extends McldActivity implements
		View.OnClickListener {
	private Button mButtonApply;
	private String mSerialNumber;
	private EditText mEditTextEmail;
	public String mUser;
	private mcld_ret_bind_email_query ret_bind_email_query;
	private String language;
	private Intent getIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(McldActivityBindEmail.this,
				"activity_bind_email"));
		getIntent = getIntent();
		init();
	}

	private void init() {

		Locale locale = getResources().getConfiguration().locale;
		// The language code is kept for the lang field of the bind request.
		language = locale.getLanguage();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		setActivityTitle(MResource.getStringValueByName(
				McldActivityBindEmail.this, "mcs_binding_email"));
		setActivityBackEvent();
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this,
				"bind_email"));
		mButtonApply.setOnClickListener(this);
		mEditTextEmail = (EditText) findViewById(MResource.getViewIdByName(this,
				"edit_nick"));
		mEditTextEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Stays open until mAgentEmailHandler receives the query reply.
		displayProgressDialog(false);
		// 查询邮箱绑定信息
		mcld_ctx_bind_email_query ctx_bind_email = new mcld_ctx_bind_email_query();
		// The query targets the account stored under "user" in shared preferences.
		ctx_bind_email.user = (String) SharedPrefsUtils.getParam(mApp, "user");
		ctx_bind_email.handler = mAgentEmailHandler;
		mApp.mAgent.bind_email_query(ctx_bind_email);
		setCurrentRequest(ctx_bind_email);
		setRequestId(ctx_bind_email.getId());

	}

	/**
	 * Handles the bind reply. The busy and already-exists codes get their own messages, any other
	 * error text goes through ErrorUtils, and success shows the prompt that a message was sent.
	 */
	Handler mAgentBindEmailHandler = new AgentHandler() {
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_bind_email bind_email_set = (mcld_ret_bind_email) msg.obj;
			if (bind_email_set.result != null) {
				// 显示错误
				if (bind_email_set.result
						.equalsIgnoreCase("accounts.bind.email.busy"))
					showToast(MResource.getStringValueByName(
							McldActivityBindEmail.this,
							"mcs_accounts_bind_email_busy"));
				else if (bind_email_set.result
						.equalsIgnoreCase("accounts.bind.email.exist"))
					showToast(MResource.getStringValueByName(
							McldActivityBindEmail.this,
							"mcs_accounts_bind_email_exist"));
				else
					showToast(ErrorUtils.getError(McldActivityBindEmail.this,
							bind_email_set.result));
				MLog.e("bind_email_set return " + bind_email_set.result);
			} else {
				showToast(
						true,
						MResource
								.getStringValueByName(
										McldActivityBindEmail.this,
										"mcs_binding_send_prompt"));
			}
		}
	};

	Handler mAgentEmailHandler = new AgentHandler() {
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			ret_bind_email_query = (mcld_ret_bind_email_query) msg.obj;
			if (ret_bind_email_query.result == null) {
				mEditTextEmail.setText(ret_bind_email_query.email);
				// An active email (1) hides the bind button and locks the field, so an active
				// binding cannot be changed here. With 0, an empty address means no email is
				// bound, and a non-empty one means it is bound but not yet active.
				if (ret_bind_email_query.active_email == 1) {
					mButtonApply.setVisibility(View.GONE);
					mEditTextEmail.setFocusable(false);
				} else if (ret_bind_email_query.active_email == 0) {
					if (ret_bind_email_query.email.length() == 0) {
						showToast(MResource.getStringValueByName(
								McldActivityBindEmail.this, "mcs_email_unbind"));
					} else {
						showToast(MResource.getStringValueByName(
								McldActivityBindEmail.this,
								"mcs_email_inactive"));
					}
				}
			} else {
				showToast(ErrorUtils.getError(McldActivityBindEmail.this,
						ret_bind_email_query.result));
			}
		}
	};

	@Override
	public void onClick(View v) {

		if (v == mButtonApply) {
			// The dialog is shown before validation, so the invalid branch has to dismiss it
			// itself.
			displayProgressDialog();
			String emailAddress = mEditTextEmail.getText().toString();
			if (checkEmail(emailAddress)) {
				// 绑定邮箱
				mcld_ctx_bind_email bind_email_set = new mcld_ctx_bind_email();
				String user = (String) SharedPrefsUtils.getParam(mApp, "user");
				String passwd = (String) SharedPrefsUtils.getParam(mApp, "pass");
				bind_email_set.user = user;
				bind_email_set.pass = passwd;
				bind_email_set.email = emailAddress;
				bind_email_set.handler = mAgentBindEmailHandler;
				bind_email_set.lang = language;
				bind_email_set.isMD5Pwd = true;
				mApp.mAgent.use_bind_email(bind_email_set);
				setCurrentRequest(bind_email_set);
				setRequestId(bind_email_set.getId());
			} else {
				showToast(MResource.getStringValueByName(
						McldActivityBindEmail.this, "mcs_invalid_email_addr"));
				dismissProgressDialog();
			}
		}
	}

	public boolean checkEmail(String paramString) {
		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		return paramString.matches(regex);
	}

}
