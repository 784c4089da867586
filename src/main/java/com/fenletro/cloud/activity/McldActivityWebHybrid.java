/*
 * Hosts one page of the add-device flow in a WebView, loading local HTML from the app assets or
 * from a folder on external storage, and exposes a JavaScript bridge under the name
 * McldActivityWebHybrid. Pages drive the screen through that bridge. getUrlJson makes the activity
 * send a JSON bundle of device, Wi-Fi, language and session values back through
 * index.get_native_param, and startActivityObject opens the next page as a new instance of this
 * activity, carrying the shared state in intent extras. startifiConnect starts sound-based Wi-Fi
 * configuration: the SSID, password, serial and language are encoded into audio that a worker
 * thread plays in a loop, while a handler multicasts probes every two seconds until a reply
 * carries the same serial, and then calls index.get_connect_router. A QR scanner variant is shown
 * when the intent asks for it, and the close action returns to the device list and exits the
 * activity stack.
 */
package com.fenletro.cloud.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.DevelopOptionSingleton;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.custom.qrcode.view.QRCodeView;
import com.fenletro.cloud.custom.qrcode.view.ZXingView;
import com.fenletro.cloud.utils.AudioParam;
import com.fenletro.cloud.utils.AudioPlayer;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.simple.eventbus.EventBus;

public class McldActivityWebHybrid extends McldActivity implements View.OnClickListener {
	public int webviewHeight = 0; 
	/**
	 * Two-letter language codes the sound payload accepts; initFunction falls back to "en" for any
	 * other locale language.
	 */
	String[] lan = {"en","zh","tw","ja","ko","de","fr","es","pt","it","ar","ru","hu","nl"};
	/** cur language */
	String language ;
	/** top and buttom layout */
	private RelativeLayout mRelativeLayout, mFrameLayout;
	private LinearLayout linearLayout;
	/** buttonBack,buttonClose,buttonSearch */
	private Button button, inputMannual;
	private ImageButton button_close, button_search;
	/** controlWebViewlHeight */
	private ViewGroup.LayoutParams params;
	/** webviewTitle */
	private TextView textViewTitle;
	private Intent intent;
	ZXingView zXingView;
	private TextView scanTag;
	/** Parameters passed from the previous Activity */
	private boolean isAddDevice = false, isStart = false, isFromCapture = false, isVisiable = true, isWifi = true,
    isEmptyPass = true, voice_isplay=false;
	/**
	 * isCallback keeps the multicast probe loop alive and is cleared once a reply with the
	 * expected serial arrives; isReady is set only when the audio player prepared successfully.
	 */
	private boolean isReady=false,isCallback=true,router_cfg=false,isTimerRun=false,mIsStop=false,isPwInvalid=true,mIsFromSiginin=true,server_cfg=false;
	private Boolean mStyleLux = false, mStyleVimtag = false;
	/**
	 * deviceSn and devicePass start from intent extras and may be replaced by a scanned QR code,
	 * by the page's jsParam or by setPass; they are forwarded to every page opened from here.
	 */
	private String title = "", strHtml = "", device_type_imag="", loadUrl = "", loadUrlCall = "", paramData = "", deviceSn = "", devicePass = null, captureResult = "",mSrv = "", Nid = "";
	private String mShareKey = "", pwd = "", qid = "";
	private String wifiName = null, mJson = "";
	/**
	 * mLoadweb holds the page identifier reported by getUrlJson; the back button checks it to
	 * decide whether to hand the chosen Wi-Fi name back to the caller.
	 */
	private String jsParam = "", mLoadweb = "", mOldLoadweb = "";
	private String jsParamAdd = "", phoneWifiName = null, jsParamWifi = "";
	private String mWifiPassword="",jsonParams = null;
	/**
	 * Dotted gateway address of the current Wi-Fi, filled by getPhoneWifiInfo and sent as "dst" in
	 * the Wi-Fi configuration JSON.
	 */
	private String gatewayIpS;
	private final Integer QUERY_STATUS_INTERVAL = 1000;
	/**
	 * This request code and result code pair carries a Wi-Fi name from a child page back through
	 * onActivityResult.
	 */
	private static final int REQUEST_GET_SELECT_WIFI = 1; // request select a wifi
	private static final int RESULT_GET_SELECT_WIFI = 2; // result select a wifi
	private String web_language = "", wifi_password = "", wfc = "", qrc = "", snc = "", snfc = "", wfcnr = "",
    devices_dic = "", www_version = "";

	/**
	 * The index fields hold positions of the "&key=" markers that displayHtml finds in strHtml; -1
	 * means the marker is absent.
	 */
	private int titleIndex = 0, htmlNameIndex = 0, modeIndex = 0, typeIndex = 0, snIndex = 0, hfrom_handle=0,
    intQrc = 1, mMwfcCreateId = 0, intSnc = 1, intWfc = 1, intSnfc = 1, intWfcnr = 1, intWifiConfigMode = 0;
	private int progress = 0;
	public  Long mSid = 0L; 
	private WebView mWebView;
	private MyWebViewClient myWebViewClient;
	private String webFolderPath = null;
	boolean isQrcodePage = false;// 是否是二维码扫描页面 
	/** WebViewLocalContent */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				textViewTitle.setVisibility(View.VISIBLE);
				textViewTitle.setText(title);
			} else if (msg.what == 2) {
				textViewTitle.setVisibility(View.VISIBLE);
				textViewTitle.setText(title);
			}else if (msg.what == 3) {
				// wifi_config_mode is read from jsParam; if jsParam is not a JSON object or lacks
				// the key, the exception is logged and the previous mode value is kept.
				JSONTokener jsonParser = new JSONTokener(jsParam);
				try {
					JSONObject person = (JSONObject) jsonParser.nextValue();
					intWifiConfigMode = person.getInt("wifi_config_mode");
					MLog.e("intWifiConfigMode<-->", "" + intWifiConfigMode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Values are concatenated straight into a JSON string, and the replace below then
				// removes every space from the whole string, including spaces inside values such
				// as the SSID.
				String g_json_string = "{\"language\":\"" + web_language + "\",\"device_type\":\"" + device_type_imag + "\",\"device_id\":\"" + deviceSn + "\",\"device_password\":\"" + devicePass + "\",\"wifi_ssid\":\"" + phoneWifiName + "\",\"wifi_password\":\"" + wifi_password + "\",\"wfc\":\""
    			+ intWfc + "\",\"qrc\":\"" + intQrc + "\",\"app_version\":\"" + "" + "\",\"snc\":\"" + intSnc + "\",\"snfc\":\"" + intSnfc + "\",\"wfcnr\":\"" + intWfcnr + "\",\"devices_dic\":\"" + "" + "\",\"srv\":\""
    			+ mSrv + "\",\"share_key\":\"" + mShareKey + "\",\"sid\":\"" + mSid + "\",\"loadweb\":\"" + mLoadweb + "\",\"wifi_config_mode\":\"" + intWifiConfigMode + "\"}";
				// Recording the current page as mOldLoadweb lets it travel to the next page
				// through startActivityObject and the QR scan intent.
				mOldLoadweb = mLoadweb;
				// Single quotes wrap the JSON so it reaches index.get_native_param as a JavaScript
				// string literal.
				mWebView.loadUrl("javascript:index.get_native_param('" + g_json_string.replace(" ","") + "')");
			}
		};
	};

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		strHtml = intent.getStringExtra("html_url");//get html_url
		// 有虚拟按键并且是二维码页面时全屏显示
		if (hasSoftKeys(getWindowManager()) && strHtml.indexOf("wifi_connect_to_QRcode.html") != -1) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);//toggle full screen
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Layout and view ids are looked up by name through MResource rather than through
		// generated R constants.
		setContentView(MResource.getLayoutIdByName(this, "activity_web_hybrid"));
		device_type_imag = intent.getStringExtra("device_type_imag");
		deviceSn = intent.getStringExtra("paramData");
		isEmptyPass = intent.getBooleanExtra("isEmptyPass", true);//isEmptyPass
		// When the previous screen marks the password as empty, devicePass becomes "" and the
		// devicePass extra is ignored.
		if (isEmptyPass) { 
			devicePass = "";//isEmptyPass, devicePass = ""
		} else {
			devicePass = intent.getStringExtra("devicePass");
		}
		isAddDevice = intent.getBooleanExtra("adddev", false);
		isFromCapture = intent.getBooleanExtra("isFromCapture", false);
		mSrv = intent.getStringExtra("mSrv");
		jsParam = intent.getStringExtra("jsParam");//get jsParam
		mOldLoadweb = intent.getStringExtra("mOldLoadweb");//get mOldLoadweb
		mWifiPassword = intent.getStringExtra("mWifiPassword");
		www_version = intent.getStringExtra("www_version");
		// 添加Activity到堆栈
		McldApp.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 通过id获取屏幕顶部View
		mRelativeLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "include1"));
		// 通过id获取通过标题中的View
		button_close = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_close"));
		// 通过id获取通过标题中的View
		button_search = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_search"));
		linearLayout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "filter_layout"));
		// A scanned result replaces deviceSn and devicePass through obtainScannResult, which is
		// why it runs after those extras are read.
		if (isFromCapture) {// 是否是扫描二维得到的结果
			captureResult = intent.getStringExtra("result");
			// 解析并获取编码后的结果
			obtainScannResult(captureResult);
		}
		// 通过id获取屏幕返回View
		button = (Button) findViewById(MResource.getViewIdByName(this, "button_back"));
		// 通过id获取屏幕二维码View
		mFrameLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "capture_layout"));
		// Only the "display_QR_code" value of the qr_code extra turns this instance into the
		// scanner page; onWindowFocusChanged repeats the same check to size the WebView.
		if (intent.getStringExtra("qr_code") != null && intent.getStringExtra("qr_code").equals("display_QR_code")) {
			mFrameLayout.setVisibility(View.VISIBLE);
			isQrcodePage = true;
			initQrcode();
		}
		// 通过id获取屏幕标题View
		textViewTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
		textViewTitle.setVisibility(View.INVISIBLE);// 默认不显示
		if (isAddDevice) {// 判断当前是否属于添加设备
			button_search.setVisibility(View.VISIBLE);
			textViewTitle.setVisibility(View.VISIBLE);
			// 读取strings.xml 中的相关值
			textViewTitle.setText(MResource.getStringIdByName(this, "mcs_choose_device_type"));
		}
		// When this folder is missing, that fact is recorded in DevelopOptionSingleton, which
		// makes displayHtml load pages from the app assets instead.
		webFolderPath = Environment.getExternalStorageDirectory().getPath() + "/Vimtag_WebView/";
		File file = new File(webFolderPath);
	
		if (file.exists() == false) {
			DevelopOptionSingleton.getInstance().setWebFolderExists(this, false);
			MLog.e("is-not-WebFolderExists", "" + DevelopOptionSingleton.getInstance().getWebFolderExists(this));
		}
		// These two Message objects are created once and reused by the JavaScript bridge for every
		// title or parameter request.
		mainMessage = new Message();
		callbackMessage = new Message();
		button.setOnClickListener(this);
		button_close.setOnClickListener(this);
		// 通过id获取屏幕 webview布局控件。
		mWebView = (WebView) findViewById(MResource.getViewIdByName(this, "hybrid_webview"));
		// 设置水平滚动条不显示
    mWebView.setHorizontalScrollBarEnabled(false);
		// 设置垂直滚动条不显示
    mWebView.setVerticalScrollbarOverlay(false);
		// 设置垂直滚动条不显示
    mWebView.setVerticalScrollBarEnabled(false);
		// Webview content不尝试超出主要布局
    mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		final WebSettings webSettings = mWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
		// 注册供网页js调用的接口
    mWebView.addJavascriptInterface(new JsInterface(this), "McldActivityWebHybrid");
    mWebView.setWebChromeClient(new WebChromeClient());
    myWebViewClient = new MyWebViewClient();
    mWebView.setWebViewClient(myWebViewClient);
    params = mWebView.getLayoutParams();//动态调整webview高度
		/*
		 * 获取语言多国语言支持
		 */
		Locale locale = getResources().getConfiguration().locale;
		// Example: a Chinese locale for China gives "zh-CN", which is sent to the page as
		// "language".
		web_language = locale.getLanguage() + "-" + getResources().getConfiguration().locale.getCountry();
		/**
		 * 允许通过Chrome调试Webview
		 */
		if (Build.VERSION.SDK_INT >= 19) {
			// Debugging is first switched off, and the next block switches it back on only when
			// the app's debuggable flag is set.
			WebView.setWebContentsDebuggingEnabled(false);
		}
		if (Build.VERSION.SDK_INT >= 19) {
			if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}
		// Wi-Fi info is read before displayHtml so that phoneWifiName and gatewayIpS are ready
		// when the page later asks for parameters.
		getPhoneWifiInfo();
		try {
			displayHtml(strHtml);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Session values are copied after displayHtml; they are only read later, when the page
		// calls getUrlJson.
		mShareKey = mApp.mAgent.mShareKey;// mShareKey赋值
		mSid = mApp.mAgent.mSid;// mSid赋值
		// This overwrites the mSrv extra read above with the stored http_url plus "/ccm".
		mSrv = SharedPrefsUtils.getParam(this, "http_url") + "/ccm";// mSrv同步切换http_url
		hfrom_handle = mApp.mAgent.mMcldCallSendMsg.mFromHandle;
	}

	/**
	 * Binds the scanner views and sets the result handler; scanning itself starts in onStart and
	 * onResume.
	 */
	private void initQrcode() {
		// started camera and spot
		MLog.e("initQrcode");
		zXingView = (ZXingView) findViewById(MResource.getViewIdByName(this, "zxingview"));
		scanTag = (TextView) findViewById(MResource.getViewIdByName(this, "scanTag"));
		scanTag.setVisibility(View.GONE);
		zXingView.setResultHandler(new QRCodeView.Delegate() {
			@Override
			public void onScanQRCodeSuccess(String result) {
				playBeepSoundAndVibrate();
				if (result == null) {
					result = "";
				}
				MLog.i("result------>>", result);
				// Any text containing "ID:" or "password:" opens a new page of this activity with
				// isFromCapture set, and that page's onCreate parses the text; any other text
				// shows a toast and scanning restarts.
				if (result.contains("ID:") || result.contains("password:")) {
					MLog.e("startActivityObject-qcode");
					startActivity(new Intent(McldActivityWebHybrid.this, McldActivityWebHybrid.class).putExtra("isFromCapture", true).putExtra("result", result)
		            .putExtra("html_url", "&title=mcs_add_device&htmlName=add_device_html/add_device_input_device_password.html&" + "mode=push&leftButton=back&rightButton=close").putExtra("paramData", deviceSn).putExtra("mSrv", mSrv)
		            .putExtra("jsParam", jsParam).putExtra("mOldLoadweb", mOldLoadweb).putExtra("device_type_imag", device_type_imag));
				} else {
					showToastCustom(MResource.getStringValueByName(McldActivityWebHybrid.this, "mcs_invalid_qrcode"), Toast.LENGTH_SHORT);
					zXingView.startSpot();
				}
			}

			@Override
			public void onScanQRCodeOpenCameraError() {
				MLog.e("ScanQRCode", "open cameraError");
				// A camera failure only reveals the scanTag text view; no retry is attempted.
				scanTag.setVisibility(View.VISIBLE);
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		if (v == button_close) {
			finishAddDevicesOrDevList();
		} else if (v == button) {
			// Leaving the Wi-Fi list page returns result code 2 with the chosen name, which the
			// parent handles in onActivityResult as RESULT_GET_SELECT_WIFI.
			if (mLoadweb.equals("add_device_wifi_list") == true) {
				Intent result = new Intent();
				result.putExtra("wifi_name", wifiName);
				setResult(2, result);
			}
			this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch tests only the result code and ignores requestCode, so any child that
		// finishes with code 2 updates the Wi-Fi name.
		switch (resultCode) {
		case RESULT_GET_SELECT_WIFI:
	    wifiName = data.getStringExtra("wifi_name");
			mWebView.loadUrl("javascript:index.set_wifi_name('" + wifiName + "')");// wifiName被更改
			mWebView.loadUrl("javascript:index.add_device_setting_wifi()");// 还原设置wifi的页面
	    break;
		}
	}

	public void onStart() {
		super.onStart();
		if (isQrcodePage) {
			zXingView.showScanRect();
			zXingView.startSpot();
		}
	}

	public void onResume() {
		super.onResume();
		// The beep is enabled only when the ringer is in normal mode, so silent and vibrate modes
		// keep the scan quiet.
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// initBeepSound creates the player only once; later resumes keep the existing one.
		initBeepSound();
		vibrate = true;
		if (isQrcodePage) {
			zXingView.showScanRect();//resume 后重新启动二维码的扫面
			zXingView.startSpot();
		}
	}

	private static final long VIBRATE_DURATION = 200L;// Audio_Duration
	private static final float BEEP_VOLUME = 0.10f;// Audio_VOLUME
	private boolean playBeep;
	private boolean vibrate;

	public void initBeepSound() {// Audio_SET
		// Nothing is built when playBeep is false or a player already exists; if loading the raw
		// resource fails, mediaPlayer stays null and playBeepSoundAndVibrate skips the sound.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(MResource.getRawIdByName(this, "beep"));
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private MediaPlayer mediaPlayer;

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding on completion lets the next start play the beep from its beginning.
			mediaPlayer.seekTo(0);// media Seek to Location
		}
	};

	public void playBeepSoundAndVibrate() {// Audio_Start
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		// vibrate is set true in onResume and never cleared in this class, so each successful scan
		// vibrates for VIBRATE_DURATION ms.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);// Audio_duration
		}
	}

	/**
	 * Returns to the device list and closes the add-device activities
	 */
	private void finishAddDevicesOrDevList() {
		Intent intent = new Intent();
		intent.setClass(this, FragmentManageActivity.class);//直接进入devicelist
		// Marks the device list for a background refresh and posts onRefreshView through EventBus
		// before navigating.
		mApp.mDevListForceRefresh = true;//后台更新设备
		EventBus.getDefault().post(new SubEvent(), "onRefreshView");
    // CLEAR_TOP removes activities above an existing FragmentManageActivity; McldApp.exit is then
    // called on the application stack this activity joined in onCreate.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除目标activity之上的activity
    startActivity(intent);
    McldApp.getInstance().exit();
	}

	public void getPhoneWifiInfo() {
		// phoneWifiName is reset first so that a stale SSID is not reused when the phone is no
		// longer on Wi-Fi.
		if (phoneWifiName != null)
	    phoneWifiName = null;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// 获取当前正在使用的网络
    NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
    // With no active connected network the method only shows a network error toast; isWifi and
    // gatewayIpS keep their previous values.
    if (null != networkInfo && networkInfo.isConnected()) {//网络连接
    	// Type 1 equals ConnectivityManager.TYPE_WIFI; other connected types only set isWifi to
    	// false and leave the SSID null.
    	if (networkInfo.getType() == 1) {// check wifi
    		isWifi = true;
    		WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    		WifiInfo info = wifi.getConnectionInfo();
    		// Android wraps SSIDs that decode as UTF-8 in double quotes; for example "\"HomeNet\""
    		// becomes HomeNet.
    		if (info.getSSID().startsWith("\"")) {
			    phoneWifiName = info.getSSID().substring(1, info.getSSID().length() - 1);
    		} else {
    			phoneWifiName = info.getSSID();
    		}
    		MLog.e("wifiName="+phoneWifiName);
    		// Android returns the placeholder "<unknown ssid>" when the SSID cannot be read, so it
    		// is treated as no SSID.
    		if ("<unknown ssid>".equals(phoneWifiName))
    			phoneWifiName = null;
    		DhcpInfo di = wifi.getDhcpInfo();
    		// DhcpInfo.gateway stores the first octet in the lowest byte, which is the order
    		// longToip expects.
    		long gatewayIpL = di.gateway;
    		gatewayIpS = longToip(gatewayIpL);
    		MLog.e("gatewayIpS=" + gatewayIpS);
    	} else
    		isWifi = false;
    } else {
    	// 网络没有连接，弹出相应提示
  		showToast(ErrorUtils.getError(this,"err.network"));
    }
	}

	/**
	 * Reads the lowest byte as the first octet; for example 0x0101A8C0 gives 192.168.1.1.
	 */
	public String longToip(long ip) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf((int)(ip&0xFF)));
		sb.append('.');
		sb.append(String.valueOf((int)((ip>>8)&0xFF)));
		sb.append('.');
		sb.append(String.valueOf((int)((ip >> 16) & 0xFF)));
		sb.append('.');
		sb.append(String.valueOf((int)((ip >> 24) & 0xFF)));
		return sb.toString();
	}

	/**
	 * The result argument is not used; the text is read again from the "result" extra. A null
	 * array is treated as an invalid code and only shows a toast; otherwise the first string
	 * becomes deviceSn and an optional second one becomes devicePass.
	 */
	public void obtainScannResult(String result) {
		String resultString = intent.getStringExtra("result");
		scanQRcode(resultString, new McldActivity.OnScanQRcodeListener() {
			@Override
			public void scanComplete(String... strings) {
				if (strings == null) {
					showToast(getString(MResource.getStringIdByName(McldActivityWebHybrid.this, "mcs_invalid_qrcode")) + " :" + resultString);
				} else {
					MLog.e("" + strings);
					deviceSn = strings[0];
					if (strings.length > 1) {
						devicePass = strings[1];
					}
				}
			}
		});
	}

	// 开始声波配网，并轮询局域网直到设备上线
	private void initFunction() {
		MLog.e("initFunction");
		// Only the language part of the locale matters here; the country is not sent in the sound
		// payload.
		Locale locale = getResources().getConfiguration().locale;
		language = locale.getLanguage();
		// Only the last two characters are kept: "en" stays "en", while a three-letter code such
		// as "fil" becomes "il", which is not in lan and so falls back to "en".
		language = language.substring(language.length() - 2);
		boolean isLan = false;
		for (int i = 0; i < lan.length; i++) {
			if (language.equals(lan[i])) {
				isLan = true;
				break;
			}
		}
		if (isLan == false) {
			language = "en";
		}
		// Order matters: wifiParamReady fills jsonParams for mwfc_create, and soundAddWifi encodes
		// language into the sound data, so language must be chosen first.
		wifiParamReady();// Content first
		soundAddWifi();// Play Sound
		MLog.e("jsonParamsWIFICfg2:" + jsonParams);
		// A nonzero create id marks an active configuration, which onDestroy or wifiConnectStop
		// releases through mwfc_destroy.
		mMwfcCreateId = mApp.mAgent.mMEncrypt.mwfc_create(jsonParams);
		// play_voice finds the player already built by soundAddWifi and starts the looping
		// playback thread.
		play_voice();
		// Each message sends one ProbeRequest and schedules the next one 2000 ms later while
		// isCallback stays true. The handler is created on the thread that runs initFunction,
		// which is the main thread when the call comes through startifiConnect.
		RequestLocalServerHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (isCallback) {
					mApp.mAgent_Local.mMEncrypt.set_multicast_callback(callback);
					mApp.mAgent_Local.mMEncrypt.msg_send_multicast("ProbeRequest", getMsg());
					RequestLocalServerHandler.sendEmptyMessageDelayed(0, 2000);//循环调用
					MLog.e("isCallback",isCallback+"");
				}
			}
		};
		// The callback is assigned before the first message is sent below, because the handler
		// registers it again on every probe.
		callback =new MEncrypt.Callback(){	
			@Override
			public int on_msg_multicast(String user, String jvdev) {
				MLog.e("Json localDevlist in CallBack",jvdev);
				String mCallBackSn = null;
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(jvdev);// Json string Object
					mCallBackSn = jsonObject.optString("sn");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MLog.e("sn<-->mSn",mCallBackSn+"<-->"+deviceSn);
				// Serials are compared with all spaces removed; for example " AB 12" matches
				// "AB12". A reply that is not valid JSON leaves mCallBackSn null and is ignored.
				if (mCallBackSn != null && !mCallBackSn.isEmpty()
						&& mCallBackSn.replace(" ","").equals(deviceSn.replace(" ","")) == true) {
					Message message = Message.obtain();
					message.obj = "callback_sn_true";
					MLog.e("message.obj-->", message.obj+"");
					// The match is handed to mHandlerUpdateProgress, so the WebView call happens
					// on that handler's thread rather than inside the multicast callback.
					mHandlerUpdateProgress.sendMessage(message);
					// Clearing isCallback stops the pending probe from scheduling another one.
					isCallback = false;
				} 
				return 0;
			}
		};
		// Sends the first probe immediately; later probes are scheduled by the handler itself.
		RequestLocalServerHandler.sendMessage(Message.obtain());
	}

	Handler playHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
		}
	};

	Handler mHandlerUpdateProgress = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if ("callback_sn_true".equals(msg.obj)){
				// 本地成功
				RequestLocalServerHandler.removeMessages(0);//删除收到sn的信息			
				mWebView.loadUrl("javascript:index.get_connect_router()");// 通知网页已经连接上设备了
				MLog.e("mwfc_destroy:" + mMwfcCreateId);
			}
		};
	};
	Handler RequestLocalServerHandler;
	MEncrypt.Callback callback;
	public Message mainMessage, callbackMessage;// 主线程Callback消息

	// start MCLD_TYPE_LOCAL_COMMAND_ADD_DEV
	private AudioPlayer mAudioPlayer;

	/**
	 * voice_isplay guards against starting a second thread while one is already playing; the
	 * thread calls play repeatedly until stop_voice clears the flag.
	 */
	public void play_voice() {
		if (voice_isplay == false) {
			if (mAudioPlayer == null) {
				soundAddWifi();
			}
			// Playback starts only when the player reports isStop.
			if (mAudioPlayer.isStop) {
				new Thread() {
					public void run() {
						super.run();
						voice_isplay = true;
						while (voice_isplay) {
							mAudioPlayer.play();
						}
					}
				}.start();
			}
		}
	}

	public void stop_voice() {
		// Clearing the flag lets the loop in play_voice exit after its current play call.
		voice_isplay = false;
		if (mAudioPlayer != null)
			mAudioPlayer.stopAudioTrack();
	}

	/**
	 * Builds a new player on each call, so the sound reflects the current serial, SSID, password
	 * and language; isReady is set only when prepare returns true.
	 */
	private void soundAddWifi() {
		mAudioPlayer = new AudioPlayer(playHandler);
		AudioParam audioParam = getAudioParam();// get AudioParam
		mAudioPlayer.setAudioParam(audioParam);
		try {
			mAudioPlayer.setDataSource(getPCMData());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mAudioPlayer.prepare())
			isReady = true;
	}

	public AudioParam getAudioParam() {
		AudioParam audioParam = new AudioParam();
		audioParam.mFrequency = 16000; // 16K
		audioParam.mChannel = 4;
		audioParam.mSampBit = 3;
		return audioParam;
	}

	public byte[] getPCMData() throws JSONException {
		// Payload keys are sn for the serial, s for the SSID, l for the language and p for the
		// password; the SSID and password go through mcld_agent.escapeValue before being placed
		// inside single quotes.
		String json = "{sn:'" + deviceSn + "',s:'" + mcld_agent.escapeValue(phoneWifiName) + "',l:'" + language + "',p:'" + mcld_agent.escapeValue(mWifiPassword) + "'}";
		String mVoids = "{}";// 播放声音协议
		// Custom frequencies are sent only when at least one of them is nonzero, and trans_mode:1
		// is added only when mTransMode is 1; otherwise the options are "{}".
		if (mApp.mVoiceHighFreq != 0 || mApp.mVoiceLowFreq != 0) {
			mVoids = "{freqhigh:" + mApp.mVoiceHighFreq + ",freqlow:" + mApp.mVoiceLowFreq + (mApp.mTransMode == 1 ? ",trans_mode:1" : "") + "}";
		}
		MLog.e("add_Dev_wifiCfg--json", json);
		MLog.e("add_Dev_wifiCfg--mVoids", mVoids);
		String filePath = "sdcard/pcm.txt";
		// mfsk_create writes into this 300 * 1024 = 307200 byte buffer and returns the number of
		// bytes used, or a negative value on failure, in which case null is returned.
		byte[] mVoid = new byte[300 * 1024];// 生成的BYTE[]数组
    int audioSize = mApp.mAgent.mMEncrypt.mfsk_create(mVoids, json, mVoid);// 生成SOUND,失败时返回负数
		if (audioSize < 0) {
			return null;
		}
		byte[] audioByte = new byte[audioSize];// copy the generated audio bytes
		for (int i = 0; i < audioSize; i++) {
			audioByte[i] = mVoid[i];
		}
		// The bytes are written to sdcard/pcm.txt and read back in 1024-byte chunks; the returned
		// array comes from that file, and an I/O failure yields null.
		createSoundWithBytes(audioByte, filePath);// return file
		File file1 = new File(filePath);// Convert to an array of bytes, the bytes of the return
		try {
			FileInputStream inStream = new FileInputStream(file1);
			byte[] buffer = new byte[1024];
    	int len = 0;
    	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    	while ((len = inStream.read(buffer)) != -1) {
    		outStream.write(buffer, 0, len);
    	}
    	byte[] data1 = outStream.toByteArray();
    	outStream.close();
    	inStream.close();
    	return data1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the File object even when writing failed, because exceptions are only logged.
	 */
	public File createSoundWithBytes(byte[] bytes, String outputFile) {
    File file = null;
    BufferedOutputStream bos = null;
    try {
    	file = new File(outputFile);
    	bos = new BufferedOutputStream(new FileOutputStream(file));
    	bos.write(bytes);
    } catch (Exception e) {
    	e.printStackTrace();
    } finally {
    	if (bos != null) {
    		try {
    			bos.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }
    return file;
	}
	// end MCLD_TYPE_LOCAL_COMMAND_ADD_DEV

	public void wifiParamReady() {// wifi 信息输入，wifi密码 sn 语言拼装Json
		String mStr2 = null;
		JSONObject mJsonObj = new JSONObject();
		JSONObject mJsonObj2 = new JSONObject();
		JSONObject mJsonObj3 = new JSONObject();
		try {// building json string
			// Putting a null SSID into a JSONObject removes the key, so optString then yields ""
			// and "s" is never null in the payload.
			mJsonObj2.put("s", phoneWifiName);
			String str2 = mJsonObj2.optString("s").toString();// optString get json string
    	mJsonObj.put("s", str2);
    	mJsonObj.put("sn", deviceSn);
    	mJsonObj.put("l", language);
    	// Spaces are removed from the password before it goes into the content.
    	mJsonObj.put("p", mWifiPassword.replace(" ",""));
    	String str3 = mJsonObj.toString();
    	MLog.e("phoneWifiName-->", phoneWifiName);
    	MLog.e("mWifiPassword-->", mWifiPassword);
    	// The inner object is stored as a string under "content", with the gateway as "dst" and
    	// 1024 * 1000 = 1024000 as "speed"; all spaces are then stripped from the outer string.
    	mJsonObj3.put("content", str3);
    	mJsonObj3.put("dst", gatewayIpS);// destination: gateway
    	mJsonObj3.put("speed", 1024 * 1000);
    	mStr2 = mJsonObj3.toString().replace(" ","");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On a JSONException jsonParams becomes null, and mwfc_create then receives that null.
		jsonParams = mStr2;
	}

	/**
	 * Builds the probe body sent with each ProbeRequest; every field is a constant, so each call
	 * produces the same string.
	 */
	private String getMsg() {// msg get string
		String json = null;			
		JSONObject mJsonObj = new JSONObject();
		try {
			mJsonObj.put("version", 0);
			mJsonObj.put("flag", 0);
			mJsonObj.put("age", 0);
			mJsonObj.put("size", 112);
			mJsonObj.put("check_sum", 0);
			mJsonObj.put("flag_ex", 0);
			mJsonObj.put("from", 0);
			mJsonObj.put("to", 0);
			mJsonObj.put("from_handle", 0);
			mJsonObj.put("to_handle", 0);
			mJsonObj.put("data_base_addr", 0);
			mJsonObj.put("type_magic", 0);
			json = mJsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Stops the sound and the QR code scanner
	 */
	public void onStop() {
		super.onStop();
		// Pairs with onStart and onResume, which restart the scanner and the scan rectangle when
		// the page returns.
		stop_voice();
		if (isQrcodePage) {
			zXingView.stopCamera();
			zXingView.stopSpot();
		}
	}

	/**
	 * Stops the sound and releases the wifi config
	 */
	public void onDestroy() {
		stop_voice();
		mAudioPlayer = null;
		// mwfc_destroy runs here only when initFunction created a configuration and
		// wifiConnectStop has not already released it.
		if (mMwfcCreateId != 0) {
			mApp.mAgent.mMEncrypt.mwfc_destroy();
			MLog.e("mwfc_destroy:" + mMwfcCreateId);
			mMwfcCreateId = 0;
		}
		super.onDestroy();
	}

	/************************** webView content *********************/
	private void displayHtml(String strHtml) throws JSONException {
		// In add-device mode strHtml is a path used as is; otherwise it is a query-like string
		// parsed by its "&key=" markers.
		if (isAddDevice) {// 判断当前是否属于添加设备
			// Assets are used when both developer options are yes or the external folder is
			// missing; otherwise the copy under external storage is loaded.
			if ((DevelopOptionSingleton.getInstance().getmAssignmentSign(mApp) == Mboolean.yes
					&& DevelopOptionSingleton.getInstance().getmWebMobileOrigin(mApp) == Mboolean.yes)
					|| (DevelopOptionSingleton.getInstance().getWebFolderExists(this) == false)) {
				loadUrl = "file:///android_asset/" + strHtml;
			} else {
				loadUrl = "file://" + Environment.getExternalStorageDirectory().getPath() + "/Vimtag_WebView/" + strHtml;
			}
			MLog.e("isAddDevice-loadUrl", loadUrl);
		} else {
			MLog.e("mOldLoadweb-->", mOldLoadweb);
			if (mOldLoadweb.equals("add_device_choose_device_type")) {
      }
			// Example:
			// "&title=mcs_add_device&htmlName=add_device_html/add_device_input_device_password.html&mode=push..."
			// gives the title "mcs_add_device", which is the text between "&title=" and
			// "&htmlName=".
			titleIndex = strHtml.indexOf("&title=");
			htmlNameIndex = strHtml.indexOf("&htmlName=");
			modeIndex = strHtml.indexOf("&mode=");
			typeIndex = strHtml.indexOf("&jsParam=");// value of the about setting
			snIndex = strHtml.indexOf("&sn=");// obtain the value of "sn"
			if (strHtml.equals("")) return;// nothing to load when 'strHtml' is empty
			if (titleIndex != -1)
				title = strHtml.substring(titleIndex + 7, htmlNameIndex);
			if (htmlNameIndex != -1) {
    		if ((DevelopOptionSingleton.getInstance().getmAssignmentSign(mApp) == Mboolean.yes
    				&& DevelopOptionSingleton.getInstance().getmWebMobileOrigin(mApp) == Mboolean.yes)
    				|| (DevelopOptionSingleton.getInstance().getWebFolderExists(this) == false)) {
    			// The page path runs from just after "&htmlName=" (10 characters) to "&mode="; in
    			// the example it is add_device_html/add_device_input_device_password.html.
    			loadUrl = "file:///android_asset/" + strHtml.substring(htmlNameIndex + 10, modeIndex);
    		} else {
    			loadUrl = "file://" + Environment.getExternalStorageDirectory().getPath() + "/Vimtag_WebView/" + strHtml.substring(htmlNameIndex + 10, modeIndex);
    		}
			MLog.e("notAddDevice-loadUrl", loadUrl);
			}
			if (htmlNameIndex != -1 && modeIndex != -1) {
    		// The offset 26 skips "&htmlName=" plus 16 more characters, and -5 drops ".html"; in
    		// the example this yields add_device_input_device_password.
    		loadUrlCall = strHtml.substring(htmlNameIndex + 26, modeIndex - 5);
			}
			if (typeIndex != -1) {
    		// Everything after "&jsParam=" is parsed as a JSON object. Its wifi_password,
    		// device_type and, when present, device_id replace the values taken from the intent; a
    		// missing wifi_password or device_type is only logged.
    		jsParam = strHtml.substring(typeIndex + 9, strHtml.length());
    		JSONTokener jsonParser = new JSONTokener(jsParam);
    		JSONObject person = (JSONObject) jsonParser.nextValue();
    		try {
    			mWifiPassword=person.getString("wifi_password");//获取wifipassword
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		MLog.e("mWifiPassword-jsParam", jsParam);
    		try {
    			device_type_imag = person.getString("device_type");
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		MLog.e("device_type_imag-->", device_type_imag);
    		if (jsParam.indexOf("device_id") != -1) {
    			deviceSn = person.getString("device_id");
    		}
			}
			textViewTitle.setVisibility(View.VISIBLE);// 显示webview首页的Title
			textViewTitle.setText(title);
		}
		MLog.e("mWebView.loadUrl->", loadUrl);
		mWebView.loadUrl(loadUrl);
	}

	/**
	 * 与js交互时用到的方法，在js里直接调用的
	 */
	private class JsInterface {
		private Context mContext;
		/** Instantiate the interface and set the context */
		public JsInterface(Context context) {
			mContext = context;
		}

		/** '选择设备类型'方法;<choose devicesType> */
		@JavascriptInterface
		public void startChooseDevType(String html) {
			// Message 1 makes mHandler show the title supplied by the page.
			mainMessage.what = 1;
			mHandler.sendMessage(mainMessage);
			title = html;
		}

		/** 打开新的页面 */
		@JavascriptInterface
		public void startActivityObject(String qrCode, String url, String imagetaga) {
			if (McldActivityWebHybrid.this.devicePass != "") {
				isEmptyPass = false;
			}
			MLog.e("startActivityObject");
			// The child is started for result with REQUEST_GET_SELECT_WIFI, so a Wi-Fi name it
			// returns arrives in onActivityResult; all the state the next page needs travels as
			// extras.
			startActivityForResult(new Intent(McldActivityWebHybrid.this, McldActivityWebHybrid.class)
    			.putExtra("html_url", url).putExtra("qr_code", qrCode).putExtra("device_type_imag", device_type_imag).
    			putExtra("mSrv", mSrv).putExtra("jsParam", jsParam).putExtra("mOldLoadweb", mOldLoadweb)
    			.putExtra("isEmptyPass", isEmptyPass).putExtra("paramData", deviceSn).putExtra("devicePass", devicePass)
    			.putExtra("wifiName", wifiName).putExtra("www_version",www_version)
    			.putExtra("mWifiPassword", mWifiPassword), REQUEST_GET_SELECT_WIFI);
		}

		/** 'return' button event; <'return'click button down to complete the event> */
		@JavascriptInterface
		public void finishActivity() {
			finish();
		}

		/**
		 * 读取网页传入的 loadweb 与 www_version，并把本地参数传给网页
		 */
		@JavascriptInterface
		public void getUrlJson(String str) {
			// Example: "&loadweb=add_device_wifi_list&www_version=abc" gives mLoadweb
			// "add_device_wifi_list" and www_version "abc"; without the version marker, everything
			// after "&loadweb=" is taken.
			if (str.indexOf("&www_version=") == -1) {
	    	mLoadweb = str.substring(str.indexOf("&loadweb=") + 9);
			} else {
	    	mLoadweb = str.substring(str.indexOf("&loadweb=") + 9, str.indexOf("&www_version="));
	    	www_version = str.substring(str.indexOf("&www_version=") + 13);
			}
			// Message 3 makes mHandler send the parameter JSON back to the page.
			mainMessage.what = 3;
			mHandler.sendMessage(mainMessage);
		}

		/** //get wifi name */
		@JavascriptInterface
		public void getWifiName(String str) {
			// Takes everything after "&wifi="; if the marker is missing, indexOf returns -1 and
			// the string from index 5 onward is kept.
			wifiName = (String) str.substring(str.indexOf("&wifi=") + 6);
		}

		/** 点击'设备列表'返回事件 <'return'devices List> */
		@JavascriptInterface
		public void returnDevicesList() {
			finishAddDevicesOrDevList();
		}

		/** 传递设备密码参数 */
		@JavascriptInterface
		public void setPass(String str) {
			devicePass = str;
		}

		/** <'startifi' function> */
		@JavascriptInterface
		public void startifiConnect() {
			// initFunction is deferred by 1000 ms and posted to mHandler, so it and the handlers
			// it creates run on the main thread.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initFunction();
				}
			}, 1000);
		}

		/** 关闭语音播放 <SoundStop> */
		@JavascriptInterface
		public void soundStop() {
			stop_voice();
		}

		/** 输出网页传入的日志 */
		@JavascriptInterface
		public void test(String remotehtml) {
			MLog.e("url-->>", remotehtml);
		}

		@JavascriptInterface
		public void wifiConnectStop() {
			// Releases the sound configuration and resets the id so that onDestroy does not
			// release it a second time.
			mApp.mAgent.mMEncrypt.mwfc_destroy();
			MLog.e("mwfc_destroy:" + mMwfcCreateId);
			mMwfcCreateId = 0;
			stop_voice();
		}

		/** 普通的 WIFI CONFIG */
		@JavascriptInterface
		public void normalWifiConfig() {
			stop_voice();
		}

		/** 执行播放音乐 */
		@JavascriptInterface
		public void soundSetup() {
			play_voice();
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override// 证书错误时不继续加载
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}
	}

	/**
	 * This method is available after the screen Resume, it is possible to
	 * after the view
	 * <j> obtain the underlying width and height </j>
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);// 当view高度 扫描Height
		WindowManager wm = getWindowManager();
		// The title width is the display width minus the width of the filter layout; for example
		// 1080 - 300 = 780 px.
		textViewTitle.setWidth(wm.getDefaultDisplay().getWidth() - linearLayout.getWidth());
		if (intent.getStringExtra("qr_code") != null && intent.getStringExtra("qr_code").equals("display_QR_code")) {
			// On the scanner page the WebView height is the scanner view height minus the
			// webviewHeight of its scan box.
			params.height = (int) (zXingView.getHeight() - zXingView.mScanBoxView.webviewHeight);
		} else {
			Rect frame = new Rect(); // 当view高度 非扫描Height
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;
			// Example: a display height of 1920, a top bar of 144 and a status bar of 72 give a
			// WebView height of 1704.
			params.height = wm.getDefaultDisplay().getHeight() - mRelativeLayout.getHeight() - statusBarHeight;
		}
	}

	/**
	 * Whether the device shows virtual navigation keys
	 */
	@TargetApi(17)
	public boolean hasSoftKeys(WindowManager windowManager) {
		Display d = windowManager.getDefaultDisplay();
		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		d.getRealMetrics(realDisplayMetrics);
		int realHeight = realDisplayMetrics.heightPixels;
		int realWidth = realDisplayMetrics.widthPixels;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		d.getMetrics(displayMetrics);
		int displayHeight = displayMetrics.heightPixels;
		int displayWidth = displayMetrics.widthPixels;
		// getRealMetrics includes areas such as the navigation bar while getMetrics excludes them;
		// for example real 1080x2340 against 1080x2214 gives true.
		return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
	}
}
