/*
 * Settings screen whose layout and rows depend on two conditions: the mcs_style_vimtag string
 * resource and, in that style, whether mApp reports a logged-in user. Switch changes and the
 * buffer-time choice are written straight to mApp with SetParam and read back with GetParam at
 * creation, so the screen keeps little state of its own. Clearing the cache deletes app paths
 * through FileUtils and empties the mcld_sharedPrefs preferences; outside the vimtag style it then
 * reopens sign-in. Other rows open ringtone, password, email and store screens. Repeated long
 * presses on the version row open a developer-option password check.
 */
package com.fenletro.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.DevelopOptionSingleton;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.utils.DeleteFolder;
import com.fenletro.cloud.utils.FileUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.util.Date;
import java.util.List;

public class McldActivityOption extends McldActivity implements View.OnClickListener,SwitcherButton.onCheckChangeListener {
	private ViewGroup mViewGroupButterTime;
	private TextView mTextViewBufferTime;
	private Button mButtonExit;
	private Button mButtonClearCache;
	private SwitcherButton mSwitcherButtonFullScreen;
	private SwitcherButton mSwitcherButtonSound;
	private SwitcherButton mSwitcherButtonVibrate;

	/**
	 * Labels from the video_butter_time array; mBufferTimeIndex is the position of the current
	 * choice in it.
	 */
	private String[] mButtonTimeArray;
	private ViewGroup mViewGroupScore;
	private ViewGroup mViewGroupRingtone;
	private ViewGroup mViewGroupAdminPass;
	private TextView mTextViewRingtone;
	private String language;
	
	private SwitcherButton mSwitcherButtonAec;
	
	
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;
	private ViewGroup mViewGroupGuestPass;
	private String mUserName;
	private ViewGroup mViewGroupBindEmail;

	private FileUtils fileUtils;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a value equal to "true" selects the vimtag style; any other value uses the plain
		// activity_option layout.
		if (MResource.getStringValueByName(this, "mcs_style_vimtag",
				"false").equals("true")) {
			mStyleVimtag = true;
			// In the vimtag style, the email, admin and guest password rows exist only in the
			// logged-in layout. When the user is not logged in, those fields stay null and can
			// never match a clicked view.
			if(!mApp.isLogin){
				setContentView(MResource.getLayoutIdByName(this,
						"activity_option"));
			}else {
				setContentView(MResource.getLayoutIdByName(this,
						"activity_option_vimtag"));
				mUserName = getIntent().getStringExtra("username");
				
				mViewGroupBindEmail = (ViewGroup) findViewById(MResource.getViewIdByName(
						this, "email_viewgroup"));
				mViewGroupBindEmail.setOnClickListener(this);
				
				mViewGroupAdminPass = (ViewGroup) findViewById(MResource.getViewIdByName(
						this, "user_admin_viewgroup"));
				mViewGroupGuestPass = (ViewGroup) findViewById(MResource.getViewIdByName(
						this, "user_guest_viewgroup"));
				mViewGroupAdminPass.setOnClickListener(this);
				mViewGroupGuestPass.setOnClickListener(this);
			}
		} else {
			setContentView(MResource.getLayoutIdByName(this,
					"activity_option"));
		}
		
		fileUtils = FileUtils.getInstance(this);

		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_settings")));
		setActivityBackEvent();
		
		mButtonClearCache = (Button) findViewById(MResource.getViewIdByName(this, "cache_clear"));
		mButtonClearCache.setOnClickListener(this);
		
		// Buffer-time and full-screen views are looked up only outside the vimtag style. Every
		// later use of them is behind the same check or compares by reference, so a null field is
		// never dereferenced.
		if (!mStyleVimtag) {
			mTextViewBufferTime = (TextView) findViewById(MResource.getViewIdByName(this,
					"butter_time"));
			mSwitcherButtonFullScreen = (SwitcherButton) findViewById(MResource.getViewIdByName(this,
					"switcherButtonFullScreen"));
			mSwitcherButtonFullScreen.setOnCheckChangeListener(this);
		}
		
		
		mTextViewRingtone = (TextView) findViewById(MResource.getViewIdByName(this,
				"ringtone_choose"));
		
		mSwitcherButtonSound = (SwitcherButton) findViewById(MResource.getViewIdByName(this,
				"switcherButtonSound"));
		mSwitcherButtonVibrate = (SwitcherButton) findViewById(MResource.getViewIdByName(this,
				"switcherButtonVibrate"));

		mSwitcherButtonSound.setOnCheckChangeListener(this);
		mSwitcherButtonVibrate.setOnCheckChangeListener(this);

		TextView mTextViewVersion = (TextView) findViewById(MResource.getViewIdByName(this,
				"ipc_verson"));
		mTextViewVersion.setText(mVersionName);
		mButtonTimeArray = getResources().getStringArray(MResource.getArrayIdByName(this,
				"video_butter_time"));

		if (!mStyleVimtag) {
			int mButterTime = (Integer) mApp.GetParam("butter_time");
			// The stored value is in milliseconds and each array entry covers 5000 ms. For
			// example, 10000 gives index 2, and the 3000 saved for the first entry gives 3000 /
			// 5000 = 0 by integer division. A value of 5000 times the array length or more would
			// index past the array.
			mBufferTimeIndex = mButterTime / 5000;
			mTextViewBufferTime.setText(mButtonTimeArray[mBufferTimeIndex]);
			
			mViewGroupButterTime = (ViewGroup) findViewById(MResource.getViewIdByName(this,
					"video_viewgroup"));
			mViewGroupButterTime.setOnClickListener(this);
			TextView mTextViewEmail = (TextView) findViewById(MResource.getViewIdByName(this, "text_email"));
			ViewGroup mViewGroupEmail = (ViewGroup) findViewById(MResource.getViewIdByName(this, "email_viewgroup"));
		}
		mViewGroupScore = (ViewGroup) findViewById(MResource.getViewIdByName(this,
				"score_viewgroup"));
		mViewGroupScore.setOnClickListener(this);
		mViewGroupRingtone = (ViewGroup) findViewById(MResource.getViewIdByName(this,
				"notify_ringtone"));
		mViewGroupRingtone.setOnClickListener(this);
		// The store row is made visible only when some activity resolves the market link;
		// otherwise it keeps the visibility set in the layout.
		if (hasMarketApp(getPackageName())) {
			mViewGroupScore.setVisibility(View.VISIBLE);
		}

		if (!mStyleVimtag) {
			mSwitcherButtonFullScreen.setChecked((Boolean)mApp.GetParam("fullscreen"));
		}
		// Each param is unboxed from GetParam's result, so each of these keys must hold a Boolean.
		mSwitcherButtonSound.setChecked((Boolean)mApp.GetParam("notifycation_sound"));
		mSwitcherButtonVibrate.setChecked((Boolean)mApp.GetParam("notifycation_vibrate"));
		
		openDevelopOption();
		
	}
	
	
	// Three long presses on the version row, each within 3 s of the last, open the developer options
	private void openDevelopOption(){
		findViewById(MResource.getViewIdByName(this,"ipc_version_viewgroup")).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				long time=new Date().getTime();
				// The first press always resets the count, because debugTime starts at 0. Presses
				// two and three, each within 3000 ms of the one before, raise the count to 1 and
				// then 2, and the third press opens the screen. The count is not reset after
				// opening, so another quick press opens it again.
				if((time-debugTime)<3000){
					debugCount++;
				}else{
					debugCount=0;
				}
				debugTime=time;
				if(debugCount>=2){
					startActivity(createIntent(McldActivityDevelopOptionPwdValidate.class));
				}
				return true;
			}
		});
	}
	
	/**
	 * Timestamp of the previous long press, in milliseconds since the epoch.
	 */
	long debugTime=0;
	long debugCount=0;
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so that a ringtone picked on another screen shows on return.
		// String concatenation turns a null value into the text "null".
		mTextViewRingtone.setText(""+mApp.GetParam("ringtone"));
	}
	private int mBufferTimeIndex = 0;

	@Override
	public void onClick(View v) {
		if(v == mViewGroupButterTime) {
			new AlertDialog.Builder(this)
			.setTitle(MResource.getStringIdByName(this, "mcs_buffer_time"))
			.setSingleChoiceItems(mButtonTimeArray, mBufferTimeIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mTextViewBufferTime.setText(mButtonTimeArray[which]);
					mBufferTimeIndex = which;
					// Maps the index back to milliseconds: 0 → 3000, 1 → 5000, 2 → 10000. The read
					// in onCreate turns each of these back into the same index.
					mApp.SetParam("butter_time", which==0?3000:which*5000);
					dialog.dismiss();
				} 
			})
			.create().show();	
		} else {
			if (v == mViewGroupRingtone) {
				startActivity(new Intent(this, McldActivityRingtone.class));
			}
			if (v == mButtonClearCache) {
				if(mStyleVimtag){
					// Besides the shared paths, the vimtag clear removes box video data and the
					// two WebView folders under external storage. It also marks the web folder as
					// absent in DevelopOptionSingleton.
					createConfirmDialog(0, getString(MResource.getStringIdByName(this,
							"mcs_clear_cache_hint")),new OnConfirmDialogListener() {
						
						@Override
						public void positive(int id) {
							
							fileUtils.deleteFile(mApp.CACHE_PATH);
							fileUtils.deleteFile(mApp.DEVICE_PATH);
							fileUtils.deleteFile(mApp.LOCAL_VIDEO);
							fileUtils.deleteFile(mApp.LOCAL_VIDEO_INFO);
							fileUtils.deleteFile(mApp.LOCAL_BOX_VIDEO);
							fileUtils.deleteFile(mApp.LOCAL_BOX_VIDEO_INFO);
							fileUtils.deleteFile("Crash");
							
							File file = new File(Environment.getExternalStorageDirectory().getPath()+"/Vimtag_WebView/");
							DeleteFolder.DeleteFile(file);
							
							File file_download = new File(Environment.getExternalStorageDirectory().getPath()+"/Vimtag_WebView_DownloadZip/");
							
							DeleteFolder.DeleteFile(file_download);

							// After DeleteFolder has run, the top folder itself is removed here if
							// it still exists.
							if(file.exists()){
								file.delete();
								MLog.e("clear-web-file", Environment.getExternalStorageDirectory().getPath()+"/Vimtag_WebView/");
							}
							
							DevelopOptionSingleton.getInstance().setWebFolderExists(getApplicationContext(), false);

							SharedPreferences sp = getSharedPreferences("mcld_sharedPrefs",
									MODE_PRIVATE);
							SharedPreferences.Editor ed = sp.edit();
							// Clears every key in mcld_sharedPrefs. commit writes synchronously,
							// so the preferences are empty before the toast and any navigation.
							ed.clear();
							ed.commit();

							showToast(true,
									getString(MResource.getStringIdByName(
											McldActivityOption.this,
											"mcs_successfully_cleared_cache")));
							
							if (!mStyleVimtag) {
								startActivity(new Intent(McldActivityOption.this,
										McldActivitySignIn.class).putExtra("clear", true)
										.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
								finish();
							}
						}
						
						@Override
						public void negative(int id) {
							
						}
					});
				}else {
					// This hint warns of signing out, because this branch ends by reopening the
					// sign-in screen.
					createConfirmDialog(0, getString(MResource.getStringIdByName(this,
							"mcs_clear_cache_signout_hint")),new OnConfirmDialogListener() {

						@Override
						public void positive(int id) {
							fileUtils.deleteFile(mApp.CACHE_PATH);
							fileUtils.deleteFile(mApp.DEVICE_PATH);
							fileUtils.deleteFile(mApp.LOCAL_VIDEO);
							fileUtils.deleteFile(mApp.LOCAL_VIDEO_INFO);
							fileUtils.deleteFile("Crash");

							SharedPreferences sp = getSharedPreferences("mcld_sharedPrefs",
									MODE_PRIVATE);
							SharedPreferences.Editor ed = sp.edit();
							ed.clear();
							ed.commit();

							showToast(true,
									getString(MResource.getStringIdByName(
											McldActivityOption.this,
											"mcs_successfully_cleared_cache")));
							
							if (!mStyleVimtag) {
								// FLAG_ACTIVITY_CLEAR_TOP brings an existing sign-in screen
								// forward and finishes the activities above it in the task. The
								// intent also passes clear=true.
								startActivity(new Intent(McldActivityOption.this,
										McldActivitySignIn.class).putExtra("clear", true)
										.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
								finish();
							}
						}

						@Override
						public void negative(int id) {
							
						}

					});
				}

			} else if (v == mViewGroupScore) {
				scoreSoftware(getPackageName());
			} else if (v == mButtonExit) {
				Intent mIntent = new Intent();
				mIntent.putExtra("exit", true);
				setResult(RESULT_OK, mIntent);
				mApp.SetParam("manual",true);
				finish();
			} else if (v == mViewGroupGuestPass) {
				startActivity(createIntent(McldActivityGuestPwd.class).putExtra("TYPE", 0));
			} else if (v == mViewGroupAdminPass) {
				startActivity(createIntent(McldActivityModiyUserPwd.class));
			} else if (v == mViewGroupBindEmail) {
				startActivity(createIntent(McldActivityBindEmail.class).putExtra("SerialNumber", mUserName));
			}

		}
	}


	private void scoreSoftware(String packageName) {
		// The market: scheme opens whichever installed store app claims it. NEW_TASK launches that
		// app in its own task.
		Intent mIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="+packageName));  
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mIntent);
	}
	private boolean hasMarketApp(String packageName){
		 Intent intent= new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="+packageName));
		 // MATCH_DEFAULT_ONLY counts only activities that accept the DEFAULT category, which are
		 // the ones startActivity could pick for this intent.
		 List<ResolveInfo> marketInfo = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		 if(marketInfo.size() == 0) 
			 return false ;
		 return true;
	}

	
	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {
		// Each switch writes its state straight to mApp under its own key. On the vimtag layout
		// mSwitcherButtonFullScreen is null, so the first comparison never matches.
		if(switcherButton == mSwitcherButtonFullScreen) {
			mApp.SetParam("fullscreen", isChecked);
		}else if(switcherButton == mSwitcherButtonSound) {
			mApp.SetParam("notifycation_sound",isChecked);
		}else if(switcherButton == mSwitcherButtonVibrate) {
			mApp.SetParam("notifycation_vibrate",isChecked);
		}
	}
	
}
