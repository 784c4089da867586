/*
 * Runs one step of an add-device wizard: the user enters a device serial number and, when the
 * field is shown, a password, either typed in, passed as intent extras, or parsed from a QR scan
 * result. Tapping next sends a dev_add request through mApp.mAgent. Its reply handler then picks
 * the next step: a password change screen, a net_get query that leads to Wi-Fi setup or the finish
 * screen, showing the password fields, or a smart_wifi_get query that leads to a network
 * connection screen or an offline screen. mSn, mPass and isVisiable are set by the next-click
 * listener and read by the reply handlers, so the handlers depend on that click having run first.
 * Each request is registered with setCurrentRequest, and the progress dialog opened on click stays
 * up until a handler closes it.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.DevelopOptionSingleton;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.mcld.mcld_cls_net_info;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_wifi_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_wifi_get;
import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityWizardAddDevSn extends McldActivity {
	//视图
	private ImageButton buttonClose;
	private Button mButtonBack;
	private Button mButtonNext;
	private ClearEditText mEditTextSn;
	private ClearEditText mEditTextPass;
	private TextView mTextViewStatus;	
	private mcld_dev mDev;
	private ImageView mShowpassword;
	private TextView mForgotpassword;
	private String mState;
	private LinearLayout password_layout;
	private TextView mTextViewTitle;

	/**
	 * Closes this screen without opening another one.
	 */
	public View.OnClickListener mClickListenerBack = new View.OnClickListener() {			
		public void onClick(View v) {
		    finish();
		}
	};

	// 二维码扫描接口回调
	OnScanQRcodeListener mOnScanQRcodeListener = new OnScanQRcodeListener() {
		@Override
		public void scanComplete(String... str) {
			// A null result means the scan could not be parsed. Otherwise only the first value is
			// used, and only to fill the serial field.
			if(str == null){
				showToast(getString(MResource.getStringIdByName(McldActivityWizardAddDevSn.this, "mcs_invalid_qrcode")));
				return;
			}

			mEditTextSn.setText(str[0]);
			
		}
	};
	/***************** 获取网络状态 *************/
    private  String mSn = "";
	/**
	 * Handles the net_get reply sent by onPassOkNext. The progress dialog opened by the next click
	 * is closed here.
	 */
	Handler mHandlerNetGetAck = new AgentHandler() {
		@SuppressWarnings("unused")
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_net_get ret_net_get = (mcld_ret_net_get)msg.obj;
			MLog.e("ret_net_get.result", ret_net_get.result);



			if(ret_net_get.result == null) {

				mcld_cls_network network = null;
				// Looks for the network whose token is "ra0". If several match, the last one wins.
				// If none match, neither screen is opened and this activity stays open.
				for (int i=0; i<ret_net_get.networks.length; i++) {
					if (ret_net_get.networks[i].token.equals("ra0")) {
						network = ret_net_get.networks[i];
					}

				}

				if(network != null){
					MLog.e("network.enable", network.enable+"");
					MLog.e("network.use_wifi_status", network.use_wifi_status);

					mcld_cls_net_info net_info = network.net_info;

					// Wi-Fi setup is offered only when all three conditions hold. For example,
					// enable 1, use_wifi_status "none" and net_info.status "ok" go to Wi-Fi setup
					// with use_wifi_ssid. Enable 0, or use_wifi_status "ok", goes straight to the
					// finish screen.
					if(network.enable == 1 && !network.use_wifi_status.equals("ok") && !net_info.status.equals("err")) {

						startActivity(new Intent(McldActivityWizardAddDevSn.this, McldActivityWizardConfigWifi.class).putExtra("sn", mSn).putExtra("ssid", network.use_wifi_ssid));
						finish();

					} else {

						//不支持wifi配置跳到完成
						startActivity(new Intent(McldActivityWizardAddDevSn.this, McldActivityWizardFinish.class).putExtra("sn", mSn));
						finish();

					}

				}

			}
			else {
				showToast(ErrorUtils.getError(McldActivityWizardAddDevSn.this, ret_net_get.result));
			}
		}
	};
	
    private boolean mStyleVimtag = false;
	private boolean mStyleSereneViewer = false;
	private boolean fromwificfg = false;
	private boolean isFromCapture=false;

    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		// The style flags are read from string resources. In the SereneViewer style the title and
		// close button are never looked up, so buttonClose stays null.
		mStyleSereneViewer = "true".equals(MResource.getStringValueByName(this, "mcs_style_sereneviewer", "false"));

        setContentView(MResource.getLayoutIdByName(this, "activity_wizard_adddev_sn"));

        mShowpassword = (ImageView) findViewById(MResource.getViewIdByName(this, "show_password"));
        mForgotpassword = (TextView) findViewById(MResource.getViewIdByName(this, "forgot_password"));
        mEditTextSn = (ClearEditText) findViewById(MResource.getViewIdByName(this, "edittext_sn"));
        mEditTextPass = (ClearEditText) findViewById(MResource.getViewIdByName(this, "edittext_pass"));

        mTextViewStatus = (TextView) findViewById(MResource.getViewIdByName(this, "textview_state"));
        if (!mStyleSereneViewer) {
            mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
            mTextViewTitle.setText(MResource.getStringValueByName(this, "mcs_add_device"));
        }
        password_layout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "password_layout"));

        mButtonBack = (Button) findViewById(MResource.getViewIdByName(this, "button_back"));
        mButtonNext = (Button) findViewById(MResource.getViewIdByName(this, "button_next"));

        mForgotpassword.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(McldActivityWizardAddDevSn.this, McldActivityResetWizard.class));
            }
        });

		mShowpassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// isHidden starts true. Each tap switches between two input types, sets the icon's
				// selected state to match, and then flips the flag.
				if (isHidden) {
					mShowpassword.setSelected(true);
					mEditTextPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				else {
					mShowpassword.setSelected(false);
					mEditTextPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				isHidden = !isHidden;
			}
		});


        if(MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")){
        	mStyleVimtag = true;
        }
        
        if(!mStyleSereneViewer) {
        	buttonClose = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_close"));
	        buttonClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaves the wizard for FragmentManageActivity and finishes this screen.
					startActivity(createIntent(FragmentManageActivity.class)); 
					finish();						
				}
			});
        }
    	Intent intent = getIntent();
		Bundle mybundle = new Bundle();
	    mybundle=intent.getExtras();
	    	// mybundle is read only when the intent has extras. isFromCapture therefore stays
	    	// false for a bundle-less intent, which keeps the getString call below from running on
	    	// null.
	    	if(mybundle!=null)
	    	{
	    		isFromCapture = mybundle.getBoolean("fromcapture");  
	    	}
        if(isFromCapture) {
	    	String resultString = mybundle.getString("result");
	        // The scanned text is parsed into values: the first is the serial number, and the
	        // second, if present, is the password. isVisiable keeps its default of true on this
	        // path, so the password fields stay visible and required.
	        scanQRcode(resultString, new OnScanQRcodeListener() {
	        	@Override
	        	public void scanComplete(String... ss) {
	        		if(ss == null) {
	        			showToast(getString(MResource.getStringIdByName(McldActivityWizardAddDevSn.this, "mcs_invalid_qrcode")) + " :" + resultString );
	        		} 
	        		else {
	        			MLog.e("" + ss);
	        			mEditTextSn.setText(ss[0]);
	        			if (ss.length > 1) {
	        				mEditTextPass.setText(ss[1]);
	        			}
	        		}
	        	}
	        });
        }
        else {
		    
        	// Without a capture result the password fields start hidden. With isVisiable false,
        	// the next click sends the placeholder password "hack_pass_null" instead of the
        	// field's text.
        	isVisiable = false;
        	password_layout.setVisibility(View.GONE);
        	mForgotpassword.setVisibility(View.GONE);

        	if(intent.getStringExtra("sn") != null) {
        		mSn = intent.getStringExtra("sn");
        		mPass = intent.getStringExtra("pass");
        		mEditTextSn.setText(mSn);
        		mEditTextPass.setText(mPass);
        	}
        	
        	// The assignment inside the condition stores the extra for onKeyDown. The password
        	// fields are shown, back and close are hidden, and the next button is relabelled as an
        	// add action.
        	if(fromwificfg = intent.getBooleanExtra("fromwificfg", false)) {
        		isVisiable = true;
        		mTextViewStatus.setVisibility(View.VISIBLE);
            	password_layout.setVisibility(View.VISIBLE);
            	mForgotpassword.setVisibility(View.VISIBLE);
            	if (buttonClose != null) {
            		buttonClose.setVisibility(View.GONE);
            	}
            	mButtonBack.setVisibility(View.GONE);
            	mButtonNext.setText(MResource.getStringIdByName(this, "mcs_action_add"));
        	}
        }
        
		if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
	        //判断是否有相机硬件
	        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
	        	//判断集成相机上是否有自动对焦功能;
	        }
		}
		
		mButtonBack.setOnClickListener(mClickListenerBack);
		mButtonNext.setOnClickListener(mClickListenerNext);
		// Resets the wizard flags. mWizardAddDev is set back to true only after a successful add.
		mApp.mWizardAddDev = false;
		mApp.mWizardChangePass = false;
		mApp.mWizardConfigWifi = false;
		mEditTextSn.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When this screen comes from Wi-Fi setup the hardware back key is swallowed, matching the
		// hidden back and close buttons.
		if(fromwificfg) {
			switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK:
	                return true;
	        }
		}
        return super.onKeyDown(keyCode, event);
	}
    private String  mPass = "";
    /**
     * Handles the smart_wifi_get reply requested when the device is reported offline. Any non-null
     * result ends with an error toast and no navigation.
     */
    Handler mHandlerSmartWifiAck = new AgentHandler() {
		
        @Override
        public void handleMsg(Message msg) {

            dismissProgressDialog();
            mcld_ret_wifi_get ret_wifi_get = (mcld_ret_wifi_get)msg.obj;            
            
            if(ret_wifi_get.result != null) {
            	showToast(ErrorUtils.getError(McldActivityWizardAddDevSn.this, ret_wifi_get.result));
            	return;
            }
            
            MLog.e("ret_wifi_get.result="+ret_wifi_get.result);

            // Each capability is true only for the exact string "1". Null or any other value gives
            // false.
            mApp.mSmartWifiCfg = "1".equals(ret_wifi_get.smart_wifi);
            mApp.mSmartQr = "1".equals(ret_wifi_get.qrc);
            mApp.mSmartVi = "1".equals(ret_wifi_get.snc);
            
            
            if (DevelopOptionSingleton.getInstance().mAssignmentSign == Mboolean.yes) {
            	// When developer overrides are on and any one of the three Wi-Fi options differs
            	// from nomal, all three are replaced together. For example, with only
            	// mWifiCfgQrcode set to yes and the others left nomal, mSmartQr becomes true and
            	// mSmartWifiCfg and mSmartVi become false, because nomal is not yes.
            	if ((DevelopOptionSingleton.getInstance().mWifiCfgVoice != Mboolean.nomal) || (DevelopOptionSingleton.getInstance().mWifiCfgQrcode != Mboolean.nomal) || (DevelopOptionSingleton.getInstance().mWifiCfgCommon != Mboolean.nomal)) {
            		mApp.mSmartWifiCfg = DevelopOptionSingleton.getInstance().mWifiCfgCommon == Mboolean.yes ? true : false;
            		mApp.mSmartQr = DevelopOptionSingleton.getInstance().mWifiCfgQrcode == Mboolean.yes ? true : false;
            		mApp.mSmartVi = DevelopOptionSingleton.getInstance().mWifiCfgVoice == Mboolean.yes ? true : false;
            	}
            }
            
            MLog.e("add_Dev_Sn--mSmartWifiCfg" , String.valueOf(mApp.mSmartWifiCfg));
            MLog.e("add_Dev_Sn--mSmartQr" , String.valueOf(mApp.mSmartQr));
            MLog.e("add_Dev_Sn--mSmartVi" , String.valueOf(mApp.mSmartVi));
            
            mApp.sncf = ret_wifi_get.sncf;
            MLog.e("add_Dev_Sn--sncf" , String.valueOf(mApp.sncf));
            
            mApp.wfcnr = ret_wifi_get.wfcnr;
            MLog.e("add_Dev_Sn--wfcnr" , String.valueOf(mApp.wfcnr));
            
            mApp.mVoiceHighFreq = ret_wifi_get.mVoiceHighFreq;
            mApp.mVoiceLowFreq = ret_wifi_get.mVoiceLowFreq;
            mApp.mTransMode = ret_wifi_get.trans_mode;
            
            if (DevelopOptionSingleton.getInstance().mAssignmentSign == Mboolean.yes) {
            	if (DevelopOptionSingleton.getInstance().mTransMode != Mboolean.nomal) {
            		mApp.mTransMode = DevelopOptionSingleton.getInstance().mTransMode == Mboolean.yes ? 1 : 0;
            	}
        		// The two frequencies are replaced as a pair if either override is non-zero. For
        		// example, high 0 and low 500 set mVoiceHighFreq to 0 and mVoiceLowFreq to 500.
        		if ((DevelopOptionSingleton.getInstance().mVoiceHighFreq != 0) || (DevelopOptionSingleton.getInstance().mVoiceLowFreq != 0)) {
        			mApp.mVoiceHighFreq = DevelopOptionSingleton.getInstance().mVoiceHighFreq;
        			mApp.mVoiceLowFreq = DevelopOptionSingleton.getInstance().mVoiceLowFreq;
        		}
        	}

            MLog.e("add_Dev_Sn--mVoiceHighFreq" , String.valueOf(mApp.mVoiceHighFreq));
            MLog.e("add_Dev_Sn--mVoiceLowFreq" , String.valueOf(mApp.mVoiceLowFreq));
            
            // Any one enabled method leads to the connection screen, and none leads to the offline
            // screen. Unlike the other branches, this activity is not finished here.
            if(mApp.mSmartWifiCfg || mApp.mSmartQr || mApp.mSmartVi) {
            	startActivity(new Intent(McldActivityWizardAddDevSn.this,
            			McldActivityConnectNetwork.class).putExtra("sn", mSn).putExtra("pass", mPass));
            }
            else {
            	startActivity(new Intent(McldActivityWizardAddDevSn.this, 
	    				McldActivityWizardAddDevOffline.class).putExtra("sn", mSn).putExtra("pass", mPass));
            }            
        }
    };
    
    public void onResume() { 
        super.onResume();
    } 

    public void onDestroy()
    {        
        super.onDestroy();
    }
	private boolean isHidden = true;
	private boolean isVisiable = true;
	
	 /********** 注册设备 **************************/

    Handler mAgentDevADDHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			
			mcld_ret_dev_add ret_dev_add = (mcld_ret_dev_add)msg.obj;
			// A null reply gets the generic error text from ErrorUtils with a null code.
			if (ret_dev_add == null) {
				dismissProgressDialog();
				showToast(ErrorUtils.getError(McldActivityWizardAddDevSn.this, (String) null));
				return;
			}
			
			if(ret_dev_add.result == null) {

				mApp.mWizardAddDev = true;
				mApp.mDevListForceRefresh = true;
				
				// 密码不足6位，直接进入到修改密码界面
				if(mPass.length() < 6 ) {
					dismissProgressDialog();
		    		startActivity(new Intent(McldActivityWizardAddDevSn.this, 
		    				McldActivityWizardChangePass.class).putExtra("sn", mSn).putExtra("pass", mPass));
		    		finish();
		    		return;
		    	}
				
								
				// The progress dialog stays open and is closed by mHandlerNetGetAck.
				onPassOkNext();
				
			} else if("accounts.pass.invalid".equals(ret_dev_add.result)) {
				dismissProgressDialog();
				
				// If the password fields were hidden, the first rejection reveals them instead of
				// showing an error. Later rejections show the error toast.
				if(isVisiable) {
					showToast(ErrorUtils.getError(McldActivityWizardAddDevSn.this, ret_dev_add.result));
				}
				else {
					isVisiable = true;
					mTextViewStatus.setVisibility(View.VISIBLE);
					password_layout.setVisibility(View.VISIBLE);
	            	mForgotpassword.setVisibility(View.VISIBLE);
	            	mButtonNext.setText(MResource.getStringIdByName(McldActivityWizardAddDevSn.this, "mcs_action_add"));
				}
			} else if("accounts.user.offline".equals(ret_dev_add.result)) {
	        	// The progress dialog is deliberately left open here. mHandlerSmartWifiAck closes
	        	// it when the capability reply arrives.
	        	mcld_ctx_wifi_get ctx_wifi_get = new mcld_ctx_wifi_get();
	        	ctx_wifi_get.sn = mSn;
	        	ctx_wifi_get.handler = mHandlerSmartWifiAck;
	        	mApp.mAgent.smart_wifi_get(ctx_wifi_get);
	        	setCurrentRequest(ctx_wifi_get);
	        	return;
			}
			else {
				dismissProgressDialog();
				showToast(ErrorUtils.getError(McldActivityWizardAddDevSn.this, ret_dev_add.result));
				return;
			}
		}
    };
    
    public OnClickListener mClickListenerNext = new OnClickListener() {
		@Override
		public void onClick(View v)
		{
			HideSoftKeyBoard(McldActivityWizardAddDevSn.this);
			// The serial number is always required. The password is required only when its field
			// is visible.
			if(TextUtils.isEmpty(mEditTextSn.getText())) {
				showToast(getString(MResource.getStringIdByName(McldActivityWizardAddDevSn.this, "mcs_blank_device_id")));
		        return;
			}
			//判断设备密码不为空
			if(isVisiable && TextUtils.isEmpty(mEditTextPass.getText())) {
					showToast(MResource.getStringValueByName(McldActivityWizardAddDevSn.this, "mcs_blank_password"));
					return;
			}
			                        
			// The serial number is trimmed and lower-cased before it is stored and sent. The
			// password is only trimmed.
			mSn = mEditTextSn.getText().toString().trim().toLowerCase();
			mPass = mEditTextPass.getText().toString().trim();
			String pass = (!isVisiable) ? "hack_pass_null" : mPass;
			
			mDev = mApp.mAgent.mDevs.get_dev_by_sn(mEditTextSn.getText().toString());
			displayProgressDialog();
			    		
    		mcld_ctx_dev_add ctx_dev_add = new mcld_ctx_dev_add();
    		ctx_dev_add.sn = mSn;
    		ctx_dev_add.passwd = pass;
    		ctx_dev_add.handler = mAgentDevADDHandler;

    		// The request is registered as the current one and its id is recorded. The reply comes
    		// back through mAgentDevADDHandler.
    		mApp.mAgent.dev_add(ctx_dev_add);
    		setCurrentRequest(ctx_dev_add);
    		setRequestId(ctx_dev_add.getId());
		}
	};

	/**
	 * Called only after a successful add with a password of at least 6 characters. It queries the
	 * device's network state for mSn.
	 */
	void onPassOkNext()
	{
		
		mcld_ctx_net_get ctx_net_get = new mcld_ctx_net_get();
		ctx_net_get.sn = mSn;
		ctx_net_get.handler = mHandlerNetGetAck;
		mApp.mAgent.net_get(ctx_net_get);

		setCurrentRequest(ctx_net_get);

	}

	/**
	 * Any request code is accepted. On RESULT_OK the returned "result" extra is parsed by
	 * scanQRcode and handled by mOnScanQRcodeListener, which fills only the serial field.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				String resultString = data.getExtras().getString("result");					
				scanQRcode(resultString, mOnScanQRcodeListener);
	        }
	}
	
}
