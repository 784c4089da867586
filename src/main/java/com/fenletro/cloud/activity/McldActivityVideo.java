/*
 * Lists recorded-video messages for the device serial passed as "sn", one page at a time, in a
 * pull-to-refresh grid. getVideoList sends a "record"-filtered msgs_get request starting at
 * msg_id. mAgentMsgsHandler appends the reply to mVideoList and stores the last message id as the
 * next start, along with the returned bound. Pulling asks for the next page until bound is -1.
 * Tapping an entry opens McldActivityVideoPlay with that entry's thumbnail token.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.fenletro.cloud.adapter.VideoAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msgs_get;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_msgs_get;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class McldActivityVideo extends McldActivity implements AdapterView.OnItemClickListener{

	private String mSerialNumber;
	
	private TextView mTextViewPrompt;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private VideoAdapter mVideoAdapter;
	
	/**
	 * The first request starts from Integer.MAX_VALUE; after each reply this becomes the msg_id of
	 * the last message received.
	 */
	private int msg_id = Integer.MAX_VALUE;
	/**
	 * Copied from each successful reply's bound; -1 stops further requests.
	 */
	private int mBound = 0;
	/**
	 * Sent unchanged as the counts field of every request.
	 */
	private int mCounts = -20;
	
	private List<mcld_msg> mVideoList = new ArrayList<mcld_msg>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_video"));
		init();
	}
	
	private void init(){
		setActivityTitle(MResource.getStringValueByName(this, "mcs_playback"));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("sn");
		
		mTextViewPrompt = (TextView)findViewById(MResource.getViewIdByName(this, "prompt"));
		
		mPullRefreshGridView = (PullToRefreshGridView)findViewById(MResource.getViewIdByName(this, "pull_refresh_grid"));
		mGridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener(){
			public void onRefresh() {
				if ( mBound != -1 ) {
					getVideoList();
				} else {
					// With bound at -1, the pull only ends the refresh animation and sends no
					// request.
					mPullRefreshGridView.onRefreshComplete();
				}
			}
		});
		
		 // tokenList is declared further down, but field initializers run during construction, so
		 // it is already a non-null list here.
		 mVideoAdapter = new VideoAdapter(this, mVideoList ,mDisplayMetrics,mGridView,mApp,tokenList);
		 mGridView.setAdapter(mVideoAdapter);
		 mGridView.setOnItemClickListener(this);
		 
		 getVideoList();
	}
	
	private void getVideoList(){
		displayProgressDialog();
		mcld_ctx_msgs_get msgs = new mcld_ctx_msgs_get();
		msgs.counts = mCounts;
		msgs.start = msg_id;
		msgs.filter = "record";
		msgs.sn = mSerialNumber;
		msgs.handler = mAgentMsgsHandler ;
		mApp.mAgent.msgs_get( msgs );
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	}
	@Override
	    public void onDestroy() {
	    super.onDestroy();
	}

	Handler mAgentMsgsHandler = new Handler() {
		@Override public void handleMessage( Message msg ) {
			super.handleMessage( msg );
			dismissProgressDialog();
			mPullRefreshGridView.onRefreshComplete();
			// Every reply ends the progress dialog and the refresh animation, whether it succeeded
			// or failed.
			mcld_ret_msgs_get ret = (mcld_ret_msgs_get) msg.obj;
			if( ret.result == null ) {
				if( ret.msgs.length > 0 ) {
					msg_id = ret.msgs[ret.msgs.length-1].msg_id;
				}
				// Each page is appended rather than replacing the list, so the grid grows with
				// every pull.
				for(int i=0;i<ret.msgs.length;i++){
					mVideoList.add(ret.msgs[i]);
				}
				mVideoAdapter.refresh(mVideoList);
				mBound = ret.bound;
				if( ret.msgs.length > 0 ) {
					msg_id = ret.msgs[ret.msgs.length-1].msg_id;
				}
			} else {
				// On error, msg_id and mBound stay unchanged, so the next pull requests the same
				// page again.
				showToast(ErrorUtils.getError(McldActivityVideo.this, ret.result));
			}
		}
	};

	private List<String> tokenList = new ArrayList<String>();
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		
		// position indexes mVideoList directly, and the adapter was built on the same list. An
		// entry without video_length is treated as still recording, and the player does not open.
		if(mVideoList.get(position).fields.get("video_length")==null){
			showToast(MResource.getStringValueByName(this, "mcs_recording"));
			return ;
		}
		
		Intent intent = new Intent();
		intent.putExtra("sn", mSerialNumber);
		intent.putExtra("token",(String) mVideoList.get(position).fields.get("img_thumb_token"));
		intent.setClass(this, McldActivityVideoPlay.class);
		// CLEAR_TOP means that if McldActivityVideoPlay is already in the task, the activities
		// above it are cleared instead of a second copy being stacked on top.
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivity(intent);
	}

}
