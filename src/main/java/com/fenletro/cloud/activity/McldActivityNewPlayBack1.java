/*
 * Plays back a device's recorded video, picked from a seven-day strip (WeekView) and a zoomable
 * time axis (TimeAxisView) that are kept in step with each other. Startup asks the agent for the
 * dates that hold recordings, then for the segment list of a three-day window around mStartTime,
 * and caches the segments per day in mExistDaysData. When either view stops scrolling, its pixel
 * offset is turned into a millisecond position and the nearby segment is played through a
 * MediaEngine channel. A timer task polls that channel once a second for the download speed, and a
 * delayed runnable hides the controls when the screen is idle.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldCallGetPic;
import com.fenletro.cloud.adapter.PlayAlarmAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_date_infos;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play_segs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_playback;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_playback;
import com.fenletro.cloud.custom.view.HorizonScrollView;
import com.fenletro.cloud.custom.view.HorizontalListView;
import com.fenletro.cloud.custom.view.TimeAxisView;
import com.fenletro.cloud.custom.view.WeekView;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class McldActivityNewPlayBack1 extends McldActivity implements View.OnClickListener{
	
	/**
	 * Main-thread handler used only to post and cancel mRunnableMenuHide.
	 */
	final Handler mHandler = new Handler();
	int mChooseWeek = 0;
	WeekView mWeekView;
	TimeAxisView mTimeAxisView;// 时间轴
	RelativeLayout mRelativeLayoutAll;
	View mCursorView;
	float SCALE;
	/**
	 * Screen width in pixels. One axis screen spans a day, an hour or five minutes depending on
	 * mTime_status, and one WeekView day is mMaxX / 7 wide.
	 */
	float mMaxX = 0;
	Button mButtonTimeChoose;
	/**
	 * Millisecond position under the cursor, recomputed from view offsets on each scroll event.
	 */
	long mPosition;
	/**
	 * Local midnight, in milliseconds, of the day both views treat as current; offsets left of
	 * that day map to mStartTime - DAYTOMILL and offsets right of it to mStartTime + DAYTOMILL.
	 */
	long mStartTime;
	/**
	 * Which view drives day changes: 0 while the week strip was last dragged, 1 while the time
	 * axis was; each day-change listener acts only in its own state.
	 */
	int mScrollState = 0;
	List<mcld_cls_segs> mAlarm_segs = new ArrayList<mcld_cls_segs>();
	/**
	 * Segment lists keyed by day-start milliseconds. An entry is written only when its key is
	 * absent, so the first answer for a day is kept, and days with no recordings get an empty
	 * list.
	 */
	Map<Long, List<mcld_cls_segs>> mExistDaysData = new HashMap<Long, List<mcld_cls_segs>>();
	/**
	 * mStartTime at the moment of the last segment request; getSegsInfos compares against it to
	 * skip a repeat fetch for the same day.
	 */
	long mCurrentStartTime;
	TextView mCurrentTimeTextView;// 标记指示时间
	int[] mHoursSegsStart = new int[24];
	int[] mHoursSegsEnd = new int[24];
	int mMovedCount = 0;
	/**
	 * True until the first segment reply has positioned both views at the latest recording.
	 */
	boolean mFirstGet = true;
	/**
	 * Set in onDestroy so a late playback reply does not schedule a new PlayTask on the cancelled
	 * timer.
	 */
	boolean mReturn = false;
	float chooseX = 0.0f;
	float oldDist = 0f;
	float newDist = 0f;
	/**
	 * One day and one hour in milliseconds.
	 */
	static final long DAYTOMILL = 86400000;
	static final int HOURTOMILL = 3600000;
	Button mButtonPullup;
	int mChooseItem = 0;
	LinearLayout mLayoutAlarm;
	HorizontalListView mAlarmHorizontalListView;
	HorizonScrollView malarmHorizonScrollView;
	ProgressBar mProgressBar;
	Thread mThread;
	mcld_cls_segs[] cls_segs;
	mcld_ctx_play_segs_get ctx_play_segs_get;
	mcld_cls_segs[] mSegsCache;
	RelativeLayout mRelativeLayoutAxis;
	PlayAlarmAdapter mPlayAlarmAdapter;
	float mDownX, mDownY;
	float mUpX, mUpY;
	Calendar calendar;
	/**
	 * Days reported by the dates request, each as date * 1000 + 600000, that is, seconds turned
	 * into milliseconds plus ten minutes.
	 */
	long[] mDatesExist;
	PlayTask mPlayTask;
	/**
	 * Holds 1 when the alarm layout was visible at the moment the menu was hidden, so that showing
	 * the menu again restores it.
	 */
	int alarm_exist = 0;// 告警是否存在
	/**
	 * Zoom level of the time axis: 1 shows a day per screen ("24H"), 2 an hour ("1H") and 4 five
	 * minutes ("5M"), as the time button labels show.
	 */
	int mTime_status = 1;

	float mScrollX;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initLocalData();
		setContentView(MResource.getLayoutIdByName(this, "activity_new_playback1"));
		setActivityBackEvent();
		mRelativeLayoutAll = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "relative_all"));
		mRelativeLayoutAxis = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_axis"));		
		mWeekView = (WeekView) findViewById(MResource.getViewIdByName(this, "view_weeks"));
		mWeekView.setOnSrollListener(mOnWeekScrollListener);
		mWeekView.setOnWeekChangeListener(mOnWeekChangeListener);
		mTimeAxisView = (TimeAxisView) findViewById(MResource.getViewIdByName(this, "time_axis_view"));
		mTimeAxisView.setOnSrollListener(mOnTimeScrollListener);
		mTimeAxisView.SetOnTimeAxisChangeListener(mOnTimeAxisChangeListener);
		mProgressBar = (ProgressBar) findViewById(MResource.getViewIdByName(this, "progress_play"));
		mCursorView = (View) findViewById(MResource.getViewIdByName(this, "v_cursor"));
		mLayoutAlarm = (LinearLayout) findViewById(MResource.getViewIdByName(this, "linear_alarm"));	
		mButtonPullup = (Button) findViewById(MResource.getViewIdByName(this, "button_pull_up"));
		mButtonPullup.setOnClickListener(this);
		mButtonTimeChoose = (Button) findViewById(MResource.getViewIdByName(this, "btn_timechoose"));
		mButtonTimeChoose.setOnClickListener(this);
		malarmHorizonScrollView = (HorizonScrollView) findViewById(MResource.getViewIdByName(this, "horizon_alarm"));
		mAlarmHorizontalListView = (HorizontalListView) findViewById(MResource.getViewIdByName(this, "listview_alarm"));
		mPlaySpeedTextView = (TextView) findViewById(MResource.getViewIdByName(this, "text_downloadspeed"));
		mCurrentTimeTextView = (TextView) findViewById(MResource.getViewIdByName(this, "tv_current"));

		mMediaEngine = (MediaEngine) findViewById(MResource.getViewIdByName(this, "media_engine"));
		// A create result of 0 is treated as an invalid key; in that case no callback is added and
		// no data is requested, so the screen stays empty.
		if (mMediaEngine.create("{key:'" + getString(MResource.getStringIdByName(this, "mcs_mme_key")) + "', canvas:{fps:" + mApp.GetParam("fps") + "}}", "fit") == 0) {
			showToast("invalid licence key");
		} else {
			mMediaEngine.addCallback(mMediaEngineCallback);
			displayProgressDialog();
			getDatesInfos();
		}
	}

	/**
	 * Reads the serial numbers from the intent, measures the screen, and sets mStartTime to
	 * today's midnight; it must run before the layout is used because the offset math depends on
	 * mMaxX.
	 */
	private void initLocalData() {
		Intent intent = getIntent();
		mSerialNumber = intent.getStringExtra("SerialNumber");
		mSerialNumber1 = intent.getStringExtra("SerialNumber1");
		// When no second serial number is passed, the device serial doubles as the one used in
		// segment tokens and requests.
		if (mSerialNumber1 == null) {
			mSerialNumber1 = mSerialNumber;
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCALE = getResources().getDisplayMetrics().density;
		mMaxX = dm.widthPixels;
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());// 把当前时间赋给日历
		int year = calendar.get(Calendar.YEAR);// 获取年份
		int month = calendar.get(Calendar.MONTH) + 1;// 获取月份
		int day = calendar.get(Calendar.DATE);// 获取日
		// Calendar.MONTH is zero-based, hence the +1 above; the string is today's date at 00:00:00
		// and is handed to Utils.dateToMs.
		String date = year + "/" + month + "/" + day + " 00:00:00";
		mStartTime = Utils.dateToMs(date);
		// Shared timer for PlayTask; it is cancelled in onDestroy.
		mPlaySpeedTimer = new Timer();
	}

	/**
	 * Picks the segment nearest to position and starts playing it, on the assumption that
	 * temp_segs is ordered by start_time. Example: segments start at 10:00, 10:03 (ending at
	 * 10:05) and 10:06, and position is 10:04. The 10:00 segment sets alarmStart to 0 because it
	 * started 4 min earlier, 10:03 becomes save_segs, and at 10:06 the 1 min gap to 10:03's end
	 * beats the 2 min gap to 10:06's start, so 10:03 plays.
	 */
	public void getCurrentPlaySegs(long position, List<mcld_cls_segs> temp_segs) {
		mcld_cls_segs save_segs = null;
		int alarmStart = 0;
		// Nothing happens for an empty list or a position before the first start or after the last
		// end.
		if (temp_segs == null || temp_segs.size() == 0) {
			return;
		} else if (temp_segs.get(temp_segs.size() - 1).end_time < position || temp_segs.get(0).start_time > position) {
			return;
		}
		for (int i = 0; i < temp_segs.size(); i++) {
			// Segments that started before position are remembered as candidates; the last such
			// one is the latest start before position.
			if (position - temp_segs.get(i).start_time > 0) {
				save_segs = temp_segs.get(i);
				// alarmStart follows the last segment that began more than 2.5 minutes before
				// position, and the alarm strip is built from that index.
				if (position - temp_segs.get(i).start_time > 60000 * 2.5) {
					alarmStart = i;
				}
			} else {
				// At the first segment starting at or after position, keep whichever is closer:
				// the earlier candidate measured from its end, or this one measured from its
				// start.
				if (save_segs == null) {
					save_segs = temp_segs.get(i);
				} else if (Math.abs(save_segs.end_time - position) > Math
						.abs(temp_segs.get(i).start_time - position)) {
					save_segs = temp_segs.get(i);
				}

				// The chosen segment plays only when its start lies within 5 minutes of position.
				// If every segment starts before position, this branch is never reached and
				// nothing plays.
				if ((Math.abs(save_segs.start_time - position) < 5 * 60000)) {
					if (mChannelId > 0) {
						// An open channel is closed before the new playback request is sent.
						mMediaEngine.channelDestroy(mChannelId);
					}
					mProgressBar.setVisibility(View.VISIBLE);
					playVideo(mSerialNumber1 + "_" + save_segs.cluster_id + "_" + save_segs.seg_id);
					showAlarmWindow(alarmStart, temp_segs);
					return;
				}
			}
		}

	}
	
	/**
	 * Asks the agent for the dates that hold recordings; mAgentDatesInfosHandler reads the reply's
	 * date_infos and then moves on to the segment fetch.
	 */
	private void getDatesInfos() {
		mcld_ctx_box_get ctx_box_get = new mcld_ctx_box_get();
		ctx_box_get.sn = mSerialNumber;
		ctx_box_get.dev_sn = mSerialNumber1;
		ctx_box_get.flag = 2;
		ctx_box_get.handler = mAgentDatesInfosHandler;
		mApp.mAgent.box_get(ctx_box_get);
		setCurrentRequest(ctx_box_get);
		setRequestId(ctx_box_get.getId());
	}
	
	/**
	 * Decides whether the day in mStartTime needs a segment request. The first call always
	 * fetches. Later calls fetch only when the day has changed since the last request, and then
	 * only if a recorded date lies within a day of it or no date list exists.
	 */
	private void getSegsInfos() {
		if (mFirstGet) {
			getSegs();
		} else {
			if (mStartTime != mCurrentStartTime) {
				// 如果设备在对应天数附近有录像则请求录像信息
				if (mDatesExist != null) {
					// Any reported date within DAYTOMILL of the new day triggers a fetch, since
					// the window covers the day before and after.
					for (int i = 0; i < mDatesExist.length; i++) {
						if (Math.abs(mDatesExist[i] - mStartTime) <= DAYTOMILL) {
							getSegs();
							MLog.e("in");
							return;
						}
					}

					// No recordings near this day, so empty lists are cached for the three days
					// and the axis is redrawn without asking the agent.
					dismissProgressDialog();
					List<mcld_cls_segs> temp_yest = new ArrayList<mcld_cls_segs>();
					List<mcld_cls_segs> temp_today = new ArrayList<mcld_cls_segs>();
					List<mcld_cls_segs> temp_tomorrow = new ArrayList<mcld_cls_segs>();
					if (mExistDaysData.get(mStartTime) == null) {
						mExistDaysData.put(mStartTime, temp_today);
					}
					if (mExistDaysData.get(mStartTime - DAYTOMILL) == null) {
						mExistDaysData.put(mStartTime - DAYTOMILL, temp_yest);
					}
					if (mExistDaysData.get(mStartTime + DAYTOMILL) == null) {
						mExistDaysData.put(mStartTime + DAYTOMILL, temp_tomorrow);
					}
					mTimeAxisView.setSegsMap(mExistDaysData, mStartTime);
				} else {
					getSegs();
					MLog.e("out");
				}
				return;
			}
		}

	}

	/**
	 * Requests segments from mStartTime - 1 day up to mStartTime + 2 days, which covers yesterday,
	 * today and tomorrow for the three-day cache, and records which day was asked for.
	 */
	private final void getSegs() {
		mcld_ctx_box_get ctx_box_get = new mcld_ctx_box_get();
		ctx_box_get.sn = mSerialNumber;
		ctx_box_get.dev_sn = mSerialNumber1;
		ctx_box_get.flag = 8;
		ctx_box_get.start_time = mStartTime - DAYTOMILL;
		ctx_box_get.end_time = mStartTime + DAYTOMILL * 2;
		ctx_box_get.handler = mAgentSegsGetHandler;
		mCurrentStartTime = mStartTime;
		displayProgressDialog();
		mApp.mAgent.box_get(ctx_box_get);
	}

	/**
	 * Handles the segment reply: it splits the segments into three day lists around mStartTime,
	 * caches them, and on the first reply places both views at the end of the latest recording.
	 */
	Handler mAgentSegsGetHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_box_get ret_box_get = (mcld_ret_box_get) msg.obj;
			// A null result means success; otherwise the error text from ErrorUtils is shown.
			if (ret_box_get.result == null) {
				// 集群返回录像位置信息
				List<mcld_cls_segs> temp_yest = new ArrayList<mcld_cls_segs>();
				List<mcld_cls_segs> temp_today = new ArrayList<mcld_cls_segs>();
				List<mcld_cls_segs> temp_tomorrow = new ArrayList<mcld_cls_segs>();
				if (ret_box_get.segs_sdc != null) {
					mcld_cls_segs[] temp_segs = ret_box_get.segs_sdc;
					for (int i = 0; i < temp_segs.length; i++) {
						// Starts in [mStartTime - 1 day, mStartTime) go to yesterday and starts
						// from mStartTime + 1 day on go to tomorrow; everything else, including
						// starts earlier than the window, lands in today.
						if (temp_segs[i].start_time < mStartTime
								&& temp_segs[i].start_time >= mStartTime - DAYTOMILL) {
							temp_yest.add(temp_segs[i]);
						} else if (temp_segs[i].start_time >= mStartTime + DAYTOMILL) {
							temp_tomorrow.add(temp_segs[i]);
						} else {
							temp_today.add(temp_segs[i]);
						}
					}
				}

				// Existing cache entries win, so a later reply never replaces a day already
				// stored.
				if (mExistDaysData.get(mStartTime) == null) {
					mExistDaysData.put(mStartTime, temp_today);
				}
				if (mExistDaysData.get(mStartTime - DAYTOMILL) == null) {
					mExistDaysData.put(mStartTime - DAYTOMILL, temp_yest);
				}
				if (mExistDaysData.get(mStartTime + DAYTOMILL) == null) {
					mExistDaysData.put(mStartTime + DAYTOMILL, temp_tomorrow);
				}
				
				// First load only: marks on the week strip each hour of today that holds a
				// recording.
				if (mFirstGet) {
					List<Long> tempList = new ArrayList<Long>();
					int[] hourexist = new int[24];
					int hourmillons = HOURTOMILL;
					for (int i = 0; i < temp_today.size(); i++) {
						// The hour index is (start - midnight) / 1 h, truncated; only the first
						// segment in each hour adds a mark.
						if ((int) ((temp_today.get(i).start_time - mStartTime) / hourmillons) <= 24
								&& (int) ((temp_today.get(i).start_time - mStartTime) / hourmillons) >= 0) {
							if (hourexist[(int) ((temp_today.get(i).start_time - mStartTime) / hourmillons)] == 0) {
								tempList.add(temp_today.get(i).start_time);
								hourexist[(int) ((temp_today.get(i).start_time - mStartTime) / hourmillons)] = 1;
							}
						}
					}
					long[] addDates = new long[tempList.size()];
					for (int temp = 0; temp < tempList.size(); temp++) {
						// The mark time is the segment start plus one hour.
						addDates[temp] = tempList.get(temp) + hourmillons;
					}
					
					if (addDates != null && addDates.length > 0) {
						mWeekView.addExistDates(addDates);
					}
					

					// endtime is the end of the last segment relative to today's midnight; when
					// today is empty, yesterday's last end (negative here) is used and the strip
					// steps back a day. When both are empty it stays 0.
					long endtime = 0;
					if (temp_today.size() > 0) {
						endtime = temp_today.get(temp_today.size() - 1).end_time - mStartTime;
					} else if (temp_yest.size() > 0) {
						mWeekView.decreseDay();
						endtime = temp_yest.get(temp_yest.size() - 1).end_time - mStartTime;
					} else if (mDatesExist == null || mDatesExist.length <= 0) {
					} else {
					}
					
					// Puts endtime at screen centre. Example: width 1080 and endtime 18 h give
					// delatX 0.75, an axis offset of -810 + 540 = -270, and a week offset of (-810
					// + 540) / 7 ≈ -38.
					float delatX = (float)endtime / DAYTOMILL;
					mTimeAxisView.setCurrentOffsetX((int) ((-delatX * mMaxX) + mMaxX / 2));
					mWeekView.setCurrentOffsetX((int) ((-delatX * mMaxX / 7) + (mMaxX / 7) / 2));
					// Passing scroll state 3 reuses the week listener to fix mStartTime and
					// re-sync the axis as if the strip had been dragged.
					mOnWeekScrollListener.onScrollStateChange(mWeekView, 3);
					mCurrentTimeTextView.setVisibility(View.GONE);
					
					mFirstGet = false;
				}
				
				mTimeAxisView.setSegsMap(mExistDaysData, mStartTime);
			} else {
				showToast(ErrorUtils.getError(McldActivityNewPlayBack1.this, ret_box_get.result));
			}
		};
	};
	private MediaEngine mMediaEngine = null;
	private int mChannelId = 0;
	/**
	 * Only logs channel close events, naming the current playback channel "play"; returns 0 for
	 * every event.
	 */
	MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			if (evt.type.equals("close")) {
				String iChlName = "" + evt.chl.id;
				if (evt.chl.id == mChannelId) {
					iChlName = "play";
				}
				MLog.i("channel(" + iChlName + ") destroy");
			}
			return 0;
		}
	};
	private String mSerialNumber = null;
	private String mSerialNumber1 = null;

	/**
	 * Day roll-overs reported by the time axis; acted on only while the axis drives (mScrollState
	 * 1). They shift mStartTime by a day, fetch segments if needed and move the week strip one
	 * day.
	 */
	TimeAxisView.OnTimeAxisChangeListener mOnTimeAxisChangeListener = new TimeAxisView.OnTimeAxisChangeListener() {

		@Override
		public void onTimeAxisIncreaseListener() {
			if (mScrollState == 1) {
				mStartTime += DAYTOMILL;
				getSegsInfos();
				mWeekView.increseDay();
			}
		}

		@Override
		public void onTimeAxisDecreaseListener() {
			if (mScrollState == 1) {
				mStartTime -= DAYTOMILL;
				getSegsInfos();
				mWeekView.decreseDay();
			}

		}
	};

	/**
	 * Day roll-overs reported by the week strip; acted on only while the strip drives
	 * (mScrollState 0). They shift mStartTime and pass it to the axis.
	 */
	WeekView.OnWeekChangeListener mOnWeekChangeListener = new WeekView.OnWeekChangeListener() {

		@Override
		public void onWeekIncreaseListener() {
			if (mScrollState == 0) {
				mStartTime += DAYTOMILL;
				mTimeAxisView.setStartTime(mStartTime);
			}
		}

		@Override
		public void onWeekDecreaseListener() {
			if (mScrollState == 0) {
				mStartTime -= DAYTOMILL;
				mTimeAxisView.setStartTime(mStartTime);
			}

		}
	};

	/**
	 * Stores the recorded dates and marks them on the week strip, then starts the segment fetch.
	 * If the reply has no date_infos, mDatesExist stays null and getSegsInfos will fetch anyway.
	 */
	Handler mAgentDatesInfosHandler = new AgentHandler() {

		public void handleMsg(android.os.Message msg) {
			dismissProgressDialog();
			mcld_ret_box_get ret_box_get = (mcld_ret_box_get) msg.obj;
			if (ret_box_get.result == null) {
				if (ret_box_get.date_infos != null) {
					mcld_cls_date_infos[] cls_date_infos = ret_box_get.date_infos;
					mDatesExist = new long[cls_date_infos.length];
					for (int i = 0; i < cls_date_infos.length; i++) {
						mDatesExist[i] = cls_date_infos[i].date * 1000L + 600000L;
					}
					mWeekView.setExistDates(mDatesExist);
				}
				displayProgressDialog();
				getSegsInfos();
			} else {
				showToast(ErrorUtils.getError(McldActivityNewPlayBack1.this, ret_box_get.result));
			}
		};
	};

	/**
	 * Keeps the time axis in step with the week strip. State 3 is sent while the strip is moving
	 * and shows the time label; state 0 is sent when it stops and starts playback at the cursor.
	 * In both, mStartTime is read back from the strip and the axis offset is derived from the
	 * strip offset.
	 */
	WeekView.OnScrollListener mOnWeekScrollListener = new WeekView.OnScrollListener() {

		@Override
		public void onScrollStateChange(WeekView view, int scrollState) {
			// 当屏幕停止滚动时为0
			if (scrollState == 0) {
				mCurrentTimeTextView.setVisibility(View.GONE);
				// mStartTime is reread from the strip so that the day index and the offsets below
				// agree.
				mStartTime = mWeekView.getCurrentTime();
				getSegsInfos();
				if (mTime_status == 1) {
					// The 24H axis is the strip scaled by 7, since a strip day is mMaxX / 7 wide
					// and an axis day is mMaxX. A strip offset of mMaxX / 14 (midnight at the
					// cursor) maps to an axis offset of mMaxX / 2.
					mTimeAxisView.setCurrentOffsetX((int) ((mWeekView.getCurrentOffsetX() - (mMaxX / 7 / 2)) * 7 + (mMaxX / 2)));
				} else if (mTime_status == 2) {
					// For the 1H axis the strip offset becomes a fraction of a day times 24, minus
					// 0.5 for the centred cursor. The whole hours go to setStartHour and the
					// remainder becomes the pixel offset. Example: width 1400 and strip offset 0
					// give fraction 0.5, 11.5 h, start hour 11 and offset -700, which maps back to
					// 12:00.
					if (mWeekView.getCurrentOffsetX() > (mMaxX / 7 / 2)) {
						mTimeAxisView
								.setStartHour((int) (((mMaxX / 7 / 2) * 3 - mWeekView.getCurrentOffsetX())
										/ (mMaxX / 7) * 24 - 0.5));
						mTimeAxisView.setStartTime(mStartTime - DAYTOMILL);
						// This branch covers a cursor past the left edge of the current day, so
						// the hour is measured into the previous day and the axis starts at
						// mStartTime - 1 day.
						int deltaX = (int) -((((mMaxX / 7 / 2) * 3 - mWeekView.getCurrentOffsetX()) / (mMaxX / 7) * 24 - 0.5 - mTimeAxisView
								.getStartHour()) * mMaxX);
						mTimeAxisView.setCurrentOffsetX(deltaX);
					} else if (mWeekView.getCurrentOffsetX() < -(mMaxX / 7 / 2)) {
						mTimeAxisView.setStartHour((int) (((-(float) mWeekView.getCurrentOffsetX()) - (mMaxX / 7 / 2))
								/ (mMaxX / 7) * 24 - 0.5));
						mTimeAxisView.setStartTime(mStartTime + DAYTOMILL);
						int deltaX = (int) -((((-(float) mWeekView.getCurrentOffsetX()) - (mMaxX / 7 / 2))
								/ (mMaxX / 7) * 24 - 0.5 - mTimeAxisView.getStartHour()) * mMaxX);
						mTimeAxisView.setCurrentOffsetX(deltaX);
					} else {
						mTimeAxisView.setStartHour((int) (((-(float) mWeekView.getCurrentOffsetX()) + (mMaxX / 7 / 2))
								/ (mMaxX / 7) * 24 - 0.5));
						mTimeAxisView.setStartTime(mStartTime);
						int deltaX = (int) -(((-(float) mWeekView.getCurrentOffsetX() + (mMaxX / 7 / 2)) / (mMaxX / 7)
								* 24 - 0.5 - mTimeAxisView.getStartHour()) * mMaxX);
						mTimeAxisView.setCurrentOffsetX(deltaX);
					}
					mTimeAxisView.setTimeStatus(mTime_status);
				} else if (mTime_status == 4) {
					// The same as the 1H case, with 288 five-minute slots per day in place of 24
					// hours.
					if (mWeekView.getCurrentOffsetX() > (mMaxX / 7 / 2)) {
						mTimeAxisView.setStartMinute((int) (((mMaxX / 7 / 2) * 3 - mWeekView.getCurrentOffsetX())
								/ (mMaxX / 7) * 288 - 0.5));
						mTimeAxisView.setStartTime(mStartTime - DAYTOMILL);
						int deltaX = (int) -((((mMaxX / 7 / 2) * 3 - mWeekView.getCurrentOffsetX()) / (mMaxX / 7) * 288 - 0.5 - mTimeAxisView
								.getStartMinute()) * mMaxX);
						mTimeAxisView.setCurrentOffsetX(deltaX);
					} else if (mWeekView.getCurrentOffsetX() < -(mMaxX / 7 / 2)) {
						mTimeAxisView.setStartMinute((int) (((-(float) mWeekView.getCurrentOffsetX()) - (mMaxX / 7 / 2))
								/ (mMaxX / 7) * 288 - 0.5));
						mTimeAxisView.setStartTime(mStartTime + DAYTOMILL);
						int deltaX = (int) -((((-(float) mWeekView.getCurrentOffsetX()) - (mMaxX / 7 / 2))
								/ (mMaxX / 7) * 288 - 0.5 - mTimeAxisView.getStartMinute()) * mMaxX);
						mTimeAxisView.setCurrentOffsetX(deltaX);
					} else {
						mTimeAxisView.setStartMinute((int) (((-(float) mWeekView.getCurrentOffsetX()) + (mMaxX / 7 / 2))
								/ (mMaxX / 7) * 288 - 0.5));
						mTimeAxisView.setStartTime(mStartTime);
						int deltaX = (int) -(((-(float) mWeekView.getCurrentOffsetX() + (mMaxX / 7 / 2)) / (mMaxX / 7)
								* 288 - 0.5 - mTimeAxisView.getStartMinute()) * mMaxX);
						mTimeAxisView.setCurrentOffsetX(deltaX);
					}
					mTimeAxisView.setTimeStatus(mTime_status);
				}
				// offsetx reaches mMaxX * 2 once the strip offset is 1.5 half-day widths to the
				// left, which is six hours into the next day. The strip then advances a day and
				// its offset is shifted right by one day width to match.
				int offsetx = (int) -((mWeekView.getCurrentOffsetX() - (mMaxX / 7 / 2)) * 14 + mMaxX / 2);
				if ((offsetx) >= mMaxX * 2) {
					mWeekView.increseDay();
					mWeekView.setCurrentOffsetX((int) (mWeekView.getCurrentOffsetX() + (mMaxX / 7)));
				}

				// The strip offset falls in one of three bands (previous, current or next day),
				// each half a day width from zero. The cursor position is the fraction of that day
				// times DAYTOMILL, and only a non-empty cached day is searched for a segment.
				if (mWeekView.getCurrentOffsetX() > (mMaxX / 7 / 2)) {
					if (mExistDaysData.containsKey(mStartTime - DAYTOMILL)
							&& mExistDaysData.get(mStartTime - DAYTOMILL).size() > 0) {
						List<mcld_cls_segs> temp_segs = mExistDaysData.get(mStartTime - DAYTOMILL);
						mPosition = (long) (((mMaxX / 7) - mWeekView.getCurrentOffsetX() + (mMaxX / 7 / 2))
								/ (mMaxX / 7) * DAYTOMILL) + mStartTime - DAYTOMILL;
						getCurrentPlaySegs(mPosition, temp_segs);
					}

				}
				if (Math.abs(mWeekView.getCurrentOffsetX()) < (mMaxX / 7 / 2)) {
					if (mExistDaysData.containsKey(mStartTime)
							&& mExistDaysData.get(mStartTime).size() > 0) {
						List<mcld_cls_segs> temp_segs = mExistDaysData.get(mStartTime);
						mPosition = (long) (((mMaxX / 7 / 2) - mWeekView.getCurrentOffsetX()) / (mMaxX / 7)
								* DAYTOMILL) + mStartTime;
						getCurrentPlaySegs(mPosition, temp_segs);
					}

				}
				if (mWeekView.getCurrentOffsetX() < -(mMaxX / 7 / 2)) {
					if (mExistDaysData.containsKey(mStartTime + DAYTOMILL)
							&& mExistDaysData.get(mStartTime + DAYTOMILL).size() > 0) {
						List<mcld_cls_segs> temp_segs = mExistDaysData.get(mStartTime + DAYTOMILL);
						mPosition = (long) ((-mWeekView.getCurrentOffsetX() - mMaxX / 7 / 2) / (mMaxX / 7)
								* DAYTOMILL) + mStartTime + DAYTOMILL;
						getCurrentPlaySegs(mPosition, temp_segs);
					}

				}

			}
			// While the strip is moving it takes over day changes (mScrollState 0) and shows the
			// cursor time without starting playback.
			if (scrollState == 3) {
				mScrollState = 0;
				mStartTime = mWeekView.getCurrentTime();
				getSegsInfos();
				if (mTime_status == 1) {
					mTimeAxisView.setCurrentOffsetX((int) ((mWeekView.getCurrentOffsetX() - (mMaxX / 7 / 2)) * 7 + (mMaxX / 2)));
				} else if (mTime_status == 2) {
					if (mWeekView.getCurrentOffsetX() > (mMaxX / 7 / 2)) {
						mTimeAxisView
								.setStartHour((int) (((mMaxX / 7 / 2) * 3 - mWeekView.getCurrentOffsetX())
										/ (mMaxX / 7) * 24 - 0.5));
						mTimeAxisView.setStartTime(mStartTime - DAYTOMILL);
						int deltaX = (int) -((((mMaxX / 7 / 2) * 3 - mWeekView.getCurrentOffsetX()) / (mMaxX / 7) * 24 - 0.5 - mTimeAxisView
								.getStartHour()) * mMaxX);
						mTimeAxisView.setCurrentOffsetX(deltaX);
					} else if (mWeekView.getCurrentOffsetX() < -(mMaxX / 7 / 2)) {
						mTimeAxisView.setStartHour((int) (((-(float) mWeekView.getCurrentOffsetX()) - (mMaxX / 7 / 2))
								/ (mMaxX / 7) * 24 - 0.5));
						mTimeAxisView.setStartTime(mStartTime + DAYTOMILL);
						int deltaX = (int) -((((-(float) mWeekView.getCurrentOffsetX()) - (mMaxX / 7 / 2))
								/ (mMaxX / 7) * 24 - 0.5 - mTimeAxisView.getStartHour()) * mMaxX);
						mTimeAxisView.setCurrentOffsetX(deltaX);
					} else {
						mTimeAxisView.setStartHour((int) (((-(float) mWeekView.getCurrentOffsetX()) + (mMaxX / 7 / 2))
								/ (mMaxX / 7) * 24 - 0.5));
						mTimeAxisView.setStartTime(mStartTime);
						int deltaX = (int) -(((-(float) mWeekView.getCurrentOffsetX() + (mMaxX / 7 / 2)) / (mMaxX / 7)
								* 24 - 0.5 - mTimeAxisView.getStartHour()) * mMaxX);
						mTimeAxisView.setCurrentOffsetX(deltaX);
					}
					mTimeAxisView.setTimeStatus(mTime_status);
				} else if (mTime_status == 4) {
					if (mWeekView.getCurrentOffsetX() > (mMaxX / 7 / 2)) {
						mTimeAxisView.setStartMinute((int) (((mMaxX / 7 / 2) * 3 - mWeekView.getCurrentOffsetX())
								/ (mMaxX / 7) * 288 - 0.5));
						mTimeAxisView.setStartTime(mStartTime - DAYTOMILL);
						int deltaX = (int) -((((mMaxX / 7 / 2) * 3 - mWeekView.getCurrentOffsetX()) / (mMaxX / 7) * 288 - 0.5 - mTimeAxisView
								.getStartMinute()) * mMaxX);
						mTimeAxisView.setCurrentOffsetX(deltaX);
					} else if (mWeekView.getCurrentOffsetX() < -(mMaxX / 7 / 2)) {
						mTimeAxisView.setStartMinute((int) (((-(float) mWeekView.getCurrentOffsetX()) - (mMaxX / 7 / 2))
								/ (mMaxX / 7) * 288 - 0.5));
						mTimeAxisView.setStartTime(mStartTime + DAYTOMILL);
						int deltaX = (int) -((((-(float) mWeekView.getCurrentOffsetX()) - (mMaxX / 7 / 2))
								/ (mMaxX / 7) * 288 - 0.5 - mTimeAxisView.getStartMinute()) * mMaxX);
						mTimeAxisView.setCurrentOffsetX(deltaX);
					} else {
						mTimeAxisView.setStartMinute((int) (((-(float) mWeekView.getCurrentOffsetX()) + (mMaxX / 7 / 2))
								/ (mMaxX / 7) * 288 - 0.5));
						mTimeAxisView.setStartTime(mStartTime);
						int deltaX = (int) -(((-(float) mWeekView.getCurrentOffsetX() + (mMaxX / 7 / 2)) / (mMaxX / 7)
								* 288 - 0.5 - mTimeAxisView.getStartMinute()) * mMaxX);
						mTimeAxisView.setCurrentOffsetX(deltaX);
					}
					mTimeAxisView.setTimeStatus(mTime_status);
				}
				// 展示提示信息
				mCurrentTimeTextView.setVisibility(View.VISIBLE);

				if (mWeekView.getCurrentOffsetX() > (mMaxX / 7 / 2)) {
					mPosition = (long) (((mMaxX / 7) - mWeekView.getCurrentOffsetX() + (mMaxX / 7 / 2)) / (mMaxX
							/ 7) * DAYTOMILL) + mStartTime - DAYTOMILL;
					mCurrentTimeTextView.setText(Utils.msToTime(mPosition));
				}
				// The bands use strict comparisons, so an offset exactly at ±mMaxX / 14 leaves
				// mPosition and the label unchanged.
				if (Math.abs(mWeekView.getCurrentOffsetX()) < (mMaxX / 7 / 2)) {
					mPosition = (long) (((mMaxX / 7 / 2) - mWeekView.getCurrentOffsetX()) / (mMaxX / 7)
							* DAYTOMILL) + mStartTime;
					mCurrentTimeTextView.setText(Utils.msToTime(mPosition));
				}
				if (mWeekView.getCurrentOffsetX() < -(mMaxX / 7 / 2)) {
					mPosition = (long) ((-mWeekView.getCurrentOffsetX() - mMaxX / 7 / 2) / (mMaxX / 7)
							* DAYTOMILL) + mStartTime + DAYTOMILL;
					mCurrentTimeTextView.setText(Utils.msToTime(mPosition));
				}

			}

		}
	};

	/**
	 * Keeps the week strip in step with the time axis. State 3 (moving) shows the cursor time, and
	 * state 0 (stopped) hides the label and tries to play at the cursor. Each zoom level inverts
	 * the conversion used by the week listener.
	 */
	TimeAxisView.OnTimeScrollListener mOnTimeScrollListener = new TimeAxisView.OnTimeScrollListener() {

		@Override
		public void onTimeScrollStateChange(TimeAxisView view, int scrollState) {
			if (scrollState == 3) {

				// While the axis is being dragged it takes over day changes.
				mScrollState = 1;
				if (mTime_status == 1) {
					mWeekView.setCurrentOffsetX((int) ((mTimeAxisView.getCurrentOffsetX() - mMaxX / 2) / 7 + (mMaxX / 7 / 2)));
				} else if (mTime_status == 2) {
					// Inverse of the 1H mapping. Example: width 1400, start hour 11 and axis
					// offset -700 give (11 + 0.5 + 0.5) / 24 = 0.5 of a day, and a strip offset of
					// -100 + 100 = 0.
					mWeekView.setCurrentOffsetX((int) -((((mTimeAxisView.getStartHour()
							- mTimeAxisView.getCurrentOffsetX() / mMaxX + 0.5) / 24)) * mMaxX / 7 - mMaxX / 7 / 2));
				} else {
					mWeekView.setCurrentOffsetX((int) (-(-mTimeAxisView.getCurrentOffsetX() / mMaxX
							+ mTimeAxisView.getStartMinute() + 0.5) / 288 * mMaxX / 7 + mMaxX / 7 / 2));
				}

				// 展示提示信息
				mCurrentTimeTextView.setVisibility(View.VISIBLE);

				if (mTime_status == 1) {
					// In 24H mode the axis offset picks the day the same way the strip does. An
					// offset of mMaxX / 2 is midnight of the current day, and with width 1080 an
					// offset of 0 gives 12:00.
					if (mTimeAxisView.getCurrentOffsetX() > (mMaxX / 2)) {
						mPosition = (long) ((mMaxX - mTimeAxisView.getCurrentOffsetX() + (mMaxX / 2)) / mMaxX
								* DAYTOMILL) + mStartTime - DAYTOMILL;
						mCurrentTimeTextView.setText(Utils.msToTime(mPosition));
					}
					if (mTimeAxisView.getCurrentOffsetX() < (mMaxX / 2)
							&& mTimeAxisView.getCurrentOffsetX() > (-mMaxX / 2)) {
						mPosition = (long) ((-mTimeAxisView.getCurrentOffsetX() + (mMaxX / 2)) / mMaxX
								* DAYTOMILL) + mStartTime;
						mCurrentTimeTextView.setText(Utils.msToTime(mPosition));
					}
					if (mTimeAxisView.getCurrentOffsetX() < (-mMaxX / 2)) {
						mPosition = (long) ((-mTimeAxisView.getCurrentOffsetX() - mMaxX / 2) / mMaxX
								* DAYTOMILL) + mStartTime + DAYTOMILL;
						mCurrentTimeTextView.setText(Utils.msToTime(mPosition));
					}
				} else if (mTime_status == 2) {
					// In 1H mode the position is (whole hours + axis fraction + 0.5) hours after
					// mStartTime. It can fall before or after the current day when the axis start
					// was set to a neighbouring day.
					mPosition = (long) ((-mTimeAxisView.getCurrentOffsetX() / mMaxX + mTimeAxisView.getStartHour() + 0.5)
							* 60 * 60 * 1000) + mStartTime;
					mCurrentTimeTextView.setText(Utils.msToTime(mPosition));
				} else if (mTime_status == 4) {
					// In 5M mode each mMaxX of axis is one five-minute slot counted from
					// mStartTime.
					mPosition = (long) ((-mTimeAxisView.getCurrentOffsetX() / mMaxX
							+ mTimeAxisView.getStartMinute() + 0.5) * 5 * 60 * 1000) + mStartTime;
					mCurrentTimeTextView.setText(Utils.msToTime(mPosition));
				}
			}
			if (scrollState == 0) {
				mCurrentTimeTextView.setVisibility(View.GONE);
				if (mTime_status == 1) {
					mWeekView.setCurrentOffsetX((int) ((mTimeAxisView.getCurrentOffsetX() - mMaxX / 2) / 7 + (mMaxX / 7 / 2)));
				} else if (mTime_status == 2) {
					mWeekView.setCurrentOffsetX((int) (-(-(mTimeAxisView.getCurrentOffsetX() / mMaxX)
							+ mTimeAxisView.getStartHour() + 0.5) / 24 * mMaxX / 7 + mMaxX / 7 / 2));
				} else {
					mWeekView.setCurrentOffsetX((int) (-(-(mTimeAxisView.getCurrentOffsetX() / mMaxX)
							+ mTimeAxisView.getStartMinute() + 0.5) / 288 * mMaxX / 7 + mMaxX / 7 / 2));
				}
				if (mTime_status == 1) {
					if (mTimeAxisView.getCurrentOffsetX() > (mMaxX / 2)) {
						if (mExistDaysData.containsKey(mStartTime - DAYTOMILL)
								&& mExistDaysData.get(mStartTime - DAYTOMILL).size() > 0) {
							List<mcld_cls_segs> temp_segs = mExistDaysData.get(mStartTime - DAYTOMILL);
							mPosition = (long) ((mMaxX - mTimeAxisView.getCurrentOffsetX() + (mMaxX / 2)) / mMaxX
									* DAYTOMILL) + mStartTime - DAYTOMILL;
							getCurrentPlaySegs(mPosition, temp_segs);
						}
					}
					if (mTimeAxisView.getCurrentOffsetX() < (mMaxX / 2)
							&& mTimeAxisView.getCurrentOffsetX() > (-mMaxX / 2)) {
						if (mExistDaysData.containsKey(mStartTime)
								&& mExistDaysData.get(mStartTime).size() > 0) {
							List<mcld_cls_segs> temp_segs = mExistDaysData.get(mStartTime);
							mPosition = (long) ((-mTimeAxisView.getCurrentOffsetX() + (mMaxX / 2)) / mMaxX
									* DAYTOMILL) + mStartTime;
							getCurrentPlaySegs(mPosition, temp_segs);
						}
					}
					if (mTimeAxisView.getCurrentOffsetX() < (-mMaxX / 2)) {
						if (mExistDaysData.containsKey(mStartTime + DAYTOMILL)
								&& mExistDaysData.get(mStartTime + DAYTOMILL).size() > 0) {
							List<mcld_cls_segs> temp_segs = mExistDaysData.get(mStartTime + DAYTOMILL);
							mPosition = (long) ((-mTimeAxisView.getCurrentOffsetX() - mMaxX / 2) / mMaxX
									* DAYTOMILL) + mStartTime + DAYTOMILL;
							getCurrentPlaySegs(mPosition, temp_segs);
						}
					}
				} else if (mTime_status == 2) {
					if (mExistDaysData.containsKey(mStartTime)
							&& mExistDaysData.get(mStartTime).size() > 0) {
						// 合并前后三天的录像时复制列表，避免改动缓存数据
						List<mcld_cls_segs> temp_segs = new ArrayList<mcld_cls_segs>(mExistDaysData.get(mStartTime));
						// The merged list runs yesterday, today, tomorrow, so it stays in start
						// order for getCurrentPlaySegs and a position just across midnight still
						// finds its segment.
						if (mExistDaysData.get(mStartTime + DAYTOMILL) != null) {
							List<mcld_cls_segs> temp_segs1 = mExistDaysData.get(mStartTime + DAYTOMILL);
							temp_segs.addAll(temp_segs1);
						}
						if (mExistDaysData.get(mStartTime - DAYTOMILL) != null) {
							List<mcld_cls_segs> temp_segs1 = new ArrayList<mcld_cls_segs>(mExistDaysData.get(mStartTime - DAYTOMILL));
							temp_segs1.addAll(temp_segs);
							temp_segs = temp_segs1;
						}

						mPosition = (long) ((-mTimeAxisView.getCurrentOffsetX() / mMaxX
								+ mTimeAxisView.getStartHour() + 0.5) * 60 * 60 * 1000) + mStartTime;
						getCurrentPlaySegs(mPosition, temp_segs);
					}
				} else if (mTime_status == 4) {
					if (mExistDaysData.containsKey(mStartTime)
							&& mExistDaysData.get(mStartTime).size() > 0) {
						List<mcld_cls_segs> temp_segs = new ArrayList<mcld_cls_segs>(mExistDaysData.get(mStartTime));
						if (mExistDaysData.get(mStartTime + DAYTOMILL) != null) {
							List<mcld_cls_segs> temp_segs1 = mExistDaysData.get(mStartTime + DAYTOMILL);
							temp_segs.addAll(temp_segs1);
						}
						if (mExistDaysData.get(mStartTime - DAYTOMILL) != null) {
							List<mcld_cls_segs> temp_segs1 = new ArrayList<mcld_cls_segs>(mExistDaysData.get(mStartTime - DAYTOMILL));
							temp_segs1.addAll(temp_segs);
							temp_segs = temp_segs1;
						}

						mPosition = (long) ((-mTimeAxisView.getCurrentOffsetX() / mMaxX
								+ mTimeAxisView.getStartMinute() + 0.5) * 5 * 60 * 1000) + mStartTime;
						getCurrentPlaySegs(mPosition, temp_segs);
					}
				}
			}
		}
	};

	/**
	 * Receives the playback URL and starts the stream. It builds the channel settings from the URL
	 * and app parameters, replaces any existing channel and its speed task, and schedules a new
	 * PlayTask.
	 */
	Handler mAgentPlayHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mProgressBar.setVisibility(View.GONE);
			mcld_ret_playback ret_play = (mcld_ret_playback) msg.obj;
			if (ret_play.result == null) {
				String jsonParamsPlayBack = "{pic:{position:'fit'},src:[{url:'" + ret_play.url
						+ "'}], dst:[{url:'data:/',thread:'istream'}], trans:[{flow_ctrl:'delay', thread:'istream'}],"
						+ "thread:'istream', delay:{buf:{min:"
						+ mApp.GetParam("butter_time") + "}}, " + "speaker:" + mApp.GetParam("speaker") + "}";

				// The old channel and speed task go first so that only one stream and one poller
				// run at a time.
				if (mChannelId > 0) {
					mMediaEngine.channelDestroy(mChannelId);
				}
				if (mPlayTask != null) {
					mPlayTask.cancel();
				}
				mChannelId = mMediaEngine.channelCreate(McldActivityNewPlayBack1.this,
						jsonParamsPlayBack);
				mMediaEngine.channelCtrl(mChannelId, "play", jsonParamsPlayBack);
				// A non-positive id means the channel was not created; the PlayTask scheduled
				// below then cancels itself on its first run.
				if (mChannelId <= 0) {
					showToast("play video failed, please check network");
				}
				// Skipped after onDestroy, where mReturn is set and the timer is cancelled;
				// scheduling on a cancelled Timer throws.
				synchronized (this) {
					if (!mReturn) {
						mPlayTask = new PlayTask();
						mPlaySpeedTimer.schedule(mPlayTask, 20, 1000);
					}
				}
			} else {
				showToast(ErrorUtils.getError(McldActivityNewPlayBack1.this, ret_play.result));
			}
		};
	};

	/**
	 * Fills the alarm strip from the segments that start within 5 minutes of temp_segs[position].
	 * A segment starting within 30 s of the last accepted one is skipped; the first is always
	 * accepted because segStartTime starts at 0. Only segments with a non-zero flag are listed,
	 * while startShowNumber counts the accepted starts that are strictly under 5 minutes.
	 */
	public void showAlarmWindow(int position, List<mcld_cls_segs> temp_segs) {
		mAlarm_segs.clear();
		long segStartTime = 0;
		int startShowNumber = 0;
		for (int i = position; i < temp_segs.size(); i++) {
			// The list is assumed to be sorted, so the first start beyond 5 minutes ends the scan.
			if (temp_segs.get(i).start_time - temp_segs.get(position).start_time <= 5 * 60000) {
				if (temp_segs.get(i).start_time - segStartTime > 30000) {
					if (temp_segs.get(i).start_time - temp_segs.get(position).start_time < 5 * 60000) {
						startShowNumber ++;
					}
					if (temp_segs.get(i).flag != 0) {
						mAlarm_segs.add(temp_segs.get(i));
					}
					segStartTime = temp_segs.get(i).start_time;
				}
			} else {
				break;
			}
		}

		mcld_cls_segs[] tempSegs = mAlarm_segs.toArray(new mcld_cls_segs[mAlarm_segs.size()]);
		// The adapter is created once and refreshed afterwards, which keeps its item listener
		// attached.
		if (mPlayAlarmAdapter == null) {
			mPlayAlarmAdapter = new PlayAlarmAdapter(this, tempSegs, mSerialNumber, mSerialNumber1,
					mAlarmHorizontalListView, startShowNumber);

			mPlayAlarmAdapter.setOnAlarmItemListener(onAlarmItemListener);
			mAlarmHorizontalListView.setAdapter(mPlayAlarmAdapter);
		} else {
			mPlayAlarmAdapter.refreshAlarmList(tempSegs, startShowNumber);
		}

		// 当集群告警结果不为空时
		if (tempSegs.length != 0) {
			mLayoutAlarm.setVisibility(View.VISIBLE);
			malarmHorizonScrollView.setVisibility(View.VISIBLE);
		} else {
			mLayoutAlarm.setVisibility(View.GONE);
			malarmHorizonScrollView.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Requests a playback URL for a segment token; the reply goes to mAgentPlayHandler.
	 */
	private void playVideo(String token) {
		mcld_ctx_playback ctx_playback = new mcld_ctx_playback();
		String mProto = (String) mApp.GetParam("proto");
		// An empty "proto" parameter falls back to "rtdp".
		if (mProto.length() == 0) {
			mProto = "rtdp";
		}
		ctx_playback.sn = mSerialNumber;
		ctx_playback.token = token;
		ctx_playback.protocol = mProto;
		ctx_playback.handler = mAgentPlayHandler;
		mApp.mAgent.playback(ctx_playback);
	}

	/**
	 * Created on the main thread, so text sent from PlayTask's timer thread is applied on the UI
	 * thread.
	 */
	Handler mSpeedHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				mPlaySpeedTextView.setText(msg.obj.toString());
			}
		};
	};
	private Timer mPlaySpeedTimer;

	TextView mPlaySpeedTextView;

	/**
	 * Runs once a second on the timer thread. It queries the channel and posts the bytes received
	 * since the last query, in units of 1024 bytes, as the speed text. mTotalBytes starts at 0 for
	 * each new task, so the first tick reports everything received so far.
	 */
	class PlayTask extends TimerTask {
		long mTotalBytes = 0;
		Message msg = null;

		@Override
		public void run() {
			// The task cancels itself once no channel exists.
			if (mChannelId <= 0) {
				cancel();
				return;
			} else {
				MediaEngineEvent event = mMediaEngine.channelCtrl(mChannelId, "query", "{}");
				if (event != null && event.data != null) {
					try {
						JSONObject jsonEvent = new JSONObject(event.data);
						long total_bytes = jsonEvent.optLong("total_bytes");
						long is_p2p = jsonEvent.optLong("p2ping");
						long buffer_percent = jsonEvent.optLong("buffer_percent");
						long is_buffering = jsonEvent.optLong("buffering");
						String unit;
						// The unit is spelled "kB" when the channel reports p2ping and "KB"
						// otherwise.
						if (is_p2p > 0) {
							unit = "kB";
						} else {
							unit = "KB";
						}
						// When the byte count goes down, that tick is skipped and mTotalBytes is
						// left as it was.
						if (total_bytes >= mTotalBytes) {
							long kbps = (total_bytes - mTotalBytes) / 1024;
							msg = mSpeedHandler.obtainMessage();
							// While buffering, the buffer percentage is shown in brackets before
							// the speed.
							msg.obj = (is_buffering > 0 ? "(" + buffer_percent + "%)" : "") + kbps
									+ unit;
							mSpeedHandler.sendMessage(msg);
							mTotalBytes = total_bytes;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}

	}

	/**
	 * Playing an item from the alarm strip replaces the current channel and cancels the pending
	 * menu auto-hide.
	 */
	PlayAlarmAdapter.OnAlarmItemListener onAlarmItemListener = new PlayAlarmAdapter.OnAlarmItemListener() {

		@Override
		public void onAlarmListener(int position, String token) {
			reActivity = -1;
			mProgressBar.setVisibility(View.VISIBLE);
			mMediaEngine.channelDestroy(mChannelId);
			playVideo(token);
		}
	};
	private int reActivity = 0;

	/**
	 * A tap (less than 20 px of movement on both axes between down and up) toggles the overlays.
	 * With the alarm strip open it only folds the strip and shows the pull-up button; otherwise it
	 * shows or hides the axis panel together with the alarm layout.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch stops the auto-hide loop; it is restarted only when the tap below shows the
		// menu.
		reActivity = -1;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			mUpX = event.getX();
			mUpY = event.getY();

			if ((Math.abs(mDownX - mUpX) < 20) && (Math.abs(mDownY - mUpY)) < 20) {
				// 判断告警窗口和菜单栏的显示与隐藏
				if (mLayoutAlarm.getVisibility() == View.VISIBLE
						 && malarmHorizonScrollView.getVisibility() == View.VISIBLE) {
					malarmHorizonScrollView.setVisibility(View.GONE);
					mButtonPullup.setVisibility(View.VISIBLE);
				} else {
					if (mRelativeLayoutAxis.getVisibility() == View.GONE) {
						mRelativeLayoutAxis.setVisibility(View.VISIBLE);
						if (alarm_exist == 1) {
							mLayoutAlarm.setVisibility(View.VISIBLE);
						}
						// Showing the menu restarts the 4 s auto-hide and re-arms it with
						// reActivity 0.
						mHandler.postDelayed(mRunnableMenuHide, 4000);
						reActivity = 0;
					} else {
						// Hiding the menu records in alarm_exist whether the alarm layout was
						// open, so showing it again can restore it.
						mRelativeLayoutAxis.setVisibility(View.GONE);
						if (mLayoutAlarm.getVisibility() == View.VISIBLE) {
							mLayoutAlarm.setVisibility(View.GONE);
							alarm_exist = 1;
						} else {
							alarm_exist = 0;
						}
						mHandler.removeCallbacks(mRunnableMenuHide);
					}
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Auto-hides the axis panel and alarm layout 4 s after being posted. reActivity -1 (touch,
	 * click or pause) stops the loop silently. With reActivity 0 it hides only once a channel
	 * exists; until then it re-posts itself every 4 s.
	 */
	final Runnable mRunnableMenuHide = new Runnable() {
		public void run() {
			if (reActivity == -1) {
				return;
			} else if (reActivity == 0 && mChannelId != 0) {
				mRelativeLayoutAxis.setVisibility(View.GONE);
				if (mLayoutAlarm.getVisibility() == View.VISIBLE) {
					mLayoutAlarm.setVisibility(View.GONE);
					alarm_exist = 1;
				} else {
					alarm_exist = 0;
				}
				return;
			}

			reActivity = 0;
			mHandler.postDelayed(mRunnableMenuHide, 4000);
		}
	};

	/**
	 * Each resume starts a new auto-hide cycle.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mHandler.postDelayed(mRunnableMenuHide, 4000);
		reActivity = 0;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The pending auto-hide does nothing once it runs.
		reActivity = -1;
	}

	@Override
	public void onDestroy() {
		if (mPlayTask != null) {
			mPlayTask.cancel();
			mPlayTask = null;
		}
		// mReturn is set before the timer is cancelled so that a late playback reply will not
		// schedule on it.
		mReturn = true;
		mPlaySpeedTimer.cancel();
		mMediaEngine.channelDestroy(mChannelId);
		mMediaEngine.destroy();
		McldCallGetPic.clearThreadPool();
		dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * The pull-up button reopens or folds the alarm strip and does nothing when the alarm layout
	 * is hidden. The time button cycles the axis zoom 24H → 1H → 5M → 24H and re-syncs the axis
	 * from the week strip each time.
	 */
	@Override
	public void onClick(View v) {
		reActivity = -1;

		if (v == mButtonPullup) {
			if (mLayoutAlarm.getVisibility() == View.GONE) {
				return;
			} else {
				if (malarmHorizonScrollView.getVisibility() == View.GONE) {
					malarmHorizonScrollView.setVisibility(View.VISIBLE);
					mButtonPullup.setVisibility(View.GONE);
				} else {
					malarmHorizonScrollView.setVisibility(View.GONE);
				}
			}
		}

		if (v == mButtonTimeChoose) {
			if (mTime_status == 1) {
				mTime_status = 2;
				mButtonTimeChoose.setText("1H");
				// The 1H and 5M mappings count from the current day, so a cursor lying in the
				// previous or next day is first moved back into the current day. Setting
				// mScrollState to 0 makes the week-change listener, not the axis one, the one that
				// moves mStartTime.
				if (mWeekView.getCurrentOffsetX() > (mMaxX / 7 / 2)) {
					mScrollState = 0;
					mWeekView.setCurrentOffsetX((int) (-mMaxX / 7 + mWeekView.getCurrentOffsetX()));
					mWeekView.decreseDay();
				}
				if (mWeekView.getCurrentOffsetX() < -(mMaxX / 7 / 2)) {
					mScrollState = 0;
					mWeekView.setCurrentOffsetX((int) ((mMaxX / 7) + mWeekView.getCurrentOffsetX()));
					mWeekView.increseDay();
				}
				mTimeAxisView.setTimeStatus(mTime_status);
				// State 3 reruns the week-to-axis sync at the new zoom; the label it shows is
				// hidden again right after.
				mOnWeekScrollListener.onScrollStateChange(mWeekView, 3);
				mCurrentTimeTextView.setVisibility(View.GONE);
			} else if (mTime_status == 4) {
				mTime_status = 1;
				mButtonTimeChoose.setText("24H");
				mTimeAxisView.setTimeStatus(mTime_status);
				mOnWeekScrollListener.onScrollStateChange(mWeekView, 3);
				mCurrentTimeTextView.setVisibility(View.GONE);
			} else if (mTime_status == 2) {
				mTime_status = 4;
				mButtonTimeChoose.setText("5M");
				mTimeAxisView.setTimeStatus(mTime_status);
				mOnWeekScrollListener.onScrollStateChange(mWeekView, 3);
				mCurrentTimeTextView.setVisibility(View.GONE);
			}
		}

	}
}
