/*
 * Runs the device Wi-Fi provisioning screen. It takes the device SN, gateway, SSID and password
 * from the intent and offers up to three channels, chosen by application flags: a native config
 * session (mwfc_create), an audio tone (mfsk_create, played by AudioPlayer) and a QR code image. A
 * 180-second countdown Timer feeds mHandlerUpdateProgress, which animates the progress dots and
 * shows the retry panel when it reaches zero. Meanwhile a multicast probe repeats every 3 seconds
 * until a reply carries the same SN, which marks the device-to-router stage. A status runnable
 * keeps signing in or adding the device through the agent until the server answers, and cfgSuccess
 * then shows the success panel. onCreate must run initFunction before initView, because initView
 * ends by clicking retry, and that click uses the handlers and runnable built in initFunction.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.DevelopOptionSingleton;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.custom.qrcode.view.QRCodeEncoder;
import com.fenletro.cloud.custom.view.RippleLayout;
import com.fenletro.cloud.custom.view.WifiCfgSeekBar;
import com.fenletro.cloud.utils.AudioParam;
import com.fenletro.cloud.utils.AudioPlayer;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own click and radio-group listener. Flags such as mIsStop, router_cfg,
 * server_cfg and mMwfcCreateId are shared by the main-thread handlers, while progress and
 * isTimerRun are also touched by the Timer thread and voice_isplay by the audio thread.
 */
public class McldActivityWifiCfg extends McldActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	/**
	 * Delay in milliseconds before a device-status query, used both for the first query after
	 * startConfig and for each re-post after a non-final server reply.
	 */
	private final Integer QUERY_STATUS_INTERVAL = 1000;//查询时间间隔设置
	/**
	 * Main-looper handler used only to schedule mRunnableQueryDeviceStatus, so removeCallbacks in
	 * onDestroy clears any pending query.
	 */
	Handler            mHandlerQuery    = new Handler();
	
	Handler RequestLocalServerHandler;
	MEncrypt.Callback callback;
	CheckBox checkbox_voice;
	/**
	 * Remembers whether the sound checkbox was on when the user switched to QR mode, so that
	 * switching back to Wi-Fi mode can tick it again.
	 */
	boolean checkVi=true;
	/**
	 * Lets startConfig call play_voice directly once; on later passes playback starts through the
	 * checkbox listener when setChecked changes its state.
	 */
	boolean fristPlay=true;
	 private AudioPlayer mAudioPlayer;
	 private Button mBack;//返回键控件
	 private String mSn,mWifiName,mWifiPassword;
	 private Timer mSmartWifiCfgTimer;
	RadioButton  dot1_device_to_router_cfg_radio_btn,dot2_device_to_router_cfg_radio_btn,dot3_device_to_router_cfg_radio_btn
		,dot1_router_to_server_cfg_radio_btn,dot2_router_to_server_cfg_radio_btn,dot3_router_to_server_cfg_radio_btn;
	RadioButton  router_cfg_radio_btn,server_cfg_radio_btn;
		/**
		 * Seconds left in the countdown; startConfig resets it to maxProgress, and the Timer
		 * thread decrements it before sending it as msg.what.
		 */
		private int progress;
	 private TextView mTextViewTitle; 
		private WifiCfgSeekBar mRoundProgressBar;
		private TextView wifi_s_text; 
		private LinearLayout time_layout;
		View wifi_cfg_layout,success_layout,success_buttom_layout,rerty_layout,retry_buttom_layout,wifi_or_qr_layout;
		Button network_cfg_btn;
		View voice_cfg_layout;

		/**
		 * Gate read by the Timer task each second; the timer runs for the activity's life but
		 * counts down only while this is true.
		 */
		private boolean isTimerRun = false;
		/**
		 * Set once a multicast reply carries this device's SN; it selects which row of dots
		 * showWiteStatus lights and lets a retry skip straight to the server stage.
		 */
		private boolean router_cfg = false;
		/**
		 * Set by cfgSuccess; from then on onKeyDown swallows the back key.
		 */
		private boolean server_cfg = false;

	 //wifi配置
	View wifi_layout;
	private String gatewayIpS;
	RadioGroup select_radiogroup;
	RadioButton qrcode_cfg_radio_btn;
	private Button wifi_cfg_btn;
	/**
	 * JSON built in initData holding the encoded credentials, the gateway as dst and a send speed;
	 * it is passed to each mwfc_create call and stays null if building it threw.
	 */
	private String jsonParams=null;
	private String mPass;
	Handler mAgentHandlerlogin,mAgentHandlerDevAdd;
	
	//二维码配置
	private ImageView qrImgImageView;
	View qrcode_layout;
	private String contentString;
	TextView qrcode_prompt;
	
	Button qrcode_i_know_btn;
	View qrcode_i_know_layout;
	
	private String mServer = "";
	/**
	 * Nonzero while a native config session from mwfc_create is open; each path that ends the
	 * session calls mwfc_destroy and resets this to 0, so later paths skip the destroy.
	 */
	private int mMwfcCreateId =0;
	
	/**
	 * True once config has succeeded, timed out or the activity is being destroyed; the status
	 * runnable then does nothing, and radio and QR clicks are ignored.
	 */
	private boolean mIsStop=false;
	
	/**
	 * Keeps the 3-second multicast probe loop alive; cleared when the device's SN is seen.
	 */
	private boolean isCallback=true;//本地局域网注册响应包判断是否接收到

	private int COUNT_SECOND = 5;
	private boolean mStyleVimtag = false;
	private boolean     mIsFromSiginin     = false;
	
	/**
	 * Pixel size passed to QRCodeEncoder for the generated image.
	 */
	private int QRIMAGESIZE           =   512;//二维码图片大小
	private boolean mSmartQr = false;
	private boolean mSmartVi = false;
	private boolean mSmartCfg = false;
	/**
	 * True only when AudioPlayer.prepare succeeded; the sound panel and autoplay are used only
	 * then.
	 */
	private boolean isReady = false;//声波是否有效
	
	private boolean isPwInvalid = true;
	private boolean voice_isplay = false;
	/**
	 * Makes the QR explanation overlay appear only on the first tap of the QR radio button.
	 */
	private boolean isopen_tag = true;

	/**
	 * Countdown length in seconds and maximum of the progress bar.
	 */
	private int maxProgress = 180;
	private RippleLayout ripplelayout;
	
	/**
	 * Pixels per remaining second, used to place the countdown label over the bar.
	 */
	private double mDensity;
	private double screenwidth;
	private ImageButton buttonClose;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//禁止屏幕暗下来
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(MResource.getLayoutIdByName(this, "activity_wifi_cfg"));
        Locale lc = McldActivityWifiCfg.this.getResources().getConfiguration().locale; 
        language = lc.getLanguage();
        // Keeps only the last two letters of the locale language. For example "zh" stays "zh",
        // while a three-letter code such as "fil" becomes "il"; the loop below then falls back to
        // "en" for anything not in lan.
        language=language.substring(language.length()-2);
        boolean isLan = false;
		for(int i = 0; i < lan.length; i ++){
			if(language.equals(lan[i])){
				isLan = true;
				break;
			}
		}
		if(!isLan){
			language = "en";
		}
		// Order matters: initFunction creates the handlers, multicast callback and query runnable
		// that startConfig uses, and initData fills the SN, credentials and jsonParams that
		// initView's QR and sound setup read before initView triggers the first startConfig.
		initFunction();
		initData();
		initView();
	}
	private void initData(){
		Intent intent = getIntent();
		
		mSn = intent.getStringExtra("sn");
		MLog.e( "mSn:"+mSn);
		 gatewayIpS = intent.getStringExtra("gateWay");
		 mWifiName = intent.getStringExtra("wifiName");
		 mWifiPassword = intent.getStringExtra("wifiPass");
		 mIsFromSiginin     = intent.getBooleanExtra("fromsiginin", false);
		
		 // The three channel flags come from the application object, not the intent, and decide
		 // which panels initView shows.
		 mSmartVi = mApp.mSmartVi;
		 mSmartQr = mApp.mSmartQr;
		 mSmartCfg = mApp.mSmartWifiCfg;
		MLog.e("add_Dev_wifiCfg--mSmartVi", String.valueOf(mSmartVi));
		MLog.e("add_Dev_wifiCfg--mSmartQr", String.valueOf(mSmartQr));
		MLog.e("add_Dev_wifiCfg--mSmartCfg", String.valueOf(mSmartCfg));

		
		// mPass stays null when the extra is absent; it is forwarded to sign-in and to the
		// following screens.
		if(intent.getStringExtra("pass")!=null){
			mPass  = intent.getStringExtra("pass");
		}
		MLog.e("ConnectNetwork_misFromSiginins= "+mIsFromSiginin);

		
		String mStr2 = null;
		
		JSONObject mJsonObj2 = null;
		JSONObject mJsonObj = null;
		JSONObject mJsonObj3 = null;
		mJsonObj = new JSONObject(); 
		mJsonObj2 = new JSONObject(); 
		mJsonObj3 = new JSONObject();
		
		try {
							
			// Passing the SSID through a JSONObject and optString turns a null name into an empty
			// string, so the inner object always gets an "s" key.
			mJsonObj2.put("s", mWifiName);
			String s  = mJsonObj2.optString("s").toString();
			mJsonObj.put("s", s);

			mJsonObj.put("sn", mSn);
			
			mJsonObj.put("l", language);
			
			mJsonObj.put("p", mWifiPassword);
			// The inner object is serialized and nested as the string "content", so the native
			// side receives the credentials as text inside the outer JSON.
			String p  = mJsonObj.toString();
			
			
			//command.content
			mJsonObj3.put("content", p);
			//command.dst
			mJsonObj3.put("dst", gatewayIpS);
			
			// The speed comes from developer options only when the assignment flag is yes;
			// otherwise 1024*1000*1 = 1024000 is used.
			mJsonObj3.put("speed",DevelopOptionSingleton.getInstance().getmAssignmentSign(McldActivityWifiCfg.this) == Mboolean.yes ? DevelopOptionSingleton.getInstance().getWifiConfigSpeed(McldActivityWifiCfg.this): 1024*1000*1);
			mStr2 = mJsonObj3.toString();
					
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		
		jsonParams = mStr2;
		
		// Style flag read from a string resource with default "false"; it only affects where the
		// close button navigates.
		String value = MResource.getStringValueByName(this, "mcs_style_vimtag", "false");
		if(value.equals("true")){
			mStyleVimtag = true;
		}
        buttonClose = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_close"));
        buttonClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intnet = new Intent();
				// Close returns to sign-in only for the non-vimtag style launched from sign-in,
				// otherwise to the main fragment screen; CLEAR_TOP drops the activities above the
				// target.
				if (!mStyleVimtag && mIsFromSiginin) {
					intnet.setClass(McldActivityWifiCfg.this, McldActivitySignIn.class);
				}else {
					intnet.setClass(McldActivityWifiCfg.this, FragmentManageActivity.class);
				}
				intnet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(intnet);
			}
		});

	}

	 private void initView(){
			screenwidth = getResources().getDisplayMetrics().widthPixels;   
			// Track width is the screen width minus 110 dp, divided over 180 seconds. At 1080 px
			// and density 3 this gives (1080-330)/180, about 4.17 px per second.
			mDensity = (screenwidth - dip2px(this,110))/maxProgress;
	        mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));	        
	        mTextViewTitle.setText(MResource.getStringValueByName(this, "mcs_wifi_intelligent_configuration"));

	        
	        

			//二维码配置
			 qrImgImageView = (ImageView) findViewById(MResource.getViewIdByName(this, "code_imageView"));
			 time_layout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "time_layout"));
			 qrcode_layout = findViewById(MResource.getViewIdByName(this, "qrcode_layout"));
			 qrcode_prompt = (TextView) findViewById(MResource.getViewIdByName(this, "qrcode_prompt"));
			 wifi_layout = findViewById(MResource.getViewIdByName(this, "wifi_layout"));
			 voice_cfg_layout = findViewById(MResource.getViewIdByName(this, "voice_cfg_layout"));
			 wifi_s_text= (TextView) findViewById(MResource.getViewIdByName(this, "wifi_s_text"));
			 wifi_or_qr_layout= findViewById(MResource.getViewIdByName(this, "wifi_or_qr_layout"));
			 success_layout= findViewById(MResource.getViewIdByName(this, "success_layout"));
			 success_buttom_layout= findViewById(MResource.getViewIdByName(this, "success_buttom_layout"));
			 rerty_layout= findViewById(MResource.getViewIdByName(this, "rerty_layout"));
			 retry_buttom_layout= findViewById(MResource.getViewIdByName(this, "retry_buttom_layout"));
			
			    			 
			wifi_cfg_layout= findViewById(MResource.getViewIdByName(this, "wifi_cfg_layout"));
			network_cfg_btn = (Button) findViewById(MResource.getViewIdByName(this, "network_cfg_btn"));
	
			select_radiogroup = (RadioGroup) findViewById(MResource.getViewIdByName(this, "select_radiogroup"));
			qrcode_cfg_radio_btn = (RadioButton) findViewById(MResource.getViewIdByName(this, "qrcode_cfg_radio_btn"));
			
			qrcode_i_know_layout = findViewById(MResource.getViewIdByName(this, "qrcode_i_know_layout"));
			qrcode_i_know_btn = (Button)findViewById(MResource.getViewIdByName(this, "qrcode_i_know_btn"));
			checkbox_voice = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_voice"));
			
			dot1_device_to_router_cfg_radio_btn = (RadioButton)findViewById(MResource.getViewIdByName(this, "dot1_device_to_router_cfg_radio_btn"));
			dot2_device_to_router_cfg_radio_btn = (RadioButton)findViewById(MResource.getViewIdByName(this, "dot2_device_to_router_cfg_radio_btn"));
			dot3_device_to_router_cfg_radio_btn = (RadioButton)findViewById(MResource.getViewIdByName(this, "dot3_device_to_router_cfg_radio_btn"));
			
			dot1_router_to_server_cfg_radio_btn = (RadioButton)findViewById(MResource.getViewIdByName(this, "dot1_router_to_server_cfg_radio_btn"));
			dot2_router_to_server_cfg_radio_btn = (RadioButton)findViewById(MResource.getViewIdByName(this, "dot2_router_to_server_cfg_radio_btn"));
			dot3_router_to_server_cfg_radio_btn = (RadioButton)findViewById(MResource.getViewIdByName(this, "dot3_router_to_server_cfg_radio_btn"));
			
			router_cfg_radio_btn= (RadioButton)findViewById(MResource.getViewIdByName(this, "router_cfg_radio_btn"));
			server_cfg_radio_btn= (RadioButton)findViewById(MResource.getViewIdByName(this, "server_cfg_radio_btn"));
		

			mRoundProgressBar = (WifiCfgSeekBar) findViewById(MResource.getViewIdByName(this, "horizontalProgressBar"));
			mRoundProgressBar.setMax(maxProgress);
			
			qrcode_i_know_btn.setOnClickListener(this);
			select_radiogroup.setOnCheckedChangeListener(this);
			
			rerty_layout.setOnClickListener(this);
			network_cfg_btn.setOnClickListener(this);
			wifi_cfg_layout.setVisibility(View.VISIBLE);
			qrcode_i_know_layout.setVisibility(View.GONE);
			if (mSmartCfg) {
				wifi_layout.setVisibility(View.VISIBLE);
			}else {
				wifi_layout.setVisibility(View.GONE);
			}

      if (mSmartQr) {
    	  //生成二维码
			codeAddWifi();
			if ((!mSmartCfg) && (!mSmartVi)) {//当声波和自动配置都不开放时，直接使用二维码
				qrcode_layout.setVisibility(View.VISIBLE);
			}
		}
      // The radio group appears only when QR and at least one other channel are both enabled; only
      // then is the QR radio click wired to show the overlay.
      if (mSmartQr && (mSmartCfg||mSmartVi)) {
			select_radiogroup.setVisibility(View.VISIBLE);
			qrcode_cfg_radio_btn.setOnClickListener(this);
		}else {
			select_radiogroup.setVisibility(View.GONE);
		}
      if (mSmartVi == true) {
    	  voice_cfg_layout.setVisibility(View.VISIBLE);
    	  // Audio is prepared here, so isReady is known before startConfig decides whether to show
    	  // the sound panel.
    	  soundAddWifi();
    	  checkbox_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Programmatic setChecked calls elsewhere also land in this listener, which is how
				// timeout, success and the QR switch stop the tone.
				if (isChecked) {
					//开启声波播放声音信号
					play_voice();
				}else {
					//关闭声波播放声音信号
					stop_voice();
				}
			}
		});
	}else {
		voice_cfg_layout.setVisibility(View.GONE);
	}
      
      
      mBack = (Button) findViewById(MResource.getViewIdByName(McldActivityWifiCfg.this, "button_back"));
      mBack.setOnClickListener(mBackListener);
      
        wifi_cfg_btn = (Button) findViewById(MResource.getViewIdByName(this, "wifi_cfg_btn"));
  		wifi_cfg_btn.setOnClickListener(this);
	
		// A single Timer ticks every 1000 ms starting now; ticks are dropped while isTimerRun is
		// false, and progress is decremented before sending, so after a reset to 180 the first
		// tick carries 179.
		mSmartWifiCfgTimer = new Timer();
        mSmartWifiCfgTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(isTimerRun){
					mHandlerUpdateProgress.sendEmptyMessage(--progress);			
				}
			}
		}, 0, 1000);
        mRoundProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				MLog.e("progress","progress");

				wifi_s_text.setVisibility(View.VISIBLE);
				// The label position uses the seek bar's current progress times mDensity as left
				// margin, so the "Ns" text follows the thumb.
				int seekbar_width=seekBar.getProgress();
		        LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                    LinearLayout.LayoutParams.WRAP_CONTENT);

		        linearParams1.leftMargin = (int) (seekbar_width*mDensity);
		        wifi_s_text.setLayoutParams(linearParams1);
				wifi_s_text.setText(""+seekbar_width+"s");
			}
		});
		// Simulated click on the retry area goes through onClick to startConfig and begins the
		// first configuration pass.
		rerty_layout.performClick();
	}

		/**
		 * Choosing Wi-Fi reopens the native session when auto config is enabled and restores the
		 * sound checkbox; choosing QR closes the session, saves the checkbox state in checkVi and
		 * silences the tone. Both are ignored once mIsStop is set.
		 */
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			if (group == select_radiogroup) {
				if (checkedId == MResource.getViewIdByName(this, "wifi_cfg_radio_btn")) {
					if (!mIsStop) {
						qrcode_layout.setVisibility(View.GONE);
						wifi_layout.setVisibility(View.VISIBLE);
						wifi_s_text.setVisibility(View.VISIBLE);
						if (mSmartCfg) {
							if (mSmartCfg) {
								mMwfcCreateId =mApp.mAgent.mMEncrypt.mwfc_create(jsonParams);
							}
							MLog.e( "mMwfcCreateId="+mMwfcCreateId);
						}
						// The prompt is hidden only during the device-to-router stage; after that
						// it carries the connect-server message.
						if(!router_cfg){
							qrcode_prompt.setVisibility(View.GONE);
						}
						if (!router_cfg && mSmartVi && isReady) {
							if (checkbox_voice != null) {
								voice_cfg_layout.setVisibility(View.VISIBLE);
								if (checkVi) {
									checkbox_voice.setChecked(checkVi);
								}
							}
						}
						
					}
					
				}else if (checkedId == MResource.getViewIdByName(this, "qrcode_cfg_radio_btn")) {
					if (!mIsStop) {
						qrcode_layout.setVisibility(View.VISIBLE);
						wifi_layout.setVisibility(View.GONE);
						// The native session is closed while QR is selected and is reopened when
						// Wi-Fi is chosen again.
						if (mMwfcCreateId != 0) {
							mApp.mAgent.mMEncrypt.mwfc_destroy();
							MLog.e( "mwfc_destroy:"+ mMwfcCreateId);
							mMwfcCreateId = 0;
						}
						voice_cfg_layout.setVisibility(View.GONE);
						qrcode_prompt.setVisibility(View.VISIBLE);
						if (checkbox_voice != null) {
							// Saving before clearing matters, because clearing fires the checkbox
							// listener, which stops playback.
							checkVi = checkbox_voice.isChecked();
							checkbox_voice.setChecked(false);
						}
						
					}
				}
			}
			
			
		}
	@Override
	public void onClick(View v) {
		if (v == network_cfg_btn) {
			Intent intent = null;
			// Opens the offline add wizard; the mSmartSn extra carries the sound flag mSmartVi.
			intent = createIntent(McldActivityWizardAddDevOffline.class).putExtra("sn", mSn)
			.putExtra("pass", mPass)
			.putExtra("networktype", true)
			.putExtra("fromsiginin", mIsFromSiginin)
			.putExtra("mSmartQr", mSmartQr)
			.putExtra("mSmartSn", mSmartVi);
			startActivity(intent);
		}
		else if (v == rerty_layout) {
			startConfig();
		}
		else if (v == wifi_cfg_btn){
			startSuccessIntent();
		}
		else if (v==qrcode_cfg_radio_btn) {
			// Shows the QR explanation overlay only on the first QR tap while config is still
			// running; qrcode_i_know_btn hides it.
			if (isopen_tag) {
				if (!mIsStop) {
					qrcode_i_know_layout.setVisibility(View.VISIBLE);
					isopen_tag = false;
				}
			}
			
		}
		else if (v==qrcode_i_know_btn) {
			qrcode_i_know_layout.setVisibility(View.GONE);
		}

	}
	 /**
	  * Returns to sign-in when launched from there, otherwise to the SN wizard, passing sn, pass
	  * and fromwificfg=true; CLEAR_TOP reuses an existing target in the stack.
	  */
	 public void startSuccessIntent(){
			Intent intent = new Intent();

				if (mIsFromSiginin){
					intent.setClass(McldActivityWifiCfg.this, McldActivitySignIn.class);
				}else {
					intent.setClass(McldActivityWifiCfg.this, McldActivityWizardAddDevSn.class);
				}
				
				intent.putExtra("sn", mSn).putExtra("fromwificfg", true).putExtra("pass", mPass);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

	 }
	 /**
	  * Resets the UI to the configuring state and restarts every parallel mechanism: countdown,
	  * native session, multicast probe and status query. It runs on each retry click, including
	  * the automatic first one.
	  */
	 public void startConfig(){
			wifi_cfg_layout.setVisibility(View.VISIBLE);
			// With the radio group visible, the checked radio picks the QR or the Wi-Fi panel;
			// otherwise the enabled flags pick it.
			if (select_radiogroup.getVisibility()==View.VISIBLE) {
				if (qrcode_cfg_radio_btn.isChecked()) {
					wifi_layout.setVisibility(View.GONE);
					qrcode_layout.setVisibility(View.VISIBLE);
					qrcode_prompt.setVisibility(View.VISIBLE);
					qrcode_prompt.setText(MResource.getStringValueByName(this, "mcs_qrcode_prompt_detail"));
				}else {
					wifi_layout.setVisibility(View.VISIBLE);
					wifi_s_text.setVisibility(View.VISIBLE);
					qrcode_layout.setVisibility(View.GONE);
					
					if (mSmartVi && isReady) {	
						if (checkbox_voice != null) {
							voice_cfg_layout.setVisibility(View.VISIBLE);
								qrcode_prompt.setVisibility(View.GONE);
								checkbox_voice.setChecked(true);
								// setChecked(true) above already fires play_voice through the
								// listener when the state changes; the direct call on the first
								// pass is harmless because play_voice returns early while playing.
								if (fristPlay== true) {
									play_voice();
									fristPlay= false;
								}
						}
					}
				}
				
			}
			else {
				// With no channel enabled, no panel is made visible.
				if ((!mSmartCfg) && (!mSmartVi) && (!mSmartQr)) {
				}else if (mSmartCfg || mSmartVi) {
					wifi_layout.setVisibility(View.VISIBLE);
					wifi_s_text.setVisibility(View.VISIBLE);
					if (mSmartVi && isReady) {
						if (checkbox_voice != null) {
							voice_cfg_layout.setVisibility(View.VISIBLE);
							qrcode_prompt.setVisibility(View.GONE);
							checkbox_voice.setChecked(true);
							if (fristPlay== true) {
								play_voice();
								fristPlay= false;
							}	
						}
					}					
				}else if (mSmartQr) {//当声波和自动配置都不开放时，直接使用二维码
					qrcode_layout.setVisibility(View.VISIBLE);
					qrcode_prompt.setVisibility(View.VISIBLE);
					qrcode_prompt.setText(MResource.getStringValueByName(this, "mcs_qrcode_prompt_detail"));
				}
				
			}

			if (select_radiogroup.getVisibility()==View.VISIBLE) {
				select_radiogroup.setEnabled(true);
			}
			retry_buttom_layout.setVisibility(View.GONE);
			rerty_layout.setVisibility(View.GONE);
			
			success_layout.setVisibility(View.GONE);
			success_buttom_layout.setVisibility(View.GONE);
			//回复进度条
			progress = maxProgress;
			mRoundProgressBar.setProgress(progress);
			//时间文字跟随进度条位置
			LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams1.leftMargin = (int) (maxProgress*mDensity);
            wifi_s_text.setLayoutParams(linearParams1);
			wifi_s_text.setText(""+maxProgress+"s");
			// mIsStop must be cleared before the query is posted, or the runnable would do
			// nothing.
			mIsStop= false;
			isTimerRun = true;
			
			// Opens a fresh native session with jsonParams for this pass; the id is kept so that
			// router contact, timeout or destroy can close it.
			if (mSmartCfg) {
				mMwfcCreateId =mApp.mAgent.mMEncrypt.mwfc_create(jsonParams);
			}
			// Starts the probe loop. This message has what 0, like the delayed re-sends, so
			// removeMessages(0) stops the whole loop.
			RequestLocalServerHandler.sendMessage(Message.obtain());
			MLog.e( "mMwfcCreateId="+mMwfcCreateId);
			//1s后开始查询设备状态
			mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
			// On a retry after the device already answered, isCallback is false and probes do
			// nothing, so posting the callback message here moves the UI straight to the server
			// stage.
			if (router_cfg) {//手机到设备状态已经实现，则可以直接响应到下一步
				//路由成功
				Message msg = Message.obtain();
				msg.obj = "callback_sn_true";
				mHandlerUpdateProgress.sendMessage(msg);
				isCallback=false;
			}
	}
		 /**
	      * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	      */
	     private int dptopx(Context context, float dp) {
	        // Rounds by adding 0.5 before truncating, e.g. 110 dp at density 3.0 gives 330.5, then
	        // 330.
	        final float scale = context.getResources().getDisplayMetrics().density;
	        return (int) (dp * scale + 0.5f);
	    }
		Handler handler;
		/**
		 * Builds the player with the no-op handler and the generated PCM data; isReady becomes
		 * true only if prepare succeeds.
		 */
		private void soundAddWifi(){
	        mAudioPlayer = new AudioPlayer(handler);
	        AudioParam audioParam = getAudioParam();
	        mAudioPlayer.setAudioParam(audioParam);
	        try {
				mAudioPlayer.setDataSource(getPCMData());
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        if(mAudioPlayer.prepare()){
		        isReady=true;
		        
		    }
		}
	    /**
	     * Starts one background thread that replays the tone back to back while voice_isplay
	     * holds; the flag is set before the thread starts, so a second call returns early instead
	     * of starting another thread.
	     */
	    public void play_voice() {
	    	if (voice_isplay == false ) {
	    		// The player is created on demand if onDestroy or a failed setup left it null.
	    		if(mAudioPlayer==null){
	    			soundAddWifi();
	    		}
	    		if(mAudioPlayer.isStop){
	    			voice_isplay = true;
	    			new Thread(){
	        	 		@Override
	        	 			public void run() {
	        				super.run();
	        				while (voice_isplay) {
        					mAudioPlayer.play();
	        				}
	        			}
	        	 	}.start();
	    		}
			}
		}
	    
	    public void stop_voice() {
	    	// Clearing the flag ends the playback loop once the current play returns;
	    	// stopAudioTrack stops the sound already playing.
	    	voice_isplay = false;
	    	if (mAudioPlayer!=null) {
	    		mAudioPlayer.stopAudioTrack();
			}
		}
	    /**
	     * Builds the credentials as text with single-quoted keys and values escaped by
	     * mcld_agent.escapeValue. It then has mfsk_create render them as audio into a 1024*300 =
	     * 307200 byte buffer, copies the returned length, writes it to pcm.txt in the cache dir
	     * and reads it back as the data source.
	     */
	    public byte[] getPCMData() throws JSONException{
	    	
	    	String json = "{sn:'"+mSn+"',s:'"+mcld_agent.escapeValue(mWifiName)+"',l:'"+language+"',p:'"+mcld_agent.escapeValue(mWifiPassword)+"'}";
	    	
	    	String mVoids = "{}";
	    	// Frequency options are sent only when either frequency is nonzero, with trans_mode:1
	    	// added only when mTransMode is 1; otherwise the options are "{}".
	    	if (mApp.mVoiceHighFreq != 0 || mApp.mVoiceLowFreq != 0) {
				 mVoids = "{freqhigh:"+mApp.mVoiceHighFreq+",freqlow:"+mApp.mVoiceLowFreq+(mApp.mTransMode==1 ? ",trans_mode:1" : "")+"}";
			}
	    	MLog.e("add_Dev_wifiCfg--mVoids", mVoids);
			byte[] app_ret_buffer=new byte[1024*300];
			int AUDIO_SIZE = mApp.mAgent.mMEncrypt.mfsk_create(mVoids, json, app_ret_buffer);
			final int dataSize  = AUDIO_SIZE;
	    	// A negative size from mfsk_create is treated as failure and returns null.
	    	if (dataSize < 0) {
	    		return null;
	    	}
	    	final byte[] app_pcm_decode_buffer = new byte[dataSize];
	    	for(int i=0;i<dataSize;i++){
	    		app_pcm_decode_buffer[i] = app_ret_buffer[i];
			}
	    	String amr_pcm_decode_path=new File(getCacheDir(), "pcm.txt").getPath();
			createSoundWithBytes(app_pcm_decode_buffer,amr_pcm_decode_path);
			File pcm = new File(amr_pcm_decode_path);

			byte[] input = null;
			/**
			 * 读取保存的pcm文件
			 */
			try {
				FileInputStream inputStream;
				inputStream = new FileInputStream(pcm);
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				int n;
				// Reads the cached file in 1 KB chunks until end of stream; input stays null if
				// opening or reading fails.
				while ((n = inputStream.read(buffer)) != -1) {
					byteArrayOutputStream.write(buffer, 0, n);
				}
				input = byteArrayOutputStream.toByteArray();
				byteArrayOutputStream.close();
				inputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return input;
		}
	    /**
	     * Writes the bytes to destFilePath, replacing any earlier content; exceptions are only
	     * printed, and the File object is returned even when the write failed.
	     */
	    public File createSoundWithBytes(byte[] audioBytes, String destFilePath) {
			BufferedOutputStream bos = null;
			File file = null;

			try {
				file = new File(destFilePath);
				bos = new BufferedOutputStream(new FileOutputStream(file));
				bos.write(audioBytes);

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
	    
	    /**
	     * Fixed playback settings handed to AudioPlayer for the generated tone.
	     */
	    public AudioParam getAudioParam(){
	    	AudioParam audioParam = new AudioParam();
	    	audioParam.mFrequency = 16000;
	    	audioParam.mChannel = 4;
	    	audioParam.mSampBit = 2;
	    	return audioParam;
	    }
	    

	/**
	 * Encodes the same fields as the sound payload, but through JSONObject, so JSON escaping is
	 * applied. The bitmap is delivered through the Delegate, and a null bitmap leaves the image
	 * view unchanged.
	 */
	private void codeAddWifi() {
		JSONObject mJsonObj2 = null;
        JSONObject mJsonObj = null;
        mJsonObj = new JSONObject();
        mJsonObj2 = new JSONObject();
        String s  = null;
        String p  = null;
        try {
			mJsonObj.put("s", mWifiName);
			s = mJsonObj.optString("s").toString();
			mJsonObj2.put("s", s);
			mJsonObj2.put("p", mWifiPassword);
			mJsonObj2.put("l", language);
			mJsonObj2.put("sn", mSn);
			p  = mJsonObj2.toString();
			
                contentString = p;
            if (!contentString.equals("")) {
                QRCodeEncoder.encodeQRCode(contentString, QRIMAGESIZE, new QRCodeEncoder.Delegate() {
                    @Override
                    public void onEncodeQRCodeSuccess(Bitmap bitmap) {
                        if (bitmap != null) {
                            qrImgImageView.setImageBitmap(bitmap);

                        }
                    }

                    @Override
                    public void onEncodeQRCodeFailure() {
                        MLog.e("QRCodeEncoder", "create qrcode fail");

                    }
                });

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
		
	}
	/*
	 * cfg配置完成
	 */
	private void cfgSuccess() {
		if(mSmartWifiCfgTimer != null){
			mSmartWifiCfgTimer.cancel();
					
		} 
	server_cfg=true;
	RequestLocalServerHandler.removeMessages(0);
	select_radiogroup.setVisibility(View.GONE);
	buttonClose.setVisibility(View.GONE);
	qrcode_prompt.setVisibility(View.GONE);
	voice_cfg_layout.setVisibility(View.GONE);;
	wifi_cfg_layout.setVisibility(View.GONE);
	wifi_layout.setVisibility(View.GONE);
	qrcode_layout.setVisibility(View.GONE);
	rerty_layout.setVisibility(View.GONE);
	retry_buttom_layout.setVisibility(View.GONE);
	success_layout.setVisibility(View.VISIBLE);
	success_buttom_layout.setVisibility(View.VISIBLE);
	mBack.setVisibility(View.GONE);
	if (checkbox_voice != null) {
		checkbox_voice.setChecked(false);
	}
	mIsStop = true;
	
	}

	/**
	 * 配置成功后屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After success only the back key is consumed; other keys go to the default handling.
		if (server_cfg) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return true;

			default:
				break;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	@Override
    public void onDestroy() {
        // Setting mIsStop first means a server reply arriving after removeCallbacks, which
        // re-posts the query, finds the runnable stopped.
        mIsStop = true;
        stop_voice();
        mAudioPlayer = null;
        if (mMwfcCreateId != 0) {
			mApp.mAgent.mMEncrypt.mwfc_destroy();
			MLog.e( "mwfc_destroy:"+ mMwfcCreateId);
			mMwfcCreateId = 0;
		}
        mHandlerQuery.removeCallbacks(mRunnableQueryDeviceStatus);
        RequestLocalServerHandler.removeMessages(0);
        // Cancel stops further ticks, purge drops the cancelled task, and nulling prevents reuse.
        if (mSmartWifiCfgTimer != null) {
			mSmartWifiCfgTimer.cancel();
			mSmartWifiCfgTimer.purge();
			mSmartWifiCfgTimer = null;
		}
        super.onDestroy();
    }

/**	 
	  * 组播探测消息头
	 * @return
	 */
	private String getMsg() {
		JSONObject mJsonObj = null;
		mJsonObj = new JSONObject();
		String mStr = null;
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
				mStr = mJsonObj.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return mStr;
	}
    
    /**
     * Handles two kinds of messages: timer ticks carrying remaining seconds in what, and
     * "callback_sn_true" in obj with what 0. The obj test must come first, or that what 0 would
     * fall into the timeout branch.
     */
    Handler mHandlerUpdateProgress = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 int mProgress = msg.what;
			 if ("callback_sn_true".equals(msg.obj)) {
				 // Called while router_cfg is still false, so it fills the device-to-router dots;
				 // after the flag flips, later ticks drive the router-to-server row.
				 showWiteStatus(router_cfg,true,true,true);
					router_cfg=true;
					router_cfg_radio_btn.setChecked(router_cfg);
					RequestLocalServerHandler.removeMessages(0);
					// The native session is closed once the device has reached the router.
					if (mMwfcCreateId != 0) {
						mApp.mAgent.mMEncrypt.mwfc_destroy();
						MLog.e( "mwfc_destroy:"+ mMwfcCreateId);
						mMwfcCreateId = 0;
					}
					if (checkbox_voice != null) {
						checkbox_voice.setChecked(false);
					}
					// qrcode_prompt is reused for the connect-server message.
					qrcode_prompt.setVisibility(View.VISIBLE);
					qrcode_prompt.setText(MResource.getStringValueByName(McldActivityWifiCfg.this, "mcs_connect_server_prompt"));
					voice_cfg_layout.setVisibility(View.GONE);
				} else {
        	if (mProgress > 0) {
        		wifi_s_text.setText(""+mProgress+"s");
        		mRoundProgressBar.setProgress(progress);
        		if(server_cfg){
        			showWiteStatus(router_cfg,true,true,true);
        			server_cfg_radio_btn.setChecked(true);
        		}else{
	        		// The dots cycle every 4 seconds. For example 179 % 4 = 3 lights the first
	        		// dot, 178 lights two, 177 all three and 176 none.
	        		switch ((mProgress)%4) {
					case 0:
						showWiteStatus(router_cfg,false,false,false);
						break;
					case 1:
						showWiteStatus(router_cfg,true,true,true);
						break;
					case 2:
						showWiteStatus(router_cfg,true,true,false);
						break;
					case 3:
						showWiteStatus(router_cfg,true,false,false);
						break;
					default:
						break;
					}
        		}
			}else {
				// Timeout at zero stops the probe loop, countdown, status query, native session
				// and tone, then shows only the retry panels.
				RequestLocalServerHandler.removeMessages(0);
			isTimerRun = false;//停止倒计时
			
			mIsStop= true;
			if (mMwfcCreateId != 0) {
				mApp.mAgent.mMEncrypt.mwfc_destroy();
				MLog.e( "mwfc_destroy:"+ mMwfcCreateId);
				mMwfcCreateId = 0;
			}
			if (checkbox_voice != null) {
				checkbox_voice.setChecked(false);
			}
			rerty_layout.setVisibility(View.VISIBLE);
			retry_buttom_layout.setVisibility(View.VISIBLE);
			
			if (select_radiogroup.getVisibility()==View.VISIBLE) {
				// The radio group is disabled while retry is shown; startConfig enables it again.
				select_radiogroup.setEnabled(false);
			}
			voice_cfg_layout.setVisibility(View.GONE);
			wifi_cfg_layout.setVisibility(View.GONE);
			wifi_layout.setVisibility(View.GONE);
			qrcode_layout.setVisibility(View.GONE);
			qrcode_prompt.setVisibility(View.GONE);
			
			success_layout.setVisibility(View.GONE);
			success_buttom_layout.setVisibility(View.GONE);
				}
			}
		 }
    };
    //0 无点亮
    //1 三个点全亮
    //2 前两个点亮
    //3 第一个点亮
    public void  showWiteStatus(boolean router_cfg,boolean one,boolean two,boolean three){
    	if (!router_cfg) {
        	dot1_device_to_router_cfg_radio_btn.setChecked(one);
    		dot2_device_to_router_cfg_radio_btn.setChecked(two);
    		dot3_device_to_router_cfg_radio_btn.setChecked(three);
		}else{
			dot1_router_to_server_cfg_radio_btn.setChecked(one);
    		dot2_router_to_server_cfg_radio_btn.setChecked(two);
    		dot3_router_to_server_cfg_radio_btn.setChecked(three);
		}
    }
    Runnable mRunnableQueryDeviceStatus;
    View.OnClickListener mBackListener;
    /**
	 * 支持的语言列表
	 */
	String[] lan = {
			"en",//english		
			"zh",//chinese		
			"tw",//繁体中文		
			"ja",//日语		
			"ko",//韩语		
			"de",//德语		
			"fr",//法语		
			"es",//西班牙		
			"pt",//葡萄牙		
			"it",//意大利语		
			"ar",//阿拉伯语		
			"ru",//俄语		
			"hu",//匈牙利语		
			"nl"//荷兰语
			};
	String language;
	/**
	 * 初始化各回调与Handler
	 */
	private void initFunction(){
		RequestLocalServerHandler   = new Handler() {
			  public void handleMessage(Message msg) {
			   super.handleMessage(msg);
			   // While isCallback holds, each pass re-registers the callback, sends a probe and
			   // schedules itself again in 3 s.
			   if(isCallback){
					mApp.mAgent_Local.mMEncrypt.set_multicast_callback(callback);
					mApp.mAgent_Local.mMEncrypt.msg_send_multicast("ProbeRequest", getMsg());
				    RequestLocalServerHandler.sendEmptyMessageDelayed(0,3*1000); 
				   
			   }
			   
			  }
			 };
		 callback = new  MEncrypt.Callback() {
				@Override
				public  int on_msg_multicast(String msgType,String json) {
					MLog.e( "Json localDevlist in CallBack",json);
					String sn = null;
	        		 JSONObject mJsonObj;
					try {
		    				mJsonObj = new JSONObject(json);
		    				sn = mJsonObj.optString("sn");
		    				
						} catch (JSONException e) {
							e.printStackTrace();
						}
					    MLog.e("sn<-->mSn",sn+"<-->"+mSn);
						if(sn != null && !sn.isEmpty()){
							if (sn.equals(mSn)) {
								Message msg_back = Message.obtain();
								msg_back.obj = "callback_sn_true";
								mHandlerUpdateProgress.sendMessage(msg_back);
								// Clearing it makes the next queued probe message do nothing,
								// ending the loop.
								isCallback=false;
							}
				
		    			
		    			}
					return 0;
				}
		 };
		 mBackListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		//服务器返回处理
		 mAgentHandlerlogin = new Handler(){
	        	@Override
	        	public void handleMessage(Message msg) {
	        		// A null result is success and goes to cfgSuccess; "accounts.pass.invalid"
	        		// also ends with cfgSuccess, but with isPwInvalid false. Any other result,
	        		// including user offline, schedules another query in 1 s.
	        		mcld_ret_sign_in ret_sing_in = (mcld_ret_sign_in) msg.obj;
	        		MLog.e("login_result ", ret_sing_in.result);
	        		if (ret_sing_in.result == null) {
	        		isPwInvalid = true;
	        			cfgSuccess();
	        		}else if ("accounts.user.offline".equals(ret_sing_in.result)) {
	        			//用户不在线
	        			mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
					}else if ("accounts.pass.invalid".equals(ret_sing_in.result)) {
						//密码不正确
						isPwInvalid = false;
	        			cfgSuccess();
					}
	        		else {
	        			mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
					}
	        	}
	        };
	        mAgentHandlerDevAdd = new Handler(){
	        	@Override
	        	public void handleMessage(Message msg) {
	        		// Same rules as the sign-in handler; on success the device list is also marked
	        		// for forced refresh.
	        		mcld_ret_dev_add ret_dev_add = (mcld_ret_dev_add) msg.obj;
	        		MLog.e("add_result ", ret_dev_add.result);
	        		if (ret_dev_add.result == null) {
	        		isPwInvalid = true;
	        			mApp.mDevListForceRefresh = true;
	        			cfgSuccess();
					}else if (ret_dev_add.result.equals("accounts.pass.invalid")) {
						//密码不正确
						isPwInvalid = false;
	        			cfgSuccess();
					}else {
						mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
					}
	        	}
	        };
	        
		    mRunnableQueryDeviceStatus = new Runnable() {
		        @Override
		        public void run() {
		        	if (mIsStop) {
		        		MLog.e( "mIsStop="+mIsStop);
		        		
					}else {
						MLog.e("mRunnableQueryDeviceStatus is runing");
							
							if (mIsFromSiginin) {
								mcld_ctx_sign_in ctx_sign_in = new mcld_ctx_sign_in();
								// Coming from sign-in, the SN is used as user name with mPass, the
								// server comes from the manual_server param, and is_encrypted is
								// set only when isOtherPlay is true.
								ctx_sign_in.user = mSn;
								ctx_sign_in.passwd= mPass;
								ctx_sign_in.srv  = (String) mApp.GetParam("manual_server");
								if (mApp.isOtherPlay) {
									ctx_sign_in.is_encrypted = 1;
								}
								ctx_sign_in.handler = mAgentHandlerlogin;
								MLog.e("Loging--->","wifi config");
								mApp.mAgent.sign_in(ctx_sign_in);
							}else {
								mcld_ctx_dev_add ctx_dev_add = new mcld_ctx_dev_add();
								// Otherwise the device is added by SN with a fixed passwd string.
								String passMd5Des = "hack_pass_null";
								ctx_dev_add.passwd = passMd5Des;
								ctx_dev_add.sn = mSn;
								ctx_dev_add.handler = mAgentHandlerDevAdd;
								mApp.mAgent.dev_add(ctx_dev_add);
								
							}
					}
		        }
		    };
		    // Handler given to AudioPlayer in soundAddWifi; it ignores every message and must
		    // exist before initView runs.
		    handler = new Handler(){
				public void handleMessage(Message msg) {
				};
			};
	}
	/**
	 * Used to subtract 110 dp from the screen width when computing mDensity; it rounds the same
	 * way as dptopx.
	 */
	public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
