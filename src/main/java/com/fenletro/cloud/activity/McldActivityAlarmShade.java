/*
 * Shows a device's live video behind a 9 by 16 grid of cells, lets the user mark cells by tapping
 * or dragging, and sends changed grid rows to the device as an alarm mask. onCreate loads the
 * starting marks from the intent, copies them into a baseline, opens the media engine and asks the
 * agent to play the stream. Its handler then creates a playback channel from the returned url.
 * Touch events edit mTag. Apply compares mTag with the baseline mPrimeTag and passes only the
 * differing rows to maskSet.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_mask_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_mask_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_play;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.HashMap;
import java.util.Map;

public class McldActivityAlarmShade extends McldActivity implements
		View.OnClickListener {
	Button mCancelButton;
	Button mApplyButton;
	Button mClearButton;
	/**
	 * Cell views indexed [row][column], looked up by the resource names "view" + row + (column +
	 * 1).
	 */
	View mViews[][] = new View[9][16];
	float mMaxX, mMaxY;
	float mViewX, mViewY;
	/**
	 * Cells already handled during the current drag, so a cell flips at most once per gesture;
	 * cleared on ACTION_UP.
	 */
	boolean mDisableView[][] = new boolean[9][16];
	/**
	 * Current mark per cell, 1 for marked and 0 for unmarked; mPrimeTag holds the values last
	 * sent, as the baseline for Apply.
	 */
	int mTag[][] = new int[9][16];
	int mPrimeTag[][] = new int[9][16];
	float mXDown, mYDown;
	float mXUp, mYUp;
	int mStartx = 0, mStarty = 0;
	/**
	 * Mark of the cell where the gesture started; it decides whether a drag marks (0) or unmarks
	 * (1) cells.
	 */
	Integer mStatus = null;
	private MediaEngine mMediaEngine = null;
	private int mChannelIdPub = 0;
	private int mChannelIdPlay = 0;
	private boolean mPubStopFlag = false;
	private boolean mPlayStopFlag = false;
	private boolean iFullScreen;
	private String iPosition;
	MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			if (evt.type.equals("close")) {
				// Events for channels other than the two tracked ids are logged by their numeric
				// id.
				String iChlName = "" + evt.chl.id;
				if (evt.chl.id == mChannelIdPub) {
					iChlName = "pub";
					if (mPubStopFlag == false) {
					}
				} else if (evt.chl.id == mChannelIdPlay) {
					iChlName = "play";
					if (mPlayStopFlag == false) {
					}
				}
				MLog.i("channel(" + iChlName + ") destroy");
			} else if (evt.type.equals("license")) {
				if (evt.code.equals("license.invalid")) {
					showToast("Invalid mme license");
				}
			}
			return 0;
		}
	};
	private String mSerialNumber = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_manage_alarm_shade"));

		mSerialNumber = getIntent().getStringExtra("sn");
		Bundle arg = getIntent().getExtras();
		if (arg != null) {
			for (int i = 0; i < 9; i++) {
				// Each row arrives as an int array under the key "0" to "8"; a missing row stays
				// all zero.
				if (arg.getIntArray("" + i) != null) {
					mTag[i] = arg.getIntArray("" + i);
				}
			}
		}
		// The baseline starts equal to the loaded marks, so an Apply with no edits sends an empty
		// map.
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 16; j++) {
				mPrimeTag[i][j] = mTag[i][j];
			}
		}

		initView();

		iFullScreen = (boolean) mApp.GetParam("fullscreen");
		iPosition = iFullScreen ? "fit" : "center";

		mMediaEngine = (MediaEngine) findViewById(MResource.getViewIdByName(this, "media_engine"));

		// A zero return from create means the engine did not start, so playback is skipped and no
		// callback is added.
		if (mMediaEngine.create("{key:'"
				+ getString(MResource.getStringIdByName(this, "mcs_mme_key"))
				+ "', canvas:{fps:" + mApp.GetParam("fps") + "}}", iPosition) == 0) {
			showToast("invalid licence key");
			return;
		}
		mMediaEngine.addCallback(mMediaEngineCallback);

		displayProgressDialog();
		playVideo();
	}

	private void initView() {
		mCancelButton = (Button) findViewById(MResource.getViewIdByName(this, "cancel_button"));
		mApplyButton = (Button) findViewById(MResource.getViewIdByName(this, "apply_button"));
		mClearButton = (Button) findViewById(MResource.getViewIdByName(this, "clear_button"));
		mCancelButton.setOnClickListener(this);
		mClearButton.setOnClickListener(this);
		mApplyButton.setOnClickListener(this);
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 16; j++) {
				mViews[i][j] = findViewById(MResource.getViewIdByName(this,
						"view" + i + (j + 1)));
			}
		}
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 16; j++) {
				if (mTag[i][j] == 1) {
					mViews[i][j].setBackgroundResource(MResource
							.getDrawableIdByName(this, "outlinear_enable"));
				}
			}
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mMaxY = dm.heightPixels;
		mMaxX = dm.widthPixels;
		// The 40 dp converted to pixels is taken off the screen height before it is split into
		// nine rows, e.g. 1920 px at density 3 gives 1920 - 120 = 1800, so 200 px per row; width
		// 1080 gives 67.5 px per column.
		float SCALE=getResources().getDisplayMetrics().density;
		float valueDips=40;
		int valuePixels=(int) (valueDips*SCALE+0.5f);
		mViewY = (mMaxY - valuePixels) / 9;
		mViewX = mMaxX / 16;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mYDown = event.getY();
			mXDown = event.getX();
			int startLocation[] = getViewLocation(mXDown, mYDown);
			mStarty = startLocation[1];
			mStartx = startLocation[0];
			mStatus = mTag[startLocation[1]][startLocation[0]];
			if (mStatus == null) {
				mStatus = 0;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			float flingX = event.getX();
			float flingY = event.getY();
			int view[] = getViewLocation(flingX, flingY);
			int startx, stopx;
			int starty, stopy;
			// startx and starty end up as the larger index and stopx and stopy as the smaller, so
			// the loops below cover the rectangle between the start cell and the current cell in
			// any drag direction.
			if (mStartx > view[0]) {
				startx = mStartx;
				stopx = view[0];
			} else {
				startx = view[0];
				stopx = mStartx;
			}
			if (mStarty > view[1]) {
				starty = mStarty;
				stopy = view[1];
			} else {
				starty = view[1];
				stopy = mStarty;
			}
			for (int i = stopy; i <= starty; i++) {
				for (int j = stopx; j <= startx; j++) {
					if (!mDisableView[i][j]) {
						// Only cells that match the start cell's mark are flipped, so a drag that
						// began on an unmarked cell marks cells and never unmarks them.
						if (mTag[i][j] == 0 && mStatus == 0) {
							mViews[i][j].setBackgroundResource(MResource
									.getDrawableIdByName(this,
											"outlinear_enable"));
							mTag[i][j] = 1;
						} else if (mTag[i][j] == 1 && mStatus == 1) {
							mViews[i][j].setBackgroundResource(MResource
									.getDrawableIdByName(this, "outlinear"));
							mTag[i][j] = 0;
						}
						mDisableView[i][j] = true;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mYUp = event.getY();
			mXUp = event.getX();
			// A release at exactly the press coordinates counts as a tap and flips that one cell.
			if (mYDown == mYUp && mXDown == mXUp) {
				int[] ints = getViewLocation(mXUp, mYUp);
				if (mTag[ints[1]][ints[0]] == 0) {
					mViews[ints[1]][ints[0]].setBackgroundResource(MResource
							.getDrawableIdByName(this, "outlinear_enable"));
					mTag[ints[1]][ints[0]] = 1;
				} else if (mTag[ints[1]][ints[0]] == 1) {
					mViews[ints[1]][ints[0]].setBackgroundResource(MResource
							.getDrawableIdByName(this, "outlinear"));
					mTag[ints[1]][ints[0]] = 0;
				}
			}
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 16; j++) {
					mDisableView[i][j] = false;
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	public int[] getViewLocation(float x, float y) {
		int location[] = new int[2];
		// Coordinates map to a cell by dividing by the cell size, e.g. x = 700 with 67.5 px
		// columns gives 10; indexes above the last row or column are clamped to it.
		location[0] = (int) (x / mViewX);
		location[1] = (int) (y / mViewY);
		if (location[0] > 15) {
			location[0] = 15;
		}
		if (location[1] > 8) {
			location[1] = 8;
		}
		return location;
	}

	Handler mAgentPlayHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();

			mcld_ret_play ret_play = (mcld_ret_play) msg.obj;
			// A null result means the agent returned a stream url; a non-null result is turned
			// into an error toast.
			if (ret_play.result == null) {
				String jsonString = null;

				// The speaker mute flag is 0 when the "speaker" setting is true and 1 otherwise.
				jsonString = new StringBuilder()
						.append("{")
						.append("pic:{position:'")
						.append(iPosition)
						.append("'")
						.append("},")
						.append("src:[")
						.append("{")
						.append("url:'")
						.append(ret_play.url)
						.append("'")
						.append("}")
						.append("], dst:[{url:'data:/',thread:'istream'}],trans:[{flow_ctrl:'jitter',"
								+ " thread:'istream'}],")
						.append("thread:'istream', jitter:{max:")
						.append(mApp.GetParam("butter_time"))
						.append("}")
						.append(", speaker:{mute:")
						.append(((boolean) mApp.GetParam("speaker")) ? 0 : 1)
						.append("}").append("}").toString();
				mChannelIdPlay = mMediaEngine.channelCreate(
						McldActivityAlarmShade.this, jsonString);
				// A channel id of zero or less means the channel was not created.
				if (mChannelIdPlay <= 0) {
					showToast("play video failed, please check network");
				}
			} else {
				showToast(ErrorUtils.getError(McldActivityAlarmShade.this,
						ret_play.result));
			}
		};
	};

	/* start play video */
	private void playVideo() {
		mcld_ctx_play ctx_play = new mcld_ctx_play();

		String mProto = (String) mApp.GetParam("proto");
		// An empty "proto" setting falls back to "rtdp", and an "auto" profile token is replaced
		// with "d1".
		if (mProto.length() == 0) {
			mProto = "rtdp";
		}
		ctx_play.sn = mSerialNumber;

		if (mApp.GetParam("profile_token").equals("auto")) {
			ctx_play.token = "d1";
		} else {
			ctx_play.token = (String) mApp.GetParam("profile_token");
		}
		ctx_play.protocol = mProto;
		ctx_play.handler = mAgentPlayHandler;
		mApp.mAgent.play(ctx_play, null);
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The activity closes whenever it leaves the foreground, which in turn tears down the
		// stream in onDestroy.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Setting the flag before destroying the channel marks the resulting close event as an
		// expected stop.
		mPlayStopFlag = true;
		mMediaEngine.channelDestroy(mChannelIdPlay);
		mMediaEngine.destroy();
		dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		if (v == mCancelButton) {
			finish();
		}
		// Clear resets marks and backgrounds but not the baseline, so a later Apply sends every
		// row that had marks.
		if (v == mClearButton) {

			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 16; j++) {
					mTag[i][j] = 0;
					mViews[i][j].setBackgroundResource(MResource
							.getDrawableIdByName(this, "outlinear"));
				}
			}
		}
		if (v == mApplyButton) {
			displayProgressDialog();
			Map<Integer, int[]> views = new HashMap<Integer, int[]>();
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 16; j++) {
					// A row is added once, whole, at its first differing cell; the map holds a
					// reference to the mTag row.
					if (mTag[i][j] != mPrimeTag[i][j]) {
						views.put(i, mTag[i]);
						break;
					}
				}
			}
			// The baseline is updated before any reply arrives; rows that fail are flagged again
			// in the maskSet handler.
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 16; j++) {
					mPrimeTag[i][j] = mTag[i][j];
				}
			}
			// More than seven changed rows are split into two requests: the first six keys in the
			// map's key order go into view1 and the rest stay in views. For example, eight changed
			// rows give a request of two rows and then one of six.
			if (views.size() > 7) {
				Map<Integer, int[]> view1 = new HashMap<Integer, int[]>();
				Object[] key = views.keySet().toArray();
				for (int i = 0; i < key.length; i++) {
					if (i <= 5) {
						view1.put((Integer) key[i], views.get(key[i]));
						views.remove(key[i]);
					}
				}
				maskSet(views);
				maskSet(view1);
			} else {
				maskSet(views);
			}
		}
	}

	/**
	 * Each call sends one request with masking enabled; its handler closes the progress dialog and
	 * reports success or the error text.
	 */
	private void maskSet(final Map<Integer, int[]> views) {
		mcld_ctx_alarm_mask_set ctx_alarm_mask_set = new mcld_ctx_alarm_mask_set();
		ctx_alarm_mask_set.sn = mSerialNumber;
		ctx_alarm_mask_set.enable = 1;
		ctx_alarm_mask_set.views = views;
		ctx_alarm_mask_set.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissProgressDialog();
				mcld_ret_alarm_mask_set ret_alarm_mask_set = (mcld_ret_alarm_mask_set) msg.obj;
				if (ret_alarm_mask_set.result == null) {
					showToast(
							true,
							MResource.getStringValueByName(
									McldActivityAlarmShade.this,
									"mcs_set_successfully"));
				} else {
					// Rows not stored on the device are marked as differing from the baseline so
					// the next apply sends them again.
					for (Integer row : views.keySet()) {
						mPrimeTag[row][0] = -1;
					}
					showToast(ErrorUtils.getError(
							McldActivityAlarmShade.this,
							ret_alarm_mask_set.result));
				}
			}
		};

		mApp.mAgent.alarm_mask_set(ctx_alarm_mask_set);
	}
}
