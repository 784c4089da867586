/*
 * Finds cameras on the local network and lists them in a pull-to-refresh grid, then signs in to a
 * tapped device and opens its playback or box screen. A refresh sends a multicast probe, and each
 * reply is added to the shared list mApp.mLocalDevList; a delayed message ends the round after
 * four seconds. The isStartCall and isCallback flags decide whether that list is cleared when a
 * round starts or when it ends with no replies. A tap signs in with a cached encrypted password or
 * shows a password dialog. Success then fetches device info, and failure drops the cached
 * password.
 */
package com.fenletro.cloud.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.McldActivityBoxInfo;
import com.fenletro.cloud.activity.McldActivityManage;
import com.fenletro.cloud.activity.McldActivityPlay;
import com.fenletro.cloud.adapter.IpcAdapterForLocal;
import com.fenletro.cloud.base.BaseFragment;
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
 * 局域网的摄像机列表页面
 */
@Deprecated
public class LocalDevlistFragment extends BaseFragment {
    private static final int DEVLIST_SIGIN_REQ_CODE = 10;
    private RelativeLayout emptyLocalLayout;
    private RelativeLayout mCanversLayout;
    private GridView mGridViewDev;
    private FrameLayout mDevlistLayout;
    private ImageView mCamera;
    private ImageView mChats;
    private ImageView mShare;
    private ImageView mScan;
    public McldApp mApp = null;
    private LinearLayout mLayoutLogin;
    private PullToRefreshGridView mPullRefreshGridView;
    private TitleBarView mTitleBarView;
    private IpcAdapterForLocal mIpcAdapterForLocal;
    private View mPopView;
    private String mWifiName;
    private String mWifiIp;
    private static final String TAG = "NewsFatherFragment";
    private Toast mToast;
    private View mBaseView;
    /**
     * Index of the last tapped grid item, written in onItemClick and read through getPosition() by
     * the device-info handler. It is static, so every instance of this fragment shares it.
     */
    public static int mCurrentPosition = 0;
    private String mSsid;
    private String mDevice;
    private Context mContext;
    private static final int DIALOG_ID_MOD_SUB_DEVICE = 3;
    public static final String LOCAL_DEV_DIALOG = "LOCAL_DEV_DIALOG";
    public DisplayMetrics mDisplayMetrics;
    private mcld_dev currentDev;
    private mcld_ret_dev_info_get ret_dev_info_get;
    /**
     * Handles the network query sent after a serial-number login. An error result is shown as a
     * toast; otherwise the loop only scans the networks array for the entry whose token is "ra0".
     */
    Handler mHandleNetGet = new AgentHandler() {
        public void handleMsg(Message msg) {
            super.handleMsg(msg);
            dismissProgressDialog();
            mcld_ret_net_get ret_net_get = (mcld_ret_net_get) msg.obj;

            if (ret_net_get.result != null) {
                showToast(ErrorUtils.getError(getActivity(), ret_net_get.result));
            } else {
                for (int i = 0; i < ret_net_get.networks.length; i++) {
                    if (ret_net_get.networks[i].token.equals("ra0")) {
                        mcld_cls_network mNetwork = ret_net_get.networks[i];
                    }
                }
            }
        }
    };
    private List<String> mLocalSnList = new ArrayList<String>();
    /**
     * Receives the device-info reply requested by mLoginHandler after a successful sign-in. The
     * reply is kept in ret_dev_info_get.
     */
    Handler mAgentDevinfoHandler = new AgentHandler() {
        public void handleMsg(Message msg) {
            ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
            dismissProgressDialog();
            // On success, copies model, version, vendor, logo, pixel and SPV fields into the list
            // entry at the tapped position. The name is copied only for "ipc" devices. Any other
            // result clears the cached password for this serial, so the next tap asks for it
            // again.
            if (ret_dev_info_get.result == null) {
                // 刷新本地dev 列表。
                refreshIpcAdapterForLocal(null);
                mApp.mLocalDevList.get(getPosition()).model = ret_dev_info_get.model;
                mApp.mLocalDevList.get(getPosition()).ver = ret_dev_info_get.ver;
                mApp.mLocalDevList.get(getPosition()).mfc = ret_dev_info_get.mfc;
                mApp.mLocalDevList.get(getPosition()).logo = ret_dev_info_get.logo;
                mApp.mLocalDevList.get(getPosition()).pixel = ret_dev_info_get.pixel;
                mApp.mLocalDevList.get(getPosition()).spv_version = ret_dev_info_get.spvVersion;
                MLog.e("exdev", "ret_dev_info_get.hasexdev is" + ret_dev_info_get.hasexdev);
                mApp.mLocalDevList.get(getPosition()).hasexdev = ret_dev_info_get.hasexdev;
                if (currentDev.type.equalsIgnoreCase("ipc")) {
                    mApp.mLocalDevList.get(getPosition()).name = ret_dev_info_get.name;
                }
                // A "box" device opens the box info screen; every other type opens playback, with
                // the firmware version passed along.
                if ("box".equalsIgnoreCase(currentDev.type)) {
                    startActivity(createIntent(McldActivityBoxInfo.class)
                            .putExtra("isLocalDevOperation", true).putExtra("SerialNumber",
                                    currentDev.sn));
                } else {
                    startActivity(createIntent(McldActivityPlay.class)
                            .putExtra("SerialNumber", currentDev.sn)
                            .putExtra("FirmwareVersion", ret_dev_info_get.ver)
                            .putExtra("isLocalDevOperation", true)
                            .putExtra("isLocalDevlistPlay", true));
                }
            } else {
                localDevEncryptPasswdRemove(currentDev.sn);
                MLog.e("ret_dev_info_get return " + ret_dev_info_get.result);
                showToast(ErrorUtils.getError(mContext, ret_dev_info_get.result));
            }

        }
    };

    public static int getPosition() {
        return mCurrentPosition;
    }

    // 删除 mLocalDevEncryptPasswd 中的对应项:

    public void localDevEncryptPasswdRemove(String sn) {
        if ((null != FragmentManageActivity.mAgent)
                && (null != FragmentManageActivity.mAgent.mLocalDevEncryptPasswd)
                ) {
            // 判断有无包含
            if (FragmentManageActivity.mAgent.mLocalDevEncryptPasswd
                    .containsKey(sn)) {
                // 移除
                FragmentManageActivity.mAgent.mLocalDevEncryptPasswd
                        .remove(sn);
            }
            refreshIpcAdapterForLocal(null);
        }

    }

    /**
     * Also reached through EventBus: any post with this tag redraws the grid from
     * mApp.mLocalDevList. The null checks make it a no-op before the adapter is built in init().
     */
    @Subscriber(tag = "refreshIpcAdapterForLocal")
    public void refreshIpcAdapterForLocal(SubEvent event) {
        if ((null != mApp) && (null != mApp.mLocalDevList) && (null != mIpcAdapterForLocal) && (null != mApp.mLocalDevList)) {
            mIpcAdapterForLocal.refresh(mApp.mLocalDevList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // init the bus
        EventBus.getDefault().register(this);
        mContext = getActivity();
        // Takes the shared application object from the hosting activity; init() and all the
        // handlers dereference it.
        mApp = FragmentManageActivity.mApp;
        mBaseView = inflater.inflate(MResource.getLayoutIdByName(mContext, "activity_localdevlist"), null);
        MResource
                .getStringValueByName(getActivity(), "mcs_style_vimtag",
                        "false");
        findView();
        init();
        return mBaseView;
    }

    /**
     * Starts one discovery round. Setting both flags marks a new round with no reply yet. The
     * multicast callback must be set before the probe is sent so replies reach it.
     * handleRefreshStop fires after 4000 ms to close the round.
     */
    public void getLocalDeviceInfo() {
        isCallback = true;
        isStartCall = true;
        // Counts what the grid still holds from the previous round, because replies to this probe
        // have not arrived yet.
        isDeviceEmpty();
        FragmentManageActivity.mAgent.mMEncrypt.set_multicast_callback(callback);
        FragmentManageActivity.mAgent.mMEncrypt.msg_send_multicast("ProbeRequest", getMsg());
        handleRefreshStop.sendMessageDelayed(handleRefreshStop.obtainMessage(), 4000);
    }

    private void setLocalDevlistAdapter() {
        mIpcAdapterForLocal = new IpcAdapterForLocal(mContext,
                mApp.mLocalDevList, mApp.messageMap, mGridViewDev,
                mDisplayMetrics, mApp, mLocalSnList);
        mGridViewDev.setAdapter(mIpcAdapterForLocal);
    }

    /**
     * Builds the JSON header sent with the "ProbeRequest" multicast, all fields fixed. A
     * JSONException leaves the result null.
     */
    private String getMsg() {
        String mMsg = null;
        JSONObject mJsonObj = new JSONObject();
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
            mMsg = mJsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mMsg;
    }

    private void findView() {
        mPullRefreshGridView = (PullToRefreshGridView) mBaseView
                .findViewById(MResource.getViewIdByName(mContext, "pull_refresh_grid"));
        // The grid inside the pull-to-refresh wrapper takes the adapter and the item clicks.
        mGridViewDev = mPullRefreshGridView.getRefreshableView();

        mDevlistLayout = (FrameLayout) mBaseView
                .findViewById(MResource.getViewIdByName(mContext, "fl_layout_local_dev_list"));
        emptyLocalLayout = (RelativeLayout) mBaseView.findViewById(MResource.getViewIdByName(mContext, "empty_local_layout"));
    }

    /**
     * Shows the empty-state layout when the grid adapter reports zero items and hides it
     * otherwise. Nothing happens before findView() has run.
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
     * Must run after findView(), because it wires listeners onto the views found there. A pull
     * gesture starts getLocalDeviceInfo().
     */
    private void init() {
        mDisplayMetrics = mApp.mDisplayMetrics;
        mGridViewDev.setOnItemClickListener(mItemClickListenerIpc);
        mPullRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getLocalDeviceInfo();
                    }

                });
        setLocalDevlistAdapter();

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an activity already in the task to the front and finishes
     * those above it, instead of stacking a second copy.
     */
    public Intent createIntent(Class<?> cls) {
        return new Intent().setClass(mContext, cls).setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    private void startMipcaActivityManage(mcld_dev device) {
        if (device == null) {
            MLog.e("device is null");
            return;
        }

        startActivity(createIntent(McldActivityManage.class).putExtra(
                "SerialNumber", device.sn).putExtra(
                "status", device.status));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Triggers the pull-to-refresh state each time the fragment resumes, so discovery reruns
        // through onRefresh.
        mPullRefreshGridView.setRefreshing();

    }

    @Override
    public void onPause() {
        super.onPause();
        mApp.mDevListForceRefresh = true;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // 不在最前端界面显示
            MLog.e("HiddenChanged Local", "hide");
        } else {
            // 重新显示到最前端中
            MLog.e("HiddenChanged Local", "show");
            // Redraws the grid when the fragment is shown again, since the shared list may have
            // changed while it was hidden.
            mIpcAdapterForLocal.notifyDataSetChanged();
        }
    }

    public AdapterView.OnItemClickListener mItemClickListenerIpc = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Records the position first, because the device-info handler later finds the list
            // entry to update through getPosition().
            mCurrentPosition = position;
            currentDev = mApp.mLocalDevList.get(mCurrentPosition);
            // A password cached for this serial number allows a direct sign-in against the
            // device's local address. Otherwise a password dialog is shown.
            if (FragmentManageActivity.mAgent.mLocalDevEncryptPasswd.containsKey(currentDev.sn)) {
                // 有，直接登录
                displayProgressDialog();
                String mPasswd = FragmentManageActivity.mAgent.mLocalDevEncryptPasswd.get(currentDev.sn);
                Login(currentDev.sn, mPasswd, currentDev.localDevIp,
                        mLoginHandler);
            } else {
                // 没有，弹出对话框，让用户输入密码
                VtDialogFragment dialog = new VtDialogFragment();
                dialog.show(FragmentManageActivity.mFragmentManager,
                        LOCAL_DEV_DIALOG);
                // The DialogInterface passed here redraws the grid from both dismiss() and
                // cancel().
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

    /**
     * Handles the local sign-in reply. On failure it drops the cached password and shows the
     * error.
     */
    Handler mLoginHandler = new AgentHandler() {
        public void handleMsg(Message msg) {
            mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
            if (ret.result != null) {
                // 登录失败:
                dismissProgressDialog();
                // 清除localDevEncryptPasswd map 中的对应项。
                localDevEncryptPasswdRemove(currentDev.sn);
                showToast(ErrorUtils.getError(mContext, ret.result));
                MLog.e("Local Click login result", ret.result);
            } else {
                // On success it marks the device signed in and saves its address under
                // "server_local". It then requests device info, whose reply goes to
                // mAgentDevinfoHandler.
                currentDev.isLoginIn = true;
                // 登录成功。
                SharedPrefsUtils.setParam(mContext, "server_local",currentDev.localDevIp);
                // 获取设备信息。
                mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
                ctx_dev_info_get.sn = currentDev.sn;
                ctx_dev_info_get.handler = mAgentDevinfoHandler;
                FragmentManageActivity.mAgent.mIsLocalDev = true;
                FragmentManageActivity.mAgent.dev_info_get(ctx_dev_info_get);
                // 如果是通过序列号登录进入的，那么还需要获取网络信息
                if ((mApp.isLoginBySerial)
                        && !((Boolean) SharedPrefsUtils.GetParam(mApp,
                        "remind_" + currentDev.sn, false))) {
                    mcld_ctx_net_get ctx = new mcld_ctx_net_get();
                    ctx.sn = currentDev.sn;
                    ctx.handler = mHandleNetGet;
                    FragmentManageActivity.mAgent.mIsLocalDev = true;
                    FragmentManageActivity.mAgent.net_get(ctx);
                    setCurrentRequest(ctx);
                }

            }
        }
    };
    private List<mcld_dev> mLocalDevsInfo = new ArrayList<mcld_dev>();
    /**
     * Set when a round starts and by each probe reply; refreshIpcListForLocal acts only while it
     * is true and resets it.
     */
    private boolean isCallback = true;
    /**
     * True from the start of a round until the first valid reply or the round's end. Whichever
     * comes first clears the old device list.
     */
    private boolean isStartCall = false;
    /**
     * Redraws the grid after a reply or at round end. If the round ends with isStartCall still
     * true, no device answered, so the list is cleared and the empty layout is shown. Example: a
     * probe with no replies reaches here after 4000 ms with both flags true, which clears the
     * list.
     */
    public Handler refreshIpcListForLocal = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isCallback == true) {
                isCallback = false;
                if (isStartCall == true) {
                    if ((null != mApp) && (null != mApp.mLocalDevList)) {
                        mApp.mLocalDevList.clear();
                    }
                    isStartCall = false;
                }
                refreshIpcAdapterForLocal(null);
                isDeviceEmpty();
            }
        }

        ;
    };

    MEncrypt.Callback callback = new MEncrypt.Callback() {
        @Override
        public int on_msg_multicast(String from, String response) {
            MLog.e("Json localDevlist in CallBack", response);

            try {
                JSONObject jobj = new JSONObject(response);
                String sn = jobj.optString("sn");
                if (sn.equals("") || sn.length() == 0) {
                    return 0;
                }

                String type = jobj.optString("type");
                if (!jobj.has("ProbeMatch") || (null == mApp) || (null == mApp.mLocalDevList)) {
                    return 0;
                }
                // The first valid reply of a round clears the previous round's list, so devices
                // that stopped answering disappear.
                if (isStartCall == true) {

                    mApp.mLocalDevList.clear();
                    isStartCall = false;
                }
                isCallback = true;
                String devip = jobj.getJSONArray("ProbeMatch")
                        .getJSONObject(0).optString("XAddrs");

                // Devices are de-duplicated by serial number. A repeated reply within a round adds
                // nothing and posts no refresh.
                for (int i = 0; i < mApp.mLocalDevList.size(); i++) {
                    if (sn.equals(mApp.mLocalDevList.get(i).sn)) {
                        return 0;
                    }
                }

                mcld_dev newLocalDev = new mcld_dev();

                newLocalDev.sn = sn;
                newLocalDev.type = type;
                newLocalDev.localDevIp = "http://" + devip;
                newLocalDev.status = "Online";
                mApp.mLocalDevList.add(newLocalDev);
                // The grid is redrawn through a Handler message instead of directly from this
                // callback.
                refreshIpcListForLocal.sendMessage(refreshIpcListForLocal
                        .obtainMessage());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            MLog.e("test" + test++);

            return 0;
        }

    };

    /**
     * Fires 4000 ms after the probe. It forces one final list update and stops the pull-to-refresh
     * spinner.
     */
    public Handler handleRefreshStop = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshIpcListForLocal.sendMessage(refreshIpcListForLocal
                    .obtainMessage());
            if (mPullRefreshGridView != null) {
                mPullRefreshGridView.onRefreshComplete();
            }
        }

        ;
    };
    private static int test = 0;

    /**
     * Builds an encrypted local sign-in request, where the serial number is the user and the local
     * address is the server. It is registered as the current request so its reply reaches
     * mHandleLogin.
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
        FragmentManageActivity.mAgent.mIsLocalDev = true;

        ctx.isLocal = true;
        MLog.e("LocalLoging--->");
        FragmentManageActivity.mAgent.sign_in(ctx);
        setCurrentRequest(ctx);
        setRequestId(ctx.getId());
    }

    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        MLog.e("clouddevlist is destroyedview");
    }

    /**
     * Routes each message to handleMsg, the hook that every agent reply handler in this fragment
     * overrides.
     */
    class AgentHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleMsg(msg);
        }

        public void handleMsg(Message msg) {
        }
    }

}
