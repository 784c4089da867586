/*
 * Application subclass that serves as process-wide shared state: other components read and write
 * its public login flags, device lists, per-device maps and cache path strings directly through
 * getInstance(). onCreate sets things up in a fixed order: it publishes the instance, installs the
 * crash handler, creates the two mcld_agent objects, registers with EventBus so the @Subscriber
 * methods can start and stop PickService, builds the cache paths and compares the stored app
 * version. Settings live in the SharedPreferences file FILE_NAME through SharedPrefsUtils, and
 * mParams supplies per-key defaults to GetParam. Each launch also records usage timestamps and may
 * set a reminder flag based on six stored success ratios.
 */
package com.fenletro.cloud;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;

import com.fenletro.cloud.bean.DevelopOptionSingleton;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.Settings;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_devs;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.service.PickService;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.cloud.utils.MCrashHandler;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class McldApp extends Application {
	/**
	 * Keys into the FILE_NAME preferences file; every PARAM_KEY_ constant below also appears as a
	 * row of mParams paired with its default value.
	 */
	public static final String PARAM_KEY_MANUAL_SERVER = "manual_server";
	public static final String PARAM_KEY_SERVER = "server";
	public static final String PARAM_KEY_PROTO = "proto";
	public static final String PARAM_KEY_CACHE_SERVER_URL = "cache_server_url";
	public static final String PARAM_KEY_CACHE_SERVER_TO = "cache_server_to";
	public static final String PARAM_KEY_USER = "user";
	public static final String PARAM_KEY_PASS = "pass";
	public static final String PARAM_KEY_ENCRYPTED = "key_encrypted";
	public static final String PARAM_KEY_REGIST = "regist";
	public static final String PARAM_KEY_REMEMBER_ME = "keeplogin";
	public static final String PARAM_KEY_EXIT_MARK = "manual";
	public static final String PARAM_KEY_SHARE_KEY = "share_key";
	public static final String PARAM_KEY_LID = "lid";
	public static final String PARAM_KEY_PROFILE = "profile_token";
	public static final String PARAM_KEY_SPEAKER_ON = "speaker";
	public static final String PARAM_KEY_FPS = "fps";
	public static final String PARAM_KEY_QID = "qid";
	public static final String PARAM_KEY_NOTIFYCATION_SOUND = "notifycation_sound";
	public static final String PARAM_KEY_NOTIFYCATION_VIBRATE = "notifycation_vibrate";
	public static final String PARAM_KEY_RINGTONE = "ringtone";
	public static final String PARAM_KEY_MME_DEMO_URL = "mme_demo_url";
	public static final String PARAM_KEY_BUFFER_TIME = "butter_time";
	public static final String PARAM_KEY_SHORTCUT = "shortcut";
	public static final String PARAM_KEY_FULL_SCREEN = "fullscreen";
	public static final String PARAM_KEY_AEC = "aec";
	
	/**
	 * Four numbered slots of user, pass and date keys; the date defaults in mParams are 0L, so
	 * those entries are long values while the user and pass entries are strings.
	 */
	public static final String PARAM_KEY_SIGN_USER1 = "user1";
	public static final String PARAM_KEY_SIGN_USER2 = "user2";
	public static final String PARAM_KEY_SIGN_USER3 = "user3";
	public static final String PARAM_KEY_SIGN_USER4 = "user4";
	
	public static final String PARAM_KEY_SIGN_PASS1 = "pass1";
	public static final String PARAM_KEY_SIGN_PASS2 = "pass2";
	public static final String PARAM_KEY_SIGN_PASS3 = "pass3";
	public static final String PARAM_KEY_SIGN_PASS4 = "pass4";
	
	public static final String PARAM_KEY_SIGN_DATE1 = "date1";
	public static final String PARAM_KEY_SIGN_DATE2 = "date2";
	public static final String PARAM_KEY_SIGN_DATE3 = "date3";
	public static final String PARAM_KEY_SIGN_DATE4 = "date4";

	public static final String FILE_NAME = "mcld_sharedPrefs";
	/**
	 * Assigned at the start of onCreate, so getInstance returns the running Application once the
	 * framework has created it.
	 */
	private static McldApp instance;
	public boolean isLogining = false;
	public boolean isLogin = false;
	public boolean isLoginBySerial, isLoginByIP;
	public boolean isEnterFirstTime = true;
	public boolean iMmqCreated = false;
	public boolean isFirstCreateFrag = true;
	public int notificationCount = 0;
	public String NOTIFICATION_URL = "";
	public String notificationAction = "";
	/**
	 * Two agents are built in onCreate, and only mAgent_Local gets mIsLocalDev set to true.
	 */
	public mcld_agent mAgent, mAgent_Local;
	public mcld_devs mDevs = null;
    public Settings settings = new Settings();
    public static final int MIPCA_ERR_WHAT = 0x8ae;
    public int mTransMode;
    public Map<String, String> mPM25Map = new HashMap<String, String>();
    public Map<String, String> mBatteryPercent = new HashMap<String, String>();
	public Map<String, String> mIsUbxCam = new HashMap<String, String>();
	public Map<String, String> mPurifymode = new HashMap<String, String>();
	public Map<String, String> mWindSpeed = new HashMap<String, String>();
    public List<mcld_dev> mdevslist = new ArrayList<mcld_dev>();
	public List<mcld_dev> mLocalDevList = new ArrayList<mcld_dev>();
    public List<mcld_exdev> mexdevslist = new ArrayList<mcld_exdev>();
    public boolean mDevListForceRefresh = false;
    public boolean mDevListRefresh = false;
    public HashMap<String, String> alarmDeviceCountsMap = new HashMap<String, String>();
    public HashMap<Integer, McldAlarmMsg> messageMap = new HashMap<Integer, McldAlarmMsg>();;
    public DisplayMetrics mDisplayMetrics;
    public int mVoiceLowFreq,mVoiceHighFreq;
    public Bitmap mBitmap = null;
	public boolean mDisableAutoLogin = false;
	public boolean mWizardAddDev = false;
	public boolean mWizardChangePass = false;
	public boolean mWizardConfigWifi = false;
	public boolean mIsUserPwdModified = false;
    public List<McldLocalVideo> mDownlaodingList = new ArrayList<McldLocalVideo>();;
    public int home_page_index;
    public boolean isShow;
    public int timezone;
	public String userName = "";
    public List<Activity> activityList = new LinkedList<Activity>();
	
    public ArrayList<String> NotsameNameList = new ArrayList<String>();
	public ArrayList<String> NotsameSceneList = new ArrayList<String>();
	public ArrayList<mcld_dev> hasexdevNameList = new ArrayList<mcld_dev>();
	public String scene = null;
	public boolean isOtherPlay = false;
	public boolean isNoticeShow = false;
	public boolean isLocalDevOperation = false;
    public boolean isGetting = false;
	
	/**
	 * Relative path strings built in onCreate from the app label; every one except CACHE_PATH is
	 * nested one level below CACHE_PATH.
	 */
	public String  CACHE_PATH;
	public String  DEVICE_PATH;
	public String  LOCAL_VIDEO_INFO;
	public String  LOCAL_VIDEO;
	public String  LOCAL_BOX_VIDEO_INFO;
	public String  LOCAL_BOX_VIDEO;
	public String  LOCAL_DEV_INFO;
	/**
	 * Set in onCreate to the internal files directory only if it is still null at that point.
	 */
	String mSaveDirPath = null;
    File mSaveDirPathInternal = null; // getFilesDir()
    File mSaveDirPathExternal = null;
    /**
     * Kept so stopPickService can stop the same intent that startPickService started; stays null
     * until the first start.
     */
    private Intent mPickIntent;
    public Map<String, String> mLocalDevEncryptPasswd = new HashMap<String, String>();
    public int isrecord;
    public Map<String, Long> mDevHistoryLastWatchedTime = new HashMap<String, Long>();
    public Map<String, Long> mDevLastAlertTime = new HashMap<String, Long>();
    /**
     * Package name plus ".IPC_PICK_CALLBACK", for example "com.example.IPC_PICK_CALLBACK" for
     * package com.example.
     */
    public String mBroadcastAction;
	public Boolean mExitAppManual = true;
	public Boolean isshow = true;
	public boolean mSmartWifiCfg = false;
    public boolean mSmartQr = false;
    public boolean mSmartVi = false;
    public String wfcnr="";
    public String sncf="";
    public boolean isIntoDev = false;
    public String mVersionName = "";
    
    public boolean isSkipApp = false;
    
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned right after super.onCreate so that any code reached from the rest of this
		// method can already use getInstance().
		instance = this;
		MLog.setSaveFileName(getPackageName());
		MLog.i("Application-onCreate--->");
		MCrashHandler crashHandler = MCrashHandler.getInstance();
		crashHandler.setCustomCrashHanler(getApplicationContext());
		SharedPrefsUtils.clearCache(this);
		// Both agents receive this Application as their context.
		mAgent = new mcld_agent(this);
		mAgent_Local = new mcld_agent(this);
    	mAgent_Local.mIsLocalDev = true;
		mDevs = new mcld_devs();
		//注册订阅者，订阅Event事件
		EventBus.getDefault().register(this);
		mBroadcastAction = getPackageName() +".IPC_PICK_CALLBACK";
		
		// pakageName holds the application label, uppercased with spaces removed, not the package
		// name; for a label "My Cam" it is "MYCAM", giving CACHE_PATH "MYCAM_CACHE_IMAGE" and
		// DEVICE_PATH "MYCAM_CACHE_IMAGE/MYCAM_DEVICE_IMAGE".
		String pakageName = getApplicationName().toUpperCase().replace(" ", "");
		CACHE_PATH = getApplicationName().toUpperCase().replace(" ", "") + "_CACHE_IMAGE";
		DEVICE_PATH = CACHE_PATH+File.separator+pakageName+"_DEVICE_IMAGE";
		LOCAL_VIDEO_INFO = CACHE_PATH + File.separator + pakageName + "_VIDEO_INFO";
		LOCAL_VIDEO = CACHE_PATH + File.separator + pakageName+ "_VIDEO";	
		LOCAL_BOX_VIDEO_INFO = CACHE_PATH + File.separator + pakageName+ "_BOX_VIDEO_INFO";
		LOCAL_BOX_VIDEO = CACHE_PATH + File.separator + pakageName+ "_BOX_VIDEO";
		LOCAL_DEV_INFO = CACHE_PATH + File.separator + pakageName +"_LOCAL_DEV_INFO";
		mSaveDirPathInternal = getFilesDir();
        if (mSaveDirPath == null) {
			mSaveDirPath = mSaveDirPathInternal.getPath();
	  }
        // When this branch runs, every mParams row is written as a default; below API 8 the
        // profile key is written as the integer 1 instead of the string "d1".
        if(getSharedPreferences(FILE_NAME, 0) == null){
           for (int i = 0; i < mParams.length; i++) {
        	    if(Build.VERSION.SDK_INT < 8){  
       		       if(mParams[i][0].equals(PARAM_KEY_PROFILE)){
       			      SharedPrefsUtils.setParam(this, (String)mParams[i][0], 1);
       		       }else{
       			      SharedPrefsUtils.setParam(this, (String)mParams[i][0], mParams[i][1]);
       		       }
        	    }else{
        	    	SharedPrefsUtils.setParam(this, (String)mParams[i][0], mParams[i][1]);
        	    }
           }
		}
        PackageManager pm = getPackageManager();
		try {
			// If the package lookup throws, mVersionName keeps its initial empty string.
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			mVersionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
		}
		
		String save_versionName = (String) SharedPrefsUtils.getParam(this, "app_version_name");
		// A changed version name resets the develop options, deletes the log file and stores the
		// new name, so this branch runs once per version change; an unchanged version only reloads
		// the develop options.
		if(!save_versionName.equals(mVersionName)){
			DevelopOptionSingleton.getInstance().reSetValue(this);
			MLog.deleteLogFile();
			SharedPrefsUtils.setParam(this, "app_version_name", mVersionName);
		}else{
			DevelopOptionSingleton.getInstance().judgeWhetherSetDevelopOptionAndInit(this);
		}

		// Runs after the develop-option reset or init above, and whetherOpenUpload comes last, so
		// its log settings are the final ones applied during startup.
		recordApplicationUseState();
		whetherOpenUpload();
	}
	/**
	 * 启动sa服务
	 * @param event 启动服务事件参数
	 */
	@Subscriber(tag = "startPickService")
	private void startPickService(SubEvent event){
		// A running PickService is stopped first, so each start event leaves one fresh service
		// started from a new intent.
		if(AppUtils.containsService(this, PickService.class.getName())){
			stopPickService(null);
		}
		
		// The intent action comes from the string resource "mcs_action_pick_start" looked up by
		// name.
		mPickIntent = new Intent(getString(MResource.getStringIdByName(this, "mcs_action_pick_start")));
		// Restricting the intent to this package makes it explicit, which Android requires for
		// service intents from API 21 on.
		mPickIntent.setPackage(this.getPackageName());
		startService(mPickIntent);
	}
	/**
	 * 停止sa服务
	 * @param event 停止服务事件参数
	 */
	@Subscriber(tag = "stopPickService")
	public void stopPickService(SubEvent event){
		// Does nothing before the first start because mPickIntent is still null; the event
		// argument is ignored, so passing null is fine.
		if(mPickIntent != null){
			MLog.e("PickService stop");
			stopService(mPickIntent);
			// Cleared after stopping so other code reading iMmqCreated sees that the service is no
			// longer up.
			iMmqCreated = false;
		}
	}
	/**
	 * The exit event only stops PickService; it does not finish activities, which exit() does.
	 */
	@Subscriber(tag = "exit_handle")
	private void exitAppRecycle(SubEvent event){
		stopPickService(null);
	}
	/**
	 * Default table: each row is {key, default}. The Java type of the default (String, Integer,
	 * Boolean or Long) is the type GetParam passes on as the fallback, so callers casting the
	 * result must match it.
	 */
	Object[][] mParams = 
		{{PARAM_KEY_MANUAL_SERVER, ""},
		 {PARAM_KEY_SERVER, ""}, 
		 {PARAM_KEY_PROTO, ""}, 
		 {PARAM_KEY_CACHE_SERVER_URL, ""}, 
		 {PARAM_KEY_CACHE_SERVER_TO, ""}, 
		 {PARAM_KEY_USER, ""},
		 {PARAM_KEY_PASS, ""}, 
		 {PARAM_KEY_ENCRYPTED,0},
		 {PARAM_KEY_REGIST, ""},
		 {PARAM_KEY_REMEMBER_ME, true},
		 {PARAM_KEY_EXIT_MARK, false},
		 {PARAM_KEY_SHARE_KEY, ""},
		 {PARAM_KEY_LID, ""},
		 {PARAM_KEY_PROFILE, "d1"},
		 {PARAM_KEY_SPEAKER_ON, false},
		 {PARAM_KEY_FPS, 25},
		 {PARAM_KEY_QID, ""},
		 {PARAM_KEY_NOTIFYCATION_SOUND, true},
		 {PARAM_KEY_NOTIFYCATION_VIBRATE, true},
		 {PARAM_KEY_RINGTONE, 0},
		 {PARAM_KEY_MME_DEMO_URL, "mutp://203.0.113.10:6040/live/mmt-xxxx-test"},
		 {PARAM_KEY_BUFFER_TIME, 3000},
		 {PARAM_KEY_SHORTCUT, true},
		 {PARAM_KEY_FULL_SCREEN, true},
		 {PARAM_KEY_AEC, true},
		 
		 {PARAM_KEY_SIGN_USER1, ""},
		 {PARAM_KEY_SIGN_USER2, ""},
		 {PARAM_KEY_SIGN_USER3, ""},
		 {PARAM_KEY_SIGN_USER4, ""},
		 
		 {PARAM_KEY_SIGN_PASS1, ""},
		 {PARAM_KEY_SIGN_PASS2, ""},
		 {PARAM_KEY_SIGN_PASS3, ""},
		 {PARAM_KEY_SIGN_PASS4, ""},
		 
		 {PARAM_KEY_SIGN_DATE1, 0L},
		 {PARAM_KEY_SIGN_DATE2, 0L},
		 {PARAM_KEY_SIGN_DATE3, 0L},
		 {PARAM_KEY_SIGN_DATE4, 0L}};

	/**
	 * Thin wrapper that persists one key to the FILE_NAME preferences through SharedPrefsUtils.
	 */
	public void SetParam(String key, Object value){
		SharedPrefsUtils.setParam(this, key, value);
	}
	
	/**
	 * Finds the default for key in mParams and passes it to SharedPrefsUtils.GetParam as the
	 * fallback; a key with no row passes null as the default.
	 */
	public Object GetParam(String key){
		Object o = null;
		for(int i=0; i<mParams.length;i++){
			// Keys are compared with ==, so lookups match when callers pass the PARAM_KEY_
			// constants themselves.
			if(mParams[i][0] == key){
				o = mParams[i][1];
				break;
			}
		}
		return SharedPrefsUtils.GetParam(this, key, o);
	}
	public Boolean checkNetworkStatus(){
		return AppUtils.checkNetworkStatus(this);
	}

	public void clearDate(Context context) {
		// commit writes synchronously, so every key is gone from the file when this method
		// returns, including defaults seeded in onCreate.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);//制定操作的文件名称
		SharedPreferences.Editor editor = sp.edit();//操作的对象
		editor.clear();//清空数据
		editor.commit();//提交修改
	}
	
	@SuppressWarnings("deprecation")
	public String getApplicationName() {
	    PackageManager packageManager = null;
	    ApplicationInfo applicationInfo = null;
	    try {
	        packageManager = getApplicationContext().getPackageManager();
	        applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
	    } catch (PackageManager.NameNotFoundException e) {
	        applicationInfo = null;
	    }
	    // The label is cast to String; a label held as another CharSequence type would throw
	    // ClassCastException here.
	    String applicationName =(String) packageManager.getApplicationLabel(applicationInfo);
	    return applicationName;
	}
	/**
	 * 记录app最后使用时间
	 */
	public void recordApplicationUseState(){
	    // A stored start_use_time of 0 marks the first recorded launch, which sets both start and
	    // recent times to now and never sets the reminder flag.
	    if((Long) SharedPrefsUtils.getParam(this,"start_use_time") == 0){
	    	Date date = new Date();
			long start_use_time = date.getTime();
			SharedPrefsUtils.setParam(this,"start_use_time",start_use_time);
			SharedPrefsUtils.setParam(this,"recently_use_time",start_use_time);
	    }else{
		    Date date = new Date();
			long recently_use_time = date.getTime();
		    SharedPrefsUtils.setParam(this,"recently_use_time",recently_use_time);
	
		    // First reminder: not yet reminded, at least 15 days since first use, and all success
		    // ratios passing; 15*24*60*60*1000 = 1,296,000,000 ms still fits in an int.
		    if((Boolean)SharedPrefsUtils.getParam(this,"already_remind") == false && (recently_use_time - (Long) SharedPrefsUtils.getParam(this,"start_use_time")) >= 15*24*60*60*1000 && calculateAllProbability()){
		    	SharedPrefsUtils.setParam(this,"have_condition_to_remind",true);
		    }else if((Boolean)SharedPrefsUtils.getParam(this,"already_remind") == true && (recently_use_time - (Long) SharedPrefsUtils.getParam(this,"remind_time")) >= 30L*24*60*60*1000 && calculateAllProbability()){
		    	SharedPrefsUtils.setParam(this,"have_condition_to_remind",true);
		    }
	    }
	}
	/**
	 * calculate probability
	 */
	public boolean calculateAllProbability(){
		float probability1,probability2,probability3,probability4,probability5,probability6;
		// Each ratio is successes divided by successes plus failures, read from stored counters;
		// for example 39 successes and 1 failure gives 0.975. When both counters are 0 the ratio
		// is set to 1, so an action that was never tried does not block the result.
		if(((float)SharedPrefsUtils.getParam(this,"login_succ_time")) + ((float)SharedPrefsUtils.getParam(this,"login_fail_time")) != 0){
			probability1 = ((float) SharedPrefsUtils.getParam(this,"login_succ_time"))/(((float) SharedPrefsUtils.getParam(this,"login_succ_time")) + ((float)SharedPrefsUtils.getParam(this,"login_fail_time")));
			MLog.e("SUCCESS-probability1-->"+probability1);
		}else{
			probability1 = 1;
			MLog.e("NO-OPTION-probability1-->"+probability1);
		}
		if(((float)SharedPrefsUtils.getParam(this,"devlist_refresh_succ_time")) + ((float)SharedPrefsUtils.getParam(this,"devlist_refresh_fail_time")) != 0){
			probability2 = ((float) SharedPrefsUtils.getParam(this,"devlist_refresh_succ_time"))/(((float) SharedPrefsUtils.getParam(this,"devlist_refresh_succ_time")) + ((float)SharedPrefsUtils.getParam(this,"devlist_refresh_fail_time")));
			MLog.e("SUCCESS-probability2-->"+probability2);
		}else{
			probability2 = 1;
			MLog.e("NO-OPTION-probability2-->"+probability2);
		}
		if(((float)SharedPrefsUtils.getParam(this,"play_succ_time")) + ((float)SharedPrefsUtils.getParam(this,"play_fail_time")) != 0){
			probability3 = ((float) SharedPrefsUtils.getParam(this,"play_succ_time"))/(((float) SharedPrefsUtils.getParam(this,"play_succ_time")) + ((float)SharedPrefsUtils.getParam(this,"play_fail_time")));
			MLog.e("SUCCESS-probability3-->"+probability3);
		}else{
			probability3 = 1;
			MLog.e("NO-OPTION-probability3-->"+probability3);
		}
		if(((float)SharedPrefsUtils.getParam(this,"snaps_succ_time")) + ((float)SharedPrefsUtils.getParam(this,"snaps_fail_time")) != 0){
			probability4 = ((float) SharedPrefsUtils.getParam(this,"snaps_succ_time"))/(((float) SharedPrefsUtils.getParam(this,"snaps_succ_time")) + ((float)SharedPrefsUtils.getParam(this,"snaps_fail_time")));
			MLog.e("SUCCESS-probability4-->"+probability4);
		}else{
			probability4 = 1;
			MLog.e("NO-OPTION-probability4-->"+probability4);
		}
		if(((float)SharedPrefsUtils.getParam(this,"replay_succ_time")) + ((float)SharedPrefsUtils.getParam(this,"replay_fail_time")) != 0){
			probability5 = ((float) SharedPrefsUtils.getParam(this,"replay_succ_time"))/(((float) SharedPrefsUtils.getParam(this,"replay_succ_time")) + ((float)SharedPrefsUtils.getParam(this,"replay_fail_time")));
			MLog.e("SUCCESS-probability5-->"+probability5);
		}else{
			probability5 = 1;
			MLog.e("NO-OPTION-probability5-->"+probability5);
		}
		if(((float)SharedPrefsUtils.getParam(this,"dev_add_succ_time")) + ((float)SharedPrefsUtils.getParam(this,"dev_add_fail_time")) != 0){
			probability6 = ((float) SharedPrefsUtils.getParam(this,"dev_add_succ_time"))/(((float) SharedPrefsUtils.getParam(this,"dev_add_succ_time")) + ((float)SharedPrefsUtils.getParam(this,"dev_add_fail_time")));
			MLog.e("SUCCESS-probability6-->"+probability6);
		}else{
			probability6 = 1;
			MLog.e("NO-OPTION-probability6-->"+probability6);
		}
		// All six ratios must reach 0.95; a single action with 9 successes and 1 failure (0.9)
		// makes the whole result false.
		if(probability1 >= 0.95 && probability2 >= 0.95 && probability3 >= 0.95 && probability4 >= 0.95 && probability5 >= 0.95 && probability6 >= 0.95){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns the instance stored by onCreate.
	 */
	public static McldApp getInstance()
	{
		if (instance == null) {
			instance = new McldApp();
		}
		return instance;
	}
	//向activity列表添加activity
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
	//关闭activityList中所有的activity
	public void exit() {
		//遍历activityList
		for (Activity activity : activityList) {
			activity.finish();
		}
		//清空activityList
		activityList.clear();
	}	
	public void whetherOpenUpload(){
		// When flag_log is anything other than 1, log input, log saving and save-all are all
		// switched off; when it is 1, only log saving is switched off and the other two keep their
		// current values.
		if((Integer) SharedPrefsUtils.getParam(this,"flag_log") != 1){
        	DevelopOptionSingleton.getInstance().setmLogInput(McldApp.this,Mboolean.no);
        	DevelopOptionSingleton.getInstance().setmLogSave(McldApp.this, Mboolean.no);
        	DevelopOptionSingleton.getInstance().setmLogSaveAll(McldApp.this, Mboolean.no);
		}else{
			DevelopOptionSingleton.getInstance().setmLogSave(McldApp.this, Mboolean.no);
		}

	}
}
