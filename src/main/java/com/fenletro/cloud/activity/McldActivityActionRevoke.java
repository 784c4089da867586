/*
 * Shows one switch for a device's alarm action and lets the user apply it. onCreate reads the
 * serial number and a local-device flag from the intent, then requests the current setting.
 * mAgentAlarmActiongetHandler receives that reply and sets the switch. Tapping apply opens a
 * confirm dialog whose id records which state the switch showed; positive maps that id to an
 * enable value and passes it to settingAlarm, whose reply lands in mAgentAlarmSetHandler. Both
 * requests go to FragmentManageActivity.mAgent, with mIsLocalDev set, when the local flag is true,
 * and to mApp.mAgent otherwise.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_set;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityActionRevoke extends McldActivity implements View.OnClickListener, OnConfirmDialogListener
{
    private SwitcherButton mSwitcherButtonRevoke;
    private Button mButtonApply;
    /**
     * Mirrors the switch: it is set by the switch listener on each toggle and by the get reply,
     * and onClick reads it to pick the dialog.
     */
    private boolean isRevokeEnable;

    /**
     * Dialog ids passed to createConfirmDialog and handed back to positive; DEFENSES_STATIC leads
     * to enable 0 and REVOKE_STATIC to enable 1.
     */
    private static final int DEFENSES_STATIC = 1;
    private static final int REVOKE_STATIC = 2;
    private String mSerialNumber;
    /**
     * Assigned in onCreate from getBooleanExtra with default false, so it holds a value before
     * either request method unboxes it.
     */
    private Boolean isLocalDevOperation;
    
    /**
     * Reused for every set request; settingAlarm overwrites enable, sn and handler before each
     * send.
     */
    mcld_ctx_alarm_action_set ctx_alarm_action_set;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_manage_action_revoke"));
        setActivityBackEvent();
        ctx_alarm_action_set = new mcld_ctx_alarm_action_set();
        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);

        mSwitcherButtonRevoke = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_revoke"));
        mSwitcherButtonRevoke
                .setOnCheckChangeListener(new SwitcherButton.onCheckChangeListener() {

                    @Override
                    public void OnChanged(SwitcherButton switcherButton, boolean isChecked)
                    {
                        isRevokeEnable = isChecked;
                    }
                });

        mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
        mButtonApply.setOnClickListener(this);
        displayProgressDialog();
        getAlarmActioninfo();
    }

    @Override
    public void onClick(View v)
    {
        // Example: with the switch on, the dialog gets id REVOKE_STATIC and the alert-on prompt,
        // and confirming sends enable 1.
        if (isRevokeEnable)
        {
            createConfirmDialog(REVOKE_STATIC, MResource.getStringValueByName(this, "mcs_prompt_alert_on"),
                    this);
        }
        else
        {
            createConfirmDialog(DEFENSES_STATIC, MResource.getStringValueByName(this,
                    "mcs_prompt_alert_off"), this);
        }         
    }
   
    /**
     * Receives set replies; a non-null result is an error code that ErrorUtils turns into a
     * message, and null means success. The progress dialog is dismissed in both cases.
     */
    Handler mAgentAlarmSetHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            dismissProgressDialog();
            mcld_ret_alarm_action_set ret_alarm_action_set = (mcld_ret_alarm_action_set) msg.obj;
            if (ret_alarm_action_set.result != null)
            {
                showToast(ErrorUtils.getError(McldActivityActionRevoke.this,
                        ret_alarm_action_set.result));
                return;
            }
            showToast(true,
                    MResource.getStringValueByName(
                            McldActivityActionRevoke.this, "mcs_set_successfully"));
        }        
    };

    private void getAlarmActioninfo()
    {
        displayProgressDialog();
        mcld_ctx_alarm_action_get ctx_alarm_action_get= new mcld_ctx_alarm_action_get();
        ctx_alarm_action_get.sn = mSerialNumber;
        ctx_alarm_action_get.handler = mAgentAlarmActiongetHandler;
        // Local operations go through the management screen's static agent, flagged as local
        // before the call; remote ones use the application agent.
        if (isLocalDevOperation)
        {
            FragmentManageActivity.mAgent.mIsLocalDev = true;
            FragmentManageActivity.mAgent.alarm_action_get(ctx_alarm_action_get);
        }
        else
        {
            mApp.mAgent.alarm_action_get(ctx_alarm_action_get);
        }
       
    }

    Handler mAgentAlarmActiongetHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            dismissProgressDialog();
            mcld_ret_alarm_action_get ret_alarm_action_get = (mcld_ret_alarm_action_get) msg.obj;
            // Enable 1 turns the switch on and any other value turns it off; isRevokeEnable is set
            // here as well, so onClick reflects the device state before any user toggle.
            if (ret_alarm_action_get.result == null)
            {
                isRevokeEnable = ret_alarm_action_get.enable == 1 ? true
                        : false;
                mSwitcherButtonRevoke.setChecked(isRevokeEnable);
            }
            else
            {
                MLog.e("ret_alarm_action_get return "
                        + ret_alarm_action_get.result);
                showToast(ErrorUtils.getError(McldActivityActionRevoke.this,
                        ret_alarm_action_get.result));
            }
        }
    };

    /**
     * Called when the user confirms the dialog; ids other than the two constants send nothing.
     */
    @Override
    public void positive(int id)
    {
        switch (id)
        {
        case DEFENSES_STATIC:
            settingAlarm(0);
            break;
        case REVOKE_STATIC:
            settingAlarm(1);
            break;
        default:
            break;
        }
    }

    /**
     * Cancelling sends nothing and leaves the switch where the user put it.
     */
    @Override
    public void negative(int id)
    {
    }
    
    /**
     * enable is the value written to the device: 1 from REVOKE_STATIC, 0 from DEFENSES_STATIC.
     */
    private void settingAlarm(int enable) {
        ctx_alarm_action_set.enable = enable;
        ctx_alarm_action_set.sn = mSerialNumber;
        ctx_alarm_action_set.handler = mAgentAlarmSetHandler;
        if (isLocalDevOperation)
        {
            FragmentManageActivity.mAgent.mIsLocalDev = true;
            FragmentManageActivity.mAgent.alarm_action_set(ctx_alarm_action_set);
        }
        else
        {
            mApp.mAgent.alarm_action_set(ctx_alarm_action_set);
        }
        // The progress dialog shown here is dismissed by mAgentAlarmSetHandler when the reply
        // arrives.
        displayProgressDialog();
    }
}
