/*
 * Shows live video from one camera, picked by the SerialNumber extra, together with the controls
 * around it. Requests go through an agent: FragmentManageActivity.mAgent when isLocalDevOperation
 * is true, mApp.mAgent otherwise. Each request carries a Handler, and the reply handlers open
 * MediaEngine channels for live play, for the push-to-talk uplink and for a local MP4 recording;
 * each channel id sits in a field where 0 means no channel. onStart either plays at once or first
 * fetches device info for the resolution labels. A successful play starts a one-second timer that
 * feeds the speed text, and a closed play channel leads to a replay three seconds later while the
 * device is listed online. Touches on the video pinch-zoom the picture or turn swipes into
 * pan-tilt commands, and style flags read from string resources pick the layout variant and which
 * views get wired.
 */
package com.fenletro.cloud.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_cls_curise_point;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_cls_wifi;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_curise_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_curise_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exsw_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exsw_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ubx_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record;
import com.fenletro.cloud.bean.mcld.mcld_ctx_snapshot_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ubx_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ubx_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_curise_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_curise_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret_exsw_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_play;
import com.fenletro.cloud.bean.mcld.mcld_ret_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ret_snapshot_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ubx_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_get;
import com.fenletro.cloud.broadcast.MmqReceiver;
import com.fenletro.cloud.custom.Constants;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.listener.OnSingleDialogListener;
import com.fenletro.cloud.custom.view.BatteryView;
import com.fenletro.cloud.custom.view.VerticalSeekBar;
import com.fenletro.cloud.custom.view.popup.McurisePopupWindow;
import com.fenletro.cloud.custom.view.popup.McurisePopupWindow.OnCamSettingsClickListener;
import com.fenletro.cloud.custom.view.popup.McurisePopupWindow.OnCurisePopupWindowClickListener;
import com.fenletro.cloud.custom.view.popup.UbixuanPopupWindow;
import com.fenletro.cloud.custom.view.popup.UbixuanPopupWindow.OnUbxCamSettingsClickListener;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.cloud.utils.FileUtils;
import com.fenletro.cloud.utils.LocalVideoUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * The activity is its own OnSeekBarChangeListener so the volume bar of the mStyleVimtag layout can
 * report drags. Most view fields below are assigned in initView, and only after MediaEngine.create
 * succeeds, so they stay null when the engine refuses to start. Several others are found only
 * inside a style branch.
 */
public class McldActivityPlay extends McldActivity implements
		OnSeekBarChangeListener {

	/**
	 * Counted in raw screen pixels. An ACTION_UP that lies closer than this to the ACTION_DOWN
	 * point on both axes is a tap that toggles the menu. Anything farther is a swipe that pans the
	 * camera.
	 */
	final static int mMoveMin = 10;// 屏幕可以识别滑动的最小的阈值

	private Button mButtonBack;
	private boolean iFullScreen;
	private String iPosition;
	private String iWifiStat = null;
	private LinearLayout mLayoutVideoTimer;
	private Button mButtonShowSettings;
	private TextView mNickName;
	private Runnable mTicker;
	private Handler stepTimeHandler;
	private long startTime = 0;

	private mcld_cls_curise_point[] cls_curise_points;
	private Bitmap mThumbnail;
	private String mTokenString;
	private String mImageToken;
	private String mSpv = "0";

	/**
	 * Static and shared by every instance. It is only read inside createRandomString, which is
	 * static synchronized, so callers draw from it one at a time.
	 */
	static private Random random = new Random(); // 产生随机数

	/**
	 * Builds a random string of the given length by cutting random ints into 6-bit slices that
	 * index Constants.ch. For example, length 12 takes 12 % 5 = 2 characters from one int, then 12
	 * / 5 = 2 groups of five characters from two more ints, filling all 12 slots in order.
	 */
	public static synchronized String createRandomString(int length) {
		if (length > 0) {
			char[] chs = new char[length];
			int index = 0;

			// This first loop fills the length % 5 leftover characters from a single random int. x
			// & 63 always gives 0 to 63, so Constants.ch must hold at least 64 entries. The shift
			// moves the next six bits into place for the following character.
			for (int x = random.nextInt(), i = 0; i < length % 5; i++) {
				int a = x & 63;
				char c = Constants.ch[a];
				chs[index++] = c;
				x >>= 6;
			}

			// Each full group of five characters takes a fresh random int. Five characters of six
			// bits use 30 bits, which fit within the 32-bit int.
			for (int j = 0; j < length / 5; j++) {
				for (int x = random.nextInt(), k = 0; k < 5; k++) {
					int b = x & 63;
					chs[index++] = Constants.ch[b];
					x >>= 6;
				}
			}

			return new String(chs, 0, length);
		}

		// Reached only when length is not positive. Zero gives an empty string and a negative
		// length throws IllegalArgumentException.
		if (length == 0) {
			return "";
		} else {
			throw new IllegalArgumentException();
		}
	}

	private int mSdReady;

	private Button mButtonUbxUp;
	private Button mButtonUbxDown;
	
    /**
     * Indices of stored cruise points. getCuriseinfo replaces this reference with the list the
     * popup passes in, so the popup, the get reply and setCurise all edit that same list.
     */
    List<Integer> points = new ArrayList<Integer>();
    
    Handler mHandlerQuery = new Handler();
	/**
	 * Milliseconds between device Wi-Fi queries in the mStyleLux layout. mAgentNetGetHandler
	 * re-posts the query with this delay, which gives one query a minute.
	 */
	private final int QUERY_STATUS_INTERVAL = 60000;
	private int mQuality;
	private FileUtils fileUtils;
	private LocalVideoUtils mLocalVideoUtils;
	/**
	 * Entry for the recording in progress. It is created when the record box is checked and saved
	 * with its duration when the box is unchecked.
	 */
	McldLocalVideo localVideo = null;
	private String nickName;
	/**
	 * Start and end wall-clock times of a local recording, in milliseconds. Their difference is
	 * stored as the entry's duration.
	 */
	private long LocalRecordStartTime;
	private long LocalRecordEndTime;
	private String mDuration;
	private String localDirectPath;
	private String storageDirectory;
	/**
	 * Last play reply, kept even when it carried an error. The record branch reads its url and
	 * does nothing while no reply has arrived yet.
	 */
	private mcld_ret_play mcld_ret_play_msg;

	private ImageView mCloseTip;
	private LinearLayout mLayoutSharpness;

	/* 分辨率 */
	public String mPlayPixel = null;

	private mcld_dev mDev;
	private mcld_dev mMcldDev;

	private ImageButton mButtonSpray;
	private String mSsid;
	private TextView mRecordTimerText;
	private Button mAudioDecButton;
	private Button mAudioIncButton;
	private McurisePopupWindow mcurisePopupWindow;
	int mVoiceNumCount;
	private TextView mSharpnessText;
	private TextView mSharpnessText2;
	private TextView mSharpnessText3;
	private TextView mSharpnessText4;
	private TextView mSharpnessCurrent;// 当前分辨率

	private LinearLayout mLayoutSharpnessSet;
	private LinearLayout mLayoutVoice;
	private VerticalSeekBar verticalSeekBar;
	private AudioManager audioManager; // 音频管理器
	private volatile int volume;
	/**
	 * True while the user drags the volume bar. mVoiceChangeReceiver skips updates during the drag
	 * so the thumb is not moved under the finger.
	 */
	private volatile boolean isScool = false;
	private volatile boolean isStop = false;
	/**
	 * Set while the mStyleVimtag recording timer runs. A tap that reopens the menu also reshows
	 * the timer panel only in that case.
	 */
	private volatile boolean isRecording = false;
	/**
	 * Last progress the volume bar reported. It is applied to STREAM_MUSIC only when the drag
	 * ends.
	 */
	private volatile int mVerticalSeekBarProgress = 0;

	private Button mButtonVidioTop;
	private TableLayout mCamTableLayout;
	private CheckBox mCheckBoxMic;
	private CheckBox mCheckBoxRecord;
	private CheckBox mCheckBoxSpeaker;
	private CheckBox mCheckBoxSwitcher;
	private CheckBox mCheckBoxSwitherAnylook;
	private RelativeLayout mDownloadTipLayout;
	private String mFirmwareVersion;
	private ImageView mImageViewRed;
	private ImageView mImageViewSnapshot;
	private ImageView mImageViewUbxSetting;
	private ImageView mImageViewWifiStatus;
	private ImageView mImageviewSetting;
	private IntentFilter mIntentFilter;
	private LinearLayout mLayoutSetting;
	private MmqReceiver mMmqReceiver;
	private TextView mPlaySpeedTextView;
	private View mProgressBarSnopShot;
	private RelativeLayout mRelativeLayout;
	private RelativeLayout mRelativeLayoutMenu;
	private ImageView mShopCarImageView;
	private SnapReceiver mSnapReceiver;
	private ToggleButton muteButton;
	private UbixuanPopupWindow ubxPopupWindow;
	private GestureDetector mGestureDetector = null;
	private Button mButtonPushTalk = null;
	private MediaEngine mMediaEngine = null;
	private boolean mIsWifiConnected = false;
	private String mSerialNumber = null;
	/**
	 * Ids returned by MediaEngine.channelCreate. 0 means no channel is open, and stopVideo,
	 * mFinishRunnable and pushTalkDisable reset the fields to 0 after destroying a channel.
	 */
	private int mChannelIdPlay = 0;
	private int mChannelIdPub = 0;
	private boolean mEnableVideoTop = false;
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;
	private Boolean mStyleAnyLook = false;
	private Boolean mStyleMipc = false;
	private Boolean mStyleOtherBoolean = false;
	private mcld_cls_wifi mWifiInfo = new mcld_cls_wifi();
	private int mChannelIdLocalRecord = 0;
	/**
	 * Last camera settings read from the device. The mStyleAnyLook night switch copies brightness,
	 * contrast, saturation, sharpness, flip and flicker frequency from here, so a day or night
	 * change resends those values unchanged.
	 */
	private mcld_ret_cam_get ctx_cam_get_backup = new mcld_ret_cam_get();
	/**
	 * Picks the agent for every request. When true, FragmentManageActivity.mAgent is used and its
	 * mIsLocalDev is set to true before each call; otherwise mApp.mAgent is used. It also decides
	 * whether mApp.mLocalDevList or mApp.mdevslist is searched for the device.
	 */
	private Boolean isLocalDevOperation;
	private BatteryView mBatteryView;
	private TextView mPM25TextView;

	/**
	 * Only closes the progress dialog that onPurifyModeClick opened; the reply itself is not read.
	 * mAgentUbxFanSetHandler below does the same for onFanClick.
	 */
	Handler mAgentUbxModeSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
		}
	};

	Handler mAgentUbxFanSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
		}
	};

	GestureDetector.OnGestureListener mOnGestureListener = new OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};

	Handler mAgentptzubxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	Handler mAgentptzHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	Handler mAgentRecordHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Hides the bottom menu and the settings strip, and in mStyleVimtag also the sharpness,
	 * sharpness-choice and volume panels. It is posted by initView and cancelled by any touch or
	 * click on the menus.
	 */
	final Runnable mRunnableMenuHide = new Runnable() {
		@Override
		public void run() {
			mRelativeLayoutMenu.setVisibility(View.GONE);
			mReLayoutSets.setVisibility(View.GONE);
			if (mStyleVimtag) {
				mLayoutSharpness.setVisibility(View.GONE);
				mLayoutSharpnessSet.setVisibility(View.INVISIBLE);
				mLayoutVoice.setVisibility(View.GONE);
				isShowStaus(false);
			}
			mHandler.removeCallbacks(mRunnableMenuHide);
		}
	};
	/**
	 * Shared by the menu, the settings strip and the mStyleVimtag panels. Any touch on them
	 * cancels the pending auto-hide, so a menu in use stays on screen. Returning true consumes the
	 * touch.
	 */
	OnTouchListener mOnTouchListenerMenu = new OnTouchListener() {
	    @SuppressLint("newApi")
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	MLog.i("PushTalk touch action:" + event.getAction());
	    	mHandler.removeCallbacks(mRunnableMenuHide);
	    	return true;
	    }
	};

	/**
	 * Used only by the mStyleLux settings button. It flips the menu between GONE and VISIBLE; a
	 * menu that is INVISIBLE matches neither branch and is left as it is.
	 */
	OnClickListener onShowSettingsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mRelativeLayoutMenu.getVisibility() == View.GONE) {
				mRelativeLayoutMenu.setVisibility(View.VISIBLE);
				if (mStyleVimtag) {
					isShowStaus(true);
				}
			} else if (mRelativeLayoutMenu.getVisibility() == View.VISIBLE) {
				mRelativeLayoutMenu.setVisibility(View.GONE);
				if (mStyleVimtag) {
					isShowStaus(false);
				}
			}
		}
	};

	/**
	 * Runs 50 ms after initView. The settings strip is shown except in mStyleLux, where the
	 * separate settings button opens the menu instead.
	 */
	final Runnable mRunnableMenuShow = new Runnable() {
		@Override
		public void run() {
			if (!mStyleLux) {
				mReLayoutSets.setVisibility(View.VISIBLE);
			}
			if (mStyleVimtag) {
				mLayoutSharpness.setVisibility(View.VISIBLE);
				mLayoutVoice.setVisibility(View.VISIBLE);
				isShowStaus(true);
			}
			mRelativeLayoutMenu.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(mRunnableMenuShow);
		}
	};

	/**
	 * Reads the style flags, finds the device, restores the cached resolution label and then picks
	 * the layout. mStyleLux and mStyleOtherBoolean are set after setContentView but before
	 * initView, which reads both, so that order must be kept.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false")
				.equals("true")) {
			mStyleVimtag = true;
		}
		if (MResource.getStringValueByName(this, "mcs_style_mipc", "false")
				.equals("true")) {
			mStyleMipc = true;
		}
		Intent intent = getIntent();
		mSerialNumber = intent.getStringExtra("SerialNumber");
		isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation",
				false);
		mFirmwareVersion = intent.getStringExtra("FirmwareVersion");
		// Looks the serial up in the local or cloud device list; the first exact match wins. A
		// FirmwareVersion passed in the intent takes priority over mDev.ver. With no match mDev
		// stays null, and initView then asks the agent to refresh the list.
		for (int i = 0; i < (isLocalDevOperation ? mApp.mLocalDevList
				: mApp.mdevslist).size(); i++) {
			if ((isLocalDevOperation ? mApp.mLocalDevList : mApp.mdevslist)
					.get(i).sn.equals(mSerialNumber)) {
				mDev = (isLocalDevOperation ? mApp.mLocalDevList : mApp.mdevslist)
						.get(i);
				if (mDev != null) {
					nickName = mDev.name;
					if (mFirmwareVersion == null) {
						mFirmwareVersion = mDev.ver;
					}
					mSpv = mDev.spv_version;
				}
				break;
			}
		}
		if (mDev != null) {
			// The pixel string cached under the key "<serial>_pixel" by mAgentDevinfoHandler maps
			// case-insensitively to a label: HD720p to 720P, HD960p to 960P and HD1080p to 1080P.
			// Any other value, including the empty default, leaves mPlayPixel null, so in
			// mStyleVimtag onStart fetches device info before playing.
			mDev.pixel = (String) SharedPrefsUtils.GetParam(mApp,
					mSerialNumber + "_pixel", "");
			if (("HD720p").equalsIgnoreCase(mDev.pixel)) {
				mPlayPixel = "720P";
			} else if (("HD960p").equalsIgnoreCase(mDev.pixel)) {
				mPlayPixel = "960P";
			} else if (("HD1080p").equalsIgnoreCase(mDev.pixel)) {
				mPlayPixel = "1080P";
			}
		}
		MLog.e("mSpv--->",mSpv);
		if (!mStyleVimtag) {
			setContentView(MResource.getLayoutIdByName(this, "activity_play"));
		} else {
			setContentView(MResource.getLayoutIdByName(this,
					"activity_play_vimtag"));
			mNickName = (TextView) findViewById(MResource.getViewIdByName(this,
					"txt_devname"));
			// The title falls back to the serial number when there is no device or its name is
			// null or empty.
			if (mDev == null || (mDev.name == null || mDev.name.equals(""))) {
				if (mStyleVimtag) {
					mNickName.setText(mSerialNumber);
				}
			} else {
				if (mStyleVimtag) {
					mNickName.setText(mDev.name);
				}
			}
			mLayoutSharpness = (LinearLayout) findViewById(MResource
					.getViewIdByName(this, "layout_sharpness"));
			mLayoutSharpness.setOnTouchListener(mOnTouchListenerMenu);
			mLayoutSharpnessSet = (LinearLayout) findViewById(MResource
					.getViewIdByName(this, "layout_sharpness2"));
			mSharpnessCurrent = (TextView) findViewById(MResource
					.getViewIdByName(this, "sharpness_current"));
			// Tapping the current-resolution label toggles the choice panel between VISIBLE and
			// INVISIBLE. When the token is 720p it first refreshes the HD labels and their
			// highlight from mPlayPixel, so it expects mPlayPixel to be set by then.
			mSharpnessCurrent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mApp.GetParam("profile_token").equals("720p")) {
						mSharpnessText
								.setTextColor(getResources()
										.getColor(
												MResource
														.getColorIdByNamecolor(
																McldActivityPlay.this,
																"vimtag")));
						if (mPlayPixel.equalsIgnoreCase("1080P")) {
							mSharpnessCurrent.setText(MResource
									.getStringValueByName(
											McldActivityPlay.this,
											"mcs_hd_1080P"));
							mSharpnessText.setText(MResource
									.getStringValueByName(
											McldActivityPlay.this,
											"mcs_hd_1080P"));
						} else if (mPlayPixel.equalsIgnoreCase("960P")) {
							mSharpnessCurrent.setText(MResource
									.getStringValueByName(
											McldActivityPlay.this,
											"mcs_hd_960P"));
							mSharpnessText.setText(MResource
									.getStringValueByName(
											McldActivityPlay.this,
											"mcs_hd_960P"));
						} else {
							mSharpnessCurrent.setText(MResource
									.getStringValueByName(
											McldActivityPlay.this,
											"mcs_hd_720P"));
							mSharpnessText.setText(MResource
									.getStringValueByName(
											McldActivityPlay.this,
											"mcs_hd_720P"));
						}
					}
					if (mLayoutSharpnessSet.getVisibility() == View.VISIBLE) {
						mLayoutSharpnessSet.setVisibility(View.INVISIBLE);
					} else {
						mLayoutSharpnessSet.setVisibility(View.VISIBLE);
					}
				}
			});
			mSharpnessText = (TextView) findViewById(MResource.getViewIdByName(
					this, "txt_sharpness"));
			mSharpnessText2 = (TextView) findViewById(MResource
					.getViewIdByName(this, "txt_sharpness2"));
			mSharpnessText3 = (TextView) findViewById(MResource
					.getViewIdByName(this, "txt_sharpness3"));
			mSharpnessText4 = (TextView) findViewById(MResource
					.getViewIdByName(this, "txt_sharpness4"));
			// The labels are filled now only when a cached pixel exists. Otherwise
			// mAgentDevinfoHandler fills them once the device has reported its pixel.
			if (mPlayPixel != null && !mPlayPixel.isEmpty()) {
				mInitSharpnessTextView();
			}
			// Each of the four choices passes its position, 1 to 4. updateTextView maps these to
			// the profile tokens 720p, d1, cif and auto and then replays.
			mSharpnessText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateTextView(mSharpnessText.getText().toString(), 1);
				}
			});
			mSharpnessText2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateTextView(mSharpnessText2.getText().toString(), 2);
				}
			});
			mSharpnessText3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateTextView(mSharpnessText3.getText().toString(), 3);
				}
			});
			mSharpnessText4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateTextView(mSharpnessText4.getText().toString(), 4);
				}
			});
			mLayoutVoice = (LinearLayout) findViewById(MResource
					.getViewIdByName(this, "voice_layout"));
			mLayoutVoice.setOnTouchListener(mOnTouchListenerMenu);
			verticalSeekBar = (VerticalSeekBar) findViewById(MResource
					.getViewIdByName(this, "verticalSeekBar"));
			// The bar spans 0 to the STREAM_MUSIC maximum. Its progress can therefore be passed
			// straight to setStreamVolume in onStopTrackingTouch.
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			int maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			verticalSeekBar.setMax(maxVolume);
			mVoiceNumCount = maxVolume;
			volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			verticalSeekBar.setProgress(volume);
			verticalSeekBar.setOnSeekBarChangeListener(this);
			// Registered only in this mStyleVimtag branch. onDestroy repeats the same style check
			// before unregistering it, which keeps registration and unregistration paired.
			IntentFilter voiceChangeActionFilter = new IntentFilter(
					"android.media.VOLUME_CHANGED_ACTION");
			registerReceiver(mVoiceChangeReceiver, voiceChangeActionFilter);
			mLayoutVideoTimer = (LinearLayout) findViewById(MResource
					.getViewIdByName(this, "video_timer"));
			mRecordTimerText = (TextView) findViewById(MResource
					.getViewIdByName(this, "txt_video_timer"));
		}
		// Set after the layout is chosen but before initView. initView then swaps in the lux view
		// variants and hides the plain settings strip.
		if (MResource.getStringValueByName(this, "mcs_style_luxcam", "false")
				.equals("true")) {
			mStyleLux = true;
		}
		/* 作品展示广告店铺样式 */
		if (MResource.getStringValueByName(this, "mcs_style_otherplay", "false")
				.equals("true")) {
			mStyleOtherBoolean = true;
		}

		initView();
	}

	/**
	 * Wires the remaining views and sends the first side requests. Everything after the
	 * MediaEngine.create check runs only when create returns nonzero. On a zero return only the
	 * toast appears, and the views, receivers and timers below are never set up.
	 */
	private void initView() {
		mDownloadTipLayout = (RelativeLayout) findViewById(MResource
				.getViewIdByName(mApp, "local_download_tip_layout"));
		if (!mStyleLux) {
			mCloseTip = (ImageView) findViewById(MResource.getViewIdByName(
					mApp, "tip_close"));
			mCloseTip.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mDownloadTipLayout.setVisibility(View.GONE);
				}
			});
		}
		/* 判断是否全屏 */
		iFullScreen = (Boolean) mApp.GetParam("fullscreen");
		// "fit" in fullscreen and "center" otherwise. The same string becomes pic.position in
		// every play channel config built in mAgentPlayHandler.
		iPosition = (iFullScreen ? "fit" : "center");

		mMediaEngine = (MediaEngine) findViewById(MResource.getViewIdByName(
				this, "media_engine"));
		// The engine config carries the licence key from the mcs_mme_key string and the canvas fps
		// from the fps app param. A return value of 0 means the engine did not start.
		if (mMediaEngine.create("{key:'"
				+ getString(MResource.getStringIdByName(this, "mcs_mme_key"))
				+ "', canvas:{fps:" + mApp.GetParam("fps") + "}}", iPosition) == 0) {
			showToast("invalid licence key");
		} else {
			mMediaEngine.addCallback(mMediaEngineCallback);

			mShopCarImageView = (ImageView) findViewById(MResource
					.getViewIdByName(McldActivityPlay.this, "img_to_shop"));
			/* 作品展示类，自定义前往购物样式 */
			if (mStyleOtherBoolean) {
				mShopCarImageView.setVisibility(View.VISIBLE);
			}
			// Does nothing unless a shop id is configured. If the shop package is installed, its
			// activity starts in a new task with the shopitel extra. Otherwise a confirm dialog
			// offers to open shopDownloadAddress with ACTION_VIEW.
			mShopCarImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mApp.settings.shopitel != null) {
						if (isMobile_kuaiyucameraExist(McldActivityPlay.this)) {
							// 启动购物页
							Intent intent = new Intent();
							ComponentName componentName = new ComponentName(
									mApp.settings.shopPackageName,
									mApp.settings.shopStartActivity);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("shopitel", mApp.settings.shopitel);
							startActivity(intent.setComponent(componentName));
						} else {
							/* 提示下载增值应用 */
							createConfirmDialog(
									0,
									getString(MResource.getStringIdByName(
											McldActivityPlay.this,
											"mcs_client_download"))
											+ "?",
									new OnConfirmDialogListener() {
										@Override
										public void positive(int id) {
											Uri uri = Uri
													.parse(mApp.settings.shopDownloadAddress);
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											startActivity(intent);
										}

										@Override
										public void negative(int id) {

										}
									});
						}
					}
				}
			});

			mRelativeLayout = (RelativeLayout) findViewById(MResource
					.getViewIdByName(this, "linearlayout_total"));
			mRelativeLayout.setOnTouchListener(mOnTouchListenerLayout);
			// mOnTouchListenerLayout always returns false. Making the layout long-clickable lets
			// its own onTouchEvent claim ACTION_DOWN, so the MOVE and UP events of the same
			// gesture keep arriving at the listener.
			mRelativeLayout.setLongClickable(true);
			mGestureDetector = new GestureDetector(this, mOnGestureListener);
			// The talk button is optional: a zero id means the layout has none, and
			// mButtonPushTalk then stays null.
			if (MResource.getViewIdByName(this, "button_talk") != 0) {
				mButtonPushTalk = (Button) findViewById(MResource
						.getViewIdByName(this, "button_talk"));
				mButtonPushTalk.setOnTouchListener(mOnTouchListenerPushTalk);
				mButtonPushTalk.setBackgroundColor(0x20000000);
			}
			/** 2\初始化 localVideo工具类 */
			fileUtils = FileUtils.getInstance(this, getFilesDir().getPath());
			mLocalVideoUtils = new LocalVideoUtils(fileUtils, mApp);
			storageDirectory = fileUtils
					.getStorageDirectory(mApp.LOCAL_VIDEO);
			MLog.e("play:mDev=" + mDev);
			/* 设备信息为空时刷新设备列表 */
			if (mDev == null) {
				// With no known device, the full list is refreshed and mAgentRefreshHandler later
				// fills in mDev, mFirmwareVersion and mSpv. A null filter is passed with the
				// refresh request.
				mcld_ctx_devs_refresh ctx_devs_refresh = new mcld_ctx_devs_refresh();
				ctx_devs_refresh.filter = null;
				ctx_devs_refresh.handler = mAgentRefreshHandler;
				if (isLocalDevOperation) {
					FragmentManageActivity.mAgent.mIsLocalDev = true;
					FragmentManageActivity.mAgent.devs_refresh(ctx_devs_refresh);
				} else {
					mApp.mAgent.devs_refresh(ctx_devs_refresh);
				}
			}
			mRelativeLayoutMenu = (RelativeLayout) findViewById(MResource
					.getViewIdByName(this, "layout_menu"));
			// In mStyleLux the lux variants replace the plain views found just above. The same
			// pattern repeats for the snapshot button, back button, check boxes, settings icon,
			// message and main-settings entries and snapshot progress.
			if (mStyleLux) {
				mRelativeLayoutMenu = (RelativeLayout) findViewById(MResource
						.getViewIdByName(this, "layout_menulux"));
			}
			mReLayoutSets = (LinearLayout) findViewById(MResource
					.getViewIdByName(this, "sets"));
			mReLayoutSets.setOnTouchListener(mOnTouchListenerMenu);
			mImageViewRecordStatus = (ImageView) findViewById(MResource
					.getViewIdByName(this, "imageview_record_status"));
			if (mStyleLux) {
				mButtonShowSettings = (Button) findViewById(MResource
						.getViewIdByName(this, "btn_settings_show"));
				mButtonShowSettings.setOnClickListener(onShowSettingsListener);
				mButtonShowSettings.setVisibility(View.VISIBLE);
				mReLayoutSets.setVisibility(View.GONE);
			}
			mImageViewSnapshot = (ImageView) findViewById(MResource
					.getViewIdByName(this, "imageview_snapshot"));
			mButtonBack = (Button) findViewById(MResource.getViewIdByName(this,
					"button_back"));
			if (mStyleLux) {
				mImageViewSnapshot = (ImageView) findViewById(MResource
						.getViewIdByName(this, "imageview_snapshotlux"));
				mButtonBack = (Button) findViewById(MResource.getViewIdByName(this,
						"button_backlux"));
				mButtonBack.setVisibility(View.VISIBLE);
				mButtonBack.getBackground().setAlpha(205);
			}
			mImageViewSnapshot.setOnClickListener(mOnClickListener);
			mButtonBack.setOnClickListener(mOnClickListener);
			mPM25TextView = (TextView) findViewById(MResource.getViewIdByName(
					this, "textview_pm25"));
			mBatteryView = (BatteryView) findViewById(MResource.getViewIdByName(
					this, "view_battery"));
			mPlaySpeedTextView = (TextView) findViewById(MResource.getViewIdByName(
					this, "text_downloadspeed"));
			mPlaySpeedTimer = new Timer();
			mCheckBoxSpeaker = (CheckBox) findViewById(MResource.getViewIdByName(
					this, "checkbox_speaker"));
			mCheckBoxMic = (CheckBox) findViewById(MResource.getViewIdByName(this,
					"checkbox_micphone"));
			mCheckBoxRecord = (CheckBox) findViewById(MResource.getViewIdByName(
					this, "checkbox_record"));
			mCheckBoxSwitcher = (CheckBox) findViewById(MResource.getViewIdByName(
					this, "checkbox_switcher"));
			mButtonSpray = (ImageButton) findViewById(MResource.getViewIdByName(
					this, "image_button_spray"));

			// The external switch is queried only for devices whose exsw_status is "1". On a reply
			// without error the switcher box mirrors enable == 1, and it is made visible except in
			// mStyleVimtag.
			if (null != mDev && null != mDev.exsw_status
					&& "1".equals(mDev.exsw_status)) {
				mcld_ctx_exsw_get ctx_exsw_get = new mcld_ctx_exsw_get();
				ctx_exsw_get.sn = mSerialNumber;
				ctx_exsw_get.handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						mcld_ret_exsw_get ret_exsw_get = (mcld_ret_exsw_get) msg.obj;
						if (ret_exsw_get.result == null) {
							if (ret_exsw_get.enable == 1) {
								mCheckBoxSwitcher.setChecked(true);
							} else {
								mCheckBoxSwitcher.setChecked(false);
							}
							if (!mStyleVimtag) {
								mCheckBoxSwitcher.setVisibility(View.VISIBLE);
							}
						}
					}
				};
				if (isLocalDevOperation) {
					FragmentManageActivity.mAgent.mIsLocalDev = true;
					FragmentManageActivity.mAgent.exsw_get(ctx_exsw_get);
				} else {
					mApp.mAgent.exsw_get(ctx_exsw_get);
				}
			}
			// 夜视that 样式
			if (MResource.getStringValueByName(this, "mcs_style_anylook", "false")
					.equals("true")) {
				mStyleAnyLook = true;
			}
			// The mStyleAnyLook night switch starts from the device's current mode through
			// mAgentCamModeGetHandler. The reply also fills ctx_cam_get_backup, which the toggle
			// below resends.
			if (mStyleAnyLook) {
				mCheckBoxSwitherAnylook = (CheckBox) findViewById(MResource
						.getViewIdByName(this, "checkbox_switcher_new"));
				mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();
				ctx_cam_get.sn = mSerialNumber;
				ctx_cam_get.handler = mAgentCamModeGetHandler;
				if (isLocalDevOperation) {

					FragmentManageActivity.mAgent.mIsLocalDev = true;
					FragmentManageActivity.mAgent.cam_get(ctx_cam_get);
				} else {
					mApp.mAgent.cam_get(ctx_cam_get);
				}
				mCheckBoxSwitherAnylook
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								// A checked box sends "night" and an unchecked one "day". All
								// other image settings come from the last read, and
								// mAgentCamSetHandler reads the mode back after the set.
								mcld_ctx_cam_set ctx_cam_set = new mcld_ctx_cam_set();
								if (isChecked) {
									ctx_cam_set.day_night = "night";

								} else {
									ctx_cam_set.day_night = "day";
								}
								ctx_cam_set.sn = mSerialNumber;
								ctx_cam_set.handler = mAgentCamSetHandler;
								ctx_cam_set.brightness = ctx_cam_get_backup.brightness;
								ctx_cam_set.contrast = ctx_cam_get_backup.contrast;
								ctx_cam_set.color_saturation = ctx_cam_get_backup.color_saturation;
								ctx_cam_set.sharpness = ctx_cam_get_backup.sharpness;
								ctx_cam_set.flip = ctx_cam_get_backup.flip;
								ctx_cam_set.flicker_freq = ctx_cam_get_backup.flicker_freq;
								if (isLocalDevOperation) {
									FragmentManageActivity.mAgent.mIsLocalDev = true;
									FragmentManageActivity.mAgent
											.cam_set(ctx_cam_set);
								} else {
									mApp.mAgent.cam_set(ctx_cam_set);
								}
							}
						});
			}
			if (mStyleLux) {
				mCheckBoxSpeaker = (CheckBox) findViewById(MResource
						.getViewIdByName(this, "checkbox_speakerlux"));
				mCheckBoxMic = (CheckBox) findViewById(MResource.getViewIdByName(
						this, "checkbox_micphonelux"));
				mCheckBoxRecord = (CheckBox) findViewById(MResource
						.getViewIdByName(this, "checkbox_recordlux"));
				mImageViewRecordStatus.setVisibility(View.GONE);
			}
			/* 屏蔽对讲功能 */
			if (!getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_MICROPHONE)) {
				mCheckBoxMic.setVisibility(View.GONE);
			}
			mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);
			mCheckBoxMic.setOnCheckedChangeListener(mOnCheckedChangeListener);
			mCheckBoxRecord.setOnCheckedChangeListener(mOnCheckedChangeListener);
			mCheckBoxSwitcher.setOnCheckedChangeListener(mOnCheckedChangeListener);
			mCamTableLayout = (TableLayout) findViewById(MResource
					.getViewIdByName(this, "layout_Cam"));
			mLayoutSetting = (LinearLayout) findViewById(MResource
					.getViewIdByName(this, "layout_setting"));
			mImageviewSetting = (ImageView) findViewById(MResource
					.getViewIdByName(this, "imageview_setting"));
			mImageViewUbxSetting = (ImageView) findViewById(MResource
					.getViewIdByName(this, "imageview_ubx_setting"));
			mImageViewUbxSetting.setOnClickListener(mUbxSettingOnClickListener);
			// Both receivers listen on mApp.mBroadcastAction. MmqReceiver is given mApp, and
			// SnapReceiver watches for click events from this camera. onDestroy unregisters both.
			mMmqReceiver = new MmqReceiver(mApp);
			IntentFilter filter = new IntentFilter();
			filter.addAction(mApp.mBroadcastAction);
			registerReceiver(mMmqReceiver, filter);
			//监听snapshot事件
			mSnapReceiver = new SnapReceiver();
			registerReceiver(mSnapReceiver, filter);
			mButtonUbxUp = (Button) findViewById(MResource.getViewIdByName(this,
					"button_zmotor_up"));
			mButtonUbxDown = (Button) findViewById(MResource.getViewIdByName(this,
					"button_zmotor_down"));
			mButtonUbxUp.setOnClickListener(onUbxZMotorSettingsListener);
			mButtonUbxDown.setOnClickListener(onUbxZMotorSettingsListener);
			if (mStyleLux) {
				mImageviewSetting = (ImageView) findViewById(MResource
						.getViewIdByName(this, "imageview_settinglux"));
			}
			mImageviewSetting.setOnClickListener(mSettingOnClickListener);
			mPlaysurface = (LinearLayout) findViewById(MResource.getViewIdByName(
					this, "playsurface"));
			mMessage = (LinearLayout) findViewById(MResource.getViewIdByName(this,
					"message"));
			mSettings_main = (LinearLayout) findViewById(MResource
					.getViewIdByName(this, "settings_main"));
			if (mStyleLux) {
				mMessage = (LinearLayout) findViewById(MResource.getViewIdByName(
						this, "messagelux"));
				mSettings_main = (LinearLayout) findViewById(MResource
						.getViewIdByName(this, "settings_mainlux"));
				// A transparent background is applied to the settings strip in the mStyleLux and
				// mStyleVimtag layouts; only these two look up a red-dot view, and only the
				// non-lux ones.
				mReLayoutSets.setBackgroundResource(MResource.getColorIdByNamecolor(
						this,"transparent"));
			} else if (mStyleVimtag) {
				mReLayoutSets.setBackgroundResource(MResource.getColorIdByNamecolor(
						this,"transparent"));
				mImageViewRed = (ImageView) findViewById(MResource.getViewIdByName(
						this, "imageViewRedRound"));
			} else {
				mImageViewRed = (ImageView) findViewById(MResource.getViewIdByName(
						this, "imageViewRedRound"));
			}
			mImageViewSetting_main = (ImageView) findViewById(MResource
					.getViewIdByName(this, "imageview_settings_main"));
			mSettings_main.setOnClickListener(mSettingMainOnClickListener);
			mImageViewMessage = (ImageView) findViewById(MResource.getViewIdByName(
					this, "imageview_message"));
			mMessage.setOnClickListener(mMessageOnClickListener);
			mProgressBarSnopShot = (View) findViewById(MResource.getViewIdByName(
					this, "photo_progress"));
			if (mStyleLux) {
				mProgressBarSnopShot = (View) findViewById(MResource
						.getViewIdByName(this, "photo_progresslux"));
			}
			// The speaker box starts from the saved "speaker" param, which also sets the speaker
			// mute value of every new play channel. The mic box always starts unchecked.
			mSpeakerOn = (Boolean) mApp.GetParam("speaker");
			mCheckBoxSpeaker.setChecked(mSpeakerOn);
			mCheckBoxMic.setChecked(false);
			mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			mImageViewWifiStatus = (ImageView) findViewById(MResource
					.getViewIdByName(this, "wifi_status"));
			mImageViewWifiStatus.setOnClickListener(mOnClickListener);
			// Only mStyleLux shows the device Wi-Fi quality. mQuality is still 0 here, so the icon
			// starts as "none" until the first net_get reply arrives.
			if (mStyleLux) {
				mImageWifiQuality = (ImageView) findViewById(MResource
						.getViewIdByName(this, "wifi_quality"));
				mImageWifiQuality.setVisibility(View.VISIBLE);
				mWifiQualityView(mQuality);
				mHandlerQuery.post(mRunnableQueryDeviceWifiStatus);
			}
			// Snapshot and two-way talk are offered only when the firmware version reports those
			// functions.
			if (!Utils.hasFunction(mFirmwareVersion, Utils.Function.PHOTE)) {
				mImageViewSnapshot.setVisibility(View.GONE);
			}
			if (!Utils.hasFunction(mFirmwareVersion, Utils.Function.PUSHTASK)) {
				mCheckBoxMic.setVisibility(View.GONE);
			}
			mButtonSpray.setOnClickListener(onSprayCtlListener);
			mRelativeLayoutMenu.setOnTouchListener(mOnTouchListenerMenu);
			// The menu appears 50 ms after setup. The delayed hide is cancelled by any touch on
			// the menus or any click handled by mOnClickListener, so only an untouched menu
			// disappears.
			mHandler.postDelayed(mRunnableMenuShow, 50);
			mHandler.postDelayed(mRunnableMenuHide, 5000);// 5秒后菜单栏自动隐藏

			// disableAll hides every control and also sets disablePTZTurn to "1", so ptzcontrol
			// stops sending swipe commands. Otherwise each flag equal to "1" hides only its own
			// control.
			if ("1".equals(mApp.settings.disableAll)) {
				mReLayoutSets.setVisibility(View.GONE);
				mImageViewSnapshot.setVisibility(View.GONE);
				mCheckBoxSpeaker.setVisibility(View.GONE);
				mCheckBoxMic.setVisibility(View.GONE);
				mCheckBoxRecord.setVisibility(View.GONE);
				mImageviewSetting.setVisibility(View.GONE);
				mApp.settings.disablePTZTurn = "1";
			} else {
				if (mApp.settings.disableVoice.equals("1")) {
					mCheckBoxSpeaker.setVisibility(View.GONE);
				}
				if ((mApp.settings.disableMicrophone).equals("1")) {
					mCheckBoxMic.setVisibility(View.GONE);
				}
				if (mApp.settings.disableSnapshot.equals("1")) {
					mImageViewSnapshot.setVisibility(View.GONE);
				}
				if (mApp.settings.disableVideoRecord.equals("1")) {
					mCheckBoxRecord.setVisibility(View.GONE);
				}
				if (mApp.settings.disableOtherSetting.equals("1")) {
					mImageviewSetting.setVisibility(View.GONE);
				}
				if (mApp.settings.disableOtherSettingCam.equals("1")) {
					mCamTableLayout.setVisibility(View.GONE);
				}
				if (mApp.settings.disableVideo.equals("1")) {
					mPlaysurface.setVisibility(View.GONE);
				}
				if (mApp.settings.disableHistory.equals("1")) {
					mMessage.setVisibility(View.GONE);
				}
				if (mApp.settings.disableSettings.equals("1")) {
					mSettings_main.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Shows the loading dialog, then plays. In mStyleVimtag with no known pixel, it asks for
	 * device info first, and mAgentDevinfoHandler sets the labels and then calls playVideo.
	 */
	@Override
	public void onStart() {
		super.onStart();
		displayLoadingDialog();
		if (mStyleVimtag) {
			if (mPlayPixel == null || mPlayPixel.isEmpty()) {
				mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
				ctx_dev_info_get.sn = mSerialNumber;
				ctx_dev_info_get.handler = mAgentDevinfoHandler;
				if (isLocalDevOperation) {
					FragmentManageActivity.mAgent.mIsLocalDev = true;
					FragmentManageActivity.mAgent.dev_info_get(ctx_dev_info_get);
				} else {
					mApp.mAgent.dev_info_get(ctx_dev_info_get);
				}
			} else {
				playVideo();
			}
		} else {
			playVideo();
		}
	}

	/**
	 * Runs only mRunnableStopSpray; onDestroy removes it so the stop command is not sent after the
	 * activity is gone.
	 */
	private Handler mStopSprayHandler = new Handler();

	/**
	 * Destroys the play and record channels, marks playback stopped, resets both ids to 0 and
	 * tears down push-to-talk. playVideo calls it first so a replay never leaves an older channel
	 * running.
	 */
	private void stopVideo() {
		if (mChannelIdPlay > 0) {
			mMediaEngine.channelDestroy(mChannelIdPlay);
		}
		if (mChannelIdLocalRecord > 0) {
			mMediaEngine.channelDestroy(mChannelIdLocalRecord);
		}
		mPlayStopFlag = true;
		mChannelIdPlay = 0;
		mChannelIdLocalRecord = 0;
		pushTalkDisable();
	}

	/**
	 * Asks the agent for a play url; the channel itself is created in mAgentPlayHandler. An empty
	 * "proto" param falls back to "rtdp".
	 */
	private void playVideo() {
		stopVideo();
		mcld_ctx_play ctx_play = new mcld_ctx_play();
		String mProto = (String) mApp.GetParam("proto");
		if (mProto.length() == 0) {
			mProto = "rtdp";
		}
		ctx_play.sn = mSerialNumber;
		// The "auto" profile requests the d1 stream and counts it under play_tokenp1_time.
		// Explicit 720p, cif and qcif count under p0, p2 and p3. Any other token is sent as it is
		// without a count.
		if (mApp.GetParam("profile_token").equals("auto")) {// 自动分辨率
			ctx_play.token = "d1";
			SharedPrefsUtils.setParamAddOne(this, "play_tokenp1_time");
		} else {
			ctx_play.token = (String) mApp.GetParam("profile_token");
			if (mApp.GetParam("profile_token").equals("720p")) {
				SharedPrefsUtils.setParamAddOne(this, "play_tokenp0_time");
			} else if (mApp.GetParam("profile_token").equals("cif")) {
				SharedPrefsUtils.setParamAddOne(this, "play_tokenp2_time");
			} else if (mApp.GetParam("profile_token").equals("qcif")) {
				SharedPrefsUtils.setParamAddOne(this, "play_tokenp3_time");
			}
		}
		ctx_play.protocol = mProto;
		ctx_play.handler = mAgentPlayHandler;
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.play(ctx_play, null);
		} else {
			mApp.mAgent.play(ctx_play, null);
		}
	}

	final Handler mHandler = new Handler();
	/**
	 * Maps the device's day_night mode onto the mStyleAnyLook switch: "auto" and "day" uncheck it
	 * and "night" checks it. The whole reply becomes the backup that the next toggle resends.
	 */
	Handler mAgentCamModeGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_cam_get ret_cam_get = (mcld_ret_cam_get) msg.obj;
			if (ret_cam_get.result == null) {
				String mode = ret_cam_get.day_night;
				if (mode.equalsIgnoreCase("auto")) {
					mCheckBoxSwitherAnylook.setChecked(false);
				} else if (mode.equalsIgnoreCase("day")) {
					mCheckBoxSwitherAnylook.setChecked(false);
				} else if (mode.equalsIgnoreCase("night")) {
					mCheckBoxSwitherAnylook.setChecked(true);
				}
				ctx_cam_get_backup = ret_cam_get;
			}
		}
	};

	/**
	 * Fetches stored cruise points into the list the popup passes in; this.points then refers to
	 * that same list. Each returned point index is appended and the popup redraws. On error only a
	 * toast is shown.
	 */
	private void getCuriseinfo(List<Integer> points) {
		displayProgressDialog();
		mcld_ctx_curise_get ctx_curise_get = new mcld_ctx_curise_get();
		ctx_curise_get.sn = mSerialNumber;
		this.points = points;
		ctx_curise_get.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissProgressDialog();
				mcld_ret_curise_get ret_curise_get = (mcld_ret_curise_get) msg.obj;
				if (ret_curise_get.result == null) {
					McldActivityPlay.this.cls_curise_points = ret_curise_get.cls_curise_points;
					if (cls_curise_points != null) {
						for (int i = 0; i < cls_curise_points.length; i++) {
							points.add(cls_curise_points[i].index);
						}
					}
					mcurisePopupWindow.renewView();
				}
				else {
					showToast(ErrorUtils.getError(McldActivityPlay.this, ret_curise_get.result));
				}
			}
		};
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.alarm_curise_get(ctx_curise_get);
		} else {
			mApp.mAgent.alarm_curise_get(ctx_curise_get);
		}
	}

	/**
	 * Stores or deletes one cruise point and updates the shared list only after the device
	 * confirms. Any type other than "store" or "delete" does nothing locally.
	 */
	private void setCurise(final int index, final String type) {
		mcld_ctx_curise_set ctx_curise_set = new mcld_ctx_curise_set();
		ctx_curise_set.index = index;
		ctx_curise_set.type = type;
		ctx_curise_set.sn = mSerialNumber;
		ctx_curise_set.handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				mcld_ret_curise_set ret_curise_set = (mcld_ret_curise_set) msg.obj;
				if (ret_curise_set.result == null) {
					if (type.equals("store")) {
						points.add(index);
						// Cruise indices are 1-based, so button[index - 1] is the popup button for
						// the stored point; index 1 lights button[0].
						mcurisePopupWindow.button[index - 1]
								.setBackgroundResource(MResource
										.getDrawableIdByName(
												McldActivityPlay.this,
												"shutter_focus"));
						mcurisePopupWindow.button_delete
								.setVisibility(View.VISIBLE);
						showToast(true, MResource.getStringValueByName(
								McldActivityPlay.this, "mcs_set_successfully"));
					}
					if (type.equals("delete")) {
						// Every entry equal to index is removed. points.get(i) is an Integer,
						// which unboxes here, so values are compared rather than references.
						for (int i = 0; i < points.size(); i++) {
							if (points.get(i) == index) {
								points.remove(i);
							}
						}
						mcurisePopupWindow.renewView();
						showToast(true, MResource.getStringValueByName(
								McldActivityPlay.this, "mcs_set_successfully"));
					}
				} else {
					showToast(MResource.getStringValueByName(
							McldActivityPlay.this,
							"mcs_failed_to_set_the"));
				}
			}
		};
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.alarm_curise_set(ctx_curise_set);
		} else {
			mApp.mAgent.alarm_curise_set(ctx_curise_set);

		}
	}

	/**
	 * Bridges the cruise popup to the device calls. A get request clears the popup's list first,
	 * so the reply rebuilds it from scratch.
	 */
	OnCurisePopupWindowClickListener mOnCurisePopupWindowClickListener = new OnCurisePopupWindowClickListener() {
		@Override
		public void onPopupWindowItemClick(int index, String type) {
			setCurise(index, type);
		}

		@Override
		public void onGetCuriseClick(List<Integer> points) {
			points.clear();
			getCuriseinfo(points);
		}

	};

	/**
	 * Sends a bare spray_ctl request for this serial with no reply handler attached.
	 */
	OnClickListener mSprayOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mcld_ctx ctx = new mcld_ctx();
			ctx.sn = mSerialNumber;
			if (isLocalDevOperation) {
				FragmentManageActivity.mAgent.mIsLocalDev = true;
				FragmentManageActivity.mAgent.spray_ctl(ctx);
			} else {
				mApp.mAgent.spray_ctl(ctx);
			}

		}
	};

	/**
	 * The popup hands in a filled mcld_ctx_ubx_set; only the serial and reply handler are added
	 * here. Each set shows a progress dialog that its handler closes.
	 */
	OnUbxCamSettingsClickListener OnUbxSettingsClickListener = new OnUbxCamSettingsClickListener() {

		@Override
		public void onCancelClick() {
			ubxPopupWindow.dismiss();
		}

		@Override
		public void onPurifyModeClick(mcld_ctx_ubx_set ubxSet) {
			displayProgressDialog();
			ubxSet.sn = mSerialNumber;
			ubxSet.handler = mAgentUbxModeSetHandler;
			if (isLocalDevOperation) {
				FragmentManageActivity.mAgent.mIsLocalDev = true;
				FragmentManageActivity.mAgent.ubx_purify_mode_set(ubxSet);
			} else {
				mApp.mAgent.ubx_purify_mode_set(ubxSet);
			}
		}

		@Override
		public void onFanClick(mcld_ctx_ubx_set ubxSet) {
			displayProgressDialog();
			ubxSet.sn = mSerialNumber;
			ubxSet.handler = mAgentUbxFanSetHandler;
			if (isLocalDevOperation) {
				FragmentManageActivity.mAgent.mIsLocalDev = true;
				FragmentManageActivity.mAgent.ubx_fan_set(ubxSet);
			} else {
				mApp.mAgent.ubx_fan_set(ubxSet);
			}
		}

	};

	/**
	 * Shows the ubx popup after a successful read. It is created once and later reused through
	 * initData.
	 */
	Handler mAgentUbxGetHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_ubx_get ret_ubx_get = (mcld_ret_ubx_get) msg.obj;
			// Mode and wind speed are taken from the app-wide maps keyed by serial, overriding
			// what the reply carried.
			ret_ubx_get.mode = mApp.mPurifymode.get(mSerialNumber);
			ret_ubx_get.wind_speed = mApp.mWindSpeed.get(mSerialNumber);
			dismissProgressDialog();
			if (ret_ubx_get.result == null) {
				if (ubxPopupWindow == null) {
					ubxPopupWindow = new UbixuanPopupWindow(
							McldActivityPlay.this, ret_ubx_get, mSerialNumber,
							mFirmwareVersion);
					ubxPopupWindow.setBackgroundDrawable(null);
					ubxPopupWindow
							.setOnUbxCamSettingsClickListener(OnUbxSettingsClickListener);
					ubxPopupWindow.showAtLocation(mRelativeLayout,
							Gravity.CENTER, 0, 0);
				} else {
					ubxPopupWindow.showAtLocation(mRelativeLayout,
							Gravity.CENTER, 0, 0);
					ubxPopupWindow.initData(ret_ubx_get);
				}
				ubxPopupWindow.mShowing = true;
			}
		}
	};

	/**
	 * Handles touches on the video area. Two-finger moves set the render zoom, and a one-finger
	 * ACTION_UP is either a tap that toggles the menus or a swipe that pans the camera. The zoom
	 * state lives in this listener and persists across gestures.
	 */
	public OnTouchListener mOnTouchListenerLayout = new OnTouchListener() {
		float mScaleCurrent = 1.0f;
		float mScaleInit = 1.0f;
		float mDistInit = 0;
		float mDistPrev = 0;
		boolean mIsZoomMove = false;
		private float mStartX = 0;
		private float mLastX = 0;
		private float mStartY = 0;
		private float mLastY = 0;

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each new gesture drops the old pinch distances and the zoom flag and records the
				// start point in raw screen pixels.
				mDistInit = 0;
				mDistPrev = 0;
				mIsZoomMove = false;
				mStartX = event.getRawX();
				mStartY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only two-finger moves zoom. The first such event records the base distance, and
				// later events compare against it.
				if (event.getPointerCount() == 2) {
					mIsZoomMove = true;

					float x = event.getX(0) - event.getX(1);
					float y = event.getY(0) - event.getY(1);
					float dist = (float) Math.sqrt(x * x + y * y);
					if (mDistInit == 0) {
						mDistInit = dist;
						mDistPrev = dist;
					} else {
						// Distances within 40 px of the base do nothing, so a small unsteady pinch
						// does not zoom.
						if (Math.abs(dist - mDistInit) < 40) {
							break;
						}
						// A new scale is applied only after the distance moves more than 20 px
						// from the last applied step. For example, with base 200 px, current 300
						// px and mScaleInit 1.0, the rate is 1.5 and "render.zoom" is set to 1.5.
						if (Math.abs(dist - mDistPrev) > 20) {// 防抖
							mDistPrev = dist;
							float scaleRate = dist / mDistInit;
							float scaleNew = mScaleInit * scaleRate;
							if (mScaleInit > 1.0f) {
								if (scaleNew < 1.0f) {
									scaleNew = 1.0f;
								}
							} else if (mScaleInit < 1.0f) {
								if (scaleNew > 1.0f) {
									scaleNew = 1.0f;
								}
							}
							// The final clamps keep the zoom between 1.0 and 4.0, so the picture
							// is never shrunk below its normal size.
							if (scaleNew > 4.0f) {
								scaleNew = 4.0f;
							}
							if (scaleNew < 1.0f) {
								scaleNew = 1.0f;
							}
							if (scaleNew != mScaleCurrent) {
								/* 设置scale */
								mScaleCurrent = scaleNew;
								mMediaEngine.channelCtrl(mChannelIdPlay,
										"render.zoom", Float.toString(mScaleCurrent));
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// A zoom gesture never pans or toggles. Otherwise the raw movement from the down
				// point decides between a tap and a swipe.
				if (!mIsZoomMove) {
					mLastX = event.getRawX();
					mLastY = event.getRawY();
					if (Math.abs(mLastX - mStartX) < mMoveMin
							&& Math.abs(mLastY - mStartY) < mMoveMin) {
						// When the menu is hidden, the side panels are shown first. The main menu
						// then stays hidden while a cruise or ubx popup is open, because the break
						// skips setVisibility.
						if (mRelativeLayoutMenu.getVisibility() == View.GONE) {
							if (!mStyleLux) {
								mReLayoutSets.setVisibility(View.VISIBLE);
								if (mStyleVimtag) {
									mLayoutSharpness
											.setVisibility(View.VISIBLE);
									mLayoutVoice.setVisibility(View.VISIBLE);
									if (isRecording) {
										mLayoutVideoTimer
												.setVisibility(View.VISIBLE);
									}
								}
							}
							if ((mcurisePopupWindow != null && mcurisePopupWindow
									.isShowing())
									|| (ubxPopupWindow != null && ubxPopupWindow
											.isShowing())) {
								break;
							}
							mRelativeLayoutMenu.setVisibility(View.VISIBLE);
							isShowStaus(true);
						} else {
							mRelativeLayoutMenu.setVisibility(View.GONE);
							isShowStaus(false);
							mReLayoutSets.setVisibility(View.GONE);
							if (mStyleVimtag) {
								mLayoutSharpness.setVisibility(View.GONE);
								mLayoutSharpnessSet
										.setVisibility(View.INVISIBLE);
								mLayoutVoice.setVisibility(View.GONE);
								mLayoutVideoTimer.setVisibility(View.INVISIBLE);
							}
						}
						break;
					} else {
						// Only the dominant axis pans, and horizontal movement is inverted. For
						// example, on a 1000 x 562 view, moveX = -200 and moveY = 30 give ptzx =
						// 200, valuex = 10, and at zoom 1.0 x = (int) 31.1 = 31, y = 0.
						float moveX = mLastX - mStartX;
						float moveY = mLastY - mStartY;
						int ptzx=0,ptzy=0;
						if (Math.abs(moveX) > Math.abs(moveY)) {
							ptzx = (int) (0 - moveX);
						} else {
							ptzy = (int) (moveY);
						}
						Integer viewWidth = mRelativeLayout.getWidth();
						Integer viewHeight = mRelativeLayout.getHeight();
						// ptzx * 50 / viewWidth is integer division before the cast, so the result
						// is truncated. The y step uses 28.125 and stays fractional. Dividing by
						// mScaleCurrent shortens pan steps at higher zoom: at zoom 2 the example
						// above sends x = 15.
						double valuex = (double) (ptzx * 50 / viewWidth);
						double valuey = (double) (ptzy * 28.125 / viewHeight);
						int x, y;
						x = (int) (3.11 * valuex / mScaleCurrent);
						y = (int) (1.6 * valuey / mScaleCurrent);
						ptzcontrol(x, y);
					}
				}
				break;
			}
			// The low bits of ACTION_POINTER_UP are 6, and pointer-index bits sit higher, so this
			// matches whichever finger lifts. The current zoom then becomes the base for the next
			// pinch and the distances reset.
			if ((event.getAction() & 0x06) == 0x06) {
				mScaleInit = mScaleCurrent;
				mDistInit = 0;
				mDistPrev = 0;
			}
			// Returning false leaves the event to the layout's own handling, which is what keeps
			// the gesture's later events coming.
			return false;
		}
	};

	/**
	 * Uptime from the first click event of a pending click snapshot. 0 means none is pending, and
	 * the launch thread resets it to 0.
	 */
	int mLastUpTime;
	/**
	 * Static and public; SnapReceiver handles new clicks only while it is 0. A second click
	 * shortly after the first sets it to 1, and that value goes out in the click_times extra.
	 */
	public static int mClickTimes;

	/**
	 * Restores the snapshot button when the reply arrives. On success, with a known device, it
	 * opens McldActivitySnapshot with the returned image token and CLEAR_TOP; otherwise it shows a
	 * failure toast.
	 */
	Handler mHandleSnapshotGet = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressBarSnopShot.setVisibility(View.GONE);
			mImageViewSnapshot.setVisibility(View.VISIBLE);
			mcld_ret_snapshot_get ret_snapshot_get = (mcld_ret_snapshot_get) msg.obj;
			if (ret_snapshot_get.result == null && mDev != null) {
				Intent intent = new Intent(McldActivityPlay.this,
						McldActivitySnapshot.class);
				intent.putExtra("SerialNumber", mSerialNumber);
				intent.putExtra("img_token", ret_snapshot_get.token);
				intent.putExtra("FileName", "snapshot_latest");
				intent.putExtra("type", 1);
				intent.putExtra("spv", mSpv);
				intent.putExtra("isLocalDevOperation", isLocalDevOperation);
				String mcldserialNumber = mSerialNumber;
				String mcldspv = mSpv;
				Boolean mcldlocalDevOperationMy = isLocalDevOperation;
				intent.setClass(McldActivityPlay.this,McldActivitySnapshot.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {

				showToast(MResource.getStringValueByName(McldActivityPlay.this, "mcs_snapshot_failed"));
			}
		}
	};
	
	/**
	 * Every click here first cancels the menu auto-hide. Back clears the server_local pref and
	 * finishes, the snapshot button requests a snapshot, and the Wi-Fi icon opens the network
	 * screen on its wifi interface.
	 */
	OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mHandler.removeCallbacks(mRunnableMenuHide);

			if (v == mButtonBack) {
				SharedPrefsUtils.setParam(mApp, "server_local", "");
				finish();
			}

			else if (v == mImageViewSnapshot) {
				getSnapshot();
				return;
			}
			else if (v == mImageViewWifiStatus) {
				startActivity(createIntent(McldActivityNetworkTab.class)
						.putExtra("interface", "wifi"));
			}
		}
	};

	/**
	 * Posted 1 s after the mic box is checked; pushTalkEnable cancels any other pending copy
	 * before it runs.
	 */
	final Runnable mRunnablePushTalk = new Runnable() {
		@Override
		public void run() {
			pushTalkEnable();
		}
	};

	OnClickListener mSettingOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mImageviewSetting) {
				refreshFrontSetting();
			}
		}
	};

	/**
	 * After a settings reset succeeds, the camera settings are read again through
	 * mAgentCamGetHandler, so the popup shows the reset values.
	 */
	Handler mAgentCamResetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_cam_set ret_cam_set = (mcld_ret_cam_set) msg.obj;
			if (ret_cam_set.result == null) {
				mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();
				ctx_cam_get.sn = mSerialNumber;
				ctx_cam_get.handler = mAgentCamGetHandler;
				if (isLocalDevOperation) {
					FragmentManageActivity.mAgent.mIsLocalDev = true;
					FragmentManageActivity.mAgent.cam_get(ctx_cam_get);
				} else {
					mApp.mAgent.cam_get(ctx_cam_get);
				}
			} else {
				MLog.e("ret_cam_get:" + ret_cam_set.result);
				showToast(ErrorUtils.getError(McldActivityPlay.this, ret_cam_set.result));
			}
		}
	};

	/**
	 * Hides all menus, then fetches ubx state; mAgentUbxGetHandler closes the progress dialog and
	 * opens the popup.
	 */
	OnClickListener mUbxSettingOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mImageViewUbxSetting) {
				displayProgressDialog();
				mRelativeLayoutMenu.setVisibility(View.GONE);
				mReLayoutSets.setVisibility(View.GONE);
				if (mStyleVimtag) {
					isShowStaus(false);
					mLayoutSharpness.setVisibility(View.GONE);
					mLayoutSharpnessSet.setVisibility(View.INVISIBLE);
					mLayoutVoice.setVisibility(View.GONE);
				}
				mcld_ctx_ubx_get ctx_ubx_get = new mcld_ctx_ubx_get();
				ctx_ubx_get.sn = mSerialNumber;
				ctx_ubx_get.handler = mAgentUbxGetHandler;
				if (isLocalDevOperation) {
					FragmentManageActivity.mAgent.mIsLocalDev = true;
					FragmentManageActivity.mAgent.ubx_get(ctx_ubx_get);
				} else {
					mApp.mAgent.ubx_get(ctx_ubx_get);
				}
			}
		}
	};

	/**
	 * Up sends z = 1 and down sends z = -1 through ptzUbxControl.
	 */
	OnClickListener onUbxZMotorSettingsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mButtonUbxUp) {
				ptzUbxControl(1);
			} else if (v == mButtonUbxDown) {
				ptzUbxControl(-1);
			}
		}
	};

	/**
	 * Asks for confirmation in a dialog at 60% window opacity. OK switches the external output on
	 * and schedules the off command 2 s later, so each spray is a 2-second pulse.
	 */
	OnClickListener onSprayCtlListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			android.app.AlertDialog builderSpray = new android.app.AlertDialog.Builder (McldActivityPlay.this)
					.setTitle (MResource.getStringValueByName(McldActivityPlay.this,"mcs_prompt"))
					.setMessage(MResource.getStringValueByName(McldActivityPlay.this,"mcs_start_spray"))
					.setPositiveButton(MResource.getStringValueByName(McldActivityPlay.this,"mcs_ok"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MLog.e("Start spray!");
							mcld_ctx_exsw_set ctx_exsw_set = new mcld_ctx_exsw_set();
							ctx_exsw_set.enable = 1;
							ctx_exsw_set.handler = new Handler();
							ctx_exsw_set.sn = mSerialNumber;
							if (isLocalDevOperation) {
								FragmentManageActivity.mAgent.mIsLocalDev = true;
								FragmentManageActivity.mAgent.exsw_set(ctx_exsw_set);
								} else {
								mApp.mAgent.exsw_set(ctx_exsw_set);
								}
							    mStopSprayHandler.postDelayed(mRunnableStopSpray, 2000);
						}
					})
					.setNegativeButton(MResource.getStringValueByName(McldActivityPlay.this,"mcs_action_cancel"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create();                              
					          
					          // The window exists once create() has run, so its alpha is set
					          // before show().
					          Window window = builderSpray.getWindow();
					          WindowManager.LayoutParams lp =  window.getAttributes();
					          lp.alpha = 0.60f;
					          window.setAttributes(lp);
				              builderSpray.show();

		}
	};

	/**
	 * With method "pv", the settings screen opens with the serial and firmware this activity
	 * holds, and this activity always finishes. Otherwise a known device is required, its own sn
	 * and ver are passed, and this activity stays open in mStyleLux and mStyleVimtag.
	 */
	OnClickListener mSettingMainOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mSettings_main) {
				if (mApp.settings.method != null
						&& mApp.settings.method.equals("pv")) {
					Intent intents = new Intent(McldActivityPlay.this,
							McldActivityManage.class);
					intents.putExtra("SerialNumber", mSerialNumber)
							.putExtra("FirmwareVersion", mFirmwareVersion)
							.putExtra("isLocalDevOperation", isLocalDevOperation);
					intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intents);
					finish();
				} else {
					if (mDev != null) {
						Intent intents = new Intent(McldActivityPlay.this,
								McldActivityManage.class);
						intents.putExtra("SerialNumber", mDev.sn)
								.putExtra("FirmwareVersion", mDev.ver)
                                .putExtra("isLocalDevOperation", isLocalDevOperation);
						intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intents);
						if (!mStyleLux && !mStyleVimtag) {
							finish();
						}
					}
				}
			}
		}
	};

	/**
	 * Opens the history view and passes the serial, firmware and local flag. In mStyleVimtag the
	 * box-video screen is used when mSpv is "1" and the history screen otherwise. Other styles use
	 * the tab video screen with the spv extra.
	 */
	OnClickListener mMessageOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mMessage) {
				Intent intent;
				if (mApp.settings.method != null
						&& mApp.settings.method.equals("pv")) {
					if (mStyleVimtag) {
						intent = new Intent(McldActivityPlay.this,
								"1".equals(mSpv) ? McldActivityBoxVideo.class
										: McldActivityHistory.class);
						intent.putExtra("SerialNumber", mSerialNumber)
								.putExtra("FirmwareVersion", mFirmwareVersion)
                                .putExtra("isLocalDevOperation", isLocalDevOperation);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						intent = new Intent(McldActivityPlay.this,
								McldActivityTabVideo.class);
						intent.putExtra("SerialNumber", mSerialNumber)
								.putExtra("FirmwareVersion", mFirmwareVersion)
                                .putExtra("isLocalDevOperation", isLocalDevOperation)
								.putExtra("spv", mSpv);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				} else {
					// Without method "pv", mDev's own sn and ver are preferred when known, and
					// this activity finishes only outside mStyleLux and mStyleVimtag.
					if (mStyleVimtag) {
						intent = new Intent(McldActivityPlay.this,
								"1".equals(mSpv) ? McldActivityBoxVideo.class
										: McldActivityHistory.class);
						if (mDev != null) {
							intent.putExtra("SerialNumber", mDev.sn)
									.putExtra("FirmwareVersion", mDev.ver)
                                    .putExtra("isLocalDevOperation", isLocalDevOperation);
						} else {
							intent.putExtra("SerialNumber", mSerialNumber)
									.putExtra("FirmwareVersion",
											mFirmwareVersion)
                                    .putExtra("isLocalDevOperation", isLocalDevOperation);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						if (!mStyleLux) {
							if (!mStyleVimtag) {
								finish();
							}
						}
					} else {
						intent = new Intent(McldActivityPlay.this,
								McldActivityTabVideo.class);
						if (mDev != null) {
							intent.putExtra("SerialNumber", mDev.sn)
									.putExtra("FirmwareVersion", mDev.ver)
                                    .putExtra("isLocalDevOperation", isLocalDevOperation)
									.putExtra("spv", mSpv);
						} else {
							intent.putExtra("SerialNumber", mSerialNumber)
									.putExtra("FirmwareVersion",
											mFirmwareVersion)
                                  .putExtra("isLocalDevOperation", isLocalDevOperation)
									.putExtra("spv", mSpv);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						if (!mStyleLux) {
							if (!mStyleVimtag) {
								finish();
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Actions from the camera settings popup. A ratio change only replays with the current profile
	 * token, and settings and resets go through cam_set with their own reply handlers.
	 */
	McurisePopupWindow.OnCamSettingsClickListener mOnCamSettingsClickListener = new OnCamSettingsClickListener() {
		@Override
		public void onRatioClick() {
			displayProgressDialog();
			playVideo();
		}

		@Override
		public void onCamSettingsClick(mcld_ctx_cam_set ctx_cam_set) {
			ctx_cam_set.sn = mSerialNumber;
			ctx_cam_set.handler = mAgentCamSetHandler;
			if (isLocalDevOperation) {
				FragmentManageActivity.mAgent.mIsLocalDev = true;
				FragmentManageActivity.mAgent.cam_set(ctx_cam_set);
			} else {
				mApp.mAgent.cam_set(ctx_cam_set);
			}
			// Keeps the backup's day_night in step with what was just sent, so a later
			// mStyleAnyLook toggle starts from it.
			ctx_cam_get_backup.day_night = ctx_cam_set.day_night;
		}

		@Override
		public void onCloseClick() {
			mcurisePopupWindow.dismiss();
		}

		@Override
		public void onCamResettingsClick(mcld_ctx_cam_set cam_set) {
			displayProgressDialog();
			cam_set.sn = mSerialNumber;
			cam_set.handler = mAgentCamResetHandler;
			if (isLocalDevOperation) {
				FragmentManageActivity.mAgent.mIsLocalDev = true;
				FragmentManageActivity.mAgent.cam_set(cam_set);
			} else {
				mApp.mAgent.cam_set(cam_set);
			}
		}
	};

	/**
	 * In mStyleAnyLook the mode is read back after every set to resync the switch. A toast built
	 * by ErrorUtils from the result is then shown.
	 */
	Handler mAgentCamSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_cam_set ret_cam_set = (mcld_ret_cam_set) msg.obj;
			if (mStyleAnyLook) {
				mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();
				ctx_cam_get.sn = mSerialNumber;
				ctx_cam_get.handler = mAgentCamModeGetHandler;
				if (isLocalDevOperation) {
					FragmentManageActivity.mAgent.mIsLocalDev = true;
					FragmentManageActivity.mAgent.cam_get(ctx_cam_get);
				} else {
					mApp.mAgent.cam_get(ctx_cam_get);
				}
			}
			MLog.e("ret_cam_get:" + ret_cam_set.result);
			showToast(ErrorUtils.getError(McldActivityPlay.this, ret_cam_set.result));
		}
	};

	/**
	 * Turns the external output off and is posted 2 s after the spray confirmation. Its empty
	 * handler leaves the reply unused.
	 */
	final Runnable mRunnableStopSpray = new Runnable() {
		@Override
		public void run() {
			MLog.e("Stop spray!");
			mcld_ctx_exsw_set ctx_exsw_set = new mcld_ctx_exsw_set();
			ctx_exsw_set.enable = 0;
			ctx_exsw_set.handler = new Handler();
			ctx_exsw_set.sn = mSerialNumber;
			if (isLocalDevOperation) {
				FragmentManageActivity.mAgent.mIsLocalDev = true;
				FragmentManageActivity.mAgent.exsw_set(ctx_exsw_set);
			} else {
				mApp.mAgent.exsw_set(ctx_exsw_set);
			}
		}
	};

	/* 作品展示类，查询设备wifi状态 */
	final Runnable mRunnableQueryDeviceWifiStatus = new Runnable() {
		@Override
		public void run() {
			// mIsStop, set in onDestroy, ends this one-minute query chain. force_scan "yes" is
			// sent with each request.
			if (!mIsStop) {
				mcld_ctx_net_get ctx_net_get = new mcld_ctx_net_get();
				ctx_net_get.sn = mSerialNumber;
				ctx_net_get.handler = mAgentNetGetHandler;
				ctx_net_get.force_scan = "yes";
				if (isLocalDevOperation) {
					FragmentManageActivity.mAgent.mIsLocalDev = true;
					FragmentManageActivity.mAgent.net_get(ctx_net_get);
				} else {
					mApp.mAgent.net_get(ctx_net_get);
				}
			}
		}
	};

	/**
	 * Takes the Wi-Fi quality from the device's "ra0" network and redraws the mStyleLux quality
	 * icon. On error only the SDK error is shown and no new query is scheduled.
	 */
	Handler mAgentNetGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mcld_ret_net_get ret_net_get = (mcld_ret_net_get) msg.obj;
			if (ret_net_get.result != null) {
				showErrFromSdk(ret_net_get.result);
			} else {
				mcld_cls_network network = null;
				for (int i = 0; i < ret_net_get.networks.length; ++i) {
					// When several networks carry the "ra0" token, the last one in the array is
					// used.
					if (ret_net_get.networks[i].token.equals("ra0")) {
						network = ret_net_get.networks[i];
					}
				}
				if (null != network) {
					if (network.wifi != null) {
						for (mcld_cls_wifi wifi : network.wifi) {
							if (wifi.connect == 1) {
								mIsWifiConnected = true;
								mQuality = wifi.quality;
							}
						}
						// Without a connected Wi-Fi entry, or with no wifi list at all, the
						// quality shown is 0, which draws the "none" icon.
						if (!mIsWifiConnected) {
							mQuality = 0;
						}
					} else {
						mQuality = 0;
					}
					// The next query is scheduled only when an "ra0" network was found, so a reply
					// without one ends the chain.
					mWifiQualityView(mQuality);
					mHandlerQuery.postDelayed(mRunnableQueryDeviceWifiStatus,
							QUERY_STATUS_INTERVAL);
				}
			}
		}
	};

	/**
	 * Engine events arrive here. A "close" is matched to the talk or play channel by id, and a
	 * "license" event with code license.invalid shows an error. The callback always returns 0.
	 */
	MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {
		@Override
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			if (evt.type.equals("close")) {
				String _s = "" + evt.chl.id;
				// mPubStopFlag is set by pushTalkDisable. A talk channel closing while talk is
				// meant to run unchecks the mic, whose listener then hides the talk button and
				// tears the channel down.
				if (evt.chl.id == mChannelIdPub) {
					_s = "pub";
					if (!mPubStopFlag) {
						MLog.e("callback", "talk break");
						mCheckBoxMic.setChecked(false);
						mCheckBoxMic.refreshDrawableState();
					}
				} else if (evt.chl.id == mChannelIdPlay) {
					_s = "play";
					MLog.e("callback", "play break,to replay");
					// A closed play channel is retried after 3 s by mFinishRunnable, which onPause
					// and onDestroy cancel.
					mHandler.postDelayed(mFinishRunnable, 3000);
				} else {
					showToast(MResource.getStringValueByName(McldActivityPlay.this, "mcs_connection_is_interrupted"));
				}
				MLog.i("channel(" + _s + ") destroy");
			} else if (evt.type.equals("license")) {
				if (evt.code.equals("license.invalid")) {
					showToast(ErrorUtils.getError(McldActivityPlay.this, "Invalid mme license"));
				}
			}
			return 0;
		}
	};

	/**
	 * Replays when run; onPause and onDestroy remove it from mHandler.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			playVideo();
		}
	};

	private int mAllTime = 0;
	/**
	 * Destroys the play channel and talk, then replays only if this serial is in the current
	 * device list with status "online". An offline or missing device is left stopped.
	 */
	Runnable mFinishRunnable = new Runnable() {
		@Override
		public void run() {
			if (mMediaEngine != null) {
				mMediaEngine.channelDestroy(mChannelIdPlay);
				mChannelIdPlay = 0;
				pushTalkDisable();
			}

			if (isLocalDevOperation) {
				for (int i = 0; i < mApp.mLocalDevList.size(); i++) {
					if (mSerialNumber != null && mSerialNumber.equals(mApp.mLocalDevList.get(i).sn)) {
						mcld_dev dev = mApp.mLocalDevList.get(i);
						if (dev.status.equals("online")) {
							displayProgressDialog();
							playVideo();
							break;
						}
					}
				}
			} else {
				for (int i = 0; i < mApp.mdevslist.size(); i++) {
					if (mSerialNumber != null && mSerialNumber.equals(mApp.mdevslist.get(i).sn)) {
						mcld_dev dev = mApp.mdevslist.get(i);
						if (dev.status.equals("online")) {
							displayProgressDialog();
							playVideo();
							break;
						}
					}
				}
			}
		}
	};

	/**
	 * After a successful camera read, the mStyleAnyLook switch is synced and the settings popup is
	 * shown. The popup is built once with its listeners and later refreshed through initData.
	 */
	Handler mAgentCamGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_cam_get ret_cam_get = (mcld_ret_cam_get) msg.obj;
			if (ret_cam_get.result == null) {
				if (mStyleAnyLook) {
					if (ret_cam_get.day_night.equalsIgnoreCase("night")) {
						mCheckBoxSwitherAnylook.setChecked(true);
					} else {
						mCheckBoxSwitherAnylook.setChecked(false);
					}
				}
				if (mcurisePopupWindow == null) {
					mcurisePopupWindow = new McurisePopupWindow(
							McldActivityPlay.this, ret_cam_get, mSerialNumber,
							mFirmwareVersion);
					mcurisePopupWindow.setBackgroundDrawable(null);
					mcurisePopupWindow
							.setOnCamSettingsClickListener(mOnCamSettingsClickListener);
					mcurisePopupWindow
							.setOnCurisePopupWindowClickListener(mOnCurisePopupWindowClickListener);
					// isFinishing guards showAtLocation, so a reply that arrives while the
					// activity is closing does not attach a popup to a window that is going away.
					if (!isFinishing()) {
						mcurisePopupWindow.showAtLocation(mRelativeLayout,
								Gravity.CENTER, 0, 0);
					}
				} else {
					if (!isFinishing()) {
						mcurisePopupWindow.showAtLocation(mRelativeLayout,
								Gravity.CENTER, 0, 0);
						mcurisePopupWindow.initData(ret_cam_get);
					}
				}
				mcurisePopupWindow.mShowing = true;
			}
		}
	};

	private Boolean isFristEnter = true;
	/**
	 * Caches the device's pixel string under "<serial>_pixel" for the next visit and maps it to a
	 * label. It plays only after a successful reply; on error it shows a toast and returns.
	 */
	Handler mAgentDevinfoHandler = new AgentHandler() {

		@Override
		public void handleMsg(Message msg) {
			mcld_ret_dev_info_get ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
			dismissProgressDialog();
			if (ret_dev_info_get.result != null) {
				MLog.e("ret_dev_info_get return " + ret_dev_info_get.result);
				showToast(ErrorUtils.getError(McldActivityPlay.this,ret_dev_info_get.result));
				return;
			}
			SharedPrefsUtils.setParam(mApp, ret_dev_info_get.sn + "_pixel",
					ret_dev_info_get.pixel);
			if (("HD720p").equalsIgnoreCase(ret_dev_info_get.pixel)) {
				mPlayPixel = "720P";
			} else if (("HD960p").equalsIgnoreCase(ret_dev_info_get.pixel)) {
				mPlayPixel = "960P";
			} else if (("HD1080p").equalsIgnoreCase(ret_dev_info_get.pixel)) {
				mPlayPixel = "1080P";
			} else if (mPlayPixel == null) {
				mPlayPixel = "720P";
			}
			if (mStyleVimtag) {
				mInitSharpnessTextView();
			}
			playVideo();
		}
	};

	/**
	 * Rebuilds the app device list from the agent's device store after the refresh requested when
	 * mDev was unknown, then picks mDev by serial. mApp.mdevslist is cleared before the result is
	 * checked.
	 */
	Handler mAgentRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mApp.mdevslist.clear();
			mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh) msg.obj;
			if (ret.result != null) {
				showToast(ErrorUtils.getError(McldActivityPlay.this, ret.result));
			} else {
				int counts;
				if (isLocalDevOperation) {
					FragmentManageActivity.mAgent.mIsLocalDev = true;
					counts = FragmentManageActivity.mAgent.mDevs.get_dev_counts();
				} else {
					counts = mApp.mAgent.mDevs.get_dev_counts();
				}
				MLog.e("count_devs=" + counts);
				if (counts != 0) {
					for (int i = 0; i < counts; i++) {
						if (isLocalDevOperation) {
							FragmentManageActivity.mAgent.mIsLocalDev = true;
							mApp.mLocalDevList.add(FragmentManageActivity.mAgent.mDevs.get_dev_by_index(i));
						} else {
							mApp.mdevslist.add(mApp.mAgent.mDevs.get_dev_by_index(i));
						}
					}
					if (isLocalDevOperation) {
						for (int i = 0; i < mApp.mLocalDevList.size(); i++) {
							if (mApp.mLocalDevList.get(i).sn.equals(mSerialNumber)) {
								mDev = mApp.mLocalDevList.get(i);
								// Firmware version and spv are taken from the device only when no
								// FirmwareVersion came with the intent.
								if (mFirmwareVersion == null && mDev != null) {
									mFirmwareVersion = mDev.ver;
									mSpv = mDev.spv_version;
								}
								break;
							}
						}
					} else {
						for (int i = 0; i < mApp.mdevslist.size(); i++) {
							if (mApp.mdevslist.get(i).sn.equals(mSerialNumber)) {
								mDev = mApp.mdevslist.get(i);
								if (mFirmwareVersion == null && mDev != null) {
									mFirmwareVersion = mDev.ver;
									mSpv = mDev.spv_version;
								}
								break;
							}
						}
					}
					MLog.e("play_mDev:" + String.valueOf(mDev));
				}
			}
		}
	};

	/**
	 * Opens the play channel from the returned url, or handles the error. The record branch reads
	 * the stored reply later for its url.
	 */
	Handler mAgentPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_play ret_play = (mcld_ret_play) msg.obj;
			mcld_ret_play_msg = ret_play;
			if (ret_play.result == null) {
				// Clears any channel still open before the new one is created, so one play channel
				// is live at a time.
				stopVideo();
				// The channel plays the url into the view through a jitter-controlled istream
				// thread. The jitter maximum comes from the "butter_time" param, and the speaker
				// starts muted (1) unless the "speaker" param is true (0).
				mChannelIdPlay = mMediaEngine
						.channelCreate(
								McldActivityPlay.this,
								"{pic:{position:'"
										+ iPosition
										+ "'},"
										+ "src:[{url:'"
										+ ret_play.url
										+ "'}], "
										+ "dst:[{url:'data:/',thread:'istream'}],"
										+ "trans:[{flow_ctrl:'jitter', thread:'istream'}],"
										+ "thread:'istream', jitter:{max:"
										+ mApp.GetParam("butter_time")
										+ "}, "
										+ "speaker:{mute:"
										+ ((((Boolean) mApp
												.GetParam("speaker"))
												.booleanValue()) ? 0L : 1L)
										+ "}}");

				// Clears the sharpness-change guard on success and on failure, so updateTextView
				// accepts the next choice.
				isChangeSharpness = false;
				if (mChannelIdPlay <= 0) {
					dismissProgressDialog();
					showToast("play video failed, please check network");
				} else {
					mPlayStopFlag = false;
					// Any previous speed timer is cancelled and purged before a new one starts, so
					// one timer polls the current channel.
					if (null != mPlaySpeedTimer) {// 重建网速定时器
						mPlaySpeedTimer.cancel();
						mPlaySpeedTimer.purge();
						mPlaySpeedTimer = null;
					}
					dismissProgressDialog();
					mPlaySpeedTimer = new Timer();
					mPlaySpeedTimer.schedule(new TimerTask() {
						long mTotalBytes = 0;
						Message msg = null;

						@Override
						public void run() {
							// The task cancels itself once the play channel is gone.
							if (mChannelIdPlay <= 0) {
								this.cancel();
								return;
							}

							MediaEngineEvent evt = mMediaEngine.channelCtrl(
									mChannelIdPlay, "query", "{}");
							if (evt != null && evt.data != null) {
								JSONObject jsonEvt;
								try {
									jsonEvt = new JSONObject(evt.data);
									long _total_bytes = jsonEvt
											.optLong("total_bytes");
									long _is_p2p = jsonEvt.optLong("p2ping");
									long _percent = jsonEvt
											.optLong("buffer_percent");
									long _is_buffering = jsonEvt
											.optLong("buffering");
									// "kB" marks a peer-to-peer link and "KB" any other link.
									String _status = (_is_p2p > 0) ? "kB" : "KB";

									// The byte difference across one 1-second tick gives KB per
									// second. For example, 102400 then 307200 total bytes show
									// "200KB", or "(35%)200KB" while buffering at 35%. The first
									// tick counts from 0, and a lower total is skipped with the
									// old baseline kept.
									if (_total_bytes >= mTotalBytes) {
										long _speed = (_total_bytes - mTotalBytes) / 1024;
										msg = mSpeedHandler.obtainMessage();
										msg.obj = (_is_buffering > 0 ? ("(" + _percent + "%)")
												: "")
												+ _speed + _status;
										mSpeedHandler.sendMessage(msg);
										mTotalBytes = _total_bytes;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, 20L, 1000L);// 每1s获取一次速度，延时20毫秒

					// The upgrade check runs once per activity, after the first successful cloud
					// play; local devices skip it.
					if (!isLocalDevOperation) {
						// 首次进入播放界面 获取
						if (isFristEnter) {
							isFristEnter = false;
							getSysteminfo();
						}
					}
				}
			} else {
				dismissProgressDialog();
				mPlayStopFlag = true;
				isChangeSharpness = false;
				// A wrong device password shows an alert. Closing it forces a device list refresh,
				// posts a SubEvent under the "onRefreshView" tag and finishes.
				if ("accounts.pass.invalid".equals(ret_play.result)) {// 密码错误
					createAlert(MResource.getStringValueByName(McldActivityPlay.this, "mcs_device") +
							MResource.getStringValueByName(McldActivityPlay.this, "mcs_invalid_password"),
							new OnSingleDialogListener() {
								@Override
								public void dialogClick() {
									mApp.mDevListForceRefresh = true;
									EventBus.getDefault().post(new SubEvent(), "onRefreshView");
									finish();
								}
							});
				} else {//其他错误
					showToast(ErrorUtils.getError(McldActivityPlay.this,
							ret_play.result));
				}
			}
		}
	};

	/**
	 * True when no play channel is active; it is set by stopVideo and failed plays and cleared
	 * after a successful channel create.
	 */
	private boolean mPlayStopFlag = false;

	/**
	 * Runs on the main thread once per speed tick. Besides the speed text it refreshes PM2.5,
	 * battery and the ubx controls from app-wide maps keyed by serial, so those appear within a
	 * second of their data arriving.
	 */
	Handler mSpeedHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				mPlaySpeedTextView.setText(msg.obj.toString());
				if(mApp.mPM25Map.get(mSerialNumber)!=null&&mApp.mPM25Map.get(mSerialNumber)!=""){
					mPM25TextView.setText("pm2.5: "+mApp.mPM25Map.get(mSerialNumber));
				}
				if (mApp.mBatteryPercent.get(mSerialNumber) != null) {
					mBatteryView.setBatteryPercent(Float
							.parseFloat(mApp.mBatteryPercent.get(mSerialNumber)));
					mBatteryView.setVisibility(View.VISIBLE);
				}
				// The ubx controls show when the device is flagged "1" or the app map marks this
				// serial with "1". They are never hidden again here.
				if (null != mDev && "1".equals(mDev.isUbxCam)
						|| (mApp.mIsUbxCam.get(mSerialNumber)!=null && mApp.mIsUbxCam.get(mSerialNumber).equals("1"))) {
					mImageViewUbxSetting.setVisibility(View.VISIBLE);
					mButtonUbxUp.setVisibility(View.VISIBLE);
					mButtonUbxDown.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Landscape sets FLAG_FULLSCREEN and hides the status. Portrait clears the flag and shows the
	 * status again only while the menu is visible.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			if (mRelativeLayoutMenu.getVisibility() == View.VISIBLE) {
				isShowStaus(true);
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			isShowStaus(false);
		}
	}

	private boolean mSpeakerOn = false;

	/**
	 * Opens talk for the device. Any previous talk channel is closed first, mPubStopFlag is
	 * cleared so a later close counts as a break, and the talk button takes focus. The uplink
	 * channel is created when the pushtalk reply arrives.
	 */
	private void pushTalkEnable() {
		mHandler.removeCallbacks(mRunnablePushTalk);
		if (mChannelIdPub > 0)
			pushTalkDisable();
		mPubStopFlag = false;
		mButtonPushTalk.setFocusable(true);
		mButtonPushTalk.setFocusableInTouchMode(true);
		mButtonPushTalk.requestFocus();
		mButtonPushTalk.requestFocusFromTouch();
		mcld_ctx_pushtalk ctx_pushtalk = new mcld_ctx_pushtalk();
		String mProto = (String) mApp.GetParam("proto");
		if (mProto.length() == 0) {
			mProto = "rtdp";
		}
		ctx_pushtalk.sn = mSerialNumber;
		ctx_pushtalk.protocol = mProto;
		ctx_pushtalk.handler = mAgentPushTalkHandler;
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.pushtalk(ctx_pushtalk);
		} else {
			mApp.mAgent.pushtalk(ctx_pushtalk);
		}
	}

	/**
	 * Builds the uplink from the phone microphone to the returned url. The mic starts muted and
	 * opens only while the talk button is held.
	 */
	Handler mAgentPushTalkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_pushtalk ret_pushtalk = (mcld_ret_pushtalk) msg.obj;
			if (ret_pushtalk.result == null) {
				mChannelIdPub = mMediaEngine
						.channelCreate(McldActivityPlay.this,
								"{src:[{url:'mic://',type:'audio'}],dst:[{url:'"
										+ ret_pushtalk.url + "'}]}");
				if (mChannelIdPub <= 0) {
				}
				// value 1 mutes the mic; mRunnableAudioSwitch unmutes it with value 0 after a
				// press.
				String jsonParams = "{" + "value" + ":1" + "}";
				mMediaEngine.channelCtrl(mChannelIdPub, "mic.mute", jsonParams);
			} else {
				showToast(ErrorUtils.getError(McldActivityPlay.this, ret_pushtalk.result));
			}
		}
	};

	/**
	 * Sets mPubStopFlag before destroying the channel, so the close of a deliberate teardown is
	 * not treated as a break. A pending delayed enable is also cancelled.
	 */
	private void pushTalkDisable() {
		mPubStopFlag = true;
		mHandler.removeCallbacks(mRunnablePushTalk);
		if (mChannelIdPub > 0) {
			if (mMediaEngine != null) {
				mMediaEngine.channelDestroy(mChannelIdPub);
			}
			mChannelIdPub = 0;
		}
	}

	/**
	 * Every intent built through createIntent carries this camera's serial.
	 */
	@Override
	public Intent createIntent(Class<?> cls) {
		return super.createIntent(cls).putExtra("SerialNumber", mSerialNumber);
	}

	/**
	 * Hides all menus and reads the camera settings; mAgentCamGetHandler opens the settings popup.
	 * The return value is always 0.
	 */
	private long refreshFrontSetting() {
		displayProgressDialog();
		MLog.e(mApp.GetParam("profile_token").toString());
		mRelativeLayoutMenu.setVisibility(View.GONE);
		mReLayoutSets.setVisibility(View.GONE);
		if (mStyleVimtag) {
			isShowStaus(false);
			mLayoutSharpness.setVisibility(View.GONE);
			mLayoutSharpnessSet.setVisibility(View.INVISIBLE);
			mLayoutVoice.setVisibility(View.GONE);
		}
		mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();
		ctx_cam_get.sn = mSerialNumber;
		ctx_cam_get.handler = mAgentCamGetHandler;
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.cam_get(ctx_cam_get);
		} else {
			mApp.mAgent.cam_get(ctx_cam_get);
		}
		return 0L;
	}

	/**
	 * When a recording is running, unchecking the box runs the record listener, which saves the
	 * entry and closes the record channel before stopVideo. Pending replays are cancelled so
	 * nothing restarts in the background.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mMediaEngine != null) {
			// A running local recording is ended through the checkbox so its entry is saved.
			if (mRecordOn) {
				mCheckBoxRecord.setChecked(false);
			}
			stopVideo();
			mHandler.removeCallbacks(runnable);
			mHandler.removeCallbacks(mFinishRunnable);
			dismissProgressDialog();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Releases everything the activity set up. The mStyleVimtag cleanup repeats the style check so
	 * the volume receiver is unregistered only where it was registered, and the record timer
	 * ticker is removed.
	 */
	@Override
	public void onDestroy() {
		if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false")
				.equals("true")) {
			isRecording = false;
			unregisterReceiver(mVoiceChangeReceiver);
			mLayoutVideoTimer.setVisibility(View.INVISIBLE);
			if (mTicker != null) {
				stepTimeHandler.removeCallbacks(mTicker);
			}
		}
		mHandler.removeCallbacks(runnable);
		mHandler.removeCallbacks(mFinishRunnable);
		mStopSprayHandler.removeCallbacks(mRunnableStopSpray);
		if (mcurisePopupWindow != null) {
			mcurisePopupWindow.dismiss();
		}
		if (ubxPopupWindow != null) {
			ubxPopupWindow.dismiss();
		}
		// Both receivers were registered in initView on mApp.mBroadcastAction.
		unregisterReceiver(mMmqReceiver);
		unregisterReceiver(mSnapReceiver);
		if (mMediaEngine != null) {
			stopRecord();
			if (mPlaySpeedTimer != null) {
				mPlaySpeedTimer.cancel();
				mPlaySpeedTimer.purge();
				mPlaySpeedTimer = null;
			}
			// Ends the Wi-Fi query chain before the channels and the engine are destroyed.
			mIsStop = true;
			stopVideo();
			mMediaEngine.destroy();
			dismissProgressDialog();
			super.onDestroy();
		}
	}

	/**
	 * Sends a device-side record request with keep_time "stop" while mRecordOn is set; the empty
	 * handler leaves its reply unused.
	 */
	private void stopRecord() {
		if (mRecordOn) {
			mcld_ctx_record ctx_record_set = new mcld_ctx_record();
			ctx_record_set.sn = mSerialNumber;
			ctx_record_set.handler = new Handler() {
			};
			ctx_record_set.keep_time = "stop";
			if (isLocalDevOperation) {
				FragmentManageActivity.mAgent.mIsLocalDev = true;
				FragmentManageActivity.mAgent.record(ctx_record_set);
			} else {
				mApp.mAgent.record(ctx_record_set);
			}
		}
	}

	/* 云台控制 */
	private void ptzcontrol(int x, int y) {
		mcld_ctx_ptz_ctrl ctx_ptz_ctrl = new mcld_ctx_ptz_ctrl();
		ctx_ptz_ctrl.x = x;
		ctx_ptz_ctrl.y = y;
		ctx_ptz_ctrl.sn = mSerialNumber;
		ctx_ptz_ctrl.handler = mAgentptzHandler;
		// The command is built but sent only while disablePTZTurn is not "1"; disableAll forces
		// that flag in initView.
		if (!"1".equals(mApp.settings.disablePTZTurn)) {
			if (isLocalDevOperation) {
				FragmentManageActivity.mAgent.mIsLocalDev = true;
				FragmentManageActivity.mAgent.ptz_ctrl(ctx_ptz_ctrl);
			} else {
				mApp.mAgent.ptz_ctrl(ctx_ptz_ctrl);
			}
		}
	}

	/* Z轴云台控制 */
	private void ptzUbxControl(int direction) {
		mcld_ctx_ptz_ubx_ctrl ctx_ptz_ctrl = new mcld_ctx_ptz_ubx_ctrl();
		// z carries the direction: 1 from the up button, -1 from the down button.
		ctx_ptz_ctrl.z = direction;
		ctx_ptz_ctrl.sn = mSerialNumber;
		ctx_ptz_ctrl.handler = mAgentptzubxHandler;
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.ptz_ubx_ctrl(ctx_ptz_ctrl);
		} else {
			mApp.mAgent.ptz_ubx_ctrl(ctx_ptz_ctrl);
		}
	}

	/**
	 * Swaps the snapshot button for its progress view until mHandleSnapshotGet restores it, and
	 * always asks for the "720p" profile.
	 */
	private void getSnapshot() {
		mProgressBarSnopShot.setVisibility(View.VISIBLE);
		mImageViewSnapshot.setVisibility(View.GONE);

		mcld_ctx_snapshot_get ctx_snapshot_get = new mcld_ctx_snapshot_get();
		ctx_snapshot_get.token = "720p";
		ctx_snapshot_get.sn = mSerialNumber;
		ctx_snapshot_get.handler = mHandleSnapshotGet;
		String token = ctx_snapshot_get.token;
		String sn = ctx_snapshot_get.sn;
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.snapshot_get(ctx_snapshot_get);
		} else {
			mApp.mAgent.snapshot_get(ctx_snapshot_get);
		}
	}

	/**
	 * Compares the device's current and newest firmware versions case-insensitively. A mismatch
	 * sets mApp.isShow and, outside mStyleLux, shows the red dot; an error reply changes nothing.
	 */
	Handler mAgentSystemGetHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			mcld_ret_upgrade_get ret_upgrade_get = new mcld_ret_upgrade_get();
			ret_upgrade_get = (mcld_ret_upgrade_get) msg.obj;
			if (null == ret_upgrade_get.result) {
				String currentVersion = ret_upgrade_get.ver_current;// 当前版本
				String validVersion = ret_upgrade_get.ver_valid;// 最新版本

				if (currentVersion.equalsIgnoreCase(validVersion)) {
					mApp.isShow = false;
				} else {// 升级应用增值检测
					mApp.isShow = true;
					if (!mStyleLux) {
						mImageViewRed.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	/**
	 * Sends the upgrade query once, from the first successful cloud play.
	 */
	private void getSysteminfo() {
		mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
		ctx_upgrade_get.sn = mSerialNumber;
		ctx_upgrade_get.handler = mAgentSystemGetHandler;
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.upgrade_get(ctx_upgrade_get);
			if (null == FragmentManageActivity.mAgent) {

			}
		} else {
			mApp.mAgent.upgrade_get(ctx_upgrade_get);
		}
	}

	private boolean mIsStop = false;

	/**
	 * 作品展示自定义，apk 是否存在
	 * 
	 * @param context
	 * @return
	 */
	public boolean isMobile_kuaiyucameraExist(Context context) {
		// Scans every installed package for one whose name matches shopPackageName, ignoring case.
		// Returns true on the first match and false when none matches.
		boolean is = false;
		// 获取包管理器
		PackageManager pm = context.getPackageManager();

		// 获取所有已安装程序的包信息
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			if (mApp.settings.shopPackageName
					.equalsIgnoreCase(packageInfo.packageName)) {
				is = true;
				break;
			}
		}

		return is;
	}

	/**
	 * 作品展示类wifi识别
	 * 
	 * @param qualityWifi
	 *            强度值
	 */
	public void mWifiQualityView(int qualityWifi) {
		// Buckets the quality into icons: 1–25 one bar, 26–50 two, 51–75 three and 76–100 four. 0,
		// negative values and values above 100 show "none"; for example, 60 gives three bars.
		if (qualityWifi > 0 && qualityWifi <= 25) {
			mImageWifiQuality.setBackgroundResource(MResource.getDrawableIdByName(
					this,"wifi_quality_one"));
		} else if (qualityWifi > 25 && qualityWifi <= 50) {
			mImageWifiQuality.setBackgroundResource(MResource.getDrawableIdByName(
					this,"wifi_quality_two"));
		} else if (qualityWifi > 50 && qualityWifi <= 75) {
			mImageWifiQuality.setBackgroundResource(MResource.getDrawableIdByName(
					this,"wifi_quality_three"));
		} else if (qualityWifi > 75 && qualityWifi <= 100) {
			mImageWifiQuality.setBackgroundResource(MResource.getDrawableIdByName(
					this,"wifi_quality_four"));
		} else {
			mImageWifiQuality.setBackgroundResource(MResource.getDrawableIdByName(
					this,"wifi_quality_none"));
		}
	};

	/**
	 * Back closes an open popup instead of leaving. With no popups created, or with popups that
	 * are not showing, it clears server_local and goes back normally.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Both popups are created lazily, so null means never opened. Once one exists, its
			// mShowing flag decides whether Back dismisses it.
			if (mcurisePopupWindow == null && ubxPopupWindow == null) {
				SharedPrefsUtils.setParam(mApp, "server_local", "");
				return super.onKeyDown(keyCode, event);
			} else if (mcurisePopupWindow != null
					&& mcurisePopupWindow.mShowing) {
				mcurisePopupWindow.dismiss();
			} else if (ubxPopupWindow != null && ubxPopupWindow.mShowing) {
				ubxPopupWindow.dismiss();
			} else {
				SharedPrefsUtils.setParam(mApp, "server_local", "");
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	};

	/**
	 * Builds a recording entry and its file path the same way the record box does. The entry goes
	 * into a local variable, so only the token, name and path fields change.
	 */
	private void initRecord() {
		McldLocalVideo localVideo = new McldLocalVideo();
		mImageToken = "p2" + "_" + createRandomString(12);
		mTokenString = "LocalVideo";

		localVideo.nickName = nickName;
		localVideo.serialNumber = mSerialNumber;
		localVideo.picAddress = mImageToken;
		localVideo.videoAddress = mTokenString;
		localDirectPath = storageDirectory + File.separator + mTokenString
				+ mImageToken + ".mp4";
	}

	private ImageView mImageWifiQuality;
	private LinearLayout mReLayoutSets;
	private ImageView mImageViewRecordStatus;
	private LinearLayout mPlaysurface;
	private LinearLayout mMessage;
	private LinearLayout mSettings_main;
	private ImageView mImageViewSetting_main;
	private ImageView mImageViewMessage;

	private String mDate;
	/**
	 * One listener serves the speaker, mic, record and switcher boxes and tells them apart by the
	 * view. Each change first cancels the menu auto-hide.
	 */
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new OnCheckedChangeListener() {

		// Kept for the listener's lifetime; each change only refreshes its serial and handler.
		private mcld_ctx_record ctx_record = new mcld_ctx_record();

		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			mHandler.removeCallbacks(mRunnableMenuHide);
			ctx_record.sn = mSerialNumber;
			ctx_record.handler = mAgentRecordHandler;
			// Saves the speaker choice for later channels and applies it to the live one at once:
			// value 0 unmutes and 1 mutes.
			if (v == mCheckBoxSpeaker) {
				mSpeakerOn = isChecked;
				mApp.SetParam("speaker", mSpeakerOn);
				String jsonParams = "{" + "value" + ":"
						+ (mSpeakerOn ? 0 : 1) + "}";
				mMediaEngine.channelCtrl(mChannelIdPlay, "speaker.mute",
						jsonParams);
			} else if (v == mCheckBoxMic) {
				// Checking starts talk after 1 s and shows the talk button. Unchecking hides the
				// button and closes the uplink.
				mMicOn = isChecked;
				if (mMicOn) {
					mHandler.postDelayed(mRunnablePushTalk, 1000);
					mButtonPushTalk.setVisibility(View.VISIBLE);
				} else {
					mButtonPushTalk.setVisibility(View.INVISIBLE);
					pushTalkDisable();
				}
			} else if (v == mCheckBoxRecord) {
				// The download tip shows on every record change, check or uncheck.
				mDownloadTipLayout.setVisibility(View.VISIBLE);
				if (mStyleVimtag) {
					if (isChecked) {
						isRecording = true;
						mLayoutVideoTimer.setVisibility(View.VISIBLE);
						mRecordTimerText.setText("00:00:00");
						// The timer shows wall-clock time since recording started and updates on
						// whole seconds of the handler clock.
						stepTimeHandler = new Handler();
						startTime = System.currentTimeMillis();
						mTicker = new Runnable() {
							public void run() {
								String content = showTimeCount(System
										.currentTimeMillis() - startTime);
								mRecordTimerText.setText(content);
								long now = SystemClock.uptimeMillis();
								// Aligns the next update to the next whole second of uptime; for
								// example, now = 12345 ms gives next = 13000 ms.
								long next = now + (1000 - now % 1000);
								stepTimeHandler.postAtTime(mTicker, next);
							}
						};
						mTicker.run();
					} else {
						isRecording = false;
						mLayoutVideoTimer.setVisibility(View.INVISIBLE);
						stepTimeHandler.removeCallbacks(mTicker);
					}
				}
				if (isChecked) {
					// Without a play reply there is no url to record from, so nothing starts and
					// mRecordOn stays as it was.
					if (mcld_ret_play_msg == null) {
						return;
					}

					localVideo = new McldLocalVideo();
					// The file is "LocalVideo" plus "p2_" and 12 random characters, with ".mp4",
					// under the storage directory. The entry keeps "LocalVideo" as videoAddress
					// and the token as picAddress.
					mImageToken = "p2" + "_" + createRandomString(12);
					mTokenString = "LocalVideo";
					localVideo.nickName = nickName;
					localVideo.serialNumber = mSerialNumber;
					localVideo.picAddress = mImageToken;
					localVideo.videoAddress = mTokenString;
					localDirectPath = storageDirectory + File.separator
							+ mTokenString + mImageToken + ".mp4";

					String jsonParams = "{"
							+ "pic:{position:'fit'},src:[{url:'"
							+ mcld_ret_play_msg.url
							+ "'}], "
							+ "dst:[{url:'file://"
							+ localDirectPath
							+ "',thread:'istream'}], "
							+ "trans:[{flow_ctrl:'delay', thread:'istream'}],"
							+ "thread:'istream', delay:{buf:{min:"
							+ mApp.GetParam("butter_time")
							+ "}}, speaker:" + mApp.GetParam("speaker") + "}";
					// An older record channel is closed before a new one is created, so only one
					// file is written at a time.
					if (mChannelIdLocalRecord > 0)
						mMediaEngine.channelDestroy(mChannelIdLocalRecord);
					LocalRecordStartTime = System.currentTimeMillis();
					localVideo.date = String
							.valueOf((LocalRecordStartTime / 1000));
					mChannelIdLocalRecord = mMediaEngine.channelCreate(
							McldActivityPlay.this, jsonParams);

					mRecordOn = isChecked;
				} else {
					// The duration saved is the elapsed milliseconds; for example, a start at
					// 1,000,000 and an end at 1,065,000 store "65000". The entry is saved before
					// the channel is closed.
					LocalRecordEndTime = System.currentTimeMillis();
					mDuration = String
							.valueOf((LocalRecordEndTime - LocalRecordStartTime));
					if (localVideo != null) {
						localVideo.duration = mDuration;
						mLocalVideoUtils.saveVideo(localVideo);

						mLocalVideoUtils.savePictureToLocal(localVideo,
								mThumbnail);
					}
					if (mChannelIdLocalRecord > 0) {
						mMediaEngine.channelDestroy(mChannelIdLocalRecord);
						mChannelIdLocalRecord = 0;
					}
					mRecordOn = isChecked;
				}
			} else if (v == mCheckBoxSwitcher) {
				// Checking sends enable 1 to the external switch and unchecking sends 0. Empty
				// handlers leave the replies unused.
				if (isChecked) {
					mcld_ctx_exsw_set ctx_exsw_set = new mcld_ctx_exsw_set();
					ctx_exsw_set.enable = 1;
					ctx_exsw_set.handler = new Handler() {
					};
					ctx_exsw_set.sn = mSerialNumber;
					if (isLocalDevOperation) {
						FragmentManageActivity.mAgent.mIsLocalDev = true;
						FragmentManageActivity.mAgent.exsw_set(ctx_exsw_set);
					} else {
						mApp.mAgent.exsw_set(ctx_exsw_set);
					}
				} else {
					mcld_ctx_exsw_set ctx_exsw_set = new mcld_ctx_exsw_set();
					ctx_exsw_set.enable = 0;
					ctx_exsw_set.handler = new Handler() {
					};
					ctx_exsw_set.sn = mSerialNumber;
					if (isLocalDevOperation) {
						FragmentManageActivity.mAgent.mIsLocalDev = true;
						FragmentManageActivity.mAgent.exsw_set(ctx_exsw_set);
					} else {
						mApp.mAgent.exsw_set(ctx_exsw_set);
					}
				}
			}
		}
	};

	private boolean mMicOn = false;

	private boolean mPubStopFlag = false;
	/**
	 * Half-duplex talk. Pressing mutes the speaker at once and opens the mic 600 ms later;
	 * releasing mutes the mic at once and, if the speaker is on, unmutes it 600 ms later. Other
	 * actions, such as moves, are consumed and schedule nothing.
	 */
	private View.OnTouchListener mOnTouchListenerPushTalk = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			MLog.i("PushTalk touch action:" + event.getAction());
			// On press the label switches to "release to stop" and the button darkens.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mPushTalkOn = true;
				mButtonPushTalk.setText(MResource.getStringIdByName(
						McldActivityPlay.this, "mcs_release_stop_talk"));
				mButtonPushTalk.setBackgroundColor(0x60000000);

				String jsonParams = "{" + "value" + ":" + 1 + "}";
				mMediaEngine.channelCtrl(mChannelIdPlay, "speaker.mute",
						jsonParams);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// On release the label switches back and the button returns to its lighter tint.
				mPushTalkOn = false;
				mButtonPushTalk.setText(MResource.getStringIdByName(
						McldActivityPlay.this, "mcs_press_start_talk"));
				mButtonPushTalk.setBackgroundColor(0x20000000);

				String jsonParams = "{" + "value" + ":" + 1 + "}";
				mMediaEngine.channelCtrl(mChannelIdPub, "mic.mute", jsonParams);
			} else {
				// Other actions return here and schedule no audio switch.
				return true;
			}
			// The delayed switch reads mPushTalkOn when it runs, so a quick press and release ends
			// with the mic muted.
			mHandler.postDelayed(mRunnableAudioSwitch, 600);
			return true;
		}
	};

	private boolean mPushTalkOn = false;

	/**
	 * Unmutes the mic while the button is held. Otherwise it unmutes the speaker only if the
	 * speaker box is on.
	 */
	final Runnable mRunnableAudioSwitch = new Runnable() {
		@Override
		public void run() {
			if (mPushTalkOn) {
				String jsonParams = "{" + "value" + ":" + 0 + "}";
				mMediaEngine.channelCtrl(mChannelIdPub, "mic.mute", jsonParams);
			} else if (mSpeakerOn) {
				String jsonParams = "{" + "value" + ":" + 0 + "}";
				mMediaEngine.channelCtrl(mChannelIdPlay, "speaker.mute",
						jsonParams);
			}
			mHandler.removeCallbacks(mRunnableAudioSwitch);
		}
	};

	private boolean mRecordOn = false;
	public Boolean isChangeSharpness = false;
	/**
	 * Moves the volume bar when the music volume changes elsewhere, such as from the hardware
	 * keys, but not during a drag.
	 */
	private BroadcastReceiver mVoiceChangeReceiver =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())
					&& !isScool) {
				int currVolume = intent.getIntExtra(
						"android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
				verticalSeekBar.setProgress(currVolume);
			}
		}
	};

	private Timer mPlaySpeedTimer;

	/**
	 * The HD label always names the device's top resolution. The highlight and current label
	 * follow the profile_token param: 720p, d1, cif or auto. qcif or another token leaves them
	 * unhighlighted.
	 */
	private void mInitSharpnessTextView() {
		if (mPlayPixel.equalsIgnoreCase("1080P")) {
			mSharpnessText.setText(MResource.getStringValueByName(this,
					"mcs_hd_1080P"));
		} else if (mPlayPixel.equalsIgnoreCase("960P")) {
			mSharpnessText.setText(MResource.getStringValueByName(this,
					"mcs_hd_960P"));
		} else {
			mSharpnessText.setText(MResource.getStringValueByName(this,
					"mcs_hd_720P"));
		}
		if (mApp.GetParam("profile_token").equals("720p")) {
			mSharpnessText.setTextColor(getResources().getColor(
					MResource.getColorIdByNamecolor(this, "vimtag")));
			if (mPlayPixel.equalsIgnoreCase("1080P")) {
				mSharpnessCurrent.setText(MResource.getStringValueByName(this,
						"mcs_hd_1080P"));
			} else if (mPlayPixel.equalsIgnoreCase("960P")) {
				mSharpnessCurrent.setText(MResource.getStringValueByName(this,
						"mcs_hd_960P"));
			} else {
				mSharpnessCurrent.setText(MResource.getStringValueByName(this,
						"mcs_hd_720P"));
			}
		} else if (mApp.GetParam("profile_token").equals("d1")) {
			mSharpnessText2.setTextColor(getResources().getColor(
					MResource.getColorIdByNamecolor(this, "vimtag")));
			mSharpnessCurrent.setText(MResource.getStringValueByName(this,
					"mcs_standard_clear"));
		} else if (mApp.GetParam("profile_token").equals("cif")) {
			mSharpnessText3.setTextColor(getResources().getColor(
					MResource.getColorIdByNamecolor(this, "vimtag")));
			mSharpnessCurrent.setText(MResource.getStringValueByName(this,
					"mcs_smooth"));
		} else if (mApp.GetParam("profile_token").equals("auto")) {// 自动分辨率
			mSharpnessText4.setTextColor(getResources().getColor(
					MResource.getColorIdByNamecolor(this, "vimtag")));
			mSharpnessCurrent.setText(MResource.getStringValueByName(this,
					"mcs_auto"));
		}
	}

	/**
	 * Applies one resolution choice: it highlights position 1–4, sets profile_token to 720p, d1,
	 * cif or auto, counts the use and replays. isChangeSharpness ignores further taps until
	 * mAgentPlayHandler clears it.
	 */
	private void updateTextView(String text, int flag) {
		if (!isChangeSharpness) {
			isChangeSharpness = true;
			displayProgressDialog();
			if (flag == 1) {
				mSharpnessText.setTextColor(getResources().getColor(
						MResource.getColorIdByNamecolor(this, "vimtag")));
				mSharpnessText2.setTextColor(getResources().getColor(
						MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText3.setTextColor(getResources().getColor(
						MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText4.setTextColor(getResources().getColor(
						MResource.getColorIdByNamecolor(this, "white")));
				if (mPlayPixel.equalsIgnoreCase("1080P")) {
					mSharpnessCurrent.setText(MResource.getStringValueByName(
							this, "mcs_hd_1080P"));
					mSharpnessText.setText(MResource.getStringValueByName(this,
							"mcs_hd_1080P"));
				} else if (mPlayPixel.equalsIgnoreCase("960P")) {
					mSharpnessCurrent.setText(MResource.getStringValueByName(
							this, "mcs_hd_960P"));
					mSharpnessText.setText(MResource.getStringValueByName(this,
							"mcs_hd_960P"));
				} else {
					mSharpnessCurrent.setText(MResource.getStringValueByName(
							this, "mcs_hd_720P"));
					mSharpnessText.setText(MResource.getStringValueByName(this,
							"mcs_hd_720P"));
				}
				// 720p is counted under play_tokenp0_time. d1 and auto both count under p1, and
				// cif under p2.
				mApp.SetParam("profile_token", "720p");
				SharedPrefsUtils.setParamAddOne(this, "play_tokenp0_time");
			} else if (flag == 2) {
				mSharpnessText.setTextColor(getResources().getColor(
						MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText2.setTextColor(getResources().getColor(
						MResource.getColorIdByNamecolor(this, "vimtag")));
				mSharpnessText3.setTextColor(getResources().getColor(
						MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText4.setTextColor(getResources().getColor(
						MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessCurrent.setText(MResource.getStringValueByName(this,
						"mcs_standard_clear"));
				mApp.SetParam("profile_token", "d1");
				SharedPrefsUtils.setParamAddOne(this, "play_tokenp1_time");
			} else if (flag == 3) {
				mSharpnessText.setTextColor(getResources().getColor(
						MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText2.setTextColor(getResources().getColor(
						MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText3.setTextColor(getResources().getColor(
						MResource.getColorIdByNamecolor(this, "vimtag")));
				mSharpnessText4.setTextColor(getResources().getColor(
						MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessCurrent.setText(MResource.getStringValueByName(this,
						"mcs_smooth"));
				mApp.SetParam("profile_token", "cif");
				SharedPrefsUtils.setParamAddOne(this, "play_tokenp2_time");
			} else if (flag == 4) {
				mSharpnessText.setTextColor(getResources().getColor(
						MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText2.setTextColor(getResources().getColor(
						MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText3.setTextColor(getResources().getColor(
						MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText4.setTextColor(getResources().getColor(
						MResource.getColorIdByNamecolor(this, "vimtag")));
				mSharpnessCurrent.setText(MResource.getStringValueByName(this,
						"mcs_auto"));
				mApp.SetParam("profile_token", "auto");
				SharedPrefsUtils.setParamAddOne(this, "play_tokenp1_time");
			}
			// Replaying makes playVideo send the new token, and the progress dialog shown above
			// stays up until the play reply.
			playVideo();
		}
	}

	/**
	 * Formats milliseconds as HH:MM:SS. For example, 3,725,000 ms gives 1 hour, 2 minutes and 5
	 * seconds, shown as "01:02:05".
	 */
	public String showTimeCount(long time) {
		// 360,000,000 ms is 100 hours, beyond what a two-digit hour can show, so the display
		// resets to zero.
		if (time >= 360000000) {
			return "00:00:00";
		}
		String hour_str = "", min_str = "", sec_str = "";
		long hour_c = time / 3600000;
		hour_str = hour_c + "";
		hour_str = "0" + hour_str;
		// Prefixing "0" and keeping the last two characters pads single digits; "7" becomes "07"
		// and "12" stays "12".
		hour_str = hour_str.substring(hour_str.length() - 2, hour_str.length());

		long minue_c = (time - hour_c * 3600000) / (60000);
		min_str = minue_c + "";
		min_str = "0" + min_str;
		min_str = min_str.substring(min_str.length() - 2, min_str.length());

		long sec_c = (time - hour_c * 3600000 - minue_c * 60000) / 1000;
		sec_str = sec_c + "";
		sec_str = "0" + sec_str;
		sec_str = sec_str.substring(sec_str.length() - 2, sec_str.length());
		return hour_str + ":" + min_str + ":" + sec_str;
	}

	/**
	 * Only remembers the latest progress; the volume changes when the drag ends.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (mVerticalSeekBarProgress != progress) {
			mVerticalSeekBarProgress = progress;
		}
	}

	/**
	 * Applies the dragged value to STREAM_MUSIC and shows the system volume UI, then lets
	 * mVoiceChangeReceiver update the bar again.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				mVerticalSeekBarProgress, AudioManager.FLAG_SHOW_UI);
		isScool = false;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Blocks receiver updates while the finger is on the bar.
		isScool = true;
	}

	/**
	 * Watches the shared broadcast for click events from this camera. The first click waits 3 s
	 * and then opens McldActivityClickSnapshot, and a second click within 2000 uptime units of the
	 * first marks it as a double click.
	 */
	class SnapReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<McldAlarmMsg> msgg = (List<McldAlarmMsg>) intent.getExtras()
                    .getSerializable("bundle");
            McldAlarmMsg[] msg = null;
            if (msgg == null) {
                return;
            }
            // The list becomes an array sized to its length; an empty list makes the loop below do
            // nothing.
            msg = msgg.toArray(new McldAlarmMsg[msgg.size()]);
            if (msg == null) {
                return;
            }
            for (int temp = 0 ; temp < msg.length; temp++) {
//              1、判断当前收到的sn是否与正在播放的sn一致
                if (mSerialNumber.equalsIgnoreCase(msg[temp].getSn())) {
//              2、判断返回的code码是否为event
                    if (msg[temp].getCode().equalsIgnoreCase("event")) {
//            	      3.如果数据流中出现click为1的值，采取手动抓拍
                        HashMap<String,String> msgMap = msg[temp].getHashMap();
                        if (msgMap == null) {
                            return;
                        }
                        String click = msgMap.get("click");
                        if (click != null && ("1").equals(click)) {
                            String uptime = msgMap.get("uptime");
                            // Clicks without an uptime, or arriving while mClickTimes is nonzero,
                            // are ignored.
                            if (uptime != null && mClickTimes == 0) {
                                if (mLastUpTime == 0) {
                                    mLastUpTime = Integer.parseInt(uptime);
                                    // The 3-second wait runs on its own thread so the receiver
                                    // returns at once. The click_times extra is read after the
                                    // wait, so a second click in that time is included.
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(3000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            Intent intent = new Intent(McldActivityPlay.this,McldActivitySnapshot.class);
                                            intent.putExtra("SerialNumber", mSerialNumber);
                                            intent.putExtra("img_token", "p0_xxxxxxxxxx");
                                            intent.putExtra("FileName","snapshot_latest");
                                            intent.putExtra("type", 1);
                                            intent.putExtra("spv", mSpv);
                                            intent.putExtra("click_times", mClickTimes);
                                            // setClass replaces the target given to the
                                            // constructor, so the click snapshot screen opens with
                                            // a fixed img_token and SINGLE_TOP.
                                            intent.setClass(McldActivityPlay.this , McldActivityClickSnapshot.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intent);
                                            mLastUpTime = 0;
                                        }
                                    });
                                    thread.start();
                                    return;
                                } else {
                                    // A click whose uptime is less than 2000 after the pending one
                                    // sets mClickTimes to 1. Later clicks in the same window fall
                                    // through unhandled.
                                    if((Integer.parseInt(uptime) - mLastUpTime) < 2000) {
                                        mClickTimes =1;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
