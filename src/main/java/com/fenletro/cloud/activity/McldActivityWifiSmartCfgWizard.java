/*
 * Shows how to put the device into setup mode, with a text and animation picked by mApp.wfcnr. It
 * then sends the setup values on to McldActivityWifiCfg. onCreate reads the serial, gateway, Wi-Fi
 * name, Wi-Fi password, pass and from-sign-in extras into fields, and the Next listener forwards
 * them unchanged. A separate config button opens McldActivityResetWizard with a title. Back
 * finishes this screen, while close leaves the flow for the sign-in screen or
 * FragmentManageActivity.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.view.gifView.GifView;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityWifiSmartCfgWizard extends McldActivity {

	private TextView mTextViewTitle;
	private TextView mDeviceId;
	private Button mBack;
	private TextView mWifiSmartCfgGuide;
	private Button mWifiSmartCfgVoice;
	private Button mWifiSmartCfgnNext;
	private String mPass;
	private Button isResetComplete;
	private TextView tag_text;
	private String mSn;
	private String gatewayIpS;
	private String mWifiName;
	private String mWifiPassword;
	private ImageButton buttonClose;
	private GifView add_device_gif;
	/**
	 * Opens the reset wizard with this screen's "prepare" title passed as the "title" extra; this
	 * screen stays on the stack underneath.
	 */
	View.OnClickListener config_btn_clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			startActivity(createIntent(McldActivityResetWizard.class)
					.putExtra("title", MResource.getStringValueByName(McldActivityWifiSmartCfgWizard.this,
							"mcs_wifi_config_prepare")));
		}

	};

	View.OnClickListener mBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}

	};

	View.OnClickListener mWifiSmartCfgVoiceClickiListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			mWifiSmartCfgnNext.setEnabled(true);
		}
	};

	/**
	 * Forwards the values read in onCreate under the same extra keys they arrived with; a missing
	 * extra is forwarded as null.
	 */
	View.OnClickListener mWifiCfgNextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(McldActivityWifiSmartCfgWizard.this,
					McldActivityWifiCfg.class);
			intent.putExtra("sn", mSn);
			intent.putExtra("gateWay", gatewayIpS);
			intent.putExtra("wifiName", mWifiName);
			intent.putExtra("wifiPass", mWifiPassword);
			intent.putExtra("pass", mPass);
			intent.putExtra("fromsiginin", mIsFromSiginin);
			startActivity(intent);

		}
	};

	View.OnClickListener mResetCompleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			mWifiSmartCfgnNext.setEnabled(true);
			isResetComplete.setEnabled(false);
		}

	};
	/**
	 * Both flags feed the close button: only style off plus a start from sign-in leads to the
	 * sign-in screen.
	 */
	private boolean mStyleVimtag = false;
	private boolean mIsFromSiginin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_wifi_smart_cfg_wizard"));
		Intent intent = this.getIntent();
		mSn = intent.getStringExtra("sn");
		gatewayIpS = intent.getStringExtra("gateWay");
		mWifiName = intent.getStringExtra("wifiName");
		mWifiPassword = intent.getStringExtra("wifiPass");
		mIsFromSiginin = intent.getBooleanExtra("fromsiginin", false);
		// mPass is assigned only when the extra exists; otherwise it stays null.
		if (intent.getStringExtra("pass") != null) {
			mPass = intent.getStringExtra("pass");
		}

		MLog.e("ConnectNetwork_misFromSiginins= " + mIsFromSiginin);

		if (MResource.getStringValueByName(this, "mcs_style_vimtag",
				"false").equals("true")) {
			mStyleVimtag = true;
		}

		buttonClose = (ImageButton) findViewById(MResource.getViewIdByName(this,
				"button_close"));
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				// With CLEAR_TOP the target is reused if it is already in the task, and the
				// screens above it are removed; finish() also closes this one.
				if ((!mStyleVimtag) && mIsFromSiginin) {
					intent.setClass(McldActivityWifiSmartCfgWizard.this,
							McldActivitySignIn.class);
				} else {
					intent.setClass(McldActivityWifiSmartCfgWizard.this,
							FragmentManageActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
		mTextViewTitle.setText(MResource.getStringValueByName(
				McldActivityWifiSmartCfgWizard.this,
				"mcs_wifi_config_prepare"));
		mDeviceId = (TextView) this.findViewById(MResource.getViewIdByName(this,
				"textview_devid"));
		// Appends the serial to the label text from the layout, giving for example "Device ID: "
		// followed by mSn.
		mDeviceId.setText(mDeviceId.getText() + ": " + mSn);

		mBack = (Button) this.findViewById(MResource.getViewIdByName(this, "button_back"));
		mBack.setOnClickListener(mBackListener);
		mWifiSmartCfgnNext = (Button) this
				.findViewById(MResource.getViewIdByName(this, "button_next"));
		mWifiSmartCfgnNext.setOnClickListener(mWifiCfgNextClickListener);

		findViewById(MResource.getViewIdByName(this, "config_btn")).setOnClickListener(config_btn_clickListener);
		add_device_gif = (GifView) findViewById(MResource.getViewIdByName(this, "add_device_gif"));
		tag_text = (TextView) findViewById(MResource.getViewIdByName(this, "tag_text"));
		// Only the exact string "1" picks the restore text and the first animation; null or any
		// other value picks the enter-config-mode prompt and the second animation.
		if ("1".equals(mApp.wfcnr)) {
			tag_text.setText(MResource.getStringValueByName(this, "mcs_wifi_config_restore"));
			add_device_gif.setMovieResource(MResource.getDrawableIdByName(this, "wifi_config_1h1b"));
		} else {
			tag_text.setText(MResource.getStringValueByName(this, "mcs_enter_config_mode_prompt"));
			add_device_gif.setMovieResource(MResource.getDrawableIdByName(this, "wifi_config_3h3b"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
