/*
 * Android screen that loads a device's alarm actions, shows one action's switches and times, lets
 * the user edit and apply that action, and arms or disarms the device. onCreate runs init() to
 * bind views and find the device, then getAlarmActioninfo() asks the agent for the list;
 * mAgentAlarmActiongetHandler stores it in actionList and renders entry mSelectedItem through
 * showView(). Switch changes only update the boolean fields; settings() copies them into the
 * shared ctx_alarm_action_set and sends it, and mAgentAlarmActionSetHandler reports the outcome.
 * The arm button goes through a confirm dialog, positive() and settingAlarm(), whose reply handler
 * flips mAlarmSwitchEnable. Each request goes to the local agent in FragmentManageActivity or to
 * mApp's agent, chosen by isLocalDevOperation.
 */
package com.fenletro.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_alarm_action;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_set;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

/**
 * 获取告警动作
 * 设置告警动作
 */
public class McldActivityAlarmAction extends McldActivity implements SwitcherButton.onCheckChangeListener,View.OnClickListener, OnConfirmDialogListener {
	private Button mButtonApply;
	private Button mButtonSettingPlan ;
	private TextView mTextViewSnapshot;
	private TextView mTextViewVideo;
	private TextView mTextViewName;
	private TextView mTextViewIOAlarm;
	private TextView mPlanAlertTextView;

	private RelativeLayout mLayoutIo; 
	private RelativeLayout mLayoutSnapshot;
	private RelativeLayout mLayoutPreTime;
	private RelativeLayout mNameSelectLayout;
	private RelativeLayout mAlertHideLayout;
	private RelativeLayout mRecordHideLayout;

	private EditText mEditTextPreTime;
	private EditText mEditTextAlertTime;

	private String mSerialNumber;
	/**
	 * Device-wide arm state from the get reply, where 1 equals DEFENSES_STATIC; it picks the
	 * button label and which confirm dialog opens, and changes only when an arm or disarm request
	 * succeeds.
	 */
	private int mAlarmSwitchEnable;

	private Button mButtonAlarmSwitch;

	private SwitcherButton mSwitcherButtonMain;
	private SwitcherButton mSwitcherButtonIo;
	private SwitcherButton mSwitcherButtonSnapshot;
	private SwitcherButton mSwitcherButtonVideo; 

	/**
	 * Integer flags of the selected action as received from the device; the boolean fields below
	 * mirror them and are what settings() sends.
	 */
	private int mEnable;
	private int mIoOutputEnable  ;
	private int mSnapshotEnable  ;
	private int mRecordEnable;

	private boolean isEnable;
	private boolean isIoOutputEnable ;
	private boolean isSnapshotEnable ;
	private boolean isRecordEnable  ;

	private mcld_dev mDev ;

	private String mFirmwareVersion;
	/**
	 * Set in init() from an extra that defaults to false, so it is non-null once init() has run.
	 */
	private Boolean isLocalDevOperation ;

	/**
	 * Dialog ids passed to createConfirmDialog and returned through positive(); DEFENSES_STATIC is
	 * also compared with mAlarmSwitchEnable.
	 */
	private static final int DEFENSES_STATIC=1;
	private static final int REVOKE_STATIC=2;

	private boolean mSupportPlanAlert;//支持告警录像
	private RelativeLayout mPlanRelativeLayout;

	/**
	 * Reply handler for applying an action; a null result means success and gets a success toast,
	 * anything else is turned into an error message.
	 */
	Handler mAgentAlarmActionSetHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_alarm_action_set ret_alarm_action_set = (mcld_ret_alarm_action_set) msg.obj;
			if (ret_alarm_action_set.result == null)
			{
				showToast(true,MResource.getStringValueByName(McldActivityAlarmAction.this, "mcs_set_successfully"));
			}
			else
			{
				showToast(ErrorUtils.getError(McldActivityAlarmAction.this, ret_alarm_action_set.result));
			}
		}
	};

	/**
	 * Index shared by actionList, mRadioItems and the choice dialog; it starts at 0, so the first
	 * action is shown after loading.
	 */
	private int mSelectedItem = 0;//选中下拉列表第几项
	/**
	 * Reply handler for arm or disarm. On success it toggles the stored state instead of reading
	 * it from the reply: for example 1 becomes 0 and the label becomes mcs_alert_on.
	 */
	Handler mAgentAlarmSetHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_alarm_action_set ret_alarm_action_set = (mcld_ret_alarm_action_set) msg.obj;
			if (ret_alarm_action_set.result == null)
			{				
				if(mAlarmSwitchEnable == 1){
					mAlarmSwitchEnable = 0;
					mButtonAlarmSwitch.setText(MResource.getStringValueByName(McldActivityAlarmAction.this, "mcs_alert_on"));//撤防
				}else {
					mAlarmSwitchEnable = 1;
					mButtonAlarmSwitch.setText(MResource.getStringValueByName(McldActivityAlarmAction.this, "mcs_alert_off"));//布防
				}
			}
			else
			{
				showToast(ErrorUtils.getError(McldActivityAlarmAction.this, ret_alarm_action_set.result));
			}
		}
	};
	private String[] mRadioItems;//内容
	/**
	 * Stays null until a get request succeeds; settings() returns early while it is null.
	 */
	mcld_cls_alarm_action[] actionList;
	/**
	 * Created once in init() and reused by settings() and settingAlarm(); each call overwrites
	 * enable, sn and handler, and other fields keep their last values.
	 */
	mcld_ctx_alarm_action_set ctx_alarm_action_set;

	/**
	 * Holds the localized display name of the selected action, which OnChanged compares with the
	 * mcs_io string.
	 */
	private String isMotionOrIOAlarm = "motion";//默认为移动侦测
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MResource.getLayoutIdByName(this, "activity_manage_alarm_action"));

		// init() must run first because getAlarmActioninfo() reads mSerialNumber and
		// isLocalDevOperation, which init() sets.
		init();
		getAlarmActioninfo();
	}


	private void init() {
		ctx_alarm_action_set = new mcld_ctx_alarm_action_set();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		// For a local device the static agent is used, and its mIsLocalDev flag is set again
		// before each later agent call.
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			mDev = FragmentManageActivity.mAgent.mDevs.get_dev_by_sn(mSerialNumber);
		} else {
			mDev = mApp.mAgent.mDevs.get_dev_by_sn(mSerialNumber);
		}
		// get_dev_by_sn may find no device; the firmware version is kept only when one is found.
		if (mDev != null) {
			mFirmwareVersion = mDev.ver;
		}
		setActivityTitle(MResource.getStringValueByName(this, "mcs_alarm_action"));
		setActivityBackEvent();

		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		mButtonApply.setOnClickListener(this);


		mSwitcherButtonMain = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_main"));
		mSwitcherButtonIo = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_io"));
		mSwitcherButtonSnapshot = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_snapshot"));
		mSwitcherButtonVideo = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_pre_time"));

		mSwitcherButtonMain.setOnCheckChangeListener(this);
		mSwitcherButtonIo.setOnCheckChangeListener(this);
		mSwitcherButtonSnapshot.setOnCheckChangeListener(this);
		mSwitcherButtonVideo.setOnCheckChangeListener(this);

		mRecordHideLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_record_hide"));
		mAlertHideLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_alert_hide"));
		mLayoutIo = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_io"));
		mLayoutSnapshot = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_snapshot"));
		mLayoutPreTime = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_pre_time"));
		mNameSelectLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_name_select"));
		mNameSelectLayout.setOnClickListener(this);

		mTextViewSnapshot= (TextView) findViewById(MResource.getViewIdByName(this, "textview_snapshot"));
		mTextViewVideo= (TextView) findViewById(MResource.getViewIdByName(this, "textview_record"));
		mTextViewName = (TextView) findViewById(MResource.getViewIdByName(this, "textview_name"));
		mTextViewIOAlarm = (TextView) findViewById(MResource.getViewIdByName(this, "textview_io"));

		mEditTextPreTime = (EditText) findViewById(MResource.getViewIdByName(this, "edit_pre_time"));
		mEditTextAlertTime = (EditText) findViewById(MResource.getViewIdByName(this, "edit_alert_time"));
		mButtonAlarmSwitch = (Button) findViewById(MResource.getViewIdByName(this, "button_alarm_switch"));
		mButtonAlarmSwitch.setOnClickListener(this);

		mPlanRelativeLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "relative_plan"));
		mPlanAlertTextView = (TextView) findViewById(MResource.getViewIdByName(this, "textView_plan_alter"));

		// The plan row and its caption are shown or hidden once, at creation, from
		// mSupportPlanAlert.
		if(mSupportPlanAlert){
			mPlanRelativeLayout.setVisibility(View.VISIBLE);
			mPlanAlertTextView.setVisibility(View.VISIBLE);
		}else {
			mPlanRelativeLayout.setVisibility(View.GONE);	
			mPlanAlertTextView.setVisibility(View.GONE);
		}

		mButtonSettingPlan = (Button) findViewById(MResource.getViewIdByName(this, "button_plan_setting"));
		mButtonSettingPlan.setOnClickListener(this);
		// The string resource defaults to "false"; only the exact value "true" hides the arm
		// button.
		if(MResource.getStringValueByName(this, "mcs_separate_alerton", "false").equals("true")){
			mButtonAlarmSwitch.setVisibility(View.GONE);
		}
	}
	/**
	 * 获取告警动作信息
	 */
	private void getAlarmActioninfo() {
		// The progress dialog is dismissed by mAgentAlarmActiongetHandler when the reply arrives.
		displayProgressDialog();
		mcld_ctx_alarm_action_get ctx_alarm_action_get = new mcld_ctx_alarm_action_get();
		ctx_alarm_action_get.sn = mSerialNumber;
		ctx_alarm_action_get.handler = mAgentAlarmActiongetHandler;
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.alarm_action_get(ctx_alarm_action_get);
		} else {
			mApp.mAgent.alarm_action_get(ctx_alarm_action_get);
		}
	}


	Handler mAgentAlarmActiongetHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_action_get ret_alarm_action_get = (mcld_ret_alarm_action_get) msg.obj;
			if (ret_alarm_action_get.result == null) {	
				actionList = ret_alarm_action_get.actions;
				mAlarmSwitchEnable = ret_alarm_action_get.enable;
				if (mAlarmSwitchEnable == DEFENSES_STATIC) {
					mButtonAlarmSwitch.setText(MResource.getStringValueByName(McldActivityAlarmAction.this, "mcs_alert_off"));
				}else {
					mButtonAlarmSwitch.setText(MResource.getStringValueByName(McldActivityAlarmAction.this, "mcs_alert_on"));
				}
				// Labels are built in the same order as actionList, so dialog choice i maps to
				// actionList[i].
				mRadioItems = new String[actionList.length];
				for (int i = 0; i < actionList.length; i++) {
					mRadioItems[i] = name2Custom(actionList[i].name);
				}
				showView(actionList[mSelectedItem]);
			} else {
				MLog.e("ret_alarm_action_get return " + ret_alarm_action_get.result);
				showToast(ErrorUtils.getError(McldActivityAlarmAction.this, ret_alarm_action_get.result));
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();   
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {
		// The main switch shows or hides every sub-row and records the enable flag that settings()
		// sends.
		if (switcherButton == mSwitcherButtonMain) {
			showAndHide(isChecked);//显示或隐藏
			isEnable = isChecked;
		} else if (switcherButton == mSwitcherButtonIo){
			isIoOutputEnable = isChecked;
			if (isChecked) {
				// The alert time row appears only when IO output is turned on and the selected
				// action's display name matches the IO name.
				if(isMotionOrIOAlarm.equalsIgnoreCase(MResource.getStringValueByName(this, "mcs_io"))){//如果是io告警
					mAlertHideLayout.setVisibility(View.VISIBLE);//显示
				}else {
					mAlertHideLayout.setVisibility(View.GONE);//隐藏
				}
			}else {
				mAlertHideLayout.setVisibility(View.GONE);//隐藏
			}
		} else if (switcherButton == mSwitcherButtonSnapshot) {
			isSnapshotEnable = isChecked;
		} else if (switcherButton == mSwitcherButtonVideo) {
			// The pre-record row follows the record switch both ways.
			isRecordEnable = isChecked;
			if (isChecked) {
				mRecordHideLayout.setVisibility(View.VISIBLE);//显示
			}else {
				mRecordHideLayout.setVisibility(View.GONE);//隐藏
			}
		}
	}
	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {
			settings();
		}
		else if (v == mNameSelectLayout) {//下拉列表
			// Choosing an entry re-renders that action from actionList, so switch changes on the
			// previous action that were not applied are dropped from the boolean fields.
			new AlertDialog.Builder(this).setTitle(MResource.getStringValueByName(this, "mcs_name"))
					.setSingleChoiceItems(mRadioItems, mSelectedItem,//默认选中
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mSelectedItem = which;
							showView(actionList[which]);
							dialog.dismiss();
						}
					})
			.show();
		}
		else if (v == mButtonAlarmSwitch) {//布防和撤防
			// When armed (1), the disarm prompt opens with DEFENSES_STATIC, which positive() maps
			// to settingAlarm(0); otherwise REVOKE_STATIC leads to settingAlarm(1).
			if (mAlarmSwitchEnable == DEFENSES_STATIC) {
				createConfirmDialog(DEFENSES_STATIC, MResource.getStringValueByName(this, "mcs_prompt_alert_off"), this);
			} else {
				createConfirmDialog(REVOKE_STATIC, MResource.getStringValueByName(this, "mcs_prompt_alert_on"), this);
			}
		}

		// This is a separate check rather than an else-if, so it runs after the branches above;
		// only the plan button matches it.
		if(v == mButtonSettingPlan){
			Intent intent = new Intent(McldActivityAlarmAction.this, McldActivityPlanVideo.class);
			intent.putExtra("SerialNumber", mSerialNumber);
			intent.putExtra("plan_alert", 1);
			startActivity(intent);
		}


	}

	/**
	 * 显示相应项目
	 * @param alarmActions
	 */
	public void showView(mcld_cls_alarm_action alarmActions) {
		// Each flag is copied into both its int field and its boolean field, and the switcher is
		// set to match, so settings() starts from the device's values.
		mTextViewName.setText(name2Custom(alarmActions.name));
		isMotionOrIOAlarm = name2Custom(alarmActions.name);
		mEnable = alarmActions.enable;
		isEnable = integerToBoolean(mEnable);
		mSwitcherButtonMain.setChecked(isEnable);
		showAndHide(isEnable);//显示 或隐藏

		mIoOutputEnable = alarmActions.io_out_enable;
		isIoOutputEnable = integerToBoolean(mIoOutputEnable);
		mSwitcherButtonIo.setChecked(isIoOutputEnable);

		mSnapshotEnable = alarmActions.snapshot_enable;
		isSnapshotEnable = integerToBoolean(mSnapshotEnable);
		mSwitcherButtonSnapshot.setChecked(isSnapshotEnable);

		mRecordEnable = alarmActions.record_enable;
		isRecordEnable = integerToBoolean(mRecordEnable);
		mSwitcherButtonVideo.setChecked(isRecordEnable);
		if (isRecordEnable) {
			mRecordHideLayout.setVisibility(View.VISIBLE);//显示
		}else {
			mRecordHideLayout.setVisibility(View.GONE);//隐藏
		}

		// The IO alert time is written into its field only when the action is the IO one and its
		// output is enabled; otherwise the row is hidden and the field keeps its old text.
		if(name2Custom(alarmActions.name).equalsIgnoreCase(MResource.getStringValueByName(this, "mcs_io"))){
			if (isIoOutputEnable) {
				mAlertHideLayout.setVisibility(View.VISIBLE);
				mEditTextAlertTime.setText(Integer.toString(alarmActions.io_alert_time));
			}else {
				mAlertHideLayout.setVisibility(View.GONE);
			}
		}else {
			mAlertHideLayout.setVisibility(View.GONE);
		}
		// The pre-record time is always shown, whichever action is selected.
		mEditTextPreTime.setText(Integer.toString(alarmActions.pre_record_time));
	}

	/**
	 * Maps "motion_alert" and "io_alert", ignoring case, to localized names and returns any other
	 * name unchanged; a null name also comes back as is, since equalsIgnoreCase(null) is false.
	 */
	public String name2Custom(String name) {
		if ("motion_alert".equalsIgnoreCase(name)) {
			name = MResource.getStringValueByName(this, "mcs_motion");
		}else if("io_alert".equalsIgnoreCase(name)) {
			name = MResource.getStringValueByName(this, "mcs_io");
		}
		return name;
	}
	/**
	 * 显示与隐藏
	 * @param isHide
	 */
	private void showAndHide(boolean isHide) {
		if (isHide) {
			mLayoutIo.setVisibility(View.VISIBLE);
			mLayoutSnapshot.setVisibility(View.VISIBLE);
			mLayoutPreTime.setVisibility(View.VISIBLE);
			mTextViewSnapshot.setVisibility(View.VISIBLE);
			mTextViewVideo.setVisibility(View.VISIBLE);
			mTextViewIOAlarm.setVisibility(View.VISIBLE);
		}else {
			mLayoutIo.setVisibility(View.GONE);
			mLayoutSnapshot.setVisibility(View.GONE);
			mLayoutPreTime.setVisibility(View.GONE);
			mTextViewSnapshot.setVisibility(View.GONE);
			mTextViewVideo.setVisibility(View.GONE);
			mTextViewIOAlarm.setVisibility(View.GONE);
			mAlertHideLayout.setVisibility(View.GONE);
		}
	}


	private void settings() {

		if (actionList == null) {
			return;
		}
		// This stores a reference to the array element, so the field writes below change the entry
		// in actionList itself, and the screen later shows the applied values when it is selected
		// again.
		ctx_alarm_action_set.action= actionList[mSelectedItem];
		// Index 1 is treated as the IO action. An empty field keeps the stored time; a value above
		// 60, such as 75, shows the range toast and nothing is sent.
		if (mSelectedItem==1) {//如果选中的是IO告警
			if (mEditTextAlertTime.getText().toString().length() != 0) {
				int mIoAlert = Integer.parseInt(mEditTextAlertTime.getText().toString());
				if (mIoAlert > 60) {
					showToast(MResource.getStringValueByName(this, "mcs_io_alert_range_hint"));
					return;
				}
				ctx_alarm_action_set.action.io_alert_time = mIoAlert; 
			}
		}

		// Pre-record time works the same way with an upper limit of 6: 4 is stored, while 7 shows
		// the range toast and returns before sending.
		if (mEditTextPreTime.getText().toString().length() != 0) {//预录
			int mPreRecord = Integer.parseInt(mEditTextPreTime.getText().toString());//预录时间
			if (mPreRecord > 6) {
				showToast(MResource.getStringValueByName(this, "mcs_prerecord_interval_range_hint"));
				return;
			}
			ctx_alarm_action_set.action.pre_record_time=mPreRecord; 
		}

		ctx_alarm_action_set.action.enable = booleanToInteger(isEnable);
		ctx_alarm_action_set.action.io_out_enable = booleanToInteger(isIoOutputEnable);
		ctx_alarm_action_set.action.snapshot_enable = booleanToInteger(isSnapshotEnable);
		ctx_alarm_action_set.action.record_enable = booleanToInteger(isRecordEnable);
		// The current arm state is sent unchanged together with the edited action.
		ctx_alarm_action_set.enable = mAlarmSwitchEnable;
		ctx_alarm_action_set.sn = mSerialNumber;
		ctx_alarm_action_set.handler = mAgentAlarmActionSetHandler;
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.alarm_action_set(ctx_alarm_action_set);
		} else {
			mApp.mAgent.alarm_action_set(ctx_alarm_action_set);
		}
		// The progress dialog is dismissed by mAgentAlarmActionSetHandler.
		displayProgressDialog();
	}

	@Override
	public void positive(int id) {//对话框
		// Confirm callback from the arm or disarm dialog: DEFENSES_STATIC (currently armed) sends
		// 0, REVOKE_STATIC sends 1, and other ids are ignored.
		switch (id) {
		case DEFENSES_STATIC:
			settingAlarm(0);
			break;
		case REVOKE_STATIC:
			settingAlarm(1);
			break;

		default:
			break;
		}
	}
	/**
	 * Sets only enable, sn and a different reply handler on the shared context; the action field
	 * keeps whatever settings() last stored there.
	 */
	private void settingAlarm(int enable) {
		ctx_alarm_action_set.enable = enable;
		ctx_alarm_action_set.sn = mSerialNumber;
		ctx_alarm_action_set.handler = mAgentAlarmSetHandler;
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.alarm_action_set(ctx_alarm_action_set);
		} else {
			mApp.mAgent.alarm_action_set(ctx_alarm_action_set);
		}
		displayProgressDialog();
	}

	@Override
	public void negative(int id) {

	}

}
