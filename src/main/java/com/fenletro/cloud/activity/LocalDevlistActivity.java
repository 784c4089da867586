/*
 * Shows the Wi-Fi devices found by a multicast probe in a pull-to-refresh grid, and signs in to
 * one when it is tapped. A refresh sends a probe and the multicast callback adds each new serial
 * number to the shared mApp.mLocalDevList. Two flags and two Handlers settle the list after a
 * 10-second timer. A tap either signs in with a cached password or shows a dialog. A successful
 * sign-in leads to a device-info request, whose reply fills in the tapped entry and opens the
 * box-info or play screen. The static mCurrentPosition links the tap to that later reply.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.adapter.IpcAdapterForLocal;
import com.fenletro.cloud.base.BaseFragmentActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.custom.view.TitleBarView;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.cloud.fragment.VtDialogFragment;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Works through the local agent taken from the app, and sets mIsLocalDev before each request it
 * sends.
 */
public class LocalDevlistActivity extends BaseFragmentActivity{

    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGridViewDev;
    private IpcAdapterForLocal mIpcAdapterForLocal;
    private TitleBarView mTitleBarView;
    private LinearLayout mLayoutLogin;

    public  McldApp mApp = null;
    public static final String LOCAL_DEV_DIALOG = "LOCAL_DEV_DIALOG";
    private static final String TAG = "NewsFatherFragment";

    private ImageView mScan;
    private ImageView mCamera;
    private ImageView mChats;
    private ImageView mShare;
    private FrameLayout mDevlistLayout;
    private RelativeLayout emptyLocalLayout;
    private RelativeLayout mCanversLayout;
    /**
     * Static and set on each tap, so the device-info reply updates the entry tapped most recently,
     * through getPosition().
     */
    public  static int mCurrentPosition = 0;
    /**
     * Static, so it outlives this instance and is shared with any other instance of the screen.
     */
    private static mcld_agent mAgent = null;
    private static FragmentManager mFragmentManager;
    private String mWifiName;
    private String mWifiIp;
    private String mSsid;
    private String mDevice;
    private View mPopView;
    private Context mContext;
    private mcld_ret_dev_info_get ret_dev_info_get;
    public DisplayMetrics mDisplayMetrics;
    private static final int DEVLIST_SIGIN_REQ_CODE = 10;
    private static final int DIALOG_ID_MOD_SUB_DEVICE = 3;
    /**
     * Set by a tap and read later by the sign-in and device-info handlers, which both expect it to
     * be non-null.
     */
    private mcld_dev currentDev;
    private View mBaseView;
    private Toast mToast;

    /**
     * Shows the error text when the network query fails; a success only scans the returned
     * networks.
     */
    Handler mHandleNetGet = new AgentHandler() {
	@Override
	public void handleMsg(Message msg) {
	    super.handleMsg(msg);
	    dismissProgressDialog();
	    mcld_ret_net_get ret_net_get = (mcld_ret_net_get) msg.obj;
	    if (ret_net_get.result != null) {
		showToast(ErrorUtils.getError(mContext,ret_net_get.result));
	    }else {
		for (int i = 0; i < ret_net_get.networks.length; i++) {
		    if (ret_net_get.networks[i].token.equals("ra0")) {
			mcld_cls_network ipc_net_info_get = ret_net_get.networks[i];
		    }
		}
	    }
	}
    };

    /**
     * Passed once to the adapter; this class never changes it after that.
     */
    private List<String> mLocalSnList = new ArrayList<String>();

    /**
     * Runs after a successful local sign-in. The device details are written into the list entry at
     * the tapped position, so that entry must still be the same device.
     */
    Handler  mAgentDevinfoHandler = new AgentHandler(){
	@Override
	public void handleMsg(Message msg) {
	    ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
            dismissProgressDialog();
	    if (ret_dev_info_get.result == null) {
		refreshIpcAdapterForLocal(null);
		mApp.mLocalDevList.get(getPosition()).model = ret_dev_info_get.model;
		mApp.mLocalDevList.get(getPosition()).ver = ret_dev_info_get.ver;
		mApp.mLocalDevList.get(getPosition()).mfc = ret_dev_info_get.mfc;
		mApp.mLocalDevList.get(getPosition()).logo = ret_dev_info_get.logo;
		mApp.mLocalDevList.get(getPosition()).pixel = ret_dev_info_get.pixel;
		mApp.mLocalDevList.get(getPosition()).spv_version = ret_dev_info_get.spvVersion;
		MLog.e("exdev","ret_dev_info_get.hasexdev is" + ret_dev_info_get.hasexdev);
		mApp.mLocalDevList.get(getPosition()).hasexdev = ret_dev_info_get.hasexdev;
		// Only entries of type ipc take their display name from the device; other types keep their
		// current name.
		if(currentDev.type.equalsIgnoreCase("ipc")){
				mApp.mLocalDevList.get(getPosition()).name = ret_dev_info_get.name;
		}
		// The type check is case-insensitive. For example, "BOX" opens the box info screen, and
		// anything else opens the player with the firmware version.
		if("box".equalsIgnoreCase(currentDev.type)){
			startActivity(createIntent(McldActivityBoxInfo.class).putExtra(
					"isLocalDevOperation",true).putExtra("SerialNumber",currentDev.sn));
		} else{
		startActivity(createIntent(McldActivityPlay.class)
			.putExtra("SerialNumber", currentDev.sn).putExtra("FirmwareVersion", ret_dev_info_get.ver)
			.putExtra("isLocalDevOperation",true).putExtra("isLocalDevlistPlay",true));
		}
	    } else {
		// A failed info request drops the cached password, so the next tap on this device shows
		// the password dialog again.
		localDevEncryptPasswdRemove(currentDev.sn);
		MLog.e("ret_dev_info_get return "+ ret_dev_info_get.result);
		showToast(ErrorUtils.getError(mContext, ret_dev_info_get.result));
	    }
	}
    };

    /**
     * Handles the sign-in reply sent by Login. The progress dialog stays open on success, because
     * the device-info reply closes it.
     */
    Handler mLoginHandler = new AgentHandler() {
	@Override
	public void handleMsg(Message msg) {
	    mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
	    if (ret.result != null) {
		dismissProgressDialog();	
	        // A failed sign-in forgets the cached password, so the user is prompted again on the
	        // next tap.
	        localDevEncryptPasswdRemove(currentDev.sn);
		showToast(ErrorUtils.getError(mContext, ret.result));
		MLog.e("Local Click login result",ret.result);
	    } else {
		currentDev.isLoginIn = true;
		// Saves the device address under server_local for later use.
		SharedPrefsUtils.setParam(mContext, "server_local", currentDev.localDevIp);
		mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
		ctx_dev_info_get.sn = currentDev.sn;
		ctx_dev_info_get.handler = mAgentDevinfoHandler;
		mAgent.mIsLocalDev = true;
		mAgent.dev_info_get(ctx_dev_info_get);

		// When the user logged in via sn, request the network info
		// unless reminders are off for this device
		if (mApp.isLoginBySerial) {
		    // The stored value defaults to false when no remind_<sn> key exists, so the network
		    // query runs unless that flag was saved as true.
		    boolean remind = (Boolean) SharedPrefsUtils.GetParam(
			    mApp, "remind_" + currentDev.sn, false);
		    if (remind == false) {
			mcld_ctx_net_get ctx = new mcld_ctx_net_get();
			ctx.sn = currentDev.sn;
			ctx.handler = mHandleNetGet;
			mAgent.mIsLocalDev = true;
			mAgent.net_get(ctx);
			setCurrentRequest(ctx);
		    }
		}
	    }
	}
    };

    public static int getPosition(){
	return mCurrentPosition;
    }

    /**
     * Removes a device's cached password, if there is one. The adapter is refreshed whenever the
     * password map exists, even if no key was removed.
     */
    public void localDevEncryptPasswdRemove(String sn){
        if (mAgent != null){
            if(mAgent.mLocalDevEncryptPasswd != null){
                    if (mAgent.mLocalDevEncryptPasswd.containsKey(sn)){
                        mAgent.mLocalDevEncryptPasswd.remove(sn);
                    }
	    refreshIpcAdapterForLocal(null);
	     }
          }
    }

    /**
     * Uses the stored password when one exists; otherwise it asks for one through
     * VtDialogFragment.
     */
    public AdapterView.OnItemClickListener mItemClickListenerIpc = new AdapterView.OnItemClickListener() {
        @Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
		long id) {
		// Sets the shared position first, because the handlers look up the list entry again
		// through getPosition().
		mCurrentPosition = position;
	    currentDev = mApp.mLocalDevList.get(mCurrentPosition);
		if (mAgent.mLocalDevEncryptPasswd.containsKey(currentDev.sn)){
                    displayProgressDialog();
		    String pass = mAgent.mLocalDevEncryptPasswd.get(currentDev.sn);
		    Login(currentDev.sn,pass,currentDev.localDevIp,mLoginHandler);
		} else {
		    VtDialogFragment dialog = new VtDialogFragment();
		    dialog.show(mFragmentManager, LOCAL_DEV_DIALOG);
		    // Both paths of the passed DialogInterface only refresh the grid.
		    dialog.onDismiss(new DialogInterface() {
			
			@Override
			public void dismiss() {
                            refreshIpcAdapterForLocal(null);
                        }

			@Override
			public void cancel() {
                            refreshIpcAdapterForLocal(null);
                        }
		    });
		}
	}
    };
    private List<mcld_dev> mLocalDevsInfo = new ArrayList<mcld_dev>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(MResource.getLayoutIdByName(this, "activity_localdevlist"));
	EventBus.getDefault().register(this);
	mContext = this;
	mApp = FragmentManageActivity.mApp;
	mFragmentManager = getSupportFragmentManager();
	mAgent = mApp.mAgent_Local;
	mAgent.mIsLocalDev = true;
	initView();
	mPullRefreshGridView.setRefreshing();
    }

    @Override
    public void initFunction() {
    }

    private boolean isCallback = true;
    private boolean isStartCall = false;
    /**
     * Starts a probe. isStartCall marks that no reply has come yet, so the first reply, or the
     * timeout, clears the stale list. The stop message goes off after 10 000 ms, whether or not
     * any device answers.
     */
    public void getLocalDeviceInfo() {
	isCallback = true;
	isStartCall = true;
	isDeviceEmpty();
	// The callback must be set before the probe is sent, so that early replies are not missed.
	mAgent.mMEncrypt.set_multicast_callback(callback);
	mAgent.mMEncrypt.msg_send_multicast("ProbeRequest", getMsg());
        handleRefreshStop.sendMessageDelayed(handleRefreshStop.obtainMessage(), 10000L);
    }

    private void setLocalDevlistAdapter() {
        // set adapter for ipc_list
        mIpcAdapterForLocal = new IpcAdapterForLocal(mContext,
                mApp.mLocalDevList, mApp.messageMap, mGridViewDev,
                mDisplayMetrics,mApp,mLocalSnList);
        mGridViewDev.setAdapter(mIpcAdapterForLocal);
    }

    /**
     * Builds the JSON header sent with the probe, with size 112 and every other field 0. It
     * returns null if JSONException is thrown.
     */
    private String getMsg() {
	JSONObject mJsonObj = new JSONObject();
	String s = null;
	try {
	    mJsonObj.put("version", 0);
	    mJsonObj.put("flag", 0);
	    mJsonObj.put("age", 0);
	    mJsonObj.put("size", 112);
	    mJsonObj.put("check_sum", 0);
	    mJsonObj.put("flag_ex", 0);
	    mJsonObj.put("from", 0);
	    mJsonObj.put("to", 0);
	    mJsonObj.put("from_handle", 0);
	    mJsonObj.put("to_handle", 0);
	    mJsonObj.put("data_base_addr", 0);
	    mJsonObj.put("type_magic", 0);
	    s = mJsonObj.toString();
	} catch (JSONException e) {
	    e.printStackTrace();
	}

	return s;
    }

    /**
     * Tied to the EventBus tag refreshIpcAdapterForLocal, and also called directly with null. It
     * does nothing until the app, the list and the adapter all exist.
     */
    @Subscriber(tag = "refreshIpcAdapterForLocal")
    public void refreshIpcAdapterForLocal(SubEvent event){
	    if((mApp != null) && (mApp.mLocalDevList  != null) &&(mIpcAdapterForLocal !=null)){
	    mIpcAdapterForLocal.refresh(mApp.mLocalDevList);
            isDeviceEmpty();
	     }
    }
    private static int test = 0;
    /**
     * Refreshes the grid only when isCallback is set, and clears that flag each time. If
     * isStartCall is still true here, no reply came during the probe window, so the old list is
     * cleared. For example, with no replies in 10 s the grid ends up empty and the empty layout is
     * shown.
     */
    public Handler refreshIpcListForLocal = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isCallback) {
                isCallback = false;
                if (isStartCall) {
                    if (mApp != null && mApp.mLocalDevList != null) {
                        mApp.mLocalDevList.clear();
                    }
                    isStartCall = false;
                }
                refreshIpcAdapterForLocal(null);
                isDeviceEmpty();
            }
        }
    };

    /**
     * Fires when the 10-second probe window ends. It lets the list settle one last time and ends
     * the pull-to-refresh animation.
     */
    public Handler handleRefreshStop = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshIpcListForLocal.sendMessage(refreshIpcListForLocal.obtainMessage());
            if (mPullRefreshGridView != null) {
                mPullRefreshGridView.onRefreshComplete();
            }
        }
    };

    /* Receives the multicast probe replies of local devices */
    MEncrypt.Callback callback = new MEncrypt.Callback() {
	@Override
        public int on_msg_multicast(String reason, String msg) {
            MLog.e("Json localDevlist in CallBack", msg);
            try {
                JSONObject content = new JSONObject(msg);
                String sn = content.optString("sn");
                if (sn.equals("") || sn.length() == 0) {
                    return 0;
                }
                String type = content.optString("type");
                if (!content.has("ProbeMatch") || (mApp == null) || (mApp.mLocalDevList == null)) {
                    return 0;
                }
                // The first valid reply of a probe clears the previous results once. Later replies
                // only add new devices.
                if (isStartCall) {
		    mApp.mLocalDevList.clear();
                    isCallback = true;
                    refreshIpcListForLocal.sendMessage(refreshIpcListForLocal.obtainMessage());
                    isStartCall = false;
                }
                // Only the XAddrs of the first ProbeMatch entry is used. If the array is empty,
                // getJSONObject throws JSONException and the reply is dropped.
                String devip = content.getJSONArray("ProbeMatch")
                        .getJSONObject(0).optString("XAddrs");
                // Removes duplicates by serial number, so a device that answers twice is listed
                // once.
                for (int i = 0; i < mApp.mLocalDevList.size(); i++) {
                    if (sn.equals(mApp.mLocalDevList.get(i).sn)) {
                        return 0;
                    }
                }
		isCallback = true;
                mcld_dev newLocalDev = new mcld_dev();
                newLocalDev.sn = sn;
                newLocalDev.type = type;
                newLocalDev.localDevIp = "http://" + devip;
		newLocalDev.status = "Online";
                mApp.mLocalDevList.add(newLocalDev);
                refreshIpcListForLocal.sendMessage(refreshIpcListForLocal.obtainMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MLog.e("test" + (test++));
            return 0;
        }
    };

    /**
     * Shows the empty-list layout when the grid adapter has no items, and hides it otherwise.
     * Nothing happens before initView has run.
     */
    public void isDeviceEmpty() {
        if (mGridViewDev != null) {
            if (mGridViewDev.getCount() <= 0) {
                emptyLocalLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLocalLayout.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Needs mApp to be set first, since it reads the display metrics and the list from it.
     */
    @Override
    public void initView() {
	mPullRefreshGridView = (PullToRefreshGridView) findViewById(MResource.getViewIdByName(mContext, "pull_refresh_grid"));
	mGridViewDev = mPullRefreshGridView.getRefreshableView();
	mDevlistLayout = (FrameLayout) findViewById(MResource.getViewIdByName(mContext, "fl_layout_local_dev_list"));
        emptyLocalLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(mContext, "empty_local_layout"));
	mDisplayMetrics = mApp.mDisplayMetrics;
	mGridViewDev.setOnItemClickListener(mItemClickListenerIpc);
	mPullRefreshGridView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
		    @Override
		    public void onRefresh() {
                        // Each pull starts a new probe.
                        getLocalDeviceInfo();                    
		    }
		});
	setActivityBackEvent();
	setLocalDevlistAdapter();
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, a target activity that is already in the back stack comes to
     * the front, and the activities above it are closed.
     */
    public Intent createIntent(Class<?> cls) {
	return new Intent().setClass(mContext, cls).setFlags(
		Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Opens the management screen with the serial number and status; a null device is only logged.
     */
    private void startMipcaActivityManage(mcld_dev dev) {
	if (dev == null) {
	    MLog.e("device is null");
	} else {
	    startActivity(createIntent(McldActivityManage.class).putExtra(
		    "SerialNumber", dev.sn).putExtra("status", dev.status));
	}
    }

    @Override
    public void onStart() {
	super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
	super.onPause();
	// Tells other screens that the device list should be reloaded when it is next shown.
	mApp.mDevListForceRefresh = true;
    }

    /**
     * Sends an encrypted local sign-in. Its reply goes to the given handler, and the request is
     * recorded as the current request with its id.
     */
    private void Login(String mUsername, String mPasswd, String mServer,
	    Handler mHandleLogin) {
	mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
	ctx.user = mUsername;
	ctx.passwd = mPasswd;
	ctx.srv = mServer;
	ctx.is_encrypted = 1;
	if (mPasswd.equals("amdin")) {
	    ctx.passwd = "admin";
	}
	ctx.handler = mHandleLogin;
	mAgent.mIsLocalDev = true;
	ctx.isLocal = true;
	MLog.e("LocalLoging--->");
	mAgent.sign_in(ctx);
	setCurrentRequest(ctx);
	setRequestId(ctx.getId());
    }

    @Override
    public void onDestroy() {
        // Messages from obtainMessage() have what set to 0, so this removes the pending probe-stop
        // message before the activity goes away.
        handleRefreshStop.removeMessages(handleRefreshStop.obtainMessage().what);
	    // Unregistering stops EventBus from calling refreshIpcAdapterForLocal on this instance
	    // once it is destroyed.
	    EventBus.getDefault().unregister(this);
	MLog.e("clouddevlist is destroyedview");
	super.onDestroy();
    }

    /**
     * Sends every message to handleMsg, which subclasses override. The base version does nothing.
     */
    class AgentHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    handleMsg(msg);
	}

	public void handleMsg(Message msg) {
	}
    }

}
