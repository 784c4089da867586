/*
 * Lists one device's alarm messages in an XListView, loading pages from the app agent and merging
 * single alarm broadcasts. init clears the device's alarm counts and pending messages from the
 * shared app maps and sets up the list and its adapter. It then requests the first page and
 * registers InfoReceiver. Replies in mAgentMsgsHandler append to infoList and advance msg_id.
 * Load-more requests the next page until bound is -1, while the receiver updates or inserts
 * messages in the same list.
 */
package com.fenletro.cloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.fenletro.cloud.adapter.infoAdapt;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msgs_get;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_msgs_get;
import com.fenletro.cloud.custom.XListView.XListView;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class McldActivityInfo extends McldActivity implements XListView.IXListViewListener{
	private XListView mXlistView;
    private String mSerialNumber;
    private TextView mTextViewTitle;
    private infoAdapt mInfoAdapter;
    /**
     * Paging cursor: the msg_id of the last message in the latest page, used as start by
     * onLoadMore.
     */
    private int msg_id;
    private int mBound = 0;
    private InfoReceiver infoReceiver;
    /**
     * Sent unchanged as counts on every request.
     */
    private int counts = -20;
    private int mUnRead=0;
    private List<McldAlarmMsg> unReadList = new ArrayList<McldAlarmMsg>();;
    private List<mcld_msg> infoList = new ArrayList<mcld_msg>();
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(McldActivityInfo.this, "activity_info"));
        init();
    }
    
    private void init(){
        mTextViewTitle=((TextView)findViewById(MResource.getViewIdByName(this, "textview_title")));
        setActivityBackEvent();
        mTextViewTitle.setText(MResource.getStringValueByName(this, "mcs_messages"));
        // Here the serial arrives under the extra key sn.
        mSerialNumber=getIntent().getStringExtra("sn");
        // Removes this device's alarm count entries, comparing keys without regard to case,
        // through the iterator so the map can change while it is walked.
        Iterator<String> iterator=mApp.alarmDeviceCountsMap.keySet().iterator();
         while(iterator.hasNext()){
             if (mSerialNumber.equalsIgnoreCase(iterator.next())){
             		iterator.remove();
             }
         }
         if (mApp.alarmDeviceCountsMap.size()==0){
         }
         // Moves this device's pending messages from messageMap into unReadList; their number
         // becomes the unread count shown in the title.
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
 			mTextViewTitle.setText(MResource.getStringValueByName(this, "mcs_messages")+"("+mUnRead+")");
 		 }
        mXlistView = (XListView) findViewById(MResource.getViewIdByName(this, "listView_info"));
        mInfoAdapter = new infoAdapt(this, infoList,mXlistView,mApp);
        mXlistView.setAdapter(mInfoAdapter);
        // Load-more stays off until a reply arrives with a bound other than -1.
        mXlistView.setPullLoadEnable(false);
        mXlistView.setXListViewListener(this);
        //获取报警信息
        displayProgressDialog();
        getmsglist(Integer.MAX_VALUE);
        infoReceiver = new InfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(mApp.mBroadcastAction);
        registerReceiver(infoReceiver, filter);
        
        // Tapping an item opens the snapshot viewer with the item's image token and type 1.
        mInfoAdapter.setOnListItemClickListener(new infoAdapt.OnListItemClickListener() {
			
			@Override
			public void onListItemClick(int position, String mImageToken) {
				 Intent intent = new Intent();
                 intent.putExtra("token", mImageToken);
                 intent.putExtra("SerialNumber", mSerialNumber);
                 intent.putExtra("type", 1);
                 intent.setClass(McldActivityInfo.this, McldActivitySnapshot.class);
                 startActivity(intent);
			}
		});
    }
    
    Handler mAgentMsgsHandler = new AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            // The dialog and the load-more indicator close before the reply is read.
            dismissProgressDialog();
            onStopLoad();
            mcld_ret_msgs_get ret_msgs_get = (mcld_ret_msgs_get) msg.obj;
            // A null result means success: a non-empty page sets msg_id to its last message and is
            // appended. The adapter is refreshed even for an empty page, and load-more is enabled
            // unless bound is -1.
            if (ret_msgs_get.result == null) {
                if (ret_msgs_get.msgs != null && ret_msgs_get.msgs.length != 0) {
                    msg_id = ret_msgs_get.msgs[ret_msgs_get.msgs.length - 1].msg_id;
                    for (int i = 0; i < ret_msgs_get.msgs.length; i++) {
                        infoList.add(ret_msgs_get.msgs[i]);
                    }
                }
                mInfoAdapter.refreshListView(infoList, mUnRead);
                mBound = ret_msgs_get.bound;
                if (mBound != -1) {
                    mXlistView.setPullLoadEnable(true);
                }
            } else {
                showToast(ErrorUtils.getError(McldActivityInfo.this, ret_msgs_get.result));
            }

        }
    };
    
	/**
	 * Builds a msgs_get request for this device with its reply routed to mAgentMsgsHandler, sends
	 * it through the app agent and records it and its id on the base activity.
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init.
        unregisterReceiver(infoReceiver);
    }
    
    @Override
    public void onRefresh() {
    }

    private void onStopLoad() {
        mXlistView.stopLoadMore();
    }

    @Override
    public void onLoadMore() {
        // Requests the page after msg_id; once bound is -1 it only closes the load-more indicator.
        if (mBound != -1) {
            getmsglist(msg_id);
        } else {
            onStopLoad();
        }
    }
    
    /**
     * Expects the bundle extra to be a single McldAlarmMsg; a null message is ignored.
     */
    public class InfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	McldAlarmMsg msg = (McldAlarmMsg) intent.getExtras().getSerializable("bundle");
        	if(msg!=null){
        		//从未读消息中移除
        		if(msg.getMsg_id()!=0 && mSerialNumber.equalsIgnoreCase(msg.getSn())){
        			mApp.messageMap.remove(msg.getMsg_id());
        			//查询需要刷新的内容
                    int msg_id = msg.getMsg_id();
                    mcld_msg alarmMsg = null;
                    int i;
                    // Treats infoList as ordered from highest msg_id down and stops at the first
                    // entry not above the new id. A match there is updated in place; otherwise the
                    // message is inserted at that index, so [50, 40] with id 45 becomes [50, 45,
                    // 40] and mUnRead rises by one.
                    for (i = 0; i < infoList.size(); i++) {
                    	alarmMsg = infoList.get(i);
                        if (alarmMsg.msg_id <= msg_id)
                            break;
                    }
                    // The i check guards the case where the loop ran off the end and alarmMsg
                    // still holds the last element. getDate must hold a decimal integer, or
                    // parseInt throws.
                    if (i<infoList.size()&& alarmMsg.msg_id == msg_id ) {// 存在需要刷新的内容
                        infoList.get(i).code=msg.getCode();
                        infoList.get(i).date=Integer.parseInt(msg.getDate());
                        infoList.get(i).fields=msg.getHashMap();
                        infoList.get(i).msg_id=msg.getMsg_id();
                        infoList.get(i).sn=msg.getSn();
                        infoList.get(i).type=msg.getType();
                        infoList.get(i).user=msg.getUser();
                    } else {// 插入
							mcld_msg newAlarmMsg=new mcld_msg();
							newAlarmMsg.code=msg.getCode();
							newAlarmMsg.date=Integer.parseInt(msg.getDate());
							newAlarmMsg.fields=msg.getHashMap();
							newAlarmMsg.msg_id=msg.getMsg_id();
							newAlarmMsg.sn=msg.getSn();
							newAlarmMsg.type=msg.getType();
							newAlarmMsg.user=msg.getUser();
                        infoList.add(i, newAlarmMsg);
                        mUnRead++;
                    }
                    mTextViewTitle.setText(MResource.getStringValueByName(McldActivityInfo.this,"mcs_messages") + "(" + mUnRead + ")");
                    mInfoAdapter.refreshListView(infoList, mUnRead);
        		}
        	}
        }
    }

    
	
}
