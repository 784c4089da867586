/*
 * Abstract base for the app's activities. It registers each instance with ExitAppUtils and reads
 * two style flags from string resources. Progress dialogs, toasts and confirm dialogs go through
 * DialogUtil and AppMsg when mStyleVimtag is true, and through the platform ProgressDialog,
 * AlertDialog and Toast otherwise. Requests are tracked through the static mCurrentRequestCtx and
 * mRequestId: cancelling a progress dialog sends req_cancel and records the id in
 * mCancelledReqList, and AgentHandler drops messages while that id is still current or while the
 * activity is paused. Most UI helpers only log once isFinishing() is true.
 */
package com.fenletro.cloud.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.listener.OnSingleDialogListener;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog;
import com.fenletro.cloud.utils.DialogUtil;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.cloud.utils.ExitAppUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class McldActivity extends Activity {
	/**********************************************************************************************/
	/**************************************** 变   量 *********************************************/
	/**********************************************************************************************/
	public static mcld_ctx	mCurrentRequestCtx;
	/**
	 * Id of the request whose reply AgentHandler expects, with 0 meaning unset. It is static like
	 * mCurrentRequestCtx, so the last activity to set it decides the filtering for all of them.
	 */
	public static long		mRequestId;

	/**
	 * Ids cancelled through a progress dialog. It is created in onCreate and cleared in onPause,
	 * so a cancellation filters replies only while the activity stays in the foreground.
	 */
	public List<Long>		mCancelledReqList	= null;
	/**
	 * Set in onPause and reset in onResume. AgentHandler discards every message that arrives while
	 * it is true, and such messages are not kept for later.
	 */
	boolean					mIsPause;

	/**
	 * Simple name of the concrete subclass, used as the tag for the lifecycle log lines.
	 */
	public String			mClassName			= getClass().getSimpleName();
	public McldApp			mApp				= null;

	/**
	 * In the mStyleVimtag style showToastCustom maps these flags to the LENGTH_* milliseconds
	 * below; any other flag value falls through to LENGTH_LONG_MAX.
	 */
	public static final int	FLAG_MSG_LENGTH_SHORT	= 0;
	/** FLAG_MSG_LENGTH_LONG Message显示时长 */
	public static final int	FLAG_MSG_LENGTH_LONG	= 1;
	public static final int	FLAG_MSG_LENGTH_LONG_MAX	= 2;
	private static final int LENGTH_SHORT = 3000;
	private static final int LENGTH_LONG = 5000;
	/**
	 * Passed as the AppMsg duration; Integer.MAX_VALUE milliseconds is about 24.8 days.
	 */
	private static final int LENGTH_LONG_MAX = Integer.MAX_VALUE;
	
	private boolean			mEnableEmail		= false;
	/** 屏幕分辨率 */
	public DisplayMetrics	mDisplayMetrics;
	/**
	 * Only created on API 19 and 20, where initStatus paints its own status bar background;
	 * isShowStaus re-adds or removes it.
	 */
	public View statusBarView;
	public String			mVersionName;

	/**
	 * System-style progress dialog; null when none is open.
	 */
	public ProgressDialog	mProgressDialog		= null;

	public NotificationManager notificationManager;
	public Notification notification;
	/**
	 * Custom-style dialog holder shared by the progress, confirm, alert and custom dialogs, so
	 * only the most recent one is tracked.
	 */
	public DialogUtil dialogUtil;
	
	/**
	 * Read from the mcs_style_vimtag string resource in onCreate. It selects the DialogUtil and
	 * AppMsg UI and the colored status bar throughout this class.
	 */
	public boolean mStyleVimtag=false;
	public Boolean mStyleLux = false;
	

	public boolean	isTopStart = true;
	/**
	 * Static, so it holds the most recent AppMsg from any activity; dismissToast and the back
	 * button cancel whichever one it holds.
	 */
	public static AppMsg appMsg;
	/** 设置状态栏颜色 */
	public void initStatus(){
		// On API 21 and up the window paints the status bar itself, so translucency is cleared and
		// the color is set directly. On API 19 and 20 only translucency exists, so a colored View
		// of status-bar height is added instead. Below API 19 nothing changes.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				if(mStyleVimtag){
					getWindow().setStatusBarColor(Color.parseColor("#00a6ba"));
				}else{
					getWindow().setStatusBarColor(Color.parseColor("#404F53"));
				}
				
		}else if (android.os.Build.VERSION.SDK_INT >= 19) { //19 OR KITKAT
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//添加Flag把状态栏设为透明  
			statusBarView = new View(this);  
			// Looks up the platform dimen status_bar_height by name because it has no public
			// resource id; the view gets exactly that height at full width.
			int statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));  
			LinearLayout.LayoutParams statusBarViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);  
			statusBarView.setLayoutParams(statusBarViewLayoutParams);  
			if(mStyleVimtag){
				statusBarView.setBackgroundColor(Color.parseColor("#00a6ba")); 
			}else{
				statusBarView.setBackgroundColor(Color.parseColor("#404F53")); 
			}
			ViewGroup mContentView = (ViewGroup) getWindow().getDecorView(); //获取根容器布局  
			// Added as a child of the decor view, which is why isShowStaus can later remove it and
			// add it again.
			mContentView.addView(statusBarView);  
		}
	}
	public void isShowStaus(boolean isShow){
		// Has an effect only in the mStyleVimtag style. Showing needs both isShow and portrait
		// orientation, so in landscape the bar background is hidden even when isShow is true.
		if(mStyleVimtag){	
			if(isShow && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					
				if (android.os.Build.VERSION.SDK_INT >= 21) {
					  getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				}else if (android.os.Build.VERSION.SDK_INT >= 19) { //19 OR KITKAT
					if(statusBarView!=null){
						ViewGroup mContentView = (ViewGroup) getWindow().getDecorView(); //获取根容器布局  
						// Removing first keeps addView from throwing IllegalStateException when
						// the view already has this parent, and it puts the view last in the child
						// order.
						mContentView.removeView(statusBarView);
						mContentView.addView(statusBarView);  
					}
				}
			}else{
				if (android.os.Build.VERSION.SDK_INT >= 21) {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				}else if (android.os.Build.VERSION.SDK_INT >= 19) { //19 OR KITKAT
					if(statusBarView!=null){
						ViewGroup mContentView = (ViewGroup) getWindow().getDecorView(); //获取根容器布局  
						mContentView.removeView(statusBarView);
					}
				}
			}
		}
	}


	/**********************************************************************************************/
	/*************************************** 生命周期 *********************************************/
	/**********************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MLog.i(mClassName, "onCreate");
		super.onCreate(savedInstanceState);
		ExitAppUtils.getInstance().addActivity(this);
		// The cast requires the application class to be McldApp; its mAgent is what the cancel
		// listeners call.
		mApp = (McldApp) getApplicationContext();
		// Only the exact text "true" turns a style on; any other value, including the "false"
		// default argument, leaves it off.
		mStyleVimtag = "true".equals(MResource.getStringValueByName(this, "mcs_style_vimtag", "false"));
		mStyleLux = "true".equals(MResource.getStringValueByName(this, "mcs_style_luxcam", "false"));
				
		mCancelledReqList = new ArrayList<Long>();
		mDisplayMetrics = getDisplayMetrics();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


		// When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT the activity finishes at once and
		// skips init and initStatus, so notificationManager, notification and mVersionName stay
		// null.
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
	          finish();
	    } else {
	          init();
			if(mStyleVimtag){		
				initStatus();	
			}	
		}

	}

	
	
	@Override
	public void onStart() {
		MLog.i(mClassName, "onStart");
		super.onStart();
		// The first child of android.R.id.content is the layout set by the subclass. It is null
		// when no layout has been set, and then nothing changes.
		ViewGroup rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
		if (rootView != null) {
			// On API 21 and up the layout is not padded for the system bars. On exactly API 19 it
			// is padded below the translucent status bar, and API 20 is left as it is.
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				 rootView.setFitsSystemWindows(false);
			} else if (android.os.Build.VERSION.SDK_INT == 19) {
				rootView.setFitsSystemWindows(true);
			} 
		}
	}

	@Override
	public void onResume() {
		MLog.i(mClassName, "onResume");
		super.onResume();
		mIsPause = false;
	}

	@Override
	public void onPause() {
		MLog.i(mClassName, "onPause");
		super.onPause();
		mIsPause = true;

		if (mCancelledReqList != null) {
			// Clearing here means a cancelled request is filtered only until the activity pauses;
			// after resuming, a reply matching mRequestId is handled again.
			mCancelledReqList.clear();
		}
		
	}

	@Override
	public void onStop() {
		MLog.i(mClassName, "onStop");
		super.onStop();
		isTopStart = true;
	}

	@Override
	public void onDestroy() {
		MLog.i(mClassName, "onDestroy");
		// Both helpers act only when isFinishing() is false, as when the activity is destroyed for
		// a configuration change.
		dismissProgressDialog();
		dismissToast();
		// Unregisters from ExitAppUtils, pairing with addActivity in onCreate.
		ExitAppUtils.getInstance().delActivity(this);
		super.onDestroy();
		isTopStart = false;
	}

	/**********************************************************************************************/
	/************************************** 请 求 / 回 调 ******************************************/
	/**********************************************************************************************/
	public void setCurrentRequest(mcld_ctx ctx) {
		// Stored globally so the next cancel of a progress dialog, from any activity, sends
		// req_cancel for this context.
		mCurrentRequestCtx = ctx;
		// A cancelled id stays current, so its late reply is dropped, until the next request.
		if (mCancelledReqList != null && mCancelledReqList.contains(mRequestId)) {
			mRequestId = 0;
		}
	}

	public void setRequestId(long requestId) {
		// Callers set this to the id of the request just sent; AgentHandler compares every message
		// against it.
		mRequestId = requestId;
	}

	/**
	 * Inner class, so it reads the enclosing activity's mIsPause and mCancelledReqList. Subclasses
	 * override handleMsg, which runs only when the activity is not paused and mRequestId is not in
	 * the cancelled list. The check uses the current mRequestId, not an id carried by the message.
	 */
	public class AgentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mIsPause) {
				return;
			}

			// Example: after request 7 is cancelled the list is [7], and every message is dropped
			// while mRequestId is still 7; after setRequestId(8) messages pass again.
			for (Long reqId : mCancelledReqList) {
				if (reqId == mRequestId) {
					return;
				}
			}

			handleMsg(msg);
		}

		/**
		 * Empty default; subclasses override it to handle messages that pass the filters above.
		 */
		public void handleMsg(Message msg) {

		}
	}

	/**********************************************************************************************/
	/*************************************** 对 话 框 *********************************************/
	/**********************************************************************************************/
	public void displayProgressDialog() {
		// The overloads without a message resolve a string resource by name, and all of them end
		// in the three-argument version with isCancelable true.
		displayProgressDialog(false);
	}

	public void displayProgressDialog(boolean isCancel) {
		displayProgressDialog(getString(MResource.getStringIdByName(this, "mcs_request_send")), isCancel);
	}

	public void displayLoginProgressDialog() {
		displayLoginProgressDialog(false);
	}
	public void displayLoadingDialog() {
		displayLoadingDialog(false);
	}
	public void displayLoadingDialog(boolean isCancel) {
		displayProgressDialog(getString(MResource.getStringIdByName(this, "mcs_loading")), isCancel);
	}
	public void displayLoginProgressDialog(boolean isCancel) {
		displayProgressDialog(getString(MResource.getStringIdByName(this, "mcs_sign_ining")), isCancel);
	}

	public void displayProgressDialog(String message) {
		displayProgressDialog(message, false);
	}

	public void displayProgressDialog(String message, boolean isCancel) {
		this.displayProgressDialog(message, isCancel, true);
	}

	public void displayProgressDialog(String message, boolean isCancel, boolean isCancelable) {
		// isCancel controls closing by a touch outside and isCancelable controls the back key; a
		// cancel listener is attached when either is true.
		if(isFinishing()){
			MLog.e("The current Activity no start_top or destroyed");
		}else{
			// Dismissing first also resets dialogUtil in the custom style and mProgressDialog in
			// the system style, so a fresh dialog is built with the flags given here.
			dismissProgressDialog();
			if(mStyleVimtag){
				if(dialogUtil==null){
					dialogUtil=new DialogUtil(this);

					dialogUtil.displayProgressDialog(message);
					dialogUtil.getAlertDialog().setCanceledOnTouchOutside(isCancel);
					dialogUtil.getAlertDialog().setCancelable(isCancelable);

					if (isCancel || isCancelable) {
						// Example: with mRequestId 0 and a current context whose id is 42,
						// req_cancel is sent, 42 is added to the cancelled list and the dialog
						// closes.
						dialogUtil.getAlertDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								
								/**当点击取消按钮时 发送request_cancle 服务 端才能够取消当前操作*/
								mApp.mAgent.req_cancel(mCurrentRequestCtx);

								/**服务端执行登录时, 客户端点击取消按钮实际处理*/
								if (mRequestId == 0 && mCurrentRequestCtx != null) {
									mRequestId = mCurrentRequestCtx.getId();
								}

								/**记录当前取消请求Id*/
								if (mRequestId != 0) {
									mCancelledReqList.add(mRequestId);
								}
								
								dismissProgressDialog();
							}
						});
					}
				}else{
					dialogUtil.displayProgressDialog(message);
				}
			}else{
				if (mProgressDialog == null) {
					// ProgressDialog.show displays the dialog at once; the true argument makes it
					// indeterminate, a spinner with no progress value.
					mProgressDialog = ProgressDialog.show(this, null, message, true);
					mProgressDialog.setCanceledOnTouchOutside(isCancel);
					mProgressDialog.setCancelable(isCancelable);

					if (isCancel || isCancelable) {
						// Same steps as the custom-style listener. Cancelling already closes a
						// platform dialog, so mProgressDialog keeps its reference until the next
						// dismissProgressDialog.
						mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {

								/**当点击取消按钮时 发送request_cancle 服务 端才能够取消当前操作*/
								mApp.mAgent.req_cancel(mCurrentRequestCtx);

								/**服务端执行登录时, 客户端点击取消按钮实际处理*/
								if (mRequestId == 0 && mCurrentRequestCtx != null) {
									mRequestId = mCurrentRequestCtx.getId();
								}

								/**记录当前取消请求Id*/
								if (mRequestId != 0) {
									mCancelledReqList.add(mRequestId);
								}
							}
						});
					}
				} else {
					mProgressDialog.setMessage(message);
				}
				mProgressDialog.show();
			}
		}
		
	}

	
	public Dialog createProgressDialog(String message, boolean isCancel) {
		return this.createProgressDialog(message, isCancel, true);
	}
	
	public Dialog createProgressDialog(String message, boolean isCancel, boolean isCancelable) {
		// Same flow as displayProgressDialog, but it returns the dialog, or null when finishing.
		// The system style passes an empty title and its cancel listener delegates to
		// requestCancel.
		Dialog dialog=null;
		if(isFinishing()){
			MLog.e("The current Activity no start_top or destroyed");
		}else{
			dismissProgressDialog();
			if(mStyleVimtag){
				if(dialogUtil==null){
					dialogUtil=new DialogUtil(this);
					
					dialogUtil.displayProgressDialog(message);
					dialogUtil.getAlertDialog().setCanceledOnTouchOutside(isCancel);
					dialogUtil.getAlertDialog().setCancelable(isCancelable);
					
					if (isCancel || isCancelable) {
						dialogUtil.getAlertDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {

								/**当点击取消按钮时 发送request_cancle 服务 端才能够取消当前操作*/
								mApp.mAgent.req_cancel(mCurrentRequestCtx);

								/**服务端执行登录时, 客户端点击取消按钮实际处理*/
								if (mRequestId == 0 && mCurrentRequestCtx != null) {
									mRequestId = mCurrentRequestCtx.getId();
								}

								/**记录当前取消请求Id*/
								if (mRequestId != 0) {
									mCancelledReqList.add(mRequestId);
								}

								dismissProgressDialog();
							}
						});
					}
				}else{
					dialogUtil.displayProgressDialog(message);
				}
				// In the custom style the returned dialog is DialogUtil's AlertDialog, which
				// dismissProgressDialog later closes through dialogUtil.
				dialog=dialogUtil.getAlertDialog();
			}else{
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(this, "", message, true);
					mProgressDialog.setCanceledOnTouchOutside(isCancel);
					mProgressDialog.setCancelable(isCancelable);

					if (isCancel || isCancelable) {
						mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								requestCancel();
							}
						});
					}
				} else {
					mProgressDialog.setMessage(message);
					mProgressDialog.show();
				}
				dialog=mProgressDialog;
			}
		}
		
		
		return dialog;
	}

	public void requestCancel(){
		/**当点击取消按钮时 发送request_cancle 服务 端才能够取消当前操作*/
		mApp.mAgent.req_cancel(mCurrentRequestCtx);

		/**服务端执行登录时, 客户端点击取消按钮实际处理*/
		if (mRequestId == 0 && mCurrentRequestCtx != null) {
			mRequestId = mCurrentRequestCtx.getId();
		}

		/**记录当前取消请求Id*/
		if (mRequestId != 0) {
			mCancelledReqList.add(mRequestId);
		}
	}
	public void dismissProgressDialog() {
		// Shared close routine. In the custom style it drops dialogUtil, which may hold a confirm
		// or message dialog from the create methods. In the system style it also closes alert, so
		// opening any new dialog here closes the previous one.
		if(isFinishing()){
			MLog.e("The current Activity no start_top or destroyed");	
		}else{
			if(mStyleVimtag){
				if (dialogUtil != null) {
					dialogUtil.dismissDialog();
				}
				// Nulled even when already null, so the next display call builds a new DialogUtil.
				dialogUtil = null;
			}else{
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}

					mProgressDialog = null;
				}
				if (alert != null) {
					if (alert.isShowing()) {
						alert.dismiss();
					}

					alert = null;
				}
			}
		}
	}
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The platform calls this before recreating the activity for a configuration change; the
		// dialog belongs to the instance being replaced, so it is closed here.
		dismissProgressDialog();
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * get display metrics (e.g. screen resolution)
	 */
	public DisplayMetrics getDisplayMetrics() {
		// Fills in metrics of the default display. onCreate reads it once into mDisplayMetrics, so
		// that copy is not refreshed on rotation.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}



	/**
	 * Last platform toast, which dismissToast cancels before a new one is shown.
	 */
	Toast	toast;
	
	 private Toast mToast;
	
	/**
	 * 长时间显示提示信息
	 * 
	 * @param msg:提示信息文字
	 * @param msgHeight:提示信息显示的高度
	 */
	public void showLongToast(String msg,int msgHeight) {
		this.showToastCustom(false,msg, FLAG_MSG_LENGTH_LONG,msgHeight);
	}
	
	/**
	 * 长时间显示提示信息
	 * 
	 * @param msg:提示信息文字
	 */
	public void showLongToast(String msg) {
		this.showToastCustom(false,msg, FLAG_MSG_LENGTH_LONG);
	}
	
	public void showLongToast(boolean type,String msg,int msgHeight){
		this.showToastCustom(type,msg, FLAG_MSG_LENGTH_LONG,msgHeight);
	}
	
	public void showLongToast(boolean type,String msg){
		this.showToastCustom(type,msg, FLAG_MSG_LENGTH_LONG);
	}

	/**
	 * 短时间显示提示信息
	 * 
	 * @param msg:提示信息文字
	 * @param msgHeight:提示信息显示的高度
	 */
	public void showToast(String msg,int msgHeight) {
		this.showToastCustom(false,msg, FLAG_MSG_LENGTH_SHORT,msgHeight);
	}
	
	public void showToast(String msg) {
		this.showToastCustom(false,msg, FLAG_MSG_LENGTH_SHORT);
	}
	
	public void showToast(boolean type,String msg,int msgHeight){
		this.showToastCustom(type,msg, FLAG_MSG_LENGTH_SHORT,msgHeight);
	}
	
	public void showToast(boolean type,String msg){
		this.showToastCustom(type,msg, FLAG_MSG_LENGTH_SHORT);
	}
	

	public void showToastCustom(CharSequence msg,int flag,int msgHeight) {
		this.showToastCustom(false,msg,flag,msgHeight);
	}
	public void showToastCustom(CharSequence msg,int flag) {
		this.showToastCustom(false,msg,flag);
	}
	/**
	 * 自定义显示提示信息
	 * 
	 * @param msg:提示信息文字
	 */
	public void showToastCustom(boolean type,CharSequence msg,int flag) {	
		// A height of -1 means leave the AppMsg height unchanged, because msgHeight is applied
		// only when it is 0 or more.
		this.showToastCustom(type,msg,flag,-1);
	}
	public void showToastCustom(boolean type,CharSequence msg,int flag,int msgHeight) {
		
		if(isFinishing()){
			MLog.e("The current Activity no start_top or destroyed");	
		}else{
			// Null becomes empty, and empty text returns before the earlier message is dismissed,
			// so a blank message leaves the current one on screen.
			if(msg==null){
				msg="";
			}
			if(TextUtils.isEmpty(msg)){
				return;
			}
			dismissToast();
			if(mStyleVimtag){
				int length;
				// Maps flag to milliseconds: 0 gives 3000, 1 gives 5000 and any other value
				// Integer.MAX_VALUE.
				if(FLAG_MSG_LENGTH_SHORT==flag){
					length=LENGTH_SHORT;
				}else if(FLAG_MSG_LENGTH_LONG==flag){
					length=LENGTH_LONG;	
				}else{
					length=LENGTH_LONG_MAX;	
				}
				int colorID=MResource.getColorIdByNamecolor(this, "alert_vt");
				// type true switches the background from the alert_vt color to the wizard_vt
				// color.
				if(type){
					colorID=MResource.getColorIdByNamecolor(this, "wizard_vt");
				}
				appMsg=AppMsg.makeText(this,msg,new AppMsg.Style(length, colorID));
				if(msgHeight>=0){//设置状态提示的高度
					appMsg.setMsgHeight(msgHeight);
				}
				appMsg.show();		
			}else{
				// The system style ignores flag and msgHeight and always uses Toast.LENGTH_LONG.
				toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}
	
	public void dismissToast() {
		// Cancels whichever message object belongs to the current style; since appMsg is static,
		// this can cancel a message shown by another activity.
		if(isFinishing()){
			MLog.e("The current Activity no start_top or destroyed");	
		}else{
			if(mStyleVimtag){
				if(appMsg!=null){
					appMsg.cancel();
				}
				appMsg=null;

			}else{
				if(toast!=null){
					toast.cancel();
				}
				toast=null;
			}

		}
	}



	/**
	 * 显示SDK返回的错误信息
	 *
	 * @param code 错误码
	 */
	public void showErrFromSdk(String code) {
		// A null code shows nothing; otherwise ErrorUtils turns the code into the text of a short
		// toast.
		if (code != null) {
			showToast(ErrorUtils.getError(this, code));
		}
	}
	/*
	 * 设置页面标题
	 */
	public void setActivityTitle(String title) {
		// The layout must contain a TextView named textview_title; without one, findViewById
		// returns null and setText throws NullPointerException.
		TextView mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
		mTextViewTitle.setText(title);
	}

	/**
	 * 功能描述：设置页面的返回按钮事件
	 */
	public void setActivityBackEvent() {
		Button mButtonBack = (Button) findViewById(MResource.getViewIdByName(this, "button_back"));
		// Does nothing when the layout has no button_back. The click cancels the shared appMsg if
		// it is showing, clears it, then finishes this activity.
		if (mButtonBack != null) {
			mButtonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(appMsg!=null&&appMsg.isShowing()){
						appMsg.cancel();
					}
					appMsg=null;
					
					McldActivity.this.finish();
					
				}
			});
		}
	}

	/**
	 * 根据所有子项的高度设置mcldListView的高度
	 * @param mcldListView
	 */
	public void setListViewHeightBasedOnChildren(McldListView mcldListView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = mcldListView.getAdapter();
		// A list with no adapter keeps its current height.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each row is built afresh without a recycled view. measure(0, 0) passes UNSPECIFIED
			// specs, so each row reports its natural height.
			View listItem = listAdapter.getView(i, null, mcldListView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = mcldListView.getLayoutParams();
		// Adds one divider between each pair of rows: three rows of 40px with a 2px divider give
		// 120 + 2 * 2 = 124.
		params.height = totalHeight + (mcldListView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		mcldListView.setLayoutParams(params);
	}
	public Intent createIntent(Class<?> cls) {
		// FLAG_ACTIVITY_CLEAR_TOP means that if cls is already in the task, the activities above
		// it are finished instead of a second copy being stacked.
		return new Intent().setClass(this, cls).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 * boolean值转换为integer值
	 * @param isValue boolean值
	 * @return 0:false 1:true
	 */
	public int booleanToInteger(Boolean isValue) {
		// Unboxing throws NullPointerException when the argument is null.
		return isValue ? 1 : 0;
	}

	/**
	 * integer值转换为boolean值
	 * @param value integer值
	 * @return false:0 true:1
	 */
	public boolean integerToBoolean(int value) {
		// Only exactly 1 is true; 2 or -1 give false.
		return value == 1 ? true : false;
	}

	/**
	 * Hold the latest system-style dialog from the confirm, custom-view and custom-list methods;
	 * dismissProgressDialog closes alert, and onCreateDialog returns it by default.
	 */
	public AlertDialog.Builder	builder		= null;
	public AlertDialog			alert		= null;

	/**
	 * Both buttons dismiss and pass markId back, so one listener can tell several dialogs apart.
	 * In the custom style the first listener given to displayWarningDialog reports negative and
	 * the second positive. The new DialogUtil replaces dialogUtil, so a later
	 * dismissProgressDialog closes this dialog.
	 */
	public Dialog createConfirmDialog(final Context context, final int markId, String title, String content, String positiveButton, String negativeButton, final OnConfirmDialogListener listener) {
		Dialog dialog=null;
		if(isFinishing()){
			MLog.e("The current Activity no start_top or destroyed");
		}else{
			dismissProgressDialog();
			if(mStyleVimtag){
				dialogUtil=new DialogUtil(context);
				dialogUtil.displayWarningDialog(title, content, positiveButton, true, negativeButton, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						dialogUtil.dismissDialog();
						listener.negative(markId);
					}
				}, new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						dialogUtil.dismissDialog();
						listener.positive(markId);

					}
				});
				dialog=dialogUtil.getAlertDialog();
			}else{
				// In the system style content is shown as the message, or the title when content is
				// null, and no dialog title is set. context is used only by the custom style.
				builder = new AlertDialog.Builder(this);
				builder.setMessage(content != null ? content : title).setCancelable(true).setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						listener.positive(markId);
					}
				}).setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						listener.negative(markId);
					}
				});
				alert = builder.create();
				alert.show();
				dialog=alert;
			}
		}
		
		return dialog;
	}

	public Dialog createConfirmDialog(String title, String positiveButton, String negativeButton, final OnConfirmDialogListener listener) {
		// The title goes in with null content, so the system style shows the title as the message.
		return createConfirmDialog(this, 0, title, null, positiveButton, negativeButton, listener);
	}

	/**
	 * create alert dialog Id参数用来标识调用者，多个地方调用时使用
	 * @param markId
	 * @param title
	 * @param conten
	 * @param positiveButton
	 * @param negativeButton
	 * @param listener
	 * @return
	 */
	public Dialog createConfirmDialog(final int markId, String title, String conten, String positiveButton, String negativeButton, final OnConfirmDialogListener listener) {
		return createConfirmDialog(this, markId, title, conten, positiveButton, negativeButton, listener);
	}

	public Dialog createConfirmDialog(int markId, String content, OnConfirmDialogListener listener) {
		// Fills the title and button texts from the mcs_prompt, mcs_ok and mcs_cancel string
		// resources.
		return createConfirmDialog(markId, MResource.getStringValueByName(this, "mcs_prompt"), content, MResource.getStringValueByName(this, "mcs_ok"), MResource.getStringValueByName(this, "mcs_cancel"), listener);
	}

	public Dialog createConfirmDialog(String content, OnConfirmDialogListener listener) {
		return createConfirmDialog(0, MResource.getStringValueByName(this, "mcs_prompt"), content, MResource.getStringValueByName(this, "mcs_ok"), MResource.getStringValueByName(this, "mcs_cancel"), listener);
	}

	public void createAlert(String message,final OnSingleDialogListener listener){
		// Single-button alert whose listener may be null. The system style puts OK in the negative
		// slot and does not store the dialog in alert, so dismissProgressDialog does not close it.
		if(isFinishing()){
			MLog.e("The current Activity no start_top or destroyed");
		}else{
			dismissProgressDialog();
			if(mStyleVimtag){
				dialogUtil=new DialogUtil(this);
				dialogUtil.displayMessgeDialog(MResource.getStringValueByName(this, "mcs_prompt"), message,MResource.getStringValueByName(this, "mcs_ok"), new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						dialogUtil.dismissDialog();
						if(listener!=null){
							listener.dialogClick();
						}
					}
				});
			}else{
				new AlertDialog.Builder(this)
				.setTitle(MResource.getStringValueByName(this, "mcs_prompt"))
				.setMessage(message)
				.setNegativeButton(MResource.getStringIdByName(this, "mcs_ok"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(listener!=null){
							listener.dialogClick();
						}
					}
				}).show();
			}
		}
	}

	/**
	 * add custom dialog
	 * @param markId
	 * @param title
	 * @param conten
	 * @param customView
	 * @param positiveButton
	 * @param isCancle
	 * @param negativeButton
	 * @param listener
	 * @return
	 */
	public Dialog createCustomViewDialog(final int markId, String title, String conten, View customView, String positiveButton ,boolean isCancle,String negativeButton, final OnConfirmDialogListener listener) {
		// isCancle reaches only DialogUtil, while the system style always sets cancelable true.
		// customView is attached with setView, so it must not already have a parent.
		Dialog dialog=null;
		if(isFinishing()){
			MLog.e("The current Activity no start_top or destroyed");	
		}else{
			dismissProgressDialog();
			if(mStyleVimtag){
				dialogUtil=new DialogUtil(this);
				dialogUtil.displayCustomViewDialog(title, conten, customView, positiveButton,isCancle, negativeButton, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						dialogUtil.dismissDialog();
						listener.negative(markId);
					}
				}, new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						dialogUtil.dismissDialog();
						listener.positive(markId);
					}
				});
				dialog=dialogUtil.getAlertDialog();
			}else{
				builder = new AlertDialog.Builder(this);
				builder.setTitle(title).setCancelable(true).setView(customView).setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alert.dismiss();
						listener.positive(markId);
					}
				}).setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alert.dismiss();
						listener.negative(markId);
					}
				});
				alert = builder.create();
				alert.show();
				dialog=alert;
			}
		}



		return dialog;
	}

	public Dialog createCustomListDialog(String title, String content, View customList) {
		// The list dialog has no buttons and closes by a touch outside or the back key in both
		// styles, so any choice the user makes must be handled through customList's own listeners.
		Dialog dialog=null;
		if(isFinishing()){
			MLog.e("The current Activity no start_top or destroyed");	
		}else{
			dismissProgressDialog();
			if(mStyleVimtag){
				dialogUtil=new DialogUtil(this);


				dialogUtil.getAlertDialog().setCanceledOnTouchOutside(true);
				dialogUtil.getAlertDialog().setCancelable(true);
				dialogUtil.displayCustomListDialog(title, content, customList);

				dialog=dialogUtil.getAlertDialog();
			}else{
				builder = new AlertDialog.Builder(this);
				builder.setTitle(title).setCancelable(true).setView(customList);
				alert = builder.create();
				alert.setCanceledOnTouchOutside(true);
				alert.setCancelable(true);

				alert.show();
				dialog=alert;
			}
		}

		return dialog;
	}

	/**
	 * scanQRcode calls it with (id, password) on a match and with one null when the code has no
	 * recognised form; a recognised form whose pattern fails makes no call.
	 */
	public interface OnScanQRcodeListener {
		void scanComplete(String... params);
	}

	/**
	 * Ids for showDialog and onCreateDialog; only DIALOG_ID_NET_SETTING gets its own dialog there.
	 */
	public static final int	DIALOG_ID_NET_SETTING	= 101;
	public static final int	DIALOG_ID_NOTICE_GET	= 102;


	/*******************************************************************************************/
	/*************************************** 特定功能函数 *********************************************/
	/******************************************************************************************/
	/**
	 * 功能描述：初始化
	 */
	private void init() {
		// Builds a notification template with the app icon, auto-cancel and the current time. It
		// reads mApp, so it must run after mApp is set in onCreate.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		int icon = MResource.getMipmapIdByName(this, "icon");
		long when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = icon;
		notification.when = when;
		mVersionName = mApp.mVersionName;
	}

	public void HideSoftKeyBoard(Activity act) {
		// Uses the window token of act's focused view; when nothing has focus it does nothing.
		if(act.getCurrentFocus() != null && act.getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	private WebView	webView;

	/**
	 * Closes progress dialogs on a back key press and returns false, so the dialog's own back
	 * handling still runs.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener(){

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if(  keyCode == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_DOWN)   
			{   
				dismissProgressDialog();
			}  
			return false;   
		}

	};

	@Override
	public Dialog onCreateDialog(int id) {
		// Unknown ids return the current alert, which may be null.
		Dialog dialog =  alert;
		switch(id) {
			case DIALOG_ID_NET_SETTING:
				// The positive button opens the system wireless settings screen; negative does
				// nothing beyond closing.
				dialog = createConfirmDialog(MResource.getStringValueByName(this, "mcs_available_netword"), MResource.getStringValueByName(this, "mcs_settings"), MResource.getStringValueByName(this, "mcs_cancel"), new OnConfirmDialogListener() {

					@Override
					public void positive(int id) {
						startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}

					@Override
					public void negative(int id) {
					}
				});
				break;
			default:
				break;
		}

		return dialog;
	}

	/**
	 * 解析二维码内容，回调设备ID和密码
	 * @param code
	 * @param listener
	 */
	public void scanQRcode(String code,OnScanQRcodeListener listener) {
		// Three forms are checked in order, and code must not be null. Example: "ID:ABCDEFGHIJKLM
		// password:Abc123" is lowercased first, so it yields ("abcdefghijklm", "abc123").
		if (code.toLowerCase().contains("id:") && code.toLowerCase().contains("password:")) {
			Pattern pattern = Pattern.compile("id:(\\w{13})[\\s\\S]*password:([a-zA-Z0-9]+).*");
			Matcher matcher = pattern.matcher(code.toLowerCase());
			if (matcher.find()) {
				listener.scanComplete(matcher.group(1), matcher.group(2));
			}
		} else if ((code.contains("password:") && code.startsWith("1jfieg")) || (code.contains("password:") && code.startsWith("1JFIEG"))) {
			// Second form: text starting with the prefix in all-lower or all-upper case and
			// containing lowercase "password:". Case is kept, and the password may include
			// underscores.
			Pattern pattern = Pattern.compile("(\\w{13})[\\s\\S]*password:([a-zA-Z0-9_]+).*");
			Matcher matcher = pattern.matcher(code);
			if (matcher.find()) {
				listener.scanComplete(matcher.group(1), matcher.group(2));
			}
		} else if (code.toLowerCase().contains("itc,")) {
			// Third form: any text containing "itc," in any case. Only a 13-character id after
			// "id:" is read, and the password passed on is always "admin".
			Pattern pattern = Pattern.compile("id:(\\w{13})");
			Matcher matcher = pattern.matcher(code.toLowerCase());
			if (matcher.find()) {
				listener.scanComplete(matcher.group(1), "admin");
			}
		} else {
			// The cast selects the varargs call with one null element, so params is a one-element
			// array rather than null.
			listener.scanComplete((String) null);
		}
	}
}
