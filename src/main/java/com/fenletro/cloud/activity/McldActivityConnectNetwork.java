/*
 * Lets the user pick how a device joins a network: over Wi-Fi or over Ethernet. onCreate reads the
 * serial, password and sign-in flag from the launching intent and forwards them to the next screen
 * for whichever option is tapped. The Wi-Fi option only opens its next screen when
 * getPhoneWifiInfo confirms that the phone itself is on Wi-Fi. The close button leaves the flow,
 * clearing the activities above its target.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityConnectNetwork extends McldActivity {
	/**
	 * Only finishes this screen, which returns to whatever activity launched it.
	 */
	View.OnClickListener mBackListener = new View.OnClickListener() {
		public void onClick(View v) { finish(); }
	};

	private ImageButton buttonClose;
	private Button mBack;
	private View mConnectWifitv, mConnectEthernettv;
	/**
	 * mSn and mPass start as empty strings, so the extras forwarded later hold "" rather than null
	 * when the launching intent omitted them.
	 */
	private String mSn = "", mPass = "", mFirmwareVersion;
	private mcld_dev mDev = null;
	private TextView mTextViewTitle;
	private TextView mDeviceId;
	private boolean mEnableSmartWifiCfg = true, mIsFromSiginin = false;
	private boolean mStyleVimtag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_wifi_ethernet_cfg"));
		Intent intent = getIntent();
		// Each extra is checked before assignment so a missing value keeps the empty-string
		// default.
		if (intent.getStringExtra("sn") != null) {
			mSn = intent.getStringExtra("sn");
			MLog.e("ConnectNetwork_mSn= " + mSn);
		}

		if (intent.getStringExtra("pass") != null) {
			mPass = intent.getStringExtra("pass");
		}

		mIsFromSiginin = intent.getBooleanExtra("fromsiginin", false);
		MLog.e("ConnectNetwork_misFromSiginins= " + mIsFromSiginin);

		// Only the exact resource value "true" enables the Vimtag style; any other value, or the
		// "false" fallback, leaves it off.
		if(MResource.getStringValueByName(this, "mcs_style_vimtag", "false").
				equals("true")){
			mStyleVimtag = true;
		}

		buttonClose = (ImageButton) findViewById(MResource.getViewIdByName(this,
				"button_close"));
		buttonClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Sign-in is the target only when the style is not Vimtag and the screen was
				// opened from sign-in; every other combination goes to FragmentManageActivity.
				if(!mStyleVimtag && mIsFromSiginin){
                    intent.setClass(McldActivityConnectNetwork.this, McldActivitySignIn.class);
                }  	else
                    intent.setClass(McldActivityConnectNetwork.this, FragmentManageActivity.class);
                // CLEAR_TOP removes any activities above an existing instance of the target
                // instead of stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
			}
		});

		mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(
				this, "textview_title"));
		mTextViewTitle.setText(MResource.getStringValueByName(this,
				"mcs_Networking_mode"));

		mConnectWifitv = findViewById(MResource.getViewIdByName(this,
				"select_wifi_cfg"));
		mConnectWifitv.setVisibility(View.VISIBLE);

		mDeviceId = (TextView) findViewById(MResource.getViewIdByName(this,
				"textview_devid"));
		// Appends the serial to the label text from the layout, giving the existing label followed
		// by ": " and the serial.
		mDeviceId.setText(mDeviceId.getText() + ": " + mSn);

		mBack = (Button) findViewById(MResource.getViewIdByName(this,
				"button_back"));
		mBack.setOnClickListener(mBackListener);

		mConnectWifitv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When this check fails, getPhoneWifiInfo has already shown a toast, so nothing
				// else is needed here.
				if (getPhoneWifiInfo()) {
					startActivity(new Intent(McldActivityConnectNetwork.this,
							McldActivityWifiSmartCfgPass.class).putExtra("sn",
							mSn).putExtra("pass", mPass).putExtra("fromsiginin", mIsFromSiginin));
				}

			};
		});

		mConnectEthernettv = findViewById(MResource.getViewIdByName(this,
				"select_ethernet_cfg"));
		mConnectEthernettv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only this path adds networktype=true to the forwarded extras.
				startActivity(new Intent(McldActivityConnectNetwork.this,
						McldActivityWizardAddDevOffline.class).putExtra("sn",
						mSn).putExtra("pass", mPass).putExtra("networktype",
						true).putExtra("fromsiginin", mIsFromSiginin));

			};
		});

	}

	/**
	 * Returns true only when there is an active, connected network of type Wi-Fi. A connected
	 * network of another type toasts err.wifi.invalid, and no connected network toasts
	 * err.network.
	 */
	public boolean getPhoneWifiInfo() {
		boolean result = false;
		String status;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo!=null && activeNetInfo.isConnected()) {
			if(activeNetInfo.getType()==ConnectivityManager.TYPE_WIFI){
				result=true;
			}else{
				status = ErrorUtils.getError(this, "err.wifi.invalid");
				showToast(status);
			}
		} else {
			status = ErrorUtils.getError(this, "err.network");
			showToast(status);
		}
		return result;
	}

}
