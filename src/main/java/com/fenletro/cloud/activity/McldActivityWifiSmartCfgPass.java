/*
 * Asks the user for the Wi-Fi name and password to give the device, then passes them to
 * McldActivityWifiSmartCfgWizard along with the serial, gateway, pass and from-sign-in extras.
 * onCreate reads the extras, wires the views and calls getPhoneWifiInfo. That method reads the
 * phone's current Wi-Fi connection to fill in the SSID and turn the DHCP gateway into dotted text.
 * The isWifi flag it sets decides whether Next goes ahead or only shows an error toast. The close
 * button leaves the flow the same way the tip screen does.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityWifiSmartCfgPass extends McldActivity {

    private TextView mTextViewTitle;
    private TextView mDeviceId;
    private Button mBack;
    private TextView mWifiSmartCfg;
    private Button mWifiSmartCfgNext;
    private String mIp;
    private String mPass;
    private EditText mEditTextWifiName;
    private EditText mEditTextWifiPwd;
    private String mSsid;
    private String mServer;
    private ImageButton buttonClose;
    private ImageView mShowpassword;
    private ViewGroup show_pwd;

    View.OnClickListener mBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            finish();
        }

    };

    private TextView mTextViewDevid;
    private String gatewayIpS;
    /**
     * wifiName is filled only by getPhoneWifiInfo, never from the intent; wifiPassword starts as
     * the incoming "wifiPass" extra and is replaced by the field text when Next is pressed.
     */
    private String wifiName = null;
    private String wifiPassword = null;
    private String mSn = null;
    private int netType = -1;
    /**
     * Starts true and becomes false only when an active connection is not Wi-Fi; with no network
     * at all it stays true, so Next is not blocked in that case.
     */
    private Boolean isWifi = true;

    /**
     * Hides the keyboard first, then checks in order: not on Wi-Fi gives an error toast; an empty
     * name gives a prompt; otherwise both fields are read and the next screen starts. An empty
     * password is allowed and forwarded as an empty string.
     */
    View.OnClickListener mWifiCfgNextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            HideSoftKeyBoard(McldActivityWifiSmartCfgPass.this);
            if (!isWifi) {
                showToast(ErrorUtils.getError(McldActivityWifiSmartCfgPass.this, "err.wifi.invalid"));
            } else {

                if (TextUtils.isEmpty(mEditTextWifiName.getText())) {
                    showToast(getString(MResource.getStringIdByName(McldActivityWifiSmartCfgPass.this, "mcs_input_wifi_name")));
                } else {
                    wifiName = mEditTextWifiName.getText().toString();
                    wifiPassword = mEditTextWifiPwd.getText().toString();
                    MLog.e("wifiPassword_:_wifiPassword--->" + wifiName);
                    Intent intent = new Intent();
                    intent.setClass(McldActivityWifiSmartCfgPass.this, McldActivityWifiSmartCfgWizard.class);
                    // gatewayIpS is null here unless getPhoneWifiInfo found a Wi-Fi connection.
                    intent.putExtra("sn", mSn);
                    intent.putExtra("gateWay", gatewayIpS);
                    intent.putExtra("wifiName", wifiName);
                    intent.putExtra("wifiPass", wifiPassword);
                    intent.putExtra("pass", mPass);
                    intent.putExtra("fromsiginin", mIsFromSiginin);
                    startActivity(intent);
                }

            }

        }

    };

    /**
     * Returns the type of the active network only when one exists and reports itself available; a
     * null context or no usable network gives -1.
     */
    public static int getConnectedType(Context context) {
        if (context != null) {
        	ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
            	 return mNetworkInfo.getType();
            }
        }

        return -1;
    }

    private EditText mEditTextGatewayIp;
    private boolean mStyleVimtag = false;
    private boolean isEyeClicked = false;
    private boolean mIsFromSiginin = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_wifi_smart_cfg_pass"));
        Intent intent = this.getIntent();
        mSn = intent.getStringExtra("sn");

        // A password handed back into this screen pre-fills the password field at the end of
        // onCreate.
        if (intent.getStringExtra("wifiPass") != null) {
            wifiPassword = intent.getStringExtra("wifiPass");
        }
        if (intent.getStringExtra("pass") != null) {
            mPass = intent.getStringExtra("pass");
        }
        mIsFromSiginin = intent.getBooleanExtra("fromsiginin", false);
        if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")) {
            mStyleVimtag = true;
        }

        mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
        mTextViewTitle.setText(MResource.getStringValueByName(this, "mcs_wifi_password"));
        mDeviceId = (TextView) this.findViewById(MResource.getViewIdByName(this, "textview_devid"));
        // Appends the serial to whatever label text the layout already holds, for example "Device
        // ID" becomes "Device ID: " plus mSn.
        mDeviceId.setText(mDeviceId.getText() + ": " + mSn);

        mShowpassword = (ImageView) findViewById(MResource.getViewIdByName(this, "show_password"));

        mEditTextWifiName = (EditText) this.findViewById(MResource.getViewIdByName(this, "edittext_ssid"));
        mEditTextWifiPwd = (EditText) this.findViewById(MResource.getViewIdByName(this, "edittext_pass"));
        mWifiSmartCfgNext = (Button) this.findViewById(MResource.getViewIdByName(this, "button_next"));
        mWifiSmartCfgNext.setOnClickListener(mWifiCfgNextClickListener);
        mBack = (Button) this.findViewById(MResource.getViewIdByName(this, "button_back"));
        mBack.setOnClickListener(mBackListener);
        mShowpassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // isHidden starts true, so the first tap reveals the password and marks the icon
                // selected; each later tap switches between the two input types.
                if (isHidden) {
                    mShowpassword.setSelected(true);
                    mEditTextWifiPwd.setInputType(128);
                } else {
                    mShowpassword.setSelected(false);
                    mEditTextWifiPwd.setInputType(129);
                }
                isHidden = isHidden ? false : true;

            }

        });
        buttonClose = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_close"));
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent();
                if ((!mStyleVimtag) && mIsFromSiginin) {
                    intent.setClass(McldActivityWifiSmartCfgPass.this, McldActivitySignIn.class);
                } else {
                    intent.setClass(McldActivityWifiSmartCfgPass.this, FragmentManageActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        // Must run before the two checks below, since it sets wifiName and clears any earlier
        // value.
        getPhoneWifiInfo();

        // The name field is filled only when the phone is on Wi-Fi with a readable SSID; otherwise
        // the user must type it.
        if (wifiName != null) {
            mEditTextWifiName.setText(wifiName);
        }
        if (wifiPassword != null) {
            mEditTextWifiPwd.setText(wifiPassword);
        }

        // Sets the IME action shown on the keyboard for the password field.
        mEditTextWifiPwd.setImeOptions(6);
    }

    /**
     * Tracks whether the password is currently masked; the eye-icon listener flips it after each
     * tap.
     */
    private boolean isHidden = true;

    public void getPhoneWifiInfo() {

        // Clears the previous name so a call made off Wi-Fi leaves it null rather than stale.
        if (wifiName != null) {
            wifiName = null;

        }

        ConnectivityManager connManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // Three outcomes: Wi-Fi connected reads the SSID and gateway; another connected network
        // only sets isWifi to false; no connected network shows a network error toast and leaves
        // isWifi as it was.
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifi = true;
                WifiManager wifi = (WifiManager) this
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifi.getConnectionInfo();
                // The platform reports an SSID that decodes as text wrapped in double quotes, so
                // the first and last characters are dropped; for example "\"Home\"" becomes
                // "Home".
                if (wifiInfo.getSSID().startsWith("\"")) {
                    wifiName = wifiInfo.getSSID().substring(1,
                            wifiInfo.getSSID().length() - 1);
                } else {
                    wifiName = wifiInfo.getSSID();
                }
                MLog.e("wifiName=" + wifiName);

                // The platform returns this placeholder when the real SSID cannot be read, so it
                // is treated as having no name and the field is left empty.
                if ("<unknown ssid>".equals(wifiName)) {
                    wifiName = null;
                }
                DhcpInfo di = wifi.getDhcpInfo();
                // DhcpInfo.gateway is an int and widens to long with sign extension; masking each
                // shifted byte with 0xff still gives the right octet.
                long gatewayIpL = di.gateway;
                gatewayIpS = longToip(gatewayIpL);
                MLog.e("gatewayIpS=" + gatewayIpS);
            } else {
                isWifi = false;

            }

        } else {
            showToast(ErrorUtils.getError(this, "err.network"));
        }
    }

    public String longToip(long ip) {
        StringBuffer sb = new StringBuffer();
        // The lowest byte holds the first octet

        sb.append(String.valueOf((int) (ip & 0xff)));

        sb.append('.');

        sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));

        sb.append('.');

        sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));

        sb.append('.');

        sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
        return sb.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
