/*
 * An Android screen that edits the settings of one attached device, or of motion detection when
 * type is 1, on a device named by a serial number. onCreate reads the intent extras, shows or
 * hides views by type, then starts a chain of asynchronous requests whose results come back as
 * Messages to the Handler fields: scene get, then either exdev get or alarm trigger get. Apply
 * runs scene set, and on success either exdev set or trigger set. Delete asks for confirmation,
 * sends exdev del and closes the screen on success. Every request goes to mApp.mAgent_Local or
 * mApp.mAgent, chosen by isLocalDevOperation.
 */
package com.fenletro.cloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.adapter.NewSceneAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_del;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_del;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_scene;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SeekBar listener so the daytime and night sensitivity bars both report to this
 * activity, which tells them apart by reference.
 */
public class McldActivityParameterSet extends McldActivity implements SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Set to this in onCreate; the handlers use it to look up strings and build error messages.
	 */
	private Context mContext;
	
	public McldApp mApp = null;
	private mcld_ctx_exdevs_get ctx_exdevs_get;
	private mcld_ctx_scene_set ctx_scene_set;
	private mcld_ctx_alarm_action_set ctx_alarm_action_set;
	/**
	 * Created once in onCreate and reused. The alarm-get handler and the seek bars write into it,
	 * so trigger_set sends those values together.
	 */
	private mcld_ctx_alarm_trigger_set ctx_alarm_trigger_set;
	
	private EditText editText;
	private EditText editText1;
	private TextView devicename;
	private TextView devicetype;
	private Button button_delete;
	private Button button_apply;
	private RelativeLayout relativelayout2;
	private RelativeLayout relativelayout3;
	private RelativeLayout relativelayout32;
	private TextView textview5;
	private TextView textview2;
	private ImageView img;
	private ListView mListView;
	/**
	 * Full scene list from the last scene get; scenesSet sends it back as a whole. normalscenes
	 * holds the same objects, so changes made to them are part of what is sent.
	 */
	private List<mcld_scene> scenes;
	/**
	 * Filled in the order quiet, active, out by the scene-get handler. An entry is null when no
	 * scene has that name, and the list is never cleared.
	 */
	private List<mcld_scene> normalscenes = new ArrayList<mcld_scene>();
	private NewSceneAdapter mAdapter;
	private String name;
	private String select;
	private int index;
	/**
	 * Held in milliseconds as read from the agent; the video-time field shows it in whole seconds.
	 */
	private int recordtime;
	private String mSerialNumber;
	private String exdevid;
	private String nick;
	private int type;
	private ScrollView sv;
	private View view1;
	private View view2;
	/**
	 * Boxed Boolean, set in onCreate from the intent with false as default, before any request is
	 * sent.
	 */
	private Boolean isLocalDevOperation;
	private SeekBar mSeekBarDaytime;
	private SeekBar mSeekBarNight;
	private TextView mTextViewDaytimeProgress;
	private TextView mTextViewNightProgress;
	private static final int DIALOG_ID_DELETE = 1;
	
	/**
	 * Linear search that returns the first scene whose name equals the given name, or null if none
	 * matches or the list is empty. It calls equals on each scene's name, so every scene must have
	 * a non-null name.
	 */
	private mcld_scene getScenebyName(List<mcld_scene> scenes , String name ) {
		mcld_scene scene = null;
		
		for (int i = 0; i < scenes.size(); i++) {
			if(scenes.get(i).name.equals(name)){
				scene = scenes.get(i);
				break;
			}
		}
		
		return scene;
	}
	
	/**
	 * First step of the load chain. On an error it dismisses the progress dialog, shows a toast
	 * and stops. When scenes is null it only dismisses the dialog. Otherwise the chain continues.
	 */
	Handler mAgentScenesGetHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_scene_get ret_scene_get = (mcld_ret_scene_get)msg.obj;
			if(ret_scene_get.result != null){
				dismissProgressDialog();
				showToast(ErrorUtils.getError(mContext, ret_scene_get.result));
			}
			else {
				if(ret_scene_get.scenes != null){
					// An empty list skips storing select and scenes but still continues to the
					// next request.
					if(ret_scene_get.scenes.size() > 0){
						select = ret_scene_get.select;
						scenes = ret_scene_get.scenes;
						normalscenes.add(getScenebyName(ret_scene_get.scenes, "quiet"));
						normalscenes.add(getScenebyName(ret_scene_get.scenes, "active"));
						normalscenes.add(getScenebyName(ret_scene_get.scenes, "out"));
					}	
					// The progress dialog stays open here; the exdev-get or alarm-get handler
					// dismisses it.
					if(type != 1){
						exdevGet();
					}else{
						getAlarminfo();
					}
				}else{
					dismissProgressDialog();
				}
			}
		}
	};
	
	/**
	 * Last step of the apply chain for every type except 1; ends the progress dialog begun in
	 * scenesSet.
	 */
	Handler mAgentExdevSetHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_exdev_set ret_exdev_set = (mcld_ret_exdev_set)msg.obj;
			MLog.e("set","ret_scene_set.result is " + ret_exdev_set.result);
			dismissProgressDialog();
			if(ret_exdev_set.result != null){
				showToast(ErrorUtils.getError(mContext, ret_exdev_set.result));
			}else{
				showToast(true, MResource.getStringValueByName(mContext, "mcs_set_successfully"));
			}
		}
	};
	
	/**
	 * On success finish() closes the screen. On an error the screen stays open with a toast.
	 */
	Handler mAgentExdevDeleteHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_exdev_del ret_exdev_del = (mcld_ret_exdev_del)msg.obj;
			MLog.e("exdev_del","ret_exdev_del.result is " + ret_exdev_del.result);
			dismissProgressDialog();
			if(ret_exdev_del.result != null){
				MLog.e("!null");
				showToast(ErrorUtils.getError(mContext, ret_exdev_del.result));
			}else{
				finish();
			}
		}
	};
	
	/**
	 * Last step of the load chain for every type except 1. On success it reads the name and record
	 * time from the agent's mExDevs list at index 0, not from the returned message.
	 */
	Handler mAgentExdevGetHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_exdevs_get ret_exdevs_get = (mcld_ret_exdevs_get)msg.obj;
			dismissProgressDialog();
			if(ret_exdevs_get.result != null){
				showToast(ErrorUtils.getError(mContext, ret_exdevs_get.result));
				MLog.e("exdev","ret_exdevs_get.result" + ret_exdevs_get.result);
			}else{
				
				if(isLocalDevOperation){
					nick = mApp.mAgent_Local.mExDevs.get_dev_by_index(0).name;
				}else{
					nick = mApp.mAgent.mExDevs.get_dev_by_index(0).name;
				}
				editText.setText(nick);
				MLog.e("exdev","record is" + recordtime);
				if(isLocalDevOperation){
					recordtime = mApp.mAgent_Local.mExDevs.get_dev_by_index(0).recordtime;
				}else{
					recordtime = mApp.mAgent.mExDevs.get_dev_by_index(0).recordtime;
				}
				// Integer division drops the remainder, so 30500 ms shows as "30".
				editText1.setText(String.valueOf(recordtime/1000));
				// The scene list is shown only after the device data arrives, with the index from
				// the intent.
				mAdapter = new NewSceneAdapter(normalscenes,index, mContext);
				mListView.setAdapter(mAdapter);
				sv.smoothScrollTo(0, 0);
			}
		}
	};
	
	/**
	 * Last step of the load chain for motion detection. On an error it only logs, and the bars
	 * keep their default progress.
	 */
	Handler mAgentAlarmGetHandler = new AgentHandler(){

		@Override
		public void handleMsg(Message msg) {
			
			dismissProgressDialog();
			
			mcld_ret_alarm_trigger_get ret_alarm_trigger_get = (mcld_ret_alarm_trigger_get) msg.obj;
			
			if(ret_alarm_trigger_get.result == null){
				mSeekBarDaytime.setProgress(ret_alarm_trigger_get.sensitivity);
				mSeekBarNight.setProgress(ret_alarm_trigger_get.night_sensitivity);
				
				// Copies the fetched values, io fields included, so a later trigger_set sends them
				// unchanged unless a seek bar is moved.
				ctx_alarm_trigger_set.sensitivity = ret_alarm_trigger_get.sensitivity;
				ctx_alarm_trigger_set.night_sensitivity = ret_alarm_trigger_get.night_sensitivity;
				ctx_alarm_trigger_set.io_input = ret_alarm_trigger_get.io_input;
				ctx_alarm_trigger_set.io_output = ret_alarm_trigger_get.io_output;
				// Motion detection has no name to edit, so the name field is hidden.
				editText.setVisibility(View.GONE);
				mAdapter = new NewSceneAdapter(normalscenes,index, mContext);
				mListView.setAdapter(mAdapter);
				sv.smoothScrollTo(0, 0);
			}
			else {
				
				MLog.e("ret_alarm_trigger_get return " + ret_alarm_trigger_get.result);
				
			}
			
		}								
			
	};
	
	/**
	 * First step of the apply chain. On an error it stops with a toast. On success it keeps the
	 * progress dialog open and sends the second request by type.
	 */
	Handler mAgentScenesetHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_scene_set ret_scene_set = (mcld_ret_scene_set)msg.obj;
			MLog.e("set","ret_scene_set.result is " + ret_scene_set.result);
			if(ret_scene_set.result != null){
				dismissProgressDialog();
				showToast(ErrorUtils.getError(mContext, ret_scene_set.result));
			}else{
				//use exdevset set the videotime
				if(type != 1){
					exdevSet();
				}else{
					trigger_set();
				}
			}
		}
	};
	
	/**
	 * Last step of the apply chain for motion detection; closes the progress dialog either way.
	 */
	Handler mAgentAlarmSetHandler = new AgentHandler(){
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_trigger_set ret_alarm_trigger_set = (mcld_ret_alarm_trigger_set) msg.obj;
			if(ret_alarm_trigger_set.result == null){			
				showToast(true, MResource.getStringValueByName(mContext, "mcs_set_successfully"));
			}
			else {
				MLog.e("ret_alarm_trigger_set return " + ret_alarm_trigger_set.result);
				showToast(ErrorUtils.getError(mContext, ret_alarm_trigger_set.result));
			}
			
		}		
		
	};
	
	@Override
    public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are found by resource name through MResource, not through generated
		// R constants.
		setContentView(MResource.getLayoutIdByName(this, "parameterset"));
		
		mContext = this;
		
		mApp = (McldApp)mContext.getApplicationContext();
		img = (ImageView) findViewById(MResource.getViewIdByName(this, "device"));
		relativelayout2 = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "relativelayout2"));
		relativelayout3 = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "relativelayout3"));
		relativelayout32 = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "relativelayout32"));
		button_delete = (Button) findViewById(MResource.getViewIdByName(this, "button_delete"));
		devicename = (TextView) findViewById(MResource.getViewIdByName(this, "devicename"));
		devicetype = (TextView) findViewById(MResource.getViewIdByName(this, "devicetype"));
		textview5 = (TextView) findViewById(MResource.getViewIdByName(this, "textView5"));
		textview2 = (TextView) findViewById(MResource.getViewIdByName(this, "textView2"));
		view1 = findViewById(MResource.getViewIdByName(this, "textView2Above"));
		view2 = findViewById(MResource.getViewIdByName(this, "name"));
		sv = (ScrollView) findViewById(MResource.getViewIdByName(this, "scroll"));
		button_apply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		
		button_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Called directly; for this id it shows a confirmation dialog itself and returns
				// null.
				onCreateDialog(DIALOG_ID_DELETE);
			}
		});
		
		button_apply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Starts the apply chain; the name, record time and sensitivity are sent only
				// after the scene set succeeds.
				scenesSet();
			}
		});
		
		editText = (EditText) findViewById(MResource.getViewIdByName(this, "edit_nick"));
		editText1 = (EditText) findViewById(MResource.getViewIdByName(this, "edit_video_time"));
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// All request parameters come from the intent extras. A missing type or index defaults to
		// 0.
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		exdevid = getIntent().getStringExtra("id");
		type = getIntent().getIntExtra("type",0);
		index = getIntent().getIntExtra("index", 0);
		name = getIntent().getStringExtra("nick");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		mListView = (ListView) findViewById(MResource.getViewIdByName(mContext, "attachmentlist"));
		
		devicename.setText("ID : " + exdevid);
		editText.setText(name);
		
		MLog.e("exdev_param", "id is " + exdevid);
		MLog.e("exdev_param", "type is " + type);
		MLog.e("exdev_param", "record is " + recordtime);
		
		// Type 5 hides the video-time row and the view above textView2.
		if(type==5){
			view1.setVisibility(View.GONE);
			relativelayout2.setVisibility(View.GONE);
			setActivityTitle(getString(MResource.getStringIdByName(mContext, "mcs_sos")));
			img.setBackgroundResource(MResource.getDrawableIdByName(mContext, "emergency_push"));
			devicetype.setText(MResource.getStringIdByName(mContext, "mcs_sos"));
		}

		// Type 6 keeps the video-time row and is the only type sent with isrecord set.
		if(type==6){
			view1.setVisibility(View.GONE);
			img.setBackgroundResource(MResource.getDrawableIdByName(mContext, "door"));
			setActivityTitle(getString(MResource.getStringIdByName(mContext, "mcs_magnetic")));
			devicetype.setText(MResource.getStringIdByName(mContext, "mcs_magnetic"));
		}
		
		// Type 1 is motion detection: no delete, no name or video time, and the sensitivity row is
		// shown instead. Types other than 1, 5 and 6 keep the layout's defaults.
		if(type==1){
			button_delete.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
			relativelayout3.setVisibility(View.GONE);
			relativelayout2.setVisibility(View.VISIBLE);
			textview5.setVisibility(View.GONE);
			textview2.setVisibility(View.VISIBLE);
			img.setBackgroundResource(MResource.getDrawableIdByName(mContext, "scene_move"));
			setActivityTitle(getString(MResource.getStringIdByName(mContext, "mcs_motion_detection")));
			devicetype.setText(MResource.getStringIdByName(mContext, "mcs_motion_detection"));
		}
		
		mTextViewDaytimeProgress = (TextView) findViewById(MResource.getViewIdByName(this, "daytime_progress"));
		mTextViewNightProgress = (TextView) findViewById(MResource.getViewIdByName(this, "night_progress"));
		
		mSeekBarDaytime = (SeekBar) findViewById(MResource.getViewIdByName(this, "seekbar_daytime"));
		mSeekBarNight = (SeekBar) findViewById(MResource.getViewIdByName(this, "seekbar_night"));
		mSeekBarDaytime.setOnSeekBarChangeListener(this);
		mSeekBarNight.setOnSeekBarChangeListener(this);
		
		// Created before getScenesinfo so the alarm-get handler has an object to fill.
		ctx_alarm_trigger_set = new mcld_ctx_alarm_trigger_set();
		setActivityBackEvent();
		// Starts the load chain; every other request on this screen is sent from a handler or a
		// button.
		getScenesinfo();
	}
	
	/**
	 * Opens the progress dialog that the rest of the load chain shares, sends the scene query and
	 * records it with setCurrentRequest and setRequestId.
	 */
	private void getScenesinfo(){
		displayProgressDialog(false);
		mcld_ctx_scene_get ctx_scene_get = new mcld_ctx_scene_get();
		ctx_scene_get.sn = mSerialNumber;
		ctx_scene_get.handler = mAgentScenesGetHandler;
		
		if(isLocalDevOperation){
			mApp.mAgent_Local.scene_get(ctx_scene_get);
		}else{
			mApp.mAgent.scene_get(ctx_scene_get);
		}

		setCurrentRequest(ctx_scene_get);
		setRequestId(ctx_scene_get.getId());
	}
	
	/**
	 * Sends the delete for exdevid on the given serial number; the delete handler closes the
	 * dialog and the screen.
	 */
	private void exdevDelete(){
		displayProgressDialog();
		mcld_ctx_exdev_del ctx_exdev_del = new mcld_ctx_exdev_del();
		ctx_exdev_del.sn = mSerialNumber;
		MLog.e("exdev_param","sn is" + mSerialNumber);
		ctx_exdev_del.handler = mAgentExdevDeleteHandler;
		ctx_exdev_del.id = exdevid;
		
		if(isLocalDevOperation){
			mApp.mAgent_Local.exdev_del(ctx_exdev_del);
		}else{
			mApp.mAgent.exdev_del(ctx_exdev_del);
		}
		
		
		setCurrentRequest(ctx_exdev_del);
		setRequestId(ctx_exdev_del.getId());
	}
	
	/**
	 * Opens no progress dialog of its own; the one from getScenesinfo is still showing and is
	 * closed by the alarm-get handler.
	 */
	private void getAlarminfo() {
		mcld_ctx_alarm_trigger_get ctx_alarm_trigger_get = new mcld_ctx_alarm_trigger_get();
		ctx_alarm_trigger_get.sn = mSerialNumber;
		ctx_alarm_trigger_get.handler = mAgentAlarmGetHandler;
		
		if(isLocalDevOperation){
			mApp.mAgent_Local.alarm_trigger_get(ctx_alarm_trigger_get);
		}else{
			mApp.mAgent.alarm_trigger_get(ctx_alarm_trigger_get);
		}

		setCurrentRequest(ctx_alarm_trigger_get);
		setRequestId(ctx_alarm_trigger_get.getId());
	}
	
	/**
	 * Sends the shared ctx_alarm_trigger_set with only sn and handler set here. Unlike the other
	 * senders it does not call setCurrentRequest or setRequestId.
	 */
	private void trigger_set() {
		ctx_alarm_trigger_set.sn = mSerialNumber;
		ctx_alarm_trigger_set.handler = mAgentAlarmSetHandler;
		
		if(isLocalDevOperation){
			mApp.mAgent_Local.alarm_trigger_set(ctx_alarm_trigger_set);
		}else{
			mApp.mAgent.alarm_trigger_set(ctx_alarm_trigger_set);
		}
		
	}
	
	/**
	 * Sends every scene back with all set to 1 and the selection read earlier, so this call
	 * depends on the load chain having stored scenes and select.
	 */
	private void scenesSet() {
		displayProgressDialog(false);
		ctx_scene_set = new mcld_ctx_scene_set();
		ctx_scene_set.sn = mSerialNumber;
		ctx_scene_set.handler = mAgentScenesetHandler;
		ctx_scene_set.all = 1;
		ctx_scene_set.scenes = scenes;
		ctx_scene_set.select = select;
		
		if(isLocalDevOperation){
			mApp.mAgent_Local.scenes_set(ctx_scene_set);
		}else{
			mApp.mAgent.scenes_set(ctx_scene_set);
		}
			
		setCurrentRequest(ctx_scene_set);
		setRequestId(ctx_scene_set.getId());
	}
	
	/**
	 * Asks for the device with this id, starting at 0 and with a count of 10; the handler then
	 * reads only the entry at index 0.
	 */
	private void exdevGet() {
		ctx_exdevs_get = new mcld_ctx_exdevs_get();
		ctx_exdevs_get.sn = mSerialNumber;
		ctx_exdevs_get.handler = mAgentExdevGetHandler;
		ctx_exdevs_get.flag = 3;
		ctx_exdevs_get.id = exdevid;
		ctx_exdevs_get.counts = 10;
		ctx_exdevs_get.start = 0;
		
		if(isLocalDevOperation){
			mApp.mAgent_Local.exdevs_get(ctx_exdevs_get);
		}else{
			mApp.mAgent.exdevs_get(ctx_exdevs_get);
		}
		
		setCurrentRequest(ctx_exdevs_get);
		setRequestId(ctx_exdevs_get.getId());
	}
	
	private void exdevSet(){
		mcld_ctx_exdev_set ctx_exdev_set = new mcld_ctx_exdev_set();
		ctx_exdev_set.sn = mSerialNumber;
		ctx_exdev_set.handler = mAgentExdevSetHandler;
		// For types other than 6, isrecord keeps the value the new object starts with.
		if(type == 6){
			ctx_exdev_set.isrecord = true;
		}
		ctx_exdev_set.id = exdevid;
		// Sends the name as typed, including an empty string.
		ctx_exdev_set.name = editText.getText().toString();
		MLog.e("exdev","name " + editText.getText().toString());
		// The field holds whole seconds and the device takes milliseconds, so "30" is sent as
		// 30000. When the field is empty or not a plain integer, the request is not sent.
		try {
			ctx_exdev_set.recordtime = (Integer.parseInt(editText1.getText().toString())) * 1000;
		} catch (NumberFormatException e) {
			dismissProgressDialog();
			return;
		}
		
		if(isLocalDevOperation){
			mApp.mAgent_Local.exdev_set(ctx_exdev_set);
		}else{
			mApp.mAgent.exdev_set(ctx_exdev_set);
		}

		setCurrentRequest(ctx_exdev_set);
		setRequestId(ctx_exdev_set.getId());
	}

	/**
	 * The sensitivity is stored only when the finger lifts and is sent only by the next apply.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == mSeekBarDaytime) {
			ctx_alarm_trigger_set.sensitivity = seekBar.getProgress();
		} else if (seekBar == mSeekBarNight) {
			ctx_alarm_trigger_set.night_sensitivity = seekBar.getProgress();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Updates the number label while dragging and also when the alarm-get handler calls
	 * setProgress, so the labels match the fetched values.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar == mSeekBarDaytime) {
			mTextViewDaytimeProgress.setText(Integer.toString(progress));
		} else if (seekBar == mSeekBarNight) {
			mTextViewNightProgress.setText(Integer.toString(progress));
		}
	}
	/**
	 * For the delete id, builds the prompt and shows it through createConfirmDialog, then returns
	 * null. Other ids go to the superclass.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_DELETE:
			MLog.e("exdev_del", "exdevid is " + nick);
			// nick is set only by the exdev-get handler. When it is null or empty the prompt falls
			// back to the id, so for id "12" it ends with "12?".
			String iPromptInfo = getString(MResource.getStringIdByName(this, "mcs_delete_device")) + ((nick != null && !nick.equals("")) ? nick : exdevid) +"?";
			
			createConfirmDialog(iPromptInfo, new OnConfirmDialogListener() {
				public void positive(int id) {
					// Confirming sends the delete; the dialog is not removed here.
					exdevDelete();
				}

				public void negative(int id) {
					// Cancel removes the dialog so the next tap builds it again.
					removeDialog(DIALOG_ID_DELETE);
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	
}
