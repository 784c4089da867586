/*
 * Lets the user view and edit a device's weekly schedule, either for recording or, when the
 * "plan_alert" extra is 1, for alerting. onCreate calls init to read the serial number and mode
 * extras and bind the views, then sends a get request. That request's reply handler sets the
 * enable switch and, where they apply, the all-week switch and up to four time slots. Pressing
 * Apply checks the four rows, packs each filled row with a day bitmask and sends a set request,
 * whose handler shows a success or error toast. Each request goes to FragmentManageActivity's
 * agent when isLocalDevOperation is true, otherwise to the app's agent.
 */
package com.fenletro.cloud.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_wtime;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_record_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_record_set;
import com.fenletro.cloud.custom.view.SettingsView;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Planned video
 */
public class McldActivityPlanVideo extends McldActivity implements SwitcherButton.onCheckChangeListener, View.OnClickListener {
	
	/**
	 * Day bits for the wday masks exchanged with the device: Sunday is bit 0 through Saturday bit
	 * 6, and ALLWEEK sets all seven (0x7F).
	 */
	private static final int SUNDAY = 0x01;
	private static final int MONDAY = 0x02;
	private static final int TUESDAY = 0x04;
	private static final int WEDNESDAY = 0x08;
	private static final int THURSDAY = 0x10;
	private static final int FRIDAY = 0x20;
	private static final int SATURDAY = 0x40;
	private static final int ALLWEEK = 0x7F;
	
	private SwitcherButton mSwitcherButtonEnable;
	private SwitcherButton mSwitcherButtonWeek;
	private SettingsView mSettingsViewOne;
	private SettingsView mSettingsViewTwo;
	private SettingsView mSettingsViewThree;
	private SettingsView mSetingsViewFour;
	
	private TextView mTextViewOne;
	private TextView mTextViewTwo;
	private TextView mTextViewThree;
	private TextView mTextViewFour;
	
	/**
	 * Alert enable flag as last read from the device; planAlertSettings sends it back unchanged in
	 * every alert set request.
	 */
	private int mAlertEnable;
	
	private Button mButtonApply;
	
	/**
	 * These mirror the two switches. Device replies and OnChanged set them, and the set requests
	 * read them.
	 */
	private boolean isEnable;
	private boolean isAllTime;
	
	private String mSerialNumber;
	
	/**
	 * When true, every get and set request goes to FragmentManageActivity's agent after setting
	 * its mIsLocalDev flag; otherwise it goes to the app agent.
	 */
	private Boolean isLocalDevOperation;
	/**
	 * 1 selects the alert schedule; any other value, including the default 0 when the extra is
	 * absent, selects the recording schedule.
	 */
	private int mPlanAlert;
	
	private View week_layout, week_data_layout, data_layout;
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_plan_video"));
		
		init();
		// Alert mode relabels the four rows and hides the all-week row, since planAlertSettings
		// never sends a full-time flag.
		if(mPlanAlert == 1) {
			setActivityTitle(MResource.getStringValueByName(this, "mcs_scheduled_alerting"));
			mTextViewOne.setText(MResource.getStringValueByName(this, "mcs_scheduled_alerting_one"));
			mTextViewTwo.setText(MResource.getStringValueByName(this, "mcs_scheduled_alerting_two"));
			mTextViewThree.setText(MResource.getStringValueByName(this, "mcs_scheduled_alerting_three"));
			mTextViewFour.setText(MResource.getStringValueByName(this, "mcs_scheduled_alerting_four"));
			week_layout.setVisibility(View.GONE);
			getAlarmActioninfo();
		}else {
			setActivityTitle(MResource.getStringValueByName(this, "mcs_scheduled_recording"));
			getPlanVideoinfo();
		}
	}

	private void init() {
		setActivityBackEvent();
		// The serial number is copied into every get and set request to address the device.
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		mPlanAlert = getIntent().getIntExtra("plan_alert", 0);
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		mButtonApply.setOnClickListener(this);
		mSwitcherButtonEnable = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "enable"));
		mSwitcherButtonWeek = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "week"));
		mSwitcherButtonEnable.setOnCheckChangeListener(this);
		mSwitcherButtonWeek.setOnCheckChangeListener(this);
		mSettingsViewOne = (SettingsView) findViewById(MResource.getViewIdByName(this, "plan_one"));
		mSettingsViewTwo = (SettingsView) findViewById(MResource.getViewIdByName(this, "plan_two"));
		mSettingsViewThree = (SettingsView) findViewById(MResource.getViewIdByName(this, "plan_three"));
		mSetingsViewFour = (SettingsView) findViewById(MResource.getViewIdByName(this, "plan_four"));
		
		mTextViewOne = (TextView) findViewById(MResource.getViewIdByName(this, "textview_one"));
		mTextViewTwo = (TextView) findViewById(MResource.getViewIdByName(this, "textview_two"));
		mTextViewThree = (TextView) findViewById(MResource.getViewIdByName(this, "textview_three"));
		mTextViewFour = (TextView) findViewById(MResource.getViewIdByName(this, "textview_four"));
		
		// The order here fixes which row each slot index maps to: get replies fill rows by index,
		// and set requests send rows in this order, skipping unused ones.
		mViewList.add(mSettingsViewOne);
		mViewList.add(mSettingsViewTwo);
		mViewList.add(mSettingsViewThree);
		mViewList.add(mSetingsViewFour);
		
		week_layout = findViewById(MResource.getViewIdByName(this, "week_layout"));
		week_data_layout = findViewById(MResource.getViewIdByName(this, "week_data_layout"));
		data_layout = findViewById(MResource.getViewIdByName(this, "data_layout"));
	}

	/**
	 * Asks the device for its recording schedule; the request carries mAgentPlanVideoGetHandler,
	 * which receives the reply.
	 */
	private void getPlanVideoinfo() {
		displayProgressDialog(false);

		mcld_ctx_record_get ctx_record_get = new mcld_ctx_record_get();
		ctx_record_get.sn = mSerialNumber;
		ctx_record_get.handler = mAgentPlanVideoGetHandler;

		if(isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.record_get(ctx_record_get);
		}else {
			mApp.mAgent.record_get(ctx_record_get);
		}
		setCurrentRequest(ctx_record_get);
		setRequestId(ctx_record_get.getId());
	}
	
	private void getAlarmActioninfo() {
		displayProgressDialog(false);
		// Apply waits for the device's alert enable flag, which it sends back unchanged.
		mButtonApply.setEnabled(false);

		mcld_ctx_alarm_action_get ctx_alarm_action_get = new mcld_ctx_alarm_action_get();
		ctx_alarm_action_get.sn = mSerialNumber;
		ctx_alarm_action_get.handler = mAgentPlanAlertGetHandler;

		if(isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.alarm_action_get(ctx_alarm_action_get);
		}else {
			mApp.mAgent.alarm_action_get(ctx_alarm_action_get);
		}
		setCurrentRequest(ctx_alarm_action_get);
		setRequestId(ctx_alarm_action_get.getId());
	}
	
	@SuppressLint("HandlerLeak")
	Handler mAgentPlanVideoSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_record_set ret_record_set = (mcld_ret_record_set)msg.obj;
			if (ret_record_set.result == null) {
				showToast(true,MResource.getStringValueByName(McldActivityPlanVideo.this,"mcs_set_successfully"));
			} else {
				showToast(ErrorUtils.getError(McldActivityPlanVideo.this, ret_record_set.result));
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler mAgentPlanAlertsSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_alarm_action_set ret_alarm_action_set = (mcld_ret_alarm_action_set)msg.obj;
			if (ret_alarm_action_set.result == null) {
				showToast(true,MResource.getStringValueByName(McldActivityPlanVideo.this,"mcs_set_successfully"));
			} else {
				showToast(ErrorUtils.getError(McldActivityPlanVideo.this, ret_alarm_action_set.result));
			}
		}
	};

	/**
	 * Holds the four schedule rows in slot order; as a field initializer it exists before onCreate
	 * calls init to fill it.
	 */
	private List<SettingsView> mViewList = new ArrayList<SettingsView>();
	
	/**
	 * Index 0 stands for the whole week and indexes 1 to 7 for Sunday to Saturday; the
	 * checked-items arrays passed to and read from each SettingsView follow this index order.
	 */
	private int[] mBitArray = {ALLWEEK, SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY};

	@SuppressLint("HandlerLeak")
	Handler mAgentPlanVideoGetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_record_get ret_record_get = (mcld_ret_record_get) msg.obj;
			if (ret_record_get.result == null) {
				isEnable = integerToBoolean(ret_record_get.enable);
				isAllTime = integerToBoolean(ret_record_get.full_time);
				
				mSwitcherButtonEnable.setChecked(isEnable);
				mSwitcherButtonWeek.setChecked(isAllTime);
				
				// Slots are only shown when recording is enabled and not all-week; otherwise the
				// rows keep their current values.
				if(isEnable && !isAllTime) {
					if(ret_record_get.times != null) {
						for (int i = 0; i < ret_record_get.times.length; i++) {
							// Only four rows exist, so reply slots beyond the fourth are ignored
							// instead of indexing past the end of mViewList.
							if(i >= 4) {
								break;
							}
							mcld_cls_wtime mTime = ret_record_get.times[i];
							SettingsView mSettingsView = mViewList.get(i);
							mSettingsView.setStartTime(mTime.start_time);
							mSettingsView.setEndTime(mTime.end_time);
							mSettingsView.setCheckedItems(obtainSelectItems(mBitArray, mTime.wday));
						}
					}
				}
			} else {
				MLog.e("ret_record_get return " + ret_record_get.result);
				showToast(ErrorUtils.getError(McldActivityPlanVideo.this, ret_record_get.result));
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler mAgentPlanAlertGetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_action_get alarm_action_get = (mcld_ret_alarm_action_get) msg.obj;
			if (alarm_action_get.result == null) {
				mAlertEnable = alarm_action_get.enable;
				// Apply is re-enabled only once mAlertEnable holds the device's value; on an error
				// reply it stays disabled.
				mButtonApply.setEnabled(true);
				isEnable = integerToBoolean(alarm_action_get.enable_plan_alert);
				// Alert schedules have no all-week mode, so slots are filled whenever times are
				// present, whatever the enable flag says.
				isAllTime = false;
				
				mSwitcherButtonEnable.setChecked(isEnable);
				
				if(alarm_action_get.times != null) {
					for (int i = 0; i < alarm_action_get.times.length; i++) {
						if(i >= 4) {
							break;
						}
						mcld_cls_wtime mTime = alarm_action_get.times[i];
						SettingsView mSettingsView = mViewList.get(i);
						mSettingsView.setStartTime(mTime.start_time);
						mSettingsView.setEndTime(mTime.end_time);
						mSettingsView.setCheckedItems(obtainSelectItems(mBitArray, mTime.wday));
					}
				}
			} else {
				MLog.e("ret_record_get return " + alarm_action_get.result);
				showToast(ErrorUtils.getError(McldActivityPlanVideo.this, alarm_action_get.result));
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
		if (switcherButton == mSwitcherButtonEnable) {
			isEnable = isChecked;
			// Disabling hides the rows; their values are kept but settings and planAlertSettings
			// do not send them.
			data_layout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		} else if (switcherButton == mSwitcherButtonWeek) {
			isAllTime = isChecked;
			// Checking all-week hides the per-day rows, matching settings, which then sends no
			// times.
			week_data_layout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * Turns a wday mask into per-index checks: an entry is true when all of its bits are in wDay.
	 * For wDay 0x03, Sunday (index 1) and Monday (index 2) are true while index 0 stays false
	 * because 0x7F & 0x03 is not 0x7F; for wDay 0x7F all eight entries are true.
	 */
	private boolean[] obtainSelectItems(int[] mBitArray, int wDay) {
		boolean[] selectItems = new boolean[mBitArray.length];
		for(int i = 0; i < selectItems.length; i++) {
			selectItems[i] = false;
		}
		for(int i = 0; i < selectItems.length; i++) {
			if ((mBitArray[i] & wDay) == mBitArray[i]) {
				selectItems[i] = true;
			}
		}
		return selectItems;
	}
	
	/**
	 * Reverses obtainSelectItems by ORing the bits of every checked index: index 0 alone yields
	 * 0x7F, Monday plus Friday yields 0x22. It returns 0 when nothing is checked, which the
	 * validation treats as no day chosen.
	 */
	private int obtainWday(int[] mBitArray, boolean[] selectItems) {
		int wDay = 0;
		for(int i = 0; i < selectItems.length; i++) {
			if (selectItems[i]) {
				wDay = wDay | mBitArray[i];
			}
		}
		return wDay;
	}

	@Override
	public void onClick(View v) {
		// The mode fixed at creation decides which schedule Apply saves.
		if (v == mButtonApply) {
			if(mPlanAlert == 1) {
				planAlertSettings();
			}else {
				settings();
			}
		}
	}
	
	/**
	 * Builds and sends the recording schedule. Nothing is sent if any row fails validation or if
	 * slots are needed and no row has a time range.
	 */
	private void settings() {
		mcld_ctx_record_set ctx_record_set = new mcld_ctx_record_set();

		List<mcld_cls_wtime> mTimes = new ArrayList<mcld_cls_wtime>();
		
		if(isEnable) {
			if(!isAllTime) {
				// All rows are checked before any is packed, so one bad row blocks the whole
				// request. A row passes if start < end with at least one day, or start == end with
				// no days (an unused row); start > end, or start == end with days, is rejected.
				for(int i = 0; i < mViewList.size(); i++) {
					SettingsView mSettingsView = mViewList.get(i);
					if (mSettingsView.getStartSeconds() > mSettingsView.getEndSeconds()) {
						showToast(MResource.getStringValueByName(McldActivityPlanVideo.this,"mcs_end_time_should_lt_begin"));
						return;
					} else if (mSettingsView.getStartSeconds() < mSettingsView.getEndSeconds() && obtainWday(mBitArray,mSettingsView.getCheckedItems()) == 0) {
						showToast(MResource.getStringValueByName(McldActivityPlanVideo.this,"mcs_week_setting_prompt"));
						return;
					}else if(mSettingsView.getStartSeconds() == mSettingsView.getEndSeconds() && obtainWday(mBitArray,mSettingsView.getCheckedItems()) != 0) {
						showToast(MResource.getStringValueByName(McldActivityPlanVideo.this,"mcs_end_time_should_lt_begin"));
						return;
					}
				}
				
				for(int i = 0; i < mViewList.size(); i++) {
					mcld_cls_wtime mTime = new mcld_cls_wtime();
					SettingsView mSettingsView = mViewList.get(i);
					mTime.start_time = mSettingsView.getStartSeconds();
					mTime.end_time = mSettingsView.getEndSeconds();
					// After validation, rows with equal start and end are the unused ones and are
					// dropped; filling only rows 1 and 3 sends two slots.
					if(mTime.start_time != mTime.end_time) {
						mTime.wday = obtainWday(mBitArray,mSettingsView.getCheckedItems());
						mTimes.add(mTime);
					}
				}
				
				if(mTimes.size() == 0 ) {
					showToast(MResource.getStringValueByName(McldActivityPlanVideo.this,"mcs_time_setting_prompt"));
					return;
				}
				
				mcld_cls_wtime[] tempTimes = mTimes.toArray(new mcld_cls_wtime[mTimes.size()]);
				ctx_record_set.times = tempTimes;
			}
			// When disabled, only enable is set; full_time and times are left unset on the new
			// context.
			ctx_record_set.full_time = booleanToInteger(isAllTime);
		}
		ctx_record_set.enable = booleanToInteger(isEnable);
		ctx_record_set.sn = mSerialNumber;
		ctx_record_set.handler = mAgentPlanVideoSetHandler;

		if(isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.record_set(ctx_record_set);
		}else {
			mApp.mAgent.record_set(ctx_record_set);
		}
		setCurrentRequest(ctx_record_set);
		displayProgressDialog();
	}
	
	/**
	 * Applies the same validation and packing as settings, but needs at least one slot whenever
	 * enabled, because alerts have no all-week mode, and sends through alarm_plan_set.
	 */
	private void planAlertSettings() {
		mcld_ctx_alarm_action_set ctx_alarm_action_set = new mcld_ctx_alarm_action_set();

		List<mcld_cls_wtime> mTimes = new ArrayList<mcld_cls_wtime>();
		
		if(isEnable) {
			for(int i = 0; i < mViewList.size(); i++) {
				SettingsView mSettingsView = mViewList.get(i);
				if (mSettingsView.getStartSeconds() > mSettingsView.getEndSeconds()) {
					showToast(MResource.getStringValueByName(McldActivityPlanVideo.this,"mcs_end_time_should_lt_begin"));
					return;
				} else if (mSettingsView.getStartSeconds() < mSettingsView.getEndSeconds() && obtainWday(mBitArray,mSettingsView.getCheckedItems()) == 0) {
					showToast(MResource.getStringValueByName(McldActivityPlanVideo.this,"mcs_week_setting_prompt"));
					return;
				}else if(mSettingsView.getStartSeconds() == mSettingsView.getEndSeconds() && obtainWday(mBitArray,mSettingsView.getCheckedItems()) != 0) {
					showToast(MResource.getStringValueByName(McldActivityPlanVideo.this,"mcs_end_time_should_lt_begin"));
					return;
				}
			}
			
			for(int i = 0; i < mViewList.size(); i++) {
				mcld_cls_wtime mTime = new mcld_cls_wtime();
				SettingsView mSettingsView = mViewList.get(i);
				mTime.start_time = mSettingsView.getStartSeconds();
				mTime.end_time = mSettingsView.getEndSeconds();
				if(mTime.start_time != mTime.end_time) {
					mTime.wday = obtainWday(mBitArray,mSettingsView.getCheckedItems());
					mTimes.add(mTime);
				}
			}
			
			if(mTimes.size() == 0 ) {
				showToast(MResource.getStringValueByName(McldActivityPlanVideo.this,"mcs_time_setting_prompt"));
				return;
			}
			
			mcld_cls_wtime[] tempTimes = mTimes.toArray(new mcld_cls_wtime[mTimes.size()]);
			ctx_alarm_action_set.times = tempTimes;
		}
		ctx_alarm_action_set.enable_plan_alert = booleanToInteger(isEnable);
		// Returns the enable flag read by getAlarmActioninfo, so saving the schedule leaves that
		// separate flag as the device reported it.
		ctx_alarm_action_set.enable = mAlertEnable;
		ctx_alarm_action_set.sn = mSerialNumber;
		ctx_alarm_action_set.handler = mAgentPlanAlertsSetHandler;

		if(isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.alarm_plan_set(ctx_alarm_action_set);
		}else {
			mApp.mAgent.alarm_plan_set(ctx_alarm_action_set);
		}
		setCurrentRequest(ctx_alarm_action_set);
		displayProgressDialog();
	}
}
