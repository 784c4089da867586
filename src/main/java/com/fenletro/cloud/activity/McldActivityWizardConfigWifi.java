/*
 * Wizard step that sends a Wi‑Fi SSID and password to the device `mSn` and then polls until the
 * device reports it has joined that network. Pressing Apply calls connectWifi, which sends a
 * net_set request through `mApp.mAgent`; its answer arrives at mHandlerNetSetAck. On success, that
 * handler starts two timers on `mHandlerQuery`: a repeating status query and a one-shot timeout.
 * mRunnableQueryDeviceStatus and mHandlerCheckNetStatusAck call each other in turn until the "ra0"
 * interface reports "ok" or the shared `mQueryTimeOut` flag is set. setState switches the screen
 * between a busy mode and an idle mode in which the Skip and Apply buttons are shown.
 */
package com.fenletro.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_cls_dns;
import com.fenletro.cloud.bean.mcld.mcld_cls_ip;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_set;
import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class McldActivityWizardConfigWifi extends McldActivity {
	
	/**
	 * Delay in milliseconds from one status reply, or from the net_set ack, to the next status
	 * query.
	 */
	private final Integer QUERY_STATUS_INTERVAL = 5000;
	/**
	 * Delay in milliseconds from the net_set ack until the timeout flag is set; 70000 / 5000
	 * allows at most 14 queries, and fewer in practice because each reply's latency is added to
	 * every 5 s gap.
	 */
	private final Integer QUERY_MAX_TIME = 70000;
	
	private TextView mTextViewDevid;//sn
	private TextView mTextViewState;//状态文字
	private View mProgressBarState;//状态进度条
	private EditText mEditTextSsid;//ssid
	private ImageView mImageViewSsid;//ssid
	private ImageView mShowpassword;
	private ClearEditText mEditTextPass;//wifi密码
	private CheckBox mCheckBoxRemind;//记住密码
	private Button mButtonSkip;//skip button
	private Button mButtonApply;//提交 button
	
	private String mSn;
	private String mSsid;
	private String mIp;
	
	private int mWifiIndex;
	List <String> mWifiList = new ArrayList<String>();
	Handler mHandlerQuery = new Handler();
	private Boolean mStyleSereneViewer = false;
	/**
	 * Toggle state for the show‑password icon; it starts true and flips on each click, so the
	 * icon's selected state and the input type alternate.
	 */
	private boolean isHidden = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(McldActivityWizardConfigWifi.this, "activity_wizard_configwifi"));
		
		Intent intent = getIntent();
		mSn = intent.getStringExtra("sn");
		mSsid = intent.getStringExtra("ssid");
		mIp = intent.getStringExtra("ip");
		
		if(!mStyleLux){
			mShowpassword = (ImageView)findViewById(MResource.getViewIdByName(McldActivityWizardConfigWifi.this, "show_password"));		
			mShowpassword.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isHidden){
							mShowpassword.setSelected(true);
							mEditTextPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}else {
							mShowpassword.setSelected(false);
							mEditTextPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
						}
						isHidden = !isHidden;
					}
			});		
		}
		
		mTextViewDevid = (TextView)findViewById(MResource.getViewIdByName(McldActivityWizardConfigWifi.this, "textview_devid"));
		mTextViewState = (TextView)findViewById(MResource.getViewIdByName(McldActivityWizardConfigWifi.this, "textview_state"));
		mProgressBarState = findViewById(MResource.getViewIdByName(McldActivityWizardConfigWifi.this, "progressbar_state"));
		mEditTextSsid = (EditText)findViewById(MResource.getViewIdByName(McldActivityWizardConfigWifi.this, "edittext_ssid"));
		mImageViewSsid = (ImageView)findViewById(MResource.getViewIdByName(McldActivityWizardConfigWifi.this, "imageView_ssid"));
		mEditTextPass = (ClearEditText)findViewById(MResource.getViewIdByName(McldActivityWizardConfigWifi.this, "edittext_pass"));
		mCheckBoxRemind = (CheckBox)findViewById(MResource.getViewIdByName(McldActivityWizardConfigWifi.this, "checkbox_remind"));
		mButtonSkip = (Button)findViewById(MResource.getViewIdByName(McldActivityWizardConfigWifi.this, "button_skip"));
		mButtonApply = (Button)findViewById(MResource.getViewIdByName(McldActivityWizardConfigWifi.this, "button_apply"));
		// The status text is chosen by priority: a password change first, then a serial login,
		// otherwise a newly added device.
		if(mApp.mWizardChangePass){
			setState(getString(MResource.getStringIdByName(McldActivityWizardConfigWifi.this, "mcs_state_modify_pass_success")), false);
		}else if(mApp.isLoginBySerial) {
			setState(getString(MResource.getStringIdByName(McldActivityWizardConfigWifi.this, "mcs_login_sucess")), false);
		}else{
			setState(getString(MResource.getStringIdByName(McldActivityWizardConfigWifi.this, "mcs_state_add_device_success")), false);
		}
		// This runs after setState(…, false), which may have made the checkbox visible, so the
		// remember option stays hidden for non‑serial logins.
		if(!mApp.isLoginBySerial){
			mCheckBoxRemind.setVisibility(View.GONE);
		}
		mTextViewDevid.setText(getString(MResource.getStringIdByName(McldActivityWizardConfigWifi.this, "mcs_device_id")) + ": " + mSn);
		
		mEditTextSsid.setOnClickListener(mClickListenerWifiList);
		mImageViewSsid.setOnClickListener(mClickListenerWifiList);
		mCheckBoxRemind.setOnCheckedChangeListener(mChangeListenerRemind);
		mButtonSkip.setOnClickListener(mClickListenerSkip);
		mButtonApply.setOnClickListener(mClickListenerApply);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onDestroy(){
		mHandlerQuery.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	CompoundButton.OnCheckedChangeListener mChangeListenerRemind = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The choice is stored per device under "remind_" plus the serial number, so each
			// device keeps its own flag.
			SharedPrefsUtils.setParam(mApp, "remind_"+mSn, isChecked);
		}
	};
	
	public View.OnClickListener mClickListenerSkip = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Non‑serial logins, and flows that changed the password, continue to the finish
			// screen. Serial logins skip it and go straight to playback or the device list.
			if(!mApp.isLoginBySerial || mApp.mWizardChangePass){
				startActivity(new Intent(McldActivityWizardConfigWifi.this, McldActivityWizardFinish.class).
			                putExtra("sn", mSn).
			                putExtra("ssid", mSsid).
			                putExtra("ip",   mIp));
			}else {
				mApp.mDevListForceRefresh = true;
				// When the "mcs_ingore_devlist" resource is "true", playback opens directly and
				// the return skips finish(), so this screen stays on the back stack.
				if(MResource.getStringValueByName(McldActivityWizardConfigWifi.this, "mcs_ingore_devlist", "false").equals("true")){
					startActivity(createIntent(McldActivityPlay.class).putExtra("SerialNumber", mSn).putExtra("FirmwareVersion", "13.11.11.11.11"));
					return;
				}else{
				   Intent intent = new Intent();
					intent.setClass(McldActivityWizardConfigWifi.this, FragmentManageActivity.class);
					// CLEAR_TOP brings an existing FragmentManageActivity forward and closes the
					// activities stacked above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("ssid", mSsid);
					intent.putExtra("ip", mIp);
					mApp.mDevListForceRefresh = true;
					EventBus.getDefault().post(new SubEvent(), "onRefreshView");
					startActivity(intent);
					finish();
				}
			}
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted. Only the Wi‑Fi list (request 0) is started from here, and
		// its RESULT_OK data carries the chosen SSID in "checkWifi".
		if(resultCode == Activity.RESULT_OK){    
			String iWifiSelect = data.getStringExtra("checkWifi");
			mEditTextSsid.setText(iWifiSelect);
		}
	}
	
	Handler mHandlerNetSetAck = new AgentHandler(){
		@Override
		public void handleMsg(Message msg) {
			// A null result means the device accepted the settings. Both timers are posted on
			// mHandlerQuery so that onDestroy can cancel them together.
			dismissProgressDialog();
			mcld_ret_net_set ret_net_set = (mcld_ret_net_set)msg.obj;
			if(ret_net_set.result == null)
			{
				mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
				mHandlerQuery.postDelayed(mRunnableQueryTimeout, QUERY_MAX_TIME);
				// With progress set to true, setState opens a new dialog showing "connecting to
				// <ssid>" while polling runs.
				setState(getString(MResource.getStringIdByName(McldActivityWizardConfigWifi.this, "mcs_state_connecting_to"))+" "+mEditTextSsid.getText().toString(), true);
			}
			else{
				// On error a toast is shown, the actions come back and no polling is started.
				showToast(ErrorUtils.getError(McldActivityWizardConfigWifi.this, ret_net_set.result));
				setState(getString(MResource.getStringIdByName(McldActivityWizardConfigWifi.this, "mcs_state_config_wifi_fail")), false);
			}
		}		
	};
	
	/**
	 * Dismissing first keeps at most one progress dialog open. Busy mode hides every action, and
	 * idle mode restores Skip and Apply, plus the checkbox unless mStyleVimtag is set.
	 */
	void setState(String state,Boolean progress){
		dismissProgressDialog();
		mTextViewState.setText(state);
		if(progress){
			mProgressBarState.setVisibility(View.VISIBLE);
			displayProgressDialog(state);
			mButtonSkip.setVisibility(View.INVISIBLE);
			mButtonApply.setVisibility(View.INVISIBLE);
			mCheckBoxRemind.setVisibility(View.INVISIBLE);
		}else{
			mProgressBarState.setVisibility(View.INVISIBLE);
			mButtonSkip.setVisibility(View.VISIBLE);
			mButtonApply.setVisibility(View.VISIBLE);
			if(!mStyleVimtag)mCheckBoxRemind.setVisibility(View.VISIBLE);
		}
	}
	
    public View.OnClickListener mClickListenerWifiList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	Intent intent = new Intent();
        	intent.putExtra("index", mWifiIndex);
        	intent.putExtra("SerialNumber", mSn);
            intent.setClass(McldActivityWizardConfigWifi.this, McldActivitySettingWifiList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 0);
        }
    };
	
	private boolean mQueryTimeOut = false;
	
	public View.OnClickListener mClickListenerApply = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String ssid = mEditTextSsid.getText().toString();
			// An empty field, or the placeholder text for "not selected", counts as no network
			// chosen.
			if(ssid.equals(getString(MResource.getStringIdByName(McldActivityWizardConfigWifi.this, "mcs_not_select"))) || ssid.equals("")){
				showToast(MResource.getStringValueByName(McldActivityWizardConfigWifi.this, "mcs_select_wifi_wizard"));
				return;
			}
			displayProgressDialog();
			// The flag is reset before sending, so a timeout left over from an earlier attempt
			// cannot fail this one on its first reply.
			mQueryTimeOut = false;
			HideSoftKeyBoard(McldActivityWizardConfigWifi.this);
			//发送WIFI设置
			connectWifi();
			// This replaces the dialog opened above with one showing "request sent". The net_set
			// ack later dismisses it.
			setState(getString(MResource.getStringIdByName(McldActivityWizardConfigWifi.this, "mcs_request_send")), true);
		}
	};
	
	final Runnable mRunnableQueryTimeout = new Runnable() {
	    @Override
	    public void run() {
			// Only the flag is set; any query already sent still completes, and the next reply
			// that is not "ok" ends polling with the failure state.
			mQueryTimeOut = true;
	    }
	};
	
	Handler mHandlerCheckNetStatusAck = new Handler(){
	    public void handleMessage(Message msg) {
			// Each reply either ends the wizard step or schedules the next query. For example,
			// with the ack at 0 s the first query goes at 5 s, a reply at 6 s schedules one for 11
			// s, and the first non‑ok reply after 70 s shows the failure state.
			mcld_ret_net_get ret_net_get = (mcld_ret_net_get)msg.obj;
			if(ret_net_get.result == null)
			{
				int i = 0;
				mcld_cls_network network = null;
				for(i=0; i<ret_net_get.networks.length; i++)
				{
					// Only the "ra0" entry matters, because that is the interface connectWifi
					// configures.
					if(ret_net_get.networks[i].token.equals("ra0"))
					{
						network = ret_net_get.networks[i];
						break;
					}
				}
				if(network != null)
				{	
					
					// Success requires the interface to be enabled (1) and its Wi‑Fi status to be
					// exactly "ok". Setting mWizardConfigWifi makes the finish screen list the
					// Wi‑Fi step.
					if(network.enable == 1 && network.use_wifi_status.equals("ok"))
					{
						mApp.mWizardConfigWifi = true;
						startActivity(new Intent(McldActivityWizardConfigWifi.this, McldActivityWizardFinish.class).
			                    		putExtra("sn", mSn).
			                    		putExtra("ssid", mSsid).
			                    		putExtra("ip",   mIp));
						// If the timeout has not fired yet, it is removed so it cannot run later.
						if(!mQueryTimeOut){
							mHandlerQuery.removeCallbacks(mRunnableQueryTimeout);
						}
						dismissProgressDialog();
						finish();
						return;
					}
					
					if(!mQueryTimeOut){
						mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
					}else{
						setState(getString(MResource.getStringIdByName(McldActivityWizardConfigWifi.this, "mcs_state_config_wifi_fail")), false);
					}
					return;
				}
				else if(!mQueryTimeOut){
					mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
				}else{
					setState(getString(MResource.getStringIdByName(McldActivityWizardConfigWifi.this, "mcs_state_config_wifi_fail")), false);
				}
			}
			else{
				// On a query error, the finish screen opens without setting mWizardConfigWifi and
				// without finishing this activity.
				showToast(ErrorUtils.getError(McldActivityWizardConfigWifi.this, ret_net_get.result));
				startActivity(new Intent(McldActivityWizardConfigWifi.this, McldActivityWizardFinish.class).
	                          putExtra("sn", mSn).
	                          putExtra("ssid", mSsid).
	                          putExtra("ip", mIp));
			}
	    }
	};
	
	final Runnable mRunnableQueryDeviceStatus = new Runnable() {
	    @Override
	    public void run() {
			mcld_ctx_net_get ctx_net_get = new mcld_ctx_net_get();
			ctx_net_get.sn = mSn;
			ctx_net_get.handler = mHandlerCheckNetStatusAck;
			// force_scan is sent as the string "yes" on every status query.
			ctx_net_get.force_scan = "yes";
			mApp.mAgent.net_get(ctx_net_get);
	    }
	};
	
	private void connectWifi()
	{
		mcld_ctx_net_set ctx = new mcld_ctx_net_set();
		
		// A single "ra0" entry in client mode carries the SSID and password exactly as typed, with
		// no trimming or empty‑password check.
		mcld_cls_network network = new mcld_cls_network();
		network.enable = 1;
		network.token = "ra0";
		network.use_wifi_mode = "wificlient";
		network.use_wifi_ssid = mEditTextSsid.getText().toString();
		network.use_wifi_passwd = mEditTextPass.getText().toString();
		
		ctx.networks = new mcld_cls_network[1];
		ctx.networks[0] = network;
		
		//IP
		mcld_cls_ip ip = new mcld_cls_ip();
		ip.enable = 1;
		ip.mode = "dhcp";
		// The array holds a reference to `network`, so attaching ip_obj after storing it still
		// includes the IP settings in the request.
		network.ip_obj = ip;
		
		//DNS
		mcld_cls_dns dns = new mcld_cls_dns();
		dns.enable = 1;
		dns.mode = "dhcp";
		// DNS is set on the request itself rather than per network, and both IP and DNS use DHCP.
		ctx.dns = dns;
		
		ctx.sn = mSn;
		ctx.handler = mHandlerNetSetAck;
		// The reply goes to mHandlerNetSetAck. The request is then recorded with the base class
		// through setCurrentRequest and setRequestId.
		mApp.mAgent.net_set(ctx);
		setCurrentRequest(ctx);
	    setRequestId(ctx.getId());
	}
	
}
