/*
 * Waits for a device that the cloud reports as offline by polling the cloud agent, then moves the
 * user on to the next add-device or sign-in screen. onCreate reads the serial and password from
 * the intent, fills in the screen and schedules mRunnableQueryDeviceStatus. Each run sends a
 * dev_add or a sign_in request, chosen by mApp.isLoginBySerial. The matching handler either
 * schedules the runnable again while the result is "accounts.user.offline", or opens another
 * activity, or shows an error. onDestroy cancels the pending run and sets mIsStop, so a reply that
 * arrives later cannot restart the loop.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityWizardAddDevOffline extends McldActivity {
	private TextView mTextViewDevid;
	private Button mButtonBack;

	private TextView mTextViewTitle;

	private ImageButton buttonClose;

	/**
	 * Delay in milliseconds before the first query and between later ones, used by every
	 * postDelayed call below.
	 */
	private final Integer QUERY_STATUS_INTERVAL = 1000; // 1 s

	/**
	 * The back button only closes this screen, while the close button routes to another activity.
	 */
	public View.OnClickListener mClickListenerBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	Handler mHandlerQuery = new Handler();

	private String mSn = "";
	private String mPass = "";
	/**
	 * Handles the dev_add reply. The polling continues only while the result is
	 * "accounts.user.offline". Any other non-null error except "accounts.pass.invalid" shows a
	 * toast and ends the polling, because nothing posts the runnable again.
	 */
	Handler mAgentHandlerDevAdd = new Handler() {
		public void handleMessage(Message msg) {
			mcld_ret obj = (mcld_ret) msg.obj;
			mcld_ret_dev_add r = (mcld_ret_dev_add) msg.obj;
			MLog.e("mcld_ret_sign_in return " + r.result);
			if ("accounts.user.offline".equals(r.result))
				mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus,
						QUERY_STATUS_INTERVAL);
			else if (!"accounts.pass.invalid".equals(r.result)
					&& r.result != null) {
				showToast(ErrorUtils.getError(McldActivityWizardAddDevOffline.this,
						r.result));
			} else {
				// Reached when the result is null or "accounts.pass.invalid". For example, a reply
				// of "accounts.pass.invalid" lands here and reopens the serial screen with the
				// stored serial and password.
				Intent intent = new Intent();
				intent.setClass(McldActivityWizardAddDevOffline.this,
						McldActivityWizardAddDevSn.class);
				intent.putExtra("sn", mSn).putExtra("pass", mPass)
						.putExtra("fromwificfg", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				McldActivityWizardAddDevOffline.this.finish();
			}

		}
	};
	/**
	 * Handles the sign_in reply sent when logging in by serial. Null means success,
	 * "accounts.user.offline" means poll again, "accounts.pass.invalid" sends the user back to
	 * sign in, and any other error shows a toast but keeps polling.
	 */
	Handler mAgentHandlerlogin = new Handler() {
		public void handleMessage(Message msg) {
			mcld_ret obj = (mcld_ret) msg.obj;
			mcld_ret_sign_in r = (mcld_ret_sign_in) msg.obj;
			if (r.result == null) {
				displayProgressDialog();
				Intent intent = new Intent();
				intent.setClass(McldActivityWizardAddDevOffline.this,
						McldActivitySignIn.class);
				// Unlike the invalid-password path below, this path also passes fromwificfg so the
				// sign-in screen knows where the user came from.
				intent.putExtra("sn", mSn).putExtra("fromwificfg", true).putExtra("pass", mPass);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				McldActivityWizardAddDevOffline.this.startActivity(intent);
				McldActivityWizardAddDevOffline.this.finish();
			} else {
				MLog.e("mcld_ret_sign_in return " + r.result);
				if ("accounts.user.offline".equals(r.result)) {
					mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus,
							QUERY_STATUS_INTERVAL);
				} else {
					// The user is leaving this polling state, so the progress dialog is closed
					// before navigating or showing the toast.
					dismissProgressDialog();
					if ("accounts.pass.invalid".equals(r.result)) {
						Intent intent = new Intent();
						intent.setClass(McldActivityWizardAddDevOffline.this,
								McldActivitySignIn.class);
						intent.putExtra("sn", mSn).putExtra("pass", mPass);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						McldActivityWizardAddDevOffline.this
								.startActivity(intent);
						McldActivityWizardAddDevOffline.this.finish();

					} else {
						showToast(ErrorUtils.getError(McldActivityWizardAddDevOffline.this,
								r.result));
						mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus,
								QUERY_STATUS_INTERVAL);
					}
				}
			}

		}
	};
	private String mServer;
	private boolean mIsFromSiginin = false;
	/**
	 * Set only in onDestroy. The runnable checks it so that a repost from a late agent reply does
	 * nothing.
	 */
	private boolean mIsStop = false;
	private boolean isFromNetworkType = false;
	private boolean isFromSignIn = false;
	private boolean mStyleLux = false;
	private boolean mIsFromSignIn = false;
	private boolean mStyleVimtag = false;

	RelativeLayout mLayoutTitle;
	private String mSsid;
	private String mIp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_wizard_adddev_offline"));
		Intent intent = getIntent();
		mSn = intent.getStringExtra("sn");
		mPass = intent.getStringExtra("pass");
		// Decides where the close button leads, unless the vimtag style is active.
		mIsFromSiginin = intent.getBooleanExtra("fromsiginin", false);
		if (intent.getBooleanExtra("networktype", false)) {
			isFromNetworkType = true;
			MLog.e("isFromNetworkType=" + isFromNetworkType);
		} else {
			if (intent.getBooleanExtra("fromSignIn", false)) {
				isFromSignIn = true;
				MLog.e("isFromSignIn=" + isFromSignIn);
			}
		}
		mIsFromSignIn = intent.getBooleanExtra("fromsiginin", false);
		MLog.e("ConnectNetwork_misFromSiginins= " + mIsFromSignIn);
		mIp = intent.getStringExtra("id");
		mServer = (String) mApp.GetParam("manual_server");
		mLayoutTitle = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "relative_layout_title"));
		// With serial login the title bar is hidden, except when the screen was opened with the
		// networktype extra.
		if (mApp.isLoginBySerial && isFromNetworkType == false) {
			mLayoutTitle.setVisibility(View.GONE);
		}
		// Style flags come from string resources, and only the exact value "true" turns them on.
		if (MResource.getStringValueByName(this, "mcs_style_luxcam", "false")
				.equals("true")) {
			mStyleLux = true;
		}
		if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false")
				.equals("true")) {
			mStyleVimtag = true;
		}
		mTextViewDevid = (TextView) findViewById(MResource.getViewIdByName(
				this, "textview_devid"));
		mButtonBack = (Button) findViewById(MResource.getViewIdByName(this,
				"button_back"));
		mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(
				this, "textview_title"));
		mTextViewTitle.setText(MResource.getStringValueByName(this,
				"mcs_ethernet"));

		mTextViewDevid.setText(MResource.getStringValueByName(this,
				"mcs_device_id")
				+ ": " + mSn);
		buttonClose = (ImageButton) findViewById(MResource.getViewIdByName(
				McldActivityWizardAddDevOffline.this, "button_close"));
		// The close button clears the activity stack down to sign-in or to the main manage screen.
		// It finishes this screen either way, which stops the polling through onDestroy.
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				if (!mStyleVimtag && mIsFromSiginin) {
					intent.setClass(McldActivityWizardAddDevOffline.this,
							McldActivitySignIn.class);
				} else {
					intent.setClass(McldActivityWizardAddDevOffline.this,
							FragmentManageActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				McldActivityWizardAddDevOffline.this.finish();

			}
		});
		mButtonBack.setOnClickListener(mClickListenerBack);
		// The first query is sent after one interval, not at once.
		mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus,
				QUERY_STATUS_INTERVAL);
	}

	public void onResume() {
		super.onResume();
	}

	public void onDestroy() {
		// removeCallbacks drops only a run that is already queued. mIsStop covers a run reposted
		// later by a handler.
		mHandlerQuery.removeCallbacks(mRunnableQueryDeviceStatus);
		mIsStop = true;
		super.onDestroy();
	}

	/**
	 * Sends one status request per run. The chosen handler decides whether another run is
	 * scheduled, so there is at most one request in flight per cycle.
	 */
	final Runnable mRunnableQueryDeviceStatus = new Runnable() {
		public void run() {
			if (!mIsStop) {
				String passMd5Des = "hack_pass_null";
				if (!mApp.isLoginBySerial) {// 非登录注册序列号用户使用devAdd万能接口判断状态
											// 未添加就添加，添加了就命令添加密码错误，让用户重输密码
					mcld_ctx_dev_add c = new mcld_ctx_dev_add();
					c.passwd = passMd5Des;
					c.sn = mSn;
					c.handler = mAgentHandlerDevAdd;
					mApp.mAgent.dev_add(c);
				} else {
					// Serial-login users sign in with the device serial as the user name and the
					// password passed in the intent.
					mcld_ctx_sign_in c = new mcld_ctx_sign_in();
					c.user = mSn;
					c.passwd = mPass;
					c.srv = mServer;
					c.handler = mAgentHandlerlogin;
					MLog.e("Loging--->", "Ethernet config");
					mApp.mAgent.sign_in(c);
				}
			}
		}
	};
}
