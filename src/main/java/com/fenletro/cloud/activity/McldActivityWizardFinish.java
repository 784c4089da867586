/*
 * Final wizard screen: it lists, numbered in order, the steps the application flags mark as done,
 * then routes to playback or the device list. Each flag is reset to false once shown, so the next
 * wizard run starts clear. The Back key is blocked, so OK is the only way to leave.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.util.MResource;

import org.simple.eventbus.EventBus;

public class McldActivityWizardFinish extends McldActivity {
	
	private TextView mTextViewDevid;//sn
	private Button mButtonOk;//Ok button
	private LinearLayout mLinearLayoutAction1;//step1
	private LinearLayout mLinearLayoutAction2;//step2
	private LinearLayout mLinearLayoutAction3;//step3
	private TextView mTextViewHint;//hint
	private TextView mTextViewAction1;//step1 text
	private TextView mTextViewAction2;//step2 text
	private TextView mTextViewAction3;//step3 text
	private String mSn;
	private String mSsid;
	private String mIp;
	private Boolean mStyleVimtag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_wizard_finish"));
		if(MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true"))
			mStyleVimtag = true;
		Intent intent = getIntent();
		mSn = intent.getStringExtra("sn");
		mSsid = intent.getStringExtra("ssid");
		mIp = intent.getStringExtra("ip");
		
		mTextViewDevid = (TextView)findViewById(MResource.getViewIdByName(this, "textview_devid"));
		mButtonOk = (Button)findViewById(MResource.getViewIdByName(this, "button_ok"));
		mLinearLayoutAction1 = (LinearLayout)findViewById(MResource.getViewIdByName(this, "layout_action_1"));
		mLinearLayoutAction2 = (LinearLayout)findViewById(MResource.getViewIdByName(this, "layout_action_2"));
		mLinearLayoutAction3 = (LinearLayout)findViewById(MResource.getViewIdByName(this, "layout_action_3"));
		mTextViewHint = (TextView)findViewById(MResource.getViewIdByName(this, "textview_hint"));
		mTextViewAction1 = (TextView)findViewById(MResource.getViewIdByName(this, "textview_action_1"));
		mTextViewAction2 = (TextView)findViewById(MResource.getViewIdByName(this, "textview_action_2"));
		mTextViewAction3 = (TextView)findViewById(MResource.getViewIdByName(this, "textview_action_3"));
		
		// Numbers count only the steps shown. For example, with no added device but a password
		// change and Wi‑Fi setup done, the lines read "1. modify password" and "2. config wifi".
		int iIndex = 0;
		if(mApp.mWizardAddDev){
			mTextViewAction1.setText((++iIndex)+". "+MResource.getStringValueByName(this, "mcs_action_add_device"));
			mLinearLayoutAction1.setVisibility(View.VISIBLE);
			mApp.mWizardAddDev = false;
		}
		
		if(mApp.mWizardChangePass){
			mTextViewAction2.setText((++iIndex)+". "+MResource.getStringValueByName(this, "mcs_action_modify_password"));
			mLinearLayoutAction2.setVisibility(View.VISIBLE);
			mApp.mWizardChangePass = false;
		}
		
		if(mApp.mWizardConfigWifi){
			mTextViewAction3.setText((++iIndex)+". "+MResource.getStringValueByName(this, "mcs_action_config_wifi"));
			mLinearLayoutAction3.setVisibility(View.VISIBLE);
			// The hint appears only when the Wi‑Fi step was completed.
			mTextViewHint.setVisibility(View.VISIBLE);
			mApp.mWizardConfigWifi = false;
		}
		
		mTextViewDevid.setText(MResource.getStringValueByName(this, "mcs_device_id")+": "+mSn);
		mButtonOk.setOnClickListener(mClickListenerOk);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the user cannot return into the wizard.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	View.OnClickListener mClickListenerOk = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The "startPickService" event is posted before any navigation, on every OK press.
			EventBus.getDefault().post(new SubEvent(), "startPickService");
			if(mApp.isLoginBySerial){
				// With "mcs_ingore_devlist" set to "true", playback opens with a fixed firmware
				// string, and the return skips finish().
				if(MResource.getStringValueByName(McldActivityWizardFinish.this, "mcs_ingore_devlist", "false").equals("true")){
					mApp.mDevListForceRefresh = true;
					startActivity(createIntent(McldActivityPlay.class).putExtra("SerialNumber", mSn).putExtra("FirmwareVersion",  "13.11.11.11.11"));
					return;
				}else{
					Intent intent = new Intent();
    				intent.setClass(McldActivityWizardFinish.this, FragmentManageActivity.class);
    				mApp.mDevListForceRefresh = true;
    				EventBus.getDefault().post(new SubEvent(), "onRefreshView");
    				//将之前的Activity全部退出
		 			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 			// Only serial logins pass the SSID and IP on to the device list. The
		 			// non‑serial branch below sends neither.
		 			intent.putExtra("ssid", mSsid);
		 			intent.putExtra("ip", mIp);
    				startActivity(intent);
				}
			}else {
				Intent intent = new Intent();
				intent.setClass(McldActivityWizardFinish.this, FragmentManageActivity.class);
				mApp.mDevListForceRefresh = true;
				EventBus.getDefault().post(new SubEvent(), "onRefreshView");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
			
		}
	};
}
