/*
 * Hosts the main screen after login in one of two layouts, chosen by mStyleVimtag. The first is a
 * three-tab bar that swaps HomeFragment, DeviceFragment and MineFragment in one container. The
 * second is a single CloudDevlistFragment with a title-bar popup for settings, stream quality,
 * guest password and exit. onCreate finds restored fragments by tag, then calls setTabSelection,
 * which hides, adds or shows fragments in one transaction and repaints the tabs and status bar.
 * Device menus come from onCreateDialog for the entry at CloudDevlistFragment.getPosition();
 * delete and add requests go through mApp.mAgent, with replies returning on Handlers, while
 * EventBus carries logout and cleanup between this activity and the fragments.
 */
package com.fenletro.cloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.McldCallGetPic;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.BaseFragmentActivity;
import com.fenletro.cloud.bean.DevelopOptionSingleton;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_del;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_del;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.cloud.custom.view.MtitlePopupWindow;
import com.fenletro.cloud.custom.view.MtitlePopupWindow.OnPopupWindowClickListener;
import com.fenletro.cloud.custom.view.dialog.NotificationDialog;
import com.fenletro.cloud.fragment.CloudDevlistFragment;
import com.fenletro.cloud.fragment.DeviceFragment;
import com.fenletro.cloud.fragment.HomeFragment;
import com.fenletro.cloud.fragment.MineFragment;
import com.fenletro.cloud.fragment.MineFragment.OnHeadlineSelectedListener;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.cloud.utils.ExitAppUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.cloud.utils.Utils.Function;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FragmentManageActivity extends BaseFragmentActivity implements OnConfirmDialogListener,OnHeadlineSelectedListener,OnPopupWindowClickListener,OnClickListener {
	/**
	 * Ids passed to createConfirmDialog and switched on in positive(). CONFIRM_EXIT leads to
	 * logout; MOTIFY_PASSWORD opens the camera password screen for mAddSerialNumber.
	 */
	private static final int CONFIRM_EXIT = 4;
	private static final int MOTIFY_PASSWORD = 5;
	private Button mAddDevice;
	private MtitlePopupWindow mtitlePopupWindow;
	private ImageButton mImageButtonPopup;
	/**
	 * Popup labels chosen once in initView. onPopupWindowItemClick indexes this array, so it must
	 * keep the same order as the list handed to mtitlePopupWindow.
	 */
	private String[] items;
	/**
	 * Tags used both to add fragments and to find them again in onCreate after recreation, so
	 * restored copies are reused instead of a second one being stacked in the container.
	 */
	protected static final String TAG_HomeFragment = "HomeFragment";
	public static final String TAG_DeviceFragment = "DeviceFragment";
	public static final String TAG_MineFragment = "MineFragment";
	public static final String TAG_DevlistFragment = "DevlistFragment";
	// SD卡根目录的路径
	public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().toString();
	/**
	 * Static so other classes can reach the tab bar; assigned only in the mStyleVimtag layout and
	 * left null otherwise.
	 */
	public static LinearLayout buttomBarGroup;
	
	/**
	 * Tab index kept across recreation under the "neo" key: 0 is home, 1 mine, 2 device (the
	 * default), and -1 the single device list used when mStyleVimtag is off.
	 */
	private int currentPage =2;

	/**
	 * Static reference to the local agent, set in onCreate. The delete, add and log requests in
	 * this class go through mApp.mAgent instead.
	 */
	public static mcld_agent mAgent = null;
	private Handler mHandler;
	/**
	 * Static so code outside this activity can reach the same manager; reassigned on every
	 * onCreate.
	 */
	public static FragmentManager mFragmentManager;
	private Fragment mContent;

	/* Home界面 */
	private ImageButton mHome;
	private ImageButton mDevice;
	private ImageButton mMine;
	private TextView mHomeText;
	private TextView mDeviceText;
	private TextView mMineText;
	private LinearLayout mLayoutHome;
	private LinearLayout mLayoutDevice;
	private LinearLayout mLayoutMine;
	public RelativeLayout mRelativeLayoutHome;
	private HomeFragment mHomeFragment;
	
	/**
	 * 其他未登录成功时显示的Fragment
	 */	
	private DeviceFragment mDeviceUnLoadFragment;
	private MineFragment mMineUnLoadFragment;
	
	/* 我的界面 */
	private View mMineLayout;
	private View mDeviceLayout;
	private View mHomeLayout;
	private View currentButton;
	private Toast mToast;
	/**
	 * Request code for the options screen; the popup handler passes the literal 7, which equals
	 * this value.
	 */
	private static final int ACTIVITY_OPTION_CODE = 7;
	public NotificationManager notificationManager;
	private WebView webView;
	public ProgressDialog mProgressDialog = null;
	public mcld_agent mAgentTest = null;
	/**
	 * Ids for showDialog/onCreateDialog. Each dialog is removed with removeDialog after use, so
	 * the next showDialog builds it again for the device selected at that time.
	 */
	private static final int DIALOG_ID_IPC = 1;
	private static final int DIALOG_ID_DELETE = 2;
	private static final int DIALOG_ID_MOD_SUB_DEVICE = 3;
	private OnClickListener homeOnClickListener;
	private CloudDevlistFragment cloudDevlistFragment;
	private OnClickListener deviceOnClickListener;
	private OnClickListener meOnClickListener;
	Handler mAgentAddHandler;
	Handler mAgentDelDevHandler;
	/**
	 * Serial of the sub-device whose password dialog was built last; positive(MOTIFY_PASSWORD)
	 * also reads it.
	 */
	private String  mAddSerialNumber;//子设备的SN号
	private String mInvalidAddPassword;
	/**
	 * Static flag shared with other screens; nothing in this class changes it.
	 */
	public static Boolean isLocalDevOperation = false;//判断是否可以本地操作设备
	private String mProfileToken;
	private Button mCancel;
	private Button mHighOpinion;
	private Button mFeedback;
	/**
	 * Serial of the latest delete request, read by mAgentDelDevHandler when the reply arrives. A
	 * second delete started before the first reply replaces it.
	 */
	private String ch_sn;
	private boolean isLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_home"));
		// After a recreation, the tab saved by onSaveInstanceState replaces the default of 2.
		if(savedInstanceState!=null)
		{
			currentPage = savedInstanceState.getInt("neo");
		}
		// Points the shared static agent at the application's local agent and marks it local
		// before any fragment is created.
		mAgent = mApp.mAgent_Local;
		mAgent.mIsLocalDev=true;
		// initView attaches the tab listeners that initFunction builds. If initFunction has not
		// run yet, those listeners are null and the tabs ignore taps.
		initView();
		mFragmentManager = getSupportFragmentManager();
		if (mStyleVimtag) {
			// After recreation the FragmentManager restores earlier fragments itself. Fetching
			// them by tag lets setTabSelection show these copies rather than add new ones over
			// them.
			mHomeFragment=(HomeFragment) mFragmentManager.findFragmentByTag(TAG_HomeFragment);
			mDeviceUnLoadFragment=(DeviceFragment) mFragmentManager.findFragmentByTag(TAG_DeviceFragment);
			mMineUnLoadFragment=(MineFragment) mFragmentManager.findFragmentByTag(TAG_MineFragment);
		} else{		
			cloudDevlistFragment=(CloudDevlistFragment) mFragmentManager.findFragmentByTag(TAG_DevlistFragment);
			setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_device_list")));
			// Without the tab bar only the device list is used, so -1 overrides any saved tab.
			currentPage=-1;
		}
		setTabSelection(currentPage);
		// Registers the @Subscriber methods below for the "isShowProduct", "exit_handle" and
		// "exitLoginRecycle" tags; onDestroy unregisters them.
		EventBus.getDefault().register(this);
		if (mStyleVimtag) {
			// The rating prompt belongs only to the tabbed layout, and its own checks decide
			// whether it actually appears.
			aboutUserEvaluateFeedback();
		}	
	}
	
	@Override
	public void initView() {
		if (mStyleVimtag) {
			buttomBarGroup = (LinearLayout) findViewById(MResource.getViewIdByName(this, "buttom_bar_group"));
			mHome = (ImageButton) findViewById(MResource.getViewIdByName(this, "buttom_home")); // 底部选项卡
			mDevice = (ImageButton) findViewById(MResource.getViewIdByName(this, "buttom_device")); // 底部选项卡
			mMine = (ImageButton) findViewById(MResource.getViewIdByName(this, "buttom_me")); // 底部选项卡
			mHomeText = (TextView) findViewById(MResource.getViewIdByName(this,"txt_home"));
			mDeviceText = (TextView) findViewById(MResource.getViewIdByName(this, "txt_device"));
			mMineText = (TextView) findViewById(MResource.getViewIdByName(this, "txt_mine"));
			mLayoutHome = (LinearLayout)  findViewById(MResource.getViewIdByName(this, "layout_home")); // 底部选项卡
			mLayoutDevice = (LinearLayout)  findViewById(MResource.getViewIdByName(this, "layout_device")); // 底部选项卡
			mLayoutMine = (LinearLayout)  findViewById(MResource.getViewIdByName(this,"layout_mine")); // 底部选项卡
			mRelativeLayoutHome = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "relativelayout_home"));
			
			// Each tab has a layout, an icon and a label that share one listener, so a tap
			// anywhere on a tab selects it.
			mLayoutHome.setOnClickListener(homeOnClickListener);
			mLayoutDevice.setOnClickListener(deviceOnClickListener);
			mLayoutMine.setOnClickListener(meOnClickListener);

			mHome.setOnClickListener(homeOnClickListener);// 点击监听
			mDevice.setOnClickListener(deviceOnClickListener);
			mMine.setOnClickListener(meOnClickListener);//跳转Mine fragment
			
			mHomeText.setOnClickListener(homeOnClickListener);// 点击监听
			mDeviceText.setOnClickListener(deviceOnClickListener);
			mMineText.setOnClickListener(meOnClickListener);//跳转Mine fragment
			
			// Paints the device tab as selected up front, matching the default currentPage of 2;
			// setTabSelection repaints all three tabs afterwards.
			mDevice.setImageDrawable(getResources().getDrawable(MResource.getDrawableIdByName(this, "vt_equipment_pressed")));
			mDeviceText.setTextColor(MResource.getColorIdByNamecolor(this, "vimtag"));
		} else {
			mAddDevice = (Button) findViewById(MResource
					.getViewIdByName(this, "button_back"));
			mAddDevice.setOnClickListener(this);
			// Serial-number logins cannot add devices from here. The button is made INVISIBLE
			// rather than GONE, so it keeps its place in the title bar.
			if(mApp.isLoginBySerial)
			{
				mAddDevice.setVisibility(View.INVISIBLE);
			}
			// The lux style uses a different view id for the same popup button.
			if(mStyleLux)
			{
				mImageButtonPopup = (ImageButton) findViewById(MResource.getViewIdByName(this,"button_functionlux"));
			}else
			{
				mImageButtonPopup = (ImageButton) findViewById(MResource.getViewIdByName(this,"button_function"));
			}
			mImageButtonPopup.setOnClickListener(this);
			mImageButtonPopup.setVisibility(View.VISIBLE);
			mtitlePopupWindow = new MtitlePopupWindow(getApplication());
			
			//多cpu核显示不同菜单选项
			if(mApp.isLoginByIP|| mApp.isLoginBySerial)
			{
				if(getNumCores()>1)
				{
					items = getResources().getStringArray(
							MResource.getArrayIdByName(this,
									"popupwindow_string_by_serial_four_cpu"));
					if (mApp.settings.disableHideDevlistContent.equals("1")) {
						items = getResources().getStringArray(
								MResource.getArrayIdByName(this,
										"popupwindow_string_by_serial_four_cpu_new"));
					}
				}else
				{
					items = getResources().getStringArray(
							MResource.getArrayIdByName(this, "popupwindow_string_by_serial_normal_cpu"));
					if (mApp.settings.disableHideDevlistContent.equals("1")) {
						items = getResources().getStringArray(
								MResource.getArrayIdByName(this,
										"popupwindow_string_by_serial_normal_cpu_new"));
					}
				}
			}else
			{
				if(getNumCores()>1)
				{
					items = getResources().getStringArray(
							MResource.getArrayIdByName(this,
									"popupwindow_string_by_username_four_cpu_guest_pwd"));	
					if (mApp.settings.disableHideDevlistContent.equals("1")) {
						items = getResources().getStringArray(
								MResource.getArrayIdByName(this,
										"popupwindow_string_by_username_four_cpu_guest_pwd_new"));
					}
				}else
				{
					items = getResources().getStringArray(
							MResource.getArrayIdByName(this,
									"popupwindow_string_by_username_normal_cpu_guest_pwd"));	
					if (mApp.settings.disableHideDevlistContent.equals("1")) {
						items = getResources().getStringArray(
								MResource.getArrayIdByName(this,
										"popupwindow_string_by_username_normal_cpu_guest_pwd_new"));
					}
				}
			}
			mtitlePopupWindow.changeData(Arrays.asList(items));
			// Popup width is half the shorter screen side, so it is the same in both orientations;
			// a 1080 by 1920 screen gives 540 pixels.
			int width = mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels ? mDisplayMetrics.widthPixels: mDisplayMetrics.heightPixels;
			mtitlePopupWindow.setWidth(width/2);
			mtitlePopupWindow.setOnPopupWindowClickListener(this);
		}
	}
	/***
	 * 初始化回调函数
	 */
	@Override
    public void initFunction() {
		// Index mapping shared with setTabSelection: home is 0, device 2, mine 1. currentPage
		// follows it, so the same tab comes back after recreation.
		homeOnClickListener = new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					setTabSelection(0);
					currentPage=0;
				}
		};
		deviceOnClickListener=new OnClickListener(){
				@Override
				public void onClick(View arg0) {
				    setTabSelection(2);
				    currentPage=2;
				}
		};
		meOnClickListener=new OnClickListener(){
				@Override
				public void onClick(View arg0) {
				    setTabSelection(1);
				    currentPage=1;
				}
		};
		mAgentAddHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		
		// Reply handler for the dev_del sent from the delete dialog. It closes the progress dialog
		// first, then treats a null result as success and posts ch_sn under "removeDevicetoList"
		// so the list drops that device. Any other result is turned into text by ErrorUtils and
		// shown as a toast.
		mAgentDelDevHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissProgressDialog();
				mcld_ret_dev_del ret_msgs_get = ((mcld_ret_dev_del) msg.obj);

				if (ret_msgs_get.result == null) {
					EventBus.getDefault().post(new SubEvent(ch_sn),"removeDevicetoList");
				} else
					showToast(ErrorUtils.getError(mContext, ret_msgs_get.result));

			}
		};
    }
	/**
	 * 记录CPU核数，固定返回4
	 * @return
	 */
	private int getNumCores() {
		    // Accepts entries named "cpu" followed by one digit; the directory listing below is
		    // filtered through it.
		    class CpuFilter implements FileFilter {
		        @Override
		        public boolean accept(File pathname) {
		            //Check if filename is "cpu", followed by a single digit number
		            if(Pattern.matches("cpu[0-9]", pathname.getName())) {
		                return true;
		            }
		            return false;
		        }      
		    }
		    try {
		        //Get directory containing CPU info
		        File dir = new File("/sys/devices/system/cpu/");
		        //Filter to only list the devices we care about
		        File[] files = dir.listFiles(new CpuFilter());
		        //Log the number of cores (virtual CPU devices)
		        MLog.i("CPU Count: "+files.length);
		    } catch(Exception e) {
		        //Print exception
		    	MLog.i("CPU Count: Failed.");
		        e.printStackTrace();
		    }
		    // The count in files.length only reaches the log. The method returns 4 in every case,
		    // including after a failed listing, so each caller's more-than-one-core test passes.
		    return 4;		
	}	
	/**
	 * 创建通知窗口
	 */
	public void createNotificationDialog() {
		// Shows the notice page at mApp.NOTIFICATION_URL in a WebView inside a NotificationDialog.
		View view = View.inflate(this, MResource.getLayoutIdByName(this, "dialog_notification"), null);
		final NotificationDialog alert = new NotificationDialog(this, 0, 0, view, MResource.getStyleIdByName(this, "dialog"));

		webView = (WebView) view.findViewById(MResource.getViewIdByName(this, "webView"));
		// post defers the load to the view's message queue, so it runs after the settings below
		// have been applied in this call.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(mApp.NOTIFICATION_URL);
			}
		});

		/* 载入说明文字的WebView基本设定 _start */
		// 获取WebView的基本设定
		WebSettings webSettings = webView.getSettings();
		// DOM storage and JavaScript are enabled for the notice page. Caching is off, so each
		// showing fetches the page again.
		webSettings.setDomStorageEnabled(true);
		// 对JavaScript的设定
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		// 是否使用内建缩放机制
		webSettings.setBuiltInZoomControls(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webView.setWebViewClient(new webViewClient());

		/* 载入说明文字的WebView基本设定 _end */
		Button btnClose = (Button) view.findViewById(MResource.getViewIdByName(this, "btn_close"));

		// The dialog is shown before its content view is set. Being non-cancelable, it ignores
		// back and outside taps, which leaves btnClose as the way to close it.
		alert.show();
		alert.setContentView(view);
		alert.setCancelable(false);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alert.dismiss();
				// Clearing the URL stops onResume from opening the notice again; isNoticeShow is
				// reset only by exit from the popup menu.
				mApp.NOTIFICATION_URL = "";
			}
		});
	}

	public class webViewClient extends WebViewClient {
		@Override
		// WebView重新载入网页 重写方法
		// 返回True，则是以本地浏览器工作，不会触发新建窗口
		// 返回false，则是以webView工作，还是跳出新窗口
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only plain http links leave the app, through an ACTION_VIEW intent; every other
			// scheme, https included, loads in this WebView. Returning true in both cases tells
			// the WebView that the URL was dealt with here.
			if (url.startsWith("http://")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		

		@Override
		public void onReceivedSslError(WebView view,  
	             SslErrorHandler handler, SslError error) { 
			// Certificate errors get WebViewClient's default handling.
			super.onReceivedSslError(view, handler, error);
	         }

	}

	/**
	 * 
	 * Set the first startup Fragment
	 */
	private void setDefaultFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		CloudDevlistFragment deviceUnloadFragment = new CloudDevlistFragment();
		ft.show(deviceUnloadFragment);
		ft.commit();
	}

	/**
	 * 
	 * @param index
	 *            HOME界面和我的界面事件监听
	 */
	private void setTabSelection(int index) {
		// Called from onCreate and the tab listeners. A finishing activity can no longer host
		// fragments, so the method stops here.
		if (isFinishing()) {
			MLog.e("The current Activity is destroyed");
			return;
		}
		boolean mHomeResBoo = false;
		boolean mDeviceResBoo = false;
		boolean mMineResBoo = false;
		// Status bar colour per tab: device "5ccad6", mine "35abbc", and "00a6ba" for home and the
		// -1 list.
		String statusColorStr = "00a6ba";
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// 隐藏所有的Fragment
		if (mStyleVimtag) {
			// Only the tabbed layout hides the other fragments first; the list layout has a single
			// fragment and nothing to hide.
			hideFragments(transaction);
		}
		switch (index) {
		case -1:
			// Every case follows the same pattern: the first time, the fragment is created and
			// added under its tag; later it is only shown. Switching tabs therefore keeps each
			// fragment's state instead of rebuilding it.
			if (cloudDevlistFragment == null) {
				cloudDevlistFragment = new CloudDevlistFragment();
				if (!isFinishing() && !mFragmentManager.isDestroyed()) {
					transaction.add(
							MResource.getViewIdByName(mContext, "fl_content"),
							cloudDevlistFragment, TAG_DevlistFragment);
				}
			} else {
				if (!isFinishing() && !mFragmentManager.isDestroyed()) {
					transaction.show(cloudDevlistFragment);
				}
			}
			break;

		case 0: // Home界面

			if (mHomeFragment == null) {
				mHomeFragment = new HomeFragment();
				if (!isFinishing() && !mFragmentManager.isDestroyed()) {
					transaction.add(
							MResource.getViewIdByName(mContext, "fl_content"),
							mHomeFragment, TAG_HomeFragment);
				}
			} else {
				if (!isFinishing() && !mFragmentManager.isDestroyed()) {
					transaction.show(mHomeFragment);
				}

			}
			mHomeResBoo = true;
			break;
		case 1: // 保存该Fragment我的界面中
			if (mMineUnLoadFragment == null) {
				mMineUnLoadFragment = new MineFragment();
				if (!isFinishing() && !mFragmentManager.isDestroyed()) {
					transaction.add(
							MResource.getViewIdByName(mContext, "fl_content"),
							mMineUnLoadFragment, TAG_MineFragment);
				}
			} else {
				if (!isFinishing() && !mFragmentManager.isDestroyed()) {
					transaction.show(mMineUnLoadFragment);
				}

			}
			mMineResBoo = true;
			statusColorStr = "35abbc";
			break;
		// Any index other than -1, 0 and 1 lands on the device tab, which is how the default
		// currentPage of 2 is served.
		default:
			if (mDeviceUnLoadFragment == null) {
				mDeviceUnLoadFragment = new DeviceFragment();
				if (!isFinishing() && !mFragmentManager.isDestroyed()) {
					transaction
							.add(MResource
									.getViewIdByName(mContext, "fl_content"),
									mDeviceUnLoadFragment, TAG_DeviceFragment);
				}
			} else {
				if (!isFinishing() && !mFragmentManager.isDestroyed()) {
					transaction.show(mDeviceUnLoadFragment);
				}

			}
			mDeviceResBoo = true;
			statusColorStr = "5ccad6";
			break;
		}
		try {
			// commitAllowingStateLoss lets the switch go through even after onSaveInstanceState,
			// though that change may not be restored later. If the commit still throws, the list
			// layout closes the activity, and neither layout updates home_page_index or the tab
			// bar.
			transaction.commitAllowingStateLoss();// 异步任务
		} catch (Exception e) {
			MLog.e("transaction.commitAllowingStateLoss-->", e.getMessage());
			if (!mStyleVimtag) {
				finish();
			}
			return;
		}

		// Only reached after a successful commit, so home_page_index always names a tab that was
		// actually committed.
		mApp.home_page_index = index;
		if (mStyleVimtag) {
			// Example for index 1: only mMineResBoo is true. The mine icon gets its pressed image
			// and text colour "#00a6ba", home and device get their normal images and "#404040",
			// and the status bar becomes "#35abbc".
			mHome.setImageDrawable(getResources().getDrawable(
					MResource.getDrawableIdByName(this,mHomeResBoo ? "vt_home_pressed"
							: "vt_home_normal")));
			mHomeText.setTextColor(Color.parseColor("#" + (mHomeResBoo ?  "00a6ba"
							: "404040")));
			mDevice.setImageDrawable(getResources().getDrawable(
					MResource
							.getDrawableIdByName(this,mDeviceResBoo? "vt_equipment_pressed"
									: "vt_equipment_normal")));
			mDeviceText.setTextColor(Color.parseColor("#" + (mDeviceResBoo ?  "00a6ba"
							: "404040")));

			mMine.setImageDrawable(getResources().getDrawable(
					MResource.getDrawableIdByName(this,mMineResBoo ? "vt_myself_pressed"
							: "vt_myself_normal")));
			mMineText.setTextColor(Color.parseColor("#" + (mMineResBoo ?  "00a6ba"
						: "404040")));
			 // From API 21 the window colours the status bar directly. On API 19 and 20 the colour
			 // is painted on statusBarView, which is removed from and re-added to the decor view
			 // on each call.
			 if(Build.VERSION.SDK_INT >= 21){
				   getWindow().setStatusBarColor(Color.parseColor("#"+statusColorStr));
			 }else if(Build.VERSION.SDK_INT >= 19){
					 ViewGroup decorView = (ViewGroup)
					 getWindow().getDecorView();
					 decorView.removeView(statusBarView);
					 if(statusBarView != null) {
					 statusBarView.setBackgroundColor(Color.parseColor("#"+statusColorStr));
					 }
					 decorView.addView(statusBarView);
			}
		}
	}

	private void clearSelection() {
		mHome.setImageDrawable(getResources().getDrawable(MResource.getDrawableIdByName(this, "vt_home_normal")));
		mDevice.setImageDrawable(getResources().getDrawable(MResource.getDrawableIdByName(this, "vt_equipment_normal")));
		mMine.setImageDrawable(getResources().getDrawable(MResource.getDrawableIdByName(this, "vt_myself_normal")));
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Fragments are created only when their tab is first opened, so tabs never opened are
		// skipped here.
		if (mHomeFragment != null) {
			transaction.hide(mHomeFragment);
		}
		if (mDeviceUnLoadFragment != null) {
			transaction.hide(mDeviceUnLoadFragment);
		}
		if (mMineUnLoadFragment != null) {
			transaction.hide(mMineUnLoadFragment);
		}
	}

	/**
	 * 恢复按钮的可用性
	 * 
	 * @param v
	 */
	private void setButton(View v) {
		if (currentButton != null && currentButton.getId() != v.getId()) {
			currentButton.setEnabled(true);
		}
		v.setEnabled(false); // 可用性设为false
		currentButton = v;
	}
	@Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through HomeFragment's static webView history. When there is no
        // history it launches the home screen, which sends the app to the background while this
        // activity stays alive. Back never reaches super.onKeyDown; other keys do.
        boolean ret;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            if (HomeFragment.webView != null && HomeFragment.webView.canGoBack()) {
                	HomeFragment.webView.goBack();
            }else {
            	Intent intent = new Intent(Intent.ACTION_MAIN);  
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
                intent.addCategory(Intent.CATEGORY_HOME);  
                startActivity(intent);
			}
            ret = false;
        } break;
        default:
           ret = super.onKeyDown(keyCode, event);
           break;
       }
        return ret;
     }
	@Override
	public Dialog onCreateDialog(int id) {
	    Dialog dialog;
		switch (id) {
		// Builds the menu for the entry at CloudDevlistFragment.getPosition(). The list depends on
		// status "Online" in any case, on whether dev.ver has both INFO and PLAY_BACK, on serial
		// login, and on type "ipc" or "box". Example: an online new-version ipc under username
		// login gets items_user_new_version, where position 0 opens manage, 1 info and 2 the
		// delete dialog.
		case DIALOG_ID_IPC: {
			final mcld_dev dev = mApp.mdevslist.get(CloudDevlistFragment.getPosition());
			CharSequence[] items_user_old_version = getResources()
					.getStringArray(
							MResource
									.getArrayIdByName(this, "old_version_by_username"));
			CharSequence[] items_user_new_version = getResources()
					.getStringArray(
							MResource
									.getArrayIdByName(this, "new_version_by_username"));
			CharSequence[] items_device_new_version = getResources()
					.getStringArray(
							MResource
									.getArrayIdByName(this, "new_version_by_device"));
			CharSequence[] items_device_old_version = getResources()
					.getStringArray(
							MResource
									.getArrayIdByName(this, "old_version_by_device"));
			CharSequence[] items_box = getResources().getStringArray(
					MResource.getArrayIdByName(this, "by_box"));
			CharSequence[] items_box_username = getResources().getStringArray(
					MResource.getArrayIdByName(this, "by_username_for_box"));

			LayoutInflater factory = LayoutInflater.from(this);

			View viewDialog = factory.inflate(
					MResource.getLayoutIdByName(this, "home_menu_list_layout"),
					null);
			McldListView listView = (McldListView) viewDialog
					.findViewById(MResource.getViewIdByName(this, "menu_list"));

			// The constant is on the left, so a null status counts as offline instead of throwing.
			if ("Online"
					.equalsIgnoreCase(dev.status)) {
				if (Utils.hasFunction(dev.ver, Function.INFO)
						&& Utils.hasFunction(dev.ver, Function.PLAY_BACK)) {

					// 在线，新版本
					if (mApp.isLoginBySerial) {// 序列号登录

						// No serial-login branch offers delete; only username logins can reach
						// DIALOG_ID_DELETE.
						if ("ipc"
								.equalsIgnoreCase(dev.type)) {

							// 在线的摄像头，序列号登录，新版本
							listView.setAdapter(new ArrayAdapter<CharSequence>(
									this,
									MResource.getLayoutIdByName(this,
											"menu_list_item"),
									items_device_new_version));
							listView.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									switch (position) {
									case 0:
										startMipcaActivityManage(dev);
										break;
									case 1:
										startMipcaActivityInfo(dev);
										break;

									default:
										break;
									}
									// Removing the dialog after every choice drops the cached
									// instance, so the next showDialog rebuilds the menu for
									// whatever device is selected then.
									removeDialog(DIALOG_ID_IPC);
								}
							});

						} else {// box

							listView.setAdapter(new ArrayAdapter<CharSequence>(
									this,
									MResource.getLayoutIdByName(this,
											"menu_list_item"), items_box));
							listView.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									switch (position) {
									case 0:
										startMipcaActivityManage(dev);

										break;
									default:
										break;
									}
									removeDialog(DIALOG_ID_IPC);
								}
							});

						}// box end

					} else {
						// 非序列号，在线，新版本
						if ("ipc"
								.equalsIgnoreCase(dev.type)) {
							// 用户名登录,在线的IPC
							listView.setAdapter(new ArrayAdapter<CharSequence>(
									this,
									MResource.getLayoutIdByName(this,
											"menu_list_item"),
									items_user_new_version));
							listView.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									switch (position) {
									case 0:
										startMipcaActivityManage(dev);

										break;
									case 1:
										startMipcaActivityInfo(dev);

										break;
									case 2:
										showDialog(DIALOG_ID_DELETE);
										break;
									default:
										break;
									}
									removeDialog(DIALOG_ID_IPC);
								}
							});

						} else {
							// 用户名登录，在线的box,新版本
							listView.setAdapter(new ArrayAdapter<CharSequence>(
									this,
									MResource.getLayoutIdByName(this,
											"menu_list_item"),
									items_box_username));

							listView.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									switch (position) {
									case 0:
										startMipcaActivityManage(dev);

										break;
									case 1:
										showDialog(DIALOG_ID_DELETE);

										break;

									default:
										break;
									}
									removeDialog(DIALOG_ID_IPC);
								}
							});

						}
					}

				} else {
					// 旧版本

					if (!mApp.isLoginBySerial
							&& !"box"
							.equalsIgnoreCase(dev.type)) {
						// 用户名登录,在线的IPC
						listView.setAdapter(new ArrayAdapter<CharSequence>(
								this, MResource.getLayoutIdByName(this,
										"menu_list_item"),
								items_user_old_version));

						// Old firmware: a username login with anything but a box gets manage and
						// delete, while a serial login or a box uses the device list in the else
						// branch.
						listView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								switch (position) {
								case 0:
									startMipcaActivityManage(dev);

									break;
								case 1:
									showDialog(DIALOG_ID_DELETE);

									break;

								default:
									break;
								}
								removeDialog(DIALOG_ID_IPC);
							}
						});

					} else {
						// 序列号登录或box，在线旧版本

						listView.setAdapter(new ArrayAdapter<CharSequence>(
								this, MResource.getLayoutIdByName(this,
										"menu_list_item"),
								items_device_old_version));

						listView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								switch (position) {
								case 0:
									startMipcaActivityManage(dev);

									break;
								case 1:

									break;

								default:
									break;
								}
								removeDialog(DIALOG_ID_IPC);
							}
						});

					}

				}

			} else {

				// Offline devices get the same menus whatever their firmware: a username login can
				// manage or delete, a serial login can only manage.
				if (!mApp.isLoginBySerial) {

					// 不在线，用户名，新旧版本

					listView.setAdapter(new ArrayAdapter<CharSequence>(
							this, MResource.getLayoutIdByName(this,
									"menu_list_item"),
							items_user_old_version));

					listView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							switch (position) {
							case 0:
								startMipcaActivityManage(dev);

								break;
							case 1:
								showDialog(DIALOG_ID_DELETE);
								break;
							default:
								break;
							}
							removeDialog(DIALOG_ID_IPC);
						}
					});

				} else {
					// 序列号，新旧版本的情况一样

					listView.setAdapter(new ArrayAdapter<CharSequence>(
							this, MResource.getLayoutIdByName(this,
									"menu_list_item"),
							items_device_old_version));

					listView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							switch (position) {
							case 0:
								startMipcaActivityManage(dev);

								break;
							default:
								break;
							}
							removeDialog(DIALOG_ID_IPC);
						}
					});

				}

			}
			// createCustomListDialog wraps the inflated list. Cancelling the dialog also removes
			// it, so it is rebuilt next time.
			dialog = createCustomListDialog(null, null, viewDialog);

			dialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(DIALOG_ID_IPC);
				}
			});
		}
			break;
		case DIALOG_ID_DELETE: {
			final mcld_dev dev = mApp.mdevslist.get(CloudDevlistFragment
					.getPosition());
			// The prompt names the device by its nickname when that is non-empty, otherwise by its
			// serial, and ends with "?".
			String iPromptInfo = getString(MResource.getStringIdByName(this, "mcs_delete_camera"))
					+ (dev.name != null && dev.name.length() > 0 ? dev.name
							: dev.sn) + "?";
			dialog = createConfirmDialog(id,
					MResource.getStringValueByName(this, "mcs_prompt"), iPromptInfo,
					MResource.getStringValueByName(this, "mcs_ok"), MResource.getStringValueByName(this, "mcs_cancel"),
					new OnConfirmDialogListener() {
						@Override
						public void positive(int id) {

							// The progress dialog is shown and ch_sn saved before dev_del is sent,
							// so that when the reply comes the handler can close the dialog and
							// find the serial.
							displayProgressDialog();
							mcld_ctx_dev_del ctx_dev_del = new mcld_ctx_dev_del();
							ctx_dev_del.sn = dev.sn;
							ch_sn = dev.sn;
							ctx_dev_del.handler = mAgentDelDevHandler;
							mApp.mAgent.dev_del(ctx_dev_del);
							removeDialog(DIALOG_ID_DELETE);
						}

						@Override
						public void negative(int id) {
							removeDialog(DIALOG_ID_DELETE);
						}
					});
		}
			break;
		case DIALOG_ID_MOD_SUB_DEVICE:
			// 弹出子设备密码错误的提示框 弹出子设备密码输入的提示框
			final mcld_dev dev = mApp.mdevslist.get(CloudDevlistFragment
					.getPosition());
			final StringBuffer sb = new StringBuffer();
			builder = new AlertDialog.Builder(this);
			LayoutInflater factory = LayoutInflater.from(this);
			final View viewDialog = factory.inflate(
					MResource.getLayoutIdByName(this, "dialog_subdevice"),
					null);
			mAddSerialNumber = dev.sn;// 获取子设备的ID号

			TextView mTextViewSerial = (TextView) viewDialog
					.findViewById(MResource.getViewIdByName(this, "text_serial"));

			sb.append(getString(MResource.getStringIdByName(this, "mcs_device_id"))).append(" : ")
					.append(mAddSerialNumber);
			if (dev.name != null && dev.name.length() != 0) {
				sb.append("\n").append("\n")
						.append(getString(MResource.getStringIdByName(this, "mcs_nick")))
						.append(" : ").append(dev.name);
			}
			mTextViewSerial.setText(sb.toString());

			dialog = createCustomViewDialog(
					MResource.getStringValueByName(this, "mcs_password_expired"), viewDialog,
					MResource.getStringValueByName(this, "mcs_ok"), MResource.getStringValueByName(this, "mcs_cancel"),
					new OnConfirmDialogListener() {
						@Override
						public void positive(int id) {
							// 读取输入的子设备密码
							EditText editTextPass = (EditText) viewDialog
									.findViewById(MResource.getViewIdByName(mContext,"edit_pass"));

							// An empty entry sends nothing and skips removeDialog. Otherwise the
							// keyboard is hidden, a progress dialog appears, and dev_add is sent
							// with the new password and mAgentAddHandler as the reply target.
							mInvalidAddPassword = editTextPass.getText()
									.toString();
							if (mInvalidAddPassword.length() != 0) {
								HideSoftKeyBoard(FragmentManageActivity.this);
								displayProgressDialog();
								mcld_ctx_dev_add ctx_dev_add = new mcld_ctx_dev_add();
								ctx_dev_add.sn = mAddSerialNumber;
								ctx_dev_add.passwd = mInvalidAddPassword;
								ctx_dev_add.handler = mAgentAddHandler;
								mApp.mAgent.dev_add(ctx_dev_add);
								removeDialog(DIALOG_ID_MOD_SUB_DEVICE);
							}

						}

						@Override
						public void negative(int id) {
							removeDialog(DIALOG_ID_MOD_SUB_DEVICE);
						}

					});

			break;
		default:
			// Other ids fall through to the base class.
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	/**
	 * Logs and returns on a null device; otherwise opens the manage screen with the serial and
	 * status as extras.
	 */
	private void startMipcaActivityManage(mcld_dev dev) {
		if (dev == null)
			MLog.e("device is null");
		else 
			startActivity(createIntent(McldActivityManage.class)
					.putExtra("SerialNumber", dev.sn)
					.putExtra("status", dev.status));
	}
	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, the activities above it
	 * are closed instead of a new copy being stacked on top.
	 */
	public Intent createIntent(Class<?> cls) {
		return new Intent().setClass(mContext, cls)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
	private void refreshDeviceList() {
		mApp.mDevListForceRefresh = true;
		EventBus.getDefault().post(new SubEvent(),"onRefreshView");
		
	}

	public void setHandler(Handler mHandler) {
	}

	/**
	 * A box opens the box info screen. A camera in the tabbed layout opens the box video screen
	 * when spv_version is "1" and the history screen otherwise. In the list layout a camera opens
	 * the tab video screen, which receives spv_version as "spv".
	 */
	private void startMipcaActivityInfo(mcld_dev dev) {
		if ("box"
				.equalsIgnoreCase(dev.type))
		{
			startActivity(createIntent(McldActivityBoxInfo.class)
					.putExtra("SerialNumber", dev.sn)
					.putExtra("FirmwareVersion", dev.ver));

		}
		else
		{
			if (mStyleVimtag) {
				if ("1".equals(dev.spv_version)) {
					startActivity(createIntent(McldActivityBoxVideo.class)
							.putExtra("SerialNumber", dev.sn)
							.putExtra("FirmwareVersion", dev.ver)
							.putExtra("type", dev.type));
				}else{
					startActivity(createIntent(McldActivityHistory.class)
							.putExtra("SerialNumber", dev.sn)
							.putExtra("FirmwareVersion", dev.ver));
				}
			}else {
				startActivity(createIntent(McldActivityTabVideo.class)
						.putExtra("SerialNumber", dev.sn)
						.putExtra("FirmwareVersion", dev.ver)
						.putExtra("spv", dev.spv_version));

			}
		}
	}
	/**
	 * 
	 * @param activity
	 *            隐藏当前焦点所在的软键盘
	 */
	public void HideSoftKeyBoard(Activity activity) {
		// The window token comes from the given activity's focused view, and 2 is
		// InputMethodManager.HIDE_NOT_ALWAYS. Nothing happens when no view has focus.
		if (activity.getCurrentFocus() != null
				&& activity.getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(activity.getCurrentFocus()
							.getWindowToken(), 2);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops the subscribers from running on a destroyed activity. The
		// fragment fields are then dropped, so this instance no longer holds them.
		EventBus.getDefault().unregister(this);
		MLog.e("fragmentmanageActivity is destroyedview");
		mHomeFragment=null;
		mDeviceUnLoadFragment=null;
		mMineUnLoadFragment=null;
		cloudDevlistFragment=null;
		super.onDestroy();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A changed user password triggers the cleanup once: the flag is reset before recycle, so
		// a later resume does not repeat it.
		if (mApp.mIsUserPwdModified) {
			mApp.mIsUserPwdModified = false;
			recycle();
			if(mStyleVimtag){
				mRelativeLayoutHome.setVisibility(View.GONE);
			}
		}
		// Refreshes the FAQ panel's visibility on every resume, the same way an "isShowProduct"
		// event does.
		showProduct(null);
		// The notice opens once per login. It needs a non-empty NOTIFICATION_URL and isNoticeShow
		// false, and it sets isNoticeShow immediately.
		if (!mApp.NOTIFICATION_URL.equals("") && !mApp.isNoticeShow) {
			createNotificationDialog();
			mApp.isNoticeShow = true;
		}
	}

	/**
	 * Callback from MineFragment. For position 0 it takes page 0 from the device tab's ViewPager
	 * adapter, casts it to CloudDevlistFragment and makes it show its list; every position then
	 * runs recycle. This path needs mDeviceUnLoadFragment, so the device tab must have been
	 * created first.
	 */
	@Override
	public void onArticleSelected(int position) {
		if (position == 0) {
		 	ViewPager viewPager =mDeviceUnLoadFragment.getvPager();
			 CloudDevlistFragment df =
			 (CloudDevlistFragment)viewPager.getAdapter().instantiateItem(viewPager,
			 0);
			 df.displayDevlist(); // 顶部设备列表条正常显示

		}
			recycle();
	}

	/**
	 * Shared cleanup for a password change, logout and MineFragment. It closes the progress
	 * dialog, empties McldCallGetPic's thread pool, posts "exit_handle_dev", and cancels
	 * notification id 4 when getNotification has set notificationManager.
	 */
	public void recycle() {

		dismissProgressDialog();

		McldCallGetPic.clearThreadPool();
		if (mStyleVimtag) {
			mDeviceUnLoadFragment.getvPager();
		}
		EventBus.getDefault().post(new SubEvent(),"exit_handle_dev");
		if (notificationManager != null) {
			notificationManager.cancel(4);
		}
	}

	/**
	 * Builds an auto-cancel notification with the app icon and the current time but does not post
	 * it. As a side effect it stores the NotificationManager that recycle later uses to cancel id
	 * 4.
	 */
	public Notification getNotification()
	{
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		final Notification notification = new Notification();

		int icon = MResource.getMipmapIdByName(mContext, "icon");
		notification.icon = icon;
		long when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		notification.icon = icon;
		notification.when = when;

		return notification;

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under "neo", the key onCreate reads back.
		outState.putInt("neo",currentPage);
		super.onSaveInstanceState(outState);
		MLog.i("neo", "onSaveInstanceState");
	}
	
	@Subscriber(tag = "isShowProduct")
	private void showProduct(SubEvent event){
		// Only the tabbed layout of a logged-in user changes the FAQ panel: a stored pd_faq of
		// "true" shows it, and any other string hides it. When logged out, the panel is left as it
		// is.
		if (mApp.isLogin) {
			if (mStyleVimtag) {
				if(((String)SharedPrefsUtils.getParam(mContext, "pd_faq")).equals(
						"true")){
					mRelativeLayoutHome.setVisibility(View.VISIBLE);
				}else{
					mRelativeLayoutHome.setVisibility(View.GONE);						
				}
			}
		}
	}

	/**
	 * Also receives the "exit_handle" event that exitLoginRecycle posts, so logging out from here
	 * runs this cleanup as well.
	 */
	@Subscriber(tag = "exit_handle")
	private void exitAppRecycle(SubEvent event) {
		if(mStyleVimtag){
			 mRelativeLayoutHome.setVisibility(View.GONE);
		}
		recycle();
		
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Empties McldCallGetPic's thread pool each time the activity leaves the screen.
		McldCallGetPic.clearThreadPool();
	}

	
	@Override
	public void onClick(View view) {
		// In the tabbed layout the popup button opens the options screen instead of the menu.
		if (view == mImageButtonPopup) {
			if(mStyleVimtag){
				startActivityForResult(createIntent(McldActivityOption.class),ACTIVITY_OPTION_CODE);
			}else{
				String strSelect = null;
				// Maps the saved stream profile to the label to tick: "720p" to high, "d1" and
				// "auto" to standard, "cif" to fluent. Any other value ticks nothing.
				mProfileToken = (String) mApp.GetParam("profile_token");
				if (mProfileToken.equals("720p")) {
					strSelect = getString(MResource
							.getStringIdByName(this, "mcs_high_clear"));
				}
				if (mProfileToken.equals("d1")) {
					strSelect = getString(MResource
							.getStringIdByName(this, "mcs_standard_clear"));
				}
				if (mProfileToken.equals("cif")) {// 流畅
					strSelect = getString(MResource
							.getStringIdByName(this, "mcs_fluent_clear"));
				}
				if (mProfileToken.equals("auto")) {
					strSelect = getString(MResource
							.getStringIdByName(this, "mcs_standard_clear"));
				}

				// Marks go on a copy, so items keeps the plain labels that onPopupWindowItemClick
				// compares against. Only the five quality labels get a prefix. Example: with
				// "cif", the fluent entry gets "  √ " in front, the other quality entries get four
				// spaces to stay aligned, and settings or exit are unchanged.
				String[] mCopyArray = new String[items.length];
				System.arraycopy(items, 0, mCopyArray, 0, items.length);

				for (int i = 0; i < items.length; i++) {
					if (items[i]
							.equalsIgnoreCase(getString(MResource
									.getStringIdByName(this, "mcs_super_clear"))) || 
							(items[i].equalsIgnoreCase(getString(MResource
									.getStringIdByName(this, "mcs_high_clear")))
									|| items[i].equalsIgnoreCase(getString(MResource
											.getStringIdByName(this, "mcs_standard_clear"))) 
											|| items[i].equalsIgnoreCase(getString(MResource
													.getStringIdByName(this, "mcs_fluent_clear"))) 
													|| items[i].equalsIgnoreCase(getString(MResource
															.getStringIdByName(this, "mcs_auto")))))
					{
						if (items[i].equalsIgnoreCase(strSelect)) {
							mCopyArray[i] = "  √ " + mCopyArray[i];
						} else {
							mCopyArray[i] = "    " + mCopyArray[i];
						}
					}
				}

				mtitlePopupWindow.changeData(Arrays.asList(mCopyArray));
				mtitlePopupWindow.showAsDropDown(view);
			}			
		} else if (view == mAddDevice) {
			// The add button starts the capture wizard only when the resource mcs_enable_wizard is
			// "true"; otherwise the tap does nothing.
			if(MResource.getStringValueByName(this, "mcs_enable_wizard", "false").equals("true"))
			{
				startActivity(createIntent(McldActivityCapture.class)
						.putExtra("adddev", true));				
			}
		}

	}

	@Override
	public void onPopupWindowItemClick(int position) {
		// position indexes items, which has the same order as the marked copy on screen, so
		// matching by label works whether or not a tick was added.
		String tag = items[position];
				if (tag.equalsIgnoreCase(getString(MResource
						.getStringIdByName(this, "mcs_settings")))) {
					int requestCode = 7;
					startActivityForResult(
							createIntent(McldActivityOption.class),
							requestCode);
				} else if (tag.equalsIgnoreCase(getString(MResource
						.getStringIdByName(this, "mcs_user_admin_password")))) {
					startActivity(createIntent(McldActivityModiyUserPwd.class));
				} else if (tag.equalsIgnoreCase(getString(MResource
						.getStringIdByName(this, "mcs_add_device")))) {
						if(MResource.getStringValueByName(this, "mcs_enable_wizard", "false").equals("true"))
						{
							startActivity(createIntent(McldActivityCapture.class)
									.putExtra("adddev", true));				
						}
				} else {
				// The my-folder test is a separate if, and no label in the chain below equals it,
				// so that chain does nothing for it.
				if (tag.equalsIgnoreCase(getString(MResource
						.getStringIdByName(this, "mcs_my_folder")))) {
					Intent intent = new Intent(this, McldActivityMyLocalDownload.class);
					startActivity(intent);
				}
				if (tag.equalsIgnoreCase(getString(MResource
						.getStringIdByName(this, "mcs_user_guest_password")))) {
					startActivity(createIntent(McldActivityGuestPwd.class)
							.putExtra("TYPE", 0));

				} else if (tag.equalsIgnoreCase(getString(MResource
						.getStringIdByName(this, "mcs_exit")))) {
					// Exit asks for confirmation first, and positive handles the yes. Clearing
					// isNoticeShow lets the notice show again after the next login.
					confirm();
					mApp.isNoticeShow = false;
				} else if (getNumCores()>1 && tag
						.equalsIgnoreCase(getString(MResource
								.getStringIdByName(this, "mcs_high_clear")))) {
					// High clear is taken only with more than one core, which is always the case
					// here because getNumCores returns 4.
					mApp.SetParam("profile_token", "720p");
				} else if (tag.equalsIgnoreCase(getString(MResource
						.getStringIdByName(this, "mcs_standard_clear")))) {
					mApp.SetParam("profile_token", "d1");
				} else if (tag.equalsIgnoreCase(getString(MResource
						.getStringIdByName(this, "mcs_fluent_clear")))) {
					mApp.SetParam("profile_token", "cif");
				} else if (tag.equalsIgnoreCase(getString(MResource
						.getStringIdByName(this, "mcs_auto")))) {
					// Auto is stored as "d1", the same as standard, which is why both tick the
					// standard label in onClick.
					mApp.SetParam("profile_token", "d1");
				} 
			}
	}

	/**
	 * Passes this activity as listener, so the answer returns through positive or negative with
	 * CONFIRM_EXIT.
	 */
	public void confirm() {
		createConfirmDialog(CONFIRM_EXIT, getString(MResource
				.getStringIdByName(this, "mcs_prompt_exit")), this);
	}

	@Override
	public void positive(int id) {
		switch (id) {
		case CONFIRM_EXIT:
			exitLoginRecycle(null);
			break;
		// Uses the serial last saved by the sub-device password dialog.
		case MOTIFY_PASSWORD:
			startActivity(createIntent(
					McldActivityModifyIpcPwd.class).putExtra(
					"SerialNumber", mAddSerialNumber));
			break;
		}
	}

	@Override
	public void negative(int id) {
	}

	/**
	 * Logout, reached from the exit confirmation or an "exitLoginRecycle" event. It clears the
	 * login flags and the device list, disables auto login and posts "exit_handle" so subscribers,
	 * exitAppRecycle among them, clean up. Then isSkipApp exits the whole app, the list layout
	 * returns to the sign-in screen and finishes, and the tabbed layout stays open.
	 */
	@Subscriber(tag = "exitLoginRecycle")
	public void exitLoginRecycle(SubEvent event) {

		mApp.mExitAppManual = true;
		mApp.isLogin = false;
		mApp.isLoginBySerial = false;
		mApp.mDisableAutoLogin = true;
		mApp.SetParam("manual", true);
		mApp.isEnterFirstTime = true;
		mApp.NOTIFICATION_URL = "";
		mApp.mdevslist.clear();
		EventBus.getDefault().post(new SubEvent(),"exit_handle");

		if (mApp.isSkipApp) {
			ExitAppUtils.getInstance().exit();
		} else if (!mStyleVimtag) {
			Intent intent = new Intent();
			intent.setClass(this, McldActivitySignIn.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();	
		} 
		
	}
	
	/**
	 * The evaluation view and its three buttons are set up first. The dialog shows only when both
	 * develop options are yes, the layout is tabbed, have_condition_to_remind is true, a network
	 * is available and flag_ticket is 1. Rate opens the store page, feedback opens
	 * McldActivityUserFeedback, and each button then calls dismissProgressDialog.
	 */
	private void aboutUserEvaluateFeedback() {
		View view = getLayoutInflater().inflate(MResource.getLayoutIdByName(this, "user_evaluation_list"), null);
		mHighOpinion = (Button) view.findViewById(MResource.getViewIdByName(this, "high_opinion"));
		mFeedback = (Button) view.findViewById(MResource.getViewIdByName(this, "feedback"));
		mCancel = (Button) view.findViewById(MResource.getViewIdByName(this, "cancel"));
		final String packageName = getPackageName();
		final Intent intent = new Intent(this, McldActivityUserFeedback.class);
		mHighOpinion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				scoreSoftware(packageName);
				dismissProgressDialog();
			}
		});

		mFeedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(intent);
				dismissProgressDialog();
			}
		});

		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissProgressDialog();
			}
		});

		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (DevelopOptionSingleton.getInstance().mAssignmentSign == Mboolean.yes
				&& DevelopOptionSingleton.getInstance().mUserFeedbackSwitch == Mboolean.yes
				&& mStyleVimtag
				&& (Boolean) SharedPrefsUtils.getParam(this,
						"have_condition_to_remind")
				&& networkInfo != null && networkInfo.isAvailable()
				&& (Integer) SharedPrefsUtils.getParam(this, "flag_ticket") == 1) {
			createEvaluationDialog(MResource.getStringValueByName(this, "mcs_feedback"), MResource.getStringValueByName(this, "mcs_feedback_des"), view);
			// After the dialog is shown, the reminder time is recorded and its condition cleared,
			// so it does not return until have_condition_to_remind is set true again. The twelve
			// usage counters, a success and a fail count for six actions, restart at 0.
			initRemindConditionParam();
			initUserBehaviorStatisticParam();

		}

	}
	
	private void scoreSoftware(String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + packageName));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showLongToast("Couldn't launch the market");
		}
	}
	
	 private void initRemindConditionParam(){
	     	Date date = new Date();
	     	Long time = date.getTime();
	     	SharedPrefsUtils.setParam(this, "remind_time", time); 
	     	SharedPrefsUtils.setParam(this, "already_remind", true);
	     	SharedPrefsUtils.setParam(this, "have_condition_to_remind", false);
	     	
	     }  
	 
	 private void initUserBehaviorStatisticParam(){
	     	SharedPrefsUtils.setParam(this, "login_succ_time", 0.0f);
	     	SharedPrefsUtils.setParam(this, "login_fail_time", 0.0f);
	     	SharedPrefsUtils.setParam(this, "devlist_refresh_succ_time", 0.0f);
	     	SharedPrefsUtils.setParam(this, "devlist_refresh_fail_time", 0.0f);
	     	SharedPrefsUtils.setParam(this, "play_succ_time", 0.0f);
	     	SharedPrefsUtils.setParam(this, "play_fail_time", 0.0f);
	     	SharedPrefsUtils.setParam(this, "snaps_succ_time", 0.0f);
	     	SharedPrefsUtils.setParam(this, "snaps_fail_time", 0.0f);
	     	SharedPrefsUtils.setParam(this, "replay_succ_time", 0.0f);
	     	SharedPrefsUtils.setParam(this, "replay_fail_time", 0.0f);
	     	SharedPrefsUtils.setParam(this, "dev_add_succ_time", 0.0f);
	     	SharedPrefsUtils.setParam(this, "dev_add_fail_time", 0.0f);
	     }
	 
	/**
	 * Sends the manufacturer, model, SDK level, package name, app version and the whole saved MLog
	 * text through mApp.mAgent.send_msg, addressed to "ccm" with type "ccms_log_req". The reply
	 * goes to ackUploadLogHandler. The payload uses unquoted keys and single-quoted values, so it
	 * is a JavaScript-style object literal rather than strict JSON.
	 */
	public void uploadLog() {
		String mLog;
		// This local mApp shadows the field of the same name.
		McldApp mApp = (McldApp) getApplicationContext();
		PackageManager mPackageManager = getPackageManager();
		PackageInfo mPackageInfo = null;
		try {
			mPackageInfo = mPackageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String uri = "log.vendor.example";
		mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
		ctx_send_msg.host = uri;
		ctx_send_msg.to = "ccm";
		ctx_send_msg.msg_type = "ccms_log_req";
		mLog = MLog.getSaveAllLog();
		ctx_send_msg.msg_json = "{p:[{n:'mfc',v:'" + Build.MANUFACTURER + "'},"
				+ "{n:'model',v:'" + Build.MODEL + "'},"
				+ "{n:'os',v:'" + Build.VERSION.SDK_INT + "'},"
				+ "{n:'package',v:'"
				+ mPackageInfo.packageName
				+ "'},"
				+ "{n:'app_ver',v:'"
				+ mPackageInfo.versionName
				+ "'},"
				+ "{n:'app_output_Mlog',v:'" + (mLog) + "'}]}";
		ctx_send_msg.handler = ackUploadLogHandler;
		mApp.mAgent.send_msg(ctx_send_msg);
		MLog.e("LOG SUBMIT JSON1-->" + ctx_send_msg.msg_json);

	}
	
	public Handler ackUploadLogHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	};

}
