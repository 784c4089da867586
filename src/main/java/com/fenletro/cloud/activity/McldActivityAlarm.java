/*
 * Edits a device's alarm trigger settings: day and night sensitivity bars, the input and output
 * contact modes, and an alarm mask (shade) switch. onCreate looks the device up by the intent's
 * serial number to get its firmware version, then requests the trigger settings. The reply fills
 * the bars, the labels and ctx_alarm_trigger_set, and later bar releases update that context. On
 * each resume, getMaskinfo decides whether the shade controls apply and, if they do, fetches the
 * mask and stores its rows in mBundle for the shade screen. Apply sends ctx_alarm_trigger_set and,
 * when the shade switch is off, also a mask-disable request.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_mask_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_mask_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_set;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_mask_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_set;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityAlarm extends McldActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener
{
    private Button mButtonApply;
    private Button mButtonShadeSetting;
    private TextView mTextViewInput;
    private TextView mTextViewOutput;
    private TextView mTextViewDaytimeProgress;
    private TextView mTextViewNightProgress;
    private SeekBar mSeekBarDaytime;
    private SeekBar mSeekBarNight;
    private SwitcherButton mSwitcherButtonShadeEnable;
    private RelativeLayout mRelativeLayoutShade;
    private RelativeLayout mRelativeLayoutShadeSettings;
    private TextView mTextViewShade;
    private mcld_dev mDev;
    /**
     * Pending trigger settings: seeded from the get reply so unchanged fields are sent back as
     * read, then updated in its sensitivity fields when a bar is released.
     */
    private mcld_ctx_alarm_trigger_set ctx_alarm_trigger_set;
    private String mSerialNumber = null;
    private String mFirmwareVersion;
    /**
     * Set only by the shade switch listener; while it is false, pressing apply also sends a
     * mask-disable request.
     */
    private boolean mEnableMask;
    /**
     * Holds the mask rows keyed by row index as text ("0", "1", ...); it is cleared before each
     * mask fetch and passed as extras to the shade screen.
     */
    private Bundle mBundle = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_manage_alarm"));
        init();
        displayProgressDialog();
        getAlarminfo();
    }

    private void init()
    {
        ctx_alarm_trigger_set = new mcld_ctx_alarm_trigger_set();
        setActivityTitle(MResource.getStringValueByName(this, "mcs_alarm_device"));
        setActivityBackEvent();
        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        
        // mDev is null when the serial is not in the device list; mFirmwareVersion then stays
        // null, and getMaskinfo treats a null version as allowing the mask fetch.
        mDev = mApp.mAgent.mDevs.get_dev_by_sn(mSerialNumber);
        if(null != mDev)
        {
            mFirmwareVersion = mDev.ver;
        }
        
        mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
        mButtonApply.setOnClickListener(this);
        
        mButtonShadeSetting = (Button) findViewById(MResource.getViewIdByName(this, "button_shade_setting"));
        mButtonShadeSetting.setOnClickListener(this);
        mSwitcherButtonShadeEnable = (SwitcherButton) 
                findViewById(MResource.getViewIdByName(this, "switcherButtonShade"));
        mSwitcherButtonShadeEnable.setOnCheckChangeListener(mShadeSwitchChangeListener);
        mRelativeLayoutShadeSettings = (RelativeLayout)
                findViewById(MResource.getViewIdByName(this, "relative_shade"));
        mRelativeLayoutShade = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "shade_settings"));
        mTextViewShade = (TextView) findViewById(MResource.getViewIdByName(this, "textView_shade"));
        
        mSeekBarDaytime = (SeekBar) findViewById(MResource.getViewIdByName(this, "seekbar_daytime"));
        mSeekBarNight = (SeekBar) findViewById(MResource.getViewIdByName(this, "seekbar_night"));
        mSeekBarDaytime.setOnSeekBarChangeListener(this);
        mSeekBarNight.setOnSeekBarChangeListener(this);

        mTextViewInput = (TextView) findViewById(MResource.getViewIdByName(this, "input_view"));
        mTextViewOutput = (TextView) findViewById(MResource.getViewIdByName(this, "output_view"));

        mTextViewDaytimeProgress = (TextView) findViewById(MResource.getViewIdByName(this, "daytime_progress"));
        mTextViewNightProgress = (TextView) findViewById(MResource.getViewIdByName(this, "night_progress"));
    }
    
    /**
     * Receives the trigger set reply: a null result shows the success toast, otherwise the error
     * code is logged and shown. Either way it dismisses the progress dialog.
     */
    Handler mAgentAlarmSetHandler =new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            dismissProgressDialog();
            mcld_ret_alarm_trigger_set ret_alarm_trigger_set = (mcld_ret_alarm_trigger_set) msg.obj;
            if(ret_alarm_trigger_set.result == null) {
                showToast(true, MResource.getStringValueByName(
                        McldActivityAlarm.this, "mcs_set_successfully"));
            } else {
                MLog.e("ret_alarm_trigger_set return " +ret_alarm_trigger_set.result);
                showToast(ErrorUtils.getError(
                        McldActivityAlarm.this, ret_alarm_trigger_set.result));
            }
            
        }
        
    };

    /**
     * Only the trigger settings are requested here; the mask is requested from onResume, which
     * also runs after onCreate.
     */
    private void getAlarminfo()
    {              
        mcld_ctx_alarm_trigger_get ctx_alarm_trigger_get= new mcld_ctx_alarm_trigger_get();
        ctx_alarm_trigger_get.sn = mSerialNumber;
        ctx_alarm_trigger_get.handler = mAgentAlarmGetHandler;
        mApp.mAgent.alarm_trigger_get(ctx_alarm_trigger_get);
    }

    Handler mAgentAlarmGetHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            dismissProgressDialog();
            mcld_ret_alarm_trigger_get ret_alarm_trigger_get = (mcld_ret_alarm_trigger_get) msg.obj;
            if (ret_alarm_trigger_get.result == null)
            {
                // setProgress reports to onProgressChanged with fromUser false when the value
                // changes, which updates the number labels; onStopTrackingTouch follows only
                // touches, so the context fields are copied explicitly below.
                mSeekBarDaytime.setProgress(ret_alarm_trigger_get.sensitivity);
                mSeekBarNight.setProgress(ret_alarm_trigger_get.night_sensitivity);
                ctx_alarm_trigger_set.io_input = ret_alarm_trigger_get.io_input;
                ctx_alarm_trigger_set.io_output = ret_alarm_trigger_get.io_output;
                ctx_alarm_trigger_set.sensitivity = ret_alarm_trigger_get.sensitivity;
                ctx_alarm_trigger_set.night_sensitivity = ret_alarm_trigger_get.night_sensitivity;
                // Any io value other than "Open" (case ignored), including null, is shown as
                // normally closed.
                if ("Open".equalsIgnoreCase(ret_alarm_trigger_get.io_input))
                {
                    mTextViewInput.setText(MResource.getStringValueByName(
                            McldActivityAlarm.this, "mcs_normally_open"));
                }
                else
                {
                    mTextViewInput.setText(MResource.getStringValueByName(
                            McldActivityAlarm.this, "mcs_normally_close"));
                }

                if ("Open".equalsIgnoreCase(ret_alarm_trigger_get.io_output))
                {
                    mTextViewOutput.setText(MResource.getStringValueByName(
                            McldActivityAlarm.this, "mcs_normally_open"));
                }
                else
                {
                    mTextViewOutput.setText(MResource.getStringValueByName(
                            McldActivityAlarm.this, "mcs_normally_close"));
                }
            }
            else
            {
                MLog.e("ret_alarm_trigger_get return " + ret_alarm_trigger_get.result);
                showToast(ErrorUtils.getError(McldActivityAlarm.this, ret_alarm_trigger_get.result));
            }
        }
    };
    
    /**
     * Receives the mask reply: it sets the shade switch from enable and, only when enable is 1,
     * shows the shade area and copies the mask rows into mBundle.
     */
    Handler mAgentMaskGetHandler =new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            mcld_ret_alarm_mask_get ret_alarm_mask_get = (mcld_ret_alarm_mask_get) msg.obj;
            if(ret_alarm_mask_get.result == null) {
                mSwitcherButtonShadeEnable.setChecked(ret_alarm_mask_get.enable == 1);
                if (ret_alarm_mask_get.enable == 1) {
                    mRelativeLayoutShade.setVisibility(View.VISIBLE);
                    // A height of 0 is treated as 9 rows, so rows 0 through 8 are read.
                    if(0==ret_alarm_mask_get.matrix_height){
                        ret_alarm_mask_get.matrix_height = 9;
                    }    
                    for (int i = 0; i < ret_alarm_mask_get.matrix_height; i++) {
                        // Only non-null rows are stored, so the bundle can lack keys for some
                        // indices.
                        if (ret_alarm_mask_get.views.get(i) != null) {
                            mBundle.putIntArray(""+i, ret_alarm_mask_get.views.get(i));
                        }
                    }
                }
            } else {
                showToast(ErrorUtils.getError(McldActivityAlarm.this, 
                        ret_alarm_mask_get.result));
            }
        }
    };

    /**
     * Shows or hides the shade settings area with the switch and records the state for apply.
     */
    SwitcherButton.onCheckChangeListener mShadeSwitchChangeListener = new SwitcherButton.onCheckChangeListener() {

        @Override
        public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {
            mEnableMask = isChecked;
            if (isChecked) {
                mRelativeLayoutShade.setVisibility(View.VISIBLE);
                
            } else {
                mRelativeLayoutShade.setVisibility(View.GONE);
            }
        }
    };

    private Boolean mStyleLux = false;
    private void getMaskinfo()
    {  
        // The style flag comes from a string resource that defaults to "false"; only the exact
        // text "true" enables the shade feature, and once set it stays true for the life of the
        // activity.
        String flagLux = MResource.getStringValueByName(this, "mcs_style_luxcam", "false");
        if(flagLux.equals("true")) {
            mStyleLux = true;
        }
        
        if(!mStyleLux)
        {
            mRelativeLayoutShadeSettings.setVisibility(View.GONE);
            mTextViewShade.setVisibility(View.GONE);
        }
        else if(null!=mFirmwareVersion &&
                (!mFirmwareVersion.startsWith("v")||
                mFirmwareVersion.compareTo("v1.6.2.1501281808")<0))
        {
            // The version check is a plain string comparison: a version that does not start with
            // "v", or that sorts before v1.6.2.1501281808 (for example v1.6.1.x), hides the shade
            // controls; a null version goes on to the fetch.
            mRelativeLayoutShadeSettings.setVisibility(View.GONE);
            mTextViewShade.setVisibility(View.GONE);
        }
        else
        {
            displayProgressDialog();
            mcld_ctx_alarm_mask_get ctx_alarm_mask_get = new mcld_ctx_alarm_mask_get();
            ctx_alarm_mask_get.sn = mSerialNumber;
            ctx_alarm_mask_get.handler = mAgentMaskGetHandler;
            // Cleared before the request so rows from an earlier fetch do not reach the shade
            // screen when the new reply has fewer rows or fails.
            mBundle.clear();
            mApp.mAgent.alarm_mask_get(ctx_alarm_mask_get);
        }
    }

    /**
     * Runs after onCreate and again each time the activity returns to the foreground, so the mask
     * state is read again after returning from another screen.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        getMaskinfo();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Only updates the number labels; the values to send are taken in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (seekBar == mSeekBarDaytime)
        {
            mTextViewDaytimeProgress.setText(Integer.toString(progress));
        }
        else if (seekBar == mSeekBarNight)
        {
            mTextViewNightProgress.setText(Integer.toString(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Copies the bar value into the pending settings once the drag ends; nothing is sent until
     * apply is pressed.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if (seekBar == mSeekBarDaytime)
        {
            ctx_alarm_trigger_set.sensitivity = seekBar.getProgress();
        }
        else if (seekBar == mSeekBarNight)
        {
            ctx_alarm_trigger_set.night_sensitivity = seekBar.getProgress();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Sends the whole trigger context, filled with the current serial and the set handler.
        if (v == mButtonApply)
        {
            ctx_alarm_trigger_set.sn = mSerialNumber;
            ctx_alarm_trigger_set.handler = mAgentAlarmSetHandler;
            mApp.mAgent.alarm_trigger_set(ctx_alarm_trigger_set);
            // With the shade switch off, a second request disables the mask; its handler ignores
            // the reply, so the progress dialog is dismissed only by mAgentAlarmSetHandler.
            if(!mEnableMask){
                mcld_ctx_alarm_mask_set ctx_alarm_mask_set = new mcld_ctx_alarm_mask_set();
                ctx_alarm_mask_set.enable = 0;
                ctx_alarm_mask_set.handler = new Handler() {
        
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                    }
                };
                mApp.mAgent.alarm_mask_set(ctx_alarm_mask_set);
            }
            displayProgressDialog();
        }
        // Opens the shade editor with the serial under "sn" and the mask rows from mBundle as
        // extras.
        if (v == mButtonShadeSetting) {
            startActivity(new Intent(McldActivityAlarm.this, McldActivityAlarmShade.class)
                            .putExtra("sn", mSerialNumber)
                            .putExtras(mBundle));
        }
    }
}
