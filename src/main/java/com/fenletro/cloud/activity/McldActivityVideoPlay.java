/*
 * Plays one recorded clip and can save it or share it. A remote clip is streamed through a
 * playback URL from the agent, and a clip whose intent carries Tag 1 is read from a local mp4
 * instead. onCreate reads the intent extras, builds localDirectPath, writes the share web files,
 * creates two MediaEngine instances and requests the thumbnail. The start button leads to
 * mAgentPlayHandler, which opens the display channel and starts a speed poller. The download
 * button leads to a second playback request whose channel writes to the file, and
 * downloadTimerTask then drives changeViewHandler. Timer threads and the main thread share
 * mChannelId, mDownloadChannelId, mProgressCount and mDownloadSpeed, and the share server thread
 * shares runServer and createHttpReturn.
 */
package com.fenletro.cloud.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_playback;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_playback;
import com.fenletro.cloud.custom.view.RoundProgressBar;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.cloud.utils.FileUtils;
import com.fenletro.cloud.utils.LocalVideoUtils;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The play engine comes from the layout and renders the stream. The download engine is built in
 * code and writes to a file with no canvas, so a download can run while the clip is shown or after
 * the display channel is gone.
 */
@SuppressLint("HandlerLeak") public class McldActivityVideoPlay extends McldActivity implements OnClickListener {

	private ImageView mDownload;
	private ImageView mThumbImage;
	private ImageView mShare;
	private Timer mPlayBufferTimer;
	private Timer mDownloadTimer;
	/**
	 * mTokenString is both the playback token sent to the agent and the first part of the local
	 * file name, and mImageToken is the thumbnail token and the second part.
	 */
	private String mSerialNumber, mTokenString, mImageToken;
	private Button mStartPlay;
	RoundProgressBar mRoundProgressBar;
	private TextView mPlaySpeedTextView;
	private Button mDownSuccessButton;
	private TextView mDownloadspeedTextView;
	private Bitmap mThumbnail;
	private RelativeLayout mRelativeLayoutAll, mRelativeLayoutMenu;
	private Button mButtonBack, mButtonlux, mButtonBackLux;
	private LinearLayout mLayoutVoice;
	private CheckBox mCheckBoxSpeaker;
	/**
	 * mDuration is later parsed as a float by downloadTimerTask to turn played time into a
	 * percentage, so it must hold a number of seconds in text form.
	 */
	private String mDate, mDuration;
	/**
	 * When true, every agent request goes to FragmentManageActivity.mAgent with mIsLocalDev set,
	 * and otherwise to mApp.mAgent.
	 */
	private Boolean isLocalDevOperation;
	/**
	 * Filled from the intent in onCreate; the download path saves it along with the thumbnail and
	 * deletes it again when a download fails.
	 */
	McldLocalVideo localVideo = new McldLocalVideo();
	String storageDirectory;
	/**
	 * folder is the storage folder name given to pic_get; iPosition is "fit" or "center" from the
	 * fullscreen parameter and is used both at engine creation and in the playback JSON.
	 */
	private String folder, iPosition;

	private FileUtils fileUtils;
	private LocalVideoUtils mLocalVideoUtils;

	// Handler for Callback message
	Handler mAgentPicGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A null result means success. The bitmap is kept in mThumbnail so the download path
			// can store it next to the saved video.
			mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
			if (ret_pic_get != null) {
				if (ret_pic_get.result == null) {
					if (ret_pic_get.img != null && mThumbImage != null) {
						mThumbnail = (Bitmap) ret_pic_get.img;
						mThumbImage.setImageBitmap(mThumbnail);
						mThumbImage.setScaleType(ScaleType.FIT_CENTER);
					}
				}
			}
		}
	};

	MediaEngine.Callback mDownloadMediaEngineCallback = new MediaEngine.Callback() {
		@Override
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			// Only "close" events are named here. A close of the current download channel shows
			// the same "play break" toast as the play engine.
			if (evt.type.equals("close")) {
				String iChlName = "" + evt.chl.id;
				if (evt.chl.id == mDownloadChannelId) {
					iChlName = "play";
					showToast("play break");
				}
				MLog.i("channel(" + iChlName + ") destroy");
			}
			// This line runs for every event type, so a close is logged twice.
			MLog.i("channel(" + evt.chl.id + ", type=" + evt.type + ") destroy");
			return 0;
		}
	};

	/**
	 * Like the other Handlers here, it is created while the activity is built on the main thread,
	 * so the Timer thread can post text that is applied to the view on the UI thread.
	 */
	Handler mPlaySpeedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				mPlaySpeedTextView.setText(msg.obj.toString());
			}
		}
	};
	private MediaEngine mMediaEngine = null;
	private MediaEngine mDownloadMediaEngine = null;
	/**
	 * A value of 0 means no channel. channelCreate returns 0 or less on failure, and the checks
	 * below use <= 0.
	 */
	private int mChannelId = 0;
	private int mDownloadChannelId = 0;

	MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {
		@Override
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			if (evt.type.equals("close")) {
				String iChlName = "" + evt.chl.id;
				if (evt.chl.id == mChannelId) {
					iChlName = "play";
					showToast("play break");
				}
				MLog.i("channel(" + iChlName + ") destroy");
			}
			return 0;
		}
	};

	/**
	 * Built in mAgentPlayHandler and read later by mRunnablePlay, so the delayed play call uses
	 * the same JSON that created the channel.
	 */
	private String jsonParamsPlayBack = null;

	/**
	 * Posted one second after channelCreate rather than run at once.
	 */
	Runnable mRunnablePlay = new Runnable() {
		@Override
		public void run() {
			mMediaEngine.channelCtrl(mChannelId, "play", jsonParamsPlayBack);
		}
	};

	/**
	 * Milliseconds after start before mRunnableMenuHide hides the menu, the status bar and the
	 * voice layout.
	 */
	private static final int MENU_TIMEOUT = 5000;

	private Handler mHandler = new Handler();

	View.OnClickListener mOnClickListenerBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any click here cancels a pending auto-hide first, so the runnable cannot run after
			// finish().
			mHandler.removeCallbacks(mRunnableMenuHide);
			if (v == mButtonBack || v == mButtonlux) {
				finish();
				return;
			}

		}
	};

	View.OnTouchListener mOnTouchListenerMenu = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			MLog.i("PushTalk touch action:" + event.getAction());
			// Touches on the menu are consumed and cancel the auto-hide, so a menu in use stays
			// visible.
			mHandler.removeCallbacks(mRunnableMenuHide);
			return true;
		}
	};

	Handler mAgentPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Closes the progress dialog opened in onClick before the result is checked, so it is
			// dismissed on both success and failure.
			dismissProgressDialog();

			mcld_ret_playback ret_playback = (mcld_ret_playback) msg.obj;
			if (ret_playback != null) {
				if (ret_playback.result == null) {
					// Streams the returned URL into the istream thread with delay flow control.
					// buf.min comes from the butter_time parameter, and speaker.mute is 0 when the
					// speaker parameter is true and 1 otherwise, matching the checkbox state.
					jsonParamsPlayBack = "{pic:{position:'" + iPosition + "'" + "},"
							+ "src:["
							+ "{url:'" + ret_playback.url + "'}"
							+ "], dst:[{url:'data:/',thread:'istream'}],"
							+ " trans:[{flow_ctrl:'delay', thread:'istream'}],"
							+ "thread:'istream',"
							+ " delay:{buf:{min:"
							+ mApp.GetParam("butter_time")
							+ "}},"
							+ " speaker:{mute:"
							+ (((Boolean) mApp.GetParam("speaker")) ? 0
									: 1) + "}" + "}";

					mChannelId = mMediaEngine.channelCreate(
							McldActivityVideoPlay.this, jsonParamsPlayBack);
					// The play request is queued even when creation failed. The toast below
					// reports that failure, and the poller stops itself on its first run.
					mHandler.postDelayed(mRunnablePlay, 1000);
					if (mChannelId <= 0) {
						showToast("play video failed, please check network");
					}
					// update play speed
					if (mPlayBufferTimer == null) {
						MLog.e("mPlayBufferTimer is null");
					} else {
						// Polls channel stats every 1000 ms after a 20 ms delay. Because the
						// period is one second, the byte difference divided by 1024 is KB per
						// second: a total of 307200 followed by 409600 shows "100KB". While
						// buffering, the text is prefixed with the fill percentage, for example
						// "(45%)100KB".
						mPlayBufferTimer.schedule(new TimerTask() {
							long mTotalBytes = 0;
							Message msg = null;

							@Override
							public void run() {
								// A channel id of 0 or less means creation failed, so the task
								// cancels itself instead of querying.
								if (mChannelId <= 0) {
									this.cancel();
								} else {
									MediaEngineEvent evt = mMediaEngine
											.channelCtrl(mChannelId, "query",
													"{}");
									if ((evt != null) && (evt.data != null)) {
										try {
											JSONObject jsonEvent = new JSONObject(
													evt.data);
											long total_bytes = jsonEvent
													.optLong("total_bytes");
											long is_p2p = jsonEvent
													.optLong("p2ping");
											long buffer_percent = jsonEvent
													.optLong("buffer_percent");
											long is_buffering = jsonEvent
													.optLong("buffering");
											// A lowercase "kB" marks a p2p transfer and "KB" any
											// other.
											String unit = (is_p2p > 0) ? "kB"
													: "KB";
											// If the counter drops below the last reading, no text
											// is sent and mTotalBytes keeps the old value, so
											// updates resume only once the counter passes it
											// again.
											if (total_bytes >= mTotalBytes) {
												long kbps = (total_bytes - mTotalBytes) / 1024;
												msg = mPlaySpeedHandler
														.obtainMessage();
												msg.obj = (is_buffering > 0 ? "("
														+ buffer_percent + "%)"
														: "")
														+ kbps + unit;
												mPlaySpeedHandler
														.sendMessage(msg);
												mTotalBytes = total_bytes;
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}, 20, 1000);
					}
				} else {
					// A non-null result is an agent error code, which ErrorUtils turns into a
					// message.
					showToast(ErrorUtils
							.getError(McldActivityVideoPlay.this, ret_playback.result));
				}
			}

		}
	};
	
	
	/**
	 * Set from the mcs_style_luxcam string resource. In lux style the lux back button replaces the
	 * normal one, and local playback hides the top menu.
	 */
	private Boolean mStyleLux = false;

	/**
	 * storageDirectory plus both tokens plus ".mp4". The HTML download URL uses the same file
	 * name, so the share server serves this exact file.
	 */
	String localDirectPath;

	/**
	 * Setup order matters. The intent fields and storageDirectory must be set before
	 * initWebElement, which uses them for paths and page text. If either engine create() returns
	 * 0, setup stops at that point and every listener and view after it is left unset.
	 */
	@SuppressLint("SetJavaScriptEnabled") @SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for the whole time playback or a download runs in this activity.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(MResource.getLayoutIdByName(this, "activity_playback"));

		fileUtils = FileUtils.getInstance(McldActivityVideoPlay.this,
				getFilesDir().getPath());
		mLocalVideoUtils = new LocalVideoUtils(fileUtils, mApp);

		Intent intent = getIntent();
		mBoxVideo = intent.getBooleanExtra("boxVideo", false);
		// Box videos and normal videos go to different storage folders, and the same folder is
		// later passed to pic_get.
		if (mBoxVideo) {
			storageDirectory = fileUtils
					.getStorageDirectory(mApp.LOCAL_BOX_VIDEO);
			folder = mApp.LOCAL_BOX_VIDEO;
		} else {
			storageDirectory = fileUtils
					.getStorageDirectory(mApp.LOCAL_VIDEO);
			folder = mApp.LOCAL_VIDEO;
		}
		mSerialNumber = intent.getStringExtra("SerialNumber");
		mTokenString = intent.getStringExtra("token");
		mImageToken = intent.getStringExtra("img_token");
		mDate = intent.getStringExtra("date");
		mDuration = intent.getStringExtra("duration");
		isLocalDevOperation = intent
				.getBooleanExtra("isLocalDevOperation", false);
		localVideo.serialNumber = mSerialNumber;
		localVideo.date = this.mDate;
		localVideo.duration = this.mDuration;
		localVideo.picAddress = mImageToken;
		localVideo.videoAddress = mTokenString;
		localDirectPath = storageDirectory + File.separator + mTokenString
				+ mImageToken + ".mp4";
		mRelativeLayoutAll = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "linearlayout_total"));
		mRelativeLayoutAll.setOnTouchListener(mOnTouchListenerLayoutAll);
		mDownload = (ImageView) findViewById(MResource.getViewIdByName(this,
				"download"));
		mShare = (ImageView) findViewById(MResource.getViewIdByName(this,
				"share"));
		initWebElement();
		mStartPlay = (Button) findViewById(MResource.getViewIdByName(this,
				"startplay"));
		mStartPlay.setOnClickListener(this);
		// A daemon timer, so its polling thread does not keep the process alive.
		mPlayBufferTimer = new Timer(true);
		mDownSuccessButton = (Button) findViewById(MResource.getViewIdByName(
				McldActivityVideoPlay.this, "download_statuss"));
		mDownSuccessButton.setOnClickListener(mSuccessDownloadButtonClickListener);
		mDownloadspeedTextView = (TextView) findViewById(MResource
				.getViewIdByName(this, "text_downloadspeed"));
		mThumbImage = (ImageView) findViewById(MResource
				.getViewIdByName(this, "snopshot"));
		mRoundProgressBar = (RoundProgressBar) findViewById(MResource
				.getViewIdByName(this, "roundProgressBar2"));
		mPlaySpeedTextView = (TextView) findViewById(MResource
				.getViewIdByName(this, "text_playspeed"));
		/* create media engine with json param and key */
		mMediaEngine = (MediaEngine) findViewById(MResource.getViewIdByName(
				this, "media_engine"));
		
		boolean iFullScreen = (Boolean) mApp.GetParam("fullscreen");
		iPosition = iFullScreen ? "fit" : "center";
		// create() returns 0 when the licence key from the mcs_mme_key resource is rejected. The
		// canvas fps comes from the app parameters.
		if (mMediaEngine.create(
				"{key:'"
						+ getString(MResource.getStringIdByName(this,
								"mcs_mme_key")) + "', "+"canvas:{fps:"+mApp.GetParam("fps")+"}"+"}",
				iPosition) == 0) {
			showToast("invalid licence key");
			return;
		}

		mMediaEngine.addCallback(mMediaEngineCallback);
		// Built with the same key and fps as the play engine. Its channel JSON later sets canvas
		// to none, so nothing is drawn.
		mDownloadMediaEngine = new MediaEngine(this);
		if (mDownloadMediaEngine.create(
				"{key:'"
						+ getString(MResource.getStringIdByName(this,
								"mcs_mme_key")) + "', "+"canvas:{fps:"+mApp.GetParam("fps")+"}"+"}",
						iPosition) == 0) {
			showToast("invalid licence key");
			return;
		}

		mDownloadMediaEngine.addCallback(mDownloadMediaEngineCallback);

		mRelativeLayoutMenu = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "layout_menu"));
		mRelativeLayoutMenu.setOnTouchListener(mOnTouchListenerMenu);

		mButtonBack = (Button) findViewById(MResource.getViewIdByName(this,
				"button_back"));
		mButtonlux = (Button) findViewById(MResource.getViewIdByName(this,
				"button_backlux_outtitle"));
		mButtonBackLux = (Button) findViewById(MResource.getViewIdByName(
				McldActivityVideoPlay.this, "button_backlux"));
		if (MResource.getStringValueByName(this,
				"mcs_style_luxcam", "false").equals("true")) {
			mStyleLux=true;
		}

		if (mStyleLux) {
			mButtonBack.setVisibility(View.GONE);
			mButtonBackLux.setVisibility(View.VISIBLE);
		}
		mButtonBackLux.setOnClickListener(mOnClickListenerBack);
		mButtonBack.setOnClickListener(mOnClickListenerBack);
		mButtonlux.setOnClickListener(mOnClickListenerBack);
		mLayoutVoice = (LinearLayout) findViewById(MResource.getViewIdByName(
				this, "voice_layout"));
		mCheckBoxSpeaker = (CheckBox) findViewById(MResource.getViewIdByName(
				this, "checkbox_speaker"));
		mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// The checkbox starts from the stored speaker parameter. The listener is already attached,
		// so setChecked triggers it, writes the same value back and sends a mute control for
		// mChannelId, which is still 0.
		mSpeakerOn = (Boolean) mApp.GetParam("speaker");
		mCheckBoxSpeaker.setChecked(mSpeakerOn);
		// Tag 1 marks a clip already saved on the phone. Such a clip can be shared but not
		// downloaded again, and onClick then plays localDirectPath directly.
		if (getIntent().getIntExtra("Tag", 0) == 1) {
			mIsLocalVideo = true;
			if (mStyleLux) {
				mRelativeLayoutMenu.setVisibility(View.GONE);
				isShowStaus(false);
				mButtonlux.setVisibility(View.VISIBLE);
				mButtonlux.getBackground().setAlpha(205);}
			mDownload.setVisibility(View.GONE);
			mShare.setVisibility(View.VISIBLE);
			mShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo info = manager.getActiveNetworkInfo();
					// Sharing needs an active Wi-Fi connection, because the page link is built
					// from the Wi-Fi IP address.
					if ((null != info) && info.isConnected()
							&& (info.getType() == ConnectivityManager.TYPE_WIFI)) {
						runServer = true;
						httpConfPath = fileUtils.getStorageDirectory(mApp.CACHE_PATH
								+ File.separator + "http_conf.xml");
						// createHttpReturn is 1 when no server exists. Any earlier server is
						// destroyed and the marker reset before a new one is created from
						// http_conf.xml.
						if (createHttpReturn != 1) {
							runServer = false;
							mApp.mAgent.mMEncrypt.http_destroy(createHttpReturn);
							createHttpReturn = 1;
						}
						createHttpReturn = mApp.mAgent.mMEncrypt
								.http_create(httpConfPath);
						// The thread keeps calling http_wait until runServer is cleared by the
						// dialog's close button.
						serverThread = new MyShareThread();
						serverThread.start();
						showCustomDialog();
						MLog.e("LocalShareResult", "succeed");
					} else {
						MLog.e("LocalShareResult", "failed");
						showLongToast(MResource.getStringValueByName(mApp, "mcs_share_video_prompt"));
					}
				}
			});
		}
		// Asks for the thumbnail by serial number and image token. The answer comes back later on
		// mAgentPicGetHandler.
		mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
		ctx_pic_get.sn = localVideo.serialNumber;
		ctx_pic_get.token = localVideo.picAddress;
		ctx_pic_get.handler = mAgentPicGetHandler;
		if (isLocalDevOperation) {
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.pic_get(ctx_pic_get, folder);
		} else {
			mApp.mAgent.pic_get(ctx_pic_get, folder);
		}
		if (mThumbnail != null) {
			mThumbImage.setImageBitmap(mThumbnail);
			mThumbImage.setScaleType(ScaleType.FIT_CENTER);
		}
		mDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsdownload = true;
				displayProgressDialog();
				mPlaySpeedTextView.setVisibility(View.GONE);
				// Any playing display channel is destroyed before the download starts.
				if (mChannelId > 0) {
					mMediaEngine.channelDestroy(mChannelId);
				}
				mcld_ctx_playback ctx_playback = new mcld_ctx_playback();
				ctx_playback.sn = mSerialNumber;
				ctx_playback.token = mTokenString;
				// Downloads always ask for rtdp. The play path instead reads the proto parameter.
				ctx_playback.protocol = "rtdp";
				ctx_playback.handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						dismissProgressDialog();
						mcld_ret_playback ret_playback = (mcld_ret_playback) msg.obj;
						if (ret_playback != null) {
							if (ret_playback.result == null) {
								String jsonParams = "{"
										+ "src:[{url:'"
										+ ret_playback.url
										+ "'}],"
										+ " dst:[{url:'file://"
										+ localDirectPath
										+ "',thread:'channel'}],speaker:{mute:'1'}, audio:{type:'none'},thread:'channel',canvas:'none'}";
								mRoundProgressBar.setVisibility(View.VISIBLE);
								mStartPlay.setVisibility(View.GONE);
								mDownload.setVisibility(View.GONE);
								mDownloadspeedTextView
										.setVisibility(View.VISIBLE);
								mDownloadChannelId = mDownloadMediaEngine
										.channelCreate(
												McldActivityVideoPlay.this,
												jsonParams);
								// On failure the start and download buttons come back and the
								// progress views are hidden again.
								if (mDownloadChannelId <= 0) {
									showToast(MResource.getStringValueByName(McldActivityVideoPlay.this, "download_failed"));
									mStartPlay.setVisibility(View.VISIBLE);
									mDownload.setVisibility(View.VISIBLE);
									mRoundProgressBar
											.setVisibility(View.GONE);
									mDownloadspeedTextView
											.setVisibility(View.GONE);
								} else {
									mDownloadMediaEngine.channelCtrl(
											mDownloadChannelId, "play",
											jsonParams);
									// The video record and thumbnail are saved as soon as the
									// channel starts. A failed download later removes the record
									// through deletefile in changeViewHandler.
									mLocalVideoUtils.saveVideo(localVideo);
									mLocalVideoUtils.savePicture(localVideo,
											mThumbnail);
									// The 1500 ms period must match the 1.5 divisor in
									// downloadTimerTask's speed formula.
									mDownloadTimer = new Timer(true);
									mDownloadTimer.schedule(
											new downloadTimerTask(), 50, 1500);
								}
							} else {
								MLog.e("ret_alarm_trigger_get return "
										+ ret_playback.result);
								showToast(MResource.getStringValueByName(McldActivityVideoPlay.this, "download_failed"));

							}
						}
					}
				};
				if (isLocalDevOperation) {
					FragmentManageActivity.mAgent.mIsLocalDev = true;
					FragmentManageActivity.mAgent.playback(ctx_playback);
				} else {
					mApp.mAgent.playback(ctx_playback);
				}
			}
		});
	}

	/**
	 * Image and CSS files are written only when missing. index.htm and http_conf.xml are rewritten
	 * on every call because they hold this clip's serial, size, duration, date, token file name
	 * and the current phone IP.
	 */
	private void initWebElement() {
		// copy the png files from assets to the storage directory
		putImageFromAssetsToLocal(this, "button_ico.png");
		putImageFromAssetsToLocal(this, "download.png");
		putImageFromAssetsToLocal(this, "vimtag_download.png");
		// new html and css file
		File mobileCss = new File(storageDirectory + File.separator
				+ "mobile.css");
		File pcCss = new File(storageDirectory + File.separator + "pc.css");
		File vimtagMobileCss = new File(storageDirectory + File.separator
				+ "vimtag_mobile.css");
		File vimatgPcCss = new File(storageDirectory + File.separator
				+ "vimtag_pc.css");
		File htmFile = new File(storageDirectory + File.separator + "index.htm");
		File httpConf = new File(
				fileUtils.getStorageDirectory(mApp.CACHE_PATH)
						+ File.separator + "http_conf.xml");
		String mobileCssContent = "*{\n\tmargin: 0;\n\tpadding:0;\n}\n"
				+ "#main{\n\twidth:95%;\n\tmargin: 0 auto;\n\tmargin-top:40%;\n}\n"
				+ "#download_img{\n\twidth:6.5em;\n\tfloat:left;\n}\n"
				+ "#download_img img{\n\twidth:100%;\n}\n"
				+ "#download_info{\n\tfont-size: 1em;\n\tcolor:#666;\n\tline-height: 1.7em;\n}\n"
				+ "#info_id{\n\tfont-size: 1.5em;\n\tcolor:#000;\n}\n"
				+ "#download_button{\n\twidth:100%;\n\tbackground: #939393;\n\tborder-radius: 5px;\n\tfont-size: 1.5em;\n\tline-height: 2em;\n\tcolor:#fff;\n\tmargin-top:1em;\n\ttext-align: center;\n}";
		String pcCssContent = "*{\n\tmargin: 0;\n\tpadding:0;\n}\n"
				+ "#main{\n\twidth:620px;\n\tmargin: 0 auto;\n\tmargin-top:20%;\n\tborder: 1px solid #EFEFEF;\n  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n  box-shadow: #CFCDCD 4px 4px 10px;\n}\n"
				+ ".div_border {\n  border: 1px solid #EFEFEF;\n  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n  box-shadow: #CFCDCD 4px 4px 10px;\n}\n"
				+ "#download_img{\n\twidth:110px;\n\tfloat:left;\n\tmargin-top: 10px;\n}\n"
				+ "#download_img img{\n\twidth:100%;\n}\n"
				+ "#download_info{\n\tfont-size: 18px;\n\tcolor:#666;\n\tline-height: 30px;\n\tmargin-top: 10px;\n\tmargin-bottom: 10px;\n}\n"
				+ "#info_time{\n\tfloat:right;\n\tmargin-right:110px;\n}\n"
				+ "#info_id{\n\tfont-size: 30px;\n\tcolor:#000;\n}\n#info_date{\n\n}\n"
				+ "#info_size{\n\tmargin-top:20px;\n}\n"
				+ "#download_button{\n\twidth:150px;\n\tline-height: 40px;\n\tfont-size: 20px;\n\tcolor:#fff;\n\ttext-align: center;\n\tbackground: #939393;\n\tborder-radius: 5px;\n\tcursor:pointer;\n\tfloat:right;\n\tmargin-right:10px;\n\tmargin-top:-110px;\n\tzoom:1;\n}\n"
				+ "#buttom_ico{\n\twidth:8%;\n\tmargin-top:2px;\n}";
		String vimtagMobileCssContent = "*{\n\tmargin: 0;\n\tpadding:0;\n}\n"
				+ "#main{\n\twidth:95%;\n\tmargin: 0 auto;\n\tmargin-top:40%;\n}\n"
				+ "#download_img{\n\twidth:6.5em;\n\tfloat:left;\n}\n"
				+ "#download_img img{\n\twidth:100%;\n}\n"
				+ "#download_info{\n\tfont-size: 1em;\n\tcolor:#666;\n\tline-height: 1.7em;\n}\n"
				+ "#info_id{\n\tfont-size: 1.5em;\n\tcolor:#000;\n}\n"
				+ "#download_button{\n\twidth:100%;\n\tbackground: #00A6BA;\n\tborder-radius: 5px;\n\tfont-size: 1.5em;\n\tline-height: 2em;\n\tcolor:#fff;\n\tmargin-top:1em;\n\ttext-align: center;\n}";
		String vimatgPcCssContent = "*{\n\tmargin: 0;\n\tpadding:0;\n}\n"
				+ "#main{\n\twidth:620px;\n\tmargin: 0 auto;\n\tmargin-top:20%;\n\tborder: 1px solid #EFEFEF;\n  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n  box-shadow: #CFCDCD 4px 4px 10px;\n}\n"
				+ ".div_border {\n  border: 1px solid #EFEFEF;\n  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n  box-shadow: #CFCDCD 4px 4px 10px;\n}\n"
				+ "#download_img{\n\twidth:110px;\n\tfloat:left;\n\tmargin-top: 10px;\n}\n"
				+ "#download_img img{\n\twidth:100%;\n}\n"
				+ "#download_info{\n\tfont-size: 18px;\n\tcolor:#666;\n\tline-height: 30px;\n\tmargin-top: 10px;\n\tmargin-bottom: 10px;\n}\n"
				+ "#info_time{\n\tfloat:right;\n\tmargin-right:110px;\n}\n"
				+ "#info_id{\n\tfont-size: 30px;\n\tcolor:#000;\n}\n#info_date{\n\n}\n"
				+ "#info_size{\n\tmargin-top:20px;\n}\n"
				+ "#download_button{\n\twidth:150px;\n\tline-height: 40px;\n\tfont-size: 20px;\n\tcolor:#fff;\n\ttext-align: center;\n\tbackground: #00A6BA;\n\tborder-radius: 5px;\n\tcursor:pointer;\n\tfloat:right;\n\tmargin-right:10px;\n\tmargin-top:-110px;\n\tzoom:1;\n}\n"
				+ "#buttom_ico{\n\twidth:8%;\n\tmargin-top:2px;\n}";
		// fill in html content
		File file = new File(localDirectPath);
		// The size line stays empty when the mp4 has not been downloaded yet.
		String fileSizeFinal = "";
		if (file.exists()) {
			long fileSizeLong = file.length();
			fileSizeFinal = getLengthWithUnit(fileSizeLong);
		}
		mPhoneIP = getPhoneIp(this);
		// The page keeps the values in a data object, builds the markup in start() on load, and
		// drops pc_css for iPhone, iPad or Android user agents and mobile_css otherwise. Clicking
		// the visible button clicks a hidden anchor whose download name is serial_date.mp4.
		String htmContent = "<!doctype html><html lang=\"en\"><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=2.0\" /><title>download</title><link id=\"mobile_css\" rel=\"stylesheet\" href=\"mobile.css\"><link id=\"pc_css\" rel=\"stylesheet\" href=\"pc.css\">"
				+ "\t<script type=\"text/javascript\" >var data={\"info_id\":\""
				+ MResource.getStringValueByName(this, "mcs_id")
				+ "："
				+ mSerialNumber
				+ "\","
				+ "\"info_size\":\""
				+ MResource.getStringValueByName(this, "mcs_size")
				+ "："
				+ fileSizeFinal
				+ "\",\"info_time\":\""
				+ MResource.getStringValueByName(this, "mcs_video_duration")
				+ ": "
				+ mDuration
				+ "\","
				+ "\"info_date\":\""
				+ MResource.getStringValueByName(this, "mcs_time")
				+ "："
				+ mDate
				+ "\",\"download_text\":\""
				+ MResource.getStringValueByName(this, "mcs_download")
				+ "\","
				+ "\"download_url\":\"http://"
				+ mPhoneIP
				+ ":7080/"
				+ mTokenString
				+ mImageToken
				+ ".mp4"
				+ "\",\"download_name\":\""
				+ mSerialNumber
				+ "_"
				+ mDate
				+ ".mp4"
				+ "\" };"
				+ "function start(){var m_userAgent = navigator.userAgent;"
				+ "document.getElementById(\"main\").innerHTML="
				+ "\"<div id='download_img'>\"+\"\t<img src='download.png'>\"+\"</div>\"+\"<div "
				+ "id='download_info'>\"+\"\t<div id='info_id'>\"+data[\"info_id\"]+\"</div>\""
				+ "+\"\t<div id='info_size'>\"+data[\"info_size\"]+\"</div>\""
				+ "+\"\t<div id='info_time'>\"+data[\"info_time\"]+\"</div>\""
				+ "+\"\t<div"
				+ " id='info_date'>\"+data[\"info_date\"]+\"</div>\""
				+ "+\"</div>\"" + "+\"<div id='download_button'>\""
				+ "+\"    <img id='buttom_ico' src='button_ico.png'>\""
				+ "+\"    <span id" + "='download_text'>\"+data[\"download_text\"]+\"</span>\""
				+ "+\"  </div>\""
				+ "+\"<a id='download_a' href='\"+data[\"download_url\"]+\"' download='\"+data[\"download_name\"]+\"' style="
				+ "'visibility: hidden;'></a>"
				+ "\";if (m_userAgent.indexOf('iPhone') > -1 || m_userAgent.indexOf('iPad') > -1 || m_userAgent.indexOf('Android') > -1){"
				+ "document.getElementsByTagName"
				+ "('head')[0].removeChild(document.getElementById(\"pc_css\"));}else{document.getElementsByTagName('head')[0].removeChild(document.getElementById(\"mobile_css\"));}"
				+ "document.getElementById(\"download_button\").onclick = function(){"
				+ "document.getElementById(\"download_a\").click();}}</script></head><body onload=\"start()\">"
				+ "<div id=\"main\">"
				+ "</div></body></html>";
		// Listens on all interfaces on port 7080 and maps the root path to storageDirectory. This
		// port must match the one in the HTML and in the dialog text.
		String httpConfContent = "<http_conf><addr><ip>0.0.0.0</ip><port>7080</port></addr><vhosts><mapping><vpath>/</vpath><local_path>"
				+ storageDirectory
				+ "</local_path><cid></cid><msg_type></msg_type></mapping></vhosts></http_conf>";
		createCssFile(mobileCss, mobileCssContent);
		createCssFile(pcCss, pcCssContent);
		createCssFile(vimtagMobileCss, vimtagMobileCssContent);
		createCssFile(vimatgPcCss, vimatgPcCssContent);
		createTxtFile(htmFile, htmContent);
		createTxtFile(httpConf, httpConfContent);
	}

	/**
	 * Copies an asset once, by decoding it to a Bitmap and re-encoding it as PNG at quality 100.
	 * It returns false only when the existence check or the IO throws, and true when the file
	 * already existed or the copy finished.
	 */
	public boolean putImageFromAssetsToLocal(Context context, String fileName) {
		boolean isSuccess = false;
		String path = storageDirectory;
		File file = new File(path + File.separator + fileName);
		boolean fileIsExists = false;
		try {
			fileIsExists = file.exists();
		} catch (Exception e) {
			return isSuccess;
		}
		if (!fileIsExists) {
			AssetManager assetManager = context.getAssets();
			try {
				InputStream is = assetManager.open(fileName);
				Bitmap image = BitmapFactory.decodeStream(is);
				FileOutputStream out = new FileOutputStream(path
						+ File.separator + fileName);
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				is.close();
			} catch (IOException e) {
				return isSuccess;
			}
		}
		return true;
	}

	/**
	 * Existing files are left alone, so edits to the content strings reach only fresh installs or
	 * deleted files. On a new file, length() is 0, so the seek writes from the start.
	 */
	private boolean createCssFile(File file, String content) {
		boolean isSuccess = false;
		boolean fileIsExists = false;
		try {
			fileIsExists = file.exists();
		} catch (Exception e) {
			return isSuccess;
		}
		if (!fileIsExists) {
			try {
				file.createNewFile();
				RandomAccessFile htmFileRaf = new RandomAccessFile(file, "rwd");
				htmFileRaf.seek(file.length());
				htmFileRaf.write(content.getBytes());
				htmFileRaf.close();
			} catch (FileNotFoundException e) {
				return isSuccess;
			} catch (IOException e) {
				return isSuccess;
			}
		}
		return true;
	}

	/**
	 * Deleting first means the file always holds exactly the new content and never appended text.
	 * It returns true only after the write and close succeed.
	 */
	private boolean createTxtFile(File htmFile, String htmContent) {
		boolean isSuccess = false;
		try {
			if (htmFile.exists()) {
				htmFile.delete();
			}
			htmFile.createNewFile();
		} catch (IOException e) {
			return isSuccess;
		}
		try {
			RandomAccessFile htmFileRaf = new RandomAccessFile(htmFile, "rwd");
			htmFileRaf.seek(htmFile.length());
			htmFileRaf.write(htmContent.getBytes());
			htmFileRaf.close();
			isSuccess = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return isSuccess;
	}

	/**
	 * Uses binary thresholds with two decimals. 500 gives "500.00B", 1536 gives "1.50K" and
	 * 5242880 gives "5.00M". Values below 1 lose the leading zero under "#.00".
	 */
	@SuppressLint("DefaultLocale") private String getLengthWithUnit(long fileSize) {
		String fileSizeString = "";
		DecimalFormat df = new DecimalFormat("#.00");
		if (fileSize < 1024) {
			fileSizeString = df.format((double) fileSize) + "B";
		} else if (fileSize < 1048576) {
			fileSizeString = df.format((double) fileSize / 1024) + "K";
		} else if (fileSize < 1073741824) {
			fileSizeString = df.format((double) fileSize / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileSize / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * The result is written into the share page and the dialog, so it must be the address other
	 * Wi-Fi devices can reach.
	 */
	public String getPhoneIp(Context context) {
		int ipAddress = 0;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// the address stays 0.0.0.0 while wifi is off
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			ipAddress = wifiInfo.getIpAddress();
		}
		String ip = int2ip(ipAddress);
		return ip;
	}

	@SuppressLint("DefaultLocale") public String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	private int dptopx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;

		// Rounds to the nearest pixel. At density 2.0, 244 dp gives 488.5 and then 488.
		return (int) (dp * scale + 0.5f);
	}

	private MyShareThread serverThread;

	/**
	 * The dialog cannot be cancelled, so its close icon is the only way to stop the share server
	 * from it. The window size and content are set after show(), once the dialog window exists.
	 */
	private void showCustomDialog() {
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);

		LayoutInflater inflater = LayoutInflater.from(this);
		View rootView = inflater.inflate(
				MResource.getLayoutIdByName(McldActivityVideoPlay.this,
						"share_dialog"), null);
		TextView content = (TextView) rootView.findViewById(MResource
				.getViewIdByName(this, "content"));
		ImageView close_share = (ImageView) rootView.findViewById(MResource
				.getViewIdByName(this, "close_share"));
		String tipContent = MResource.getStringValueByName(this,
				"mcs_share_prompt_start")
				+ "http://"
				+ mPhoneIP
				+ ":7080"
				+ MResource.getStringValueByName(this, "mcs_share_prompt_end");
		content.setText(tipContent);
		close_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the loop flag first so MyShareThread exits after its current http_wait.
				// The handle is reset to 1 only when http_destroy reports 0.
				runServer = false;
				int returnCode = mApp.mAgent.mMEncrypt
						.http_destroy(createHttpReturn);
				if (returnCode == 0) createHttpReturn = 1;
				serverThread.interrupt();
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.getWindow().setLayout(dptopx(this, 244), dptopx(this, 270));
		dialog.getWindow().setContentView(rootView);
	}

	/**
	 * Runs every 1.5 s on the download timer thread. It turns channel stats into a speed string
	 * and a percentage and posts view changes to changeViewHandler with what 0 for done, 1 for
	 * progress and 2 for failure.
	 */
	public class downloadTimerTask extends TimerTask {

		int readytimes = 0, starttimes = 0;
		float startpercent = 0;
		long mTotalBytes = 0;
		Message msg = null;
		MediaEngineEvent mediaEngineEvent = null;

		@Override
		public void run() {
			mediaEngineEvent = mDownloadMediaEngine.channelCtrl(
					mDownloadChannelId, "query", "{}");
			try {
				if (null != mediaEngineEvent) {
					if (mediaEngineEvent.data == null)
						return;
					JSONObject jsonObject = new JSONObject(mediaEngineEvent.data);
					String downloadTime = jsonObject.getString("played_duration");
					long total_bytes = jsonObject.optLong("total_bytes");
					long is_p2p = jsonObject.optLong("p2ping");
					String unit = (is_p2p > 0) ? "kB" : "KB";
					long kbps = 0;
					if (total_bytes >= mTotalBytes) {
						// The byte difference covers one 1.5 s period. A difference of 153600
						// gives 150 KB and then 100 per second.
						kbps = (long) ((total_bytes - mTotalBytes) / 1024 / 1.5);
					}
					mDownloadSpeed = kbps + unit;
					mTotalBytes = total_bytes;
					// The percentage is played_duration over the clip duration. At 30 of 120
					// seconds it is 25.
					mProgressCount = (int) (Float.parseFloat(downloadTime)
							/ Float.parseFloat(localVideo.duration) * 100);
					startpercent = Float.parseFloat(downloadTime)
							/ Float.parseFloat(localVideo.duration) * 100;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (mProgressCount < 100) {
				// give up when the download has not started after several queries
				if (startpercent == 0) {
					starttimes++;
					if (starttimes > 5) {
						this.cancel();
						msg = changeViewHandler.obtainMessage();
						msg.what = 2;
						changeViewHandler.sendMessage(msg);
					}
				}
				if (mProgressCount < 99) {
					msg = changeViewHandler.obtainMessage();
					msg.what = 1;
					changeViewHandler.sendMessage(msg);
				} else if (readytimes < 3) {
					readytimes++;
				} else {
					msg = changeViewHandler.obtainMessage();
					msg.what = 0;
					changeViewHandler.sendMessage(msg);
					this.cancel();
				}
			} else {
				msg = changeViewHandler.obtainMessage();
				msg.what = 0;
				changeViewHandler.sendMessage(msg);
				this.cancel();
			}
		}
	}

	Handler changeViewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows the success button and frees the download channel once the file is complete.
			case 0:// finished
				mRoundProgressBar.setVisibility(View.GONE);
				mStartPlay.setVisibility(View.VISIBLE);
				mDownSuccessButton.setVisibility(View.VISIBLE);
				mDownloadspeedTextView.setVisibility(View.GONE);
				closeChannelID();
				break;
			case 1:// in progress
				mRoundProgressBar.setProgress(mProgressCount);
				mDownloadspeedTextView.setText(mDownloadSpeed);
				break;
			case 2:// failed
				mDownload.setVisibility(View.VISIBLE);
				mRoundProgressBar.setVisibility(View.GONE);
				mStartPlay.setVisibility(View.VISIBLE);
				mDownloadspeedTextView.setVisibility(View.GONE);
				// delete the interrupted file
				mLocalVideoUtils.deletefile(localVideo);
				// Frees the download channel so the engine stops writing the removed file.
				closeChannelID();
                showToast(getString(MResource.getStringIdByName(McldActivityVideoPlay.this,"mcs_fail")));
				break;
			}
		}
	};

	/**
	 * The buffer timer is cancelled before the play channel is destroyed, so no poll queries a
	 * destroyed channel. The download channel is closed before its engine is destroyed.
	 */
	@Override
	public void onDestroy()
	{
		if (mPlayBufferTimer != null) {
			mPlayBufferTimer.cancel();
			mPlayBufferTimer = null;
		}
		mMediaEngine.channelDestroy(mChannelId);
		mMediaEngine.destroy();
		// mDownloadTimer is only created after a download click, which is what mIsdownload
		// records.
		if (mIsdownload) {
			if (mDownloadTimer != null) {
				mDownloadTimer.cancel();
				mDownloadTimer = null;
			}
		}
		closeChannelID();
		mDownloadMediaEngine.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Hides the start button and thumbnail and schedules the menu auto-hide. A local clip
		// opens a channel at once with position fixed to "fit", and a remote clip first asks the
		// agent for a URL and continues in mAgentPlayHandler.
		if (v == mStartPlay) {
			mStartPlay.setVisibility(View.GONE);
			mThumbImage.setVisibility(View.GONE);
			mHandler.postDelayed(mRunnableMenuHide, MENU_TIMEOUT);
			if (mIsLocalVideo) {
				mShare.setVisibility(View.GONE);
				String jsonParamsPlayBackLocalFile = "{pic:{position:'"
						+ "fit"
						+ "'},"
						+ "src:["
						+ "{url:'file://"
						+ localDirectPath
						+ "' "
						+ "}"
						+ "],"
						+ " dst:[{url:'data:/',thread:'istream'}],"
						+ " trans:[{flow_ctrl:'delay', thread:'istream'}],"
						+ "thread:'istream',"
						+ " delay:{buf:{min:"
						+ mApp.GetParam("butter_time")
						+ "}},"
						+ " speaker:{mute:"
						+ (((Boolean) mApp.GetParam("speaker")) ? 0 : 1)
						+ "}" + "}";
				mChannelId = mMediaEngine.channelCreate(
						McldActivityVideoPlay.this, jsonParamsPlayBackLocalFile);
				mMediaEngine.channelCtrl(mChannelId, "play",
						jsonParamsPlayBackLocalFile);
			} else {
				displayProgressDialog();
				mcld_ctx_playback ctx_playback = new mcld_ctx_playback();
				ctx_playback.sn = mSerialNumber;
				ctx_playback.token = mTokenString;
				ctx_playback.handler = mAgentPlayHandler;
				String mProto = (String) mApp.GetParam("proto");
				// An empty proto parameter falls back to rtdp.
				if (mProto.length()==0)
					mProto = "rtdp";
				ctx_playback.protocol = mProto;
				if (isLocalDevOperation) {
					FragmentManageActivity.mAgent.mIsLocalDev = true;
					FragmentManageActivity.mAgent.playback(ctx_playback);
				} else {
					mApp.mAgent.playback(ctx_playback);
				}
			}
		}
	}

	/**
	 * Resetting the id to 0 lets changeViewHandler and onDestroy both call this without destroying
	 * the same channel twice.
	 */
	public void closeChannelID() {
		if (mDownloadChannelId != 0) {
			mDownloadMediaEngine.channelDestroy(mDownloadChannelId);
			mDownloadChannelId = 0;
		}
	}

	private boolean mSpeakerOn = false;

	View.OnTouchListener mOnTouchListenerLayoutAll = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			MLog.i("Layout touch action:" + event.getAction());
			// In lux style with a local clip, taps do not toggle the menu, which onCreate already
			// hid.
			if (!mStyleLux || getIntent().getIntExtra("Tag", 0) != 1) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mStartX = event.getRawX();
					break;
				case MotionEvent.ACTION_UP:
					float mLastX = event.getRawX();
					// Only a touch that ends at the same raw X as it began counts as a tap. Any
					// horizontal drag leaves the menu as it is.
					if (mLastX == mStartX) {
						if (mRelativeLayoutMenu.getVisibility() == View.GONE) {
							mRelativeLayoutMenu.setVisibility(View.VISIBLE);
							isShowStaus(true);
						} else {
							mRelativeLayoutMenu.setVisibility(View.GONE);
							isShowStaus(false);
						}
						if (mLayoutVoice.getVisibility() == View.GONE) {
							mLayoutVoice.setVisibility(View.VISIBLE);
						} else
							mLayoutVoice.setVisibility(View.GONE);
					}
					break;
				}
			}
			return true;
		}
	};

	OnCheckedChangeListener mOnCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if (v == mCheckBoxSpeaker) {
				// Stores the choice in the app parameters so the next playback JSON uses it. mute
				// is the inverse of the checkbox: on gives 0.
				mSpeakerOn = isChecked;
				mApp.SetParam("speaker", mSpeakerOn);
				String jsonParams = "{value:" + (mSpeakerOn ? 0 : 1) + "}";
				mMediaEngine.channelCtrl(mChannelId, "speaker.mute",
						jsonParams);
			}
		}
	};

	final Runnable mRunnableMenuHide = new Runnable() {
		@Override
		public void run() {
			mRelativeLayoutMenu.setVisibility(View.GONE);
			isShowStaus(false);
			mLayoutVoice.setVisibility(View.GONE);
			// Clears any other queued copy of this runnable, so one hide runs per schedule.
			mHandler.removeCallbacks(mRunnableMenuHide);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
		// Portrait clears the fullscreen flag and brings the status bar back only when the menu is
		// showing. Landscape sets fullscreen and hides it.
		if (orientation == newConfig.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(lp);
			if (mRelativeLayoutMenu.getVisibility() == View.VISIBLE) {
				isShowStaus(true);
			}
		} else if (orientation == newConfig.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			isShowStaus(false);
		}
	}

	/**
	 * Raw X of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
	 */
	private float mStartX;

	/**
	 * Serves share requests by calling http_wait on the current handle with 10 until runServer is
	 * cleared.
	 */
	class MyShareThread extends Thread {
		@Override public void run() {
			super.run();
			while (runServer) {
				mApp.mAgent.mMEncrypt.http_wait(createHttpReturn, 10);
			}
		}
	}
	/**
	 * Returns the UI to its idle state after a completed download, with both the start and
	 * download buttons available again.
	 */
	OnClickListener mSuccessDownloadButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mDownload.setVisibility(View.VISIBLE);
			mStartPlay.setVisibility(View.VISIBLE);
			mDownSuccessButton.setVisibility(View.GONE);
			mDownloadspeedTextView.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private boolean mIsdownload = false;
	private boolean mIsPlay = false;
	/**
	 * Written by downloadTimerTask on the timer thread and read by changeViewHandler on the main
	 * thread, like mDownloadSpeed.
	 */
	private int mProgressCount = 0;
	private String mDownloadSpeed = "";
	private String mPlayBuferSpeed = "";
	private boolean mBoxVideo = false;
	private boolean mIsLocalVideo = false;
	/**
	 * Set by initWebElement from the Wi-Fi address and reused in the share dialog text.
	 */
	private String mPhoneIP = null;
	/**
	 * 1 means no HTTP server handle exists. Otherwise it holds the value from http_create and is
	 * passed to http_wait and http_destroy.
	 */
	private int createHttpReturn = 1;
	private String httpConfPath;
	private boolean runServer = true;
}
