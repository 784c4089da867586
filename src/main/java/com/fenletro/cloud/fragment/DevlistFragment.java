/*
 * Shows the device list screen: when the app is logged in it shows a pull-to-refresh grid of
 * devices, and otherwise a sign-in prompt. refreshAll asks the app's agent for a device refresh,
 * and mAgentRefreshHandler gets the result message, rebuilds the shared mApp.mdevslist from the
 * agent's device store and hands it to IpcAdapter. A tap on a device picks the next screen by its
 * status and type, and a long press asks the host activity to show a dialog. findView must run
 * before displayDevlist or init, because both touch the views. init also registers a broadcast
 * receiver once, and onDestroy unregisters it.
 */
package com.fenletro.cloud.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.McldActivityBoxInfo;
import com.fenletro.cloud.activity.McldActivityCapture;
import com.fenletro.cloud.activity.McldActivityManage;
import com.fenletro.cloud.activity.McldActivityPlay;
import com.fenletro.cloud.activity.McldActivitySignIn;
import com.fenletro.cloud.activity.McldActivityWizardAddDevPass;
import com.fenletro.cloud.adapter.IpcAdapter;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.broadcast.McldReceiver;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.custom.view.MtitlePopupWindow;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * Its own onClick opens the sign-in screen and backs the login button; the confirm-dialog and
 * popup-window callbacks have empty bodies.
 */
@SuppressWarnings("deprecation")
@Deprecated
public class DevlistFragment extends DialogFragment implements OnConfirmDialogListener,MtitlePopupWindow.OnPopupWindowClickListener,View.OnClickListener{

	private static final int ADD_DEVICE_CODE = 5;
	private static final int MOTIFY_PASSWORD = 2;
	private static final int PASSWORD_LENGTH_MIN = 6;
	private static final int ACTIVITY_OPTION_CODE = 7;
	/**
	 * These ids go to the host activity's showDialog, so the host activity builds the dialog for
	 * each id.
	 */
	private static final int DIALOG_ID_IPC = 1;
	private static final int DIALOG_ID_DELETE = 2;
	private static final int DIALOG_ID_MOD_SUB_DEVICE = 3;
	private static final int DEVLIST_SIGIN_REQ_CODE = 10;


	/**
	 * Set in onCreateView from the application context; almost every method below reads it, so
	 * they need onCreateView to have run first.
	 */
	public McldApp mApp = null;

	private Context mContext;
	private View mBaseView;
	private String mWifiIp,mDevice,mMethod;

	private ImageButton mImageButtonPopup;   //popupwindow
	/**
	 * LENGTH_SHORT is the duration handed to AppMsg.Style in showToast.
	 */
	public static final int LENGTH_SHORT = 3000;
	public static final int LENGTH_LONG = 5000;
	public static final int LENGTH_LONG_MAX = Integer.MAX_VALUE;
	/**
	 * Static, so it is shared by all instances; showToast cancels the previous message before it
	 * shows a new one.
	 */
	public static AppMsg appMsg;

	private static final int CONFIRM_EXIT = 1;
	private FragmentManageActivity mActivity;
	private LinearLayout mLayoutLogin ;
	private Button mBtnLoad;

	private FrameLayout mDevlistLayout;//设备列表布局
	private Button mTestExitButton,mAddDevice;

	private IpcAdapter mIpcAdapter;

	public DisplayMetrics mDisplayMetrics;
	/**
	 * Static and written on every tap or long press, so the host activity can read the chosen
	 * index through getPosition when it builds its dialogs.
	 */
	public static int mCurrentPosition=0;

	private String mProfileToken;

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridViewDev;

	private String mSn;
	private Dialog mDialogEmptyDevlist;
	private TextView mTextViewEmptyDev;
	private String [] items;

	private NetworkInfo networkInfo;
	private Intent mPickIntent;
	/**
	 * Held statically, while the per-instance isMcldReceiverRegistered flag guards registration
	 * and unregistration.
	 */
	private static McldReceiver mMcldReceiver;  
	private MtitlePopupWindow mtitlePopupWindow;
	private Toast mToast;
	public Notification notification;
	//键盘输入非法密码
	private String mInvalidAddPassword;
	//wifi连接的wifi名字
	private String mWifiName;
	//wifi连接的wifi名字
	private String mSsid;
	//本地配对的sn
	private String mAddSerialNumber;
	//wifi强度
	private int  mWifiQuality = 0;
	//鲁克斯样式
	private Boolean mStyleLux =false;
	private Boolean mStyleVimtag =false;
	/**
	 * IpcAdapter gets this list by reference, and refreshAll clears it at the start of each
	 * refresh.
	 */
	private List<String> msnList = new ArrayList<String>();
	private ProgressDialog mProgressDialog  = null; 

	View.OnClickListener mLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), McldActivitySignIn.class);
			intent.putExtra("dev", true);
			startActivity(intent);
		}
	};

	/**
	 * Any message sent here just ends the pull-to-refresh animation.
	 */
	Handler handleRefreshStop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mPullRefreshGridView.onRefreshComplete();
		}
	};

	public static int getPosition() {
		return mCurrentPosition;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mApp = (McldApp) mContext.getApplicationContext();
		// The force-refresh flag is cleared because building the view already runs a full refresh
		// through displayDevlist when logged in.
		mApp.mDevListForceRefresh=false;
		mBaseView = inflater.inflate(MResource.getLayoutIdByName(mContext, "activity_clouddevlist"), container, false);
		// The views must be looked up before displayDevlist sets their visibility.
		findView();
		displayDevlist();
    	return mBaseView;
	}

	
	private void init() {
		// The real GridView sits inside the pull-to-refresh wrapper; the adapter and item
		// listeners attach to that inner view.
		mGridViewDev = mPullRefreshGridView.getRefreshableView();
		
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshAll();
            }
        });

		mDisplayMetrics = mApp.mDisplayMetrics;
		// The adapter holds the app's shared device list and message map, so mAgentRefreshHandler
		// changes that same list and then calls refresh.
		mIpcAdapter = new IpcAdapter(mContext, mApp.mdevslist,mApp.messageMap,mGridViewDev,mDisplayMetrics,mApp, msnList); 
		mGridViewDev.setAdapter(mIpcAdapter);
		mGridViewDev.setOnItemClickListener(mItemClickListenerIpc);
		mGridViewDev.setOnItemLongClickListener(mItemLongClickListenerIpc);
		
		// The host must be a FragmentManageActivity, or this cast throws ClassCastException.
		notification  = ((FragmentManageActivity)getActivity()).getNotification();

		IntentFilter filter = new IntentFilter();
		filter.addAction(mApp.mBroadcastAction);
		// init can run twice on first entry, once from onCreateView and once from onResume through
		// displayDevlist, so this guard keeps the receiver from being registered twice.
		if(!isMcldReceiverRegistered){
			mMcldReceiver = new McldReceiver(mApp.messageMap, notification ,mApp.alarmDeviceCountsMap,mApp);
			mContext.registerReceiver(mMcldReceiver, filter);
			isMcldReceiverRegistered = true;
			MLog.e("McldReceiverRegistered");
		}
	}

	private boolean isMcldReceiverRegistered = false;
	
	/**
	 * Views are found by resource name through MResource; onResume calls this again, and it reads
	 * the same inflated mBaseView.
	 */
	private void findView() {
		mPullRefreshGridView = (PullToRefreshGridView) mBaseView.findViewById(MResource.getViewIdByName(mContext, "pull_refresh_grid"));
		mDevlistLayout = (FrameLayout) mBaseView.findViewById(MResource.getViewIdByName(mContext, "fl_layout"));
		mLayoutLogin = (LinearLayout) mBaseView.findViewById(MResource.getViewIdByName(mContext, "fm_default"));
		mBtnLoad = (Button)mBaseView.findViewById(MResource.getViewIdByName(mContext, "btn_login"));
	}
	 public void displayDevlist(){
		 if(!mApp.isLogin){ 
			   mLayoutLogin.setVisibility(View.VISIBLE);
				mBtnLoad.setVisibility(View.VISIBLE);
				mBtnLoad.setOnClickListener(this);
				mPullRefreshGridView.setVisibility(View.GONE);
				// A Boolean must be stored under "manual", since the cast unboxes it; when it is
				// false, the button is clicked in code and the sign-in screen opens at once.
				if(!(Boolean) mApp.GetParam("manual")){
					mBtnLoad.performClick();
				}
		   }else{
			    mPullRefreshGridView.setVisibility(View.VISIBLE);
				mLayoutLogin.setVisibility(View.GONE);
				init();
				refreshAll();
		   }
	 }
		
	/**
	 * The call returns at once; the agent sends the result later as a message to
	 * mAgentRefreshHandler.
	 */
	public void refreshAll() {
		msnList.clear();
		mcld_ctx_devs_refresh ctx_devs_refresh = new mcld_ctx_devs_refresh();
		ctx_devs_refresh.filter = null;
		ctx_devs_refresh.handler = mAgentRefreshHandler;
		mApp.mAgent.devs_refresh(ctx_devs_refresh);
	}
	
	Handler mAgentRefreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The list is cleared first, so on an error the adapter is refreshed with an empty
			// list and no stale devices stay on screen.
			mApp.mdevslist.clear();
			mPullRefreshGridView.onRefreshComplete();
			mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh) msg.obj;
			// A non-null result is an error code; ErrorUtils turns it into text for the toast.
			if (ret.result != null) {
				showToast(ErrorUtils.getError(mContext, ret.result));
				if (mIpcAdapter != null) {
					mIpcAdapter.refresh(mApp.mdevslist);
				}
			}
			else {
				// On success the entries are copied by index from the agent's store; for example,
				// a count of 3 adds indices 0, 1 and 2 in that order.
				int count_devs = mApp.mAgent.mDevs.get_dev_counts();
				MLog.e("count_devs=" + count_devs);
				if(count_devs !=0){
					for (int i = 0; i < count_devs; i++) {
						mApp.mdevslist.add(mApp.mAgent.mDevs.get_dev_by_index(i));
					}
							
					if (mApp != null && mIpcAdapter != null) {
						mIpcAdapter.refresh(mApp.mdevslist); 
						MLog.e("mIpcAdapter1 is empty:" + mIpcAdapter.isEmpty());
					}
					mPullRefreshGridView.onRefreshComplete();
				}else{
					if (mApp != null && mIpcAdapter != null) {
						mIpcAdapter.refresh(mApp.mdevslist);
						MLog.e("mIpcAdapter0 is empty:" + mIpcAdapter.isEmpty());
					}
					mPullRefreshGridView.onRefreshComplete();
				}
				
			}
		}
	};

	/**
	 * A message with what equal to 0 starts a full refresh; any other code is ignored.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshAll();
				break;
			default:
				break;
			}
		}
	};
	 	
	/**
	 * 单击设备列表中Item监听
	 */
	public AdapterView.OnItemClickListener mItemClickListenerIpc = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mCurrentPosition = position;
			// The position indexes the shared list that the adapter shows.
			final mcld_dev device = mApp.mdevslist.get(mCurrentPosition);
			// The checks go in this order: bad password first, then offline, then device type. So
			// an offline box opens the manage screen, not the box info screen.
			if("InvalidAuth".equalsIgnoreCase(device.status)){
				// After a serial-number login only a toast is shown. Otherwise the password wizard
				// opens if the string resource "mcs_enable_wizard" is "true", and if not, the host
				// activity shows dialog 3.
				if(!mApp.isLoginBySerial){
					String iEnableWizard = MResource.getStringValueByName(mContext, "mcs_enable_wizard", "false");
					MLog.e("iEnableWizard="+iEnableWizard);
					if(iEnableWizard.equals("true")){
						startActivity(createIntent(McldActivityWizardAddDevPass.class).putExtra("sn", device.sn).putExtra("fromdevlist", true).putExtra("state", getString(MResource.getStringIdByName(mContext, "mcs_hint_password_expired"))));
					}else{
						getActivity().showDialog(DIALOG_ID_MOD_SUB_DEVICE);
					}
				}else{
					showToast(getString(MResource.getStringIdByName(mContext, "mcs_password_expired")));
				}
			} else if("Offline".equalsIgnoreCase(device.status)){
				showToast(getString(MResource.getStringIdByName(mContext, "mcs_device_offline")));
				// An offline device still opens the manage screen, and its status is passed along.
				startMipcaActivityManage(device);
			}
			else if("box".equalsIgnoreCase(device.type)){
				startActivity(createIntent(McldActivityBoxInfo.class).putExtra("SerialNumber", device.sn));
			}else {
				startActivity(createIntent(McldActivityPlay.class).putExtra("SerialNumber", device.sn));
			}
		}
	};

	/**
	 * 设备列表中Item长按事件监听
	 */
	public AdapterView.OnItemLongClickListener mItemLongClickListenerIpc = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			mCurrentPosition = position;
			// The size check guards the read. Returning true uses up the long press, so the tap
			// listener does not fire as well.
			if (mApp.mdevslist.size() > mCurrentPosition) {
				final mcld_dev device = mApp.mdevslist.get(mCurrentPosition);
				getActivity().showDialog(DIALOG_ID_IPC);
			}
			return true;
		}
	};
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}
	
	/**
	 * For a cancelled dialog the text is replaced; either way it is shown as a good message.
	 */
	public void onDialogDone(String tag, boolean cancelled, CharSequence message) {
		String s = tag + " responds with: " + message;
		if (cancelled) {
			s = tag + " was cancelled by the user";
		}
		showToast(true, s);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), McldActivitySignIn.class);
		intent.putExtra("dev", true);//标识从加载加表请求登陆界面
		startActivity(intent);
	}
	
	@Override
	public void onPopupWindowItemClick(int position) {
	}

	@Override
	public void positive(int id) {
	}

	@Override
	public void negative(int id) {
	}
	
	//启动管理界面
	private void startMipcaActivityManage(final mcld_dev device) {
		// A null device is only logged, and no screen opens.
		if (device == null) {
			MLog.e("device is null");
		} else {
			startActivity(createIntent(McldActivityManage.class).putExtra("SerialNumber", device.sn).putExtra("status",device.status));
		}
	}
	
	public void showToast(String text){
		showToast(false, text);
	}

	/**
	 * A null or empty text shows nothing. The Vimtag style shows an AppMsg coloured by the alert
	 * or wizard colour resource; any other style shows a long Toast.
	 */
	public void showToast(boolean isGoodMsg, String text) {
		String error_msg = (text !=null) ? text:"";
		if (!TextUtils.isEmpty(error_msg)) {
			if (mStyleVimtag) {
				int duration = LENGTH_SHORT;
				if (appMsg != null) {
					appMsg.cancel();
					appMsg = null;
				}
				int getColorId = MResource.getColorIdByNamecolor(this.mActivity,"alert_vt");
				if(isGoodMsg) {
					getColorId = MResource.getColorIdByNamecolor(mActivity,"wizard_vt");
				}
				appMsg = AppMsg.makeText(mActivity, error_msg, new AppMsg.Style(
						duration, getColorId));
				appMsg.show();
			} else {
				Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
			}

		}
	}
	
	/**
	 * 无设备 跳转到添加设备
	 */
	public void addDevice() {
		// When the wizard flag is not "true", this method does nothing.
		String iEnableWizard = MResource.getStringValueByName(mContext, "mcs_enable_wizard", "false");
		if(iEnableWizard.equals("true")){
			startActivity(createIntent(McldActivityCapture.class).putExtra("adddev", true));
		}
	}
	
	public Intent createIntent(Class<?> cls) {
		// setFlags replaces any earlier flags. CLEAR_TOP makes an existing copy of the target
		// activity come to the top and finishes the activities above it.
		return new Intent().setClass(mContext, cls).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The event goes out on the default EventBus under the tag "isShowDeviceTitleAddButton",
		// and only subscribers to that tag get it.
		EventBus.getDefault().post(new SubEvent(), "isShowDeviceTitleAddButton");
		if (mApp.isLogin) { // 登陆状态
			// Resetting "manual" means a later logged-out displayDevlist will click the sign-in
			// button on its own.
			mApp.SetParam("manual", false);
			findView();
			mBtnLoad.setVisibility(View.GONE);
			mLayoutLogin.setVisibility(View.GONE);
			mPullRefreshGridView.setVisibility(View.VISIBLE);
			// The first entry builds and fills the list once. Later resumes refresh only when
			// another screen has set mDevListForceRefresh, and they always update the message
			// counts.
			if (mApp.isEnterFirstTime){
				displayDevlist();
				mApp.isEnterFirstTime = false;
			}else{
				if (mApp.mDevListForceRefresh) {
					refreshAll();
					mApp.mDevListForceRefresh = false;
				}
				if(mIpcAdapter !=null)
					mIpcAdapter.refreshNum(mApp.messageMap);
			}
		}else{
			// Logged out: the sign-in prompt is shown, but unlike displayDevlist the button is not
			// clicked here.
			mPullRefreshGridView.setVisibility(View.GONE);
			mLayoutLogin.setVisibility(View.VISIBLE);
			mBtnLoad.setVisibility(View.VISIBLE);
			mBtnLoad.setOnClickListener(this);
		}
	}
	
	@Override
	public void onDestroy() {
		// The receiver is unregistered before super.onDestroy, while mContext is still set.
		if (isMcldReceiverRegistered) {
			mUnRegisterReceiver();
		}
		super.onDestroy();
	}

	/**
	 * 取消注册
	 */
	@SuppressWarnings("unused")
	public void mUnRegisterReceiver() {
		if (mMcldReceiver != null) {
			try{
				// unregisterReceiver throws IllegalArgumentException if the receiver is not
				// registered with this context; that case is caught and logged, and the flag then
				// stays true.
				mContext.unregisterReceiver(mMcldReceiver);
				mMcldReceiver = null;
				isMcldReceiverRegistered = false;
				MLog.e("mMcldReceiver is unregistered");
			}catch(IllegalArgumentException e){
				MLog.e("unregistered mMcldReceiver exception");
			}
		}
	}
}
