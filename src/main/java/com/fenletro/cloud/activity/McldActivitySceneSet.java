/*
 * Loads a device's scene list, shows the quiet, active and away scenes as three pages of a pager
 * that cannot be swiped, and sends edits back to the device. onCreate reads the serial number and
 * the local/remote choice from the intent, builds the reply handlers, requests the scenes, then
 * wires the tab and button listeners. The scene-get reply creates the three SceneFragment pages
 * and fills the first one. Tab taps and onPageSelected then move between pages, while OK or a
 * confirm dialog sends the current page's scene through sceneSet. All requests go through the
 * shared McldApp agents, and every reply comes back on a Handler built in initFunction.
 */
package com.fenletro.cloud.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.BaseFragmentActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_scene;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.custom.view.CustomViewPager;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.fragment.SceneFragment;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class McldActivitySceneSet extends BaseFragmentActivity implements SwitcherButton.onCheckChangeListener {
	/**
	 * Static, so the last request context and id set by any instance of this activity are shared
	 * by all of them; setCurrentRequest and setRequestId overwrite them after each send.
	 */
	public  static mcld_ctx mCurrentRequestCtx;
	public  static long mRequestId;
	public  static AppMsg appMsg;
	private mcld_ctx_scene_set ctx_scene_set;
	public McldApp mApp=null;
	public ProgressDialog mProgressDialog = null;
	private Context mContext;
	private List<mcld_scene> scenes;
	private SwitcherButton mSwitcherButton;
	private LinearLayout activeLayout;
	private LinearLayout awayLayout;
	private LinearLayout quietLayout;
	private Dialog dialog;
	/**
	 * Index of the shown page: 0 quiet, 1 active, 2 away, matching the order the scene-get reply
	 * adds fragments to fragmentList.
	 */
	private int currentPage;
	private SceneFragment listActive;
	private SceneFragment listAway;
	private SceneFragment listQuiet;
	private mcld_scene autoScene;
	private mcld_scene quietScene;
	private mcld_scene outScene;
	private mcld_scene activeScene;
	private MyFragmentPagerAdapter myFragmentPagerAdapter;
	
	/**
	 * Flipped on each change of mSwitcherButton and reset to false after the scenes load or a
	 * confirmed save.
	 */
	private Boolean isSwitch=false;
	private Boolean isSave=true;
	private Dialog myDialog;
	private Button okButton;
	private Button helpButton;
	private String mSerialNumber;
	/**
	 * Activity-level copy of a scene's record flag (0 or 1), set by the switch callback and by
	 * onPageSelected on the active and away pages.
	 */
	private int isRecord=0;
	private int listAwayrecord;
	private int listActiverecord;
	private int listQuietrecord=0;
	private List<Boolean> saveFlaglist = new ArrayList<Boolean>();
	private Boolean isLocalDevOperation;
	private String select;
	
	private Handler mAgentExdevGetHandler;
	private Handler mAgentScenesGetHandler;
	private Handler mAgentScenesetHandler;
	private CustomViewPager mPager;
	private PopupWindow mPopupWindow;
	private LayoutInflater mLayoutInflater;
	private View helpWindow;
	/**
	 * Created in onCreate and emptied in onPause.
	 */
	List<Long> mCancelledReqList;
	
	/**
	 * Backing list for the pager adapter; position in this list is the pager page index, so its
	 * order decides what currentPage means.
	 */
	private ArrayList<SceneFragment> fragmentList;

	/**
	 * Serves fragments straight from the shared list, so adding to fragmentList and notifying is
	 * all it takes to change the pages.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		ArrayList<SceneFragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<SceneFragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}

		/**
		 * Runs when the pager moves, including the setCurrentItem calls from the tab listeners,
		 * and reloads the newly shown fragment from the stored scene so that unsaved edits from an
		 * earlier visit are replaced.
		 */
		public void onPageSelected(int position) {
			currentPage = position;
			// Each lookup goes through getScenebyName, so this listener needs scenes to be loaded
			// and to contain the named entries.
			MLog.e("exdev", "null is:"+(getScenebyName(scenes, "quiet").scene_exdevs==null));
			if(currentPage==0){
				// Refreshes the adapter only when the scene has external devices, but always syncs
				// the switch to the stored flag (1 means checked).
				if(getScenebyName(scenes, "quiet").scene_exdevs.size() > 0)
				{
					MLog.e("exdev", "flag "+getScenebyName(scenes, "quiet").scene_exdevs.get(0).flag);
					listQuiet.getSceneAdater().refresh(getScenebyName(scenes, "quiet"));
					myFragmentPagerAdapter.notifyDataSetChanged();
					 MLog.e("exdev", "quietflag is: "+getScenebyName(scenes, "quiet").flag);
				}
				listQuiet.setChecked(getScenebyName(scenes, "quiet").flag == 1?true:false);
				
			}
			if(currentPage==1){
				if(getScenebyName(scenes, "active").scene_exdevs.size() > 0)
				{
					listActive.getSceneAdater().refresh(getScenebyName(scenes, "active"));
					myFragmentPagerAdapter.notifyDataSetChanged();
					MLog.e("exdev", "activeflag is: "+getScenebyName(scenes, "active").flag);
					// Unlike the quiet page, the active and away pages also copy the stored flag
					// into the activity's isRecord.
					isRecord=getScenebyName(scenes, "active").flag;
				}	
				listActive.setChecked(getScenebyName(scenes, "active").flag == 1?true:false);
			}
			if(currentPage==2){
				if(getScenebyName(scenes, "out").scene_exdevs.size() > 0)
				{
					listAway.getSceneAdater().refresh(getScenebyName(scenes, "out"));
					myFragmentPagerAdapter.notifyDataSetChanged();
					MLog.e("exdev", "outflag is: "+getScenebyName(scenes, "out").flag);
					isRecord=getScenebyName(scenes, "out").flag;
				}
				listAway.setChecked(getScenebyName(scenes, "out").flag == 1?true:false);
			}
		}
	}
	/**
	 * Builds the three reply handlers; it must run before any request is sent, because each
	 * request context captures the handler field's current value.
	 */
	public void initFunction() {
		mAgentScenesetHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each handler expects msg.obj to be the reply type for its own request and
				// dismisses the progress dialog before looking at the result.
				mcld_ret_scene_set ret_scene_set = (mcld_ret_scene_set) msg.obj;
				dismissProgressDialog();
				
				// A non-null result is an error code, which ErrorUtils turns into a message; null
				// means the set succeeded.
				if (ret_scene_set.result != null) { 
					showToast(ErrorUtils.getError(mContext, ret_scene_set.result));
				} else {
					
					showToast(true,MResource.getStringValueByName(mContext,"mcs_set_successfully"));
					
				}
			}
		};
		// Copies the agent's external-device list into mApp.mexdevslist, then feeds the active
		// fragment.
		mAgentExdevGetHandler = new Handler() {
			public void handleMessage(Message msg) {
				int counts;
				super.handleMessage(msg);
				mcld_ret_exdevs_get ret_exdevs_get = (mcld_ret_exdevs_get) msg.obj;
				dismissProgressDialog();
				if (ret_exdevs_get.result != null) { 
					showToast(ErrorUtils.getError(mContext, ret_exdevs_get.result));
				} else {
					
			        mSwitcherButton.setChecked(getScenebyName(scenes, "active").flag == 1?true:false);
					mApp.mexdevslist.clear();
					// The count is read from the agent's cached device list, not from the reply
					// object.
					counts = mApp.mAgent.mExDevs.get_exdev_counts();
					MLog.e("exdev", "counts is: "+counts);
					if(counts==0){
						if (mApp != null) {
							// With zero devices, an existing active fragment gets the cleared,
							// empty list.
							if (fragmentList.size() > 0) {
								listActive.refresh(mApp.mexdevslist,getScenebyName(scenes, "active"), McldActivitySceneSet.this);
							
							}
						}
					}else{
						for (int i = 0; i < counts; i++) {
							mApp.mexdevslist.add(mApp.mAgent.mExDevs
									.get_dev_by_index(i));
					    }
						if (mApp != null) {
							// Creates the pages only when none exist yet; this path adds them in
							// active, away, quiet order, so page indexes differ from those built
							// by the scene-get handler.
							if (fragmentList.size() <= 0) {
								
								listActive = new SceneFragment();
								listAway = new SceneFragment();
								listQuiet=new SceneFragment();
								fragmentList.add(listActive);
								fragmentList.add(listAway);
								fragmentList.add(listQuiet);
								myFragmentPagerAdapter = new MyFragmentPagerAdapter(
										getSupportFragmentManager(), fragmentList);
								mPager.setAdapter(myFragmentPagerAdapter);
								listActive.getSceneAdater().refresh(mApp.mexdevslist,
										getScenebyName(scenes, "active"));
								mPager.setCurrentItem(0);
							
							}
						}
					}
				}
			}
		};
		// Scene-get reply: stores the scene list and its select value, then builds and fills the
		// pages.
		mAgentScenesGetHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_scene_get ret_scene_get = (mcld_ret_scene_get) msg.obj;
				dismissProgressDialog();
				if (ret_scene_get.result != null) {
					showToast(ErrorUtils.getError(mContext, ret_scene_get.result));
				} else {
					if(ret_scene_get.scenes != null){
						// select is kept so that sceneSet can echo it back with every save.
						scenes=ret_scene_get.scenes;
						select=ret_scene_get.select;
						int page=0;
						listActive = new SceneFragment();
						listAway = new SceneFragment();
						listQuiet = new SceneFragment();
						// pager order: quiet, active, away
						fragmentList.add(listQuiet);
						fragmentList.add(listActive);
						fragmentList.add(listAway);
						// Seeds each fragment's record flag from the stored scene flag; the tab
						// listeners later compare the fragment's value against scenes to detect an
						// unsaved switch change.
						listActive.setIsRecord(getScenebyName(scenes, "active").flag);
						listAway.setIsRecord(getScenebyName(scenes, "out").flag);
						listQuiet.setIsRecord(getScenebyName(scenes, "quiet").flag);
						myFragmentPagerAdapter = new MyFragmentPagerAdapter(
								getSupportFragmentManager(), fragmentList);
						mPager.setAdapter(myFragmentPagerAdapter);
						
						MLog.e("exdev", "scene is:  "+getScenebyName(scenes, "active"));
						
						// Starts on page 0, the quiet scene, which matches quietLayout being
						// pre-selected in initView.
						mPager.setCurrentItem(page);
						if(scenes!=null&&scenes.size()>0){
							
							if(page==0){
								// Fills the quiet page here with the same refresh and checked
								// state that onPageSelected applies to page 0.
								listQuiet.getSceneAdater().refresh(getScenebyName(scenes, "quiet"));
								listQuiet.setChecked(getScenebyName(scenes, "quiet").flag == 1?true:false);
								
							}
							if(page==1){
								listActive.getSceneAdater().refresh(getScenebyName(scenes, "active"));
								listActive.setChecked(getScenebyName(scenes, "active").flag == 1?true:false);
							}else if(page==2){
								listAway.getSceneAdater().refresh(getScenebyName(scenes, "out"));
								listAway.setChecked(getScenebyName(scenes, "away").flag == 1?true:false);
							}
							isSwitch=false;
						}
						
					}
					
				}
			}
		};
	}

	/**
	 * Linear search returning the first scene whose name equals the argument, or null when none
	 * matches; scenes must not be null.
	 */
	private mcld_scene getScenebyName(List<mcld_scene> scenes,String name) {
		for(int j=0;j<scenes.size();j++){
			if(scenes.get(j).name.equals(name))
			{
				return scenes.get(j);
			}
		}
		return null;
		
	}
	

	
	/**
	 * Id 1 builds the scene help dialog; any other id returns null, so showDialog with another id
	 * shows nothing.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		
		
		// 绘制自定义布局 
		switch (id) {
		case 1:
			LayoutInflater factory = LayoutInflater.from(this);
			final View viewDiog = factory.inflate(MResource.getLayoutIdByName(this, "scene_help"), null);
			ImageView tip= (ImageView)viewDiog.findViewById(MResource.getViewIdByName(mContext, "tip_img"));
			// Picks the help image by locale country (CN, TW, US); other countries keep the image
			// set in the layout.
			if(getResources().getConfiguration().locale.getCountry().equals("CN")){
				tip.setImageResource(MResource.getDrawableIdByName(mContext,"auto_help"));
			}else if(getResources().getConfiguration().locale.getCountry().equals("TW")){
				tip.setImageResource(MResource.getDrawableIdByName(mContext,"auto_help_tw"));
			}else if(getResources().getConfiguration().locale.getCountry().equals("US")){
				tip.setImageResource(MResource.getDrawableIdByName(mContext,"auto_help_en"));
			}
			final View ok= viewDiog.findViewById(MResource.getViewIdByName(mContext, "i_know_btn"));
		
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
			
			// Stored in the myDialog field so that the i_know button's listener can dismiss the
			// same instance.
			myDialog = new Dialog(this, MResource.getStyleIdByName(mContext, "dialog"));
			myDialog.setContentView(viewDiog);
			
			
			break;

		default:
			myDialog=null;
			break;
		}
		return myDialog;
	}
	@Override
	public void initView() {
	
		// Looks up the buttons and tab layouts and attaches their listeners; it runs right after
		// the scene request is sent, so the listeners guard against an empty fragmentList.
		okButton=(Button) findViewById(MResource.getViewIdByName(this, "button_ok"));
		helpButton=(Button) findViewById(MResource.getViewIdByName(this, "button_help"));
		
		activeLayout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "activeLayout"));
		awayLayout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "awayLayout"));
		quietLayout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "quietLayout"));
		activeLayout.setSelected(false);
		awayLayout.setSelected(false);
		// Quiet is highlighted first because the pager opens on page 0.
		quietLayout.setSelected(true);
		MLog.e("exdev", "help is: "+SharedPrefsUtils.getParam(mContext, "scene_help"));
		// The help dialog pops up automatically only while the scene_help preference is true, and
		// the flag is cleared first so that it shows once; the help button can still open it at
		// any time.
		if((Boolean)SharedPrefsUtils.getParam(mContext, "scene_help")){
			SharedPrefsUtils.setParam(mContext, "scene_help", false);
			showDialog(1);
			
		}
		helpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(1);
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing to save until the scene-get reply has created the pages.
				if (fragmentList.isEmpty()) {
					return;
				}
				// Takes the scene object the current page's adapter is editing and clears its
				// change mark before sending.
				mcld_scene sc=fragmentList.get(currentPage).getSceneAdater().getScene();
				fragmentList.get(currentPage).getSceneAdater().setChange(false);
				
				// Only scenes with external devices take the fragment's record flag and are
				// written back into scenes at the index from getcurrentScene; the scene is sent
				// either way.
				if(sc.scene_exdevs!=null&&sc.scene_exdevs.size()>0 ){
					sc.flag= fragmentList.get(currentPage).getIsRecord();
					scenes.set(getcurrentScene(currentPage), sc);	
				}
				
				sceneSet(sc);

			}
		});

		// Moving to another tab first checks the current page for unsaved edits: either the
		// adapter reports a change, or the fragment's record flag differs from the stored scene
		// flag.
		activeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentPage != 1 && !fragmentList.isEmpty()) {
					
					MLog.e("exdev","active change"+fragmentList.get(currentPage).getSceneAdater().isChange());
					MLog.e("exdev","active isSwitch "+fragmentList.get(currentPage).getIsRecord());
					// Dirty pages trigger a save-or-discard prompt instead of switching; clean
					// pages switch at once.
					if(fragmentList.get(currentPage).getSceneAdater().isChange()||!(fragmentList.get(currentPage).getIsRecord()==scenes.get(getcurrentScene(currentPage)).flag)){
					dialog= createConfirmDialog("是否保存修改", new OnConfirmDialogListener() {
		
						@Override
						public void positive(int id) {
							// Save path, the same as the OK button except that the flag is copied
							// unconditionally. Afterwards the change mark is off and the stored
							// flag equals the fragment's, so the next tap on the tab passes the
							// check and switches.
							isSwitch=false;
							fragmentList.get(currentPage).getSceneAdater().setChange(false);
							
							mcld_scene sc=fragmentList.get(currentPage).getSceneAdater().getScene();
							sc.flag= fragmentList.get(currentPage).getIsRecord();
							scenes.set(getcurrentScene(currentPage), sc);
								
							dialog.dismiss();
							sceneSet(sc);
						}

						@Override
						public void negative(int id) {
							// Discard path: resets the switch and the adapter to the stored scene;
							// the pager stays on the current page.
							dialog.dismiss();
							fragmentList.get(currentPage).setChecked(scenes.get(getcurrentScene(currentPage)).flag == 1?true:false);
							fragmentList.get(currentPage).getSceneAdater().setChange(false);
							fragmentList.get(currentPage).getSceneAdater().refresh(scenes.get(getcurrentScene(currentPage)));
							
						}
					});
					}else{
						
						// Updates the tab highlight and jumps without animation; currentPage is
						// also set here, although onPageSelected sets it too.
						activeLayout.setSelected(true);
						awayLayout.setSelected(false);
						quietLayout.setSelected(false);
						mPager.setCurrentItem(1,false);
						currentPage = 1;
					}
				}

			}
		});
		awayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentPage != 2 && !fragmentList.isEmpty()) {
					
					MLog.e("exdev","away change 1"+fragmentList.get(currentPage).getSceneAdater().isChange());
					MLog.e("exdev","away iIsRecord "+fragmentList.get(currentPage).getIsRecord());
					MLog.e("exdev","away flag "+scenes.get(getcurrentScene(currentPage)).flag);
					// Same dirty check and save/discard prompt as the active tab, leading to page
					// 2.
					if(fragmentList.get(currentPage).getSceneAdater().isChange()||!(fragmentList.get(currentPage).getIsRecord()==scenes.get(getcurrentScene(currentPage)).flag)){
					dialog= createConfirmDialog("是否保存修改", new OnConfirmDialogListener() {
		
					
						@Override
						public void positive(int id) {
							isSwitch=false;
							fragmentList.get(currentPage).getSceneAdater().setChange(false);
							MLog.e("exdev","away change 2"+fragmentList.get(currentPage).getSceneAdater().isChange());
							mcld_scene sc=fragmentList.get(currentPage).getSceneAdater().getScene();
							sc.flag= fragmentList.get(currentPage).getIsRecord();
							scenes.set(getcurrentScene(currentPage), sc);
							
							dialog.dismiss();
							sceneSet(sc);
						}

						
						@Override
						public void negative(int id) {
							dialog.dismiss();
							fragmentList.get(currentPage).setChecked(scenes.get(getcurrentScene(currentPage)).flag == 1?true:false);
							fragmentList.get(currentPage).getSceneAdater().setChange(false);
							fragmentList.get(currentPage).getSceneAdater().refresh(scenes.get(getcurrentScene(currentPage)));
							
						}
					});
					}else{
						activeLayout.setSelected(false);
						awayLayout.setSelected(true);
						quietLayout.setSelected(false);
						mPager.setCurrentItem(2,false);
						currentPage = 2;
					}
				}

			}
		});
		
		quietLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentPage != 0 && !fragmentList.isEmpty()) {
					
					MLog.e("exdev", "quiet isSwitch "+String.valueOf(isSwitch));
					MLog.e("exdev", "quiet isSwitch "+fragmentList.get(currentPage).getIsRecord());
					// Same dirty check and save/discard prompt as the active tab, leading to page
					// 0.
					if(fragmentList.get(currentPage).getSceneAdater().isChange()||!(fragmentList.get(currentPage).getIsRecord()==scenes.get(getcurrentScene(currentPage)).flag)){
					dialog= createConfirmDialog("是否保存修改", new OnConfirmDialogListener() {

						@Override
						public void positive(int id) {
							isSwitch=false;
							fragmentList.get(currentPage).getSceneAdater().setChange(false);
							mcld_scene sc=fragmentList.get(currentPage).getSceneAdater().getScene();
							sc.flag= fragmentList.get(currentPage).getIsRecord();
							scenes.set(getcurrentScene(currentPage), sc);
							dialog.dismiss();
							sceneSet(sc);
						}

						@Override
						public void negative(int id) {
							dialog.dismiss();
							fragmentList.get(currentPage).setChecked(scenes.get(getcurrentScene(currentPage)).flag == 1?true:false);
							fragmentList.get(currentPage).getSceneAdater().setChange(false);
							fragmentList.get(currentPage).getSceneAdater().refresh(scenes.get(getcurrentScene(currentPage)));
							
						}
					});
					}else{
						activeLayout.setSelected(false);
						awayLayout.setSelected(false);
						quietLayout.setSelected(true);
						mPager.setCurrentItem(0,false);
						currentPage = 0;
					}
				}

			}
		});

		// Back closes the activity without saving pending edits.
		Button mButtonBack = (Button) findViewById(MResource.getViewIdByName(this,
				"button_back"));
		mButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// maps a pager page to its index in the scenes list
	private int getcurrentScene(int currentPage) {
		// Fixed positions: page 0 (quiet) maps to index 1, page 1 (active) to 3 and page 2 (away)
		// to 2; for example, a save on the active page overwrites scenes[3]. This holds only if
		// the device returns scenes in that order, since onPageSelected looks them up by name
		// instead.
		int i;
		if(currentPage==0)
		{
			i=1;
		}else if(currentPage ==1){
			i=3;
		}else{
			i=2;
		}
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup order matters: the pager and fragmentList must exist before initFunction and
		// getScenesinfo, because the scene-get reply adds to that list and sets the adapter.
		setContentView(MResource.getLayoutIdByName(this, "activity_scene_set"));
		 DisplayMetrics dm = new DisplayMetrics();   
		mApp = (McldApp) getApplicationContext();
		getWindowManager().getDefaultDisplay().getMetrics(dm);   
	
		mContext = this;
		mPager = (CustomViewPager) findViewById(MResource
				.getViewIdByName(this, "viewpager"));
		// Swiping is disabled, so pages change only through the tab listeners, which run the
		// unsaved-change check.
		mPager.setPagingEnabled(false);
		fragmentList = new ArrayList<SceneFragment>();
		mCancelledReqList=new ArrayList<Long>();
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mSerialNumber=getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		// Handlers must exist before getScenesinfo builds its request context.
		initFunction();
		getScenesinfo();
		initView();
	}
	
	/**
	 * Shows a progress dialog and asks the local or remote agent for the scenes; the reply lands
	 * in mAgentScenesGetHandler, which dismisses the dialog.
	 */
	private void getScenesinfo() {
		displayProgressDialog(false);
		mcld_ctx_scene_get ctx_scene_get = new mcld_ctx_scene_get();
		ctx_scene_get.sn=mSerialNumber;
		ctx_scene_get.handler = mAgentScenesGetHandler;
		if(isLocalDevOperation){
			mApp.mAgent_Local.scene_get(ctx_scene_get);
		}else{
			mApp.mAgent.scene_get(ctx_scene_get);
		}
		// The request is recorded only after it has been dispatched to the agent.
		setCurrentRequest(ctx_scene_get);
		setRequestId(ctx_scene_get.getId());
	}
	/**
	 * Sends one scene back to the device through the same agent choice as the load; the reply
	 * lands in mAgentScenesetHandler.
	 */
	private void sceneSet(mcld_scene sc) {
		
		displayProgressDialog(false);
		ctx_scene_set= new mcld_ctx_scene_set();
		ctx_scene_set.sn=mSerialNumber;
		ctx_scene_set.handler = mAgentScenesetHandler;
		// all is 0 and only the single scene is attached.
		ctx_scene_set.all=0;
		ctx_scene_set.scene=sc;
		// Echoes the select value received from the last scene-get reply; it stays null if that
		// reply carried no scenes.
		ctx_scene_set.select=select;
		if(isLocalDevOperation){
			mApp.mAgent_Local.scene_set(ctx_scene_set);
		}else{
			mApp.mAgent.scene_set(ctx_scene_set);
		}
		setCurrentRequest(ctx_scene_set);
		setRequestId(ctx_scene_set.getId());
	}


	/**
	 * Requests the external-device list with fixed values start 0, counts 10 and flag 1. Unlike
	 * the scene requests, it always goes to the remote agent mAgent, whatever isLocalDevOperation
	 * says.
	 */
	private void exdevGet() {
		mcld_ctx_exdevs_get ctx_exdevs_get=new mcld_ctx_exdevs_get();
		ctx_exdevs_get.sn=mSerialNumber;
		ctx_exdevs_get.handler = mAgentExdevGetHandler;
		ctx_exdevs_get.flag=1;
		ctx_exdevs_get.counts=10;
		ctx_exdevs_get.start=0;
		mApp.mAgent.exdevs_get(ctx_exdevs_get);
		setCurrentRequest(ctx_exdevs_get);
		setRequestId(ctx_exdevs_get.getId());
	}
	
	public void setIsSave(Boolean issave){
		
		isSave=issave;
	}
	public int getCurrentPage(){
		
		return currentPage;
	}
	
	public  McldApp getapp() {
		return mApp;
	}

	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean checked) {
		if(switcherButton == mSwitcherButton){
			
			MLog.e("exdev", "onchange");
			isSwitch=!isSwitch;
			if(checked){
				isRecord=1;
			}else{
				isRecord=0;
			}
			
		}
	}
	
	/**
	 * Empties the cancelled-request list each time the activity leaves the foreground.
	 */
	public void onPause() {
		super.onPause();
		if(mCancelledReqList!=null){
			mCancelledReqList.clear();
		}
		
	}
	/**
	 * Writes the static field, so the value outlives this instance and is visible to every
	 * instance.
	 */
	@Override
	public void setCurrentRequest(mcld_ctx req) {
		mCurrentRequestCtx=req;
	}
	
	@Override
	public void setRequestId(long id) {
		mRequestId=id;
	}
	/**
	 * When the pages exist, re-syncs the current page's switch from the app-wide mApp.isrecord,
	 * which may have changed while another screen was in front.
	 */
	public void onResume() {
		
		super.onResume();
		
		MLog.e("exdev", "sceneset onResume");
		if(fragmentList.size()==3){
			
			fragmentList.get(currentPage).setChecked(mApp.isrecord==1?true:false);
		}
		
	}

}
