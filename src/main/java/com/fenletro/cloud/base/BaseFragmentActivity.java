/*
 * Base screen that sets up shared state in onCreate (style flags read from resources, the
 * application object, the cancelled-request list, status bar tinting), then hands off to the
 * subclass's initFunction. Depending on mStyleVimtag, progress, confirm, alert and list dialogs
 * and toasts go through either DialogUtil and AppMsg or the stock AlertDialog, ProgressDialog and
 * Toast. Each dialog builder first calls dismissProgressDialog, so the activity shows one managed
 * dialog at a time. Cancelling a progress dialog cancels the request in mCurrentRequestCtx and
 * records its id in mCancelledReqList, which onPause clears.
 */
package com.fenletro.cloud.base;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.listener.OnSingleDialogListener;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog;
import com.fenletro.cloud.utils.DialogUtil;
import com.fenletro.cloud.utils.ExitAppUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基础类
 *
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	/**
	 * The AppMsg currently on screen in vimtag style; dismissToast and the back button cancel it
	 * and reset it to null.
	 */
	public AppMsg appMsg;
	/**
	 * Holds the vimtag-style dialog that is showing, whether progress, confirm, alert or list;
	 * dismissProgressDialog closes it and sets it to null, so the next builder creates a fresh
	 * instance.
	 */
	public DialogUtil dialogUtil;

	/**
	 * The plain Toast used when mStyleVimtag is false; it is replaced on each show and cancelled
	 * by dismissToast.
	 */
	Toast toast;  
	/**
	 * Static, so every instance shares one reference; each onCreate reassigns it from
	 * getApplicationContext, and the cancel listeners use it to reach mAgent.
	 */
	public static McldApp mApp = null;
	/**
	 * Both style flags are read from string resources in onCreate and stay false until then, so no
	 * dialog or toast method should run before super.onCreate.
	 */
	public Boolean mStyleLux=false;
	public Boolean mStyleVimtag=false;
	
	/**
	 * Ids of requests the user cancelled by dismissing a progress dialog; the cancel listeners add
	 * to it, setCurrentRequest checks it, and onPause clears it.
	 */
	public List<Long> mCancelledReqList;
	/**
	 * Zero means no id is known; the cancel listeners then fall back to
	 * mCurrentRequestCtx.getId().
	 */
	public long mRequestId;							// id of current request
    public mcld_ctx mCurrentRequestCtx;				// current request

    /**
     * The stock progress dialog for the non-vimtag style; dismissProgressDialog sets it back to
     * null.
     */
    public ProgressDialog mProgressDialog = null;
    public DisplayMetrics mDisplayMetrics;

    /**
     * True from onStart until onStop, that is, while the activity is visible.
     */
    public boolean isTopStart=true;

	public Context mContext;
	/**
	 * Holds the stock confirm, custom-view and list dialogs so that dismissProgressDialog can
	 * close them in the non-vimtag style.
	 */
	public AlertDialog alert = null;
	public AlertDialog.Builder builder = null;
    /**
     * Durations handed to AppMsg.Style in showToastCustom, chosen by the FLAG_MSG_* values below;
     * the maximum stands for a message that stays until it is cancelled.
     */
    private static final int LENGTH_SHORT = 3000;
    private static final int LENGTH_LONG = 5000;
    private static final int LENGTH_LONG_MAX = Integer.MAX_VALUE;

    /**
     * Flag values for showToastCustom; any value other than 0 or 1 is treated like
     * FLAG_MSG_LENGTH_LONG_MAX.
     */
    public static final int FLAG_MSG_LENGTH_SHORT = 0;
    public static final int FLAG_MSG_LENGTH_LONG = 1;
    public static final int FLAG_MSG_LENGTH_LONG_MAX = 2;
    /**
     * Created only on the KitKat path of initStatus; on Lollipop and later it stays null, and
     * isShowStaus skips it.
     */
    public View statusBarView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with ExitAppUtils; onDestroy removes it again.
		ExitAppUtils.getInstance().addActivity(this);
		mContext = this;
		// The flag counts only when the resource reads exactly "true"; a missing resource falls
		// back to "false".
		mStyleVimtag = "true".equals(MResource.getStringValueByName(this, "mcs_style_vimtag", "false"));
		mStyleLux = "true".equals(MResource.getStringValueByName(this, "mcs_style_luxcam", "false"));
		mApp = (McldApp) getApplicationContext();
		// Created before initFunction so that subclass setup code can already register requests.
		mCancelledReqList = new ArrayList<Long>();

		// The status bar is tinted only in vimtag style.
		if(mStyleVimtag) {
			initStatus();
		}
		// obtain the display metrics
		mDisplayMetrics = getDisplayMetrics();
		
		// Runs last, so subclasses see the style flags, mApp, mDisplayMetrics and the empty
		// cancelled list; initView is not called here and is left to the subclass.
		initFunction();
	}
	
	/**
	 * Builds a new DisplayMetrics from the default display on every call; onCreate stores one
	 * snapshot in the field, and that snapshot is not refreshed on rotation.
	 */
	public DisplayMetrics getDisplayMetrics() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		return mDisplayMetrics;
	}

	/**
	 * Colours the status bar with one of two fixed colours depending on mStyleVimtag; because
	 * onCreate calls it only in vimtag style, that colour is the one normally used.
	 */
	public void initStatus() {
		// 设置状态栏颜色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, the window draws the status bar background itself, which requires
			// the translucent flag to be off.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (mStyleVimtag){
				getWindow().setStatusBarColor(Color.parseColor("#00a6ba"));
			}else{
				getWindow().setStatusBarColor(Color.parseColor("#404F53"));
			}

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On KitKat the bar can only be made translucent, so a coloured view as tall as the
			// system status_bar_height dimension is placed in the decor view behind it.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			statusBarView = new View(this);
			// The height comes from the platform's dimen resource, so it matches the device.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android")));
			statusBarView.setLayoutParams(params);
			if (mStyleVimtag){
				statusBarView.setBackgroundColor(Color.parseColor("#00a6ba"));
			}else{
				statusBarView.setBackgroundColor(Color.parseColor("#404F53"));
			}
			ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
			decorView.addView(statusBarView);
		}
	}
	/**
	 * Only acts in vimtag style; the bar background is shown only when isShow is true and the
	 * device is in portrait, and every other case hides it.
	 */
	public void isShowStaus(boolean isShow){
		if(mStyleVimtag) {
			if (isShow&&getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// Removing before adding keeps the view at the top of the decor view's
					// children and avoids adding a view that already has a parent.
					if (statusBarView != null) {
						ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
						decorView.removeView(statusBarView);
						decorView.addView(statusBarView);

					}
				}

			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

					// Clearing this flag stops the window from painting the coloured status bar
					// background.
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					if (statusBarView != null) {
						ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
						// Only removed here; a later call with isShow true adds it again.
						decorView.removeView(statusBarView);

					}
				}

			}
		}
	}


	/**
	 * 设置activity返回按钮事件
	 */
    public void setActivityBackEvent(){
    	// The id is looked up by name, so layouts without a button_back view get null and no
    	// handler.
    	Button mButtonBack = (Button) findViewById(MResource.getViewIdByName(this, "button_back"));
    	if(mButtonBack != null){
    		mButtonBack.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The pending AppMsg is cancelled before finish so it does not outlive the
					// screen.
					if(appMsg!=null&&appMsg.isShowing()){
						appMsg.cancel();
					}
					appMsg=null;
					finish();
				}
			});
    	}
    }
    
	@Override
	public void onStart() {
		super.onStart();
		isTopStart=true;
		// Requires the subclass to have set a content view by onStart; otherwise getChildAt(0)
		// returns null.
		ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);  
		// On 21+ the window paints the bar itself, so content is not padded; on 19 the content is
		// padded to leave room for the translucent bar and the view added by initStatus; API 20 is
		// left unchanged.
		if (Build.VERSION.SDK_INT >= 21) {  
		    rootView.setFitsSystemWindows(false);  
		} else if (Build.VERSION.SDK_INT == 19) {  
		    rootView.setFitsSystemWindows(true);  
		} 
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Set in onStop, paired with onStart, so the flag is false while the activity is hidden.
		isTopStart=false;
	}
	
    /**
     * 初始化控件函数
     */
	public abstract void initView();
	
	/** 初始化数据函数 */
	public abstract void initFunction();
	
	/**
	 * 销毁操作
	 */
	@Override
	protected void onDestroy() {
		// These helpers return early when isFinishing is true, so on a normal finish they only
		// log.
		dismissProgressDialog();
		dismissToast();
		ExitAppUtils.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	/**
	 * 设置activity title事件
	 * @param title
	 */
	public void setActivityTitle(String title){
		 // No null check here; the layout must contain a textview_title view.
		 TextView mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
		 mTextViewTitle.setText(title);
	}
	
    /**
     * 设置当前要取消的请求ctx
     * @param ctx
     */
	public void setCurrentRequest(mcld_ctx ctx) {
		// Stores the context that the progress-dialog cancel listeners pass to req_cancel.
		this.mCurrentRequestCtx = ctx;
		// A cancelled id stays current, so its late reply is dropped, until the next request.
		if (mCancelledReqList != null && mCancelledReqList.contains(mRequestId)) {
			mRequestId = 0;
		}
	}

	/**
     * 设置当前要取消的请求的请求ID
     * @param id
     */
    public void setRequestId(long id) {
	    // A non-zero id takes precedence over the context's own id when the cancel listeners
	    // record a cancellation.
	    this.mRequestId = id;
	}

	/**
     * 显示等待框
     */
	public void displayProgressDialog() {
		displayProgressDialog(false);
	}
	
    /**
     * 显示等待框
     * @param isCanceledOnTouchOutside
     */
	public void displayProgressDialog(boolean isCanceledOnTouchOutside) {
		// All these overloads pick a string resource by name for the message and end in the
		// three-argument version, with Cancelable true.
		displayProgressDialog(getString(MResource.getStringIdByName(this, "mcs_request_send")), isCanceledOnTouchOutside);
	}

	/**
	 * 显示登录等待框
	 */
	public void displayLoginProgressDialog() {
		displayLoginProgressDialog(false);
	}

	/**
	 * 显示登录等待框
	 * @param isCanceledOnTouchOutside
	 */
	public void displayLoginProgressDialog(boolean isCanceledOnTouchOutside) {
		displayProgressDialog(getString(MResource.getStringIdByName(this, "mcs_sign_ining")), isCanceledOnTouchOutside);
	}
	
	/**
	 * 显示数据加载等待框
	 */
	public void displayLoadingDialog() {
		displayLoadingDialog(false);
	}
	
	/**
	 * 显示数据加载等待框
	 * @param isCanceledOnTouchOutside
	 */
	public void displayLoadingDialog(boolean isCanceledOnTouchOutside) {
		displayProgressDialog(getString(MResource.getStringIdByName(this, "mcs_loading")), isCanceledOnTouchOutside);
	}
    
  	/**
  	 * 等待对话框
  	 */
  	public void displayProgressDialog(String msg){
  		displayProgressDialog(msg,false);
  	}
  	/**
  	 * 等待对话框
  	 * @param msg
  	 * @param isCanceledOnTouchOutside
  	 */
	public void displayProgressDialog(String msg, boolean isCanceledOnTouchOutside) {
	  displayProgressDialog(msg,isCanceledOnTouchOutside,true);
	}

  	/**
  	 * 等待对话框
  	 * @param msg
  	 * @param isCanceledOnTouchOutside
  	 * @param Cancelable
  	 */
  	public void displayProgressDialog(String msg, boolean isCanceledOnTouchOutside , boolean Cancelable){
  		// A finishing activity gets no dialog, only a log line.
  		if(isFinishing()){
  			MLog.e("The current Activity no start_top or destroyed");
  			return;
  		}
  		// Closes any current dialog first and nulls dialogUtil or mProgressDialog, so a new dialog
  		// is then built.
  		dismissProgressDialog();
		if(mStyleVimtag){
  			// Touch-outside and back-key cancelling are set on the DialogUtil's underlying dialog
  			// after it is displayed.
  			if (null == dialogUtil) {
  				dialogUtil = new DialogUtil(this);
  				dialogUtil.displayProgressDialog(msg);
  				dialogUtil.getAlertDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside);
  				dialogUtil.getAlertDialog().setCancelable(Cancelable);
  				
  				// A listener is attached only when the dialog can be cancelled at all; with both
  				// flags false, nothing records a cancellation.
  				if(isCanceledOnTouchOutside || Cancelable) {
  					dialogUtil.getAlertDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
  						@Override
  						public void onCancel(DialogInterface dialog) {
  							// Cancelling the progress dialog also cancels the request it covers.
  							// When no explicit id was set, the id is taken from the current
  							// context, and the id is recorded so late responses can be recognised
  							// and dropped. Nothing is added when neither an id nor a context is
  							// known.
  							mApp.mAgent.req_cancel(mCurrentRequestCtx);
  							if(mRequestId == 0 && mCurrentRequestCtx != null) {
  								mRequestId = mCurrentRequestCtx.getId();
  							}
  							if (mRequestId != 0) {
  								mCancelledReqList.add(mRequestId);
  							}
  							dismissProgressDialog();
  						}
  					});
  				}
  			}else{
  				dialogUtil.displayProgressDialog(msg);
  			}
  		}else{
  			// ProgressDialog.show builds and shows the dialog with an empty title and an
  			// indeterminate spinner.
  			if (null == mProgressDialog) {
  				mProgressDialog = ProgressDialog.show(this, "", msg, true);
  				mProgressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
  				mProgressDialog.setCancelable(Cancelable);

  				// Unlike the vimtag listener, this one does not call dismissProgressDialog, so
  				// mProgressDialog keeps its reference after the cancel.
  				if(isCanceledOnTouchOutside || Cancelable) {
  				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Example: with mRequestId 0 and a context whose getId is 42, the request
						// is cancelled and 42 is added to mCancelledReqList.
						mApp.mAgent.req_cancel(mCurrentRequestCtx);
						if(mRequestId == 0 && mCurrentRequestCtx != null) {
							mRequestId = mCurrentRequestCtx.getId();
						}
						if (mRequestId != 0) {
							mCancelledReqList.add(mRequestId);
						}
					}
				});
				}
			}else{
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
			}
		}
  	}
  	
  	/**
  	 * 创建ProgressDialog
  	 * @param msg
  	 * @param isCanceledOnTouchOutside
  	 */
  	public Dialog createProgressDialog(String msg, boolean isCanceledOnTouchOutside) {
  		return createProgressDialog(msg, isCanceledOnTouchOutside, true);
  	}

  	/**
  	 * 创建 ProgressDialog
  	 * @param msg
  	 * @param isCanceledOnTouchOutside
  	 * @param Cancelable
  	 */
  	public Dialog createProgressDialog(String msg, boolean isCanceledOnTouchOutside , boolean Cancelable){

  		// Same building logic as displayProgressDialog, except that it returns the dialog, or null
  		// while the activity is finishing.
  		if(isFinishing()){
  			MLog.e("The current Activity no start_top or destroyed");
  			return null;
  		}
  		dismissProgressDialog();
		if(mStyleVimtag){
  			if (null == dialogUtil) {
  				dialogUtil = new DialogUtil(this);
  				dialogUtil.displayProgressDialog(msg);
  				dialogUtil.getAlertDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside);
  				dialogUtil.getAlertDialog().setCancelable(Cancelable);

  				if(isCanceledOnTouchOutside || Cancelable) {
  					dialogUtil.getAlertDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
  						@Override
  						public void onCancel(DialogInterface dialog) {
  							mApp.mAgent.req_cancel(mCurrentRequestCtx);
  							if(mRequestId == 0 && mCurrentRequestCtx != null) {
  								mRequestId = mCurrentRequestCtx.getId();
  							}
  							if (mRequestId != 0) {
  								mCancelledReqList.add(mRequestId);
  							}
  							dismissProgressDialog();
  						}
  					});
  				}
  			}else{
  				dialogUtil.displayProgressDialog(msg);
  			}
  			// Returns the DialogUtil's underlying dialog so the caller can change it further.
  			return dialogUtil.getAlertDialog();
  		}else{
  			if (null == mProgressDialog) {
  				mProgressDialog = ProgressDialog.show(this, "", msg, true);
  				mProgressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
  				mProgressDialog.setCancelable(Cancelable);

  				if(isCanceledOnTouchOutside || Cancelable) {
  					mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
  						@Override
  						public void onCancel(DialogInterface dialog) {
  							mApp.mAgent.req_cancel(mCurrentRequestCtx);
  							if(mRequestId == 0 && mCurrentRequestCtx != null) {
  								mRequestId = mCurrentRequestCtx.getId();
  							}
  							if (mRequestId != 0) {
  								mCancelledReqList.add(mRequestId);
  							}
  						}
  					});
  				}
  			}else{
  				mProgressDialog.setMessage(msg);
  				mProgressDialog.show();

  			}
  			return mProgressDialog;
  		}
  	}

    /**
     * 
     * @description Destroy the ProgressDialog
     */
  	public void dismissProgressDialog() {
  		// While finishing, nothing is dismissed and the fields keep their references.
  		if (isFinishing()) {
			MLog.e("The current Activity no start_top or destroyed");
  			return;
  		}
		if(mStyleVimtag){
  			// In vimtag style this also closes any confirm, alert or list dialog held by
  			// dialogUtil, because all of them share the field.
  			if (dialogUtil != null) {
  				dialogUtil.dismissDialog();
  			}

  			dialogUtil = null;
  		}else{
  			// Checking isShowing avoids dismissing a dialog that the user already cancelled.
  			if (mProgressDialog != null && mProgressDialog.isShowing()){
  				mProgressDialog.dismiss();
  			}
  			mProgressDialog = null;
  			// The stock confirm, custom-view and list dialogs kept in alert are closed here too,
  			// so every builder that calls this replaces them.
  			if(alert!=null && alert.isShowing()){
  				alert.dismiss();
  			}
  			alert=null;
  		}
  	}

	/**
	 * long toast with custom height
	 * @param msg
	 * @param msgHeight toast height
	 */
	public void showLongToast(String msg,int msgHeight) {
		showToastCustom(false,msg, FLAG_MSG_LENGTH_LONG,msgHeight);
	}

	/**
	 * long toast
	 * @param msg
	 */
	public void showLongToast(String msg) {
		showToastCustom(false,msg, FLAG_MSG_LENGTH_LONG);
	}

	/**
	 * long toast with text color
	 * @param isGoodMsg 
	 * @param msg
	 * @param msgHeight toast height
	 */
	public void showLongToast(boolean isGoodMsg,String msg,int msgHeight) {
		showToastCustom(isGoodMsg,msg, FLAG_MSG_LENGTH_LONG, msgHeight);
	}

	/**
	 * long toast with text color
	 * @param isGoodMsg
	 * @param msg
	 */
	public void showLongToast(boolean isGoodMsg,String msg) {
		showToastCustom(isGoodMsg,msg, FLAG_MSG_LENGTH_LONG);
	}

    /**
     * short toast with Custom height
     * @param msg
     */
	public void showToast(String msg,int msgHeight) {
		showToastCustom(false,msg, FLAG_MSG_LENGTH_SHORT, msgHeight);
	}
    
    /**
     * short toast
     * @param msg
     */
	public void showToast(String msg) {
		showToastCustom(false,msg, FLAG_MSG_LENGTH_SHORT);
	}

    /**
     * short toast with text color
     * @param isGoodMsg
     * @param msg
     * @param msgHeight
     * */
	public void showToast(boolean isGoodMsg,String msg,int msgHeight) {
		showToastCustom(isGoodMsg,msg, FLAG_MSG_LENGTH_SHORT, msgHeight);
	}

	/**
	 * short toast with text color
	 * @param isGoodMsg
	 * @param msg
	 */
	public void showToast(boolean isGoodMsg, String msg) {
		showToastCustom(isGoodMsg, msg, FLAG_MSG_LENGTH_SHORT);
	}

	/**
	 * custom toast with msgHeight
	 * @param msg
     * @param flag
     * @param msgHeight
     * */
	public void showToastCustom(CharSequence msg, int flag, int msgHeight) {
		showToastCustom(false, msg, flag, msgHeight);
	}

	/**
	 * custom toast
	 * @param msg
	 * @param flag
	 */
	public void showToastCustom(CharSequence msg, int flag) {
		showToastCustom(false, msg, flag);
	}

	/**
	 * custom toast with text color
	 * @param isGoodMsg
	 * @param msg
	 * @param flag
	 */
	public void showToastCustom(boolean isGoodMsg, CharSequence msg, int flag) {
		showToastCustom(isGoodMsg, msg, flag, -1);
	}

    /**
     * custom toast with text color and height
     * @param isGoodMsg
     * @param msg
     * @param flag
     * @param msgHeight
     */
	public void showToastCustom(boolean isGoodMsg, CharSequence msg, int flag, int msgHeight)  {
		if(isFinishing()){
			MLog.e("The current Activity no start_top or destroyed");
  			return;
  		}

		// A null or empty message returns before dismissToast, so any message already on screen
		// stays.
		if(TextUtils.isEmpty(msg == null ? "" : msg)) {
			return;
		}
		// Any previous message is cancelled first, so only one is shown at a time.
		dismissToast();
		if(mStyleVimtag){
			// Example: flag 1 gives 5000, flag 0 gives 3000, and flag 2 or any unknown value gives
			// Integer.MAX_VALUE.
			int duration = 0;
			if(flag == FLAG_MSG_LENGTH_SHORT) {
				duration = LENGTH_SHORT;
			} else if(FLAG_MSG_LENGTH_LONG == flag) {
				duration = LENGTH_LONG;
			} else {
				duration = LENGTH_LONG_MAX;
			}
			// isGoodMsg picks the wizard_vt colour instead of alert_vt.
			int colorId = MResource.getColorIdByNamecolor(this, "alert_vt");
			if(isGoodMsg) {
				colorId = MResource.getColorIdByNamecolor(this, "wizard_vt");
			}
			appMsg = AppMsg.makeText(this, msg, new AppMsg.Style(duration, colorId));
			// -1, passed by the shorter overloads, keeps AppMsg's default height; any value of 0
			// or more overrides it.
			if(msgHeight >= 0) {
				appMsg.setMsgHeight(msgHeight);
			}
			appMsg.show();
		}else{
			// The plain style ignores flag, isGoodMsg and msgHeight and always uses
			// Toast.LENGTH_LONG.
			toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.show();
		}
	}
    
    /**
     * 
     * @description Destroy the Toast
     */
	public void dismissToast() {
		// Like dismissProgressDialog, this does nothing while the activity is finishing.
		if(isFinishing()){
			MLog.e("The current Activity no start_top or destroyed");
  			return;
  		}
		if(mStyleVimtag){
			if (appMsg != null) {
				appMsg.cancel();
			}
			appMsg = null;
		}else{
			if (toast != null) {
				toast.cancel();
			}
			toast = null;
		}
	}
	
	
	/**
	 * 创建Alert
	 * @param context
	 * @param markId
	 * @param title
	 * @param message
	 * @param positive
	 * @param negative
	 * @param dialogListener
	 */
	public Dialog createConfirmDialog(final Context context, final int markId, String title, String message,
			String positive, String negative, final OnConfirmDialogListener dialogListener) {
		// Returns null while finishing, so callers must handle a missing dialog.
		if(isFinishing()){
			MLog.e("The current Activity no start_top or destroyed");
  			return null;
  		}
		
		// Closes any progress or earlier dialog so the confirm dialog replaces it.
		dismissProgressDialog();
		
		if(mStyleVimtag){
			// The vimtag dialog is built on the passed context, whereas the plain style always
			// uses this activity.
			dialogUtil = new DialogUtil(context);
			// The first click listener reports negative and the second reports positive, each
			// passing markId back so one listener can tell callers apart.
			dialogUtil.displayWarningDialog(title,message,positive,true,negative,new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					dialogUtil.dismissDialog();
					dialogListener.negative(markId);

				}
			},new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					dialogUtil.dismissDialog();
					dialogListener.positive(markId);

				}
			});
			return dialogUtil.getAlertDialog();
		}else{
			// Kept in builder and alert so that dismissProgressDialog can close the dialog later.
			builder = new Builder(this);
			builder.setTitle(title)
			.setMessage(message)
			.setCancelable(true)//允许返回键取消
			.setPositiveButton(positive, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dialogListener.positive(markId);
				}
			})
			.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dialogListener.negative(markId);
				}
			});
			alert = builder.create();
			alert.show();
			return alert;
		}
		
	}
	
	public Dialog createConfirmDialog(String title,
			String positive, String negative,
			final OnConfirmDialogListener dialogListener) {
		// Without a message, the dialog shows only the title and markId is 0.
		return createConfirmDialog(this, 0, title, null, positive, negative, dialogListener);
	}
	
	public Dialog createConfirmDialog(int markId, String title, String message,
			String positive, String negative,
			final OnConfirmDialogListener dialogListener) {
		return createConfirmDialog(this, markId, title, message, positive, negative, dialogListener);
		
	}
	
	public Dialog createConfirmDialog(int id,String message,
			final OnConfirmDialogListener dialogListener) {
		// Fills title and button labels from the mcs_prompt, mcs_ok and mcs_cancel strings.
		return createConfirmDialog(id, MResource.getStringValueByName(this, "mcs_prompt"),
				message, MResource.getStringValueByName(this, "mcs_ok"), MResource.getStringValueByName(this, "mcs_cancel"), dialogListener);
	}
	
	public Dialog createConfirmDialog(String message,
			final OnConfirmDialogListener dialogListener) {
		return createConfirmDialog(0, MResource.getStringValueByName(this, "mcs_prompt"),
				message, MResource.getStringValueByName(this, "mcs_ok"), MResource.getStringValueByName(this, "mcs_cancel"), dialogListener);
	}
	
	/**创建Alert
	 * @param message
	 * @param listener
	 */
	public void createAlert(String message, final OnSingleDialogListener listener) {
		// Single-button notice; listener may be null, in which case a click only closes the
		// dialog.
		if (isFinishing()) {
			MLog.e("The current Activity no start_top or destroyed");
			return;
		}
		// Only the vimtag path closes the progress dialog first; the plain dialog is shown on top
		// of it and is not stored in alert, so dismissProgressDialog cannot close it.
		if(mStyleVimtag){
			dismissProgressDialog();
			dialogUtil = new DialogUtil(this);
			dialogUtil.displayMessgeDialog(MResource.getStringValueByName(this, "mcs_prompt"), message,
					MResource.getStringValueByName(this, "mcs_ok"), new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							dialogUtil.dismissDialog();
							if (listener != null) {
								listener.dialogClick();
							}
						}

					});
		}else{

			// The OK button is the negative slot and takes its label as a resource id, not a
			// string.
			new AlertDialog.Builder(this)
					.setTitle(MResource.getStringValueByName(this, "mcs_prompt"))
					.setMessage(message)
					.setNegativeButton(MResource.getStringIdByName(this, "mcs_ok"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (listener != null) {
								listener.dialogClick();
							}
						}

									}).show();
		}
	}
	
	/**
	 * contentText and showCancelBtn are used only by the vimtag dialog; the plain AlertDialog
	 * always shows both buttons and only customView as content.
	 */
	public Dialog createCustomViewDialog(int markId, String title, String contentText, View customView, String confirmText,  boolean showCancelBtn, String cancelText,
			final OnConfirmDialogListener dialogListener){
		if(isFinishing()){
  			MLog.e("The current Activity no start_top or destroyed");
  			return null;
  		}
		dismissProgressDialog();
		
		if(mStyleVimtag){
			// Replaces dialogUtil, whose click handlers then dismiss through the field before
			// calling the listener.
			dialogUtil = new DialogUtil(this);
			dialogUtil.displayCustomViewDialog(title,contentText,customView,confirmText,showCancelBtn,cancelText,new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					dialogUtil.dismissDialog();
					dialogListener.negative(markId);

				}
			},new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					dialogUtil.dismissDialog();
					dialogListener.positive(markId);

				}
			});
			return dialogUtil.getAlertDialog();
		}else{
			// Both buttons dismiss through the alert field, which is assigned before show, so
			// alert is set by the time a click arrives.
			builder = new Builder(this);
			builder.setTitle(title)
					.setCancelable(true)//允许返回键取消
					.setView(customView)
					.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							alert.dismiss();
							dialogListener.positive(markId);
						}
					})
					.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							alert.dismiss();
							dialogListener.negative(markId);
						}
					});
			alert = builder.create();
			alert.show();
			return alert;
		}
		
	}
	
	/**
	 * 创建一个含自定义视图的对话框
	 * @param title
	 * @param customView
	 * @param confirmText
	 * @param cancelText
	 * @param dialogListener
	 * @return
	 */
	public Dialog createCustomViewDialog(String title, View customView, String confirmText, String cancelText,
			final OnConfirmDialogListener dialogListener){
		// Uses markId 0, no content text and shows the cancel button.
		return createCustomViewDialog(0, title, null, customView, confirmText, true, cancelText, dialogListener);
	}
	
	/**
	 * 创建一个列表对话框
	 * @param title
	 * @param contentText
	 * @param customList
	 * @return
	 */
	public Dialog createCustomListDialog(String title, String contentText, View customList){
		if (isFinishing()) {
			MLog.e("The current Activity no start_top or destroyed");
			return null;
		}
		dismissProgressDialog();

		// Cancel flags are set on the DialogUtil dialog before its content is displayed; touching
		// outside or pressing back closes the list.
		if(mStyleVimtag) {
			dialogUtil = new DialogUtil(this);
			dialogUtil.getAlertDialog().setCanceledOnTouchOutside(true);
			dialogUtil.getAlertDialog().setCancelable(true);
			dialogUtil.displayCustomListDialog(title,contentText,customList);
			return dialogUtil.getAlertDialog();
		}else{
			builder = new Builder(this);
			builder.setTitle(title)
					.setCancelable(true)//允许返回键取消
					.setView(customList);
			alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.setCancelable(true);
			alert.show();
			return alert;
		}

	}

	/**
	 * 创建一个评价对话框
	 * @param title
	 * @param contentText
	 * @param customList
	 * @return
	 */
	public Dialog createEvaluationDialog(String title, String contentText, View customList){
		if (isFinishing()) {
			MLog.e("The current Activity no start_top or destroyed");
			return null;
		}
		dismissProgressDialog();

		if(mStyleVimtag) {
			dialogUtil = new DialogUtil(this);
			// Differs from createCustomListDialog only here: in vimtag style a touch outside does
			// not close the dialog, while the plain style still allows it.
			dialogUtil.getAlertDialog().setCanceledOnTouchOutside(false);
			dialogUtil.getAlertDialog().setCancelable(true);
			dialogUtil.displayCustomListDialog(title,contentText,customList);
			return dialogUtil.getAlertDialog();
		}else{
			builder = new Builder(this);
			builder.setTitle(title)
					.setCancelable(true)//允许返回键取消
					.setView(customList);
			alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.setCancelable(true);
			alert.show();
			return alert;
		}

	}


	@Override
	public void onPause() {
		super.onPause();
		// Clears cancelled ids when the activity leaves the foreground, so late replies are
		// filtered only while the screen that cancelled them stays in the foreground.
		if(mCancelledReqList != null) {
			mCancelledReqList.clear();
		}
	}
}
