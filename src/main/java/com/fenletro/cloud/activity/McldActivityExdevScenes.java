/*
 * Shows which scene the device is in (active, auto, out or quiet) and switches it when the user
 * taps one of the four scene areas. onCreate reads the serial number and the local-operation flag,
 * binds the areas and the auto-settings button to one click listener, then requests device info.
 * The info reply marks the current scene as selected. A tap stores the scene's number in
 * selectScene and sends a single-scene set request; on success, updateUI marks that number as
 * selected. Each request goes through the local agent when isLocalDevOperation is true, and
 * through the remote agent otherwise.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_set;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.List;

/**
 * 场景主界面
 * 
 */
public class McldActivityExdevScenes extends McldActivity{

	private Button active, auto, out, quiet,auto_set_btn;
	private TextView activetext, autotext, outtext, quiettext;
	private Context mContext;
	private String mSerialNumber;
    public McldApp mApp = null;
	private RelativeLayout autoLayout, activeLayout, outLayout, quietLayout;
	private List<mcld_exdev> exdevs;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private mcld_ctx_scene_set scene_set;
	private Boolean isdisplay=true;
	private static int Emergency_PushType=5;
	private static int MotionType=0;
	private static int DoorType=6;
 	/**
 	 * 自定义头部
 	 */
	private ImageButton button_close;
	boolean isLocalDevOperation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(MResource.getLayoutIdByName(this, "activity_scenes"));
		mContext=this;
		mApp = (McldApp) mContext.getApplicationContext();  
		mSerialNumber = this.getIntent().getStringExtra("SerialNumber");
		MLog.e("exdev","sn is "+mSerialNumber);
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		// init must run before infoget, because the info reply marks the buttons and texts that
		// init looks up.
		setActivityBackEvent();
		init();
		infoget();
	}

	private void init() {
		active = (Button) findViewById(MResource.getViewIdByName(mContext, "btn_active"));
		auto = (Button) findViewById(MResource.getViewIdByName(mContext, "btn_auto"));
		out = (Button) findViewById(MResource.getViewIdByName(mContext, "btn_out"));
		quiet = (Button) findViewById(MResource.getViewIdByName(mContext, "btn_quiet"));

		activetext = (TextView) findViewById(MResource.getViewIdByName(mContext, "txt_active"));
		autotext = (TextView) findViewById(MResource.getViewIdByName(mContext, "txt_auto"));
		outtext = (TextView) findViewById(MResource.getViewIdByName(mContext, "txt_out"));
		quiettext = (TextView) findViewById(MResource.getViewIdByName(mContext, "txt_quiet"));
		
		autoLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "autoLayout"));
		activeLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "activeLayout"));
		outLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "outLayout"));
		quietLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "quietLayout"));
	    auto_set_btn = (Button) findViewById(MResource.getViewIdByName(this, "btn_auto_set"));
		auto_set_btn.setOnClickListener(mOnClickListener);
		
		activeLayout.setOnClickListener(mOnClickListener);
		outLayout.setOnClickListener(mOnClickListener);
		quietLayout.setOnClickListener(mOnClickListener);
		autoLayout.setOnClickListener(mOnClickListener);
		
	}
	
	private void infoget(){
		displayLoadingDialog();
		mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
		ctx_dev_info_get.sn = mSerialNumber;
		ctx_dev_info_get.handler = mAgentDevinfoHandler;
		if (isLocalDevOperation) {
			mApp.mAgent_Local.dev_info_get(ctx_dev_info_get);
		}else {
			mApp.mAgent.dev_info_get(ctx_dev_info_get);
		}
		
	}
	
	/**
	 * Scene numbers are 1 active, 2 auto, 3 out and 4 quiet, and every view is set from a
	 * comparison, so only the matching group stays selected. For example, 3 selects out and
	 * outtext and clears all others; any value outside 1 to 4 clears them all. auto_set_btn
	 * follows the auto state.
	 */
	private void updateUI(int select){
		quiet.setSelected(select==4);
		out.setSelected(select==3);
		auto.setSelected(select==2);
		active.setSelected(select==1);
		quiettext.setSelected(select==4);
		outtext.setSelected(select==3);
		autotext.setSelected(select==2);
		auto_set_btn.setSelected(select==2);
		activetext.setSelected(select==1);
	}
	private void sceneset(String scene){
		displayLoadingDialog();
		scene_set = new mcld_ctx_scene_set();
		scene_set.sn = mSerialNumber;
		scene_set.select = scene;
		// all is 0 and no scenes list is attached, so only the chosen scene name is sent.
		scene_set.all = 0;
		scene_set.handler = mAgentSceneSetHandler;
		if (isLocalDevOperation) {
			mApp.mAgent_Local.scene_set(scene_set);
		}else {
			mApp.mAgent.scene_set(scene_set);
		}
		
	}
	  /**
	   * Runs once, from the request made in onCreate. It only sets views to selected and never
	   * clears any, and when result is non-null it just logs.
	   */
	  Handler mAgentDevinfoHandler = new AgentHandler() {
		 
			@Override
			public void handleMsg(Message msg) {
				mcld_ret_dev_info_get ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
				dismissProgressDialog();
				if (ret_dev_info_get.result == null) {
					MLog.e("exdev", "ret_dev_info_get.scene is" + ret_dev_info_get.scene);
					if (ret_dev_info_get.scene != null) {
						if (ret_dev_info_get.scene.equals("quiet")) {
							quiet.setSelected(true);
							quiettext.setSelected(true);
						} else if (ret_dev_info_get.scene.equals("auto")) {
							auto.setSelected(true);
							autotext.setSelected(true);
							auto_set_btn.setSelected(true);
						}else if (ret_dev_info_get.scene.equals("active")) {
							active.setSelected(true);
							activetext.setSelected(true);
						}
					}
					// Checked outside the null guard, with the constant first, so a null scene
					// simply matches nothing here.
					if ("out".equals(ret_dev_info_get.scene)) {
						out.setSelected(true);
						outtext.setSelected(true);
					}

				}
				MLog.e("ret_dev_info_get return " + ret_dev_info_get.result);
				
			}
		};
		private int RESULT_CODE = 2;
		
	    View.OnClickListener mOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Not part of the else-if chain below. A tap on this button matches none of the
				// four layouts, so it only opens the auto-settings screen.
				if (v == auto_set_btn) {
					Intent intent = new Intent(McldActivityExdevScenes.this, McldActivityExdevAutoSet.class);
					intent.putExtra("SerialNumber", mSerialNumber);
					intent.putExtra("isLocalDevOperation", isLocalDevOperation);
					startActivity(intent);
				}
				if (v==activeLayout) {
					// selectScene is set before the request and read when the reply arrives, so
					// the reply highlights whichever scene was tapped last.
					selectScene=1;
					sceneset("active");
				}else if (v==autoLayout) {
					selectScene=2;
					sceneset("auto");
				}else if (v==outLayout) {
					selectScene=3;
					sceneset("out");
				}else if (v==quietLayout) {
					selectScene=4;
					sceneset("quiet");
				}
			}
		};
		private int selectScene;
		/**
		 * Handles the reply to sceneset. The selection moves only on success, so a failed request
		 * leaves the old scene highlighted and shows the ErrorUtils message instead.
		 */
		Handler mAgentSceneSetHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				mcld_ret_scene_set ret_scene_set = (mcld_ret_scene_set)msg.obj;
				dismissProgressDialog();
				if(ret_scene_set.result != null){
					showToast(ErrorUtils.getError(mContext, ret_scene_set.result));
				}else{
					updateUI(selectScene);
					showToast(true, MResource.getStringValueByName(mContext, "mcs_set_successfully"));
				}
			};
			
		};

		@Override
		public void onResume(){
			super.onResume();
			MLog.e("exdev", "onresume");
		}
		


}
