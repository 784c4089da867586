/*
 * Shows one device's recording history in one of two modes, chosen by the spv version found for
 * its serial number. When spv is "1", the chain dev_info_get, mAgentDevinfoHandler, getDatesInfos,
 * mAgentDatesInfosHandler, getSegs and mAgentSegsGetHandler fetches the device time zone, then the
 * days that have recordings, then one day's segments. Those segments are spliced into one-hour,
 * half-hour or five-minute clips, filtered to events or pictures, and shown in a sticky-header
 * grid where pull gestures move between days and a long press deletes a clip. Any other spv value
 * pages through alarm messages with msgs_get and merges alarm broadcasts into the same list.
 * Per-day lists are rebuilt on every segment reply, while the matching _total lists keep data
 * across loaded days until clearList empties them.
 */
package com.fenletro.cloud.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldCallGetPic;
import com.fenletro.cloud.adapter.BoxVideoStickyGridAdapter;
import com.fenletro.cloud.adapter.HistoryStickyGridAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.GridItem;
import com.fenletro.cloud.bean.GridItemOld;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_cls_date_infos;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msgs_get;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_msgs_get;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.CommonRadioGroup;
import com.fenletro.cloud.custom.view.popup.CalendarPopupWindow;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.DateComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.IndexComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.StickyGridHeadersGridView;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.YMDComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.YMDComparatorOld;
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
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * Handles its own radio groups through onCheckedChanged and its own pull gestures through
 * onRefresh and onLoadMore, so the layout's views report back to this instance.
 */
public class McldActivityHistory extends McldActivity implements
		RadioGroup.OnCheckedChangeListener,PullToRefreshLayout.OnRefreshListener {

	public boolean mShowing = false;
	/**
	 * Formats a clip's start time as a time of day only; the grid click handler appends this to
	 * mDateCurrent, which supplies the year, month and day.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	private PullToRefreshLayout mPullToRefreshLayout;
	private CommonRadioGroup segmentText;
	private CommonRadioGroup segmentText2;
	private RadioButton mRadioButtonPic;
	private RadioButton mRadioButtonVideo;
	/**
	 * True while the picture button is checked. Both grid click handling and the segment reply
	 * handler branch on it. Because it is static, init resets it so a value left by an earlier
	 * instance does not carry over.
	 */
	public static Boolean mRadioBtnPicState = false;
	private RadioButton mRadioButtonEvent;
	private RadioButton mRadioButtonAll;
	/**
	 * Static like mRadioBtnPicState and reset in init for the same reason; it is set only from the
	 * event/all group.
	 */
	public static Boolean mRadioBtnEventState = false;
	private RelativeLayout empty_history_layout;
	private int timezone;
	private String mSerialNumber;
	private ImageButton mDate, mCalendar;
	LinearLayout mFilter;
	TextView mTextViewTitle;
	private CommonRadioGroup segmentText3;
	private RadioButton mRadioButtonShortest;
	private RadioButton mRadioButtonFiveMiniute;
	private RadioButton mRadioButtonHHour;
	private RadioButton mRadioButtonHour;
	private View mLineView;
	private Calendar calendar, calendar2;
	private LinearLayout mFilterVideo;
	private TextView mTextViewPrompt;
	LinearLayout mLayoutTop;
	private RelativeLayout mTempTopLayout;
	/**
	 * mStartTime is local midnight, in milliseconds, of the day being requested; getSegs asks for
	 * the range from it to one day later. mTempStartTime is the today-midnight fallback used in
	 * onActivityResult.
	 */
	long mStartTime, mTempStartTime;
	/**
	 * Last day chosen in the calendar popup; picking the same day again is ignored, so the
	 * segments are not requested twice.
	 */
	private long mCurrentTimeGotData;
	public OnRefreshCloudDevlistListener listenerRefresh;
	/**
	 * Days with recordings, each as local midnight in milliseconds, with duplicates removed.
	 * getSegs treats index 0 as the latest day and the last index as the earliest when it places a
	 * day outside the array.
	 */
	private long[] mDatesExist;
	private BoxVideoStickyGridAdapter mBoxVideoStickyGridAdapter;
	private HistoryStickyGridAdapter mHistoryStickyGridAdapter;
	private CalendarPopupWindow mPopupWindow;
	private Context mContext;
	/**
	 * Id of the last message in the most recent page reply.
	 */
	private int msg_id;
	/**
	 * Grid position of the item that was long-pressed. mAgentBoxSetHandler removes the item at
	 * this position once the delete succeeds.
	 */
	private int currentPositionTemp;
	/**
	 * Registered in init only when spv is not "1"; onDestroy unregisters it under the same
	 * condition, so the two calls always pair up.
	 */
	private InfoReceiver infoReceiver;
	private mcld_ret_dev_info_get ret_dev_info_get;
	private Boolean mStyleVimtag=false;
	private Boolean mStyleLux=false;
	private LinearLayout mSets;
	private LinearLayout mPlaysurface;
	private LinearLayout mMessage;
	private LinearLayout mSettings_main;
	public static boolean mRadioBtnAllState = false;
	/**
	 * Opens the manage screen for the same serial number with CLEAR_TOP and then finishes this
	 * activity, so history does not stay behind it.
	 */
	View.OnClickListener mManageOnClickListener = new View.OnClickListener(){
		public void onClick(View v) {

			if(v == mSettings_main){
				Intent intents = new Intent(McldActivityHistory.this,
						McldActivityManage.class);
				intents.putExtra("SerialNumber", mSerialNumber);
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intents);
				McldActivityHistory.this.finish();
			}
		}
	};
	/**
	 * Bound value stored from each message page reply.
	 */
	private int mBound = 0;
	/**
	 * Page size for message requests. The value, sign included, goes into each msgs_get request,
	 * and its absolute value, 50, is the page size given to the pull layout and used in onLoadMore
	 * to detect a short last page.
	 */
	private int counts = -50;
	/**
	 * Unread count handed to the message adapter. It starts with the messages init moves out of
	 * messageMap and grows by one for each new message InfoReceiver inserts.
	 */
	private int mUnRead = 0;
	private List<McldAlarmMsg> unReadList = new ArrayList<McldAlarmMsg>();
	private List<mcld_msg> infoList = new ArrayList<mcld_msg>();
	/**
	 * Opens the live play screen for the same serial number with CLEAR_TOP and finishes this
	 * activity.
	 */
	View.OnClickListener msurfaceOnClickListener = new View.OnClickListener(){
		public void onClick(View v) {

			if(v == mPlaysurface){
				Intent intents = new Intent(McldActivityHistory.this,
						McldActivityPlay.class);
				intents.putExtra("SerialNumber", mSerialNumber);
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intents);
				McldActivityHistory.this.finish();
			}
		}
	};
	/**
	 * spv version of the device, with "0" as the default; only "1" selects the segment mode. Every
	 * mode check compares "1".equals(mSpv), so a missing value falls into message mode.
	 */
	private String mSpv = "0";
    
    
	/**
	 * mSimpleDateFormat must exist before init, because init formats grid header dates with it.
	 * saveLastWatchedTime runs after init because it needs the serial number that init reads from
	 * the intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_video"));
		mSimpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd");
		calendar2 = Calendar.getInstance();
		mContext = this;
        init();	
		saveLastWatchedTime();
	}
	
	public void init() {

	    // These flags are static, so without this reset a new history screen would open with the
	    // picture or event filter left by the previous one.
	    mRadioBtnPicState = false;
	    mRadioBtnEventState = false;
	    if(MResource.getStringValueByName(this,
                "mcs_style_vimtag", "false").equals("true")){
            mStyleVimtag= true;
        }
		mSerialNumber = this.getIntent().getStringExtra("SerialNumber");
		mFilterVideo = (LinearLayout) findViewById(MResource.getViewIdByName(this, "timelength_video"));
		// Decides whether every request goes through FragmentManageActivity.mAgent, with
		// mIsLocalDev set, or through mApp.mAgent.
		isLocalDevOperation = this.getIntent().getBooleanExtra(
				"isLocalDevOperation", false);
		empty_history_layout = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "empty_history_layout"));
		segmentText = (CommonRadioGroup) findViewById(MResource.getViewIdByName(this, "segment_text"));
		segmentText.setOnCheckedChangeListener(this);
		segmentText2 = (CommonRadioGroup) findViewById(MResource.getViewIdByName(this, "segment_text2"));
		segmentText2.setOnCheckedChangeListener(this);
        // segmentText3 and mTempTopLayout are looked up only in the mStyleVimtag style; in the
        // other style they stay null.
        if(mStyleVimtag){
		segmentText3 = (CommonRadioGroup) findViewById(MResource.getViewIdByName(this, "segment_text3"));
		segmentText3.setOnCheckedChangeListener(this);
        }
		mRadioButtonEvent = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_event"));
		mRadioButtonAll = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_all"));
		mRadioButtonFiveMiniute=(RadioButton) findViewById(MResource.getViewIdByName(this, "button_hour"));;
		mRadioButtonHHour=(RadioButton) findViewById(MResource.getViewIdByName(this, "button_hhour"));;
		mRadioButtonHour=(RadioButton) findViewById(MResource.getViewIdByName(this, "button_fiveminiute"));;
		mRadioButtonShortest=(RadioButton) findViewById(MResource.getViewIdByName(this, "button_shortest"));
		mRadioButtonPic = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_pic"));
		mRadioButtonVideo = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_video"));
        mLineView=(View)findViewById(MResource.getViewIdByName(this,"boxvideo_view"));
		mFilter = (LinearLayout) findViewById(MResource.getViewIdByName(this, "type_timelength_video"));
        mLayoutTop=(LinearLayout)findViewById(MResource.getViewIdByName(this,"filter_layout"));
        if(mStyleVimtag){
        mTempTopLayout=(RelativeLayout)findViewById(MResource.getViewIdByName(this,"layout_top"));
        }
		calendar = Calendar.getInstance();
		setActivityBackEvent();

		/*
         * Look up the device's 'spv' version in the local or cloud device list
         */
        if (isLocalDevOperation) {
         for (int j = 0; j < mApp.mLocalDevList.size(); j++) {
                if (mApp.mLocalDevList.get(j).sn.equals(mSerialNumber)) {
                mSpv = mApp.mLocalDevList.get(j).spv_version;
                MLog.e("SPV history local",mSpv);
                break;
                }
                
            	}
        } else {
                for (int i = 0; i < mApp.mdevslist.size(); i++) {
                	if (mApp.mdevslist.get(i).sn.equals(mSerialNumber)) {
                		mSpv = mApp.mdevslist.get(i).spv_version;
                    	MLog.e("SPV history cloud",mSpv);
                		break;
                	}
                    
                }
            }

		mDate = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_date"));
		mCalendar = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_calendar"));
		
		// The date and calendar buttons are made visible only for spv "1" in the mStyleVimtag
		// style; spv "1" in other styles leaves them as the layout declares them.
		if ("1".equals(mSpv)) {
            if(mStyleVimtag){
            mDate.setVisibility(View.VISIBLE);
			mDate.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
					    mDateData();
					}
				});
			
			mCalendar.setVisibility(View.VISIBLE);
			mCalendar.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							mCanlendarData();
						}
					});
            }
		}else{
		    mDate.setVisibility(View.GONE);
		    mCalendar.setVisibility(View.GONE);
		}
		mTextViewPrompt = (TextView) findViewById(MResource.getViewIdByName(this, "prompt"));
		
		if(MResource.getStringValueByName(this,
                "mcs_style_luxcam", "false").equals("true")){
		    mStyleLux=true;
	    }
		
		mSets=(LinearLayout)findViewById(MResource.getViewIdByName(this, "sets"));
        mPlaysurface=(LinearLayout)findViewById(MResource.getViewIdByName(this, "playsurface"));
        mMessage=(LinearLayout)findViewById(MResource.getViewIdByName(this, "message"));
        mSettings_main=(LinearLayout)findViewById(MResource.getViewIdByName(this, "settings_main"));
        if(mStyleLux){
            mSets.setVisibility(View.GONE);
        }
        // Each tab is hidden when the matching setting string equals "1"; any other value,
        // including an empty one, leaves it shown.
        if(mApp.settings.disableVideo.equals("1")){
            mPlaysurface.setVisibility(View.GONE);
        }
        if(mApp.settings.disableHistory.equals("1")){
            mMessage.setVisibility(View.GONE);
        }
        if(mApp.settings.disableSettings.equals("1")){
            mSettings_main.setVisibility(View.GONE);
        }
        // The key set is walked with an explicit iterator so entries can be removed during the
        // walk without a ConcurrentModificationException. Matching is case-insensitive.
        Iterator<String> iterator = mApp.alarmDeviceCountsMap.keySet().iterator();
        while (iterator.hasNext()) {
            if (mSerialNumber.equalsIgnoreCase(iterator.next())) {
                iterator.remove();

            }
        }
        // Notification id 4 is cancelled only when no device has alarm counts left, not just this
        // one.
        if(mApp.alarmDeviceCountsMap.size()==0){
            notificationManager.cancel(4);
        }
        // Moves this device's pending alarm messages out of the shared messageMap and into
        // unReadList, so their count becomes the starting unread total.
        Iterator iterator2 = mApp.messageMap.keySet().iterator();
        while (iterator2.hasNext()) {
            McldAlarmMsg msg = mApp.messageMap.get(iterator2.next());
            if (msg.getSn().equalsIgnoreCase(mSerialNumber)) {
                unReadList.add(msg);
                iterator2.remove();

            }
        }
        mUnRead = unReadList.size();
        if (mUnRead != 0) {
        }
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(
                MResource.getViewIdByName(this,"refresh_layout_view"));
		// Marks the pull layout as used by history; onDestroy sets it back to false.
		mPullToRefreshLayout.isHistory=true;
		mPullToRefreshLayout.setOnRefreshListener(this);   
        mGridView = (StickyGridHeadersGridView) findViewById(MResource
                .getViewIdByName(this, "group_gridview"));
        mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // At this point spliced_data_today has only just been created, so the loop adds nothing
        // and the adapter starts empty. mAgentSegsGetHandler fills it later through
        // refreshListView.
        if("1".equals(mSpv)){
            for (int i = spliced_data_today.size() -1; i >= 0; i--) {
                calendar2.setTimeInMillis(spliced_data_today.get(i).start_time);
                mGridItem = new GridItem(spliced_data_today.get(i),mSimpleDateFormat.format(calendar2.getTime()));
                nonHeaderIdList.add(mGridItem);
            }
            // generateHeaderId also stores its result in hasHeaderIdList, and returns the same
            // list object it was given.
            hasHeaderIdList = generateHeaderId(nonHeaderIdList);
            Collections.sort(hasHeaderIdList, new YMDComparator());
            mBoxVideoStickyGridAdapter = new BoxVideoStickyGridAdapter(
                    this,hasHeaderIdList, mDisplayMetrics, mGridView,mApp,mSerialNumber,mSerialNumber,isLocalDevOperation);
            mGridView.setAdapter(mBoxVideoStickyGridAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                        View view, int position, long id) {
                    /*
                     * A tap while the calendar popup is showing only hides the popup;
                     * otherwise the clip is played or the snapshot is opened.
                     */
                    if (mIsShowing) {
                        if (mPopupWindow != null)
                            mPopupWindow.dismiss();
                        mIsShowing = false;
                    } else {
                        // The item is read from the adapter's current list, so the position
                        // matches what is on screen even after filtering or deletion.
                        mcld_cls_segs cls_seg = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getMcld_cls_segs();
                        // The three tokens all come from the serial number, the cluster id and the
                        // seg id. A spliced clip keeps the ids of its first segment because
                        // segsCopy copies them when the clip is opened.
                        String mSmallThumbToken = mSerialNumber + "_p3_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;
                        String mMaxThumbToken = mSerialNumber + "_p0_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;
                        String mToken = mSerialNumber + "_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;
                        // Clip length in milliseconds, passed to the player as a string.
                        String mLength = "" + Math.abs(cls_seg.end_time- cls_seg.start_time);
                        String mDate = formatter.format(Long.valueOf(cls_seg.start_time));
                        if ((!mRadioBtnPicState)) {
                            // Example: mDateCurrent "y/m/d " plus formatter output "HH:mm:ss"
                            // gives "y/m/d HH:mm:ss". Utils.dateToMs turns that into milliseconds,
                            // and dividing by 1000 sends the time in seconds.
                            String date = mDateCurrent + mDate;// year/month/day of the list + time of day of the clip
                            date = Utils.dateToMs(date) / 1000 + "";
                            Intent intent = new Intent();
                            intent.putExtra("SerialNumber", mSerialNumber);
                            intent.putExtra("SerialNumber2", mSerialNumber);
                            intent.putExtra("token", mToken);
                            intent.putExtra("img_token",mSmallThumbToken);
                            intent.putExtra("duration", mLength);
                            intent.putExtra("date", date);
                            intent.putExtra("localdev",isLocalDevOperation);
                            if (null != mBoxVideoStickyGridAdapter.hasHeaderIdList) {
                                Bundle bundle = new Bundle();
                                long start_time =  mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getMcld_cls_segs().start_time;
                                long end_time = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getMcld_cls_segs().end_time;
                                bundle.putLong("start_time",start_time);
                                bundle.putLong("end_time",end_time);
                                intent.putExtra("bundle",bundle);
                                // Collects event segments that lie wholly inside the clip, taken
                                // from every day loaded since the last clearList. Example: for a
                                // clip from 0 to 1,800,000 ms, an event from 300,000 to 360,000 is
                                // included, but one from -5,000 to 60,000 is not, because it
                                // starts before the clip.
                                List<mcld_cls_segs> snapshot_segs = new ArrayList<mcld_cls_segs>();
                                if(event_data_shortest_total != null){
                                    for(mcld_cls_segs seg : event_data_shortest_total){
                                        if(seg.start_time >= start_time && seg.end_time <= end_time)
                                            snapshot_segs.add(seg);
                                    }
                                    }else{
                                        MLog.e("event_data_shortest = null");
                                    }
                                    // The cast works because ArrayList implements Serializable.
                                    intent.putExtra("snapshot_segs", (Serializable)snapshot_segs);
                                }else
                                    MLog.e("spliced_data_today = null");
                                intent.setClass(McldActivityHistory.this,McldActivityBoxVideoPlay.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                
                            }else if ((mRadioBtnPicState)) {
                                Intent intent = new Intent(
                                        McldActivityHistory.this,
                                        McldActivitySnapshot.class);
                                intent.putExtra("SerialNumber", mSerialNumber);
                                intent.putExtra("img_token",
                                        mMaxThumbToken);
                                intent.putExtra("FileName", "snapshot_latest");
                                intent.putExtra("type", 1);
                                intent.putExtra("spv",mSpv);
                            intent.putExtra("isLocalDevOperation",isLocalDevOperation);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                    }
                }
            });
            /*
             * Click on the video thumbnail screen so that the popup window hides
             */
            mGridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    MLog.i("mGridView.OnTouchListener.onTouch()");
                    if (mIsShowing) {
                        if (mPopupWindow != null)
                            mPopupWindow.dismiss();
                        mIsShowing = false;
                    }
                    return false;
                }
            });
            // The segment is captured when the item is pressed, so the confirm dialog deletes
            // exactly that start-to-end range even if the list changes before the user confirms.
            mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                        int position, long arg3) {
                    mcld_cls_segs cls_seg =  mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getMcld_cls_segs();
                    currentPositionTemp = position;
                    MLog.e("McldActivityHistory", "position is " + currentPositionTemp);
                    createConfirmDialog(DELETE_VIDEO, MResource.getStringValueByName(mApp,"mcs_are_you_sure_delete"),new OnConfirmDialogListener() {
                            @Override
                            public void positive(int id) {
                                displayProgressDialog();
                                // The delete request covers the clip's full time span, so a
                                // spliced clip removes every segment inside it on the device.
                                mcld_ctx_box_set ctx_box_set = new mcld_ctx_box_set();
                                ctx_box_set.handler = mAgentBoxSetHandler;
                                ctx_box_set.boxSerialNumber = mSerialNumber;
                                ctx_box_set.ipcSerialNumber = mSerialNumber;
                                ctx_box_set.start_time  = cls_seg.start_time;
                                ctx_box_set.end_time = cls_seg.end_time;
                                // box_set always goes through mApp.mAgent, with mIsLocalDev taken
                                // from isLocalDevOperation.
                                mApp.mAgent.mIsLocalDev = isLocalDevOperation;
                                mApp.mAgent.box_set(ctx_box_set);
                            }
                            @Override
                            public void negative(int id) {
                            }
                        });
                    // Returning true consumes the long press, so the item click handler does not
                    // also run.
                    return true;
                }
            });
        }
        else {
            mPullToRefreshLayout.isOld=true;
            // infoList is still empty here, so the message adapter also starts empty and is filled
            // by mAgentMsgsHandler.
            for(int i = 0;i < infoList.size();i++){
                calendar2.setTimeInMillis((long)infoList.get(i).date * 1000);
                mGridItemOld = new GridItemOld(infoList.get(i),mSimpleDateFormat.format(calendar2.getTime()));
                nonHeaderIdListOld.add(mGridItemOld);
            }
            hasHeaderIdListOld = generateHeaderIdOld(nonHeaderIdListOld);
            Collections.sort(hasHeaderIdListOld, new YMDComparatorOld());
            
            // Tells the pull layout it is at index 0 of a 50-item page.
            mPullToRefreshLayout.setIndexAndDatesExist(0,Math.abs(counts));
            
            mHistoryStickyGridAdapter = new HistoryStickyGridAdapter(
                    this,hasHeaderIdListOld, mDisplayMetrics, mGridView,mApp,mSpv);
            mGridView.setAdapter(mHistoryStickyGridAdapter);
            
            mHistoryStickyGridAdapter.setOnGridItemClickListener(new HistoryStickyGridAdapter.OnListItemHistoryClickListener(){
                @Override
                public void onListItemClick(int position, String mImageToken,
                        String mThumbToken, String mType, String mToken,
                        String mLength, String mDate) {
                     // Only "record" messages with a non-empty length open the player. A record
                     // without a length shows the mcs_recording string, and every other type opens
                     // the snapshot screen with type 2.
                     if (mType.equalsIgnoreCase("record")) {
                            if(mLength != null && mLength.length()!=0){
                            Intent intent = new Intent();
                            intent.putExtra("SerialNumber", mSerialNumber);
                            intent.putExtra("token", mToken);
                            intent.putExtra("img_token", mThumbToken);
                            intent.putExtra("duration", mLength);
                            intent.putExtra("date", mDate);
                            intent.setClass(McldActivityHistory.this,
                                    McldActivityVideoPlay.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            }else{
                                showToast(MResource.getStringValueByName(
                                        McldActivityHistory.this, "mcs_recording"));
                                }}

                        else {
                            Intent intent = new Intent();
                            intent.putExtra("img_token", mImageToken);
                            intent.putExtra("SerialNumber", mSerialNumber);
                            intent.putExtra("type", 2);
                            intent.putExtra("spv",mSpv);
                            intent.setClass(McldActivityHistory.this,
                                    McldActivitySnapshot.class);
                            startActivity(intent);
                        }
                    
                }
            });
        }
		
		// The progress dialog stays up across the whole request chain and is dismissed by
		// whichever reply handler ends it.
		displayProgressDialog();
		if("1".equals(mSpv)){
		    dev_info_get();
		} else {
		    MLog.e("yang","else");
		    // The first page starts at Integer.MAX_VALUE; later pages pass memoInfoList instead.
		    getmsglist(Integer.MAX_VALUE);
	        infoReceiver = new InfoReceiver();
	        IntentFilter filter = new IntentFilter();
	        // Broadcasts sent with mApp.mBroadcastAction deliver new alarm messages to
	        // InfoReceiver.
	        filter.addAction(mApp.mBroadcastAction);
	        registerReceiver(infoReceiver, filter);
		}
		
	}
	
	/**
	 * Starts the segment-mode chain; its reply handler decides whether the dates request follows.
	 */
	private void dev_info_get(){
	    mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
        ctx_dev_info_get.sn = mSerialNumber;
        ctx_dev_info_get.handler = mAgentDevinfoHandler;
        if(isLocalDevOperation){
            FragmentManageActivity.mAgent.mIsLocalDev = true;
            FragmentManageActivity.mAgent.dev_info_get(ctx_dev_info_get);
        }else {
            mApp.mAgent.dev_info_get(ctx_dev_info_get);
        }
	}
	
    /**
     * A non-null result ends the chain with an error toast. On success the device time zone is
     * stored application-wide, and the dates request is sent while the progress dialog stays up.
     */
    Handler mAgentDevinfoHandler = new AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            ret_dev_info_get = (mcld_ret_dev_info_get)msg.obj;
            if(ret_dev_info_get.result != null){
                MLog.e("ret_dev_info_get return " + ret_dev_info_get.result);
                dismissProgressDialog();
                showToast(ErrorUtils.getError(mContext, ret_dev_info_get.result));
            }else{   
                mApp.timezone = ret_dev_info_get.timeZone;
                getDatesInfos();
            }
        }
    };
    
	/**
	 * All four are computed in int arithmetic; the largest, 86,400,000 for a day, is below the int
	 * maximum of 2,147,483,647.
	 */
	static final int HOURTOMILL = 60 * 60 * 1000;
	static final long HHOURTOMILL = 30*60*1000;
	static final long FIVEMINIUTETOMILL = 5*60*1000;
	static final long DAYTOMILL = 24*3600*1000;

	/**
	 * Records the current time as this device's last viewed moment, and only when a serial number
	 * is present. It then posts "Update devlist" under the "cloud_dev" tag so EventBus subscribers
	 * can refresh the device list.
	 */
	public void saveLastWatchedTime() {
		long mCurrentTime = System.currentTimeMillis();
		if(mSerialNumber != null &&  !"".equals(mSerialNumber)){
			mApp.mDevHistoryLastWatchedTime.put(mSerialNumber, mCurrentTime);
		}
		EventBus.getDefault().post(new SubEvent("Update devlist"),"cloud_dev");
	}
	
	/**
	 * 判断history记录是否为空
	 */
	public void emptyHistoryLayout(int count) {
		// Zero or a negative count shows the empty view. Several callers pass 1 only to hide it
		// before a list is rebuilt.
		if (count <= 0) {
			empty_history_layout.setVisibility(View.VISIBLE);
		} else {
			empty_history_layout.setVisibility(View.GONE);
		}
	}
	
	/*
	 * Get data of all video dates get_dates_request
	 */
	private void getDatesInfos() {
		mcld_ctx_box_get ctx_box_get = new mcld_ctx_box_get();
		ctx_box_get.sn = mSerialNumber;
		ctx_box_get.dev_sn = mSerialNumber;
		ctx_box_get.flag = 2;
		ctx_box_get.handler = mAgentDatesInfosHandler;
		if(isLocalDevOperation){
            FragmentManageActivity.mAgent.mIsLocalDev = true;
            FragmentManageActivity.mAgent.box_get(ctx_box_get);
        }else {
            mApp.mAgent.box_get(ctx_box_get);
        }
		setCurrentRequest(ctx_box_get);
		setRequestId(ctx_box_get.getId());
	}
	
	/**
	 * start and counts define the page. The reply goes to mAgentMsgsHandler, which replaces
	 * infoList with the new page.
	 */
	private void getmsglist(int start) {
		mcld_ctx_msgs_get ctx_msgs_get = new mcld_ctx_msgs_get();
		ctx_msgs_get.counts = counts;
		ctx_msgs_get.start = start;
		ctx_msgs_get.sn = mSerialNumber;
		ctx_msgs_get.handler = mAgentMsgsHandler;
		if(isLocalDevOperation){
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.msgs_get(ctx_msgs_get);
		}else {
		    mApp.mAgent.msgs_get(ctx_msgs_get);
		}
		setCurrentRequest(ctx_msgs_get);
		setRequestId(ctx_msgs_get.getId());
	}
	
	
	Handler mAgentMsgsHandler = new AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
			dismissProgressDialog();	
			// infoList is cleared for every reply, so each page replaces the last one rather than
			// being appended to it.
			infoList.clear();
			mcld_ret_msgs_get ret_msgs_get = (mcld_ret_msgs_get) msg.obj;
			// A missing reply or a missing msgs array shows the empty view only when the adapter
			// holds nothing, and then reports a failed load to the pull layout.
			if (ret_msgs_get != null && ret_msgs_get.msgs != null) {
				if (ret_msgs_get.result == null) {
					emptyHistoryLayout(ret_msgs_get.msgs.length);
					mBound = ret_msgs_get.bound;
					if(ret_msgs_get.msgs != null && ret_msgs_get.msgs.length != 0){
						// msgs has at least one entry here, so indexing length - 1 stays in range.
						msg_id = ret_msgs_get.msgs[(ret_msgs_get.msgs.length) - 1].msg_id;
						for (int i = 0; i < ret_msgs_get.msgs.length; i++) {
							infoList.add(ret_msgs_get.msgs[i]);
						}
					}
					
					if(infoList.size() ==0){
						mTextViewPrompt.setText(getString(MResource.getStringIdByName(McldActivityHistory.this,"mcs_record_list_is_empty")));
						mPullToRefreshLayout.loadmoreFinish(0,McldActivityHistory.this);
					}else{
						mHistoryStickyGridAdapter.refreshListView(infoList, mUnRead);
					    // The next page starts one below the last id received. Example: if the
					    // page ends with id 1200, the next request uses start 1199.
					    memoInfoList = infoList.get(infoList.size() - 1).msg_id - 1;
					    mPullToRefreshLayout.loadmoreFinish(0,McldActivityHistory.this);
					}
				} else {
					// A non-null result ends the load with status 1.
					mPullToRefreshLayout.loadmoreFinish(1,McldActivityHistory.this);
				}
			} else {
			    if(mHistoryStickyGridAdapter.hasHeaderIdListOld.size() == 0){
			    emptyHistoryLayout(0);
			    }
			    mPullToRefreshLayout.loadmoreFinish(1,McldActivityHistory.this);
			}
		}
	};
	/**
	 * Merges pushed alarm messages into infoList, which it treats as ordered by msg_id from high
	 * to low. Only messages with a non-zero id and this device's serial number are handled, and
	 * each is also removed from the shared messageMap.
	 */
	class InfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) { 
        	List<McldAlarmMsg> msgList = (List<McldAlarmMsg>) intent.getExtras().getSerializable("bundle");
       	   if (msgList != null) {
        	  McldAlarmMsg[] msg = (McldAlarmMsg[]) msgList.toArray(new McldAlarmMsg[msgList.size()]);
        	  if (msg != null) {
        		for (int temp = 0; temp<msg.length; temp++){
        			if ((msg[temp].getMsg_id() != 0)&&(mSerialNumber.equalsIgnoreCase(msg[temp].getSn()))){
        			mApp.messageMap.remove(Integer.valueOf(msg[temp].getMsg_id()));
        			int msg_id = msg[temp].getMsg_id(); 
        			int i = 0;
        			mcld_msg alarmMsg = null;
        			// Stops at the first entry whose id is not greater than the new id. Example:
        			// ids 30, 20, 10 with a new id 25 stop at i = 1. A new id 40 stops at i = 0. A
        			// new id 5 runs off the end to i = 3.
        			for (i=0; i < infoList.size();i++){
        				alarmMsg = infoList.get(i);
        				if(alarmMsg.msg_id <= msg_id) break;
        			}
        			
        			// The i < size check matters because alarmMsg still holds the last scanned
        			// entry when the loop runs off the end. An equal id overwrites that entry in
        			// place and leaves the unread count unchanged.
        			if ((i < infoList.size()) && (alarmMsg.msg_id == msg_id)){
        				infoList.get(i).code = msg[temp].getCode();
        				// Integer.parseInt throws NumberFormatException if getDate does not return
        				// a decimal integer string.
        				infoList.get(i).date = Integer.parseInt(msg[temp].getDate());
        				infoList.get(i).fields = msg[temp].getHashMap();
        				infoList.get(i).msg_id = msg[temp].getMsg_id();
        				infoList.get(i).sn =msg[temp].getSn();
        				infoList.get(i).type = msg[temp].getType();
        				infoList.get(i).user = msg[temp].getUser();
        				
        			}else {
        				mcld_msg alarmMsg1 = new mcld_msg(); 
        				alarmMsg1 .code = msg[temp].getCode();
            			alarmMsg1 .date = Integer.parseInt(msg[temp].getDate());
            			alarmMsg1 .fields = msg[temp].getHashMap();
            			alarmMsg1 .msg_id = msg[temp].getMsg_id();
            			alarmMsg1 .sn =msg[temp].getSn();
            			alarmMsg1 .type = msg[temp].getType();
            			alarmMsg1 .user = msg[temp].getUser();
            			// Inserting at i keeps the high-to-low order. Example: 25 goes between 30
            			// and 20, and 5 goes at the end.
            			infoList.add(i, alarmMsg1);
            			mUnRead++;
        			}
        			// Only message mode has a message adapter, so the refresh is skipped when spv
        			// is "1".
        			if(!"1".equals(mSpv)){
        			mHistoryStickyGridAdapter.refreshListView(infoList, mUnRead);
        			mHistoryStickyGridAdapter.isFirstEnter = true;}
        			}
        		}

        	  }
       }
     }
	}
	/*
	 * Get segs of the day get_segs_request
	 */
	
	private final void getSegs() {
		// Finds mStartTime in mDatesExist and records its index. Example: with days [D3, D2, D1]
		// and mStartTime D2, startTimeIndex becomes 1, 1 is added to IndexIngList, and memoInedx
		// becomes 1.
		if(mDatesExist != null){
		    int i=0;
	        for(i=0;i<mDatesExist.length;i++){
	            if(mStartTime==mDatesExist[i]){
	                startTimeIndex=i;
	                // IndexIngList gathers the index of every day requested since clearList.
	                // memoCopies uses memoInedx to drop the index again if the request fails.
	                IndexIngList.add(Integer.valueOf(startTimeIndex));
	                memoInedx = startTimeIndex;
	                break;
	            }
	        }
	        // When the day is not in the array, dateTag 1 means it is later than index 0 and
	        // dateTag 2 means it is earlier than the last index. Otherwise pullInedx and
	        // pullUpindex mark the neighbours around it. Example: with [D3, D1] and mStartTime
	        // between them, pullInedx becomes 0 and pullUpindex becomes 1.
	        if(IndexIngList.size() < 1){
	        if(mStartTime > mDatesExist[0]){
                dateTag = 1;
	        }else if(mStartTime < mDatesExist[mDatesExist.length -1]){
	            dateTag = 2;
	        }else{
	            for(i=0;i<mDatesExist.length;i++){
	               if(mStartTime<mDatesExist[i] && mStartTime>mDatesExist[i + 1]){
	                   pullInedx = i;
	                   pullUpindex = i + 1;
	               }
	           }
	        }
	        }
	        // The pull layout is told the position only when exactly one day has been recorded and
	        // it is not index 0.
	        if(IndexIngList.size() == 1){
	            if(IndexIngList.get(0) != 0){
	            mPullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,mDatesExist.length);
	            }
	        }
	        // Ordered with IndexComparator; onRefresh reads its first entry and onLoadMore its
	        // last.
	        Collections.sort(IndexIngList,new IndexComparator());
	}
		mcld_ctx_box_get ctx_box_get = new mcld_ctx_box_get();
		ctx_box_get.sn = mSerialNumber;
		ctx_box_get.dev_sn = mSerialNumber;
		ctx_box_get.flag = 8;
		ctx_box_get.start_time = mStartTime;
		// The requested range is exactly one day: end equals start plus 86,400,000 ms.
		ctx_box_get.end_time = mStartTime + DAYTOMILL;
		// The reply goes to mAgentSegsGetHandler, which rebuilds every per-day list from it.
		ctx_box_get.handler = mAgentSegsGetHandler;
		if(isLocalDevOperation){
			FragmentManageActivity.mAgent.mIsLocalDev = true;
			FragmentManageActivity.mAgent.box_get(ctx_box_get);
		}else {
			mApp.mAgent.box_get(ctx_box_get);
		}
	}

	public void setOnRefreshCloudDevlistListener(OnRefreshCloudDevlistListener listener){
    	listenerRefresh = listener;
    }
	
    public interface OnRefreshCloudDevlistListener{
        public void refresh();
    }
	private List<mcld_cls_segs> data_today = new ArrayList<mcld_cls_segs>();
	// Segments currently handed to the grid adapter
	private List<mcld_cls_segs> spliced_data_today = new ArrayList<mcld_cls_segs>();
	
	// Event segments of the selected day
	private List<mcld_cls_segs> event_data_shortest = new ArrayList<mcld_cls_segs>();
	/**
	 * Spliced clips of the current day that contain at least one event segment, one list per
	 * splice length, filled by findEventSegs.
	 */
	private List<mcld_cls_segs> event_spliced_data_onehour = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_halfhour = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_fiveminiute = new ArrayList<mcld_cls_segs>();
	/**
	 * Copies of the current day's segments with a non-zero flag, including zero-length ones; the
	 * picture filter shows these.
	 */
	private List<mcld_cls_segs> event_data_pic = new ArrayList<mcld_cls_segs>();
	private StickyGridHeadersGridView mGridView;
	
	private SimpleDateFormat mSimpleDateFormat;
	private GridItem mGridItem;

	public void onStop() {
		super.onStop();
	}

	/**
	 * Clears the per-day lists and the static McldActivityBoxVideoPlay.temp_today. Because that
	 * list is static it would otherwise keep this screen's segments after the screen is gone.
	 */
	public void onDestroy() {
		McldCallGetPic.clearThreadPool();
		// Unregisters under the same condition init used to register, so the receiver is never
		// unregistered without having been registered.
		if(!("1".equals(mSpv))){
		unregisterReceiver(infoReceiver);}
		if(mPopupWindow != null){
			mPopupWindow.dismiss();
		}
		temp_primal_data_today.clear();
		spliced_data_today.clear();
		data_temp.clear();
		McldActivityBoxVideoPlay.temp_today.clear();
		event_data_shortest.clear();
		event_spliced_data_fiveminiute.clear();
		event_spliced_data_halfhour.clear();
		event_spliced_data_onehour.clear();
		spliced_data_fiveminiute.clear();
		spliced_data_halfhour.clear();	
		spliced_data_onehour.clear();
		clearList();
		// Asks for the device list to be refreshed after history closes.
		mApp.mDevListRefresh = true;
		mPullToRefreshLayout.isHistory=false;
		super.onDestroy();
	}
	
	/**
	 * Dialog id used with showDialog, onCreateDialog and removeDialog.
	 */
	private static final int DATEPICKERDIALOG = 0;

    private static final int DELETE_VIDEO = 10;

	/**
	 * Turns a picked date into local midnight and loads that day from a clean state.
	 */
	private  DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String date;
			int y = year;
			// DatePicker months start at 0, so 1 is added; month 0 becomes "/1/" in the date
			// string.
			int m = monthOfYear + 1;
			int d = dayOfMonth;
			date = y + "/" + m + "/" + d + " " + "00:00:00";
			mStartTime = Utils.dateToMs(date);
			displayLoadingDialog();
			// clearList runs before getSegs so the _total lists and loaded-day indexes start fresh
			// for the new day.
			clearList();
			getSegs();
			// Removing the dialog makes the next showDialog build a new one through
			// onCreateDialog.
			removeDialog(DATEPICKERDIALOG);
		}
	};

	// Date picker dialog that does nothing when stopped
	class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		/**
		 * Overrides onStop with an empty body, so DatePickerDialog's own onStop does not run.
		 */
		@Override
		protected void onStop() {

		}

	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATEPICKERDIALOG: {
			int year = calendar.get(Calendar.YEAR);
			// Adding 1 here and subtracting 1 at construction leaves the month the Calendar
			// reports, which starts at 0.
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			dialog = new MyDatePickerDialog(this, mDateSetListener, year,
					month - 1, day);
			break;
		}
		}
		return dialog;
	}

	/**
	 * In the mStyleVimtag style this toggles the calendar popup, which is given mDatesExist and
	 * mStartTime and anchored 8 px up under mTempTopLayout. Otherwise it opens the date picker
	 * dialog.
	 */
	public void mCanlendarData() {
       if(mStyleVimtag){
		if (mPopupWindow != null && mIsShowing) {
			mPopupWindow.dismiss();
			mIsShowing = false;
		} else {
			mPopupWindow = new CalendarPopupWindow(McldActivityHistory.this,mDatesExist,mStartTime);
	        mPopupWindow.setOnCalendarSettingsClickListener(mOnCalendarSettingsClickListener);
            mPopupWindow.showAsDropDown(mTempTopLayout, 0, -8);
            mPopupWindow.update();
            mPopupWindow.mShowing = true;
            mIsShowing = true;
		}}else{
			showDialog(DATEPICKERDIALOG);
		}
	}

	/**
	 * Hides an open calendar popup first, then shows or hides the length filter row and its
	 * divider line together.
	 */
	public void mDateData() {
        if (mIsShowing && mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (mFilter.getVisibility() == View.GONE) {
            mFilter.setVisibility(View.VISIBLE);
            mLineView.setVisibility(View.VISIBLE);

        }else {
            mFilter.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Play video or event filtering
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Looked up again if still null, because the checks below read it.
		if(mRadioButtonEvent==null)mRadioButtonEvent=(RadioButton) findViewById(MResource.getViewIdByName(this,"button_event"));
		if (group == segmentText) {
			// Hides the empty view first; the real count is applied after the list is rebuilt.
			emptyHistoryLayout(1);
			if (checkedId == MResource.getViewIdByName(this, "button_event")){
				mRadioBtnEventState = true;
				if(!mRadioButtonPic.isChecked()){
				mRadioButtonShortest.setVisibility(View.VISIBLE);
					spliced_data_today.clear();
					
					// Builds the event list from the day's raw segments if it is empty, keeping
					// only segments with a non-zero flag and a non-zero length.
					if(event_data_shortest.size() == 0){
						for (mcld_cls_segs seg : temp_primal_data_today) {
							if (seg.flag != 0 &&
									seg.end_time != seg.start_time) {
								mcld_cls_segs dest2 = new mcld_cls_segs();
								segsCopy(seg, dest2);
								event_data_shortest.add(dest2);
								event_data_shortest_total.add(dest2);
							}
						}
					}
					//Find the spliced segments that contain an event
					if(event_spliced_data_halfhour.size() == 0){
						findEventSegs();
					}
					// SPLICEMILL picks which event list is shown. The shortest option also sets
					// HHOURTOMILL, so after it the half-hour event clips are shown here.
					if (SPLICEMILL == HOURTOMILL) {
							spliced_data_today
									.addAll(event_spliced_data_onehour_total);
					} else if (SPLICEMILL == HHOURTOMILL) {
						spliced_data_today
								.addAll(event_spliced_data_halfhour_total);
					} else if (SPLICEMILL == FIVEMINIUTETOMILL) {
							spliced_data_today
							.addAll(event_spliced_data_fiveminiute_total);
						} else
						spliced_data_today.addAll(event_data_shortest_total);
				}
			}else if (checkedId == MResource.getViewIdByName(this, "button_all")) {
				mRadioBtnEventState = false;
				if(!mRadioButtonPic.isChecked()){
				mRadioButtonShortest.setVisibility(View.GONE);
					
					spliced_data_today.clear();
					// The shortest option is not offered for all videos
					if(mRadioButtonShortest.isChecked()){
						// setChecked on a button inside a RadioGroup fires this method again for
						// segmentText3, and that call fills spliced_data_today with the half-hour
						// clips.
						mRadioButtonHHour.setChecked(true);
					}else{
						if (SPLICEMILL == HOURTOMILL) {
							spliced_data_today.addAll(spliced_data_onehour_total);
						}else if (SPLICEMILL == HHOURTOMILL) {
							spliced_data_today.addAll(spliced_data_halfhour_total);
						}else if (SPLICEMILL == FIVEMINIUTETOMILL) {
							spliced_data_today.addAll(spliced_data_fiveminiute_total);
						}
						else{
							mRadioButtonHHour.setChecked(true);
							spliced_data_today.addAll(spliced_data_halfhour_total);
						}
						
					}
				}
					
			}
			// The adapter's own lists are emptied before refreshListView receives the rebuilt
			// list.
			clearAdapterList();
			emptyHistoryLayout(spliced_data_today.size());
			mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
			
		} else if (group == segmentText2) {
			
			spliced_data_today.clear();
			emptyHistoryLayout(1);
			if (checkedId == MResource.getViewIdByName(this, "button_pic")) {
				mRadioBtnPicState = true;
				//Rebuild the picture list if it is empty
				if(event_data_pic.size() == 0){
					// event_data_shortest is refilled in the same pass as the picture list, so
					// both come from the same raw segments.
					event_data_shortest.clear();
					for (mcld_cls_segs seg : temp_primal_data_today) {
						if (seg.flag != 0) {
							mcld_cls_segs dest = new mcld_cls_segs();
								segsCopy(seg, dest);
								event_data_pic.add(dest);
								event_data_pic_total.add(dest);
								if(seg.end_time != seg.start_time){
									mcld_cls_segs dest2 = new mcld_cls_segs();
									segsCopy(seg, dest2);
									event_data_shortest.add(dest2);
									event_data_shortest_total.add(dest2);
								}
							}
						}
				}
				// The length filter applies only to video clips, so it is hidden while pictures
				// are shown.
				mFilterVideo.setVisibility(View.GONE);
				spliced_data_today.addAll(event_data_pic_total);
			} else if (checkedId == MResource.getViewIdByName(this,"button_video")) {
				mRadioBtnPicState = false;
				mFilterVideo.setVisibility(View.VISIBLE);
				   // In the mStyleVimtag style, checking the half-hour button fires the
				   // segmentText3 branch, which resets SPLICEMILL to half an hour.
				   if(mStyleVimtag )mRadioButtonHHour.setChecked(true);
				   if(mStyleVimtag && mRadioButtonEvent.isChecked()){
					if(event_data_shortest.size() != 0 && event_spliced_data_halfhour.size() == 0){
						findEventSegs();
						}
						spliced_data_today.addAll(event_spliced_data_halfhour_total);
					}else{
							spliced_data_today.addAll(spliced_data_halfhour_total);
				}
			}
			clearAdapterList();
			// Only segment mode has the box video adapter to refresh.
			if("1".equals(mSpv)){
			emptyHistoryLayout(spliced_data_today.size());
			mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
			}
		}else if (group == segmentText3) {
			spliced_data_today.clear();
			emptyHistoryLayout(1);
			if (checkedId == MResource.getViewIdByName(this, "button_hour")) { 
				SPLICEMILL = HOURTOMILL;
				if (mRadioButtonEvent.isChecked()) {
					spliced_data_today.addAll(event_spliced_data_onehour_total);
				}else{
					// One-hour clips are spliced only on demand, once the half-hour list shows the
					// day has segments and no hour clips exist yet.
					if (spliced_data_halfhour.size() != 0 && spliced_data_onehour.size() == 0) {
					mSpliceVideo(1);
					}
					spliced_data_today.addAll(spliced_data_onehour_total);
				}
			}else if (checkedId == MResource.getViewIdByName(this,"button_hhour")) {
				SPLICEMILL = HHOURTOMILL;
				if (mRadioButtonEvent.isChecked()) {
					// mDataCopy appends every element, like addAll.
					mDataCopy(event_spliced_data_halfhour_total, spliced_data_today);
				}else{
					spliced_data_today.addAll(spliced_data_halfhour_total);
				}
			}else if (checkedId == MResource.getViewIdByName(this,"button_fiveminiute")) {
				SPLICEMILL = FIVEMINIUTETOMILL;
				if(mRadioButtonEvent.isChecked()){
					mDataCopy(event_spliced_data_fiveminiute_total, spliced_data_today);
				}else{
					if (spliced_data_halfhour.size() != 0 && spliced_data_fiveminiute.size() == 0) {
						mSpliceVideo(3);
						}
					spliced_data_today.addAll(spliced_data_fiveminiute_total);
				}
			}else if (checkedId == MResource.getViewIdByName(this,"button_shortest")) {
						// The shortest option keeps SPLICEMILL at half an hour, so a later segment
						// reply splices half-hour clips. Without the event filter it leaves the
						// list empty.
						SPLICEMILL = HHOURTOMILL;
						if(mRadioButtonEvent.isChecked()){
							if(event_data_shortest.size() == 0){
								for (mcld_cls_segs seg : temp_primal_data_today) {
									if (seg.flag != 0 &&
											seg.end_time != seg.start_time) {
										mcld_cls_segs dest2 = new mcld_cls_segs();
										segsCopy(seg, dest2);
										event_data_shortest.add(dest2);
										event_data_shortest_total.add(dest2);
									}
								}
							}
							spliced_data_today.addAll(event_data_shortest_total);
						}
					}
			clearAdapterList();
			emptyHistoryLayout(spliced_data_today.size());
			mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
		}
		
		
	}
	
	/*
	 * Segments of the selected day as returned by the device
	 */
	private List<mcld_cls_segs> temp_primal_data_today = new ArrayList<mcld_cls_segs>();

	private List<mcld_cls_segs> spliced_data_onehour = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> spliced_data_halfhour = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> spliced_data_fiveminiute = new ArrayList<mcld_cls_segs>();
	/**
	 * Splice length in milliseconds, starting at 1,800,000 (half an hour). Both the segment reply
	 * handler and onCheckedChanged choose lists by comparing it with the three constants.
	 */
	private long SPLICEMILL = 30 * 60 * 1000;
	/**
	 * mDateCurrent holds "y/m/d " with a trailing space, as the prefix for clip times.
	 * mDateCurrentTemp holds a date picked by the user until a successful segment reply moves it
	 * into mDateCurrent.
	 */
	private String mDateCurrent = null, mDateCurrentTemp = null;
	
	/*
	 * Whether the device is accessed as a local device
	 */
	private Boolean isLocalDevOperation = false;
	private Boolean mFlagEvent = false;

	/**
	 * Lets onActivityResult show the progress dialog only the first time it runs.
	 */
	private Boolean isProgressDialog = true;

	/**
	 * Splices neighbouring segments of the day into longer clips
	 * @param flag 1: up to one hour, 2: up to half an hour, 3: up to five minutes
	 */
	private void mSpliceVideo(int flag) {
		List<mcld_cls_segs> temp_data_splice = new ArrayList<mcld_cls_segs>();
		long tempTime = 0;
		if (flag == 1) {
			tempTime = HOURTOMILL;
		} else if (flag == 2) {
			tempTime = HHOURTOMILL;
		} else if (flag == 3) {
			tempTime = FIVEMINIUTETOMILL;
		}
		
		mcld_cls_segs temp_pre_data = new mcld_cls_segs();
		if(temp_primal_data_today.size() > 0){
			// The first segment starts the running clip, and its ids become the clip's ids.
			segsCopy(temp_primal_data_today.get(0), temp_pre_data);
		temp_pre_data.flags = new ArrayList<Integer>();
		temp_pre_data.flags.add(temp_primal_data_today.get(0).flag);
		
		for(int i = 1; i < temp_primal_data_today.size();i++){
		long mTotalTime = temp_primal_data_today.get(i).end_time
				- temp_pre_data.start_time;
			// A segment joins the clip when it starts at most 16,000 ms after the clip ends and
			// the clip would span no more than the limit. Example with the half-hour limit of
			// 1,800,000: a clip from 0 to 600,000 and a segment from 610,000 to 1,200,000 merge
			// into 0 to 1,200,000. A next segment starting at 1,230,000 is 30,000 ms late and
			// starts a new clip.
			if ((temp_primal_data_today.get(i).start_time - temp_pre_data.end_time <= 1000 * 16)  &&  (mTotalTime <= tempTime)) {
					temp_pre_data.end_time = temp_primal_data_today.get(i).end_time;
                    if (temp_primal_data_today.get(i).flag != 0) {
                        temp_pre_data.flags = new ArrayList<Integer>();
                        if(!(temp_pre_data.flags.contains(temp_primal_data_today.get(i).flag))) {}
                        temp_pre_data.flags.add(temp_primal_data_today.get(i).flag);
                    }
            } else {
                // The finished clip is copied out before the running clip is overwritten with the
                // next segment. A segment longer than the limit therefore still becomes a clip of
                // its own.
                mcld_cls_segs temp = new mcld_cls_segs();
                temp_pre_data.flags = new ArrayList<Integer>();
                temp_pre_data.flags.add(temp_primal_data_today.get(i).flag);
                segsCopy(temp_pre_data,temp);
                temp_data_splice.add(temp);
                segsCopy(temp_primal_data_today.get(i),temp_pre_data);
                }
		}
		//Add the last one
		if(temp_pre_data != null && temp_pre_data.end_time !=0){
		mcld_cls_segs temp = new mcld_cls_segs();
        segsCopy(temp_pre_data,temp);
		temp_data_splice.add(temp);
		}
		// Results replace the day list and are appended to the matching _total list, which only
		// clearList empties and reSplicePrimalData takes the day's entries out of.
		if (flag == 1) {
			spliced_data_onehour.clear();
			for (mcld_cls_segs seg : temp_data_splice) {
				spliced_data_onehour.add(seg);
				spliced_data_onehour_total.add(seg);
			}
		} else if (flag == 2) {
			spliced_data_halfhour.clear();
			for (mcld_cls_segs seg : temp_data_splice) {
				spliced_data_halfhour.add(seg);
				spliced_data_halfhour_total.add(seg);
			}
		} else if (flag == 3) {
			spliced_data_fiveminiute.clear();
			for (mcld_cls_segs seg : temp_data_splice) {
				spliced_data_fiveminiute.add(seg);
				spliced_data_fiveminiute_total.add(seg);
			}
		}
		temp_data_splice.clear();
		}
	}
	
	//Spliced segments kept until clearList() is called
	private List<mcld_cls_segs> spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();
	
	private List<mcld_cls_segs> data_temp = new ArrayList<mcld_cls_segs>();

	private List<mcld_cls_segs> event_spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_data_shortest_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_data_pic_total = new ArrayList<mcld_cls_segs>();
	/**
	 * Event filtering in all kinds of state
	 */
	private void findEventSegs() {
		if (event_data_shortest.size() != 0) {
			if (spliced_data_onehour.size() != 0) {
				for (mcld_cls_segs seg : spliced_data_onehour) {
					for (mcld_cls_segs seg2 : event_data_shortest) {
						if ( (seg2.start_time >= seg.start_time)
								&& seg2.end_time <= seg.end_time) {
							event_spliced_data_onehour.add(seg);
							event_spliced_data_onehour_total.add(seg);
							break;
						}

					}
				}
			}
			if (spliced_data_halfhour.size() != 0) {
				for (mcld_cls_segs seg : spliced_data_halfhour) {
					for (mcld_cls_segs seg2 : event_data_shortest) {
						if ( (seg2.start_time >= seg.start_time)
								&& seg2.end_time <= seg.end_time) {
							event_spliced_data_halfhour.add(seg);
							event_spliced_data_halfhour_total.add(seg);
							break;
						}
					}
				}
			}
			if (spliced_data_fiveminiute.size() != 0) {
				for (mcld_cls_segs seg : spliced_data_fiveminiute) {
					for (mcld_cls_segs seg2 : event_data_shortest) {
						if ((seg2.start_time >= seg.start_time)
								&& seg2.end_time <= seg.end_time) {
							event_spliced_data_fiveminiute.add(seg);
							event_spliced_data_fiveminiute_total.add(seg);
							break;
						}
					}
				}
			}
		}
	}
	
	private void mDataCopy(List<mcld_cls_segs> lists,List<mcld_cls_segs> lists_copy){
		for(mcld_cls_segs lst:lists){
			lists_copy.add(lst);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if("1".equals(mSpv)){
		}
	}
    /**
     * A zero date or the day already loaded is ignored. Otherwise mDateCurrentTemp is set for the
     * grid headers, the lists are cleared, the day is requested and the popup is closed.
     */
    CalendarPopupWindow.OnCalendarSettingsClickListener mOnCalendarSettingsClickListener = new CalendarPopupWindow.OnCalendarSettingsClickListener() {
        
        @Override
        public void onDateClick(long dateTime) {
            if (dateTime != 0
                    && mCurrentTimeGotData != dateTime) {
                mCurrentTimeGotData = dateTime;
            Date mDateTime = new Date(dateTime);
            // Year, month and day are read in the default time zone, so the rebuilt midnight is
            // local midnight of the picked instant.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
            int year = Integer.parseInt(formatter.format(mDateTime));
            formatter = new SimpleDateFormat("MM");
            int month = Integer.parseInt(formatter.format(mDateTime));
            formatter = new SimpleDateFormat("dd");
            int day = Integer.parseInt(formatter.format(mDateTime));
            mDateCurrentTemp = year + "/" + month + "/" + day + " ";
            String date = year + "/" + month + "/" + day + " " + "00:00:00";  
            mStartTime = Utils.dateToMs(date);
            clearList();
            getSegs();
            mPopupWindow.dismiss();
            mPopupWindow.mShowing=false;
            mShowing=false;
            }
        }
    };
 
	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 0:
				String date;
				calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				int y = calendar.get(Calendar.YEAR);
				int m = calendar.get(Calendar.MONTH) + 1;
				int d = calendar.get(Calendar.DAY_OF_MONTH);
				date = y + "/" + m + "/" + d + " " + "00:00:00";
				mTempStartTime = Utils.dateToMs(date);
				// Today's midnight is the fallback when the result has no "date" extra.
				mStartTime = data.getLongExtra("date", mTempStartTime);
				Date mDateTime = new Date(mStartTime);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
				int year = Integer.parseInt(formatter.format(mDateTime));
				formatter = new SimpleDateFormat("MM");
				int month = Integer.parseInt(formatter.format(mDateTime));
				formatter = new SimpleDateFormat("dd");
				int day = Integer.parseInt(formatter.format(mDateTime));
				mDateCurrentTemp = year + "/" + month + "/" + day + " ";
				date = year + "/" + month + "/" + day + " " + "00:00:00";
				// Reformatting drops the time of day. Example: an instant at 15:20 on some day
				// becomes that day's 00:00:00.
				mStartTime = Utils.dateToMs(date);
				if (isProgressDialog) {
					displayProgressDialog();
					isProgressDialog = false;
				}
				getSegs();// Get mStartTime selected date video
				break;
			}
			break;
		}
	}

	/**
	 * Makes a deep copy by writing the list to an in-memory Java serialization stream and reading
	 * it back. Every element must be Serializable, or writeObject throws NotSerializableException.
	 */
	public List copyBySerialize(List src) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);
		ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
		ObjectInputStream in = new ObjectInputStream(byteIn);
		List dest = (List) in.readObject();
		in.close();
		out.close();
		return dest;
	}

	// Removes the segments covered by the deleted clip
	private void deleteSegFromPrimalData(mcld_cls_segs seg) {
		if (seg != null && temp_primal_data_today != null) {
			int length = temp_primal_data_today.size();
			for (int i = length - 1; i >= 0; i--) {
				mcld_cls_segs segs = temp_primal_data_today.get(i);
				if (segs.start_time >= seg.start_time && segs.end_time <= seg.end_time) {
					temp_primal_data_today.remove(i);
				}
			}
			for (int i = McldActivityBoxVideoPlay.temp_today.size() - 1; i >= 0; i--) {
				mcld_cls_segs segs = McldActivityBoxVideoPlay.temp_today.get(i);
				if (segs.start_time >= seg.start_time && segs.end_time <= seg.end_time) {
					McldActivityBoxVideoPlay.temp_today.remove(i);
				}
			}
		}
	}

	/**
	 * Copies only the ids, the times and the flag; dest keeps its own flags list and any other
	 * fields.
	 */
	public void segsCopy(mcld_cls_segs src, mcld_cls_segs dest) {
		dest.cluster_id = src.cluster_id;
		dest.seg_id = src.seg_id;
		dest.end_time = src.end_time;
		dest.start_time = src.start_time;
		dest.flag = src.flag;
	}

	// Rebuilds the event and spliced lists from the remaining segments
	private void reSplicePrimalData() {
		// Day lists are cleared and rebuilt, and all three lengths are spliced again. The day's
		// entries are first taken out of the _total lists, which keep the other days.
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
		// Rebuilds the picture and event lists the same way the segment reply handler does, then
		// splices all three lengths and matches events to them.
		if (temp_primal_data_today != null) {
			for (mcld_cls_segs seg : temp_primal_data_today) {
				if (seg.flag != 0) {
					mcld_cls_segs dest = new mcld_cls_segs();
					segsCopy(seg, dest);
					event_data_pic.add(dest);
					event_data_pic_total.add(dest);
					if (seg.end_time != seg.start_time) {
						mcld_cls_segs destShortest = new mcld_cls_segs();
						segsCopy(seg, destShortest);
						event_data_shortest.add(destShortest);
						event_data_shortest_total.add(destShortest);
					}
				}
			}
			mSpliceVideo(1);
			mSpliceVideo(2);
			mSpliceVideo(3);
			findEventSegs();
		}
	}

	/**
	 * Index in mDatesExist of the day last found by getSegs; the pull handlers move from it.
	 */
	private int startTimeIndex=0;
	/**
	 * The segment failure path uses it to end a refresh with refreshFinish rather than
	 * loadmoreFinish.
	 */
	private boolean isRefresh=false; //true:down false:up
	/**
	 * Read only in the segment failure path; while isRefresh is false it sends the failure to
	 * loadmoreFinish(1).
	 */
	private boolean isLoadmore = true;
	private List<GridItem> nonHeaderIdList = new ArrayList<GridItem>();
	private List<GridItem> hasHeaderIdList;
	private List<GridItemOld> nonHeaderIdListOld = new ArrayList<GridItemOld>();
	private List<GridItemOld> hasHeaderIdListOld;
	private GridItemOld mGridItemOld;
	private boolean isfilterShowing=false;
	/**
	 * Indexes of the days requested since clearList; memoCopies removes an index again when its
	 * request fails.
	 */
	private List<Integer> IndexIngList=new ArrayList<Integer>();
	/**
	 * 0 means the day was found or not yet placed, 1 means it is later than every known day, and 2
	 * means it is earlier than every known day. restorenitial resets it.
	 */
	private int dateTag = 0;
	/**
	 * Neighbouring indexes around a day that is not in mDatesExist, with -1 meaning unset;
	 * restorenitial resets both.
	 */
	private int pullInedx = -1;
	private int pullUpindex = -1;
	private int memoInedx = -1;
    /**
     * Start value for the next message page: the last received id minus one.
     */
    private int memoInfoList = 0;

	/**
	 * Gives every item with the same getTime text the same header id, numbering new texts from 1
	 * in order of first appearance. Example: times A, A, B, A get ids 1, 1, 2, 1.
	 */
	private List<GridItem> generateHeaderId(List<GridItem> nonHeaderIdList) {

		// Having calculated headerId appears in the Map to avoid duplicate
		// computation
		Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
		int mHeaderId = 1;
		for (ListIterator<GridItem> it = nonHeaderIdList.listIterator(); it
				.hasNext();) {

			GridItem mGridItem = it.next();

			String ymd = mGridItem.getTime();
			if (!mHeaderIdMap.containsKey(ymd)) {
				mGridItem.setHeaderId(mHeaderId);
				mHeaderIdMap.put(ymd, mHeaderId);
				mHeaderId += 1;
			} else {
				mGridItem.setHeaderId(mHeaderIdMap.get(ymd));
			}
		}
		return hasHeaderIdList = nonHeaderIdList;
	}
	
    /**
     * Same numbering as generateHeaderId for the message items, stored in hasHeaderIdListOld.
     */
    private List<GridItemOld> generateHeaderIdOld(List<GridItemOld> nonHeaderIdListOld) {

        // Having calculated headerId appears in the Map to avoid duplicate
        // computation
        Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
        int mHeaderId = 1;
        for (ListIterator<GridItemOld> it = nonHeaderIdListOld.listIterator(); it
                .hasNext();) {

            GridItemOld mGridItemOld = it.next();

            String ymd = mGridItemOld.getTime();
            if (!mHeaderIdMap.containsKey(ymd)) {
                mGridItemOld.setHeaderId(mHeaderId);
                mHeaderIdMap.put(ymd, mHeaderId);
                mHeaderId += 1;
            } else {
                mGridItemOld.setHeaderId(mHeaderIdMap.get(ymd));
            }
        }
        return hasHeaderIdListOld = nonHeaderIdListOld;
    }
	/**
	 * Handler processing history, event video data
	 */
	Handler mAgentSegsGetHandler = new Handler(){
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
			mcld_ret_box_get ret_box_get =(mcld_ret_box_get)msg.obj;
			if ( ret_box_get.result == null) {
				if (ret_box_get.segs_sdc != null) {
					mcld_cls_segs[] temp_segs = ret_box_get.segs_sdc;
					for (int i = 0; i < temp_segs.length; i++) {
						// Keeps segments that start within the day and end after its start but no
						// later than 8 ms past its end. Example: with mStartTime 0, a segment must
						// start below 86,400,000 and end at or below 86,400,008.
						if(temp_segs[i].start_time >= mStartTime && temp_segs[i].start_time < mStartTime + DAYTOMILL
								&& temp_segs[i].end_time > mStartTime && temp_segs[i].end_time <= (mStartTime + DAYTOMILL) + 8) 
						{
							temp_primal_data_today.add(temp_segs[i]);
						    // The player reads this static list, so it gets the same day's
						    // segments.
						    McldActivityBoxVideoPlay.temp_today.add(temp_segs[i]);
						}
					}
				}
				if (temp_primal_data_today.size() != 0) {
					//Collect event segments; zero-length ones are dropped from the primal list
					int len = temp_primal_data_today.size();
				    mcld_cls_segs temp = new mcld_cls_segs();
					for (int h = 0; h < len; h++) {
					    temp = temp_primal_data_today.get(h);
						if (temp.flag != 0) {
							mcld_cls_segs dest = new mcld_cls_segs();
						segsCopy(temp, dest);
							event_data_pic.add(dest);
							event_data_pic_total.add(dest);
							if(temp.end_time != temp.start_time){
								mcld_cls_segs dest2 = new mcld_cls_segs();
							segsCopy(temp, dest2);
								event_data_shortest.add(dest2);
								event_data_shortest_total.add(dest2);}
							if (temp.end_time == temp.start_time) {
							    // Zero-length event segments have already gone into the picture
							    // lists and are now dropped from the raw list, so video clips
							    // never contain them. Lowering h and len keeps the loop on the
							    // element that moved into this slot.
							    temp_primal_data_today.remove(temp);
							    h--;
							    len--;
							}
						}
					}
						// Only the currently selected length is spliced first, so the grid can be
						// shown before the other two lengths are built.
						if (SPLICEMILL == HOURTOMILL) {
				            mSpliceVideo(1);
				        } else if (SPLICEMILL == HHOURTOMILL) {
				        	mSpliceVideo(2);
				        } else if (SPLICEMILL == FIVEMINIUTETOMILL) {
				        	mSpliceVideo(3);
				        }
						
					// Date to display initialization
					if (mDateCurrentTemp != null) {
						mDateCurrent = mDateCurrentTemp;
						mDateCurrentTemp = null;
					} else {
						Date dateTime = new Date(mStartTime);
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
						int year = Integer.parseInt(formatter.format(dateTime));
						formatter = new SimpleDateFormat("MM");
						int month = Integer
								.parseInt(formatter.format(dateTime));
						formatter = new SimpleDateFormat("dd");
						int day = Integer.parseInt(formatter.format(dateTime));
						mDateCurrent = year + "/" + month + "/" + day + " ";
					}
				}
					// After the selected length is shown, the other two lengths are spliced so
					// later filter switches find them ready.
					if (!mRadioBtnPicState) {
						if (spliced_data_onehour.size() != 0&& SPLICEMILL == HOURTOMILL) {
								spliced_data_today.addAll(spliced_data_onehour);
								mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
								mSpliceVideo(2);
								mSpliceVideo(3);
						} else if (spliced_data_halfhour.size() != 0&& SPLICEMILL == HHOURTOMILL) {
								spliced_data_today.addAll(spliced_data_halfhour);
								mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
								mSpliceVideo(1);
								mSpliceVideo(3);
						} else if (spliced_data_fiveminiute.size() != 0&& SPLICEMILL == FIVEMINIUTETOMILL) {
								spliced_data_today.addAll(spliced_data_fiveminiute);
								mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
								mSpliceVideo(1);
								mSpliceVideo(2);
						} else {
								mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
						}
					}else {
							// Picture mode shows the pictures of every day loaded since clearList,
							// not only this day.
							mBoxVideoStickyGridAdapter.refreshListView(event_data_pic_total);	
							emptyHistoryLayout(mBoxVideoStickyGridAdapter.hasHeaderIdList.size());
						}
				if(mDatesExist != null){
				    mPullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,mDatesExist.length);
				}
				//Show the empty layout when nothing is listed
				if(mBoxVideoStickyGridAdapter.hasHeaderIdList.size() < 1){
					emptyHistoryLayout(spliced_data_today.size());
				}else {
				  emptyHistoryLayout(1);
			      }
				// Both finish calls report success so whichever pull gesture started the request
				// ends.
				mPullToRefreshLayout.refreshFinish(0,McldActivityHistory.this);
				isRefresh=false;
				 mPullToRefreshLayout.loadmoreFinish(0,McldActivityHistory.this);
			}else {
			    // On failure memoCopies drops the failed day's index, so a later pull does not
			    // treat that day as loaded.
			    if(isRefresh){
			        mPullToRefreshLayout.refreshFinish(1,McldActivityHistory.this);
		            isRefresh=false;
                    memoCopies();
			    }else if(isLoadmore){
			        mPullToRefreshLayout.loadmoreFinish(1,McldActivityHistory.this);
                    memoCopies();
			    }else {
		    // The error toast is shown only when neither a refresh nor a load was in progress.
		    showToast(ErrorUtils.getError(McldActivityHistory.this,ret_box_get.result));
			}}}
	};

	/**
	 * Turns the reply's date entries into mDatesExist, sets mStartTime to its first entry and
	 * requests that day's segments. A zero count ends the chain with the empty view shown.
	 */
	Handler mAgentDatesInfosHandler = new AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
			mcld_ret_box_get ret_box_get = (mcld_ret_box_get) msg.obj;
			if (ret_box_get.result == null) {
				if (ret_box_get.date_infos != null) {
					mcld_cls_date_infos[] cls_date_infos = ret_box_get.date_infos;
					int count = cls_date_infos.length;
					emptyHistoryLayout(count);
					if (count == 0) {
						dismissProgressDialog();
						return;
					}

					List<Long> mDatesArray2 = new ArrayList<Long>();
					long firstTime = 0;
					long tempTime;
					for (int i = 0; i < cls_date_infos.length; i++) {
						// Each date is in seconds; multiplying by 1000 gives milliseconds, and
						// reformatting cuts it back to local midnight.
						tempTime = (long)cls_date_infos[i].date * 1000;
						Date dateTime = new Date(tempTime);
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
						int year = Integer.parseInt(formatter.format(dateTime));
						formatter = new SimpleDateFormat("MM");
						int month = Integer.parseInt(formatter.format(dateTime));
						formatter = new SimpleDateFormat("dd");
						int day = Integer.parseInt(formatter.format(dateTime));
						mDateCurrent = year + "/" + month + "/" + day + " ";
						String date = year + "/" + month + "/" + day + " "+ "00:00:00";
						tempTime = Utils.dateToMs(date);
						// This skips only repeats that sit next to each other; the pass after
						// sorting removes the rest.
						if (firstTime != tempTime) {
							mDatesArray2.add(tempTime);
							firstTime = tempTime;
						}
					}
					Collections.sort(mDatesArray2, new DateComparator());
					
					// Remove duplicate data
					List<Long> mDatesArray22 = new ArrayList<Long>();
					for (Object obj : mDatesArray2) {
						 if (!mDatesArray22.contains(obj)) {
							mDatesArray22.add((Long) obj);
						}
					}
					mDatesExist = new long[mDatesArray22.size()];
					int i = 0;
					int len = mDatesArray22.size();
					for (; i < len; i++) {
						mDatesExist[i] = mDatesArray22.get(i);
					}
					// getSegs finds this day in mDatesExist before returning, so startTimeIndex is
					// already current on the next line.
					mStartTime = mDatesExist[0];
					getSegs(); // Get mStartTime selected segs                   
					mPullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,mDatesExist.length);
					return;
				}else {emptyHistoryLayout(0);}
			}
			dismissProgressDialog();
			showToast(ErrorUtils.getError(McldActivityHistory.this,ret_box_get.result));
        }
	};

	/**
	 * On success, removes the deleted clip's segments from the raw lists and its item from the
	 * grid, then rebuilds every derived list from what remains. A failure only shows a toast.
	 */
	Handler mAgentBoxSetHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_box_set ret_box_set = (mcld_ret_box_set) msg.obj;
			if (ret_box_set.result == null) {
				// The size check keeps get(currentPositionTemp) from running on an empty list.
				if (mBoxVideoStickyGridAdapter.hasHeaderIdList.size() > 0) {
					deleteSegFromPrimalData(mBoxVideoStickyGridAdapter.hasHeaderIdList.get(currentPositionTemp).getMcld_cls_segs());
					mBoxVideoStickyGridAdapter.hasHeaderIdList.remove(currentPositionTemp);
					emptyHistoryLayout(spliced_data_today.size());
					mBoxVideoStickyGridAdapter.refreshListView2(mBoxVideoStickyGridAdapter.hasHeaderIdList);
				}
				showToast(true, MResource.getStringValueByName(mApp, "mcs_delete")
						+ MResource.getStringValueByName(mApp, "mcs_state_success"));
				// Runs after the grid update, so the rebuilt lists are used by the next filter
				// change, not by this refresh.
				reSplicePrimalData();
			} else {
				showToast(MResource.getStringValueByName(mApp, "mcs_delete")
						+ MResource.getStringValueByName(mApp, "mcs_fail"));
			}
		}
	};
	
    /**
     * In segment mode, pulling down loads the day at the next lower index in mDatesExist, or the
     * nearest known day when the current day is not in it. When there is nothing to load, the pull
     * ends after a delay. In message mode it only ends the refresh after 3000 ms.
     */
    @Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Processing operations down refresh
        if("1".equals(mSpv)){
		     isRefresh=true;
		    if(IndexIngList.size()<1){
		        if(mDatesExist == null){
		            new Handler() {
		                @Override
		                public void handleMessage(Message msg) {
		                    pullToRefreshLayout.refreshFinish(0,McldActivityHistory.this);
		                }
		            }.sendEmptyMessageDelayed(0, 2000);
		        }else{
		        if(dateTag == 1){
		            pullToRefreshLayout.setIndexAndDatesExist(0,mDatesExist.length);
		            new Handler() {
	                @Override
	                public void handleMessage(Message msg) {
	                    pullToRefreshLayout.refreshFinish(0,McldActivityHistory.this);
	                }
	                }.sendEmptyMessageDelayed(0, 2000);

                }else if(dateTag == 2){
		            // The current day is earlier than every known day, so the last entry, the
		            // earliest, is loaded.
		            mStartTime=mDatesExist[mDatesExist.length-1];
		            pullToRefreshLayout.setIndexAndDatesExist(1,mDatesExist.length);
                    clearIpc();
		            getSegs();
		            restorenitial();
	            }else{
		            // The current day sits between two known days, so the later neighbour is
		            // loaded.
		            mStartTime=mDatesExist[pullInedx];
                    clearIpc();
		            getSegs();
		            pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,mDatesExist.length);
		            restorenitial();
	            }
		        isRefresh=false;
	        }
		    }else{
		        // Starts from the first recorded index. Index 0 has no lower index, so the pull
		        // ends after 3000 ms without a request.
		        if(IndexIngList.get(0) == 0){
		            startTimeIndex = 0;
		        }else if(isExistence(startTimeIndex)){
		        startTimeIndex=IndexIngList.get(0);
		        }
		        // Example: with startTimeIndex 2, the day at index 1 is requested.
		        if(startTimeIndex-1>=0){
            	    mStartTime=mDatesExist[startTimeIndex-1];
		        clearIpc();
                getSegs();
	            isRefresh=false;
		        }
                if(startTimeIndex-1<0){
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        pullToRefreshLayout.refreshFinish(0,McldActivityHistory.this);
                    }
                    }.sendEmptyMessageDelayed(0, 3000);
                isRefresh=false;
                }
        	    pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,mDatesExist.length);
	        }}
        else{
            pullToRefreshLayout.setIndexAndDatesExist(0,Math.abs(counts));
            // The refresh is complete
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    pullToRefreshLayout.refreshFinish(0,McldActivityHistory.this);
                }
            }.sendEmptyMessageDelayed(0, 3000);
        }

	}
    /**
     * Mirrors onRefresh in the other direction: in segment mode it loads the next higher index. In
     * message mode a page shorter than 50 means there are no more messages; otherwise it requests
     * the page starting at memoInfoList.
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        if("1".equals(mSpv)){
        if(IndexIngList.size() < 1){
            if(mDatesExist == null){
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        pullToRefreshLayout.loadmoreFinish(0,McldActivityHistory.this);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }else{
	        // An earlier-than-all day already sits past the last entry, so the load ends after
	        // 2000 ms.
	        if(dateTag == 2){
	            pullToRefreshLayout.setIndexAndDatesExist(mDatesExist.length-1,mDatesExist.length);
	            new Handler() {
	                @Override
	                public void handleMessage(Message msg) {
	                    pullToRefreshLayout.loadmoreFinish(0,McldActivityHistory.this);
	                }
	                }.sendEmptyMessageDelayed(0, 2000);
	        }else if(dateTag == 1){
	            // A later-than-all day moves to index 0, the latest day.
	            mStartTime=mDatesExist[0];
	            clearIpc();
	            getSegs();
	            restorenitial();
	        }else{
	            mStartTime=mDatesExist[pullUpindex];
	            clearIpc();
	            getSegs();
	            pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,mDatesExist.length);
	            restorenitial();
	        }
	        isRefresh=false;
        }}else{
        // Starts from the last recorded index; at the last index of mDatesExist there is no next
        // day, and the load ends after 3000 ms.
        if(IndexIngList.get(IndexIngList.size()-1)== mDatesExist.length-1){
            startTimeIndex=mDatesExist.length-1;
        }else if(isExistence(startTimeIndex)){
        startTimeIndex=IndexIngList.get(IndexIngList.size()-1);
        }
        if(startTimeIndex+1 <= mDatesExist.length-1){
            mStartTime=mDatesExist[startTimeIndex+1];
            clearIpc();
            getSegs();
        }
        if(startTimeIndex+1 > mDatesExist.length-1){
            new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.loadmoreFinish(0,McldActivityHistory.this);
            }
            }.sendEmptyMessageDelayed(0, 3000);
        }
                pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,mDatesExist.length);
        }
        }else{
            
            // Example: a page of 37 messages is shorter than 50, so no request is made and the
            // load ends after 3000 ms.
            if(infoList.size() < Math.abs(counts)){
	            pullToRefreshLayout.setIndexAndDatesExist(Math.abs(counts),Math.abs(counts));
	            new Handler() {
	                @Override
	                public void handleMessage(Message msg) {
	                    pullToRefreshLayout.loadmoreFinish(0,McldActivityHistory.this);
	                }
	            }.sendEmptyMessageDelayed(0, 3000);}
	            else {
	                pullToRefreshLayout.setIndexAndDatesExist(5,Math.abs(counts));
                    getmsglist(memoInfoList);
	            }
        }
    }
    /**
     * Resets the placement markers getSegs sets for a day that is not in mDatesExist.
     */
    public void restorenitial(){
        dateTag=0;
        pullUpindex=-1;
        pullInedx=-1;
    }
    /**
     * The result depends only on whether IndexIngList has any entry.
     */
    public Boolean isExistence(int startTimeIndex){
        int i = 0;
        Boolean b;
        if(i<IndexIngList.size()){
            if(startTimeIndex==IndexIngList.get(i)){
            }
            b=true;
        }else{
            b=false;
        }
        return b;
        
    }
    /**
     * Only in picture mode, and only while some days are still not loaded, empties the adapter's
     * lists before the next day is requested.
     */
    public void clearIpc(){
        if(!mRadioBtnPicState){
            
        }else if(mRadioBtnPicState){
            if(IndexIngList.size() < mDatesExist.length){
            clearAdapterList();
            }}
        
        
    }
    /**
     * Resets the grid, the loaded-day indexes and every _total list. The per-day lists are left
     * for the next segment reply to rebuild.
     */
    public void clearList(){
        clearAdapterList();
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
     * The box video adapter exists only when spv is "1", so the call is skipped in message mode.
     */
    public void clearAdapterList(){
        if("1".equals(mSpv)){
        mBoxVideoStickyGridAdapter.nonHeaderIdList.clear();
        mBoxVideoStickyGridAdapter.hasHeaderIdList.clear();
        }
    }
    /**
     * Removes the first index equal to memoInedx, the day of the last request.
     */
    public void memoCopies(){
        for(int i=0;i<IndexIngList.size();i++){
            if(memoInedx == IndexIngList.get(i)){
                IndexIngList.remove(i);
                break;
            }
       }
    }
   /**
    * Empties the adapter unless every known day is loaded and there is more than one day.
    */
   public void isclearAdapterList(){
       if(mDatesExist == null || IndexIngList.size() != mDatesExist.length || mDatesExist.length <= 1){
           clearAdapterList();
       }
   }
   /**
    * Static flag for an open calendar popup; grid clicks and touches check it to close the popup
    * first.
    */
   public static boolean mIsShowing=false;
}
