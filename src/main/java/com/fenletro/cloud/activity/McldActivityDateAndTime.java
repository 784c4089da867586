/*
 * Shows and edits a device's date, time, time zone, NTP server and auto-sync setting by sending
 * requests through an agent and filling the views from the replies. On create it asks for the zone
 * list, and that reply always goes on to ask for the device time. The time reply fills the views,
 * the ticking fields year through second and the shared ctx_time_set. The date picker, time picker
 * and zone dialog change ctx_time_set, and Apply sends it. Requests go to
 * FragmentManageActivity.mAgent when isLocalDevOperation is set, otherwise to mApp.mAgent. A
 * runnable rescheduled every second advances the shown clock while auto sync is on.
 */
package com.fenletro.cloud.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_zone_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_zone_get;
import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class McldActivityDateAndTime extends McldActivity implements View.OnClickListener,
		SwitcherButton.onCheckChangeListener {

	/**
	 * Zone names from the bundled "time_zone" array resource, used when the device returns no zone
	 * list.
	 */
	private String[] mLocalTimeZoneArray;
	private RelativeLayout mRelativeLayoutDate;
	private RelativeLayout mRelativeLayoutTime;
	private RelativeLayout mRelativeLayoutTimezone;
	private Button mButtonApply;
	private TextView mTextViewDate;
	private TextView mTextViewTime;
	private TextView mTextViewTimezone;
	private SwitcherButton mSwitcherButton;
	private ClearEditText mEditTextServer;
	private Calendar mCalendar;
	private Context mContext;
	/**
	 * Gate for updateTimeRunnable: a tick redraws only when ret_time_get is non-null, so nothing
	 * is drawn before the first successful time reply.
	 */
	int flag = 0;
	/**
	 * One request object shared by the whole screen: seeded by the time reply, edited by the
	 * pickers and zone dialog, sent by settings, so its fields carry over between applies.
	 */
	mcld_ctx_time_set ctx_time_set = new mcld_ctx_time_set();
	/**
	 * True from a successful apply with auto sync on until the next time reply; it pauses ticking
	 * and, in dev_info_get, suppresses the loading dialog.
	 */
	private Boolean isSet = false;
	Handler mAgentTimeSetHandler = new AgentHandler() 
	{
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_time_set ret_time_set = (mcld_ret_time_set) msg.obj;
			// A null result means the device accepted the settings.
			if (ret_time_set.result == null) {
				showToast(true, MResource.getStringValueByName(McldActivityDateAndTime.this, "mcs_set_successfully"));
				// With NTP on the device time may have changed, so it is read again; isSet pauses
				// ticking until that reply.
				if (isAutosyn) 		
				{
					isSet = true;
					getDateAndTimeinfo();
				}	
				// The ticking clock continues from the values just sent.
				year = ctx_time_set.year;
				month = ctx_time_set.mon;
				day = ctx_time_set.day;
				hour = ctx_time_set.hour;
				minute = ctx_time_set.min;
				second = ctx_time_set.sec;	
			} else {
				MLog.e("ret_time_set return " + ret_time_set.result );
				showToast(ErrorUtils.getError(McldActivityDateAndTime.this, ret_time_set.result));
			}
		}
	};
	private String[] timeZonesArray;
	private int timezone;
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int min) {
			ctx_time_set.hour = hourOfDay;
			ctx_time_set.min = min;
			// Seconds come from mCalendar, which holds the moment init created it, because the
			// picker gives only hours and minutes.
			ctx_time_set.sec = mCalendar.get(Calendar.SECOND);	
			flag = 0;
			updateTime(hourOfDay, min, mCalendar.get(Calendar.SECOND));
			// Removing the managed dialog makes the next showDialog call onCreateDialog again, so
			// the picker opens with current values instead of a cached one.
			removeDialog(TIMEPICKERDIALOG);
		}
	};
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int pickyear, int monthOfYear, int dayOfMonth) {
			ctx_time_set.year = pickyear;
			// DatePicker months are 0-based; a picked month of 2 is stored and shown as 3.
			ctx_time_set.mon = monthOfYear + 1;
			ctx_time_set.day = dayOfMonth;
			updateDate(pickyear, monthOfYear + 1, dayOfMonth);
			removeDialog(DATEPICKERDIALOG);
		}
	};
	private static final int DATEPICKERDIALOG = 0;
	private static final int TIMEPICKERDIALOG = 1;
	private mcld_ret_dev_info_get ret_dev_info_get;
	private String mSerialNumber;
	/**
	 * -1 means no zone matched; the single-choice dialog then shows nothing checked.
	 */
	private int mTimeZoneIndex = -1;	
	mcld_ret_time_get ret_time_get;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_date_and_time"));
		mContext = this;
		init();
		getTimeZoneInfo();
		mHandle.post(updateTimeRunnable);
	}

	private void init() {
		// The local flag and serial number read here are used by every request, so init must run
		// before getTimeZoneInfo in onCreate.
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		setActivityTitle(MResource.getStringValueByName(this, "mcs_date_time"));
		setActivityBackEvent();
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		mButtonApply.setOnClickListener(this);
		mLocalTimeZoneArray = getResources().getStringArray(MResource.getArrayIdByName(this, "time_zone"));
		
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mEditTextServer = (ClearEditText) findViewById(MResource.getViewIdByName(this, "time_server"));
		mRelativeLayoutDate = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_date"));
		mRelativeLayoutTime = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_time"));
		mRelativeLayoutTimezone = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_timezone"));
		mRelativeLayoutDate.setOnClickListener(this);
		mRelativeLayoutTime.setOnClickListener(this);
		mRelativeLayoutTimezone.setOnClickListener(this);
		mTextViewDate = (TextView) findViewById(MResource.getViewIdByName(this, "date_view"));
		mTextViewTime = (TextView) findViewById(MResource.getViewIdByName(this, "time_view"));
		mTextViewTimezone = (TextView) findViewById(MResource.getViewIdByName(this, "show_timezone"));
		mSwitcherButton = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_sync"));
		mSwitcherButton.setOnCheckChangeListener(this);
		mCalendar = Calendar.getInstance(Locale.CHINA);
		mCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	/**
	 * Device-info request whose reply goes to mAgentDevinfoHandler.
	 */
	private void dev_info_get()
	{
		
		if(!isSet)
		{
			displayLoadingDialog();
		}
		mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
        ctx_dev_info_get.sn = mSerialNumber;
		ctx_dev_info_get.handler = mAgentDevinfoHandler;
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.dev_info_get(ctx_dev_info_get);
		} else {
			mApp.mAgent.dev_info_get(ctx_dev_info_get);
		}
	}
	/**
	 * On error it reports and stops; on success it stores the device zone, then reports success if
	 * isSet is true or starts the zone query otherwise.
	 */
	Handler mAgentDevinfoHandler = new AgentHandler() {

		@Override
		public void handleMsg(Message msg) {
			ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
			if (ret_dev_info_get.result != null) 
			{
				dismissProgressDialog();
				MLog.e("ret_dev_info_get return " + ret_dev_info_get.result);
				showToast(ErrorUtils.getError(mContext, ret_dev_info_get.result));
				return;
			} 
			else 
			{
				timezone = ret_dev_info_get.timeZone;
				MLog.e("devtimezone", "timezone is " + timezone);
				if (isSet)
				{
					dismissProgressDialog();
					showToast(true, MResource.getStringValueByName(McldActivityDateAndTime.this, "mcs_set_successfully"));
				}
				else 
				{
					getTimeZoneInfo();
				}
			}
		}
	};
	
	private String[] timeUtcArray;
	private String[] timeCityArray;
	Handler handlerTimeZoneGetAck = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			ret_time_zone_get = (mcld_ret_time_zone_get) msg.obj;
			// Success needs both a null result and a zone list; otherwise the local array stands
			// in for both the display and UTC lists and timeCityArray keeps its previous value.
			if (ret_time_zone_get.result == null && ret_time_zone_get.zoneArray != null) 
			{
				timeZonesArray = ret_time_zone_get.zoneArray;
				timeUtcArray = ret_time_zone_get.utcArray;
				timeCityArray = ret_time_zone_get.cityArray;
			} 
			else
			{
				timeZonesArray = mLocalTimeZoneArray;
				timeUtcArray = mLocalTimeZoneArray;
			}
			// Runs on success and failure alike, so a failed zone query does not block reading the
			// time.
			getDateAndTimeinfo();
			MLog.e("ret_time_zone_get return " + ret_time_zone_get.result);
		}
	};
	private boolean isAutosyn;
	private Boolean isLocalDevOperation;
	mcld_ret_time_zone_get ret_time_zone_get;
	Handler mAgentTimeGetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			ret_time_get = (mcld_ret_time_get) msg.obj;
			if (ret_time_get != null && ret_time_get.result == null) 
			{
				flag = 0;
				updateDate(ret_time_get.year, ret_time_get.mon, ret_time_get.day);
				if(ret_time_get.hour > 24)
				{
					updateTime(ret_time_get.hour - 24, ret_time_get.min, ret_time_get.sec);
				}
				else if(ret_time_get.hour < 0)
				{
					updateTime(24 - ret_time_get.hour, ret_time_get.min, ret_time_get.sec);
				}
				else
				{
					updateTime(ret_time_get.hour, ret_time_get.min, ret_time_get.sec);
				}
				// Stored for updateTimeRunnable to tick from.
				year = ret_time_get.year;
				month = ret_time_get.mon;
				day = ret_time_get.day;
				hour = ret_time_get.hour;
				minute = ret_time_get.min;
				second = ret_time_get.sec;
				// Seeding the set request means Apply without edits resends what the device
				// reported.
				ctx_time_set.year = ret_time_get.year;
				ctx_time_set.mon = ret_time_get.mon;
				ctx_time_set.day = ret_time_get.day;
				ctx_time_set.hour = ret_time_get.hour;
				ctx_time_set.min = ret_time_get.min;
				ctx_time_set.sec = ret_time_get.sec;
				ctx_time_set.ntp_addr =ret_time_get.ntp_addr;
				ctx_time_set.timezone = ret_time_get.timezone;
				MLog.e("timezone", "hour is" + ctx_time_set.hour);
				MLog.e("timezone", "minute is" + ctx_time_set.min);
				MLog.e("timezone", "second is" + ctx_time_set.sec);
				MLog.e("timezone", "timezone is" + ret_time_get.timezone);
				// The device zone is matched against the city names, then the UTC names, then the
				// display names, each only if the one before found nothing; if it equals
				// timeUtcArray[3] and no city matches, the index is 3.
				if(timeCityArray != null)
				{
					mTimeZoneIndex = getIndex(ret_time_get.timezone, timeCityArray);

				}
				if (mTimeZoneIndex < 0) {
					if(timeUtcArray != null)
					{
						mTimeZoneIndex = getIndex(ret_time_get.timezone, timeUtcArray);
					}
				}

                if(mTimeZoneIndex < 0){
                    if(timeZonesArray != null)
                    {
                        mTimeZoneIndex = getIndex(ret_time_get.timezone, timeZonesArray);
                    }
                }
				// Zone strings containing "UTC" are shown as received instead of through the
				// index.
				if(ret_time_get.timezone.contains("UTC"))
				{
					setTextViewTimezone(ret_time_get.timezone);
				}
				else
				{
					// The bounds check also covers the case where no list matched and the index is
					// still -1.
					if(timeZonesArray != null && timeZonesArray.length > mTimeZoneIndex && mTimeZoneIndex >= 0)
					{
						setTextViewTimezone(timeZonesArray[mTimeZoneIndex]);
					}
					else
					{
						setTextViewTimezone(ret_time_get.timezone);
					}
				}
				mEditTextServer.setText(ret_time_get.ntp_addr);
				isAutosyn = ret_time_get.auto_sync == 1 ? true : false;
				mSwitcherButton.setChecked(isAutosyn);
				// With auto sync the date and time rows cannot be tapped, since the device sets
				// its own clock.
				mRelativeLayoutDate.setClickable(!isAutosyn);
				mRelativeLayoutTime.setClickable(isAutosyn ? false : true);
				// Ends the pause started by an auto-sync apply so ticking resumes.
				isSet = false;
			}
			else 
			{
				MLog.e("ret_time_get return " + ret_time_get.result);
				showToast(ErrorUtils.getError(McldActivityDateAndTime.this, ret_time_get.result));
			}
		}
	};
	private int year;
	private int month;
	private int day;
	private int hour;
	private int second;
	private int minute;
	private Handler mHandle = new Handler();

	// Ticks the displayed device clock once per second while auto sync is on
	Runnable updateTimeRunnable = new Runnable() {
		public void run() {
			// No ticking while auto sync is off or while a re-read after apply is pending.
			if (isAutosyn && !isSet) 
			{
				if (ret_time_get != null && flag == 0) 
				{
					flag = 1;
				}
				if (flag == 1) {
					if (hour > 24) {
						// The post-increment shows the current second and then advances it; at
						// 12:05:59 the tick shows 59 and second becomes 60.
						updateTime(hour - 24, minute, second++);
					} else if (hour < 0) {
						updateTime(24 - hour, minute, second++);
					} else {
						updateTime(hour, minute, second++);
					}
					updateDate(year, month, day);
					flag = 0;					
				}
				// Carries the overflow: second 60 becomes 0 and minute goes up, and minute 60 does
				// the same for hour, which wraps from 24 to 0.
				if (second == 60) {
					second = 0;
					minute++;
					if (minute == 60) {
						minute = 0;
						hour++;
						if (hour == 24) {
							hour = 0;
						}
					}
				}
			}
			// Reschedules itself whether or not it ticked; onDestroy removes it to end the loop.
			mHandle.postDelayed(updateTimeRunnable, 1000);
		}
	};

	/**
	 * The reply goes to mAgentTimeGetHandler, which fills the views.
	 */
	private void getDateAndTimeinfo() {
		mcld_ctx_time_get ctx_time_get = new mcld_ctx_time_get();
        ctx_time_get.sn = mSerialNumber;
		ctx_time_get.handler = mAgentTimeGetHandler;
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.time_get(ctx_time_get);
		} else {
			mApp.mAgent.time_get(ctx_time_get);
		}
		setCurrentRequest(ctx_time_get);
		setRequestId(ctx_time_get.getId());
	}

	/**
	 * First request of the screen; its reply goes to handlerTimeZoneGetAck, which then asks for
	 * the time.
	 */
	private void getTimeZoneInfo() {
		displayLoadingDialog();
		mcld_ctx_time_zone_get ctx_time_zone_get = new mcld_ctx_time_zone_get();
        ctx_time_zone_get.sn = mSerialNumber;
		ctx_time_zone_get.handler = handlerTimeZoneGetAck;
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.time_zone_get(ctx_time_zone_get);
		} else {
			mApp.mAgent.time_zone_get(ctx_time_zone_get);
		}
		setCurrentRequest(ctx_time_zone_get);
		setRequestId(ctx_time_zone_get.getId());
	}

	/**
	 * Month and day get a leading zero below 10, so month 3 and day 7 show as "03" and "07"; the
	 * year is not padded.
	 */
	private void updateDate(int year, int month, int day) {
		MLog.e("timezone", "update");
		mTextViewDate.setText(new StringBuffer().append(year).append("-")
				.append(month < 10 ? "0" : "").append(month).append("-")
				.append((day < 10) ? "0" : "").append(day));
	}

	/**
	 * Each field gets a leading zero below 10; 9, 5, 0 shows as "09:05:00".
	 */
	private void updateTime(int hour, int minute, int second) {
		mTextViewTime.setText(new StringBuffer()
				.append(hour < 10 ? "0" : "").append(hour).append(":")
				.append(minute < 10 ? "0" : "").append(minute).append(":")
				.append(second < 10 ? "0" : "").append(second));
	}

	/**
	 * Returns the first exact match or -1 when none; value must be non-null because equals is
	 * called on it.
	 */
	private int getIndex(String value, String[] items) {
		int index = -1;
		for (int i = 0; i < items.length; i++) {
			if (value.equals(items[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {
		isAutosyn = isChecked;
		if (isChecked) {
			mRelativeLayoutDate.setClickable(false);
			mRelativeLayoutTime.setClickable(false);
		} else {
			mRelativeLayoutDate.setClickable(true);
			mRelativeLayoutTime.setClickable(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mRelativeLayoutDate) {
			showDialog(DATEPICKERDIALOG);
		} else if (v == mRelativeLayoutTime) {
			showDialog(TIMEPICKERDIALOG);
		} else if (v == mButtonApply) {
			// The force-refresh flag is set before settings checks the address, so it stays set
			// even when nothing is sent.
			mApp.mDevListForceRefresh = true;
			settings();
		}
			else if(v == mRelativeLayoutTimezone)
		{
			new AlertDialog.Builder(this)
					.setTitle(MResource.getStringValueByName(this, "mcs_time_zone"))
					.setSingleChoiceItems(timeZonesArray, mTimeZoneIndex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									mTimeZoneIndex = which;
									setTextViewTimezone(timeZonesArray[mTimeZoneIndex]);
									// The chosen index picks the entry at the same position in the
									// city list, else the UTC list, else the display list, so the
									// lists must be parallel.
									if(timeCityArray != null && timeCityArray.length>0)
									{
										ctx_time_set.timezone = timeCityArray[mTimeZoneIndex];
									}
									else if(timeUtcArray != null && timeUtcArray.length>0)
									{
										ctx_time_set.timezone = timeUtcArray[mTimeZoneIndex];
									}
									else
									{
										ctx_time_set.timezone = timeZonesArray[mTimeZoneIndex];
									}
									dialog.dismiss();
								}
							}).create().show();

		} 
	}

	public void setTextViewTimezone(String timeZone)
	{
		// Only the part from the last newline on is shown, newline included; "A\nB" shows as
		// "\nB".
		if(timeZone.contains("\n"))
		{
			int index = timeZone.lastIndexOf("\n");
			timeZone = timeZone.substring(index);
			mTextViewTimezone.setText(timeZone);
		}
		else
		{
			mTextViewTimezone.setText(timeZone);
		}
	}
	private void settings() {
		// The mode string and auto_sync are derived from the switch state at the moment of
		// applying.
		ctx_time_set.type = isAutosyn ? "NTP" : "manually";
		ctx_time_set.auto_sync = isAutosyn ? 1 : 0;
        ctx_time_set.sn = mSerialNumber;
		ctx_time_set.handler = mAgentTimeSetHandler;
		String ip = mEditTextServer.getText().toString();
		// The server field must pass AppUtils.isIP even in manual mode; otherwise nothing is sent
		// and the field is focused and shaken.
		if (AppUtils.isIP(ip)) {
			ctx_time_set.ntp_addr = ip;
			displayProgressDialog();
			if (isLocalDevOperation) {
				FragmentManageActivity.mAgent.mIsLocalDev = true;
				FragmentManageActivity.mAgent.time_set(ctx_time_set);
			} else {
				mApp.mAgent.time_set(ctx_time_set);
			}
			setCurrentRequest(ctx_time_set);
		} else {
			showToast(MResource.getStringValueByName(this, "mcs_ip_format_incorrect"));
			mEditTextServer.requestFocus();
			mEditTextServer.setShakeAnimation();
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case DATEPICKERDIALOG:
			if (ret_time_get != null)
				d = new DatePickerDialog(this, mDateSetListener, ret_time_get.year, ret_time_get.mon - 1, ret_time_get.day);
			break;
		case TIMEPICKERDIALOG:
			if (ret_time_get != null)
				d = new TimePickerDialog(this, mTimeSetListener, ret_time_get.hour, ret_time_get.min, true);
			break;
		}
		return d;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		// Stops the once-per-second loop so it does not keep running after the screen is gone.
		mHandle.removeCallbacks(updateTimeRunnable);
	}
}
