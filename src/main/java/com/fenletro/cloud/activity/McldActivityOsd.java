/*
 * Lets the user view and change a device's on-screen display settings: the name text, the date,
 * time and weekday overlays, and the date and time formats. onCreate builds the views and picks a
 * date format list by firmware version. It then sends an osd_get request, and the reply fills the
 * widgets and seeds the shared ctx_osd_set object. Check box changes write straight into
 * ctx_osd_set, and the format dialogs keep mDateIndex and mTimeIndex; submit copies the text and
 * formats into that same object and sends it with osd_set. Each request goes to the local agent or
 * the app agent, depending on the isLocalDevOperation intent extra.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_osd_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_osd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_osd_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_osd_set;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityOsd extends McldActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Built once in init and reused for every Apply: the get reply seeds its enable flags, the
	 * check box listener updates them, and submit fills in the remaining fields.
	 */
	mcld_ctx_osd_set ctx_osd_set;
	private EditText mEditTextName ;
	private TextView mTextViewDateFormat, mTextViewTimeFormat ;
	private CheckBox mCheckBoxName, mCheckBoxDate, mCheckBoxTime, mCheckBoxWeek ;
	private RelativeLayout  mRelativeLayoutDate,  mRelativeLayoutTime ;
	private Button mButtonApply;
	private String[] mDateArray, mTimeArray ;
	private int mDateIndex, mTimeIndex ;
	private int date_enable, time_enable, text_enable, week_enable ;
	private String mSerialNumber,mFirmwareVersion;
	private Boolean isLocalDevOperation;
	
	/**
	 * Handles the osd_set reply: a null result means success, and any other result is logged and
	 * turned into a message through ErrorUtils.
	 */
	Handler mAgentOsdsetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_osd_set ret_osd_set = (mcld_ret_osd_set) msg.obj;
			if (ret_osd_set.result == null) {
				showToast(true, MResource.getStringValueByName(McldActivityOsd.this,"mcs_set_successfully"));
			} else {
				MLog.e("ret_osd_set return " + ret_osd_set.result);
				showToast(ErrorUtils.getError(McldActivityOsd.this, ret_osd_set.result));
			}
		
		}
	};
	
	/**
	 * Handles the osd_get reply. On success it copies the four enable flags into both the local
	 * fields and ctx_osd_set, so an Apply with no check box change resends the device's own
	 * values; it then shows the formats, the check boxes and the name text.
	 */
	Handler mAgentOsdHandler = new AgentHandler() {

		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_osd_get ret_osd_get = (mcld_ret_osd_get) msg.obj;
			if (ret_osd_get.result == null) {
				date_enable = ret_osd_get.date_enable;
				time_enable = ret_osd_get.time_enable;
				text_enable = ret_osd_get.text_enable;
				week_enable = ret_osd_get.week_enable;
				ctx_osd_set.date_enable = ret_osd_get.date_enable;
				ctx_osd_set.time_enable = ret_osd_get.time_enable;
				ctx_osd_set.text_enable = ret_osd_get.text_enable;
				ctx_osd_set.week_enable = ret_osd_get.week_enable;
				String mTimeFormat;
				if (ret_osd_get.time_12h == 0) {
					mTimeFormat = MResource.getStringValueByName(McldActivityOsd.this,"mcs_24_hour");
				} else {
					mTimeFormat = MResource.getStringValueByName(McldActivityOsd.this,"mcs_12_hour");
				}
				// Index 0 is picked for a 12-hour device and 1 for a 24-hour one, matching what
				// submit reads when it compares mTimeArray[mTimeIndex] with the 12-hour string;
				// for example, time_12h 1 gives index 0.
				mTimeIndex =  ret_osd_get.time_12h == 0 ? 1 : 0;
				mTextViewTimeFormat.setText(mTimeFormat);
				
				String mDateFormat = ret_osd_get.date_format;
				mTextViewDateFormat.setText(mDateFormat);
				
				// If no entry matches, mDateIndex is -1, so the dialog preselects nothing and
				// Apply resends the device's own format. The loop has no break, so with duplicate
				// entries the last match wins.
				mDateIndex = -1;
				for (int i = 0; i <mDateArray.length; i++) {
					if (mDateFormat.equals(mDateArray[i])) {
						mDateIndex = i;
					}
				}
				// setChecked fires onCheckedChanged when the state changes, which writes the same
				// flag into ctx_osd_set again.
				setCheckBox(mCheckBoxName, text_enable);
				setCheckBox(mCheckBoxDate, date_enable);
				setCheckBox(mCheckBoxTime, time_enable);
				setCheckBox(mCheckBoxWeek, week_enable);
				String mText = ret_osd_get.text;
				mEditTextName.setText(mText);
				// Moves the cursor to the end of a non-empty name.
				if (mText.length() != 0 ) {
					mEditTextName.setSelection(mText.length()) ;
				}
				
			} else {
				MLog.e("ret_osd_get return " + ret_osd_get.result);				
				showToast(ErrorUtils.getError(McldActivityOsd.this, ret_osd_get.result));
			}

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_osd"));
		// init must run first, because getOsdinfo reads mSerialNumber and the reply handler writes
		// into ctx_osd_set and the views created there.
		init();
		displayProgressDialog();
		getOsdinfo();
	}

	private void init() {
		ctx_osd_set = new mcld_ctx_osd_set();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation",false);
		mFirmwareVersion = getIntent().getStringExtra("mFirmwareVersion");
		setActivityTitle(MResource.getStringValueByName(this,"mcs_osd"));
		setActivityBackEvent();
		mEditTextName = (EditText) findViewById(MResource.getViewIdByName(this, "edit_name"));
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this,"button_apply"));
		mButtonApply.setOnClickListener(this);
		mRelativeLayoutDate = (RelativeLayout) findViewById(MResource.getViewIdByName(this,"layout_date"));
		mRelativeLayoutTime = (RelativeLayout) findViewById(MResource.getViewIdByName(this,"layout_time"));
		mRelativeLayoutDate.setOnClickListener(this);
		mRelativeLayoutTime.setOnClickListener(this);
		mCheckBoxName = (CheckBox) findViewById(MResource.getViewIdByName(this,"name_enable"));
		mCheckBoxDate = (CheckBox) findViewById(MResource.getViewIdByName(this,"date_enable"));
		mCheckBoxTime = (CheckBox) findViewById(MResource.getViewIdByName(this,"time_enable"));
		mCheckBoxWeek = (CheckBox) findViewById(MResource.getViewIdByName(this,"week_enable"));
		mCheckBoxName.setOnCheckedChangeListener(this);
		mCheckBoxDate.setOnCheckedChangeListener(this);
		mCheckBoxTime.setOnCheckedChangeListener(this);
		mCheckBoxWeek.setOnCheckedChangeListener(this);
		mTextViewDateFormat = (TextView) findViewById(MResource.getViewIdByName(this,"date_format"));
		mTextViewTimeFormat = (TextView) findViewById(MResource.getViewIdByName(this,"time_format"));

		// Firmware v3.3.1 and later use the newer date format list
		if (mFirmwareVersion != null 
				&& Utils.isVersionAtLeast(mFirmwareVersion, new int[] {3, 3, 1})) {
			// The dot-separated parts after the leading 'v' are compared as numbers, so
			// "v3.10.0" counts as new. Missing parts count as 0.
			mDateArray  = this.
					getResources().
					getStringArray(
							MResource.getArrayIdByName(this,"date_format_new"));
		} else {
			mDateArray  = this.
					getResources().
					getStringArray(
							MResource.getArrayIdByName(this,"date_format"));
		}
		// The time list is the same for every firmware version.
		mTimeArray  = this.
				getResources().
				getStringArray(
						MResource.getArrayIdByName(this,"time_format"));

	}

	/**
	 * Sends the osd_get request, whose reply arrives on mAgentOsdHandler. For a local device the
	 * flag on FragmentManageActivity.mAgent is set before the call; otherwise the app-wide agent
	 * is used.
	 */
	private void getOsdinfo() {
		mcld_ctx_osd_get ctx_osd_get = new mcld_ctx_osd_get();
        ctx_osd_get.sn = mSerialNumber;
        ctx_osd_get.handler = mAgentOsdHandler;
        if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.osd_get(ctx_osd_get);
		} else {
			mApp.mAgent.osd_get(ctx_osd_get);
		}
        setCurrentRequest(ctx_osd_get);
        setRequestId(ctx_osd_get.getId());
	}
	
	/**
	 * Only 0 and 1 change the box; any other value leaves it as it is, while ctx_osd_set keeps the
	 * device's value, so an enable of 2 is sent back as 2 until the user toggles the box.
	 */
	private void setCheckBox(CheckBox checkBox , int enable) {
		if (enable == 0) {
			checkBox.setChecked(false);
		} else if (enable == 1) {
			checkBox.setChecked(true);
		} 
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Maps each check box to its own flag in ctx_osd_set through booleanToInteger; other buttons
	 * are ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == mCheckBoxName) {
			ctx_osd_set.text_enable = booleanToInteger(isChecked);
		} else if (buttonView == mCheckBoxDate) {
			ctx_osd_set.date_enable = booleanToInteger(isChecked);
		} else if (buttonView == mCheckBoxTime) {
			ctx_osd_set.time_enable = booleanToInteger(isChecked);
		} else if (buttonView == mCheckBoxWeek) {
			ctx_osd_set.week_enable = booleanToInteger(isChecked);
		} 
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {
			// Only ASCII letters and digits pass, and an empty name passes too because of the
			// star; for example, "Cam1" is sent, while "Cam 1" shows the range hint.
			if (mEditTextName.getText().toString().matches("[0-9a-zA-Z]*")) {
				submit();
			} else {
				showToast(MResource.getStringValueByName(this,"mcs_nick_range_hint"));
			}
		} else if (v == mRelativeLayoutDate) {
			// The dialog preselects mDateIndex, and choosing an entry updates both the label and
			// the index that submit reads.
			new AlertDialog.Builder(this)
					.setTitle(MResource.getStringValueByName(this,"mcs_date_format"))
					.setSingleChoiceItems(mDateArray, mDateIndex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mTextViewDateFormat
											.setText(mDateArray[which]);
									mDateIndex = which;
									dialog.dismiss();
								}
							}).show();
		} else if (v == mRelativeLayoutTime) {
			new AlertDialog.Builder(this)

					.setTitle(MResource.getStringValueByName(this,"mcs_time_format"))
					.setSingleChoiceItems(mTimeArray, mTimeIndex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mTextViewTimeFormat
											.setText(mTimeArray[which]);
									mTimeIndex = which ;
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * Builds the rest of ctx_osd_set from the widgets and sends it with osd_set; the reply goes to
	 * mAgentOsdsetHandler.
	 */
	public void submit() {
				ctx_osd_set.text = mEditTextName.getText().toString();
			    // The 12-hour flag is 1 only when the chosen time entry equals the localized
			    // 12-hour string, so a 24-hour choice sends 0.
			    ctx_osd_set.time_12h = (MResource.getStringValueByName(this,"mcs_12_hour").equals(mTimeArray[mTimeIndex]) ? 1
								: 0);
				ctx_osd_set.date_format = mDateIndex >= 0 ? mDateArray[mDateIndex]
						: mTextViewDateFormat.getText().toString();
				ctx_osd_set.sn = mSerialNumber ;
				ctx_osd_set.handler = mAgentOsdsetHandler;
				if (isLocalDevOperation) {
					FragmentManageActivity.mAgent.mIsLocalDev = true;
					FragmentManageActivity.mAgent.osd_set(ctx_osd_set);
				} else {
					mApp.mAgent.osd_set(ctx_osd_set);
				}
				// Flags the device list for a forced refresh after this change.
				mApp.mDevListForceRefresh=true ;			
				displayProgressDialog();				
				setCurrentRequest(ctx_osd_set);
	}
}
