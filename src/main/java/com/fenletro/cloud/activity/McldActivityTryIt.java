/*
 * Runs a trial sign-in with credentials stored under the t_a and t_p preference keys and lists
 * that account's devices in a pull-to-refresh grid. onCreate reads the credentials, then sign()
 * sends the sign-in request and init() builds the grid on the app-wide mApp.mdevslist.
 * mLoginHandler handles the sign-in reply: success sets isTrySign and starts a refresh, session
 * errors sign in again, and bad credentials clear them and close the page. Once signed in, pulling
 * the grid calls refreshAll. Its reply in mAgentRefreshHandler rebuilds mApp.mdevslist from the
 * agent, and tapping a device opens a page chosen by its status and type.
 */
package com.fenletro.cloud.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenletro.cloud.adapter.IpcAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class McldActivityTryIt extends McldActivity{

	public DisplayMetrics mDisplayMetrics;
	private IpcAdapter mIpcAdapter;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridViewDev;
	private Activity activity;
	/**
	 * Static, so the last tapped position is shared by every instance of this activity and
	 * readable from other classes.
	 */
	public static int mCurrentPosition = 0;
	/**
	 * Handed to IpcAdapter and emptied at the start of each refreshAll.
	 */
	private List<String> msnList = new ArrayList<String>();
	
	protected String user;
	protected String pwd;
	List<String> userList = new ArrayList<String>();
	List<String> passList = new ArrayList<String>();
	List<Long> dateList = new ArrayList<Long>();
	/**
	 * True only after a successful trial sign-in; decides whether a pull refreshes devices or
	 * signs in again.
	 */
	boolean isTrySign = false;
	/**
	 * dialog id for an expired device password
	 */
	private static final int DIALOG_ID_MOD_SUB_DEVICE = 3;
	private static final int REGIST_REQUEST_CODE = 1;
	public Notification notification;
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_try_it"));
		activity = this;
		user = (String) SharedPrefsUtils.GetParam(this, "t_a", "");
		pwd = (String) SharedPrefsUtils.GetParam(this, "t_p", "");
		// With either stored credential empty, the checkTryItAccount event is posted and the page
		// is closed.
		if ("".equals(user) || "".equals(pwd)){
			//return to main
			EventBus.getDefault().post(new SubEvent(), "checkTryItAccount");
			finish();
		}
		sign();
		init();
	}
	
	/**
	 * Initialization page
	 */
	private void init() {
		findViewById(MResource.getViewIdByName(this, "button_back")).setOnClickListener(backOnClick);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(MResource.getViewIdByName(this, "pull_refresh_grid"));
		mGridViewDev = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				// Before sign-in succeeds a pull cannot refresh, so the pull animation is ended at
				// once and a new sign-in is started instead.
				if (isTrySign)
					refreshAll();
				else{
					mPullRefreshGridView.onRefreshComplete();
					sign();
				}
			}
		});
		mDisplayMetrics = mApp.mDisplayMetrics;
		// The adapter gets mApp.mdevslist itself, which mAgentRefreshHandler clears and refills,
		// and is told of each change through refresh.
		mIpcAdapter = new IpcAdapter(this, mApp.mdevslist,mApp.messageMap, mGridViewDev, mDisplayMetrics,mApp, msnList);

		mGridViewDev.setAdapter(mIpcAdapter);
		mGridViewDev.setOnItemClickListener(mItemClickListenerIpc);
	}
	
	/**
	 * login result
	 */
	Handler mLoginHandler = new AgentHandler() {
		public void handleMsg(Message msg) {
			mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
			// A null result means success; any non-null value is an error code.
			if (ret.result != null) {
				// Cleared on every error, so later pulls keep signing in again until one sign-in
				// succeeds.
				isTrySign = false;
				if ("accounts.lid.invalid".equals(ret.result)
						|| "InvalidSession".equals(ret.result)
						|| "accounts.nid.invalid".equals(ret.result))
				{
					// Session invalid, re login
					MLog.e("autoLogin result-->", ret.result);
					// These three codes mean the session was lost rather than the credentials
					// being wrong, so the same stored credentials are sent again.
					sign();
				} else if("accounts.pass.invalid".equals(ret.result)
						|| "accounts.user.invalid".equals(ret.result) 
						|| "accounts.user.unknown".equals(ret.result) ){
					dismissProgressDialog();
					// For a wrong or unknown account the stored trial credentials are wiped so
					// they are not reused, and the checkTryItAccount listener is told.
					SharedPrefsUtils.setParam(McldActivityTryIt.this, "t_a", "");
					SharedPrefsUtils.setParam(McldActivityTryIt.this, "t_p", "");
					EventBus.getDefault().post(new SubEvent(), "checkTryItAccount");
					finish();
				}else {	// Login failed
					dismissProgressDialog();
					showToast(ErrorUtils.getError(McldActivityTryIt.this, ret.result));
					MLog.e("autoLogin result-->", ret.result);
				}
			} else {
				// Set before setRefreshing so that any onRefresh reached from it takes the
				// refreshAll branch.
				isTrySign = true;
				//Login Success,refresh
				mPullRefreshGridView.setRefreshing();
			}
		}
	};
	
	/**
	 * back button control 
	 */
	View.OnClickListener backOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			activity.finish();
		}
	};
	
	/**
	 * the device refresh
	 */
	Handler mAgentRefreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog and the pull animation are both ended before the result is
			// checked, so neither stays on after an error.
			dismissProgressDialog();
			mPullRefreshGridView.onRefreshComplete();
			mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh) msg.obj;
			if (ret.result != null) {
				showToast(ErrorUtils.getError(McldActivityTryIt.this, ret.result));
			} else {
				int count_devs = mApp.mAgent.mDevs.get_dev_counts();
				MLog.e("count_devs=" + count_devs);
				// The shared list is cleared, then refilled by index from the agent's device
				// store: 3 devices give indexes 0, 1 and 2 in that order.
				mApp.mdevslist.clear();
				if (count_devs == 0) {
					if (mApp != null && mIpcAdapter != null) {
						mIpcAdapter.refresh(mApp.mdevslist);
						MLog.e("mIpcAdapter0 is empty:" + mIpcAdapter.isEmpty());
					}
					mPullRefreshGridView.onRefreshComplete();
				} else {
					for (int i = 0; i < count_devs; i++) {
						mApp.mdevslist.add(mApp.mAgent.mDevs.get_dev_by_index(i));
					}
					if (mApp != null) {
						if (mIpcAdapter == null) {
							// init builds the adapter when none exists yet, and it also wires the
							// grid listeners again.
							init();
							MLog.e("mIpcAdapter1 is empty:"+ mIpcAdapter.isEmpty());
						}
						mIpcAdapter.refresh(mApp.mdevslist);
					}
					mPullRefreshGridView.onRefreshComplete();
				}
			}

		}
	};
	
	/**
	 *  devicelist Click
	 */
	public AdapterView.OnItemClickListener mItemClickListenerIpc = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			mCurrentPosition = position;
			// The position indexes mApp.mdevslist directly, so the list must still match what the
			// grid shows.
			mcld_dev dev = mApp.mdevslist.get( mCurrentPosition);
			// InvalidAuth is checked first, then Offline. Any other status opens the player, or
			// the box page when the type is box, and each comparison ignores case.
			if ("InvalidAuth".equalsIgnoreCase(dev.status)) { 
					if(mApp.isLoginBySerial == true){
						showToast(getString(MResource.getStringIdByName(activity, "mcs_password_expired")));
					}else{
						// The wizard is used only when the mcs_enable_wizard resource equals
						// "true"; "false" is passed as the default.
						final String iEnableWizard = MResource.getStringValueByName(activity, "mcs_enable_wizard", "false");
						MLog.e("iEnableWizard=" + iEnableWizard);
						if(iEnableWizard.equals("true")){
							startActivity(createIntent(McldActivityWizardAddDevPass.class).putExtra("sn", dev.sn).putExtra("fromdevlist", true).putExtra("state", McldActivityTryIt.this.getString(MResource.getStringIdByName(activity, "mcs_hint_password_expired"))));
						}else{
							activity.showDialog(DIALOG_ID_MOD_SUB_DEVICE);
						}
					}
			}else	if ("Offline".equalsIgnoreCase(dev.status) ) {
				// An offline device still opens its management page after the toast.
				showToast(getString(MResource.getStringIdByName(activity, "mcs_device_offline")));
				startMipcaActivityManage(dev);
			} else {
				if ("box".equalsIgnoreCase(dev.type) == true) {
					startActivity(createIntent(McldActivityBoxInfo.class).putExtra(
							"SerialNumber", dev.sn));
				} else {
					startActivity(createIntent(McldActivityPlay.class).putExtra(
							"SerialNumber", dev.sn));
				}
			}
		}
	};

	private void startMipcaActivityManage(mcld_dev dev) {
		if (dev == null) {
			showToast("system error,please try again");
		} else {
			startActivity(createIntent(McldActivityManage.class).putExtra(
					"SerialNumber", dev.sn).putExtra("status", dev.status));
		}
	}

	/**
	 * the device Refresh
	 */
	public void refreshAll() {
		msnList.clear();
		mcld_ctx_devs_refresh ctx_devs_refresh = new mcld_ctx_devs_refresh();
		// The request carries no filter, and its reply goes to mAgentRefreshHandler.
		ctx_devs_refresh.filter = null;
		ctx_devs_refresh.handler = mAgentRefreshHandler;
		mApp.mAgent.devs_refresh(ctx_devs_refresh);
	}
	
	/**
	 * excute the sign action
	 */
	private void sign(){
		Dialog pdg = createProgressDialog(getString(MResource.getStringIdByName(this, "mcs_sign_ining")), false);
		if (pdg != null) {
			pdg.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the pending sign-in, records its id in
					// mCancelledReqList and closes the page. If mRequestId is still 0, the id is
					// taken from mCurrentRequestCtx, and an id of 0 is never recorded.
					mApp.mAgent.req_cancel(mCurrentRequestCtx);
					if (mRequestId == 0 && mCurrentRequestCtx != null)
						mRequestId = mCurrentRequestCtx.getId();
					if (mRequestId != 0) {
						mCancelledReqList.add(mRequestId);
					}
					dismissProgressDialog();
					finish();
				}

			});
		}
		mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
		ctx.user = user;
		ctx.passwd = pwd;
		ctx.handler = mLoginHandler;
		// isTry marks this request as the trial sign-in.
		ctx.isTry = true;
		MLog.e("Loging--->", "try It");
		mApp.mAgent.sign_in(ctx);
		// The context and its id are stored after sending; the cancel listener above reads them if
		// the dialog is cancelled.
		setCurrentRequest(ctx);
		setRequestId(ctx.getId());
	}
	public void onDestroy() {
		// Leaving the trial marks the app as signed out and empties the app-wide device list.
		mApp.isLogin = false;
		mApp.mdevslist.clear();
		super.onDestroy();
	}
}
