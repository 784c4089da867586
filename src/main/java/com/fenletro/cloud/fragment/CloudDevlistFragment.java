/*
 * Shows the signed-in user's cloud devices in a pull-to-refresh grid and handles sign-in, device
 * refresh, taps and long presses on that grid. onCreateView first builds every Handler and
 * listener in initFunction and finds the views. It then either opens one device named by the
 * launching Intent or starts an automatic sign-in from stored credentials. Agent replies arrive on
 * those Handlers, and the refresh handler copies devices from mApp.mAgent.mDevs into the shared
 * mApp.mdevslist that the adapter and click listeners index by position. EventBus tags let other
 * screens trigger list redraws, device removal, receiver registration and trial-account checks,
 * and the app-level flags isLogin, isEnterFirstTime and mDevListForceRefresh decide which of these
 * paths run.
 */
package com.fenletro.cloud.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenletro.cloud.McldCallGetServer;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.McldActivityBoxInfo;
import com.fenletro.cloud.activity.McldActivityCapture;
import com.fenletro.cloud.activity.McldActivityManage;
import com.fenletro.cloud.activity.McldActivityPlay;
import com.fenletro.cloud.activity.McldActivityRegist;
import com.fenletro.cloud.activity.McldActivitySignIn;
import com.fenletro.cloud.activity.McldActivityTryIt;
import com.fenletro.cloud.activity.McldActivityWebHybrid;
import com.fenletro.cloud.activity.McldActivityWizardAddDevPass;
import com.fenletro.cloud.activity.McldActivityWizardAddDevSn;
import com.fenletro.cloud.adapter.IpcAdapter;
import com.fenletro.cloud.base.BaseFragment;
import com.fenletro.cloud.bean.DevelopOptionSingleton;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.broadcast.McldReceiver;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.service.PickService;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.utils.UpdateInfoService;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CloudDevlistFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set only on the mStyleVimtag path, by casting getParentFragment(), so that path expects to
     * be hosted inside a DeviceFragment.
     */
    DeviceFragment deviceFragment;
    private GridView mGridViewDev;
    private IpcAdapter mIpcAdapter;/*设备适配器*/
    /**
     * Passed to IpcAdapter when it is built and cleared before each devices refresh request, in
     * both refreshAll and skipWay.
     */
    private List<String> msnList = new ArrayList<String>();
    public DisplayMetrics mDisplayMetrics;
    /**
     * Static, so it is shared by every instance of this fragment; tap and long-press listeners
     * store the grid index here, and that index points into mApp.mdevslist.
     */
    public static int mCurrentPosition = 0;/*长按获得当前selection的位置*/
    /**
     * Passed to the host activity's showDialog on a long press; DIALOG_ID_MOD_SUB_DEVICE is shown
     * instead when an InvalidAuth device is tapped and the add-device wizard is disabled.
     */
    private static final int DIALOG_ID_IPC = 1;/*对话框的ID*/
    //修改子设备名的对话框
    private static final int DIALOG_ID_MOD_SUB_DEVICE = 3;

    private FrameLayout mDevlistLayout;
    public Notification notification;

    private Activity mContext;
    private static final int DEVLIST_SIGIN_REQ_CODE = 10;

    /**
     * mPullRefreshGridView  ： 下拉刷新view
     */
    private PullToRefreshGridView mPullRefreshGridView;
    /**
     * Only message what == 0 does anything: it starts the pull-to-refresh animation, which in turn
     * fires the refresh listener.
     */
    private Handler mHandler;
    public AdapterView.OnItemClickListener mItemClickListenerIpc;
    public AdapterView.OnItemLongClickListener mItemLongClickListenerIpc;
    View.OnClickListener mLoginListener;
    /**
     * mMethod, mSn and mSsid are read from the launching Intent only when mStyleVimtag is false; a
     * non-null method plus a non-empty sn switches the fragment into direct-open mode.
     */
    private String mMethod;
    private String mSn;
    /**
     * Copied from mApp.mAgent.mSrv on every onResume and forwarded to the web add-device page as
     * the "mSrv" extra.
     */
    private String mSrv;
    private String mSsid;
    /**
     * Device found by serial after the direct-open refresh; its status chooses between the add
     * wizard, an offline dialog and playback.
     */
    private mcld_dev mDev;

    /**
     * mLoginHandler ： 登录事件处理 handler
     * mAgentRefreshHandler ：获取设备信息处理handler
     */
    private Handler mLoginHandler;
    /**
     * Receives the result of each devs_refresh started by refreshAll, rebuilds mApp.mdevslist and
     * redraws the grid.
     */
    private Handler mAgentRefreshHandler;
    /**
     * Per-instance guard, while mMcldReceiver is static; the flag stops RegisterReceiver from
     * registering a second receiver when it is called again through the EventBus tag.
     */
    private boolean isMcldReceiverRegistered = false;
    /**
     * True from the start of autoLoging until mLoginHandler gets an answer; while set,
     * onRefreshView skips its list redraw and the refresh handler skips restarting PickService.
     */
    private boolean mIsLoging = false;

    /**
     * 增加设备使用H5模式
     */
    private boolean isWebMode = false;
    private boolean isWebMobileOrigin = false;

    /**
     * Static, so one registered receiver outlives a single fragment instance until
     * mUnRegisterReceiver clears it.
     */
    private static McldReceiver mMcldReceiver;//接受者
    private View mBaseView;

    private RelativeLayout sign_wizard_layout;
    private RelativeLayout mTextViewRegister;
    private RelativeLayout empty_device_layout;
    private Button try_btn;
    private Button i_know_btn;
    private View frist_into_cloud_layout;
    private View mLayoutLogin;
    /**
     * Holds the request built by checkTryItAccount; getTryItHandler sets it back to null once the
     * reply arrives.
     */
    McldCallGetServer mcldCallGetServer;
    private Handler getTryItHandler;
    private Handler skipHandler;
    private Handler handleRefreshStop;

    /**
     * Exposes the static index written by the grid listeners, so callers can read it without a
     * fragment instance.
     */
    public static int getPosition() {
        return mCurrentPosition;
    }

    /**
     * 实例化时得到相关参数
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host activity is kept in mContext and used for resources, preferences, receivers and
        // the launching Intent.
        mContext = getActivity();

        // Resources are looked up by name through MResource rather than through generated R ids.
        mBaseView = inflater.inflate(MResource.getLayoutIdByName(mContext, "activity_clouddevlist"),
                container, false);

        /**
         * 初始化各个响应事件函数
         */
        initFunction();
        findView();
        if (!mStyleVimtag) {
            Intent intent = mContext.getIntent();
            mMethod = intent.getStringExtra("method");
            mSn = intent.getStringExtra("sn");
            mSsid = intent.getStringExtra("ssid");
            MLog.e("DevList_ssid=" + mSsid);
            // Direct-open mode: the screen shows a progress dialog while devices load, and
            // skipHandler later opens or reports the requested device; the early return skips
            // nothing that the later branch needs.
            if ((mMethod != null) && (mSn != null) && !mSn.equals("")) {
                skipWay(mSn, skipHandler);
                return mBaseView;
            }
        } else {
            String user_str = (String) SharedPrefsUtils.getParam(mContext,
                    "user");
            String pass_str = (String) SharedPrefsUtils.getParam(mContext,
                    "pass");
            // Auto sign-in runs only when not already signed in, when the last sign-in was not
            // marked manual, when neither stored value equals "admin", and when both stored user
            // and pass are non-empty.
            if (!mApp.isLogin && !(boolean) mApp.GetParam("manual")
                    && !"admin".equals(user_str) && !"admin".equals(pass_str)
                    && !TextUtils.isEmpty(user_str)
                    && !TextUtils.isEmpty(pass_str)) {
                autoLoging();
                // Set after autoLoging so that the onRefreshView call in onActivityCreated does
                // not redraw the list while the sign-in is still pending.
                mIsLoging = true;
            }
            deviceFragment = (DeviceFragment) getParentFragment();
        }

        return mBaseView;
    }

    /**
     * 在onActivityCreated中初始化数据，并刷新
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration is what makes the @Subscriber methods receive posts by tag; onDestroyView
        // unregisters it.
        EventBus.getDefault().register(this);
        mDisplayMetrics = mApp.mDisplayMetrics;
        // The inner GridView has to be fetched before init, which sets its adapter and item
        // listeners.
        mGridViewDev = mPullRefreshGridView.getRefreshableView();

        init();
        // Called directly with a null event so the first layout follows the same logic as a posted
        // "onRefreshView" event.
        onRefreshView(null);
        // Passing null is fine because RegisterReceiver ignores its event argument.
        RegisterReceiver(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Subscriber(tag = "onRefreshView")
    public void onRefreshView(SubEvent event) {
        MLog.e("SubEvent.EVENT_TAG_onRefreshView");
        // Asks the title bar and product views, through EventBus, to update their visibility for
        // the current sign-in state.
        if (mStyleVimtag) {
            EventBus.getDefault().post(new SubEvent(),"isShowDeviceTitleAddButton");
            EventBus.getDefault().post(new SubEvent(),"isShowProduct");
        }
        if (!mIsLoging) {
            displayDevlist(false);
        }
        // Pull-to-refresh is wired only for a session signed in by account or by serial, and the
        // manual flag is reset so a later launch may sign in automatically again.
        if (((boolean) mApp.isLogin) || ((boolean) mApp.isLoginBySerial)) {
            mApp.SetParam("manual", false);
            mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshAll();
                }
            });

            // On the first entry displayDevlist() starts a refresh; on later entries a refresh
            // starts only when something set mDevListForceRefresh, and the flag is consumed here
            // so it fires once.
            if (mApp.isEnterFirstTime) {/*是否为第一次进入设备*/
                displayDevlist();/*显示设备列表*/
                mApp.isEnterFirstTime = false;
            } else if (mApp.mDevListForceRefresh) {
                mPullRefreshGridView.setRefreshing();
                mApp.mDevListForceRefresh = false;
            }
        }

        // Shows the notice dialog at most once per app session, and only when a notice URL is set.
        if (!mApp.NOTIFICATION_URL.equals("") && !mApp.isNoticeShow) {
            ((FragmentManageActivity) getActivity())
                    .createNotificationDialog();
            mApp.isNoticeShow = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mboolean.nomal means the developer option is not set, so the field keeps its current
        // value; yes gives true and any other value gives false.
        if (DevelopOptionSingleton.getInstance().getmWebMode(mApp) != Mboolean.nomal) {
            isWebMode = DevelopOptionSingleton.getInstance().getmWebMode(mApp) == Mboolean.yes ? true : false;
        }
        if (DevelopOptionSingleton.getInstance().getmWebMobileOrigin(mApp) != Mboolean.nomal) {
            isWebMobileOrigin = DevelopOptionSingleton.getInstance().getmWebMobileOrigin(mApp) == Mboolean.yes ? true
                    : false;
        }
        mSrv = mApp.mAgent.mSrv;
        // The cast unboxes a stored Boolean read from the preference "have_condition_to_remind".
        boolean flag = (Boolean) SharedPrefsUtils.getParam(getActivity(), "have_condition_to_remind");
        if (flag) {
        }
    }

    /**
     * 列表的初始化
     */
    private void init() {
        // Builds a new adapter over the shared mApp.mdevslist each time it is called; it runs from
        // onActivityCreated, from displayDevlist and from the refresh handler after onDestroyView
        // has set the adapter to null.
        mIpcAdapter = new IpcAdapter(mContext, mApp.mdevslist,
                mApp.messageMap, mGridViewDev, mDisplayMetrics, mApp, msnList);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAll();
            }
        });
        mGridViewDev.setAdapter(mIpcAdapter);
        mGridViewDev.setOnItemClickListener(mItemClickListenerIpc);
        mGridViewDev.setOnItemLongClickListener(mItemLongClickListenerIpc);
        // getActivity() is null when the fragment is detached, so the notification is only fetched
        // while attached; RegisterReceiver later passes it to McldReceiver.
        Activity actHold = getActivity();
        if (actHold != null) {
            notification = ((FragmentManageActivity) actHold).getNotification();
        }
    }

    /**
     * Calling with a null event also posts "isShowDeviceTitleAddButton" at the end of the overload
     * below.
     */
    public void onRefreshDevList() {
        onRefreshDevList(null);
    }

    @Subscriber(tag = "onRefreshDevList")
    public void onRefreshDevList(SubEvent event) {
        // Redraws the grid from mApp.mdevslist, then, in mStyleVimtag mode with the preference
        // flag_ota equal to 1, starts an update check at most about once every seven days.
        if (mIpcAdapter != null && mApp != null && mApp.mdevslist != null) {
            mIpcAdapter.refresh(mApp.mdevslist);
            if (mStyleVimtag) {
                int flag_ota = (int) SharedPrefsUtils.getParam(mContext,"flag_ota");
                if (flag_ota == 1) {
                    String lasttime = (String) SharedPrefsUtils.getParam(mContext,
                            "lasttime");
                    MLog.e("update", "lasttime is " + lasttime);

                    // An empty lasttime means no check has been recorded yet, so the current time
                    // is stored and a check runs at once.
                    if (lasttime.equals("")) {
                        SimpleDateFormat SD = new SimpleDateFormat(
                                "yyyy-MM-dd hh:mm:ss");
                        Date date = Calendar.getInstance().getTime();
                        SharedPrefsUtils.setParam(mContext, "lasttime",
                                SD.format(date));
                        UpdateInfoService update = new UpdateInfoService(
                                mContext);
                        update.getUpdateInfo();
                    } else {

                        SimpleDateFormat SD = new SimpleDateFormat(
                                "yyyy-MM-dd hh:mm:ss");
                        Date nowdate = Calendar.getInstance().getTime();
                        MLog.e("update", "nowdate is " + nowdate);
                        Date d = new Date();
                        try {
                            // If parsing fails, d keeps the current time, days works out to 0 and
                            // no check runs.
                            d = SD.parse(lasttime);
                        } catch (Exception e) {
                            MLog.e("e: " + e);
                        }
                        // Whole days between now and the stored time, using integer division; for
                        // example 8 days is 691,200,000 ms, and dividing by 86,400,000 gives 8,
                        // which is at least 7, so the time is stored again and a check starts.
                        long days = (nowdate.getTime() - d.getTime())
                                / (1000 * 60 * 60 * 24);
                        MLog.e("update", "days is " + days);
                        if (days >= 7) {
                            SharedPrefsUtils.setParam(mContext, "lasttime",
                                    SD.format(nowdate));
                            UpdateInfoService update = new UpdateInfoService(
                                    mContext);
                            update.getUpdateInfo();
                        }
                    }
                }
            }
        }
        // Only direct calls, with no event, post the title-button update; event-driven calls do
        // not post it again.
        if (event == null) {
            EventBus.getDefault().post(new SubEvent(),"isShowDeviceTitleAddButton");
        }
    }

    /**
     * 删除子设备事件调用此函数
     */
    @Subscriber(tag = "removeDevicetoList")
    public void removeDevicetoList(SubEvent event) {
        // Expects the event message to be the serial number of the device to drop; a null or empty
        // serial leaves the list unchanged.
        String sn = (String) event.getMsg();
        if (sn == null || sn.isEmpty()) {
            return;
        }
        List<mcld_dev> mdevslist = mApp.mdevslist;
        // Removes only the first matching entry and stops, then redraws the grid and posts the
        // title-button update.
        for (int i = 0; i < mdevslist.size(); ++i) {
            mcld_dev dev = mdevslist.get(i);
            if (sn.equals(dev.sn)) {
                mApp.mdevslist.remove(i);
                break;
            }
        }
        onRefreshDevList(null);
    }

    /**
     * Sign-in panel, register, sign-in and try-it views are looked up only in mStyleVimtag mode,
     * so those fields stay null otherwise.
     */
    private void findView() {
        mPullRefreshGridView = (PullToRefreshGridView) mBaseView.findViewById(MResource
                .getViewIdByName(mContext, "pull_refresh_grid"));
        mDevlistLayout = (FrameLayout) mBaseView.findViewById(MResource
                .getViewIdByName(mContext, "fl_layout"));
        if (mStyleVimtag) {
            mLayoutLogin = mBaseView.findViewById(MResource
                    .getViewIdByName(mContext, "un_sign_layout"));
            mTextViewRegister = (RelativeLayout) mBaseView.findViewById(MResource
                    .getViewIdByName(mContext, "register_wizard_layout"));
            sign_wizard_layout = (RelativeLayout) mBaseView.findViewById(MResource
                    .getViewIdByName(mContext, "sign_wizard_layout"));
            try_btn = (Button) mBaseView.findViewById(MResource
                    .getViewIdByName(mContext, "try_btn"));
        }
        frist_into_cloud_layout = (View) mBaseView.findViewById(MResource
                .getViewIdByName(mContext, "frist_into_cloud_layout"));

        i_know_btn = (Button) mBaseView.findViewById(MResource
                .getViewIdByName(mContext, "i_know_btn"));
        empty_device_layout = (RelativeLayout) mBaseView.findViewById(MResource
                .getViewIdByName(mContext, "empty_cloud_layout"));
    }

    /**
     * Acts only when signed in with a loaded agent device set; it reads the agent's count, not
     * mApp.mdevslist.
     */
    public void displayEmptyDevice() {
        if (mApp != null) {
            if (mApp.isLogin && mApp.mAgent != null
                    && mApp.mAgent.mDevs != null) {
                // With no devices, the first-run intro is shown once; the preference is set to
                // false right away, so later empty lists show the empty-device layout instead.
                if (mApp.mAgent.mDevs.get_dev_counts() <= 0) {
                    if ((boolean) SharedPrefsUtils.getParam(mContext, "frist_enter_app")) {
                        frist_into_cloud_layout.setVisibility(View.VISIBLE);
                        SharedPrefsUtils.setParam(mContext, "frist_enter_app", false);
                        frist_into_cloud_layout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                        i_know_btn.setOnClickListener(this);
                    } else {
                        frist_into_cloud_layout.setVisibility(View.GONE);
                        empty_device_layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    MLog.i("device_list_dize" + mApp.mdevslist.size());
                    empty_device_layout.setVisibility(View.GONE);
                }
            }
        }
    }

    public void displayDevlist() {
        displayDevlist(true);
    }

    /**
     * In mStyleVimtag mode without a sign-in, this shows the sign-in panel, hides the grid and
     * empty views, checks for a trial account and returns; otherwise it shows the grid, rebuilds
     * the adapter and, if asked, starts a pull refresh.
     */
    public void displayDevlist(boolean isRefreshList) {
        if (mStyleVimtag) {
            if (!mApp.isLogin) {
                mLayoutLogin.setVisibility(View.VISIBLE);
                mPullRefreshGridView.setVisibility(View.GONE);
                empty_device_layout.setVisibility(View.GONE);
                frist_into_cloud_layout.setVisibility(View.GONE);
                sign_wizard_layout.setOnClickListener(this);
                mTextViewRegister.setOnClickListener(this);
                checkTryItAccount(null);
                return;
            }
            mLayoutLogin.setVisibility(View.GONE);
        }
        empty_device_layout.setVisibility(View.GONE);
        mPullRefreshGridView.setVisibility(View.VISIBLE);
        init();
        if (isRefreshList)
            mPullRefreshGridView.setRefreshing();
    }

    /**
     * Signs in with the stored user, pass and encrypted flag, and the reply arrives on
     * mLoginHandler.
     */
    public void autoLoging() {
        createProgressDialog(
                getString(MResource.getStringIdByName(mActivity, "mcs_sign_ining")), false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the agent request and adds its id
                        // to mCancelledReqList, taking the id from mCurrentRequestCtx if
                        // mRequestId was still 0.
                        mApp.mAgent.req_cancel(mCurrentRequestCtx);
                        if (mRequestId == 0 && mCurrentRequestCtx != null) {
                            mRequestId = mCurrentRequestCtx.getId();
                        }
                        if (mRequestId != 0) {
                            mCancelledReqList.add(mRequestId);
                        }
                        displayDevlist();
                        dismissProgressDialog();
                    }
                });
        mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
        ctx.user = (String) SharedPrefsUtils.getParam(mContext, "user");
        ctx.passwd = (String) SharedPrefsUtils.getParam(mContext, "pass");
        ctx.is_encrypted = (Integer) SharedPrefsUtils.getParam(mContext, "encrypted");
        ctx.handler = mLoginHandler;
        MLog.e("autoLoging--->");
        mApp.mAgent.sign_in(ctx);
        // The current request and its id are stored after sign_in is started, so the cancel
        // listener above can find them.
        setCurrentRequest(ctx);
        setRequestId(ctx.getId());
    }

    /**
     * 下拉刷新全部设备
     */
    public void refreshAll() {
        // Sends a devices refresh with a null filter; the result is handled by
        // mAgentRefreshHandler.
        msnList.clear();

        mcld_ctx_devs_refresh ctx_devs_refresh = new mcld_ctx_devs_refresh();
        ctx_devs_refresh.filter = null;
        ctx_devs_refresh.handler = mAgentRefreshHandler;
        mApp.mAgent.devs_refresh(ctx_devs_refresh);
    }

    /**
     * A null device shows an offline toast; otherwise the manage screen opens with the device's
     * serial and status.
     */
    private void startMipcaActivityManage(mcld_dev dev) {
        if (dev == null) {
            MLog.e("device is null");
            showToast(getString(MResource.getStringIdByName(mContext, "mcs_device_offline")));
        } else {
            startActivity(createIntent(
                    McldActivityManage.class).putExtra("SerialNumber", dev.sn)
                    .putExtra("status", dev.status));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view by identity against the fields set in findView.
        if (v == sign_wizard_layout) {
            Intent intent = new Intent(getActivity(),
                    McldActivitySignIn.class);
            intent.putExtra("dev", true);
            startActivity(intent);
        } else if (v == mTextViewRegister) {
            Intent intent = new Intent(getActivity(),
                    McldActivityRegist.class);
            intent.putExtra("dev", true);
            startActivity(intent);
        } else if (v == try_btn) {
            dismissToast();
            Intent intent = new Intent();
            intent.setClass(getActivity(), McldActivityTryIt.class);
            startActivity(intent);
        } else if (v == i_know_btn) {
            frist_into_cloud_layout.setVisibility(View.GONE);
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if the target activity is already in the task, the
     * activities above it are finished instead of a second copy being stacked.
     */
    public Intent createIntent(Class<?> cls) {
        return new Intent().setClass(mContext, cls).setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * After detaching, reflection sets the support Fragment's private mChildFragmentManager to
     * null; if the field cannot be found or set, the exception is rethrown as a RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 通过扫描添加设备或者通过手动设置
     */
    public void addDevice() {
        // Does nothing unless the string resource mcs_enable_wizard is "true"; isWebMode then
        // picks the native scanner or the hybrid web page, which also gets the server from mSrv.
        if (MResource.getStringValueByName(mContext, "mcs_enable_wizard", "false")
                .equals("true")) {
            if (!isWebMode) {
                startActivity(createIntent(
                        McldActivityCapture.class)
                        .putExtra("adddev", true).putExtra("isHybrid", false));
            } else {
                startActivity(createIntent(
                        McldActivityWebHybrid.class)
                        .putExtra("adddev", true)
                        .putExtra("html_url",
                                "add_device_html/add_device_choose_device_type.html")
                        .putExtra("mSrv", mSrv));
            }
        }
    }

    /**
     * Starts a full devices refresh whose reply goes to the given handler; that handler looks the
     * device up through the mSn field, which onCreateView passes in here.
     */
    private void skipWay(String mSn, Handler skipHandler) {
        MLog.e("display", "true");
        displayProgressDialog();
        msnList.clear();
        mcld_ctx_devs_refresh ctx_devs_refresh = new mcld_ctx_devs_refresh();
        ctx_devs_refresh.filter = null;
        ctx_devs_refresh.handler = skipHandler;
        mApp.mAgent.devs_refresh(ctx_devs_refresh);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered in onDestroy, while EventBus is unregistered earlier, in
        // onDestroyView.
        mUnRegisterReceiver();
        MLog.e("clouddevlist is destroyed");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // A null adapter tells mAgentRefreshHandler to call init again if a refresh reply arrives
        // after the view was destroyed.
        mIpcAdapter = null;
        MLog.e("clouddevlist is destroyedview");
    }

    /**
     * The guard flag keeps the receiver from registering twice. The static field is assigned
     * only when the receiver is registered.
     */
    @Subscriber(tag = "RegisterReceiver_DevList")
    public void RegisterReceiver(SubEvent event) {
        // 注册广播
        // The receiver listens only for the app's own broadcast action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(mApp.mBroadcastAction);
        // The receiver gets the app's message map, the notification saved by init, the alarm
        // device counts map and the application.
        if (!isMcldReceiverRegistered) {
            mMcldReceiver = new McldReceiver(mApp.messageMap,
                    notification, mApp.alarmDeviceCountsMap, mApp);
            mContext.registerReceiver(mMcldReceiver, filter);
            isMcldReceiverRegistered = true;
            MLog.e("McldReceiverRegistered");
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver not registered on this
     * context; in that case the static reference and the guard flag are left as they were.
     */
    public void mUnRegisterReceiver() {
        if (mMcldReceiver != null) {
            try {
                mContext.unregisterReceiver(mMcldReceiver);
                mMcldReceiver = null;
                isMcldReceiverRegistered = false;
                MLog.e("mMcldReceiver is unregistered");
            } catch (IllegalArgumentException e) {
                MLog.e("unregistered mMcldReceiver exception");
            }
        }
    }

    /**
     * Only matters while signed out: stored trial credentials show the try-it button; otherwise
     * the button is hidden and a McldCallGetServer request is built whose reply goes to
     * getTryItHandler.
     */
    @Subscriber(tag = "checkTryItAccount")
    public void checkTryItAccount(SubEvent event) {
        if (!mApp.isLogin) {
            String T_A = (String) SharedPrefsUtils.GetParam(mContext, "t_a",
                    "");
            String T_P = (String) SharedPrefsUtils.GetParam(mContext, "t_p",
                    "");

            if (T_A != "" && T_P != "") {
                try_btn.setVisibility(View.VISIBLE);
                try_btn.setOnClickListener(this);
            } else {
                try_btn.setVisibility(View.INVISIBLE);
                mcld_ctx_send_msg sendMsg = new mcld_ctx_send_msg();
                sendMsg.refer = new mcld_agent(getActivity().getApplication());
                sendMsg.handler = getTryItHandler;
                mcldCallGetServer = new McldCallGetServer(sendMsg);
                mcldCallGetServer.isTryIt = true;
            }
        }
    }

    @Subscriber(tag = "cloud_dev")
    private void updateUserAsync(SubEvent event) {
        onRefreshDevList();
    }

    @Subscriber(tag = "exit_handle_dev")
    private void exitAppRecycle(SubEvent event) {
        mUnRegisterReceiver();
    }


    /**
     * 智云事件处理的handler、listener 的初始化
     */
    private void initFunction() {
        // On a reply while still signed out, both returned values show the try-it button and are
        // saved as t_a and t_p, and a missing value hides it; a reply without a bundle changes
        // nothing visible.
        getTryItHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                if (!mApp.isLogin) {
                    if (bundle != null) {
                        String T_A = bundle.getString("user");
                        String T_P = bundle.getString("pass");

                        if (T_A != null && T_P != null) {
                            try_btn.setVisibility(View.VISIBLE);
                            try_btn.setOnClickListener(CloudDevlistFragment.this);
                            SharedPrefsUtils.setParam(mContext, "t_a",
                                    T_A);
                            SharedPrefsUtils.setParam(mContext, "t_p",
                                    T_P);
                        } else {
                            try_btn.setVisibility(View.GONE);
                        }
                    }
                }
                mcldCallGetServer = null;
            }

        };
        // A null result means success; session-type errors (lid, nid, InvalidSession) retry
        // autoLoging, credential errors clear the stored sign-in and post "exitLoginRecycle", and
        // any other error shows its message.
        mLoginHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Cleared first so that the displayDevlist and refresh paths below are no longer
                // held back.
                mIsLoging = false;
                mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
                if (ret.result != null) {
                    if ("accounts.lid.invalid".equals(ret.result)
                            || "InvalidSession".equals(ret.result)
                            || "accounts.nid.invalid".equals(ret.result)) {
                        MLog.e("autoLogin result-->", ret.result);
                        autoLoging();
                    } else if ("accounts.pass.invalid".equals(ret.result)
                            || "accounts.user.invalid".equals(ret.result)
                            || "accounts.user.unknown".equals(ret.result)) {
                        dismissProgressDialog();
                        SharedPrefsUtils.clearSign(mApp);
                        EventBus.getDefault().post(new SubEvent(),"exitLoginRecycle");
                        showToast(ErrorUtils.getError(mContext,ret.result));
                        displayDevlist();
                    } else {
                        dismissProgressDialog();
                        showToast(ErrorUtils.getError(mContext,ret.result));
                        MLog.e("autoLogin result-->", ret.result);
                        displayDevlist();
                    }

                } else {
                    dismissProgressDialog();
                    mApp.SetParam("manual", false);
                    // Success marks the app as signed in and loads the user name from preferences;
                    // the force-refresh flag set just after is consumed at once on the
                    // non-first-entry path, which starts a pull refresh.
                    mApp.isLogin = true;
                    mApp.isFirstCreateFrag = true;
                    mApp.userName = (String) SharedPrefsUtils.getParam(mContext,
                            "user");
                    mApp.mDevListForceRefresh = true;
                    mLayoutLogin.setVisibility(View.GONE);
                    mPullRefreshGridView.setVisibility(View.VISIBLE);
                    mPullRefreshGridView
                            .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                                @Override
                                public void onRefresh() {
                                    refreshAll();
                                }
                            });
                    if (mApp.isEnterFirstTime) {/*是否为第一次进入设备*/
                        displayDevlist();/*显示设备列表*/
                        mApp.isEnterFirstTime = false;
                    } else {
                        if (mApp.mDevListForceRefresh) {
                            mPullRefreshGridView.setRefreshing();
                            mApp.mDevListForceRefresh = false;
                        }
                        onRefreshDevList();
                    }
                    // After sign-in the title button, product view and PickService are updated or
                    // started through EventBus.
                    EventBus.getDefault().post(new SubEvent(),"isShowDeviceTitleAddButton");
                    EventBus.getDefault().post(new SubEvent(),"isShowProduct");
                    EventBus.getDefault().post(new SubEvent(),"startPickService");
                }

            }
        };
        mAgentRefreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies that come after the host activity is gone or finishing are dropped
                // before any view is touched.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                mPullRefreshGridView.onRefreshComplete();
                mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh) msg.obj;
                // A non-null result is an error code shown as a toast; the existing list is kept.
                if (ret.result != null) {
                    showToast(ErrorUtils.getError(mContext, ret.result));
                } else {
                    int count_devs = mApp.mAgent.mDevs.get_dev_counts();
                    MLog.e("count_devs=" + count_devs);
                    // Called before the list is rebuilt; this is safe because displayEmptyDevice
                    // reads the agent's device count, not mApp.mdevslist.
                    displayEmptyDevice();
                    // The shared list is rebuilt in agent index order, so grid positions match
                    // get_dev_by_index.
                    mApp.mdevslist.clear();
                    if (count_devs >= 0) {
                        for (int i = 0; i < count_devs; ++i) {
                            mcld_dev dev = mApp.mAgent.mDevs
                                    .get_dev_by_index(i);
                            mApp.mdevslist.add(dev);
                            // A non-empty pixel value is saved under the key serial plus "_pixel";
                            // for example, serial "A1" is stored as "A1_pixel".
                            if (dev.pixel != null && !dev.pixel.isEmpty()) {
                                SharedPrefsUtils.setParam(mApp, dev.sn + "_pixel",
                                        dev.pixel);
                            }
                        }
                    }
                    MLog.e("yangrefresh", "1");
                    if (mApp != null) {
                        MLog.e("yangrefresh", "2");
                        // The adapter is null after onDestroyView, so it is rebuilt before the
                        // redraw.
                        if (mIpcAdapter == null) {
                            init();
                            MLog.e("mIpcAdapter1 is empty:" + mIpcAdapter.isEmpty());
                        }
                        onRefreshDevList();
                    }
                    mPullRefreshGridView.onRefreshComplete();
                    // Once signed in and not mid sign-in, a successful refresh restarts
                    // PickService through EventBus if it is not running.
                    if (!mIsLoging && (boolean) (mApp.isLogin)) {
                        boolean containsService = AppUtils.containsService(
                                mApp, PickService.class.getName());
                        if (!containsService) {
                            MLog.e("<< --- ReStartService --- >>");
                            EventBus.getDefault().post(new SubEvent(),"startPickService");
                        }
                    }
                }

            }

        };

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        mPullRefreshGridView.setRefreshing();
                        break;
                    default:
                        break;
                }
            }
        };
        // Any message just stops the pull-to-refresh animation.
        handleRefreshStop = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mPullRefreshGridView.onRefreshComplete();
            }
        };

        /**
         * 按键触发事件
         */

        mItemClickListenerIpc = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The tapped position is used directly as an index into mApp.mdevslist; the
                // device's status picks the screen: InvalidAuth goes to password handling, Offline
                // to manage, a "box" type to box info, and anything else to playback.
                mCurrentPosition = position;
                mcld_dev device = mApp.mdevslist.get(mCurrentPosition);

                if ("InvalidAuth".equalsIgnoreCase(device.status)) {
                    // For a serial sign-in the password cannot be fixed here, so only a toast is
                    // shown; otherwise the add-device password wizard opens, or a dialog if the
                    // wizard is disabled.
                    if (!(boolean) mApp.isLoginBySerial) {
                        String iEnableWizard = MResource.getStringValueByName(
                                mContext, "mcs_enable_wizard", "false");
                        MLog.e("iEnableWizard=" + iEnableWizard);
                        if (iEnableWizard.equals("true")) {
                            startActivity(createIntent(
                                    McldActivityWizardAddDevPass.class)
                                    .putExtra("sn", device.sn)
                                    .putExtra("fromdevlist", true)
                                    .putExtra(
                                            "state",
                                            getString(MResource
                                                    .getStringIdByName(
                                                            mContext,
                                                            "mcs_hint_password_expired"))));

                        } else {
                            getActivity().showDialog(
                                    DIALOG_ID_MOD_SUB_DEVICE);
                        }
                    } else {
                        showToast(getString(MResource
                                .getStringIdByName(mContext,
                                        "mcs_password_expired")));
                    }
                } else if ("Offline".equalsIgnoreCase(device.status)) {
                    startMipcaActivityManage(device);
                } else {
                    if ("box".equalsIgnoreCase(device.type)) {
                        startActivity(createIntent(
                                McldActivityBoxInfo.class).putExtra(
                                "SerialNumber", device.sn));
                    } else {
                        startActivity(createIntent(
                                McldActivityPlay.class).putExtra(
                                "SerialNumber", device.sn));
                    }

                }
            }

        };

        /**
         * 设备的长按事件
         */
        mItemLongClickListenerIpc = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int position, long id) {
                mCurrentPosition = position;
                // The size check keeps the dialog from opening for a position outside the current
                // list, and returning true takes the long press so no tap follows.
                if (mApp.mdevslist.size() > position) {
                    mcld_dev device = mApp.mdevslist.get(mCurrentPosition);
                    getActivity().showDialog(DIALOG_ID_IPC);
                }
                return true;
            }
        };
        // Opens sign-in with the "dev" extra, the same as the sign-in branch of onClick.
        mLoginListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),
                        McldActivitySignIn.class);
                intent.putExtra("dev", true);
                startActivity(intent);
            }
        };

        // 根据传入的sn跳转到对应页面
        skipHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The shared list is cleared but not refilled here, because the fragment then
                // leaves for another screen or shows a dialog.
                dismissProgressDialog();
                mApp.mdevslist.clear();
                mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh) msg.obj;
                if (ret.result != null) {
                    showToast(ErrorUtils.getError(mContext,ret.result), Toast.LENGTH_LONG);
                } else {
                    int count_devs = mApp.mAgent.mDevs.get_dev_counts();
                    MLog.e("count_devs12=" + count_devs);
                    mDev = mApp.mAgent.mDevs.get_dev_by_sn(mSn);
                    // An unknown serial or an InvalidAuth device opens the add-by-serial wizard
                    // and finishes the host activity.
                    if (((mDev == null)) || ("InvalidAuth".equalsIgnoreCase(mDev.status))) {
                        startActivity(createIntent(
                                McldActivityWizardAddDevSn.class)
                                .putExtra("sn", mSn));
                        mContext.finish();
                    } else {
                        // Offline shows a dialog whose OK button finishes the activity, and Online
                        // opens playback and finishes; any other status leaves the screen as it
                        // is.
                        if ("Offline".equalsIgnoreCase(mDev.status)) {
                            Dialog errorDialog = new AlertDialog.Builder(
                                    mContext)
                                    .setTitle(
                                            MResource.getStringValueByName(
                                                    mContext, "mcs_prompt"))
                                    .setMessage(
                                            MResource
                                                    .getStringValueByName(
                                                            mContext,
                                                            "mcs_device_offline")
                                                    + " , "
                                                    + MResource
                                                    .getStringValueByName(
                                                            mContext,
                                                            "mcs_back")
                                                    + "  my App")
                                    .setPositiveButton(
                                            MResource
                                                    .getStringValueByName(
                                                            mContext,
                                                            "mcs_ok"),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    mContext.finish();
                                                }
                                            }).create();
                            errorDialog.show();
                        } else if ("Online".equalsIgnoreCase(mDev.status)) {
                            startActivity(createIntent(
                                    McldActivityPlay.class).putExtra(
                                    "SerialNumber", mSn));
                            mContext.finish();
                        }
                    }
                }

            }
        };
    }

}
