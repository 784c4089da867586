/*
 * Shows the device tab: a title bar with add, help and pull-down controls, a pull-down menu of
 * four scene buttons, and a one-page ViewPager holding the cloud device list. Tapping a scene
 * button saves the scene name in shared preferences, locks all four buttons and starts a
 * SceneSetThread that sends one scene request per online device in mApp.hasexdevNameList. Replies
 * arrive on mAgentSceneSetHandler, which counts them in count against hasexdevcount; once they
 * match, it unlocks the buttons, stops the progress bar named by nowThread, refreshes the title
 * bar and ends the thread. isShowAddButton picks the visible title bar controls from login state
 * and server or developer flags, and rebuilds the app-wide device lists that the thread and the
 * handler both read. The fragment stays registered with EventBus from onCreate to onDestroy, so
 * its tagged subscriber methods receive events.
 */
package com.fenletro.cloud.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.McldCallGetServer;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.activity.McldActivitySynchronize;
import com.fenletro.cloud.adapter.SimplePagerAdapter;
import com.fenletro.cloud.base.BaseFragment;
import com.fenletro.cloud.bean.DevelopOptionSingleton;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_set;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.custom.view.CircularProgressBar;
import com.fenletro.cloud.custom.view.ExpandAnimation;
import com.fenletro.cloud.custom.view.ScrollorTabView;
import com.fenletro.cloud.custom.view.TitleBarView;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DeviceFragment extends BaseFragment {
    /**
     * Created in initFunction on the thread running onCreateView, so replies are handled on that
     * thread's looper, not on SceneSetThread; each scene request carries it as its reply target.
     */
    private Handler mAgentSceneSetHandler;
    private static final int DEVLIST_SIGIN_REQ_CODE = 10;
    public static final String TAG = "CloudDevFragment";
    public static final String TAG2 = "LocalDevFragment";
    private View mBaseView;
    private Context mContext;
    private CloudDevlistFragment mCloudDevFragment;
    private LocalDevlistFragment mLocalDevFragment;
    private TitleBarView mTitleBarView; // 标题栏
    private RelativeLayout mLayoutMenu; // 弹出菜单
    private FrameLayout mLayoutContent;
    private PullToRefreshGridView mPullRefreshGridView; // 云设备面板
    private String mDevice;
    public McldApp mApp = null;
    private Button mBtnLoad;
    private ViewPager mPager;
    private ArrayList<Fragment> fragmentList;
    private int currentPage;
    private CircularProgressBar mProgressBarauto;
    private CircularProgressBar mProgressBaractive;
    private CircularProgressBar mProgressBarquiet;
    private CircularProgressBar mProgressBarout;
    /**
     * Tag of the button that started the running cycle, such as "quietThread"; the reply handler
     * compares it to choose which progress bar to stop.
     */
    private String nowThread= "";
    /**
     * Replies received in the current cycle. Each scene click resets it to 0, and so does the last
     * reply. It also serves as the index into mApp.hasexdevNameList for the device a reply is
     * taken to belong to.
     */
    private int count = 0;
    private Button auto;
    private Button active;
    private Button quiet;
    private Button away;
    private  TextView autotext;
    private TextView activetext;
    private TextView quiettext;
    private TextView awaytext;
    /**
     * Rebuilt on every scene click and shared with SceneSetThread, which overwrites its sn before
     * each per-device call.
     */
    private mcld_ctx_scene_set scene_set;
    private ProgressBar progressBar;
    private ArrayList<mcld_dev> hasexdevList =new ArrayList<mcld_dev>();
    /**
     * Expected reply count: the online exdev count from updateNotSameList, or 1 when
     * SceneSetThread finds no device. isShowAddButton zeroes it before recounting.
     */
    private int hasexdevcount;
    /**
     * Only the handler's completion step clears this; it reads looper from it to stop the thread.
     */
    private SceneSetThread sceneSetThread = null;
    private Boolean exit = true;
    private GridView mGridViewDev;
    /**
     * True from the start of SceneSetThread.run until the last reply is handled; while it is true,
     * isShowAddButton keeps the help control hidden.
     */
    private Boolean startSet =false;
    private PopupWindow mPopupWindow;
    /**
     * Static, so the expanded state of the pull-down menu outlives this fragment instance; the
     * pull click handler writes it, and onStart and exitAppRecycle read it.
     */
    private static boolean ispull = false;
    private View mPopView;
    private ScrollorTabView image;
    /**
     * Static counter only appended to a log message in the multicast callback.
     */
    private static int test = 0;
    /**Dp转 Px */
public static int dip2px(Context context,float dpValue) {
    // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 15dp gives 22.5 +
    // 0.5 = 23.0, so 23 px; at density 2, 10dp gives 20.5, which truncates to 20.
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
}

    /**
     * 生命周期
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set first because every MResource lookup below needs it.
        mContext = getActivity();
        mApp = (McldApp) mContext.getApplicationContext();
        mBaseView = inflater.inflate(
                MResource.getLayoutIdByName(mContext, "fragment_news_father"),
                null);
        // Order matters: findView fills the view fields that initFunction and init use, and
        // initFunction creates mAgentSceneSetHandler and mListenerAddDevice before any scene click
        // or isShowAddButton hands them out.
        findView(); // 控件初始化
        initFunction();
        init();
        return mBaseView;
    }
    /**
     * Registering here pairs with the unregister in onDestroy, so the subscribers stay live while
     * the view is torn down and rebuilt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册订阅
        EventBus.getDefault().register(this);
    }
    private void findView() {

        // Every view here is found by resource name through MResource rather than by a generated
        // id.
        mProgressBarauto = (CircularProgressBar) mBaseView.findViewById(MResource.getViewIdByName(mContext,
                "circular_progress_bar_auto"));
        mProgressBaractive = (CircularProgressBar) mBaseView.findViewById(MResource.getViewIdByName(mContext,
                "circular_progress_bar_active"));
        mProgressBarquiet = (CircularProgressBar) mBaseView.findViewById(MResource.getViewIdByName(mContext,
                "circular_progress_bar_quiet"));
        mProgressBarout = (CircularProgressBar) mBaseView.findViewById(MResource.getViewIdByName(mContext,
                "circular_progress_bar_out"));
        mTitleBarView = (TitleBarView) mBaseView.findViewById(MResource
                .getViewIdByName(mContext, "title_bar"));
        image =mTitleBarView.getImageView();

        active = (Button) mBaseView.findViewById(MResource.getViewIdByName(mContext, "btn_active"));
        auto = (Button) mBaseView.findViewById(MResource.getViewIdByName(mContext, "btn_auto"));
        away = (Button) mBaseView.findViewById(MResource.getViewIdByName(mContext, "btn_away"));
        quiet = (Button) mBaseView.findViewById(MResource.getViewIdByName(mContext, "btn_quiet"));

        activetext = (TextView) mBaseView.findViewById(MResource.getViewIdByName(mContext, "txt_active"));
        autotext = (TextView) mBaseView.findViewById(MResource.getViewIdByName(mContext, "txt_auto"));
        awaytext = (TextView) mBaseView.findViewById(MResource.getViewIdByName(mContext, "txt_away"));
        quiettext = (TextView) mBaseView.findViewById(MResource.getViewIdByName(mContext, "txt_quiet"));


        progressBar =(ProgressBar) mBaseView.findViewById(
                MResource.getViewIdByName(mContext,"progressBar"));

        // Restores the last saved scene as the selected button and label. A null value, as before
        // any scene is chosen, selects nothing, as does any unknown name. The stored name "out"
        // maps to the away button.
        String scene=(String) SharedPrefsUtils.getParam(mContext,"scene");
        MLog.e("exdev", "scene is:"+scene);
        if (scene!=null){
        if(scene.equals("auto")){
            auto.setSelected(true);
            autotext.setSelected(true);
        }else if(scene.equals("active")){
            active.setSelected(true);
            activetext.setSelected(true);
        }else if(scene.equals("out")) {
            away.setSelected(true);
            awaytext.setSelected(true);
        }else if(scene.equals("quiet")){
            quiet.setSelected(true);
            quiettext.setSelected(true);
        }
        }

        mLayoutContent = (FrameLayout) mBaseView.findViewById(MResource
                .getViewIdByName(mContext, "child_fragment"));

    }


    public ViewPager getvPager(){
        return mPager;
    }


    /**
     * Builds a fixed JSON header in which every field is 0 except size, which is 112, and returns
     * its text; on JSONException it returns null.
     */
    private String getMsg1() {
        JSONObject mJsonObj = new JSONObject();
        String sendJsonString = null;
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
            sendJsonString = mJsonObj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendJsonString;
    }



    @Override
    public void onStart() {
        super.onStart();
        MLog.i("onStart-->");
        // Uses the same values as the pull-down click handler: 139 while the menu is expanded and
        // the user is logged in, otherwise -1.
        if(ispull && mApp.isLogin)
            AppMsg.msgHeight = 139;
        else
            AppMsg.msgHeight = -1;
    }

    private void init() {
        // The help control opens McldActivitySynchronize; isShowAddButton shows it only while some
        // exdev device's scene differs from the saved one.
        mTitleBarView.getHelpLayout().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, McldActivitySynchronize.class);
                startActivity(intent);
            }
        });
        // 初始化

        quiet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each scene button runs the same sequence. It resets the reply count and selects
                // this button and label, clearing the others. It locks all four buttons until the
                // last reply, hides help, builds the request and saves the scene. Then it starts
                // the thread and this button's progress bar.
                count=0;
                quiet.setSelected(true);
                away.setSelected(false);
                auto.setSelected(false);
                active.setSelected(false);
                quiet.setClickable(false);
                away.setClickable(false);
                auto.setClickable(false);
                active.setClickable(false);
                quiettext.setSelected(true);
                awaytext.setSelected(false);
                autotext.setSelected(false);
                activetext.setSelected(false);
                mTitleBarView.getHelpLayout().setVisibility(View.GONE);
                scene_set = new mcld_ctx_scene_set();
                scene_set.select = "quiet";
                scene_set.all = 0;
                scene_set.handler = mAgentSceneSetHandler;
                // Saved before the thread starts, because the reply handler copies this stored
                // value onto each device that reports success.
                SharedPrefsUtils.setParam(mContext, "scene", "quiet");
                // The buttons were just made unclickable, so a further tap cannot start another
                // thread until the handler unlocks them.
                sceneSetThread = new SceneSetThread();
                sceneSetThread.start();
                nowThread="quietThread";
                mProgressBarquiet.setProgress(0);
                mProgressBarquiet.startProgress();
            }
        });
        // Same sequence as quiet, but the scene is stored and sent as "out", which findView maps
        // back to this button.
        away.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                count=0;
                away.setSelected(true);
                auto.setSelected(false);
                active.setSelected(false);
                quiet.setSelected(false);
                awaytext.setSelected(true);
                autotext.setSelected(false);
                activetext.setSelected(false);
                quiettext.setSelected(false);
                quiet.setClickable(false);
                away.setClickable(false);
                auto.setClickable(false);
                active.setClickable(false);
                mTitleBarView.getHelpLayout().setVisibility(View.GONE);
                scene_set = new mcld_ctx_scene_set();
                scene_set.select="out";
                scene_set.all=0;
                scene_set.handler = mAgentSceneSetHandler;
                SharedPrefsUtils.setParam(mContext, "scene", "out");
                sceneSetThread = new SceneSetThread();
                sceneSetThread.start();
                nowThread="outThread";
                mProgressBarout.setProgress(0);
                mProgressBarout.startProgress();
            }
        });
        // Same sequence as quiet, with the scene "auto" and the auto progress bar.
        auto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                count=0;
                auto.setSelected(true);
                active.setSelected(false);
                quiet.setSelected(false);
                away.setSelected(false);
                autotext.setSelected(true);
                activetext.setSelected(false);
                quiettext.setSelected(false);
                awaytext.setSelected(false);
                quiet.setClickable(false);
                away.setClickable(false);
                auto.setClickable(false);
                active.setClickable(false);
                mTitleBarView.getHelpLayout().setVisibility(View.GONE);
                scene_set = new mcld_ctx_scene_set();
                scene_set.select="auto";
                scene_set.all=0;
                scene_set.handler = mAgentSceneSetHandler;
                SharedPrefsUtils.setParam(mContext, "scene", "auto");
                sceneSetThread = new SceneSetThread();
                sceneSetThread.start();
                nowThread="autoThread";
                mProgressBarauto.setProgress(0);
                mProgressBarauto.startProgress();

            }
        });
        // Same sequence as quiet, with the scene "active" and the active progress bar.
        active.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                count=0;
                active.setSelected(true);
                auto.setSelected(false);
                quiet.setSelected(false);
                away.setSelected(false);
                activetext.setSelected(true);
                autotext.setSelected(false);
                quiettext.setSelected(false);
                awaytext.setSelected(false);
                quiet.setClickable(false);
                away.setClickable(false);
                auto.setClickable(false);
                active.setClickable(false);
                mTitleBarView.getHelpLayout().setVisibility(View.GONE);
                scene_set = new mcld_ctx_scene_set();
                scene_set.select="active";
                scene_set.all=0;
                scene_set.handler = mAgentSceneSetHandler;
                SharedPrefsUtils.setParam(mContext, "scene", "active");
                sceneSetThread = new SceneSetThread();
                sceneSetThread.start();
                nowThread="activeThread";
                mProgressBaractive.setProgress(0);
                mProgressBaractive.startProgress();

            }
        });

        mLayoutMenu = (RelativeLayout) mBaseView.findViewById(MResource
                .getViewIdByName(mContext, "menu"));


        mTitleBarView.setCommonTitle(8, 8, 8, 8);
        mTitleBarView.getPullLayout().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @SuppressLint("NewApi")
                    @TargetApi(16)
                    public void onClick(View arg0) {
                        // Each tap builds a new ExpandAnimation over mLayoutMenu with 400, and its
                        // current bottom margin picks the direction.
                        ExpandAnimation expandAni = new ExpandAnimation(
                                mLayoutMenu, 400);

                        // A non-zero bottom margin leads to the "vt_up" arrow, msgHeight 139 and
                        // ispull true; a zero margin leads to "vt_down", -1 and false. Either way
                        // the animation then runs on the menu.
                        if (expandAni.getBottomMargin() != 0) {
                            mTitleBarView.getPullButton().setBackground(
                                    getResources().getDrawable(MResource
                                            .getDrawableIdByName(mContext,
                                                    "vt_up")));
                            AppMsg.msgHeight = 139;
                            ispull=true;
                        } else {
                            mTitleBarView.getPullButton().setBackground(
                                    getResources().getDrawable(MResource
                                            .getDrawableIdByName(mContext,
                                                    "vt_down")));
                            AppMsg.msgHeight = -1;
                            ispull=false;
                        }
                        mLayoutMenu.startAnimation(expandAni);
                        mLayoutMenu.invalidate();
                    }
                });

        mPager = (ViewPager) mBaseView.findViewById(MResource.getViewIdByName(
                mContext, "viewpager"));
        // The pager holds only mCloudDevFragment, at position 0, managed by the child fragment
        // manager; mListenerAddDevice relies on that position.
        fragmentList = new ArrayList<Fragment>();
        mCloudDevFragment = new CloudDevlistFragment();
        fragmentList.add(mCloudDevFragment);

        mPager.setAdapter(new SimplePagerAdapter(getChildFragmentManager(),
                fragmentList));
        mPager.setCurrentItem(0);

    }
    /**
     * EventBus calls this with an event, and the reply handler and page listener call it with
     * null; the event is never read. hasexdevcount is zeroed so updateNotSameList recounts from
     * scratch.
     */
    @Subscriber(tag = "isShowDeviceTitleAddButton")
    private void isShowAddButton(SubEvent event) {
        hasexdevcount = 0;
        if (mApp.isLogin) { // 已经登陆
            // The scene controls appear only when the server flag f_profile is 1 or both developer
            // switches are yes, and only then are the device lists rebuilt.
            if (McldCallGetServer.f_profile == 1 || (DevelopOptionSingleton.getInstance().mSceneSwitch == Mboolean.yes &&
                    DevelopOptionSingleton.getInstance().mAssignmentSign == Mboolean.yes)) {
                mTitleBarView.getPullLayout().setVisibility(View.VISIBLE);
                updateNotSameList();
                // Help shows only when no scene cycle is running and at least one exdev device's
                // scene differs from the saved scene.
                if (!startSet && mApp.NotsameSceneList.size() > 0) {
                    mTitleBarView.getHelpLayout().setVisibility(View.VISIBLE);
                }else{
                    mTitleBarView.getHelpLayout().setVisibility(View.GONE);
                }
            } else {
                mTitleBarView.getPullLayout().setVisibility(View.GONE);
                mTitleBarView.getHelpLayout().setVisibility(View.GONE);
            }
            // The add control shows whenever the user is logged in, whatever the scene flags.
            mTitleBarView.getAddLayout().setVisibility(View.VISIBLE);
            mTitleBarView.getAddLayout().setOnClickListener(mListenerAddDevice);
        } else {
            mTitleBarView.getAddLayout().setVisibility(View.GONE);
            mTitleBarView.getHelpLayout().setVisibility(View.GONE);
            mTitleBarView.getPullLayout().setVisibility(View.GONE);
        }
    }

    private void updateNotSameList() {
        // All three app lists are cleared and rebuilt from mApp.mAgent.mDevs. Only devices with a
        // non-null status and hasexdev equal to 1 are considered.
        mApp.NotsameSceneList.clear();
        mApp.NotsameNameList.clear();
        mApp.hasexdevNameList.clear();
        for (int devindex = 0; devindex < mApp.mAgent.mDevs.get_dev_counts(); devindex++) {
            mcld_dev dev = mApp.mAgent.mDevs.get_dev_by_index(devindex);
            if (dev.status != null &&dev.hasexdev==1) {
                // Only online devices (case ignored) are counted and queued for scene setting; for
                // example, three exdev devices of which two are "Online" give hasexdevcount 2.
                if ("online".equalsIgnoreCase(dev.status)) {
                    hasexdevcount++;
                    MLog.e("yangha", "snset is " + dev.sn);
                    mApp.hasexdevNameList.add(dev);
                    MLog.e("exdev", "hasecdevcount is " + hasexdevcount);
                }
                // The mismatch check also covers offline devices. With no saved scene, every such
                // device is a mismatch, since equals(null) is false. dev.scene is dereferenced
                // here, so it must be non-null for these devices.
                if (!dev.scene.equals(SharedPrefsUtils.getParam(mContext,"scene"))) {
                    MLog.e("yangha", "hasecdevsn is " + dev.sn);
                    mApp.NotsameSceneList.add(dev.scene);
                    mApp.NotsameNameList.add(dev.sn);
                }
                MLog.e("exdev", "mApp.NotsameSceneList.size(): " + mApp.NotsameSceneList.size());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MLog.e("dev", "onSaveInstanceState");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            MLog.e("DeviceFragment onHidden", "DeviceFragment onHidden");
        }
    }

    /**
     * Last index reported by onPageSelected; 0 until a page is selected.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.e("exdev", "DeviceFragment onResume");
    }

    @Override
    public void onStop() {
        // Resets a positive message height when this fragment stops; onStart sets it again from
        // ispull and login state.
        if (AppMsg.msgHeight > 0)
            AppMsg.msgHeight = -1;
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Sets the support Fragment's private mChildFragmentManager to null by reflection, so the
        // next attach creates a new child manager instead of keeping the one tied to the old host.
        // A missing field or refused access is rethrown unchecked.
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
    @Override
    public void onDestroy() {
        // 取消订阅
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Subscriber(tag = "exit_handle")
    private void exitAppRecycle(SubEvent event) {
        // If the menu is expanded, a simulated tap on the pull control collapses it through the
        // same handler, which also resets ispull and msgHeight, before the control is hidden.
        if (ispull && mTitleBarView.getPullLayout().getVisibility() == View.VISIBLE)
            mTitleBarView.getPullLayout().performClick();
        mTitleBarView.getAddLayout().setVisibility(View.GONE);
        mTitleBarView.getHelpLayout().setVisibility(View.GONE);
        mTitleBarView.getPullLayout().setVisibility(View.GONE);
        // With both server flags zeroed, the next isShowAddButton call hides the scene controls
        // unless both developer switches are yes.
        McldCallGetServer.f_profile = 0;
        McldCallGetServer.f_exdev = 0;
    }
    /**************************************************************************/
    private void initFunction() {
        mAgentSceneSetHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A null obj comes from the empty message SceneSetThread sends when no device is
                // eligible. It skips the device update but still counts as one reply.
                mcld_ret_scene_set ret_scene_set = (mcld_ret_scene_set) msg.obj;
                // Locks on the Handler instance itself.
                synchronized (this) {
                    if (ret_scene_set != null) {
                        if (ret_scene_set.result == null) {
                            // result：设置失败的原因
                            // 设置成功的话，result为null
                            MLog.e("sceneset", "ret_scene_set.sn is: "
                                    + mApp.hasexdevNameList.get(count).sn);
                            // On success the saved scene is copied onto the device at position
                            // count. This relies on replies coming back in the same order
                            // SceneSetThread sent the requests.
                            mApp.hasexdevNameList.get(count).scene=(String) SharedPrefsUtils.getParam(mContext,"scene");
                            MLog.e("sceneset", "sceneis: "
                                    + mApp.hasexdevNameList.get(count).scene);
                            MLog.e("sceneset", "sceneis: "
                                    + mApp.mAgent.mDevs.get_dev_by_sn(
                                    mApp.hasexdevNameList.get(count).sn
                            ).scene);
                        }
                    }
                    // Every message counts, whether success, failure or empty, so the cycle ends
                    // after hasexdevcount replies whatever the outcomes; with two devices, the
                    // second reply raises count to 2 and completes it.
                    count = count + 1;
                    MLog.e("sceneset", "count : "
                            + count);
                    MLog.e("sceneset", "hasexdevcount :"
                            +  hasexdevcount);
                    // On the last reply, the buttons unlock and count resets for the next cycle.
                    // Then only the progress bar matching nowThread is stopped.
                    if (count == hasexdevcount) {
                        quiet.setClickable(true);
                        away.setClickable(true);
                        auto.setClickable(true);
                        active.setClickable(true);
                        count=0;
                        exit=true;
                        if (nowThread.equals("activeThread")){
                            mProgressBaractive.stopProgress();
                        }
                        if (nowThread.equals("autoThread")){
                            mProgressBarauto.stopProgress();
                        }
                        if (nowThread.equals("outThread")){
                            mProgressBarout.stopProgress();
                        }
                        if (nowThread.equals("quietThread")){
                            mProgressBarquiet.stopProgress();
                        }

                        // startSet is cleared before the refresh so help can reappear if devices
                        // still differ; the refresh also recounts hasexdevcount.
                        startSet=false;
                        isShowAddButton(null);
                        // Quitting the looper lets Looper.loop in SceneSetThread.run return, so
                        // the thread finishes.
                        sceneSetThread.looper.quit();
                        sceneSetThread.interrupt();
                        sceneSetThread=null;
                    }
                }

            }

        };

        onPageChangeListener=new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Forwards the page position and scroll fraction to the title bar's indicator
                // view.
                image.setOffset(arg0, arg1);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Records the page, refreshes the title controls, and on page 0 while logged in
                // asks the cloud list to show its empty-device state.
                currentPage = arg0;
                MLog.e("exdev");
                isShowAddButton(null);
                if(currentPage==0 && mApp.isLogin && mCloudDevFragment != null)
                    mCloudDevFragment.displayEmptyDevice();
            }
        };

        callback = new MEncrypt.Callback() {
            @Override
            public int on_msg_multicast(String arg0, String strArg1) {
                try {
                    JSONObject content = new JSONObject(strArg1);
                    String sn = content.optString("sn");

                    if (sn.equals("") || sn.length() == 0)
                        return 0;

                    String type = content.optString("type");
                    String devip;

                    if (!content.has("ProbeMatch"))
                        return 0;

                    JSONArray ja;
                    ja = content.getJSONArray("ProbeMatch");
                    // An empty ProbeMatch array makes getJSONObject throw JSONException, which is
                    // caught below, so nothing is added.
                    JSONObject jo1 = ja.getJSONObject(0);
                    devip = jo1.optString("XAddrs");
                    if(mApp.mLocalDevList.size()!=0){
                        for(int i =0;i<mApp.mLocalDevList.size();i++)
                        {
                            if(sn.equals(mApp.mLocalDevList.get(i).sn)){
                                return 0;
                            }
                        }
                        mcld_dev newLocalDev = new mcld_dev();
                        newLocalDev.sn = sn;
                        newLocalDev.type =type;
                        newLocalDev.localDevIp="http://"+devip;
                        newLocalDev.status ="Online";
                        mApp.mLocalDevList.add(newLocalDev);
                    }
                    else{
                        mcld_dev newLocalDev = new mcld_dev();
                        newLocalDev.sn = sn;
                        newLocalDev.type =type;
                        newLocalDev.status ="Online";
                        newLocalDev.localDevIp="http://"+devip;
                        mApp.mLocalDevList.add(newLocalDev);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MLog.e("test"+test++);
                return 0;
            }
        };

        mListenerAddDevice = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Asks the adapter for the page-0 fragment, cast to CloudDevlistFragment as
                    // added in init, and tells it to start adding a device.
                    CloudDevlistFragment df = (CloudDevlistFragment) mPager.getAdapter().
                            instantiateItem(mPager, 0);
                    df.addDevice();
            }
        };
    }

    /**
     * 底层回调相关
     */
    private MEncrypt.Callback callback;


    private View.OnClickListener mListenerAddDevice;

    /**
     * 页面关联
     */
    private ViewPager.OnPageChangeListener onPageChangeListener; // 页面翻页监听器
    /**
     * Runs one scene cycle off the main thread: it sends one request per device in
     * mApp.hasexdevNameList, then waits in its own looper until the reply handler quits it.
     */
    class SceneSetThread extends Thread {
        /**
         * Set inside run; the reply handler reads it to quit the loop.
         */
        Looper looper;
        @Override
        public void run() {
            Looper.prepare();
            looper = Looper.myLooper();
            startSet=true;
            // With no device to set, hasexdevcount is forced to 1 and one empty message is sent,
            // so that single reply still completes the cycle and unlocks the buttons.
            if (mApp.hasexdevNameList.size() == 0) {
                hasexdevcount = 1;
                mAgentSceneSetHandler.sendMessage(Message.obtain());

            }
            // The same scene_set object is reused, with only sn changed before each call; the
            // handler matches replies to devices by arrival order.
            for (int scsetindex = 0; scsetindex < mApp.hasexdevNameList.size(); scsetindex++) {
                mcld_dev dev = mApp.hasexdevNameList.get(scsetindex);
                scene_set.sn = dev.sn;
                MLog.e("exdev", "dev.sn is: " +scene_set.sn);
                mApp.mAgent.scene_set(scene_set);
            }
            // Blocks here until the reply handler calls looper.quit.
            Looper.loop();
        }
    }

}
