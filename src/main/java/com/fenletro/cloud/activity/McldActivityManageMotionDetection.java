/*
 * Screen for a device's motion-detection alarm: it reads trigger sensitivities and alarm actions,
 * shows them on seek bars and switches, and writes them back when the user applies. Loading is
 * chained: onCreate asks for the trigger, its reply handler fills the seek bars and then asks for
 * the actions, and that reply sets the switches. Applying runs the other way: the action set goes
 * first, and only its success sends the trigger set. Each request goes to FragmentManageActivity's
 * agent when isLocalDevOperation is set, otherwise to the application agent. onResume also fetches
 * mask rows into a Bundle for the shade-settings screen.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_alarm_action;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_mask_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_set;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_mask_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_set;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityManageMotionDetection extends McldActivity implements SwitcherButton.onCheckChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final int MANAGE_MOTION_DETECTION = 0;
    private View mRelativeLayoutShade, mRelativeLayoutShadeSettings;
    /**
     * Reused for every apply; settings() fills it from actionList[0] and the current switch flags.
     */
    mcld_ctx_alarm_action_set ctx_alarm_action_set;
    /**
     * Sensitivities are seeded from the trigger-get reply and overwritten when a seek-bar drag
     * ends, so this object always holds what the next trigger set will send.
     */
    private mcld_ctx_alarm_trigger_set ctx_alarm_trigger_set;
    private SwitcherButton mSwitcherButtonMain, mSwitcherButtonIo, mSwitcherButtonSnapshot, mSwitcherButtonVideo;
    private TextView mTextViewShade;
    private SeekBar mSeekBarDaytime, mSeekBarNight;
    private TextView mTextViewDaytimeProgress, mTextViewNightProgress;
    private Button mButtonApply;

    private String mSerialNumber;
    /**
     * Current switch states, updated by OnChanged and converted back to integers in settings().
     */
    private boolean isEnable, isIoOutputEnable, isSnapshotEnable, isRecordEnable;
    /**
     * Integer flags as last received from the device in showView.
     */
    private int mEnable, mIoOutputEnable, mSnapshotEnable, mRecordEnable;
    private ViewGroup imageViewGroupMaskSetting;
    /**
     * Read from the intent; when true, the view with id "include2" is hidden.
     */
    private Boolean exdev = false;
    private mcld_dev mDev;
    private int mSwitchEnable = 0;
    /**
     * Selects which agent receives every request; the local path also sets mIsLocalDev on that
     * agent before each call.
     */
    private Boolean isLocalDevOperation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(MResource.getLayoutIdByName(this, "activity_manage_motion_detection"));
        setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_motion_detection")));
        setActivityBackEvent();
        init();
        displayProgressDialog();
        // Starts the load chain; the dialog opened here is closed by the trigger-get handler, and
        // the action-get step opens another.
        getAlarminfo();
    }

    private void init() {
        Intent intent = getIntent();
        mSerialNumber = intent.getStringExtra("SerialNumber");


        mSwitchEnable = intent.getIntExtra("enable",0);
        exdev = intent.getBooleanExtra("exdev",false);
        View view = findViewById(MResource.getViewIdByName(this,"include2"));

        if(exdev){
            view.setVisibility(View.GONE);
        }

        // Resolved before any request is built, because every request method branches on it.
        isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
        // The firmware version stays empty if the device list or the device is missing, and then
        // both version checks below fail, since "" does not start with "v".
        if (mApp.mAgent.mDevs != null) {
            mDev = mApp.mAgent.mDevs.get_dev_by_sn(mSerialNumber);
            if (mDev != null) {
                mFirmwareVersion = mDev.ver;
            }
        }
        ctx_alarm_action_set = new mcld_ctx_alarm_action_set();
        ctx_alarm_trigger_set = new mcld_ctx_alarm_trigger_set();

        mSeekBarDaytime = (SeekBar) findViewById(MResource.getViewIdByName(this, "seekbar_daytime"));
        mSeekBarNight = (SeekBar) findViewById(MResource.getViewIdByName(this, "seekbar_night"));
        mSeekBarDaytime.setOnSeekBarChangeListener(this);
        mSeekBarNight.setOnSeekBarChangeListener(this);

        mRelativeLayoutShade = findViewById(MResource.getViewIdByName(this, "mRelativeLayout"));
        imageViewGroupMaskSetting = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "mRelativeLayoutShadeSettings"));

        mSwitcherButtonMain = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "enable"));
        mSwitcherButtonIo = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_io"));
        mSwitcherButtonSnapshot = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_snapshot"));
        mSwitcherButtonVideo = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_video"));

        mSwitcherButtonMain.setOnCheckChangeListener(this);
        mSwitcherButtonIo.setOnCheckChangeListener(this);
        mSwitcherButtonSnapshot.setOnCheckChangeListener(this);
        mSwitcherButtonVideo.setOnCheckChangeListener(this);

        mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
        mButtonApply.setOnClickListener(this);

        mTextViewDaytimeProgress = (TextView) findViewById(MResource.getViewIdByName(this, "daytime_progress"));
        mTextViewNightProgress = (TextView) findViewById(MResource.getViewIdByName(this, "night_progress"));
        //防区遮挡区域的设置
        if(mStyleLux){
            imageViewGroupMaskSetting.setVisibility(View.VISIBLE);
            imageViewGroupMaskSetting.setOnClickListener(this);
        }else{
            imageViewGroupMaskSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Second step of loading, called only from the trigger-get handler after a successful reply;
     * its result arrives in mAgentAlarmActiongetHandler.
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
        setCurrentRequest(ctx_alarm_action_get);
    }

    /**
     * Action entries from the last successful action get; only index 0 is shown and sent back, and
     * settings() does nothing while this is null.
     */
    mcld_cls_alarm_action[] actionList;

    /**
     * Copies one action entry into both the integer fields and the boolean switch state, then
     * updates the switches; the main switch also shows or hides the dependent section.
     */
    public void showView(mcld_cls_alarm_action alarmActions) {
        mEnable = alarmActions.enable;
        isEnable = integerToBoolean(mEnable);
        mSwitcherButtonMain.setChecked(isEnable);
        showAndHide(isEnable);
        mIoOutputEnable = alarmActions.io_out_enable;
        isIoOutputEnable = integerToBoolean(mIoOutputEnable);
        mSwitcherButtonIo.setChecked(isIoOutputEnable);

        mSnapshotEnable = alarmActions.snapshot_enable;
        isSnapshotEnable = integerToBoolean(mSnapshotEnable);
        mSwitcherButtonSnapshot.setChecked(isSnapshotEnable);

        mRecordEnable = alarmActions.record_enable;
        isRecordEnable = integerToBoolean(mRecordEnable);
        mSwitcherButtonVideo.setChecked(isRecordEnable);
    }


    /**
     * Mask rows keyed by row index as a string ("0", "1", ...), cleared before each mask request
     * and passed whole to the shade screen.
     */
    private Bundle mBundle = new Bundle();

    /**
     * 获取警戒信息
     */
    private void getAlarminfo() {
        mcld_ctx_alarm_trigger_get ctx_alarm_trigger_get = new mcld_ctx_alarm_trigger_get();
        ctx_alarm_trigger_get.sn = mSerialNumber;
        ctx_alarm_trigger_get.handler = mAgentAlarmGetHandler;
        if (isLocalDevOperation) {
            FragmentManageActivity.mAgent.mIsLocalDev = true;
            FragmentManageActivity.mAgent.alarm_trigger_get(ctx_alarm_trigger_get);
        } else {
            mApp.mAgent.alarm_trigger_get(ctx_alarm_trigger_get);
        }

        setCurrentRequest(ctx_alarm_trigger_get);
        setRequestId(ctx_alarm_trigger_get.getId());
    }

    /**
     * Handles the mask reply; it only stores rows, so nothing changes on screen except the dialog
     * closing.
     */
    Handler mAgentMaskGetHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            mcld_ret_alarm_mask_get ret_alarm_mask_get = null;
            ret_alarm_mask_get = (mcld_ret_alarm_mask_get) msg.obj;
            if (ret_alarm_mask_get.result == null) {
                if (ret_alarm_mask_get.enable == 1) {
                    // A height of 0 is treated as 9 rows, so the loop reads views indices 0
                    // through 8 and stores keys "0" to "8".
                    if (ret_alarm_mask_get.matrix_height == 0)
                        ret_alarm_mask_get.matrix_height = 9;
                    for (int i = 0; i < ret_alarm_mask_get.matrix_height; i++) {
                        // Null rows are skipped, so the Bundle can have gaps in its keys.
                        if (ret_alarm_mask_get.views.get(i) != null) {
                            mBundle.putIntArray(i + "", ret_alarm_mask_get.views.get(i));
                        }
                    }
                }
            } else {
                showToast(ErrorUtils.getError(McldActivityManageMotionDetection.this, ret_alarm_mask_get.result));
            }
        }

    };

    /**
     * 防区设置
     */
    Handler mAgentAlarmSetHandler = new AgentHandler() {

        // Last step of an apply: any reply closes the dialog that stayed open through the action
        // set.
        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_alarm_trigger_set ret_alarm_trigger_set = (mcld_ret_alarm_trigger_set) msg.obj;
            if (ret_alarm_trigger_set.result == null) {
                showToast(true, MResource.getStringValueByName(McldActivityManageMotionDetection.this, "mcs_set_successfully"));
            } else {
                MLog.e("ret_alarm_trigger_set return " + ret_alarm_trigger_set.result);
                showToast(ErrorUtils.getError(McldActivityManageMotionDetection.this, ret_alarm_trigger_set.result));
            }
        }
    };
    private String mFirmwareVersion = "";
    /**
     * Stores the action list and shows its first entry; a failure leaves actionList unchanged, so
     * Apply stays inert if no earlier load succeeded.
     */
    Handler mAgentAlarmActiongetHandler = new AgentHandler() {

        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_alarm_action_get ret_alarm_action_get = (mcld_ret_alarm_action_get) msg.obj;
            if (ret_alarm_action_get.result == null) {
                actionList = ret_alarm_action_get.actions;
                showView(actionList[0]);
            } else {
                MLog.e("ret_alarm_action_get return " + ret_alarm_action_get.result);
                showToast(ErrorUtils.getError(McldActivityManageMotionDetection.this, ret_alarm_action_get.result));
            }
        }
    };
    Handler mAgentAlarmActionSetHandler = new AgentHandler() {

        @Override
        public void handleMsg(Message msg) {
            // No dialog dismiss on success because the trigger set follows at once and its handler
            // closes the dialog.
            mcld_ret_alarm_action_set ret_alarm_action_set = (mcld_ret_alarm_action_set) msg.obj;
            if (ret_alarm_action_set.result == null) {
                // Only sn and handler are filled here; the sensitivities were set earlier by the
                // trigger-get handler and the seek bars.
                ctx_alarm_trigger_set.sn = mSerialNumber;
                ctx_alarm_trigger_set.handler = mAgentAlarmSetHandler;
                if (isLocalDevOperation) {
                    FragmentManageActivity.mAgent.mIsLocalDev = true;
                    FragmentManageActivity.mAgent.alarm_trigger_set(ctx_alarm_trigger_set);
                } else {
                    mApp.mAgent.alarm_trigger_set(ctx_alarm_trigger_set);
                }
                setCurrentRequest(ctx_alarm_trigger_set);
            } else {
                // On failure the chain stops and the trigger set is never sent.
                dismissProgressDialog();
                showToast(ErrorUtils.getError(McldActivityManageMotionDetection.this, ret_alarm_action_set.result));
            }
        }
    };
    Handler mAgentAlarmGetHandler = new AgentHandler() {

        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_alarm_trigger_get ret_alarm_trigger_get = (mcld_ret_alarm_trigger_get) msg.obj;
            if (ret_alarm_trigger_get.result == null) {
                // setProgress fires onProgressChanged, which updates the number labels, but not
                // onStopTrackingTouch, so the values are copied into the set context by hand
                // below.
                mSeekBarDaytime.setProgress(ret_alarm_trigger_get.sensitivity);
                mSeekBarNight.setProgress(ret_alarm_trigger_get.night_sensitivity);
                ctx_alarm_trigger_set.sensitivity = ret_alarm_trigger_get.sensitivity;
                ctx_alarm_trigger_set.night_sensitivity = ret_alarm_trigger_get.night_sensitivity;
                // Starts the action get only after a successful trigger get; on error the switches
                // keep their layout defaults.
                getAlarmActioninfo();
            } else {
                MLog.e("ret_alarm_trigger_get return " + ret_alarm_trigger_get.result);
                showToast(ErrorUtils.getError(McldActivityManageMotionDetection.this, ret_alarm_trigger_get.result));
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {
        if (switcherButton == mSwitcherButtonMain) {
            // The main switch also shows or hides the section below it.
            showAndHide(isChecked);
            isEnable = isChecked;
        } else if (switcherButton == mSwitcherButtonIo) {
            isIoOutputEnable = isChecked;
        } else if (switcherButton == mSwitcherButtonSnapshot) {
            isSnapshotEnable = isChecked;
        } else if (switcherButton == mSwitcherButtonVideo) {
            isRecordEnable = isChecked;
        }
    }

    /**
     * true makes the section visible and false removes it from layout (GONE).
     */
    private void showAndHide(boolean isHide) {
        if (isHide) {
            mRelativeLayoutShade.setVisibility(View.VISIBLE);
        } else {
            mRelativeLayoutShade.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mButtonApply) {
            settings();
        } else if (v == imageViewGroupMaskSetting) {
            // String.compareTo compares character by character, so for example "v1.7" sorts after
            // the literal because '7' is greater than '6' at the fourth character; older or
            // non-"v" versions get a toast instead.
            if (mFirmwareVersion.startsWith("v") && mFirmwareVersion.compareTo("v1.6.2.1501281808") >= 0) {
                // putExtras copies the mask rows loaded on resume into the intent for the shade
                // screen.
                startActivity(new Intent(this, McldActivityAlarmShade.class).putExtra("sn", mSerialNumber).putExtras(mBundle));
            } else {
                showToast(MResource.getStringValueByName(this, "mcs_wizard_shade_settings"));
            }
        }

    }

    /**
     * Same version check as onClick, so devices below it never request mask data and the Bundle
     * stays empty.
     */
    private void getMaskinfo() {
        if (mFirmwareVersion.startsWith("v") && mFirmwareVersion.compareTo("v1.6.2.1501281808") >= 0) {
            displayProgressDialog();
            mcld_ctx_alarm_mask_get ctx_alarm_mask_get = new mcld_ctx_alarm_mask_get();
            ctx_alarm_mask_get.sn = mSerialNumber;
            ctx_alarm_mask_get.handler = mAgentMaskGetHandler;
            // Cleared before the request so rows from an earlier resume do not remain when the new
            // reply has fewer rows.
            mBundle.clear();
            if (isLocalDevOperation) {
                FragmentManageActivity.mAgent.mIsLocalDev = true;
                FragmentManageActivity.mAgent.alarm_mask_get(ctx_alarm_mask_get);
            } else {
                mApp.mAgent.alarm_mask_get(ctx_alarm_mask_get);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so mask rows are reloaded after returning from the shade screen.
        getMaskinfo();
    }

    /**
     * Sends the action set; its handler then sends the trigger set, so both parts are saved by one
     * press.
     */
    private void settings() {
        if (actionList != null) {
            // This is the same object stored in actionList[0], so the field changes below also
            // change the cached entry.
            ctx_alarm_action_set.action = actionList[0];
            // Pre-record time is always sent as 3, whatever the device reported.
            ctx_alarm_action_set.action.pre_record_time = 3;
            // The outer enable is always 1; the main switch state goes only into action.enable.
            ctx_alarm_action_set.enable = 1;
            ctx_alarm_action_set.action.enable = booleanToInteger(isEnable);
            ctx_alarm_action_set.action.io_out_enable = booleanToInteger(isIoOutputEnable);
            ctx_alarm_action_set.action.snapshot_enable = booleanToInteger(isSnapshotEnable);
            ctx_alarm_action_set.action.record_enable = booleanToInteger(isRecordEnable);
            ctx_alarm_action_set.sn = mSerialNumber;
            ctx_alarm_action_set.handler = mAgentAlarmActionSetHandler;
            if (isLocalDevOperation) {
                FragmentManageActivity.mAgent.mIsLocalDev = true;
                FragmentManageActivity.mAgent.alarm_action_set(ctx_alarm_action_set);
            } else {
                mApp.mAgent.alarm_action_set(ctx_alarm_action_set);
            }
            setCurrentRequest(ctx_alarm_action_set);
            setRequestId(ctx_alarm_action_set.getId());
            displayProgressDialog();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == mSeekBarDaytime) {
            mTextViewDaytimeProgress.setText(Integer.toString(progress));
        } else if (seekBar == mSeekBarNight) {
            mTextViewNightProgress.setText(Integer.toString(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == mSeekBarDaytime) {
            ctx_alarm_trigger_set.sensitivity = seekBar.getProgress();
        } else if (seekBar == mSeekBarNight) {
            ctx_alarm_trigger_set.night_sensitivity = seekBar.getProgress();
        }
    }
}
