/*
 * Shows one camera's message history in a pull-to-refresh grid, paging through the app agent's
 * message list and merging live alarm broadcasts into it. init reads the serial number, clears
 * that device's alarm counts and pending messages from the shared app maps, and wires up the
 * bottom tabs and the item click handler. It then requests the first page. Each reply in
 * mAgentMsgsHandler appends to infoList and advances msg_id, and pulling the grid requests the
 * next page until the reply's bound is -1. InfoReceiver updates or inserts broadcast messages in
 * the same infoList and raises the unread count shown in the title.
 */
package com.fenletro.cloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.adapter.HistoryAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msgs_get;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_msgs_get;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class McldActivityHistoryVideo extends McldActivity{
	TextView mTextViewTitle;
	private String mSerialNumber;
	private String mSpv;
	private TextView mTextViewPrompt;
	private GridView mGridView;
	private PullToRefreshGridView mPullRefreshGridView;
	/**
	 * Paging cursor: the msg_id of the last message in the most recent page, passed as start on
	 * the next request.
	 */
	private int msg_id;
	private HistoryAdapter mHistoryAdapter;//历史列表适配器
	/**
	 * Opens the settings screen for this device and finishes this activity, so the tabs replace
	 * each other rather than stacking.
	 */
	View.OnClickListener mManageOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==mSettings_main){
				Intent intents=new Intent(McldActivityHistoryVideo.this,McldActivityManage.class);
        		intents.putExtra("SerialNumber",mSerialNumber);
        		intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(intents);
        		finish();
			}
		}
	};
	/**
	 * Bound from the last successful reply; -1 stops the pull gesture from requesting more pages.
	 */
	private int mBound = 0;
	/**
	 * Sent unchanged as counts on every request.
	 */
	private int counts = -20;
	/**
	 * Unread count shown in the title: it starts as the device's pending message count and grows
	 * with each broadcast message that is inserted rather than updated.
	 */
	private int mUnRead=0;
	private List<McldAlarmMsg> unReadList = new ArrayList<McldAlarmMsg>();;
	/**
	 * Loaded messages, shared with the adapter and changed by both the reply handler and
	 * InfoReceiver.
	 */
	private List<mcld_msg> infoList = new ArrayList<mcld_msg>();
    private LinearLayout mSets;
    private LinearLayout mPlaysurface;
    private LinearLayout mMessage;
    private LinearLayout mSettings_main;
    private RelativeLayout empty_history_layout;
    private InfoReceiver infoReceiver;
	/**
	 * Opens the live play screen for this device and finishes this activity.
	 */
	View.OnClickListener msurfaceOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==mPlaysurface){
	        	Intent intents=new Intent(McldActivityHistoryVideo.this,McldActivityPlay.class);
	        	intents.putExtra("SerialNumber",mSerialNumber);
	        	intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	startActivity(intents);
	        	finish();
	        }
		}
	};
    /**
     * Set only when the resource mcs_style_luxcam is exactly "true"; it hides the sets tab.
     */
    private Boolean mStyleLux =false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(McldActivityHistoryVideo.this, "activity_video"));
        init();
    }

    public void init(){
    	mTextViewTitle=(TextView)findViewById(MResource.getViewIdByName(this, "textview_title"));
        mTextViewTitle.setText(getString(MResource.getStringIdByName(this, "mcs_messages")));
        setActivityBackEvent();
        //获取智能摄像头序号
        mSerialNumber=getIntent().getStringExtra("SerialNumber");
        // Takes the first device whose sn equals the serial exactly; if none matches, mSpv stays
        // null when it is handed to the adapter.
        for(int i=0;i<mApp.mdevslist.size();i++){
        	if(mApp.mdevslist.get(i).sn.equals(mSerialNumber)){
        		mSpv=mApp.mdevslist.get(i).spv_version;
        		break;
        	}
        }
        mTextViewPrompt = (TextView) findViewById(MResource.getViewIdByName(this, "prompt"));
        empty_history_layout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "empty_history_layout"));
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(MResource.getViewIdByName(this,"pull_refresh_grid"));
        mGridView = mPullRefreshGridView.getRefreshableView();
        // A pull loads the next page starting at msg_id. Once a reply has set bound to -1, the
        // gesture is closed at once and no request is sent.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mBound != -1) {
                    getmsglist(msg_id);
                } else {
                    mPullRefreshGridView.onRefreshComplete();
                }
            }
        });
        
        if(MResource.getStringValueByName(McldActivityHistoryVideo.this, "mcs_style_luxcam", "false").equals("true")){
        	mStyleLux=true;
        }
        mSets=(LinearLayout)findViewById(MResource.getViewIdByName(this, "sets"));
        mPlaysurface=(LinearLayout)findViewById(MResource.getViewIdByName(this, "playsurface"));
        mMessage=(LinearLayout)findViewById(MResource.getViewIdByName(this, "message"));
        mSettings_main=(LinearLayout)findViewById(MResource.getViewIdByName(this, "settings_main"));
        if(mStyleLux){
        	mSets.setVisibility(View.GONE);
        }
        // Each tab is hidden only when its settings flag is exactly "1".
        if(mApp.settings.disableVideo.equals("1")){
        	mPlaysurface.setVisibility(View.GONE);
        }
        if(mApp.settings.disableHistory.equals("1")){
        	mMessage.setVisibility(View.GONE);
        }
        if(mApp.settings.disableSettings.equals("1")){
        	mSettings_main.setVisibility(View.GONE);
        }
        
        mPlaysurface.setOnClickListener(msurfaceOnClickListener);
        mSettings_main.setOnClickListener(mManageOnClickListener);
        // Drops this device's alarm count entries, comparing keys without regard to case. Entries
        // are removed through the iterator so the map can change while it is walked. Notification
        // 4 is cancelled only once no device has a count left.
        Iterator<String> iterator=mApp.alarmDeviceCountsMap.keySet().iterator();
         while(iterator.hasNext()){
             if (mSerialNumber.equalsIgnoreCase(iterator.next())){
            	 iterator.remove();
             }
         }
         if (mApp.alarmDeviceCountsMap.size()==0){
        	 notificationManager.cancel(4);
         }
         // Moves this device's pending messages out of messageMap into unReadList. Their number
         // becomes mUnRead, so 3 pending messages give a title ending in (3).
         Iterator it = mApp.messageMap.keySet().iterator();
         while (it.hasNext()) {
        	McldAlarmMsg msg = (McldAlarmMsg) mApp.messageMap.get((it.next()));
     		if(msg.getSn().equalsIgnoreCase(mSerialNumber)){
     			unReadList.add(msg);
     	 		it.remove();
     		}
         }
         
         mUnRead=unReadList.size();
 		 if(mUnRead!=0){
 			mTextViewTitle.setText(getString(MResource.getStringIdByName(this, "mcs_messages"))+"("+mUnRead+")");
 		 }
 	        
        //历史信息适配器
 		 mHistoryAdapter = new HistoryAdapter(this, infoList, mDisplayMetrics,mGridView,mApp,mSpv);
 		 mGridView.setAdapter(mHistoryAdapter);
         // A recording opens the video player with its tokens, length and date only when it has a
         // non-empty length; a null or empty length shows the mcs_recording toast instead. Every
         // other type opens the snapshot viewer with type 2.
         mHistoryAdapter.setOnGridItemClickListener(new HistoryAdapter.OnListItemHistoryClickListener() {
 			@Override
 			public void onListItemClick(int position, String mImageToken,String mThumbToken, String mType, String mToken, String mLength,String mDate) {
 				if(mType.equalsIgnoreCase("record")){
 					if(mLength != null && mLength.length()!=0){
 	 					Intent intent = new Intent();
 	 					intent.putExtra("SerialNumber", mSerialNumber);
 	 					intent.putExtra("token", mToken);
 	 					intent.putExtra("img_token", mThumbToken);
 	 					intent.putExtra("duration", mLength);
 	 					intent.putExtra("date", mDate);
 	 					intent.setClass(McldActivityHistoryVideo.this, McldActivityVideoPlay.class);
 	 					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 	 					startActivity(intent);
 	 				}else{
 	 					showToast(MResource.getStringValueByName(McldActivityHistoryVideo.this, "mcs_recording"));
 	 				}
 				}else{
 					Intent intent = new Intent();
 					intent.putExtra("img_token", mImageToken);
 					intent.putExtra("SerialNumber", mSerialNumber);
 					intent.putExtra("type", 2);
 					intent.setClass(McldActivityHistoryVideo.this, McldActivitySnapshot.class);
 					startActivity(intent);
 				}
 			}
 		});
         
         //获取报警信息
         displayProgressDialog();
         // The first page starts at Integer.MAX_VALUE; later pages start at the saved msg_id.
         getmsglist(Integer.MAX_VALUE);
         
        //注册广播
        infoReceiver = new InfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(mApp.mBroadcastAction);
        registerReceiver(infoReceiver, filter);
    }

    
  //显示空view
    public void emptyHistoryLayout(int count) {
        // A count of zero or less shows the empty placeholder; any positive count hides it.
        if (count <= 0) {
            empty_history_layout.setVisibility(View.VISIBLE);
        } else {
            empty_history_layout.setVisibility(View.GONE);
        }
    }
    
    Handler mAgentMsgsHandler = new AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            // The progress dialog and the pull indicator are both closed first, so a failed or
            // null reply still ends the loading state.
            dismissProgressDialog();
            mPullRefreshGridView.onRefreshComplete();
            mcld_ret_msgs_get ret_msgs_get = (mcld_ret_msgs_get) msg.obj;
            if (ret_msgs_get == null) {
                emptyHistoryLayout(0);
            } else {
            	// The empty layout follows the messages already loaded plus this reply's page. A
            	// null reply or null msgs counts as zero.
            	emptyHistoryLayout(infoList.size() + (ret_msgs_get.msgs == null ? 0 : ret_msgs_get.msgs.length));
                // A null result means success. The bound is stored and, for a non-empty page, the
                // last message's msg_id becomes the next start before the page is appended in
                // order.
                if (ret_msgs_get.result == null) {
                    mBound = ret_msgs_get.bound;
                    if(ret_msgs_get.msgs!=null){
                    	if(ret_msgs_get.msgs.length!=0)
                    	{
                    		msg_id = ret_msgs_get.msgs[ret_msgs_get.msgs.length - 1].msg_id;
                    		for (int i = 0; i < ret_msgs_get.msgs.length; i++) {
                                infoList.add(ret_msgs_get.msgs[i]);
                            }
                    		
                    	}
                    }
                    // The empty prompt is set only while nothing has loaded; the adapter is
                    // refreshed only when the list holds messages.
                    if(infoList.size()==0){
                    	mTextViewPrompt.setText(getString(MResource.getStringIdByName(McldActivityHistoryVideo.this, "mcs_record_list_is_empty")));
                    }else{
                    	mHistoryAdapter.refreshListView(infoList, mUnRead);
                    }
                } else {
                    showToast(ErrorUtils.getError(McldActivityHistoryVideo.this, ret_msgs_get.result));
                }
            }

        }
    };
    

	/**
	 * Builds one msgs_get request for this device and routes its reply to mAgentMsgsHandler. It
	 * sends the request through the app agent, then records the request and its id on the base
	 * activity.
	 */
	private void getmsglist(int start) {
		mcld_ctx_msgs_get ctx_msgs_get = new mcld_ctx_msgs_get();
		ctx_msgs_get.counts = counts;
		ctx_msgs_get.start = start;
		ctx_msgs_get.sn = mSerialNumber;
		ctx_msgs_get.handler = mAgentMsgsHandler;
		mApp.mAgent.msgs_get(ctx_msgs_get);
		setCurrentRequest(ctx_msgs_get);
		setRequestId(ctx_msgs_get.getId());
	}

	@Override
    public void onStop(){
		// Cancels the adapter's pending work before the activity stops.
		mHistoryAdapter.cancelTask();
		super.onStop();
	}
    @Override
    public void onDestroy() {
        unregisterReceiver(infoReceiver);
        super.onDestroy();
    }

    /**
     * Expects the broadcast's bundle extra to be a serializable List of McldAlarmMsg; a null list
     * is ignored.
     */
    class InfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	List<McldAlarmMsg> msgg = (List<McldAlarmMsg>) intent.getExtras().getSerializable("bundle");
        	if(msgg!=null){
        		McldAlarmMsg[] msg = msgg.toArray(new McldAlarmMsg[msgg.size()] );
        		if(msg!=null){
        			for (int temp = 0; temp < msg.length; temp++) {
                		//从未读消息中移除
                		if(msg[temp].getMsg_id()!=0 && mSerialNumber.equalsIgnoreCase(msg[temp].getSn())){
                			mApp.messageMap.remove(msg[temp].getMsg_id());
                			//查询需要刷新的内容
                            int msg_id = msg[temp].getMsg_id();
                            mcld_msg alarmMsg = null;
                            int i;
                            // The search treats infoList as ordered from highest msg_id to lowest
                            // and stops at the first entry that is not above the new id. With ids
                            // [50, 40, 30], id 40 stops at i=1 and matches, so that entry is
                            // updated. Id 45 also stops at i=1 but differs, so it is inserted
                            // there, giving [50, 45, 40, 30]. Id 10 runs to i=3 and is appended.
                            for (i = 0; i < infoList.size(); i++) {
                            	alarmMsg = infoList.get(i);
                                if (alarmMsg.msg_id <= msg_id)
                                    break;
                            }
                            // The i bound check is needed because alarmMsg still holds the last
                            // element when the loop runs off the end. getDate must hold a decimal
                            // integer, or parseInt throws.
                            if (i<infoList.size()&& alarmMsg.msg_id == msg_id ) {// 存在需要刷新的内容
                                infoList.get(i).code=msg[temp].getCode();
                                infoList.get(i).date=Integer.parseInt(msg[temp].getDate());
                                infoList.get(i).fields=msg[temp].getHashMap();
                                infoList.get(i).msg_id=msg[temp].getMsg_id();
                                infoList.get(i).sn=msg[temp].getSn();
                                infoList.get(i).type=msg[temp].getType();
                                infoList.get(i).user=msg[temp].getUser();
                            } else {// 插入
    							// Only inserted messages raise mUnRead; an update leaves the count
    							// unchanged.
    							mcld_msg newAlarmMsg=new mcld_msg();
    							newAlarmMsg.code=msg[temp].getCode();
    							newAlarmMsg.date=Integer.parseInt(msg[temp].getDate());
    							newAlarmMsg.fields=msg[temp].getHashMap();
    							newAlarmMsg.msg_id=msg[temp].getMsg_id();
    							newAlarmMsg.sn=msg[temp].getSn();
    							newAlarmMsg.type=msg[temp].getType();
    							newAlarmMsg.user=msg[temp].getUser();
                                infoList.add(i, newAlarmMsg);
                                mUnRead++;
                            }
                            // The title and the adapter are refreshed after every merged message,
                            // and the adapter's isFirstEnter is set back to true.
                            mTextViewTitle.setText(MResource.getStringValueByName(McldActivityHistoryVideo.this,"mcs_messages") + "(" + mUnRead + ")");
                            mHistoryAdapter.refreshListView(infoList, mUnRead);
                            mHistoryAdapter.isFirstEnter=true;
                		}
                	}
        		}
        	}
        }
    }
}
