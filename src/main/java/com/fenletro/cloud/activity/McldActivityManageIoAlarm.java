/*
 * Lets the user view and edit a device's IO alarm actions. On creation it reads the serial number,
 * an enable flag and a local-operation flag from the Intent, and finds the matching device. It
 * then asks either the local agent or the cloud agent for the current alarm actions. The reply
 * handler keeps the returned array and fills the switches from its second entry. Toggling a switch
 * only updates boolean fields. Apply writes those fields into that same second entry and sends it
 * back, and a toast reports the result. Apply does nothing until the get reply has set actionList.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_alarm_action;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_set;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityManageIoAlarm extends McldActivity implements SwitcherButton.onCheckChangeListener, View.OnClickListener {

    private final int MANAGE_IO_AlARM = 1;
    private RelativeLayout mLayoutIoAlarmAction;
    private RelativeLayout mAlertHideLayout;
    private RelativeLayout mRecordHideLayout;
    private RelativeLayout mNameSelectLayout;
    private SwitcherButton mSwitcherButtonMain;
    private SwitcherButton mSwitcherButtonIo;
    private SwitcherButton mSwitcherButtonSnapshot;
    private SwitcherButton mSwitcherButtonVideo;
    private Button mButtonApply;
    private RelativeLayout mLayoutSnapshot;
    private EditText mEditTextAlertTime;
    private EditText mEditTextPreTime;

    private String[] mRadioItems;
    private mcld_cls_alarm_action[] actionList;
    private mcld_dev mDev;
    private String mSerialNumber;
    private boolean isEnable;
    private int     mEnable;
    private boolean isIoOutputEnable;
    private int     mIoOutputEnable;
    private boolean isSnapshotEnable;
    private int     mSnapshotEnable;
    private boolean isRecordEnable;
    private int     mRecordEnable;
    
    /**
     * Reply to the set request. A null result means success; any other value is turned into a
     * message by ErrorUtils and shown.
     */
    Handler mAgentAlarmActionSetHandler = new AgentHandler() {
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_alarm_action_set ret_alarm_action_set =(mcld_ret_alarm_action_set)msg.obj;
            if (ret_alarm_action_set.result == null) {
                showToast(true, MResource.getStringValueByName(McldActivityManageIoAlarm.this, "mcs_set_successfully"));
            } else {
                showToast(ErrorUtils.getError(McldActivityManageIoAlarm.this,ret_alarm_action_set.result));
            }
        }
    };
    private String isMotionOrIOAlarm = "motion";
    private int mSwitchEnable = 0;
    /**
     * Created once in init and reused on every Apply, so each send overwrites the fields left by
     * the previous one.
     */
    mcld_ctx_alarm_action_set ctx_alarm_action_set;
    private boolean isIoSwitchEnable = false;
    
    /**
     * Reply to the get request. Only index 1 of the returned actions is displayed and later
     * edited, so the array needs at least two entries or the index access throws.
     */
    Handler mAgentAlarmActiongetHandler = new AgentHandler() {
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_alarm_action_get ret_alarm_action_get =(mcld_ret_alarm_action_get)msg.obj;
            if (ret_alarm_action_get.result == null) {
                actionList = ret_alarm_action_get.actions;
                mRadioItems = new String[actionList.length];
                for (int i = 0; i < actionList.length; i++) {
                }
                showView(actionList[1]);
            } else {
                MLog.e("ret_alarm_action_get return " + ret_alarm_action_get.result);
                showToast(ErrorUtils.getError(McldActivityManageIoAlarm.this,ret_alarm_action_get.result));
            }
        }
    };
    private Boolean isLocalDevOperation = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_manage_io_alarm"));
        init();
        getAlarmActioninfo();
    }

    /**
     * Reads the Intent extras; "enable" defaults to 0 and later becomes the top-level enable flag
     * of the set request.
     */
    private void init() {
        setActivityTitle(MResource.getStringValueByName(this, "mcs_io_alarm"));
        setActivityBackEvent();
        Intent intent = getIntent();
        mSerialNumber = intent.getStringExtra("SerialNumber");
        mSwitchEnable = intent.getIntExtra("enable", 0);
        isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
        ctx_alarm_action_set = new mcld_ctx_alarm_action_set();
        // Linear search by serial number where the first match wins. If nothing matches, mDev
        // stays null and the alert-time row is never enabled.
        for (int j = 0; j < mApp.mdevslist.size(); j++) {
            if ((mApp.mdevslist.get(j).sn).equals(mSerialNumber)) {
                mDev = mApp.mdevslist.get(j);
                break;
            }
        }
        mEditTextAlertTime = (EditText) findViewById(MResource.getViewIdByName(this, "edit_alert_time"));
        mLayoutIoAlarmAction = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "alarm_action_layout"));
        mAlertHideLayout = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "layout_alert_hide"));
        mSwitcherButtonMain = (SwitcherButton)findViewById(MResource.getViewIdByName(this, "enable"));
        mSwitcherButtonIo = (SwitcherButton)findViewById(MResource.getViewIdByName(this, "switcher_io"));
        mSwitcherButtonSnapshot = (SwitcherButton)findViewById(MResource.getViewIdByName(this, "switcher_snapshot"));
        mSwitcherButtonVideo = (SwitcherButton)findViewById(MResource.getViewIdByName(this, "switcher_video"));
        mSwitcherButtonMain.setOnCheckChangeListener(this); 
        mSwitcherButtonIo.setOnCheckChangeListener(this);
        mSwitcherButtonSnapshot.setOnCheckChangeListener(this);
        mSwitcherButtonVideo.setOnCheckChangeListener(this);
        mButtonApply = (Button)findViewById(MResource.getViewIdByName(this, "button_apply"));
        mButtonApply.setOnClickListener(this);
        if(mDev!=null && mDev.exsw_status!=null){
            MLog.e("mSerialNumber:" + mSerialNumber + ":mDev.exsw_status:" + mDev.exsw_status);
            // An exsw_status of "1" marks the device as having an IO switch. That flag is the
            // precondition for showing and saving the alert time.
            if ("1".equals(mDev.exsw_status)) {
                isIoSwitchEnable = true;
                mAlertHideLayout.setVisibility(View.VISIBLE);
            }
        }
    }
	
    /**
     * Shows a progress dialog that the get handler dismisses. For local operation, the shared
     * agent in FragmentManageActivity is flagged local before the call; otherwise the app's cloud
     * agent is used.
     */
    private void getAlarmActioninfo() {
        displayProgressDialog();
        mcld_ctx_alarm_action_get ctx_alarm_action_get = new mcld_ctx_alarm_action_get();
        ctx_alarm_action_get.sn = mSerialNumber;
        ctx_alarm_action_get.handler = mAgentAlarmActiongetHandler;
        if (isLocalDevOperation) {
            FragmentManageActivity.mAgent.mIsLocalDev = true;
            FragmentManageActivity.mAgent.alarm_action_get(ctx_alarm_action_get);
        } else {
            mApp.mAgent.alarm_action_get(ctx_alarm_action_get);
        }
        // Registers the request and its id with the McldActivity helpers.
        setCurrentRequest(ctx_alarm_action_get);
        setRequestId(ctx_alarm_action_get.getId());
    }

    /**
     * Copies each integer flag from the action into both its int and boolean field and into the
     * matching switch, so the switch state and the fields start out equal.
     */
    public void showView(mcld_cls_alarm_action alarmActions) {
        mEnable = alarmActions.enable;
        isEnable = integerToBoolean(mEnable);
        mSwitcherButtonMain.setChecked(isEnable);
        showAndHide(isEnable);
        
        mIoOutputEnable = alarmActions.io_out_enable;
        isIoOutputEnable = integerToBoolean(mIoOutputEnable);
        mSwitcherButtonIo.setChecked(isIoOutputEnable);
        // The alert-time row needs both IO output on and a device IO switch. For example,
        // io_out_enable 1 with exsw_status "0" hides the row and leaves the text unset.
        if (isIoOutputEnable && isIoSwitchEnable) {
            mAlertHideLayout.setVisibility(View.VISIBLE);
            mEditTextAlertTime.setText(Integer.toString(alarmActions.io_alert_time));
        } else {
            mAlertHideLayout.setVisibility(View.GONE);
        }
        
        
        mSnapshotEnable = alarmActions.snapshot_enable;
        isSnapshotEnable = integerToBoolean(mSnapshotEnable);
        mSwitcherButtonSnapshot.setChecked(isSnapshotEnable);
        
        mRecordEnable = alarmActions.record_enable;
        isRecordEnable = integerToBoolean(mRecordEnable);
        mSwitcherButtonVideo.setChecked(isRecordEnable);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Despite the parameter name, true shows the action layout and false hides it.
     */
    private void showAndHide(boolean isHide ) {
        if (isHide) {
            mLayoutIoAlarmAction.setVisibility(View.VISIBLE);
        } else {
            mLayoutIoAlarmAction.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void OnChanged(SwitcherButton v, boolean checkState) {
        if (v == mSwitcherButtonMain) {
            showAndHide(checkState);
            isEnable = checkState;
        } else if (v == mSwitcherButtonIo) {
            isIoOutputEnable = checkState;
            // Uses the same rule as showView, so the row's visibility stays consistent whether the
            // state comes from the device or from the user.
            if(checkState && isIoSwitchEnable){
                mAlertHideLayout.setVisibility(View.VISIBLE);
            }else{
                mAlertHideLayout.setVisibility(View.GONE);
            }
            
        } else if (v == mSwitcherButtonSnapshot) {
            isSnapshotEnable = checkState;
            
        } else if (v == mSwitcherButtonVideo) {
            isRecordEnable = checkState;
            
        }
        
    }

    @Override
    public void onClick(View v) {
        // The Apply button is the only view registered with this listener.
        if (v == mButtonApply) {
            settings();
        }
    }
    
    private void settings() {
        // actionList is null until a successful get reply, so Apply before that, or after a failed
        // get, is ignored.
        if (null == actionList) {
            return;
        } else {
            // The set context points at the same object held in actionList, so the edits below
            // also change the cached action.
            ctx_alarm_action_set.action = actionList[1];
            // 单独判断报警输出的时间
            if(isIoSwitchEnable && mEditTextAlertTime.getText().toString().length() != 0){
                int mIoAlertTime = Integer.parseInt(mEditTextAlertTime.getText().toString());
                if (mIoAlertTime > 60) {
                    showToast(MResource.getStringValueByName(this, "mcs_io_alert_range_hint"));
                    return;
                } else {
                    ctx_alarm_action_set.action.io_alert_time = mIoAlertTime;
                    MLog.e("mIoAlertTime=" + mIoAlertTime);
                }
            }
            // Pre-record time is always sent as 3, whatever the device reported.
            ctx_alarm_action_set.action.pre_record_time = 3;// 预录时间
            // The top-level enable flag comes from the Intent extra, while action.enable comes
            // from the main switch. Any extra value other than 1 sends 0.
            if (mSwitchEnable == 1) {
                ctx_alarm_action_set.enable = 1;
            } else {
                ctx_alarm_action_set.enable = 0;
            }
            ctx_alarm_action_set.action.enable = booleanToInteger(isEnable);
            ctx_alarm_action_set.action.io_out_enable = booleanToInteger(isIoOutputEnable);
            ctx_alarm_action_set.action.snapshot_enable = booleanToInteger(isSnapshotEnable);
            ctx_alarm_action_set.action.record_enable = booleanToInteger(isRecordEnable);
            ctx_alarm_action_set.sn  = mSerialNumber;
            ctx_alarm_action_set.handler = mAgentAlarmActionSetHandler;
            // Routed the same way as the get request, so both calls go to the same agent.
            if (isLocalDevOperation) {
                FragmentManageActivity.mAgent.mIsLocalDev = true;
                FragmentManageActivity.mAgent.alarm_action_set(ctx_alarm_action_set);
            } else {
                mApp.mAgent.alarm_action_set(ctx_alarm_action_set);
            }
            setCurrentRequest(ctx_alarm_action_set);
            // The set handler dismisses this dialog when the reply arrives.
            displayProgressDialog();
        }
    }
}
