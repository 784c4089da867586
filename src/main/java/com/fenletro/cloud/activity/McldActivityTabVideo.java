/*
 * Hosts a two-tab screen for one device, named by the SerialNumber extra: a messages tab and a
 * local-resources tab, each run as an activity started from an Intent. onCreate reads two style
 * flags from string resources, and init then wires the back control, resolves the spv value and
 * builds the tabs. The fromBoxInfo extra chooses between two paths. On the device path, the
 * messages tab runs McldActivityBoxVideo when spv is "1" and McldActivityHistory otherwise, and
 * extra entries open the play or manage screens; on the box path, the messages tab always runs
 * McldActivityBoxVideo. The date and calendar buttons only forward to whichever tab activity is
 * current.
 */
package com.fenletro.cloud.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.Calendar;

public class McldActivityTabVideo extends TabActivity {
	public RelativeLayout mTopLayout;
	private ImageView mViewBackButton;
	LinearLayout mFilter;
	private static final int DATEPICKERDIALOG = 0;
	private Calendar calendar;
	public final static String action = "jason.broadcast.action";
	public McldApp mApp = null;
	/**
	 * Toggles the filter bar by message code: what 1 hides it, 0 shows it, and any other value
	 * leaves it as it is. mFilterLayout is found in onCreate, so a message must not be handled
	 * before then.
	 */
	public Handler searchHandler = new Handler() {
		public void handleMessage(Message msg) {
			int flag = msg.what;
			if (1 == flag) {
				mFilterLayout.setVisibility(View.GONE);
			}
			else if(0 == flag)
			{
				mFilterLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	private String mSerialNumber = null;
	private String mSerialNumber2 = null;

	private String mFirmwareVersion;
	private LinearLayout mSets;
	private LinearLayout mPlaysurface;

	private LinearLayout mSettings_main;
	private ImageButton mDate, mCalendar;
	private View mLineView;

	private LinearLayout mMessage;
	private LinearLayout mFilterLayout;
	private Boolean isLocalDevOperation;
	/**
	 * Opens the play screen with the same serial and firmware version, then finishes this screen
	 * so it is not left behind. CLEAR_TOP also closes any activities above an existing
	 * McldActivityPlay in the task.
	 */
	View.OnClickListener msurfaceOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == mPlaysurface) {
				Intent intents = new Intent(McldActivityTabVideo.this,
						McldActivityPlay.class);
				intents.putExtra("SerialNumber", mSerialNumber)
						.putExtra("FirmwareVersion", mFirmwareVersion);
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intents);
				finish();
			}
		}
	};

	/**
	 * Follows the same pattern as the play listener, but leads to the manage screen.
	 */
	View.OnClickListener mManageOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == mSettings_main) {
				Intent intents = new Intent(McldActivityTabVideo.this,
						McldActivityManage.class);
				intents.putExtra("SerialNumber", mSerialNumber)
						.putExtra("FirmwareVersion", mFirmwareVersion);
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intents);
				finish();
			}
		}
	};

	private Boolean isFromBoxInfo = false;
	/**
	 * Defaults to "0", but init overwrites it with the spv extra, which is null when that extra is
	 * absent. Only the exact value "1" selects the box-video paths.
	 */
	private String mSpv = "0";
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mApp = (McldApp) getApplicationContext();
		setContentView(MResource.getLayoutIdByName(this, "activity_mainvideo"));
		// Each style flag is a string resource read with the default "false"; either style hides
		// the sets bar.
		if ((MResource.getStringValueByName(this,
				"mcs_style_luxcam", "false")).equals("true")) {
			mStyleLux = true;
		}
		
		if ((MResource.getStringValueByName(this,
				"mcs_style_vimtag", "false")).equals("true")) {
			mStyleVimtag= true;
		}
		
		mSets = (LinearLayout) findViewById(MResource.getViewIdByName(this,
				"sets"));
		mFilterLayout=  (LinearLayout) findViewById(MResource.getViewIdByName(this,
				"filter_layout"));
		mSets.setVisibility(View.VISIBLE);
		if (mStyleLux||mStyleVimtag) {
			mSets.setVisibility(View.GONE);
		}

		onContentChanged();
		init();
	}

	private void init() {
		// The Vimtag style uses an image in the top layout as its back control. The other styles
		// use button_back, and only if the layout has one.
		if(mStyleVimtag){
			
			mTopLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this,
			"top_layout"));
			mViewBackButton = (ImageView) findViewById(MResource.getViewIdByName(this,
			"img_forbutton"));
			mViewBackButton.setVisibility(View.VISIBLE);
			mViewBackButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else{
		Button mButtonBack = (Button) findViewById(MResource.getViewIdByName(
				this, "button_back"));
		if (mButtonBack != null) {
			mButtonBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();

				}
			});
		}
		}
		
	

		isFromBoxInfo = getIntent().getBooleanExtra("fromBoxInfo", false);
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mSerialNumber2 = getIntent().getStringExtra("SerialNumber2");
		isLocalDevOperation = getIntent().getBooleanExtra(
				"isLocalDevOperation", false);
		mFirmwareVersion = getIntent().getStringExtra("FirmwareVersion");
		mSpv = getIntent().getStringExtra("spv");

		// An spv of "1" from the intent is kept. Any other value is replaced by the spv_version of
		// the device with this serial, searched in mLocalDevList for local operation and in
		// mdevslist otherwise. If no device matches, the intent value stays.
		if (!"1".equalsIgnoreCase(mSpv)) {
			if (isLocalDevOperation) {
				for (int i = 0; i < mApp.mLocalDevList.size(); i++) {
					mcld_dev dev = mApp.mLocalDevList.get(i);
					if (mSerialNumber.equals(dev.sn)) {
						mSpv = dev.spv_version;
						MLog.e("SPV history local", mSpv);
						break;
					}
				}
			} else{
				for (int i = 0; i < mApp.mdevslist.size(); i++) {
					mcld_dev dev = mApp.mdevslist.get(i);
					if (mSerialNumber.equals(dev.sn)) {
						mSpv = dev.spv_version;
						MLog.e("SPV history cloud", mSpv);
						break;
					}
				}
			}
		} else {
			mSpv = "1";
		}

		// Device path: both tabs get the serial, the firmware version and the local-operation
		// flag; only the messages tab also gets type "ipc" and the resolved spv.
		if (!isFromBoxInfo) {
			View history = LayoutInflater.from(this).inflate(
					MResource.getLayoutIdByName(this, "tabmini_leftvideo"),
					null);
			TextView historyText = (TextView) history
					.findViewById(MResource.getViewIdByName(this,
							"tab_label_left"));
			historyText.setText(MResource.getStringIdByName(this,
					"mcs_messages"));
	
			View local = LayoutInflater.from(this).inflate(
					MResource.getLayoutIdByName(this, "tabmini_rightvideo"),
					null);
			TextView localText = (TextView) local.findViewById(MResource
					.getViewIdByName(this, "tab_label_right"));
			localText.setText(MResource.getStringIdByName(this, "mcs_local"));
	
			TabHost tabHost = getTabHost();
			tabHost.setup();
	
			Intent historyIntent = new Intent();
			historyIntent.putExtra("SerialNumber", mSerialNumber)
						 .putExtra("FirmwareVersion", mFirmwareVersion)
						 .putExtra("isLocalDevOperation", isLocalDevOperation)
						 .putExtra("type", "ipc").putExtra("spv", mSpv);
			// For example, spv "1" gives McldActivityBoxVideo, and any other value, null included,
			// gives McldActivityHistory.
			historyIntent.setClass(this, "1".equals(mSpv) ? McldActivityBoxVideo.class
					: McldActivityHistory.class);
		
	
			Intent localIntent = new Intent();
			localIntent.putExtra("SerialNumber", mSerialNumber)
					   .putExtra("FirmwareVersion", mFirmwareVersion)
					   .putExtra("isLocalDevOperation", isLocalDevOperation);
			localIntent.setClass(this, McldActivityLocalResource.class);
	
			tabHost.addTab(tabHost.newTabSpec("history").setIndicator(history)
					.setContent(historyIntent));
	
			tabHost.addTab(tabHost.newTabSpec("local").setIndicator(local)
					.setContent(localIntent));
	
			
	
			mPlaysurface = (LinearLayout) findViewById(MResource.getViewIdByName(
					this, "playsurface"));
			mMessage = (LinearLayout) findViewById(MResource.getViewIdByName(this,
					"message"));
			mSettings_main = (LinearLayout) findViewById(MResource
					.getViewIdByName(this, "settings_main"));
	
			// A switch in mApp.settings equal to "1" hides its entry. The click listeners below
			// are still attached to the hidden views.
			if (mApp.settings.disableVideo.equals("1")) {
				mPlaysurface.setVisibility(View.GONE);
			}
			if (mApp.settings.disableHistory.equals("1")) {
				mMessage.setVisibility(View.GONE);
			}
			if (mApp.settings.disableSettings.equals("1")) {
				mSettings_main.setVisibility(View.GONE);
			}
			mPlaysurface.setOnClickListener(msurfaceOnClickListener);
			mSettings_main.setOnClickListener(mManageOnClickListener);
			
			// The date and calendar buttons are wired on this path only when spv is "1".
			if("1".equals(mSpv)){
			
				mDate = (ImageButton) findViewById(MResource
						.getViewIdByName(this, "button_date"));
				if (mStyleVimtag){
					mDate.setVisibility(View.VISIBLE);
					mDate.setOnClickListener(new View.OnClickListener()
					{
		
						@Override
						public void onClick(View v)
						{
							// The current tab is looked up at each click, so the button acts on
							// whichever tab is showing. A click does nothing while another
							// activity type is current.
							Activity currentActivity = getCurrentActivity();
							if (currentActivity instanceof McldActivityHistory){
								((McldActivityHistory) currentActivity).mDateData();	
							}
							
						}
						
					});
				}
				// This calendar button belongs to the tab activity's own layout, so it is searched
				// in the activity current while init runs. It is wired only when that activity is
				// a McldActivityHistory.
				Activity currentActivity = getCurrentActivity();
				if (currentActivity instanceof McldActivityHistory){
					mCalendar = (ImageButton) currentActivity
							.findViewById(MResource.getViewIdByName(currentActivity,
									"button_calendar"));
					mCalendar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((McldActivityHistory) currentActivity).mCanlendarData();
	
						}
					});
				}
				
			
			}
		} 
		else 
		{

			// Box path: the sets bar is hidden whatever the style. The local tab uses the second
			// serial, which falls back to the first when the SerialNumber2 extra is absent.
			mSets.setVisibility(View.GONE);
			if (mSerialNumber2 == null) {
				mSerialNumber2 = mSerialNumber;
			}
			View history = LayoutInflater.from(this).inflate(
					MResource.getLayoutIdByName(this, "tabmini_leftvideo"),
					null);
			TextView historyText = (TextView) history
					.findViewById(MResource.getViewIdByName(this,
							"tab_label_left"));
			historyText.setText(MResource.getStringIdByName(this,
					"mcs_messages"));
	
			View local = LayoutInflater.from(this).inflate(
					MResource.getLayoutIdByName(this, "tabmini_rightvideo"),
					null);
			TextView localText = (TextView) local.findViewById(MResource
					.getViewIdByName(this, "tab_label_right"));
			localText.setText(MResource.getStringIdByName(this, "mcs_local"));
	
			TabHost tabHost = getTabHost();
	
			Intent historyIntent = new Intent();
			// The messages tab always gets spv "1" and both serials, but no firmware version.
			historyIntent.putExtra("SerialNumber", mSerialNumber)
						 .putExtra("SerialNumber2", mSerialNumber2)
						 .putExtra("isLocalDevOperation", isLocalDevOperation)
						 .putExtra("spv", "1");
			historyIntent.setClass(this, McldActivityBoxVideo.class);
	
			Intent localIntent = new Intent();
			// Unlike the device path, the local tab here gets the second serial and boxlocal set
			// to true.
			localIntent.putExtra("SerialNumber", mSerialNumber2)
			 		   .putExtra("boxlocal", true)
			 		   .putExtra("isLocalDevOperation", isLocalDevOperation);
			localIntent.setClass(this, McldActivityLocalResource.class);
	
			tabHost.addTab(tabHost.newTabSpec("history").setIndicator(history)
					.setContent(historyIntent));
	
			tabHost.addTab(tabHost.newTabSpec("local").setIndicator(local)
					.setContent(localIntent));
	
			
			mDate = (ImageButton) findViewById(MResource
					.getViewIdByName(this, "button_date"));
			if (mStyleVimtag){
				mDate.setVisibility(View.VISIBLE);
				mDate.setOnClickListener(new View.OnClickListener()
				{
	
					@Override
					public void onClick(View v)
					{
						Activity currentActivity = getCurrentActivity();
						if (currentActivity instanceof McldActivityBoxVideo){
							((McldActivityBoxVideo) currentActivity).mDateData();	
						}
						
					}
					
				});
			}

			// Here the calendar button comes from this activity's layout and is always shown,
			// while the date button appears only in the Vimtag style. Both forward only to a
			// current McldActivityBoxVideo.
			mCalendar = (ImageButton) findViewById(MResource
					.getViewIdByName(this, "button_calendar"));
			mCalendar.setVisibility(View.VISIBLE);
			mCalendar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity currentActivity = getCurrentActivity();
					if (currentActivity instanceof McldActivityBoxVideo){
						((McldActivityBoxVideo) currentActivity).mCanlendarData();	
					}
					
				}
			});
	
		
		}
	}

}
