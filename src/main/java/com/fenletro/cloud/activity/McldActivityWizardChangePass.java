/*
 * Walks a device through the password step of the setup wizard by setting its new password and
 * then registering it to the account or signing in as the device. The Apply click validates the
 * two fields and sends dev_passwd_set with the old password taken from the launching intent.
 * mHandlerPwdSetAck then calls changePasswordSuccess. That sends dev_add to mHandlerDevAddAck or
 * sign_in to mAgentLoginHandler, and both lead to net_get, whose handler picks the next wizard
 * screen. mSn, mPass and mNewPass are shared across these async steps, and mNewPass is set only by
 * the click before the chain starts.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_net_info;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityWizardChangePass extends McldActivity {


	private TextView mTextViewDevid;// 序列号
	private ClearEditText mEditTextNewPass;// 设置密码
	private ClearEditText mEditTextNewPassAgain;// 再次设置密码
	private Button mButtonApply;// 设置
	private String mSn;// 序列号
	private String mIp;
	private String mSsid;

	/**
	 * Handles the net_get reply; a null result means success. It keeps the last network whose
	 * token is "ra0". If none matches, no branch runs and the screen stays open with the dialog
	 * dismissed. An enabled interface whose use_wifi_status is "ok" or whose net_info status is
	 * "err" goes to the finish screen. Any other enabled state goes to the Wi-Fi config screen
	 * with the device's ssid. A disabled interface or an error reply also goes to finish.
	 */
	Handler mHandlerNetGetAck = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();

			mcld_ret_net_get result = (mcld_ret_net_get) msg.obj;

			if (result.result == null) {

				mcld_cls_network wlan = null;

				for (int i = 0; i < result.networks.length; i++) {
					if (result.networks[i].token.equals("ra0"))
						wlan = result.networks[i];
				}

				if (wlan != null) {

					mcld_cls_net_info info = wlan.net_info;
					if ((wlan.enable == 1)) {
						if (wlan.use_wifi_status.equals("ok"))// 断网重连，完成
						{
							startActivity(new Intent(
									McldActivityWizardChangePass.this,
									McldActivityWizardFinish.class).putExtra(
									"sn", mSn));
							finish();
						} else if (info.status.equals("err"))// 配网失败，完成

						{
							startActivity(new Intent(
									McldActivityWizardChangePass.this,
									McldActivityWizardFinish.class).putExtra(
									"sn", mSn));
							finish();

						} else
						// 配网
						{
							startActivity(new Intent(
									McldActivityWizardChangePass.this,
									McldActivityWizardConfigWifi.class)
									.putExtra("sn", mSn).putExtra("ssid",
											wlan.use_wifi_ssid));
							finish();
						}
					} else {
						startActivity(new Intent(
								McldActivityWizardChangePass.this,
								McldActivityWizardFinish.class).putExtra(
								"sn", mSn));
						finish();
					}

				}

			} else {
				startActivity(new Intent(McldActivityWizardChangePass.this,
						McldActivityWizardFinish.class).putExtra("sn", mSn));
				finish();

			}
		}
	};

	/**
	 * Handles the dev_add reply for account logins. On success the progress dialog is left up so
	 * it spans the following net_get request, which mHandlerNetGetAck dismisses.
	 */
	Handler mHandlerDevAddAck = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret_dev_add result = (mcld_ret_dev_add) msg.obj;

			if (result.result == null) {
				mApp.mWizardChangePass = true;

				// 设备已经存在列表中
				mcld_ctx_net_get ctx = new mcld_ctx_net_get();

				ctx.sn = mSn;
				ctx.handler = mHandlerNetGetAck;

				mApp.mAgent.net_get(ctx);
			} else {
				dismissProgressDialog();
				showToast(ErrorUtils.getError(McldActivityWizardChangePass.this,
						result.result));
			}
		}
	};
	/**
	 * Old password received from the previous wizard step and sent as old_passwd. It is replaced
	 * in onCreate, so it is null if the intent had no "pass" extra.
	 */
	private String mPass = "";
	private String mNewPass = "";

	/**
	 * On success the dialog is not dismissed, so it stays up through the dev_add or sign_in
	 * request that follows.
	 */
	Handler mHandlerPwdSetAck = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret_passwd_set result = (mcld_ret_passwd_set) msg.obj;
			if (result.result == null) {
				showToast(
						true,
						getString(MResource.getStringIdByName(
								McldActivityWizardChangePass.this,
								"mcs_modified_successfully")));

				mApp.mWizardChangePass = true;

				changePasswordSuccess();

			} else {
				dismissProgressDialog();
				// This error code continues down the same path as success with mNewPass, but with
				// the dialog already dismissed.
				if ("accounts.pass.invalid".equals(result.result)) {
					// 密码错误
					changePasswordSuccess();
				} else {
					showToast(ErrorUtils.getError(
							McldActivityWizardChangePass.this, result.result));
				}

			}
		}
	};

	/**
	 * Checks run in this order: either field blank, then either field shorter than 6 characters,
	 * then a mismatch. Only the first failing check shows a toast. For example, "abc12" typed
	 * twice has 5 characters and shows the range hint.
	 */
	public View.OnClickListener mClickListenerApply = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 点击设置
			HideSoftKeyBoard(McldActivityWizardChangePass.this);

			if (TextUtils.isEmpty(mEditTextNewPass.getText())
					|| TextUtils.isEmpty(mEditTextNewPassAgain.getText())) {
				showToast(getString(MResource.getStringIdByName(
						McldActivityWizardChangePass.this, "mcs_blank_password")));
			} else {
				if (mEditTextNewPass.getText().length() < 6
						|| mEditTextNewPassAgain.getText().length() < 6) {
					showToast(getString(MResource.getStringIdByName(
							McldActivityWizardChangePass.this, "mcs_password_range_hint")));
				} else if (!mEditTextNewPass.getText().toString()
						.equals(mEditTextNewPassAgain.getText().toString())) {

					showToast(getString(MResource.getStringIdByName(
							McldActivityWizardChangePass.this,
							"mcs_password_input_inconsistent")));
				} else {
					// mNewPass must be set here because changePasswordSuccess reads it later for
					// dev_add or sign_in.
					mNewPass = mEditTextNewPass.getText().toString();
					mcld_ctx_passwd_set ctx = new mcld_ctx_passwd_set();
					ctx.sn = mSn;
					ctx.old_passwd = mPass;
					ctx.new_passwd = mNewPass;
					ctx.handler = mHandlerPwdSetAck;
					mApp.mAgent.dev_passwd_set(ctx);
					// The dialog is shown after the request is queued, and the ack handlers are
					// responsible for dismissing it.
					displayProgressDialog();

				}
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout, views and strings are resolved by name through MResource instead of
		// generated R ids.
		setContentView(MResource.getLayoutIdByName(this,
				"activity_wizard_changepass"));
		Intent i = getIntent();
		// The serial number is used for display, for every agent request and for every next-screen
		// intent.
		mSn = i.getStringExtra("sn");
		mPass = i.getStringExtra("pass");
		mSsid = i.getStringExtra("ssid");
		mIp = i.getStringExtra("ip");

		mTextViewDevid = (TextView) findViewById(MResource.getViewIdByName(this,
				"textview_devid"));
		mEditTextNewPass = (ClearEditText) findViewById(MResource
				.getViewIdByName(this, "edittext_newpass"));
		mEditTextNewPassAgain = (ClearEditText) findViewById(MResource
				.getViewIdByName(this, "edittext_newpass_again"));
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this,
				"button_apply"));
		mTextViewDevid.setText(getString(MResource.getStringIdByName(this,
				"mcs_device_id")) + ": " + mSn);
		mButtonApply.setOnClickListener(mClickListenerApply);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Chooses how to bind the device with its new password. Account logins add the device to the
	 * account. Serial logins sign in with the serial as the user name and the server stored under
	 * "manual_server".
	 */
	public void changePasswordSuccess() {
		if (!mApp.isLoginBySerial) {
			mcld_ctx_dev_add ctx = new mcld_ctx_dev_add();
			ctx.sn = mSn;
			ctx.passwd = mNewPass;
			ctx.handler = mHandlerDevAddAck;

			mApp.mAgent.dev_add(ctx);
		} else {
			mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();

			ctx.user = mSn;
			ctx.passwd = mNewPass;
			ctx.srv = (String) mApp.GetParam("manual_server");
			ctx.handler = mAgentLoginHandler;

			MLog.e("Loging--->", "change password");

			mApp.mAgent.sign_in(ctx);

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Handles the sign_in reply for serial logins. If the pref "remind_<sn>" is false, which is
	 * its default, the network is queried so the next screen can be picked. Otherwise it goes
	 * straight to finish and passes along the ssid and ip received from the intent.
	 */
	Handler mAgentLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_sign_in result = (mcld_ret_sign_in) msg.obj;
			if (result.result == null) {

				mApp.mWizardChangePass = true;

				if (!(Boolean) SharedPrefsUtils.GetParam(mApp, "remind_" + mSn,
						false))// 本就没有配置网络
				{
					// 查询网络状态，必要时跳转到配网页面
					mcld_ctx_net_get ctx = new mcld_ctx_net_get();
					ctx.sn = mSn;
					ctx.handler = mHandlerNetGetAck;

					mApp.mAgent.net_get(ctx);

				}
				else
				{
					dismissProgressDialog();

					startActivity(new Intent(McldActivityWizardChangePass.this,
							McldActivityWizardFinish.class).putExtra("sn", mSn)
							.putExtra("ssid", mSsid).putExtra("ip", mIp));
					finish();

				}
			} else {
				dismissProgressDialog();
				showToast(ErrorUtils.getError(McldActivityWizardChangePass.this,
						result.result));

			}
		}

	};

	/**
	 * Back is consumed so the user cannot leave this step by pressing back, and all other keys get
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			result = true;// 拦截
			break;
		default:
			result = super.onKeyDown(keyCode, event);// 不拦截
			break;
		}
		return result;
	}
}
