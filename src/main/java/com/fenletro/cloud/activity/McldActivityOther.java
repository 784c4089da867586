/*
 * Lets the user view and change a device's speaker and microphone levels, image flip and power
 * line frequency. onCreate builds the views and sends an audio_get and a cam_get request. Their
 * replies set the widgets and copy the device's values into two shared objects, ctx_audio_set and
 * ctx_cam_set. The seek bars, the flip check box and the frequency dialog update those objects,
 * and Apply sends both with audio_set and cam_set. Each request goes to the local agent or the app
 * agent, depending on the isLocalDevOperation intent extra.
 */
package com.fenletro.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_audio_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_audio_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_audio_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_audio_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_set;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityOther extends McldActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
	private Button mButtonApply ;
	private SeekBar mSeekBarSpeaker, mSeekBarMicrophone ;
	private TextView mTextViewsSpeakerProgress, mTextViewMicrophoneProgress, mTextViewPower_Rate ;
	private CheckBox  mCheckBoxRolling;
	private RelativeLayout   mRelativeLayout ;
	/**
	 * Both set objects live for the whole activity; the get replies seed them, so Apply resends
	 * camera fields this screen does not edit, such as brightness and contrast, as the device
	 * reported them.
	 */
	mcld_ctx_audio_set ctx_audio_set = new mcld_ctx_audio_set();	
	mcld_ctx_cam_set ctx_cam_set = new mcld_ctx_cam_set(); 
	private String mSerialNumber ;
	private Boolean  isLocalDevOperation;
	private String[] mItemsArray ;
	private int mIndex ;
	int mDismissCount = 0; 

	/**
	 * Handles the audio_set reply and shows only a failure, since the success toast comes from the
	 * cam_set reply.
	 */
	Handler mAgentVideoSetHandler = new AgentHandler() {

		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_audio_set ret_audio_set = (mcld_ret_audio_set) msg.obj;
			if (ret_audio_set.result != null) {
            	MLog.e("ret_audio_set return " + ret_audio_set.result);
				showToast(ErrorUtils.getError(McldActivityOther.this, ret_audio_set.result));
			}
		}
	};
	
	/**
	 * Handles the cam_set reply and shows either success or the mapped error.
	 */
	Handler mAgentCamSetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_cam_set ret_cam_set = (mcld_ret_cam_set) msg.obj;
			if (ret_cam_set.result == null) {
            	showToast(true, MResource.getStringValueByName(McldActivityOther.this,"mcs_set_successfully"));
			} else {
            	MLog.e("ret_cam_set return " + ret_cam_set.result);
				showToast(ErrorUtils.getError(McldActivityOther.this, ret_cam_set.result));
			}

		}
	};

	/**
	 * Handles the audio_get reply. setProgress fires onProgressChanged, which updates only the
	 * labels, so the levels are also copied into ctx_audio_set here.
	 */
	Handler mAgentVideoGetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			mcld_ret_audio_get ret_audio_get = (mcld_ret_audio_get) msg.obj;
			if (ret_audio_get.result == null) {
				mSeekBarSpeaker.setProgress(ret_audio_get.speaker_level);
				mSeekBarMicrophone.setProgress(ret_audio_get.mic_level);
				ctx_audio_set.mic_level  = ret_audio_get.mic_level ;
				ctx_audio_set.speaker_level  = ret_audio_get.speaker_level ;
			} else {
            	MLog.e("ret_audio_get return " + ret_audio_get.result);
				showToast(ErrorUtils.getError(McldActivityOther.this, ret_audio_get.result));
			}           
			            
		}
	};

	private boolean mRolling = false;

	Handler mAgentCamGetHandler = new AgentHandler() {

		@Override
		public  void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_cam_get ret_cam_get = (mcld_ret_cam_get) msg.obj;
			if (ret_cam_get.result == null) {
				// Only a flip of 1 checks the box; if the state changes, setChecked then updates
				// ctx_cam_set.flip through onCheckedChanged.
				mCheckBoxRolling.setChecked((ret_cam_get.flip == 1 ?  true:false)) ;
				// A non-zero flicker_freq selects 50HZ, zero selects 60HZ
				mIndex =   ret_cam_get.flicker_freq != 0?   0:   1 ;
				mTextViewPower_Rate.setText(mItemsArray[mIndex]);
				// Copies every camera field, so that cam_set sends back unchanged the values this
				// screen does not edit.
				ctx_cam_set.brightness = ret_cam_get.brightness ;
				ctx_cam_set.color_saturation = ret_cam_get.color_saturation ;
				ctx_cam_set.contrast = ret_cam_get.contrast ;
				ctx_cam_set.sharpness = ret_cam_get.sharpness ;
				ctx_cam_set.day_night = ret_cam_get.day_night ;
				ctx_cam_set.flip = ret_cam_get.flip ;
				ctx_cam_set.flicker_freq = ret_cam_get.flicker_freq ;
                    	
			} else {
            	MLog.e("ret_cam_get return " + ret_cam_get.result);	
				showToast(ErrorUtils.getError(McldActivityOther.this, ret_cam_get.result));
			}
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_other"));
		// init must run first, because getOtherinfo reads mSerialNumber and the replies write into
		// views created there.
		init();
		getOtherinfo();
	}

	private void init() {
		setActivityTitle(MResource.getStringValueByName(this,"mcs_others"));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation",false);
		mButtonApply = (Button)findViewById(MResource.getViewIdByName(this,"button_apply")) ;
		mButtonApply.setOnClickListener(this);
		mTextViewsSpeakerProgress = (TextView)findViewById(MResource.getViewIdByName(this,"speaker_progress")) ;
		mTextViewMicrophoneProgress = (TextView)findViewById(MResource.getViewIdByName(this,"microphone_progress")) ;
		mTextViewPower_Rate = (TextView)findViewById(MResource.getViewIdByName(this,"power_rate")) ;
		mSeekBarSpeaker = (SeekBar)findViewById(MResource.getViewIdByName(this,"speaker")) ;
		mSeekBarMicrophone = (SeekBar)findViewById(MResource.getViewIdByName(this,"microphone")) ;
		mSeekBarSpeaker.setOnSeekBarChangeListener(this);
		mSeekBarMicrophone.setOnSeekBarChangeListener(this);
		mCheckBoxRolling = (CheckBox)findViewById(MResource.getViewIdByName(this,"filp_enable")) ;
		mCheckBoxRolling.setOnCheckedChangeListener(this);
		mRelativeLayout = (RelativeLayout)findViewById(MResource.getViewIdByName(this,"layout_power_frequency")) ;
		mRelativeLayout.setOnClickListener(this);
		// Index 0 is 50HZ and index 1 is 60HZ; the get handler, the dialog and Apply all rely on
		// this order.
		mItemsArray = new String[] {"50HZ","60HZ"} ;
	}

	/**
	 * Sends audio_get and then cam_get under one progress dialog, which the cam_get reply
	 * dismisses. The second setCurrentRequest replaces the audio request as the current one, while
	 * the request id set here stays the audio one.
	 */
	private void getOtherinfo() {
		displayProgressDialog();
		mcld_ctx_audio_get ctx_audio_get = new mcld_ctx_audio_get();
		ctx_audio_get.sn = mSerialNumber ;
		ctx_audio_get.handler = mAgentVideoGetHandler ;		
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.audio_get(ctx_audio_get);
		} else {
			mApp.mAgent.audio_get(ctx_audio_get);
		}
		setCurrentRequest(ctx_audio_get);
        setRequestId(ctx_audio_get.getId());
		
		mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();
		ctx_cam_get.sn = mSerialNumber ;
		ctx_cam_get.handler = mAgentCamGetHandler ;
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.cam_get(ctx_cam_get);
		} else {
			mApp.mAgent.cam_get(ctx_cam_get);
		}
		setCurrentRequest(ctx_cam_get);
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {
			// Derives the frequency from the label rather than from mIndex: "50HZ" sends 1, and
			// anything else, such as "60HZ", sends 0, mirroring the get handler.
			ctx_cam_set.flicker_freq =  mTextViewPower_Rate.getText().toString().equalsIgnoreCase(mItemsArray[0]) ? 1 : 0 ;
			setOtherifo();
		} 
		// The dialog preselects mIndex, and choosing an entry updates the label that Apply reads.
		if (v ==  mRelativeLayout) {
			new AlertDialog.Builder(this)
            .setTitle(MResource.getStringValueByName(this,"mcs_power_frequency"))     
            .setSingleChoiceItems(mItemsArray, mIndex, new DialogInterface.OnClickListener() 
            {      
                @Override
                public void onClick(DialogInterface dialog, int which)    
                {      
                	mTextViewPower_Rate.setText(mItemsArray[which]);
                	mIndex = which;
                	dialog.dismiss();      
                }      
            } 
            )      
            .show(); 
		}
	}

	/**
	 * Sends audio_set and then cam_set with the current values; only the cam request is recorded
	 * as current.
	 */
	private void setOtherifo() {
		displayProgressDialog();
		ctx_audio_set.sn = mSerialNumber ;
		ctx_cam_set.sn = mSerialNumber ;
		ctx_audio_set.handler = mAgentVideoSetHandler ;
		ctx_cam_set.handler = mAgentCamSetHandler ;
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.audio_set(ctx_audio_set);
		} else {
			mApp.mAgent.audio_set(ctx_audio_set);
		}
		
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.cam_set(ctx_cam_set);
		} else {
			mApp.mAgent.cam_set(ctx_cam_set);
		}		
		setCurrentRequest(ctx_cam_set);
	}

	/**
	 * While the bar moves, only the number labels follow it; the value reaches ctx_audio_set in
	 * onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar == mSeekBarSpeaker) {
			mTextViewsSpeakerProgress.setText(Integer.toString(progress));
		} else if (seekBar == mSeekBarMicrophone) {
			mTextViewMicrophoneProgress.setText(Integer.toString(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Stores the level when the drag ends, so a new level is sent only after the user releases
		// the bar or after the get reply has set it.
		if (seekBar == mSeekBarSpeaker) {
			ctx_audio_set.speaker_level = seekBar.getProgress() ;
		} else if (seekBar == mSeekBarMicrophone) {
			ctx_audio_set.mic_level = seekBar. getProgress() ;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// There is a single check box, so every change maps straight to the flip flag.
		ctx_cam_set.flip = booleanToInteger(isChecked);
	} 
}
