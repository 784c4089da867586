/*
 * Shows a device's accessories and its current scene, and opens screens to add an accessory, edit
 * one, or change scenes. onCreate reads the serial number and the local-operation flag from the
 * launching intent, then builds the reply handlers and the views. Each onResume calls
 * getScenesinfo, which shows a progress dialog and sends a scene_get request through the local or
 * the remote agent, as the flag chooses. The reply handler dismisses the dialog and either shows
 * the error or replaces the scenes list, refreshes the grid and labels the selected scene. The
 * last request context and its id go into static fields.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

public class McldActivityExdev extends McldActivity{
	public McldApp mApp = null;
	public ProgressDialog mProgressDialog = null;
	public static AppMsg appMsg;
	
	private SwitcherButton mSwitcherButton;
	private View helpWindow;
	private Button helpButton;
	private Button okButton;
	private Boolean isSwitch = false;
	private Boolean isSave = true;
	private int isRecord = 0;
	/**
	 * Replaced wholesale by each successful scene_get reply; the grid click listener reads the
	 * accessories of the scene at index 1.
	 */
	private List<mcld_scene> scenes = new ArrayList<mcld_scene>();
	private ArrayList<SceneFragment> fragmentList;
	private CustomViewPager mPager;
	private int currentPage;
	private int listAwayrecord;
	private int listActiverecord;
	private int listQuietrecord = 0;
	/**
	 * Scene name from the last scene_get reply, such as "quiet" or "auto"; sceneSet sends it back
	 * unchanged as the selected scene.
	 */
	private String select;
	private List<Boolean> saveFlaglist = new ArrayList<Boolean>();
	private int REQUESTCODE = 1;
	private TextView textView;
	private TextView textView1;
	private mcld_scene activeScene;
	private Context mContext;
	private RelativeLayout button_set;
	private GridView mGridViewDev;
	private AccessoryAdapter mAdapter;
	private String mSerialNumber;
	private Boolean isLocalDevOperation;
	private Handler mAgentScenesetHandler;
	private Handler mAgentScenesGetHandler;
	private Handler mAgentExdevGetHandler;
	private LinearLayout activeLayout;
	private LinearLayout awayLayout;
	private LinearLayout quietLayout;
	private SceneFragment listActive;
	private SceneFragment listAway;
	private SceneFragment listQuiet;
	private ScrollView sv;
	private LayoutInflater mLayoutInflater;
	private PopupWindow mPopupWindow;
	
	/**
	 * Static, so a request sent from any instance of this activity overwrites both fields; they
	 * are set after the request is handed to the agent.
	 */
	public static long mRequestId;
	public static mcld_ctx mCurrentRequestCtx;
	/**
	 * Created in onCreate and emptied on every onPause.
	 */
	List<Long> mCancelledReqList;
	
	public void initFunction(){
		/***********************************************************
		 * Exdev set scene.
		 **********************************************************/
		mAgentScenesetHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				// A null result means success; a non-null result is turned into a readable message
				// by ErrorUtils. The dialog is dismissed first in both cases, since sceneSet
				// opened it before sending.
				mcld_ret_scene_set ret_scene_set = null;
				ret_scene_set = (mcld_ret_scene_set)msg.obj;
				dismissProgressDialog();
				if(ret_scene_set.result != null){
					showToast(ErrorUtils.getError(mContext,ret_scene_set.result));
				}else{
					showToast(true,MResource.getStringValueByName(mContext, "mcs_set_successfully"));
				}
			}
		};
		
		/***********************************************************
		 * Exdev get scene.
		 **********************************************************/
		mAgentScenesGetHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				mcld_ret_scene_get ret_scene_get = null;
				ret_scene_get = (mcld_ret_scene_get)msg.obj;
				dismissProgressDialog();
				if(ret_scene_get.result != null){
					showToast(ErrorUtils.getError(mContext,ret_scene_get.result));
				}else{
					// A reply with no error but null scenes leaves the previous list, adapter
					// contents and labels untouched.
					if(ret_scene_get.scenes != null){
						scenes = ret_scene_get.scenes;
						select = ret_scene_get.select;
						mAdapter.refresh(scenes);
						textView1.setText(mContext.getString(MResource.getStringIdByName(mContext, "mcs_scene_now")));
						// Each known name sets the label; a name matching none of the four leaves
						// the previous label text. For example, "out" shows ": " followed by the
						// mcs_out_mode string.
						if(select.equals("quiet")){
							textView.setText(": "+mContext.getString(MResource.getStringIdByName(mContext, "mcs_quiet_mode")));
						}else if(select.equals("active")){
							textView.setText(": "+mContext.getString(MResource.getStringIdByName(mContext, "mcs_active_mode")));
						}
						if(select.equals("out")){
							textView.setText(": "+mContext.getString(MResource.getStringIdByName(mContext, "mcs_out_mode")));
						}
						if(select.equals("auto")){
							textView.setText(": "+mContext.getString(MResource.getStringIdByName(mContext, "mcs_auto_mode")));
						}
					}
				}
			}
		};
	}
	/***********************************************************
	 * 场景帮助对话框
	 **********************************************************/
	
	private Dialog myDialog;
	private Dialog dialog;
	  
    @Override
    public Dialog onCreateDialog(int id) {
        // Only id 1 builds a dialog; any other id yields null.
        switch(id) {
            case 1:
                LayoutInflater factory = LayoutInflater.from(this);
                final View viewDialog = factory.inflate(MResource.getLayoutIdByName(this, "scene_help"), null);
                final ImageView tip = (ImageView)viewDialog.findViewById(MResource.getViewIdByName(mContext, "tip_img"));
                // The help image follows the locale's country: CN, TW and US each get their own
                // drawable, and any other country keeps the image the layout defines.
                if(getResources().getConfiguration().locale.getCountry().equals("CN")){
                	tip.setImageResource(MResource.getDrawableIdByName(mContext, "auto_help"));
                }else if(getResources().getConfiguration().locale.getCountry().equals("TW")){
                	tip.setImageResource(MResource.getDrawableIdByName(mContext, "auto_help_tw"));
                }else if(getResources().getConfiguration().locale.getCountry().equals("US")){
                	tip.setImageResource(MResource.getDrawableIdByName(mContext, "auto_help_en"));
                }
                viewDialog.findViewById(
                		MResource.getViewIdByName(mContext, "i_know_btn")).setOnClickListener(
                        new View.OnClickListener(){
                        	@Override
                            public void onClick(View v) {              
                	            // The dialog is stored in myDialog below, before the button can be
                	            // clicked, so this dismiss reaches the dialog that was just built.
                	            myDialog.dismiss();
                	        }
                        });
                myDialog = new Dialog(this, MResource.getStyleIdByName(mContext, "dialog"));
                myDialog.setContentView(viewDialog);
                break;
            default:
                myDialog = null;
            break;
        }
        return myDialog;
    }

	public void initView(){
		textView = (TextView)findViewById(MResource.getViewIdByName(mContext, "select_scene"));
		textView1 = (TextView)findViewById(MResource.getViewIdByName(mContext, "scene"));
		mGridViewDev = (GridView) findViewById(MResource.getViewIdByName(mContext, "attachmentlist"));
		// The adapter starts on the empty list and later receives each fetched list through
		// refresh.
		mAdapter = new AccessoryAdapter(scenes, mContext);
		mGridViewDev.setAdapter(mAdapter);
		mGridViewDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MLog.e("exdev","click");
				// The grid shows one cell per accessory of scenes[1] plus a trailing add cell.
				// With 3 accessories, positions 0 to 2 open parameter setup for that accessory and
				// position 3 opens type selection. This requires scenes to hold at least two
				// entries when a cell is clicked.
				if(position==scenes.get(1).scene_exdevs.size()){//点击了添加配件项.
					Intent intent = createIntent(McldActivityTypeSelect.class);
					intent.putExtra("SerialNumber", mSerialNumber);
					intent.putExtra("isLocalDevOperation", isLocalDevOperation);
					startActivity(intent);
				}else{//点击了其他的配件项.
					//进入参数设置页面
					MLog.e("exdev","click1");
					MLog.e("exdev","click2"+scenes.get(1).scene_exdevs.get(position).type);
					Intent intent = createIntent(McldActivityParameterSet.class);
					intent.putExtra("SerialNumber", mSerialNumber);
					// The grid position doubles as the accessory's index in scenes[1], because
					// cells follow that list's order.
					intent.putExtra("index",position);
					intent.putExtra("isLocalDevOperation", isLocalDevOperation);
					intent.putExtra("id", scenes.get(1).scene_exdevs.get(position).id);
					intent.putExtra("nick", scenes.get(1).scene_exdevs.get(position).name);
					intent.putExtra("type", scenes.get(1).scene_exdevs.get(position).type);
					startActivity(intent);
			}
			}
		});
		
		helpButton = (Button)findViewById(MResource.getViewIdByName(this, "button_help"));
		button_set = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "button_set"));
		MLog.e("exdev", "help is: "+(Boolean)SharedPrefsUtils.getParam(mContext, "scene_help"));
		// A stored true flag is reset to false; the help dialog itself opens only from the help
		// button.
		if((Boolean)SharedPrefsUtils.getParam(mContext, "scene_help")){
			SharedPrefsUtils.setParam(mContext, "scene_help", false);
		}
		helpButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showDialog(1);
            }
		});
		button_set.setOnClickListener(
				new View.OnClickListener(){
		            @Override
		            public void onClick(View v) {
		            	// The scene screen gets the same serial number and local-operation flag,
		            	// so its requests go to the same device through the same agent.
		            	Intent intent = new Intent(McldActivityExdev.this, McldActivityExdevScenes.class);
		            	intent.putExtra("SerialNumber", mSerialNumber);
		            	intent.putExtra("isLocalDevOperation",isLocalDevOperation);
		        	    startActivity(intent);
		        	}
        		});
		Button mButtonBack = (Button)findViewById(MResource.getViewIdByName(this, "button_back"));
		mButtonBack.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View view) {
					McldActivityExdev.this.finish();				
				}	           
			});
	}
	
	/**
	 * Maps a page index to a scene number: page 0 gives 1, page 1 gives 3, and every other value,
	 * including negatives, gives 2.
	 */
	private int getcurrentScene(int currentPage){
		if(currentPage == 0) {
			return  1;
		}else if(currentPage == 1){
			return  3;
		}else{
		return 2;
		}
		
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "accessory"));
		
		DisplayMetrics dm = new DisplayMetrics();
		mApp = (McldApp) this.getApplicationContext();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Set before initView, which resolves every view id through mContext.
		mContext = this;
		mCancelledReqList = new ArrayList<Long>();
		
		// Every later request sends this serial number, and the flag picks the local agent over
		// the remote one; a missing extra means remote.
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation",false);
	
		// Both the handlers and the views exist before onResume sends the first request, whose
		// reply uses the adapter and both labels.
		initFunction();
		initView();
	}


	/***********************************************************
	 * 获取设备的场景信息
	 **********************************************************/
	private void getScenesinfo(){		
		// The dialog stays up until mAgentScenesGetHandler handles the reply.
		displayProgressDialog(false);
		mcld_ctx_scene_get ctx_scene_get = new mcld_ctx_scene_get();
		ctx_scene_get.sn = mSerialNumber;
		ctx_scene_get.handler = mAgentScenesGetHandler;
		if(isLocalDevOperation){
			mApp.mAgent_Local.scene_get(ctx_scene_get);
		}else{
			mApp.mAgent.scene_get(ctx_scene_get);
		}
		// The context is recorded after it has been passed to the agent, and its own id becomes
		// the stored request id.
		setCurrentRequest(ctx_scene_get);
		setRequestId(ctx_scene_get.getId());
	}
	
	private mcld_ctx_scene_set ctx_scene_set;
	private mcld_scene outScene = null;
	private mcld_scene autoScene = null;
	private mcld_scene quietScene;
	/**
	 * Sends a single scene (all = 0) with the current select value; the reply goes to
	 * mAgentScenesetHandler, which dismisses the progress dialog shown here.
	 */
	private void sceneSet(mcld_scene scene){
		displayProgressDialog(false);
		ctx_scene_set = new mcld_ctx_scene_set();
		ctx_scene_set.sn = mSerialNumber;
		ctx_scene_set.handler = mAgentScenesetHandler;
		ctx_scene_set.all = 0;
		ctx_scene_set.scene = scene;
		ctx_scene_set.select = select;
		if(isLocalDevOperation){
			mApp.mAgent_Local.scene_set(ctx_scene_set);
		}else{
			mApp.mAgent.scene_set(ctx_scene_set);
		}
		setCurrentRequest(ctx_scene_set);
		setRequestId(ctx_scene_set.getId());
	}
	

	

	//通过这个进行界面展示.
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
		     {
		        // The result code is not checked. The "scene" extra maps 0 to quiet, 1 to out, 2
		        // to active and any other value to auto; a missing extra defaults to 0, so quiet.
		        // Unlike the scene_get labels, no ": " prefix is added.
		        if(requestCode == REQUESTCODE){
		        	int result = data.getIntExtra("scene", 0);
				     if(result == 0){
				    	 textView.setText(getString(MResource.getStringIdByName(mContext, "mcs_quiet_mode")));
				     }else if(result == 1){
				    	 textView.setText(getString(MResource.getStringIdByName(mContext, "mcs_out_mode")));
				     }else if(result == 2){
				    	 textView.setText(getString(MResource.getStringIdByName(mContext, "mcs_active_mode")));
				     }else{
				    	 textView.setText(getString(MResource.getStringIdByName(mContext, "mcs_auto")));
				   }
		        }
		         super.onActivityResult(requestCode, resultCode, data);
		 }
	
	/**
	 * Linear search that returns the first scene whose name equals the given one, so a duplicate
	 * name yields the earlier entry; null when none match or the list is empty.
	 */
	private mcld_scene getScenebyName(List<mcld_scene> scenes,String name){
		for(int j = 0;j < scenes.size();j++){
			if(scenes.get(j).name.equals(name)){
				return scenes.get(j);
			}				
		}
		return null;
	}

	public void setCurrentRequest(mcld_ctx ctx){
		mCurrentRequestCtx = ctx;
	}
	
	public void setRequestId(long id){
		mRequestId = id;
	}
	
	public void onPause() {
		super.onPause();
		// Guarded because the list is only created in onCreate.
		if(mCancelledReqList != null){
			// Clear cancelled request list.
			mCancelledReqList.clear();
		}
	}

	public void onResume()
	{
		super.onResume();
        // Fetching on every resume, not only in onCreate, means changes made in the add, parameter
        // or scene screens show when the user returns here.
        getScenesinfo();
	}
}
