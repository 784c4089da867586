/*
 * Shows the recordings a camera stored on a box device as a grid grouped by day, and lets the user
 * filter by pictures, videos or events and choose the longest merged clip length. Loading is a
 * chain of callbacks: init sends dev_info_get, its handler sends getDatesInfos, that handler
 * builds mDatesExist and calls getSegs for the first day, and mAgentSegsGetHandler derives the
 * picture, event and clip lists before onCheckedChanged fills spliced_data_today for the adapter.
 * Each day's results are held in per-day lists and are also appended to matching _total lists, so
 * days added by pull-to-refresh or load-more build up until clearList runs for a newly picked
 * date. Tapping an item opens the player or the snapshot viewer, and a long press deletes the clip
 * through box_set and rebuilds the derived lists.
 */
package com.fenletro.cloud.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.McldCallGetPic;
import com.fenletro.cloud.adapter.BoxVideoStickyGridAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.GridItem;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.mcld.mcld_cls_date_infos;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_set;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_get;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.CommonRadioGroup;
import com.fenletro.cloud.custom.view.popup.CalendarPopupWindow;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.DateComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.IndexComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.StickyGridHeadersGridView;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.YMDComparator;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class McldActivityBoxVideo extends McldActivity implements RadioGroup.OnCheckedChangeListener,  PullToRefreshLayout.OnRefreshListener {
	/**
	 * Dialog ids for showDialog and onCreateDialog; DATEPICKERDIALOG is also the request code
	 * onActivityResult checks, and DELETE_VIDEO is the id given to the delete confirmation.
	 */
	private static final int DATEPICKERDIALOG = 0;
	private static final int TIMEPICKERDIALOG = 1;
	private static final int DELETE_VIDEO = 10;
	/**
	 * Clip length limits and day length in milliseconds: 300,000 for five minutes, 1,800,000 for
	 * half an hour, 3,600,000 for an hour and 86,400,000 for a day. Code compares SPLICEMILL
	 * against the first three to tell which clip list is active.
	 */
	static final long FIVEMINIUTETOMILL = (5*60*1000);
	static final long HHOURTOMILL = (30*60*1000);
	static final long HOURTOMILL = (60*60*1000);
	static final long DAYTOMILL = (1000*60*60*24);
	private Context mContext;
	
	int mChooseWeek = 0;
	/**
	 * Renders a clip start as time of day only; the item click handler joins it with the clip's
	 * own date.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
	
	private GridItem mGridItem;
	private BoxVideoStickyGridAdapter mBoxVideoStickyGridAdapter;
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;
	private StickyGridHeadersGridView mGridView;
	private int mBound = 0;
	private int counts = -20;
	ImageView mBack;
	ImageButton mCalendar;
	ImageButton mDate;
	private RelativeLayout empty_history_layout;
	private RelativeLayout mTempTopLayout;
	private RelativeLayout mCanversLayout;
	private View mPopView;
	private View mLineView;
	private int mUnRead = 0;
	private List<McldAlarmMsg> unReadList = new ArrayList<McldAlarmMsg>();
	private List<mcld_msg> infoList = new ArrayList<mcld_msg>();
	long mTempStartTime;
	long mStartTime;    // be responsible for record the click day startime range 00:00:00-23:23:59
	/**
	 * Active clip length limit, starting at half an hour. The segmentText3 buttons set it, and the
	 * segment reply handler and the event filter read it to pick which spliced list to build or
	 * show.
	 */
	private long SPLICEMILL = (30*60*1000);
	/**
	 * Midnight timestamp of the day most recently requested by getSegs.
	 */
	long mCurrentStartTime;
	/**
	 * onDateClick compares a tapped day against this value and ignores the tap when that day is
	 * already loaded.
	 */
	private long mCurrentTimeGotData; //拖动日历时需要，记录当前日期
	private boolean mFirstGet = true;
	
	private String mSerialNumberBox;
	private String mSerialNumberIpc;
	/**
	 * Midnight timestamps of the days that have recordings, deduplicated. getSegs treats a date
	 * above element 0 or below the last element as out of range, so the array is read as running
	 * from latest to earliest; indexes into it drive pull navigation.
	 */
	private long[] mDatesExist;
	private long[] mEventDatesExist;
	/**
	 * Grid position of the item being deleted. mAgentBoxSetHandler removes the item at this
	 * position when the reply arrives, so it has to stay the same between the long press and the
	 * reply.
	 */
	private int currentPositionTemp;
	private mcld_ret_dev_info_get ret_dev_info_get;
	
	private RadioButton mRadioButtonPic,mRadioButtonVideo,mRadioButtonAll,mRadioButtonEvent,mRadioButtonFAll;
	private RadioButton mRadioButtonHour,mRadioButtonHHour,mRadioButtonFiveMiniute,mRadioButtonShortest;
	private PullToRefreshLayout mPullToRefreshLayout;
	private PullToRefreshLayout mPullToRefreshLayoutEmpty;
	private RadioGroup mRadioGroupType;
	private RadioGroup mRadioGroupTime;
	LinearLayout mFilter;
	LinearLayout mFilterVideo;
	/**
	 * Static filter flags that other classes can read. init resets the picture and event flags for
	 * each new instance; the all flag is only changed by the segmentText2 buttons.
	 */
	public static Boolean mRadioBtnPicState = false;
	public static Boolean mRadioBtnEventState = false;
	public static Boolean mRadioBtnAllState = false;
	/**
	 * Raw segments of the selected day, and the source of every derived list.
	 * McldActivityBoxVideoPlay.temp_today is filled alongside it, and deleteSegFromPrimalData
	 * relies on the two matching.
	 */
	private List<mcld_cls_segs> temp_primal_data_today = new ArrayList<mcld_cls_segs>();
	/**
	 * The list handed to the adapter. onCheckedChanged clears it and refills it from the _total
	 * lists each time a filter changes.
	 */
	private List<mcld_cls_segs> spliced_data_today = new ArrayList<mcld_cls_segs>();
	/**
	 * This day's clips merged up to one hour, half an hour and five minutes, filled by
	 * mSpliceVideo with flags 1, 2 and 3.
	 */
	private List<mcld_cls_segs> spliced_data_onehour = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> spliced_data_halfhour = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> spliced_data_fiveminiute = new ArrayList<mcld_cls_segs>();
	/**
	 * Copies of this day's flagged segments whose end differs from their start, meaning events
	 * that have a duration.
	 */
	private List<mcld_cls_segs> event_data_shortest = new ArrayList<mcld_cls_segs>();
	/**
	 * This day's merged clips at each length that contain at least one event segment, filled by
	 * findEventSegs.
	 */
	private List<mcld_cls_segs> event_spliced_data_onehour = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_halfhour = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_fiveminiute = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> data_temp = new ArrayList<mcld_cls_segs>();
	/**
	 * Copies of every flagged segment of this day, shown as picture items whether or not they have
	 * a duration.
	 */
	private List<mcld_cls_segs> event_data_pic = new ArrayList<mcld_cls_segs>();
	/**
	 * Counterparts of the per-day lists that keep growing across every day loaded since the last
	 * clearList, so the grid can show several dates together.
	 */
	private List<mcld_cls_segs> spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_data_shortest_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_data_pic_total = new ArrayList<mcld_cls_segs>();
	
	private List<Integer> memo_snapshot_inedx = new ArrayList<Integer>();
	private int mCheckId = 1;
	private mcld_ctx_time_set ctx_time_set = new mcld_ctx_time_set();
	private int flag = 0;
	private Calendar calendar;
	private CalendarPopupWindow mPopupWindow;
	private SimpleDateFormat mSimpleDateFormat;
	private CommonRadioGroup segmentText;
	private CommonRadioGroup segmentText2;
	private CommonRadioGroup segmentText3;
	/**
	 * Header-tagged item list from generateHeaderId; the adapter receives it at construction.
	 */
	private List<GridItem> hasHeaderIdList;
	private mcld_ret_time_get ret_time_get;
	private int msg_id;
	/**
	 * Day shown, as a "y/M/d " string. mDateCurrentTemp holds a day picked from a picker or the
	 * calendar until the segment reply copies it over and sets it back to null.
	 */
	private String mDateCurrent = null ;
	private String mDateCurrentTemp = null ;
	/**
	 * Defaults to "0". It becomes "1" when the intent passes spv "1", and otherwise takes the
	 * spv_version of the device list entry whose serial matches the IPC serial.
	 */
	private String mSpv = "0";
	/**
	 * Static flag for whether the calendar popup is open. Grid clicks and touches check it and
	 * close the popup first.
	 */
	public static boolean mIsShowing = false;
	/**
	 * Selects the agent used for every request: FragmentManageActivity.mAgent with mIsLocalDev
	 * set, or the application's mAgent.
	 */
	private boolean isLocalDevOperation = false;
	private boolean mFlagEvent = false;
	private String DeviceType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The vimtag style shows the filter toggle button and uses the calendar popup; other
		// styles use the date picker dialog.
		if(MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true"))
			mStyleVimtag = true;
		
		mContext = this;
		// mApp must be set before init, because init reads the application's device lists and
		// agent.
		mApp = (McldApp)getApplicationContext();
		setContentView(MResource.getLayoutIdByName(this, "activity_box_video"));
		setActivityBackEvent();
		init();
	}

	/**
	 * Reads the intent extras, binds views and listeners, attaches an adapter with an empty list,
	 * and ends by showing the progress dialog and sending the device info request that starts the
	 * loading chain.
	 */
	public void init(){
		// These flags are static, so values left by an earlier instance are cleared here.
		mRadioBtnPicState = false;
		mRadioBtnEventState = false;
		Intent intent = getIntent();
		isLocalDevOperation=getIntent().getBooleanExtra("isLocalDevOperation", false);
		mSerialNumberBox = intent.getStringExtra("SerialNumber");
		mSerialNumberIpc = intent.getStringExtra("SerialNumber2");
		// When no separate camera serial is given, the box serial is used for both the box and the
		// camera.
		if(mSerialNumberIpc == null)
				mSerialNumberIpc = mSerialNumberBox;
		DeviceType = intent.getStringExtra("type");
		if("1".equalsIgnoreCase(intent.getStringExtra("spv"))){
			mSpv = "1";
		}else{
			// Searches the local or the cloud device list for the camera and stops at the first
			// match; with no match mSpv stays "0".
			if(isLocalDevOperation){
				for(int i=0;i<mApp.mLocalDevList.size();i++){
					if(mApp.mLocalDevList.get(i).sn.equals(mSerialNumberIpc)){
						mSpv = mApp.mLocalDevList.get(i).spv_version;
						MLog.e("SPV history local", mSpv);
						break;
					}
				}
			}else{
				for(int i=0;i<mApp.mdevslist.size();i++){
					if(mApp.mdevslist.get(i).sn.equals(mSerialNumberIpc)){
						mSpv = mApp.mdevslist.get(i).spv_version;
						MLog.e("SPV history cloud", mSpv);
						break;
					}
						
				}
			}
		}
		empty_history_layout = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "empty_history_layout"));
		mTempTopLayout = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "layout_top"));
		mFilter = (LinearLayout)findViewById(MResource.getViewIdByName(this, "type_timelength_video"));
		mFilterVideo = (LinearLayout)findViewById(MResource.getViewIdByName(this, "timelength_video"));
		mLineView = (View)findViewById( MResource.getViewIdByName(this, "boxvideo_view"));
		
		mCanversLayout =(RelativeLayout)findViewById(MResource.getViewIdByName(this, "rl_canvers"));
		segmentText = (CommonRadioGroup)findViewById(MResource.getViewIdByName(this, "segment_text"));
		segmentText.setOnCheckedChangeListener(this);
		segmentText2 = (CommonRadioGroup)findViewById(MResource.getViewIdByName(this, "segment_text2"));
		segmentText2.setOnCheckedChangeListener(this);
		segmentText3 = (CommonRadioGroup)findViewById(MResource.getViewIdByName(this, "segment_text3"));
		segmentText3.setOnCheckedChangeListener(this);
		
		//segment controls
		// 图片
		mRadioButtonPic = (RadioButton)findViewById(MResource.getViewIdByName(this, "button_pic"));
		//Video
		mRadioButtonVideo = (RadioButton)findViewById(MResource.getViewIdByName(this, "button_video"));
		//ALL
		mRadioButtonFAll = (RadioButton)findViewById(MResource.getViewIdByName(this, "button_f_all"));
		//Event
		mRadioButtonEvent = (RadioButton)findViewById(MResource.getViewIdByName(this, "button_event"));
		mRadioButtonAll= (RadioButton)findViewById(MResource.getViewIdByName(this, "button_all"));
		mRadioButtonFiveMiniute = (RadioButton)findViewById(MResource.getViewIdByName(this, "button_hour"));
		mRadioButtonHHour = (RadioButton)findViewById(MResource.getViewIdByName(this, "button_hhour"));
		mRadioButtonHour= (RadioButton)findViewById(MResource.getViewIdByName(this, "button_fiveminiute"));
		mRadioButtonShortest = (RadioButton)findViewById(MResource.getViewIdByName(this, "button_shortest"));
		mPullToRefreshLayout = (PullToRefreshLayout)findViewById(MResource.getViewIdByName(this, "refresh_layout_view"));
		// The layout is put into history mode here, and onDestroy turns the flag off again.
		mPullToRefreshLayout.isHistory = true;
		mPullToRefreshLayout.setOnRefreshListener(this);
		mGridView = (StickyGridHeadersGridView)findViewById(MResource.getViewIdByName(this, "group_gridview"));
		mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		calendar2 = Calendar.getInstance();
		// spliced_data_today is still empty at this point, so the adapter starts with no items;
		// real items arrive through refreshListView once segments load.
		for(int i=spliced_data_today.size()-1;i >= 0;i--){
			calendar2.setTimeInMillis(spliced_data_today.get(i).start_time);
			mGridItem = new GridItem(spliced_data_today.get(i), mSimpleDateFormat.format(calendar2.getTime()));
			nonHeaderIdList.add(mGridItem);
		}
		// Items are tagged with per-day header ids before the adapter sorts and groups them.
		hasHeaderIdList = generateHeaderId(nonHeaderIdList);
		Collections.sort(hasHeaderIdList, new YMDComparator());
		mBoxVideoStickyGridAdapter = new BoxVideoStickyGridAdapter(this, hasHeaderIdList, mDisplayMetrics, mGridView,mApp, mSerialNumberBox, mSerialNumberIpc, isLocalDevOperation);
		mGridView.setAdapter(mBoxVideoStickyGridAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override  
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While the calendar popup is open a tap only closes it and opens nothing.
				if(mIsShowing){
					if(mPopupWindow!=null){
						mPopupWindow.dismiss();
					}
					mIsShowing=false;
				}else{
					// Builds tokens from the camera serial plus cluster and segment ids: "_p0_"
					// for the full-size image, "_p3_" for the thumbnail, and no part for the
					// video. Serial S, cluster 5 and segment 7 give "S_p0_5_7", "S_p3_5_7" and
					// "S_5_7".
					mcld_cls_segs cls_seg = (mcld_cls_segs) mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getMcld_cls_segs();
					String s = mSerialNumberIpc + "_p3_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;
					String  mMaxThumbToken = mSerialNumberIpc + "_p0_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;
					String  mThumbToken = mSerialNumberIpc + "_p3_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;
					String  mToken = mSerialNumberIpc + "_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;
					// Clip duration in milliseconds as text, taken as an absolute value; start
					// 1,000 and end 61,000 give "60000".
					String mLength = Math.abs((cls_seg.end_time - cls_seg.start_time)) + "";
					String mDate = formatter.format(cls_seg.start_time);
					if(cls_seg.isVideo){
						// The clip's own day ends in a space, so this gives "yyyy/M/d HH:mm:ss".
						// Dividing by 1000 sends the clip start in seconds.
						String date = new SimpleDateFormat("yyyy/M/d ").format(cls_seg.start_time) + mDate;
						date =  (Utils.dateToMs(date)/1000) + ""; 
						Intent intent = new Intent();
						intent.putExtra("SerialNumber", mSerialNumberBox);
						intent.putExtra("SerialNumber2", mSerialNumberIpc);
						intent.putExtra("isBoxVideo", true);
						intent.putExtra("token",mToken);
						intent.putExtra("img_token",mThumbToken);
						intent.putExtra("duration", mLength);
						intent.putExtra("date",date);
						intent.putExtra("localdev", isLocalDevOperation);
						//添加Bundle对象到Intent 
						if(mBoxVideoStickyGridAdapter.hasHeaderIdList != null){
							Bundle bundle = new Bundle(); 
							long start_time = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getMcld_cls_segs().start_time;
							long end_time = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getMcld_cls_segs().end_time;
							bundle.putLong("start_time", start_time); 
							bundle.putLong("end_time", end_time); 
							intent.putExtra("bundle", bundle); 
							// Gathers the event segments, from every loaded day, that lie entirely
							// inside the clip. For a 10:00–10:30 clip, an event from 10:05 to
							// 10:06 is included and one from 09:59 to 10:01 is not.
							List<mcld_cls_segs> snapshot_segs = new ArrayList<mcld_cls_segs>(); 
							
							if(event_data_shortest_total != null){
								for (mcld_cls_segs seg : event_data_shortest_total) { 
									if(seg.start_time >= start_time && seg.end_time <= end_time)
										snapshot_segs.add(seg);
								}
							}else{
								MLog.e("event_data_shortest = null");
							}
							// An Intent list extra has to be Serializable, and an ArrayList meets
							// that.
							intent.putExtra("snapshot_segs", (Serializable)snapshot_segs);
						}else{
							MLog.e("spliced_data_today = null");
						}
						
						intent.setClass(McldActivityBoxVideo.this, McldActivityBoxVideoPlay.class);
						// CLEAR_TOP reuses a player already in the task rather than stacking a new
						// one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else{
						// Items that are not videos open the snapshot viewer with the full-size
						// image token.
						Intent intent = new Intent(McldActivityBoxVideo.this, McldActivitySnapshot.class);
						intent.putExtra("SerialNumber", mSerialNumberBox);
						intent.putExtra("img_token",mMaxThumbToken);
						intent.putExtra("FileName","snapshot_latest");
						intent.putExtra("type", 1);
						intent.putExtra("spv", "1");
						intent.putExtra("isLocalDevOperation", isLocalDevOperation);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			}  
		});
		
		mGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MLog.i("mGridView.OnTouchListener.onTouch()");
				if(mIsShowing){
					if(mPopupWindow!=null){
						mPopupWindow.dismiss();
					}
					mIsShowing=false;
				}
				return false;
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Saves the position before the confirmation so the reply handler can remove the
				// same item. Returning true keeps the ordinary click from also firing.
				final mcld_cls_segs cls_seg = (mcld_cls_segs) mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getMcld_cls_segs();
				currentPositionTemp = position;
				createConfirmDialog(DELETE_VIDEO, 
						MResource.getStringValueByName(mApp, "mcs_are_you_sure_delete"), 
						new OnConfirmDialogListener() {
					@Override
					public void positive(int id) {
						displayProgressDialog();
						// Deletion is requested by time range, using the clip's start and end, for
						// the box and camera pair.
						mcld_ctx_box_set ctx_box_set = new mcld_ctx_box_set();
						ctx_box_set.handler = mAgentBoxSetHandler;
						ctx_box_set.boxSerialNumber = mSerialNumberBox;
						ctx_box_set.ipcSerialNumber = mSerialNumberIpc;
						ctx_box_set.start_time = cls_seg.start_time;
						ctx_box_set.end_time = cls_seg.end_time;
						if(isLocalDevOperation){
							FragmentManageActivity.mAgent.mIsLocalDev = true;
							FragmentManageActivity.mAgent.box_set(ctx_box_set);
						}else{
							mApp.mAgent.box_set(ctx_box_set);
						}
					}
					@Override
					public void negative(int id) {
					}
				});
				return true;
			}
		});
		
		mDate = (ImageButton)findViewById(MResource.getViewIdByName(this, "button_date"));
		// The filter toggle button exists only in the vimtag style.
		if(mStyleVimtag){
			mDate.setVisibility(View.VISIBLE);
			mDate.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					mDateData();
				}
			});
		}
		mCalendar = (ImageButton)findViewById(MResource.getViewIdByName(this, "button_calendar"));
		mCalendar.setVisibility(View.VISIBLE);
		mCalendar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				mCanlendarData();
			}
		});
		// Seeds the date picker's default day with today.
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// The progress dialog stays up until a handler further down the chain dismisses it.
		displayProgressDialog();
		dev_info_get();
	}
	
	private void dev_info_get(){
			// First request of the chain, sent with the box serial; mAgentDevinfoHandler handles
			// the reply.
			mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
			ctx_dev_info_get.sn = mSerialNumberBox;
			ctx_dev_info_get.handler = mAgentDevinfoHandler;
			if(isLocalDevOperation){
				FragmentManageActivity.mAgent.mIsLocalDev=true;
				FragmentManageActivity.mAgent.dev_info_get(ctx_dev_info_get);
			}
			else{
				mApp.mAgent.dev_info_get(ctx_dev_info_get);
			}
	}
	
	/**
	 * Gives items with the same date string the same header id, numbering days by first
	 * appearance: dates A, A, B, A get ids 1, 1, 2, 1. The passed list is changed in place, stored
	 * in hasHeaderIdList and returned.
	 */
	private List<GridItem> generateHeaderId(List<GridItem> nonHeaderIdList){
		String ymd;
		Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();  
		int mHeaderId = 1;  
		ListIterator<GridItem> it = nonHeaderIdList.listIterator(); 
		while (it.hasNext()) {
			GridItem mGridItem = (GridItem) it.next();
			ymd = mGridItem.getTime();
			if(!mHeaderIdMap.containsKey(ymd)){
				mGridItem.setHeaderId(mHeaderId);
				mHeaderIdMap.put(ymd, mHeaderId);
				mHeaderId ++;
			}else{
				mGridItem.setHeaderId(mHeaderIdMap.get(ymd));
			}
		}
		hasHeaderIdList = nonHeaderIdList;
		return hasHeaderIdList;
	}
	
	/**
	 * A count above zero hides the empty-history placeholder and zero or less shows it; callers
	 * pass 1 just to hide it.
	 */
	public void emptyHistoryLayout(int count){
		if(count > 0){
			empty_history_layout.setVisibility(View.GONE);    //Disappear	
		}else{
			empty_history_layout.setVisibility(View.VISIBLE);    //show
		}
	}
	
	/**
	 * Removes the raw segments that lie entirely inside a deleted clip, both from this day's list
	 * and from the player's shared list. A 10:00–10:30 clip takes 10:00–10:10 and 10:10–10:30 with
	 * it and leaves 10:29–10:31. Both loops run backwards so removing an element does not shift
	 * indices not yet visited, and the second loop reuses the first list's size, relying on the
	 * two lists having been filled together.
	 */
	private void deleteSegFromPrimalData(mcld_cls_segs seg){
		if(seg != null){
			if(temp_primal_data_today != null){
				int length = temp_primal_data_today.size();
				for(int i = length - 1; i >= 0; i--){
					mcld_cls_segs segs = temp_primal_data_today.get(i);
					if( segs.start_time >= seg.start_time 
							&& segs.end_time <= seg.end_time){
						temp_primal_data_today.remove(i);
					}
				}
				for(int i = length - 1; i >= 0; i--){
					mcld_cls_segs segs = McldActivityBoxVideoPlay.temp_today.get(i);
					if( segs.start_time >= seg.start_time 
							&& segs.end_time <= seg.end_time){
						McldActivityBoxVideoPlay.temp_today.remove(i);
					}
				}
			}	
		}
	}
	
	/**
	 * A null result means the delete succeeded. The raw segments are dropped first, because that
	 * needs the item still in the list; then the item is removed, the grid refreshed and the
	 * derived lists rebuilt from the smaller raw list.
	 */
	Handler mAgentBoxSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_box_set ret_box_set = (mcld_ret_box_set)msg.obj;
			if (ret_box_set.result == null) {
				deleteSegFromPrimalData(mBoxVideoStickyGridAdapter.hasHeaderIdList.get(currentPositionTemp).getMcld_cls_segs());
				mBoxVideoStickyGridAdapter.hasHeaderIdList.remove(currentPositionTemp);
				mBoxVideoStickyGridAdapter.refreshListView2(mBoxVideoStickyGridAdapter.hasHeaderIdList);
				showToast(true,MResource.getStringValueByName(McldActivityBoxVideo.this.mApp, "mcs_delete") + MResource.getStringValueByName(McldActivityBoxVideo.this.mApp, "mcs_state_success") );
				reSplicePrimalData();
			} else {
				showToast(MResource.getStringValueByName(McldActivityBoxVideo.this.mApp,"mcs_delete") + MResource.getStringValueByName(McldActivityBoxVideo.this.mApp,"mcs_fail"));
			}
		}
	};
	
	/**
	 * Rebuilds this day's picture and event copies, all three clip lengths and the event clip
	 * lists from the current raw segments; the other days' entries in the _total lists stay in
	 * place.
	 */
	private void reSplicePrimalData(){
		// The per-day entries are dropped from the _total lists before the per-day lists are
		// cleared and rebuilt.
		event_data_shortest_total.removeAll(event_data_shortest);
		event_spliced_data_onehour_total.removeAll(event_spliced_data_onehour);
		event_spliced_data_halfhour_total.removeAll(event_spliced_data_halfhour);
		event_spliced_data_fiveminiute_total.removeAll(event_spliced_data_fiveminiute);
		spliced_data_onehour_total.removeAll(spliced_data_onehour);
		spliced_data_halfhour_total.removeAll(spliced_data_halfhour);
		spliced_data_fiveminiute_total.removeAll(spliced_data_fiveminiute);
		event_data_pic_total.removeAll(event_data_pic);
		event_data_shortest.clear();
		event_spliced_data_onehour.clear();
		event_spliced_data_halfhour.clear();
		event_spliced_data_fiveminiute.clear();
		spliced_data_onehour.clear();
		spliced_data_halfhour.clear();
		spliced_data_fiveminiute.clear();
		event_data_pic.clear();
		if(temp_primal_data_today != null){
			for(mcld_cls_segs seg : temp_primal_data_today){
				if(seg.flag != 0){
					mcld_cls_segs dest = new mcld_cls_segs();
					segsCopy(seg,dest);
					event_data_pic.add(dest);
					event_data_pic_total.add(dest);
					// A segment whose end equals its start counts only as a picture; one with a
					// duration is also an event clip.
					if(seg.end_time != seg.start_time){
						mcld_cls_segs dest2 = new mcld_cls_segs();
						segsCopy(seg,dest2);
						event_data_shortest.add(dest2);
						event_data_shortest_total.add(dest2);
					}
				}
			}
			// All three lengths are rebuilt here, whereas the first load only splices the length
			// that is active.
			mSpliceVideo(1);
			mSpliceVideo(2);
			mSpliceVideo(3);
			findEventSegs();
		}
	}
	
	/**
	 * Asks the box, with flag 2, for the days that have recordings; the request and its id are
	 * registered with the base activity.
	 */
	private void getDatesInfos() {
		mcld_ctx_box_get ctx_box_get = new mcld_ctx_box_get();
		ctx_box_get.sn = mSerialNumberBox;
		ctx_box_get.dev_sn = mSerialNumberIpc;
		ctx_box_get.flag = 2;
		ctx_box_get.handler = mAgentDatesInfosHandler;
		if(isLocalDevOperation){
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.box_get(ctx_box_get);
		}else{
			mApp.mAgent.box_get(ctx_box_get);
		}
		setCurrentRequest(ctx_box_get);
		setRequestId(ctx_box_get.getId());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			if(requestCode == DATEPICKERDIALOG){
				calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				if (month == 12) {
					month = 1;
					year++;
				} else {
					// Calendar months count from 0, so this gives the 1-based month written in the
					// date string.
					month++;
				}
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				String date = year + "/" + month + "/" + day + " " + "00:00:00";
				mTempStartTime = Utils.dateToMs(date);
				mStartTime = data.getLongExtra("date",mTempStartTime);
				Date dateTime = new Date(mStartTime);// convert it to date   
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy");
				int year2 = Integer.parseInt(formatter.format(dateTime));
				formatter = new SimpleDateFormat ("MM");
				int month2 = Integer.parseInt(formatter.format(dateTime));
				formatter = new SimpleDateFormat ("dd");
				int day2 = Integer.parseInt(formatter.format(dateTime));
				mDateCurrentTemp = year2 + "/" + month2 + "/" + day2 + " ";
				String date2 = year2 + "/" + month2 + "/" + day2 + " " + "00:00:00";
				mStartTime = Utils.dateToMs(date2);
				// The progress dialog is shown only the first time this path runs, because
				// isProgressDialog is then set false.
				if(isProgressDialog){
					displayProgressDialog();
					isProgressDialog = false;
				}
				getSegs();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * On success, stores the device's time zone in the application and goes on to the dates
	 * request. On failure it stops the progress dialog and shows the error.
	 */
	Handler mAgentDevinfoHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			ret_dev_info_get = (mcld_ret_dev_info_get)msg.obj;
			if (ret_dev_info_get.result == null) {
				McldActivityBoxVideo.this.mApp.timezone = ret_dev_info_get.timeZone;
				getDatesInfos();
			}else{
				MLog.e("ret_dev_info_get return "+ret_dev_info_get.result);
				dismissProgressDialog();
				showToast(ErrorUtils.getError(mContext, ret_dev_info_get.result));
			}
		}
	};
	
	/**
	 * Turns each returned date, given in seconds, into milliseconds and then into that day's
	 * midnight, so 08:00 and 20:00 on the same day both map to one value. The values are sorted
	 * and deduplicated into mDatesExist, and the day at index 0 is loaded.
	 */
	Handler mAgentDatesInfosHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			mcld_ret_box_get ret_box_get = (mcld_ret_box_get)msg.obj;
			if (ret_box_get.result == null) {
				// With no date list the placeholder is shown and control falls through to the
				// progress dismissal after this block.
				if(ret_box_get.date_infos==null)
				{
					emptyHistoryLayout(0);
				}else{
					mcld_cls_date_infos[] cls_date_infos = ret_box_get.date_infos;
					int count = cls_date_infos.length;
					emptyHistoryLayout(count);
					// An empty list leaves the placeholder showing and sends no segment request.
					if (count == 0){
						dismissProgressDialog();
						return;
					}
					List<Long> mDatesArray = new ArrayList<Long>();
					List<Long> mDatesArray2 = new ArrayList<Long>();
					long firstTime = 0;
					long tempTime;
					for(int i=0 ;i < cls_date_infos.length; i++) {
						tempTime = cls_date_infos[i].date * 1000L;
						Date dateTime = new Date(tempTime);// convert it to date 
						SimpleDateFormat formatter = new SimpleDateFormat ("yyyy");
						int year = Integer.parseInt(formatter.format(dateTime));
						formatter = new SimpleDateFormat ("MM");
						int month = Integer.parseInt(formatter.format(dateTime));
						formatter = new SimpleDateFormat ("dd");
						int day = Integer.parseInt(formatter.format(dateTime));
						// Overwritten on every pass, so it ends up holding the last entry's day.
						mDateCurrent = year + "/" + month + "/" + day + " ";
						String date = year + "/" + month + "/" + day + " " + "00:00:00";
						tempTime = Utils.dateToMs(date);
						// Only drops a repeat of the previous entry; repeats that are not adjacent
						// are removed by the pass after the sort.
						if(firstTime != tempTime){
							mDatesArray.add(tempTime);
							firstTime = tempTime;
						}
					}
					Collections.sort(mDatesArray, new DateComparator());
					for(Long s : mDatesArray ) {
						if(!mDatesArray2.contains(s))
							mDatesArray2.add(s);
					}
					mDatesExist = new long[mDatesArray2.size()];
					int len = mDatesArray2.size();
					for(int i=0 ;i < len; i++) {
						mDatesExist[i] = mDatesArray2.get(i);
					}
					mStartTime = mDatesExist[0];
					getSegs();
					mPullToRefreshLayout.setIndexAndDatesExist(startTimeIndex, mDatesExist.length);
					return;
				}
			}
			// Reached on a failed reply and when the reply had no date list.
			dismissProgressDialog();
			showToast(ErrorUtils.getError(McldActivityBoxVideo.this, ret_box_get.result));
		}
	};
	
	CalendarPopupWindow.OnCalendarSettingsClickListener mOnCalendarSettingsClickListener = new CalendarPopupWindow.OnCalendarSettingsClickListener(){
		@Override
		public void onDateClick(long dateTime) {
			// Ignores a zero timestamp and a tap on the day already loaded.
			if(dateTime != 0 && mCurrentTimeGotData != dateTime ){
				mCurrentTimeGotData = dateTime;
				Date mDateTime = new Date(dateTime);// convert it to date   
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy");
				int year2 = Integer.parseInt(formatter.format(mDateTime));
				formatter = new SimpleDateFormat ("MM");
				int month2 = Integer.parseInt(formatter.format(mDateTime));
				formatter = new SimpleDateFormat ("dd");
				int day2 = Integer.parseInt(formatter.format(mDateTime));
				mDateCurrentTemp = year2 + "/" + month2 + "/" + day2 + " ";
				String date2 = year2 + "/" + month2 + "/" + day2 + " " + "00:00:00";
				mStartTime = Utils.dateToMs(date2);	
				displayLoadingDialog();
				// Clears the accumulated _total lists, so the newly picked day replaces the days
				// shown before.
				clearList();
				getSegs();
				mPopupWindow.dismiss();
			}
		}
	};
	
	/**
	 * Clears every per-day list, including the player's shared one, but leaves the _total lists
	 * alone, so days loaded through refresh or load-more add up. Keeps the segments that start in
	 * [mStartTime, mStartTime + one day) and end after mStartTime; with mStartTime M, a segment
	 * from M+3,600,000 to M+3,660,000 stays and one starting at M−1,000 is dropped.
	 */
	Handler mAgentSegsGetHandler = new Handler() {  
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			spliced_data_today.clear();
			spliced_data_halfhour.clear();
			spliced_data_onehour.clear();
			spliced_data_fiveminiute.clear();
			event_spliced_data_onehour.clear();
			event_spliced_data_halfhour.clear();
			event_spliced_data_fiveminiute.clear();
			data_temp.clear();
			temp_primal_data_today.clear();
			event_data_shortest.clear();
			event_data_pic.clear();
			McldActivityBoxVideoPlay.temp_today.clear(); 
			dismissProgressDialog();
			mcld_ret_box_get ret_box_get = (mcld_ret_box_get)msg.obj;
			if(ret_box_get.result == null) {
				if(ret_box_get.segs_sdc != null) {
					mcld_cls_segs[] temp_segs = ret_box_get.segs_sdc;
					for(int i = 0; i < temp_segs.length; i++){
						if(temp_segs[i].start_time >= mStartTime 
								&& temp_segs[i].start_time < (mStartTime + DAYTOMILL)
								&& temp_segs[i].end_time > mStartTime
								&& temp_segs[i].end_time <= mStartTime + DAYTOMILL + 8){ // small tolerance for a segment ending just past midnight
							temp_primal_data_today.add(temp_segs[i]);
							McldActivityBoxVideoPlay.temp_today.add(temp_segs[i]);
						}
					}
				}
				if(temp_primal_data_today.size() != 0){
					int len = temp_primal_data_today.size();
					mcld_cls_segs dest;
					mcld_cls_segs dest2;
					// Each flagged segment is copied into the picture lists, and also into the
					// event lists when it has a duration.
					for(int h=0; h < len; h++){
						mcld_cls_segs seg = temp_primal_data_today.get(h);
						if(seg.flag != 0){
							dest = new mcld_cls_segs();
							segsCopy(seg,dest);
							event_data_pic.add(dest);
							event_data_pic_total.add(dest);
							if(seg.end_time != seg.start_time){
								dest2 = new mcld_cls_segs();
								segsCopy(seg,dest2);
								event_data_shortest.add(dest2);
								event_data_shortest_total.add(dest2);
							}
						}
					}
					// Only the active length is spliced here. The hour and five-minute lists are
					// built on demand in onCheckedChanged.
					if(SPLICEMILL == HOURTOMILL ){
						mSpliceVideo(1);
					}else if(SPLICEMILL == HHOURTOMILL){
						mSpliceVideo(2);
					}else if(SPLICEMILL == FIVEMINIUTETOMILL){
						mSpliceVideo(3);
					}
					// A day picked through the picker or the calendar wins once and is then
					// cleared; otherwise the string is built from mStartTime.
					if(mDateCurrentTemp != null){
						mDateCurrent = mDateCurrentTemp ;
						mDateCurrentTemp = null;
					}else{
						Date dateTime = new Date(mStartTime);// convert it to date   
						SimpleDateFormat formatter = new SimpleDateFormat ("yyyy");
						int year = Integer.parseInt(formatter.format(dateTime));
						formatter = new SimpleDateFormat ("MM");
						int month = Integer.parseInt(formatter.format(dateTime));
						formatter = new SimpleDateFormat ("dd");
						int day = Integer.parseInt(formatter.format(dateTime));
						mDateCurrent = year + "/" + month + "/" + day + " ";
					}
				}
				// Runs the combined pictures-and-clips filter directly, so the grid is rebuilt
				// from the lists just filled.
				onCheckedChanged(segmentText2, MResource.getViewIdByName(McldActivityBoxVideo.this,"button_f_all"));
				if(mDatesExist != null){
					mPullToRefreshLayout.setIndexAndDatesExist(startTimeIndex, mDatesExist.length);
				}
				if (mBoxVideoStickyGridAdapter.hasHeaderIdList.size() < 1){
					emptyHistoryLayout(spliced_data_today.size());
				}else{
					emptyHistoryLayout(1);
				}
				// Both finish calls are made with 0 so whichever pull gesture started the load
				// stops its indicator; the failure path passes 1.
				mPullToRefreshLayout.refreshFinish(0, McldActivityBoxVideo.this);
				mPullToRefreshLayout.loadmoreFinish(0, McldActivityBoxVideo.this);
			}else {
				// After a failed refresh or load-more, memoCopies takes the requested day's index
				// out of IndexIngList so that day is not counted as loaded.
				if(isRefresh){
					mPullToRefreshLayout.refreshFinish(1, McldActivityBoxVideo.this);
					isRefresh = false;
					memoCopies();
				}else{
					if(isLoadmore){
						mPullToRefreshLayout.loadmoreFinish(1, McldActivityBoxVideo.this);
						memoCopies();
					}else
						showToast(ErrorUtils.getError(McldActivityBoxVideo.this, ret_box_get.result));
				}
			}

		}
	};
	/**
	 * dateTag is 1 when the requested day lies after mDatesExist[0], 2 when it lies before the
	 * last entry, and 0 otherwise. pullInedx and pullUpindex hold the listed days around a
	 * requested day that is missing from the list, and memoInedx is the index last requested; -1
	 * means not set, and restorenitial resets them.
	 */
	private int dateTag = 0;
	private int pullInedx = -1;
	private int pullUpindex = -1;
	private int memoInedx = -1;
	/**
	 * When the day is listed in mDatesExist, its index becomes startTimeIndex and is added to
	 * IndexIngList, the record of loaded days. With dates {D3, D2, D1} and mStartTime D2,
	 * startTimeIndex is 1. It then asks the box, with flag 8, for segments from mStartTime up to
	 * one day later.
	 */
	private final void getSegs() {
		if(mDatesExist != null){
			for(int i = 0; i < mDatesExist.length; i++){
				if(mStartTime == mDatesExist[i]){
					startTimeIndex = i;
					IndexIngList.add(startTimeIndex);
					memoInedx = startTimeIndex;
					break;
				}
			}
			// Only while no listed day has been loaded yet: a requested day missing from the list
			// is placed relative to the list. With dates {D5, D3} and D4 requested, pullInedx is 0
			// and pullUpindex is 1.
			if(IndexIngList.size() < 1){
				if(mStartTime > mDatesExist[0]){
					dateTag = 1;
				}else if(mStartTime < mDatesExist[mDatesExist.length-1]){
					dateTag = 2;
				}else{
					for(int i = 0; i < mDatesExist.length; i++){
						if(mStartTime < mDatesExist[i] && mStartTime > mDatesExist[i+1]){
							pullInedx = i;
							pullUpindex = i+1;
						}
					}
				}
			}
			if(IndexIngList.size() == 1 && IndexIngList.get(0) != 0){
				mPullToRefreshLayout.setIndexAndDatesExist(startTimeIndex, mDatesExist.length);
			}
			// onRefresh reads the first entry and onLoadMore the last as the two ends of the
			// loaded range.
			Collections.sort(IndexIngList,new IndexComparator());
		}
		mcld_ctx_box_get ctx_box_get = new mcld_ctx_box_get();
		ctx_box_get.sn = mSerialNumberBox;
		ctx_box_get.dev_sn = mSerialNumberIpc;
		ctx_box_get.flag = 8;
		ctx_box_get.start_time = mStartTime;
		ctx_box_get.end_time = mStartTime + DAYTOMILL;
		ctx_box_get.handler = mAgentSegsGetHandler;
		mCurrentStartTime = mStartTime;
		if(isLocalDevOperation){
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.box_get(ctx_box_get);
		}else{
			mApp.mAgent.box_get(ctx_box_get);
		}
	}
	
	// Merges neighbouring segments into clips no longer than the chosen length
	private void mSpliceVideo(int flag){
		List<mcld_cls_segs> temp_data_splice = new ArrayList<mcld_cls_segs>();
		long tempTime = 0;
		if(flag == 1){
			tempTime = HOURTOMILL;
		}else if(flag == 2){
			tempTime = HHOURTOMILL;
		}else if(flag == 3){
			tempTime = FIVEMINIUTETOMILL;
		}
		// Walks the raw segments in stored order and extends the current clip while the next
		// segment starts no more than 7,000 ms after the clip ends and the span from clip start to
		// that segment's end stays within the limit. At half an hour, 10:00:00–10:10:00 and
		// 10:10:05–10:20:00 merge into 10:00–10:20, and a following 10:20:03–10:35:00 would reach
		// 35 minutes, so 10:00–10:20 is emitted and a new clip starts. A merged clip takes on the
		// nonzero flag of any segment merged into it.
		mcld_cls_segs temp_pre_data = new mcld_cls_segs();
		if(temp_primal_data_today.size() > 0){
			segsCopy(temp_primal_data_today.get(0),temp_pre_data);
			for(int i = 1; i < temp_primal_data_today.size(); i++){
				long mTotalTime = temp_primal_data_today.get(i).end_time - temp_pre_data.start_time;
				if( ((temp_primal_data_today.get(i).start_time-temp_pre_data.end_time) <= 7000 )
						&& mTotalTime <= tempTime){
					temp_pre_data.end_time = temp_primal_data_today.get(i).end_time;
						if(temp_primal_data_today.get(i).flag != 0)
							temp_pre_data.flag = temp_primal_data_today.get(i).flag;
				}else{
					mcld_cls_segs temp = new mcld_cls_segs();
					segsCopy(temp_pre_data,temp);
					temp_data_splice.add(temp);
					segsCopy(temp_primal_data_today.get(i),temp_pre_data);
				}
			}
			// The clip still open after the loop is emitted as well, provided its end time is
			// nonzero.
			if(temp_pre_data!= null){
				if(temp_pre_data.end_time != 0){
					mcld_cls_segs temp = new mcld_cls_segs();
					segsCopy(temp_pre_data,temp);
					temp_data_splice.add(temp);
				}
			}
			// Results are marked as video. The per-day list is cleared before the results are
			// added, but the matching _total list is only appended to.
			if(flag == 1){
				spliced_data_onehour.clear();
				for (mcld_cls_segs seg : temp_data_splice) { 
					seg.isVideo = true;
					spliced_data_onehour.add(seg);
					spliced_data_onehour_total.add(seg);
				} 
			}else if(flag == 2){
				spliced_data_halfhour.clear();
				for (mcld_cls_segs seg : temp_data_splice) { 
					seg.isVideo = true;
					spliced_data_halfhour.add(seg);
					spliced_data_halfhour_total.add(seg);
				} 
			}else if(flag == 3){
				spliced_data_fiveminiute.clear();
				for (mcld_cls_segs seg : temp_data_splice) { 
					seg.isVideo = true;
					spliced_data_fiveminiute.add(seg);
					spliced_data_fiveminiute_total.add(seg);
				} 
			}	
		temp_data_splice.clear();
		}
	}
	
	public void onDestroy() {
		// Stops the picture loading pool and closes the popup before clearing the lists, including
		// the player's shared static list, and turning off the layout's history mode.
		McldCallGetPic.clearThreadPool();
		if(mPopupWindow!=null)
			mPopupWindow.dismiss();
		temp_primal_data_today.clear();
		spliced_data_today.clear();
		data_temp.clear();
		McldActivityBoxVideoPlay.temp_today.clear();
		event_data_shortest.clear();
		event_data_pic.clear();
		event_spliced_data_fiveminiute.clear();
		event_spliced_data_halfhour.clear();
		event_spliced_data_onehour.clear();
		spliced_data_fiveminiute.clear();
		spliced_data_halfhour.clear();
		spliced_data_onehour.clear();
		this.clearList();
		mPullToRefreshLayout.isHistory = false;
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bBack = true;
		// Back first closes an open calendar popup and consumes the key; otherwise the activity
		// finishes and the key still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPopupWindow != null && mPopupWindow.mShowing) {
				mPopupWindow.dismiss();
				return bBack;
			} else {
				finish();
			}
		}
		bBack = super.onKeyDown(keyCode, event);
		return bBack;
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DATEPICKERDIALOG:
			// The date dialog opens on the day held in calendar, and the month goes back to
			// zero-based when it is handed to the dialog. The time dialog is preset from
			// ret_time_get.
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			if (month == 12) {
				month = 1;
				year++;
			} else {
				month++;
			}
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			dialog = new MyDatePickerDialog(this, mDateSetListener, year, month - 1, day);
			break;
		case TIMEPICKERDIALOG:
			dialog = new TimePickerDialog(this, mTimeSetListener, ret_time_get.hour, ret_time_get.min, true);
			break;		
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
			new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Picking a time only removes the dialog.
			removeDialog(TIMEPICKERDIALOG);
		}
	};
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {	
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			int y = year;
			// Picking the sixth month gives monthOfYear 5, which is written as 6. The dialog is
			// removed afterwards so the next showDialog builds a fresh one.
			int m = monthOfYear + 1;
			int d = dayOfMonth;
			String date = y + "/" + m + "/" + d + " " + "00:00:00";
			mStartTime = Utils.dateToMs(date);
			displayLoadingDialog();
			clearList();
			getSegs();
			removeDialog(DATEPICKERDIALOG);
		}
	};
	
	/**
	 * startTimeIndex is the mDatesExist index of the day last requested. isRefresh is set during a
	 * pull-down and read by the failure path. IndexIngList holds the indexes of the days loaded
	 * since the last clearList.
	 */
	private List<GridItem> nonHeaderIdList = new ArrayList<GridItem>();    //baseAdapter use it show gridview
	private int startTimeIndex = 0;		
	private boolean isRefresh = false;
	private boolean isLoadmore = true;
	private boolean isfilterShowing = false;
	private List<Integer> IndexIngList = new ArrayList<Integer>();    
	
	public void mDateData() {
		if(mIsShowing && mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
		// Toggles the filter panel and its divider together.
		if(mFilter.getVisibility() == View.GONE){
			mFilter.setVisibility(View.VISIBLE);
			mLineView.setVisibility(View.VISIBLE);
		}else{
			mFilter.setVisibility(View.GONE);
			mLineView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Bubble sort by start time, so merged pictures and clips interleave by time; a 10:05 picture
	 * ahead of a 10:00 clip is swapped behind it.
	 */
	public void SequenceList(){
		for (int i= 0 ;i < spliced_data_today.size();i++){
			for(int j= 0 ;j < spliced_data_today.size()-1-i; j++){
				mcld_cls_segs temp_sega = spliced_data_today.get(j);
				mcld_cls_segs temp_segb = spliced_data_today.get(j+1);
				if(temp_sega.start_time > temp_segb.start_time){
					spliced_data_today.set(j, temp_segb);
					spliced_data_today.set(j+1, temp_sega);
				}
			}
		}
	}

	private Calendar calendar2;
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(mRadioButtonEvent == null){
			mRadioButtonEvent = (RadioButton)findViewById(MResource.getViewIdByName(this, "button_event"));
		}
		if (group == segmentText) {
			emptyHistoryLayout(1);
			if (checkedId == MResource.getViewIdByName(this, "button_event")){
				mRadioBtnEventState = true;
				spliced_data_today.clear();
				if(mRadioButtonPic.isChecked()){
					// The event copies are derived here when nothing has filled them yet.
					if(event_data_shortest.size() == 0){
						for(mcld_cls_segs seg : temp_primal_data_today){
							if(seg.flag != 0 && seg.end_time != seg.start_time){
								mcld_cls_segs dest2;
								dest2 = new mcld_cls_segs();
								segsCopy(seg,dest2);
								event_data_shortest.add(dest2);
								event_data_shortest_total.add(dest2);
							}
						}
					}
					spliced_data_today.addAll(event_data_shortest);
				}else{
					mRadioButtonShortest.setVisibility(View.VISIBLE);
					if(event_data_shortest.size() == 0){
						for(mcld_cls_segs seg : temp_primal_data_today){
							if(seg.flag != 0 && seg.end_time != seg.start_time){
								mcld_cls_segs dest2;
								dest2 = new mcld_cls_segs();
								segsCopy(seg,dest2);
								dest2.isVideo = true;
								event_data_shortest.add(dest2);
								event_data_shortest_total.add(dest2);
							}
						}
					}
					if(event_spliced_data_halfhour.size() == 0){
						findEventSegs();
					}
					// Chooses the event clip list that matches the active length and falls back to
					// the unmerged event clips.
					if(SPLICEMILL == HOURTOMILL){
						spliced_data_today.addAll(event_spliced_data_onehour_total);
					}else if(SPLICEMILL == HHOURTOMILL){
						spliced_data_today.addAll(event_spliced_data_halfhour_total);
					}else if(SPLICEMILL == FIVEMINIUTETOMILL){
						spliced_data_today.addAll(event_spliced_data_fiveminiute_total);
					}else{
						spliced_data_today.addAll(event_data_shortest_total);
					}
					// In the combined mode pictures are added too and the whole list is sorted by
					// time.
					if(mRadioButtonFAll.isChecked()){
						
						
						if(event_data_shortest.size() == 0){
							for(mcld_cls_segs seg : temp_primal_data_today){
								if(seg.flag != 0 && seg.end_time != seg.start_time){
									mcld_cls_segs dest2;
									dest2 = new mcld_cls_segs();
									segsCopy(seg,dest2);
									event_data_shortest.add(dest2);
									event_data_shortest_total.add(dest2);
								}
							}
						}
						
						
						spliced_data_today.addAll(event_data_pic_total);
						SequenceList();	
					}
				}
			}else if(checkedId == MResource.getViewIdByName(this, "button_all")){
				mRadioBtnEventState = false;
				if(mRadioButtonPic.isChecked()){
					spliced_data_today.clear();
					if(event_data_pic.size() == 0){
						event_data_shortest.clear();
						for(mcld_cls_segs seg : temp_primal_data_today){
							if(seg.flag != 0){
								mcld_cls_segs dest = new mcld_cls_segs();
								segsCopy(seg,dest);
								event_data_pic.add(dest);
								event_data_pic_total.add(dest);
								if(seg.end_time != seg.start_time){
									mcld_cls_segs dest2 = new mcld_cls_segs();
									segsCopy(seg,dest2);
									event_data_shortest.add(dest2);
									event_data_shortest_total.add(dest2);
								}
							}
						}
					}
					spliced_data_today.addAll(event_data_pic_total);
				}else{
					mRadioButtonShortest.setVisibility(View.GONE);
					spliced_data_today.clear();
					// Shortest clips exist only in event mode, so half hour is checked in its
					// place.
					if(mRadioButtonShortest.isChecked()){
						mRadioButtonHHour.setChecked(true);
					}else{
						if(SPLICEMILL == HOURTOMILL){
							spliced_data_today.addAll(spliced_data_onehour_total);
						}else if(SPLICEMILL == HHOURTOMILL){
							spliced_data_today.addAll(spliced_data_halfhour_total);
						}else if(SPLICEMILL == FIVEMINIUTETOMILL){
							spliced_data_today.addAll(spliced_data_fiveminiute_total);
						}else{
							mRadioButtonHHour.setChecked(true);
							spliced_data_today.addAll(spliced_data_halfhour_total);
						}
					}
					if(mRadioButtonFAll.isChecked()){
						if(event_data_pic.size() == 0){
							event_data_shortest.clear();
							for(mcld_cls_segs seg : temp_primal_data_today){
								if(seg.flag != 0){
									mcld_cls_segs dest = new mcld_cls_segs();
									segsCopy(seg,dest);
									event_data_pic.add(dest);
									event_data_pic_total.add(dest);
									if(seg.end_time != seg.start_time){
										mcld_cls_segs dest2 = new mcld_cls_segs();
										segsCopy(seg,dest2);
										event_data_shortest.add(dest2);
										event_data_shortest_total.add(dest2);
									}
								}
							}
						}
						spliced_data_today.addAll(event_data_pic_total);
						SequenceList();	
					}					
				}
			}
			clearAdapterList();
			emptyHistoryLayout(spliced_data_today.size());
			mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
		} else if (group == segmentText2) {
			emptyHistoryLayout(1);
			spliced_data_today.clear();
			// Picture mode hides the clip length panel, since pictures are not merged.
			if (checkedId == MResource.getViewIdByName(this, "button_pic")) {
				mRadioBtnPicState = true;
				mRadioBtnAllState = false;
				if(event_data_pic.size() == 0){
					event_data_shortest.clear();
					for(mcld_cls_segs seg : temp_primal_data_today){
						if(seg.flag != 0){
							mcld_cls_segs dest = new mcld_cls_segs();
							segsCopy(seg,dest);
							event_data_pic.add(dest);
							event_data_pic_total.add(dest);
							if(seg.end_time != seg.start_time){
								mcld_cls_segs dest2 = new mcld_cls_segs();
								segsCopy(seg,dest2);
								event_data_shortest.add(dest2);
								event_data_shortest_total.add(dest2);
							}
						}
					}
				}
				mFilterVideo.setVisibility(View.GONE);
				spliced_data_today.addAll(event_data_pic_total);
			} else if (checkedId == MResource.getViewIdByName(this, "button_video")) {
				mRadioBtnPicState = false;
				mRadioBtnAllState = false;
				mFilterVideo.setVisibility(View.VISIBLE);
				// Video and combined modes reset the length to half an hour and fill from the
				// half-hour lists.
				mRadioButtonHHour.setChecked(true);	
				if(mRadioButtonEvent.isChecked()){	
					if(event_spliced_data_halfhour.size() == 0){
						findEventSegs();
					}
					spliced_data_today.addAll(event_spliced_data_halfhour_total);
				}else{
					spliced_data_today.addAll(spliced_data_halfhour_total);
				}
			} else if (checkedId == MResource.getViewIdByName(this, "button_f_all")) {
				mRadioBtnPicState = false;
				mRadioBtnAllState = true;
				mFilterVideo.setVisibility(View.VISIBLE);
				mRadioButtonHHour.setChecked(true);	
				if(event_data_pic.size() == 0){
					event_data_shortest.clear();
					for(mcld_cls_segs seg : temp_primal_data_today){
						if(seg.flag != 0){
							mcld_cls_segs dest = new mcld_cls_segs();
							segsCopy(seg,dest);
							event_data_pic.add(dest);
							event_data_pic_total.add(dest);
							if(seg.end_time != seg.start_time){
								mcld_cls_segs dest2 = new mcld_cls_segs();
								segsCopy(seg,dest2);
								event_data_shortest.add(dest2);
								event_data_shortest_total.add(dest2);
							}
						}
					}
				}
				spliced_data_today.addAll(event_data_pic_total);
				if(mRadioButtonEvent.isChecked()){	
					if(event_spliced_data_halfhour.size() == 0){
						findEventSegs();
					}
					spliced_data_today.addAll(event_spliced_data_halfhour_total);
				}else{
					spliced_data_today.addAll(spliced_data_halfhour_total);
				}
				SequenceList();	
			}
			clearAdapterList();
			emptyHistoryLayout(spliced_data_today.size());
			mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
		} else if (group == segmentText3) {
			emptyHistoryLayout(1);
			spliced_data_today.clear();
			if (checkedId == MResource.getViewIdByName(this, "button_hour")) {
				SPLICEMILL = HOURTOMILL;
				if(mRadioButtonEvent.isChecked()){
					spliced_data_today.addAll(event_spliced_data_onehour_total);
				}else{
					// Hour clips are spliced on demand when the half-hour list is filled and the
					// hour list is still empty.
					if(spliced_data_halfhour.size() != 0 && spliced_data_onehour.size() == 0)
						mSpliceVideo(1);
					spliced_data_today.addAll(spliced_data_onehour_total);
				}
				if(mRadioButtonFAll.isChecked()){
					if(event_data_pic.size() == 0){
						event_data_shortest.clear();
						for(mcld_cls_segs seg : temp_primal_data_today){
							if(seg.flag != 0){
								mcld_cls_segs dest = new mcld_cls_segs();
								segsCopy(seg,dest);
								event_data_pic.add(dest);
								event_data_pic_total.add(dest);
								if(seg.end_time != seg.start_time){
									mcld_cls_segs dest2 = new mcld_cls_segs();
									segsCopy(seg,dest2);
									event_data_shortest.add(dest2);
									event_data_shortest_total.add(dest2);
								}
							}
						}
					}
					spliced_data_today.addAll(event_data_pic_total);
					SequenceList();	
				}
			}else if(checkedId == MResource.getViewIdByName(this, "button_hhour")){
				SPLICEMILL = HHOURTOMILL;
				if(mRadioButtonEvent.isChecked()){
					// Appends the same objects, like addAll, with no copying.
					mDataCopy(event_spliced_data_halfhour_total,spliced_data_today);
				}else{
					spliced_data_today.addAll(spliced_data_halfhour_total);
				}
				if(mRadioButtonFAll.isChecked()){
					
					
			if(event_data_pic.size() == 0){
				event_data_shortest.clear();
				for(mcld_cls_segs seg : temp_primal_data_today){
					if(seg.flag != 0){
						mcld_cls_segs dest = new mcld_cls_segs();
						segsCopy(seg,dest);
						event_data_pic.add(dest);
						event_data_pic_total.add(dest);
						if(seg.end_time != seg.start_time){
							mcld_cls_segs dest2 = new mcld_cls_segs();
							segsCopy(seg,dest2);
							event_data_shortest.add(dest2);
							event_data_shortest_total.add(dest2);
						}
					}
				}
			}
			spliced_data_today.addAll(event_data_pic_total);
					
					
					
					
					SequenceList();	
				}
			}else if(checkedId == MResource.getViewIdByName(this, "button_fiveminiute")){
				SPLICEMILL = FIVEMINIUTETOMILL;
				if(mRadioButtonEvent.isChecked()){
					mDataCopy(event_spliced_data_fiveminiute_total,spliced_data_today);
				}else{
					if(spliced_data_halfhour.size() != 0 && spliced_data_fiveminiute.size() == 0)
						mSpliceVideo(3);
					spliced_data_today.addAll(spliced_data_fiveminiute_total);
				}
				if(mRadioButtonFAll.isChecked()){
					if(event_data_pic.size() == 0){
						event_data_shortest.clear();
						for(mcld_cls_segs seg : temp_primal_data_today){
							if(seg.flag != 0){
								mcld_cls_segs dest = new mcld_cls_segs();
								segsCopy(seg,dest);
								event_data_pic.add(dest);
								event_data_pic_total.add(dest);
								if(seg.end_time != seg.start_time){
									mcld_cls_segs dest2 = new mcld_cls_segs();
									segsCopy(seg,dest2);
									event_data_shortest.add(dest2);
									event_data_shortest_total.add(dest2);
								}
							}
						}
					}
					spliced_data_today.addAll(event_data_pic_total);
					SequenceList();	
				}
			}else if(checkedId == MResource.getViewIdByName(this, "button_shortest")){
				// Shortest leaves the limit at half an hour and adds items only when the event
				// filter is on.
				SPLICEMILL = HHOURTOMILL;
				if(mRadioButtonEvent.isChecked()){
					if(event_data_shortest.size() == 0){
						for(mcld_cls_segs seg : temp_primal_data_today){
							if(seg.flag != 0 && seg.end_time != seg.start_time){
								mcld_cls_segs dest2;
								dest2 = new mcld_cls_segs();
								segsCopy(seg,dest2);
								dest2.isVideo = true;
								event_data_shortest.add(dest2);
								event_data_shortest_total.add(dest2);
							}
						}
					}
					spliced_data_today.addAll(event_data_shortest_total);
					if(mRadioButtonFAll.isChecked()){
						if(event_data_pic.size() == 0){
							event_data_shortest.clear();
							for(mcld_cls_segs seg : temp_primal_data_today){
								if(seg.flag != 0){
									mcld_cls_segs dest = new mcld_cls_segs();
									segsCopy(seg,dest);
									event_data_pic.add(dest);
									event_data_pic_total.add(dest);
									if(seg.end_time != seg.start_time){
										mcld_cls_segs dest2 = new mcld_cls_segs();
										segsCopy(seg,dest2);
										event_data_shortest.add(dest2);
										event_data_shortest_total.add(dest2);
									}
								}
							}
						}
						spliced_data_today.addAll(event_data_pic_total);
						SequenceList();	
					}		
				}
			}
			clearAdapterList();
			emptyHistoryLayout(spliced_data_today.size());
			mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
		}
	}
	
	/**
	 * Adds a merged clip at each length to the event clip lists when at least one event segment
	 * lies entirely inside it. The inner loop stops at the first match, so a clip is added at most
	 * once; a 10:00–10:30 clip holding an event at 10:05–10:06 qualifies.
	 */
	private void findEventSegs(){
		if(event_data_shortest.size() != 0){
			if(spliced_data_onehour.size() != 0){
				for (mcld_cls_segs seg : spliced_data_onehour) {
					for (mcld_cls_segs seg2 : event_data_shortest) {
						if( (seg2.start_time >= seg.start_time)
								&& (seg2.end_time <= seg.end_time) ) {
							seg.isVideo = true;
							event_spliced_data_onehour.add(seg);
							event_spliced_data_onehour_total.add(seg);
							break;
						}
					}
				}
			}
			if(spliced_data_halfhour.size() != 0){
				for (mcld_cls_segs seg : spliced_data_halfhour) {
					for (mcld_cls_segs seg2 : event_data_shortest) {
						if( (seg2.start_time >= seg.start_time)
								&& (seg2.end_time <= seg.end_time)) {
							seg2.isVideo = true;
							event_spliced_data_halfhour.add(seg);
							event_spliced_data_halfhour_total.add(seg);
							break;
						}
					}
				}
			}
			if(spliced_data_fiveminiute.size() != 0){
				for (mcld_cls_segs seg : spliced_data_fiveminiute) {
					for (mcld_cls_segs seg2 : event_data_shortest) {
						if( (seg2.start_time >= seg.start_time)
								&& (seg2.end_time <= seg.end_time)) {
							seg2.isVideo = true;
							event_spliced_data_fiveminiute.add(seg);
							event_spliced_data_fiveminiute_total.add(seg);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Appends every element of from to to; the two lists then share the same objects.
	 */
	private void mDataCopy(List<mcld_cls_segs> from, List<mcld_cls_segs> to){
		for (mcld_cls_segs seg : from) {
			to.add(seg);
		}
	}
	
	public void mCanlendarData() {
		if(mStyleVimtag){	
			if (mPopupWindow != null && mIsShowing) {
				mPopupWindow.dismiss();
				mIsShowing=false;
			}else {
					// The popup gets the days that have recordings and the day currently shown.
					mPopupWindow = new CalendarPopupWindow(this, mDatesExist, mStartTime);   
				mPopupWindow.setOnCalendarSettingsClickListener(mOnCalendarSettingsClickListener);
				mPopupWindow.showAsDropDown(mTempTopLayout, 0,-8);
				mPopupWindow.update();
				mPopupWindow.mShowing = true;
				mIsShowing=true;
			}
		}else
			showDialog(DATEPICKERDIALOG);
	}
	
	/**
	 * Deep-copies a list through a serialization round trip; every element has to be Serializable,
	 * or writeObject throws NotSerializableException.
	 */
	public List copyBySerialize(List src) throws IOException, ClassNotFoundException{
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);
		
		ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
		ObjectInputStream in = new ObjectInputStream(byteIn);
		List dest = (List)in.readObject();
		in.close();
		out.close();
		return dest;
	}
	
	/**
	 * Copies the ids, times and flag; isVideo is not copied, and callers set it where they need
	 * it.
	 */
	public void segsCopy(mcld_cls_segs src , mcld_cls_segs dest){
		dest.cluster_id = src.cluster_id;
		dest.seg_id = src.seg_id;
		dest.end_time = src.end_time;
		dest.start_time = src.start_time;
		dest.flag = src.flag; 
	}
	
	/**
	 * Clears the adapter's lists, the record of loaded days and every _total list; the per-day
	 * lists are left alone.
	 */
	public void clearList(){
		this.clearAdapterList();
		IndexIngList.clear();
		spliced_data_onehour_total.clear();
	    spliced_data_halfhour_total.clear();
	    spliced_data_fiveminiute_total.clear();
	    event_spliced_data_onehour_total.clear();
	    event_spliced_data_halfhour_total.clear();
	    event_spliced_data_fiveminiute_total.clear();
	    event_data_shortest_total.clear();
	    event_data_pic_total.clear();
	}
	
	/**
	 * Empties the adapter's own lists; callers follow this with refreshListView.
	 */
	public void clearAdapterList(){
		mBoxVideoStickyGridAdapter.nonHeaderIdList.clear();
		mBoxVideoStickyGridAdapter.hasHeaderIdList.clear();
	}
	public void isclearAdapterList(){
		// Keeps the adapter's items only when there is more than one listed day and every one of
		// them has been loaded.
		if(mDatesExist==null||IndexIngList.size() != mDatesExist.length || mDatesExist.length <= 1)
			this.clearAdapterList();
	}
	public void clearIpc(){
		// In picture mode the adapter is cleared while some listed days are still not loaded;
		// mDatesExist must be set.
		if(mRadioBtnPicState){
			if(IndexIngList.size() < mDatesExist.length)
			this.clearAdapterList();
		}
	}
	public void restorenitial(){
		dateTag = 0;
		pullUpindex = -1;
		pullInedx = -1;
	}
	/**
	 * Removes the first IndexIngList entry equal to memoInedx, the index of the request that
	 * failed.
	 */
	public void memoCopies(){
		for(int i = 0; i < IndexIngList.size(); i++){
			if(memoInedx == IndexIngList.get(i)){
				IndexIngList.remove(i);
				break;
			}
		}
	}
	
	
	public void isLoadSnapshot(){
	}
	public void isRefreshSnapshot(){
	}

	/**
	 * Replaces onStop with an empty body so the superclass's stop handling does not run.
	 */
	class MyDatePickerDialog extends DatePickerDialog {
		
		public MyDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
		
		@Override
		protected void onStop() {
		}
	}
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		isRefresh = true;
		if( IndexIngList.size() < 1 ){
			if(mDatesExist == null){
				// 下拉刷新操作
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						pullToRefreshLayout.refreshFinish(0, McldActivityBoxVideo.this);
						}
				}.sendEmptyMessageDelayed(0, 2000);
			}else{
			if(dateTag == 1){
				pullToRefreshLayout.setIndexAndDatesExist(0, mDatesExist.length);	
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.refreshFinish(0, McldActivityBoxVideo.this);
						}
				}.sendEmptyMessageDelayed(0, 2000);
				}else if(dateTag == 2){
					mStartTime = (long) mDatesExist[mDatesExist.length-1];
					// 下拉刷新操作
					pullToRefreshLayout.setIndexAndDatesExist(1, mDatesExist.length);	
					clearIpc();
					getSegs();
					restorenitial();
				}else{
					if(pullInedx >= 0)
					mStartTime = (long) mDatesExist[pullInedx];
					clearIpc();
					// 下拉刷新操作
					getSegs();
					pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex, mDatesExist.length);	
					restorenitial();
				}
				isRefresh = false;
			}
		}else{
			
			// When index 0 is already loaded, startTimeIndex becomes 0, so the step below reaches
			// -1 and nothing is requested.
			if(IndexIngList.get(0) == 0){
				startTimeIndex = 0;
			}else if(isExistence(startTimeIndex)){
				startTimeIndex = IndexIngList.get(0);
			}
			if(startTimeIndex-1 >= 0){
			mStartTime = (long) mDatesExist[startTimeIndex-1];
			clearIpc();
			getSegs();
			isRefresh = false;
			}
			if(startTimeIndex-1 <0){
				// 下拉刷新操作
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.refreshFinish(0, McldActivityBoxVideo.this);
						}
				}.sendEmptyMessageDelayed(0, 3000);
				isRefresh = false;
			}
			pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex, mDatesExist.length);	
		}
	}
	/**
	 * Load-more mirrors onRefresh toward higher indexes. IndexIngList [1, 2] with four dates and
	 * startTimeIndex 1 moves to 2 and loads mDatesExist[3]; past the last index the indicator ends
	 * after 3 s.
	 */
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		if( IndexIngList.size() < 1 ){
			if(mDatesExist == null){
				// 加载操作
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						pullToRefreshLayout.loadmoreFinish(0, McldActivityBoxVideo.this);
						}
				}.sendEmptyMessageDelayed(0, 2000);
			}else if(dateTag == 2){
				pullToRefreshLayout.setIndexAndDatesExist(mDatesExist.length-1, mDatesExist.length);	
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
					pullToRefreshLayout.loadmoreFinish(0, McldActivityBoxVideo.this);
						}
				}.sendEmptyMessageDelayed(0, 2000);
				}else if(dateTag == 1){
					// 加载操作
					mStartTime = (long) mDatesExist[0];
					clearIpc();
					getSegs();
					restorenitial();
				}else{
					if(pullUpindex >= 0)
					mStartTime = (long) mDatesExist[pullUpindex];
					clearIpc();
					getSegs();
					pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex, mDatesExist.length);	
					restorenitial();
				}
		}else{
			if(IndexIngList.get(IndexIngList.size()-1) == mDatesExist.length-1){
				startTimeIndex = mDatesExist.length-1;
			}else if(isExistence(startTimeIndex)){
				startTimeIndex = IndexIngList.get(IndexIngList.size()-1);
			}
			if(startTimeIndex+1 <= mDatesExist.length-1){
			mStartTime = (long) mDatesExist[startTimeIndex+1];
			clearIpc();
			getSegs();
			}else{
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
					pullToRefreshLayout.loadmoreFinish(0, McldActivityBoxVideo.this);
						}
				}.sendEmptyMessageDelayed(0, 3000);
			}
			// 加载操作
			pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex, mDatesExist.length);
		}
	}
	/**
	 * Linear search of the loaded-day indexes.
	 */
	public Boolean isExistence(int startTimeIndex){
		for(int i = 0; i < IndexIngList.size(); i++){
			if(startTimeIndex == IndexIngList.get(i))
			return true;
		}
		return false;
	}
	/**
	 * True until onActivityResult first shows the progress dialog.
	 */
	private boolean isProgressDialog = true;
}
