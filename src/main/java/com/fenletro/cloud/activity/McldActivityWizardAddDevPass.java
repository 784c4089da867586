/*
 * Collects the password for a device serial, asks the cloud agent to add the device, and picks the
 * next wizard step from the replies. Pressing add sends dev_add with the typed password. Its reply
 * routes to a change-password screen when the password is shorter than 6 characters, to the
 * offline-waiting screen when the device is offline, or otherwise to onPassOkNext. onPassOkNext
 * requests the device's network list, and mHandlerNetGetAck then opens either Wi-Fi configuration
 * or the finish screen. The vimtag style adds a show-password toggle, a close button and a back
 * button that are set up only in that style.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityWizardAddDevPass extends McldActivity {
	private ClearEditText mEditTextSn;
	private ClearEditText mEditTextPass;
	private CheckBox checkPass;
	private TextView mTextViewState;
	private TextView mTextViewForgetPass;
	private Button mButtonCancel;
	private Button mButtonAdd;
	private Button mButtonBack;
	private String mSn;
	private String mState;
	private String qrc;
	private ImageButton buttonClose;

	public View.OnClickListener mClickListenerCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private String mPass = "";

	/**
	 * On success it marks the device list for refresh before leaving this screen. A short
	 * password, for example 5 characters, goes to the change-password screen and skips the network
	 * query.
	 */
	Handler mHandlerDevAddAck = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			mcld_ret_dev_add r = (mcld_ret_dev_add) msg.obj;
			if (r.result == null) {
				mApp.mWizardAddDev = true;
				mApp.mDevListForceRefresh = true;
				if (mPass.length() < 6) {
					startActivity(new Intent(McldActivityWizardAddDevPass.this,
							McldActivityWizardChangePass.class)
							.putExtra("sn", mSn).putExtra("pass", mPass));
					finish();
				} else {
					onPassOkNext();
				}

			} else {
				dismissProgressDialog();
				MLog.e("mcld_ret_sign_in return " + r.result);
				// An offline device hands only the serial to the waiting screen, not the password.
				if ("accounts.user.offline".equals(r.result)) {
					startActivity(new Intent(McldActivityWizardAddDevPass.this,
							McldActivityWizardAddDevOffline.class).putExtra(
							"sn", mSn));
					finish();
				} else
					showToast(ErrorUtils.getError(McldActivityWizardAddDevPass.this,
							r.result));
			}
		}

	};

	public View.OnClickListener mClickListenerAdd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HideSoftKeyBoard(McldActivityWizardAddDevPass.this);
			// An empty field only shows a toast; no request is sent.
			if (TextUtils.isEmpty(mEditTextPass.getText())) {
				MLog.e("pass", mEditTextPass.getText().toString());
				showToast(getString(MResource.getStringIdByName(
						McldActivityWizardAddDevPass.this,
						"mcs_blank_password")));
			} else {
				mPass = mEditTextPass.getText().toString();
				mcld_ctx_dev_add c = new mcld_ctx_dev_add();
				c.sn = mSn;
				c.passwd = mPass;
				if (mPass.equals("amdin")) {
					c.passwd = "admin";
					mPass = "admin";
				}
				c.handler = mHandlerDevAddAck;
				mApp.mAgent.dev_add(c);
				// The progress dialog stays up until a reply handler dismisses it or moves on to
				// another screen.
				displayProgressDialog();
				setCurrentRequest(c);
				setRequestId(c.getId());
			}

		}
	};

	private Boolean mStyleVimtag = false;

	private Boolean isFromDevlist = false;
	private ViewGroup show_pwd;
	private Boolean isHidden = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_wizard_adddev_pass"));
		Intent intent = getIntent();
		mSn = intent.getStringExtra("sn");
		mState = intent.getStringExtra("state");
		isFromDevlist = intent.getBooleanExtra("fromdevlist", false);
		qrc = intent.getStringExtra("qrc");
		snc = intent.getStringExtra("snc");

		MLog.e("snc-snpass", snc);
		MLog.e("qrc-snpass", qrc);
		if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false")
				.equals("true")) {
			mStyleVimtag = true;
		}

		mEditTextPass = (ClearEditText) findViewById(MResource.getViewIdByName(
				this, "edittext_pass"));
		mTextViewState = (TextView) findViewById(MResource.getViewIdByName(
				this, "textview_state"));

		mEditTextSn = (ClearEditText) findViewById(MResource.getViewIdByName(
				this, "edittext_sn"));
		mEditTextPass = (ClearEditText) findViewById(MResource.getViewIdByName(
				this, "edittext_pass"));
		mButtonCancel = (Button) findViewById(MResource.getViewIdByName(this,
				"button_cancel"));
		mButtonAdd = (Button) findViewById(MResource.getViewIdByName(this,
				"button_add"));
		checkPass = (CheckBox) findViewById(MResource.getViewIdByName(this,
				"checkbox_display_pass"));
		mTextViewForgetPass = (TextView) findViewById(MResource.getViewIdByName(
				this, "forgot_your_password"));
		mTextViewForgetPass.setText(Html.fromHtml("<u>"
				+ MResource.getStringValueByName(this, "mcs_forgot_your_password")
				+ "</u>"));
		mTextViewForgetPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(McldActivityWizardAddDevPass.this,
						McldActivityResetWizard.class));
			}
		});
		// The state line keeps its layout text unless a non-empty state extra was passed.
		if (mState != null && mState.length() > 0) {
			mTextViewState.setText(mState);
		}

		mEditTextSn.setText(mSn);
		mButtonCancel.setOnClickListener(mClickListenerCancel);
		mButtonAdd.setOnClickListener(mClickListenerAdd);
		// After each input type change the cursor is moved to the end of the current text.
		checkPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkPass.isChecked()) {
					mEditTextPass
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = mEditTextPass.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					mEditTextPass.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = mEditTextPass.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});
		// These views are looked up only in the vimtag style, so buttonClose, mButtonBack and
		// show_pwd stay null in other styles.
		if (mStyleVimtag) {
			show_pwd = (ViewGroup) findViewById(MResource.getViewIdByName(this,
					"show_pwd"));
			show_pwd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isHidden) {
						show_pwd.setSelected(true);
						mEditTextPass
								.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					} else {
						show_pwd.setSelected(false);
						mEditTextPass.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					// Flips the flag after each tap, so taps alternate between the two branches
					// above.
					isHidden = isHidden ? false : true;
				}
			});

			buttonClose = (ImageButton) findViewById(MResource
					.getViewIdByName(McldActivityWizardAddDevPass.this,
							"button_close"));
			buttonClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			mButtonBack = (Button) findViewById(MResource.getViewIdByName(this,
					"button_back"));
			mButtonBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// When opened from the device list, back only returns there. Otherwise it
					// reopens the serial entry screen with the current serial.
					if (isFromDevlist)
						finish();
					else {
						Intent intent = new Intent();
						intent.setClass(McldActivityWizardAddDevPass.this,
								McldActivityWizardAddDevSn.class);
						intent.putExtra("sn", mSn);
						startActivity(intent);
						finish();
					}
				}
			});
		}
		mEditTextPass.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	public void onResume() {
		super.onResume();
	}

	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Handles the network list reply. The loop keeps the last entry whose token is "ra0". If no
	 * such entry exists, the dialog is dismissed and the user stays on this screen.
	 */
	Handler mHandlerNetGetAck = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_net_get r = (mcld_ret_net_get) msg.obj;
			mcld_cls_network ra0 = null;
			if (r.result == null) {
				for (int i = 0; i < r.networks.length; i++) {
					if (r.networks[i].token.equals("ra0")) {
						ra0 = r.networks[i];
					}
				}
				if (ra0 != null) {
					// Wi-Fi setup is offered only when ra0 is enabled and its status is neither
					// "ok" nor "err". An enable of 0, or a status of "ok", goes to the finish
					// screen.
					if (ra0.enable == 1
							&& !ra0.use_wifi_status.equals("ok")
							&& !ra0.use_wifi_status
									.equals("err")) {
						startActivity(new Intent(
								McldActivityWizardAddDevPass.this,
								McldActivityWizardConfigWifi.class).putExtra(
								"sn", mSn).putExtra("ssid", ra0.use_wifi_ssid)
								.putExtra("snc", snc).putExtra("qrc", qrc));
						finish();
					} else {
						startActivity(new Intent(
								McldActivityWizardAddDevPass.this,
								McldActivityWizardFinish.class)
								.putExtra("sn", mSn));
						finish();
					}

				}

			} else {
				showToast(ErrorUtils.getError(McldActivityWizardAddDevPass.this,
						r.result));
			}
		}

	};
	private String snc;

	/**
	 * Called only after a successful dev_add with a password of at least 6 characters, and sends
	 * the network query handled by mHandlerNetGetAck.
	 */
	void onPassOkNext() {
		mcld_ctx_net_get c = new mcld_ctx_net_get();
		c.sn = mSn;
		c.handler = mHandlerNetGetAck;
		mApp.mAgent.net_get(c);
		displayProgressDialog();
		setCurrentRequest(c);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isFromDevlist)
				finish();
			else {
				// Off the device-list path, the serial screen is started and the call to super
				// then runs the default back handling for this activity.
				Intent intent = new Intent();
				intent.setClass(this, McldActivityWizardAddDevSn.class);
				intent.putExtra("sn", mSn);
				startActivity(intent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
