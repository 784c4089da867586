/*
 * Shows and edits which of the device's quiet, active and out scenes are enabled, identified by
 * the serial number and local-operation flag passed in the starting intent. onCreate builds the
 * two reply handlers before binding views, and each onResume sends a scene-get request whose reply
 * fills the scenes list, sets the switches and shows the selected scene's label. Switch changes
 * write a 1 or 0 flag into the matching scene object in that same list. The apply button sends the
 * whole list back with the last received selection. The in-flight request context and its id are
 * kept in static fields.
 */
package com.fenletro.cloud.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.adapter.AccessoryAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_scene;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.custom.view.CustomViewPager;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.fragment.SceneFragment;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**场景
 */
public class McldActivityExdevRecord extends McldActivity implements SwitcherButton.onCheckChangeListener
{
	private Handler mAgentScenesetHandler;
	private Handler mAgentScenesGetHandler;
	public  static mcld_ctx mCurrentRequestCtx;
	public static long mRequestId;
	private String mSerialNumber;
	public static AppMsg appMsg = null;
    public McldApp mApp = null;
	public ProgressDialog mProgressDialog = null;	
	private LinearLayout layout;
	private Context mContext;
	private CustomViewPager mPager;//页卡内容
	private LayoutInflater mLayoutInflater;
	private Boolean isSwitch=false;
	private Boolean isSave=true;
	private SwitcherButton mSwitcherButtonActive;
	private SwitcherButton mSwitcherButtonOut;
	private SwitcherButton mSwitcherButtonQuiet;
	private SwitcherButton mSwitcherButtonWeek;
	private TextView textView;
	private String select;
	private Boolean isLocalDevOperation;
	private int isRecord=0;
	private List<mcld_scene> scenes=new ArrayList<mcld_scene>();
	private GridView mGridViewDev;
	private AccessoryAdapter mAdapter;
	private mcld_ctx_scene_set ctx_scene_set;
	private ArrayList<SceneFragment> fragmentList;
	private Button helpButton,okButton;
	private LinearLayout OutLayout,quietLayout,activeLayout;
	private RelativeLayout button_set;
	private PopupWindow mPopupWindow;
	private View helpWindow;
	private int currentPage;
	public void initFunction(){
		
		// Handles the reply to sceneSet. A non-null result is turned into an error message by
		// ErrorUtils; otherwise a success toast is shown.
		mAgentScenesetHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_scene_set ret_scene_set = (mcld_ret_scene_set)msg.obj;
				dismissProgressDialog();
				if(ret_scene_set.result != null){
					showToast(ErrorUtils.getError(mContext, ret_scene_set.result));
				}else{
					showToast(true, MResource.getStringValueByName(mContext, "mcs_set_successfully"));
				}
			}
			
		};
		
		// Handles the reply to getScenesinfo. The fetched list replaces scenes, so later switch
		// changes and sceneSet work on the device's objects.
		mAgentScenesGetHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_scene_get ret_scene_get = (mcld_ret_scene_get)msg.obj;
			dismissProgressDialog();
			if(ret_scene_get.result != null){
				showToast(ErrorUtils.getError(mContext, ret_scene_get.result));
			}else{
				if(ret_scene_get.scenes != null){
					scenes=ret_scene_get.scenes;
					mSwitcherButtonQuiet.setChecked(getScenebyName(scenes, "quiet").flag==1);
					mSwitcherButtonActive.setChecked(getScenebyName(scenes, "active").flag==1);
					mSwitcherButtonOut.setChecked(getScenebyName(scenes, "out").flag==1);
					// Runs after the three switches are set, so the week switch and layout
					// visibility follow the flags just loaded.
					update();
					select=ret_scene_get.select;
					// Any select value other than quiet, active or out, such as auto, falls
					// through to the auto-mode label.
					if(select.equals("quiet")){
						textView.setText(":  "+mContext.getString(MResource.getStringIdByName(mContext, "mcs_quiet_mode")));
					}
					else if(select.equals("active")){
						textView.setText(":  "+mContext.getString(MResource.getStringIdByName(mContext, "mcs_active_mode")));
					}
					else if(select.equals("out")){
						textView.setText(":  "+mContext.getString(MResource.getStringIdByName(mContext, "mcs_out_mode")));
					}
					else{
						textView.setText(":  "+mContext.getString(MResource.getStringIdByName(mContext, "mcs_auto_mode")));
					}
				}
			}
		}
		
	};
	}
	private Dialog dialog;
	private Dialog myDialog;
	public void initView(){
		mSwitcherButtonActive=(SwitcherButton) findViewById(MResource.getViewIdByName(mContext, "active"));
		mSwitcherButtonOut=(SwitcherButton) findViewById(MResource.getViewIdByName(mContext, "out"));
		mSwitcherButtonQuiet=(SwitcherButton) findViewById(MResource.getViewIdByName(mContext, "quiet"));
		mSwitcherButtonWeek=(SwitcherButton) findViewById(MResource.getViewIdByName(mContext, "week"));
		
		layout=(LinearLayout) findViewById(MResource.getViewIdByName(mContext, "sceneLayout"));
		
		mSwitcherButtonActive.setOnCheckChangeListener(this);
		mSwitcherButtonOut.setOnCheckChangeListener(this);
		mSwitcherButtonQuiet.setOnCheckChangeListener(this);
		mSwitcherButtonWeek.setOnCheckChangeListener(this);
		
		textView=(TextView) findViewById(MResource.getViewIdByName(mContext, "select_scene"));
		// Views from here on are looked up with the activity itself, which is the same object as
		// mContext once onCreate has set it.
		helpButton=(Button) findViewById(MResource.getViewIdByName(this, "button_help"));
		
		okButton=(Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		
		button_set=(RelativeLayout) findViewById(MResource.getViewIdByName(this, "button_set"));
		
		MLog.e("exdev", "help is: "+SharedPrefsUtils.getParam(mContext, "scene_help"));
		// The preference is cleared before the dialog opens, so the help dialog (the same id the
		// help button shows) appears on one launch only, until the preference is set true again.
		if((Boolean) SharedPrefsUtils.getParam(mContext, "scene_help")){
			SharedPrefsUtils.setParam(mContext, "scene_help", false);
			showDialog(1);
		}
		button_set.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the scene-selection screen for the same device, carrying over the serial
				// number and the local-or-remote choice.
				Intent intent = new Intent(McldActivityExdevRecord.this,McldActivityExdevScenes.class);
				intent.putExtra("SerialNumber", mSerialNumber);
				intent.putExtra("isLocalDevOperation", isLocalDevOperation);
				startActivity(intent);
			}
		});
		 helpButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					showDialog(1);
				}
			});
		 okButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sends the scenes list as it stands now, with every switch change made since
					// the last fetch.
					sceneSet();
				}
			});
		 Button mButtonBack = (Button)findViewById(MResource.getViewIdByName(this, "button_back"));
			
			mButtonBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Handlers are created before views are bound. Both must exist before onResume, whose
		// request passes mAgentScenesGetHandler.
		setContentView(MResource.getLayoutIdByName(this, "record"));
		DisplayMetrics dm = new DisplayMetrics();
		mApp = (McldApp) getApplicationContext();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  	
		mContext = this;
		mSerialNumber = this.getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		initFunction();
		initView();
	}
	/**
	 * Derives the week switch from the three flags. For example, quiet=1, active=1, out=1 checks
	 * week and hides the scene layout, while quiet=1, active=0, out=1 unchecks week and shows the
	 * layout.
	 */
	private void update(){

		if ((getScenebyName(scenes, "quiet").flag==1)&&(getScenebyName(scenes, "active").flag==1)&&(getScenebyName(scenes, "out").flag==1)) {
			layout.setVisibility(View.GONE);
			mSwitcherButtonWeek.setChecked(true);
		}else{
			mSwitcherButtonWeek.setChecked(false);
			layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void OnChanged(SwitcherButton v, boolean checkState) {
		MLog.e("exdev", "onchange");
		// Ignores switch changes until the list holds all three named scenes. Before the first
		// reply, scenes is an empty list, so every change returns here.
		if(getScenebyName(scenes, "active")==null||getScenebyName(scenes, "quiet")==null||getScenebyName(scenes, "out")==null){
			return;
		}
		if(v==mSwitcherButtonActive){
			if(checkState){
				getScenebyName(scenes, "active").flag=1;
			}else{
				getScenebyName(scenes, "active").flag=0;
			}
		}
		if(v==mSwitcherButtonQuiet){
			if(checkState){
				getScenebyName(scenes, "quiet").flag=1;
			}else{
				getScenebyName(scenes, "quiet").flag=0;
			}
		}
		if(v==mSwitcherButtonOut){
			if(checkState){
				getScenebyName(scenes, "out").flag=1;
			}else{
				getScenebyName(scenes, "out").flag=0;
			}
		}
		if(v==mSwitcherButtonWeek){
			// Turning week on turns the three scene switches, and so their flags, on. Turning it
			// off only shows the layout again and leaves the switches unchanged.
			if(checkState){
				layout.setVisibility(View.GONE);
				mSwitcherButtonActive.setChecked(true);
				mSwitcherButtonQuiet.setChecked(true);
				mSwitcherButtonOut.setChecked(true);
			}else{
				layout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Sends the request through the local agent when isLocalDevOperation is true, and through the
	 * remote agent otherwise. The reply arrives on mAgentScenesGetHandler.
	 */
	private void getScenesinfo(){
		displayProgressDialog(false);
		mcld_ctx_scene_get ctx_scene_get=new mcld_ctx_scene_get();
		ctx_scene_get.sn=mSerialNumber;
		ctx_scene_get.handler=mAgentScenesGetHandler;
		if (isLocalDevOperation) {
			mApp.mAgent_Local.scene_get(ctx_scene_get);
		}else {
			mApp.mAgent.scene_get(ctx_scene_get);
		}
		
		// The context and its id are recorded only after the agent call has been made.
		setCurrentRequest(ctx_scene_get);
		setRequestId(ctx_scene_get.getId());
	}
	
	/**
	 * Sets all to 1, so the full scenes list is sent together with select. select is the value
	 * from the last get reply and is not changed anywhere on this screen.
	 */
	private void sceneSet(){
		displayProgressDialog(false);
		ctx_scene_set = new mcld_ctx_scene_set();
		ctx_scene_set.sn = mSerialNumber;
		ctx_scene_set.handler = mAgentScenesetHandler;
		ctx_scene_set.all=1;
		ctx_scene_set.scenes=scenes;
		ctx_scene_set.select=select;
		if (isLocalDevOperation) {
			mApp.mAgent_Local.scenes_set(ctx_scene_set);
		}else {
			mApp.mAgent.scenes_set(ctx_scene_set);
		}
		
		setCurrentRequest(ctx_scene_set);
		setRequestId(ctx_scene_set.getId());
	}
	
	/**
	 * Linear search that returns the first scene whose name equals the given one, or null when
	 * none matches.
	 */
	private mcld_scene getScenebyName(List<mcld_scene> scenes,String name){
		for (int j = 0; j < scenes.size(); j++) {
			if(scenes.get(j).name.equals(name)){
				return scenes.get(j);
			}
			
		}
		return null;
	}
	
	
		
    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Stored in a static field, so every instance of this activity shares the latest request
     * context.
     */
    @Override
    public void setCurrentRequest(mcld_ctx ctx)
    {
        mCurrentRequestCtx = ctx;    	
    }
    

    @Override
    public void setRequestId(long id)
    {
        mRequestId = id;    	
    }    
    
    /**
     * Fetches the scenes again on every resume, so returning from the scene-selection screen shows
     * its new selection.
     */
    @Override
    public void onResume() {    	
    	super.onResume();
    	getScenesinfo();
    	
    	
    }
}
