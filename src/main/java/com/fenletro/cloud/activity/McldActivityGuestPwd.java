/*
 * Changes a guest password, either for the signed-in account (TYPE 0) or for one device identified
 * by its serial number (TYPE 1). Both modes read the current password, the new guest password and
 * its confirmation, and validate them in onClick. Account requests then go to account_passwd_set
 * and are answered by mAgentAccoutPassHandler. Device requests go to dev_passwd_set and are
 * answered by mAgentIpcPassHandler. When the caller marks the operation as local, the request goes
 * through the agent held by FragmentManageActivity instead of the application agent.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_account_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_passwd_set;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityGuestPwd extends McldActivity implements View.OnClickListener {

    /**
     * Reply to a device guest-password change. A null result means success and shows a long toast;
     * otherwise the error code is logged and translated by ErrorUtils.
     */
    Handler mAgentIpcPassHandler = new AgentHandler() {
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_passwd_set mcld_ret_passwd_set = (mcld_ret_passwd_set) msg.obj;
            if (mcld_ret_passwd_set.result == null) {
                showLongToast(true, MResource.getStringValueByName(McldActivityGuestPwd.this, "mcs_change_password_succeed"));
            } else {
                MLog.e("ret_passwd_set return " + mcld_ret_passwd_set.result);
                showToast(ErrorUtils.getError(McldActivityGuestPwd.this, mcld_ret_passwd_set.result));
            }
        }
    };

    /**
     * Reply to an account guest-password change; handled like the device reply, except that
     * success uses showToast with its true flag.
     */
    Handler mAgentAccoutPassHandler = new AgentHandler() {
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_account_passwd_set mcld_ret_account_passwd_set = (mcld_ret_account_passwd_set) msg.obj;
            if (mcld_ret_account_passwd_set.result == null) {
                showToast(true, MResource.getStringValueByName(McldActivityGuestPwd.this, "mcs_change_password_succeed"));
            } else {
                MLog.e("mcld_ret_account_passwd_set return " + mcld_ret_account_passwd_set.result);
                showToast(ErrorUtils.getError(McldActivityGuestPwd.this, mcld_ret_account_passwd_set.result));
            }
        }
    };

    private EditText mEditTextGuestPwd;
    private EditText mEditTextConfirmPwd;
    private EditText mEditTextPassword;
    private Button mButtonApply;
    /**
     * Length bounds in characters. TYPE 0 enforces both, so 6 to 20 characters are accepted; TYPE
     * 1 checks only the minimum.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 20;

    /**
     * Device serial number, set only for TYPE 1; it stays null for TYPE 0.
     */
    private String mSerialNumber = null;
    /**
     * True when the caller passed isLocalDevOperation, which routes requests through
     * FragmentManageActivity.mAgent.
     */
    private Boolean isLocalDevOperation = false;
    /**
     * Mode from the "TYPE" extra, defaulting to 0. Any other value besides 0 and 1 sets no title,
     * and the apply button then does nothing after the blank checks.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_guest_password"));
        init();
    }

    private void init() {
        isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
        type = getIntent().getIntExtra("TYPE", 0);
        if (type == 1) {
            setActivityTitle(MResource.getStringValueByName(this, "mcs_device_guest_password"));
            mSerialNumber = getIntent().getStringExtra("SerialNumber");
        } else if (type == 0) {
            setActivityTitle(MResource.getStringValueByName(this, "mcs_user_guest_password"));
        }
        setActivityBackEvent();

        mEditTextPassword = (EditText) findViewById(MResource.getViewIdByName(this, "pwd"));
        mEditTextGuestPwd = (EditText) findViewById(MResource.getViewIdByName(this, "newpwd"));
        mEditTextConfirmPwd = (EditText) findViewById(MResource.getViewIdByName(this, "confirmpwd"));
        mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
        // The activity itself is the click listener, so onClick below handles only this button.
        mButtonApply.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // The current password and the new password must both be non-empty; the confirmation field
        // is checked only by the equality test below.
        if (TextUtils.isEmpty(mEditTextPassword.getText())) {
            showToast(MResource.getStringValueByName(McldActivityGuestPwd.this, "mcs_blank_password" + ""));
        } else if (TextUtils.isEmpty(mEditTextGuestPwd.getText())) {
            showToast(MResource.getStringValueByName(McldActivityGuestPwd.this, "mcs_blank_password"));
        } else {
            mcld_ctx_account_passwd_set ctx_account_passwd_set;
            switch (type) {
                case 0:
                    // The new-password field is already known to be non-empty here, so this block
                    // is always entered.
                    if (!TextUtils.isEmpty(mEditTextGuestPwd.getText()) || !TextUtils.isEmpty(mEditTextConfirmPwd.getText())) {
                        if (!mEditTextGuestPwd.getText().toString()
                                .equals(mEditTextConfirmPwd.getText().toString())) {
                            showToast(MResource.getStringValueByName(McldActivityGuestPwd.this,
                                    "mcs_password_input_inconsistent"));
                            // A break inside a case leaves the whole switch, so no request is
                            // built when validation fails.
                            break;
                        } else {
                            // A 5-character or 21-character password shows the range hint, while 6
                            // to 20 characters pass.
                            if ((mEditTextConfirmPwd.getText().length() < PASSWORD_MIN_LENGTH)
                                    || (mEditTextGuestPwd.getText().length() < PASSWORD_MIN_LENGTH)
                                    || (mEditTextConfirmPwd.getText().length() > PASSWORD_MAX_LENGTH)
                                    || (mEditTextGuestPwd.getText().length() > PASSWORD_MAX_LENGTH)) {
                                showToast(MResource.getStringValueByName(McldActivityGuestPwd.this,
                                        "mcs_password_range_hint"));
                                break;
                            }
                        }
                    }
                    displayProgressDialog();
                    ctx_account_passwd_set = new mcld_ctx_account_passwd_set();
                    ctx_account_passwd_set.handler = mAgentAccoutPassHandler;
                    ctx_account_passwd_set.old_passwd = mEditTextPassword.getText().toString();
                    ctx_account_passwd_set.new_passwd = mEditTextGuestPwd.getText().toString();
                    // is_guest 1 marks the change as applying to the guest password.
                    ctx_account_passwd_set.is_guest = 1;
                    if (isLocalDevOperation) {
                        // The flag is set on the shared agent before the call and is not reset
                        // here.
                        FragmentManageActivity.mAgent.mIsLocalDev = true;
                        FragmentManageActivity.mAgent.account_passwd_set(ctx_account_passwd_set);
                    } else {
                        mApp.mAgent.account_passwd_set(ctx_account_passwd_set);
                    }
                    // The context is registered with the base activity after the call, under its
                    // own id.
                    setCurrentRequest(ctx_account_passwd_set);
                    setRequestId(ctx_account_passwd_set.getId());
                    break;
                case 1:
                    if (!TextUtils.isEmpty(mEditTextGuestPwd.getText()) || !TextUtils.isEmpty(mEditTextConfirmPwd.getText())) {
                        if (!mEditTextGuestPwd.getText().toString()
                                .equals(mEditTextConfirmPwd.getText().toString())) {
                            showToast(MResource.getStringValueByName(McldActivityGuestPwd.this, "mcs_password_input_inconsistent"));
                            break;
                        } else {
                            MLog.e(mEditTextGuestPwd.getText().length() + "");
                            // Only the minimum applies here, so a 30-character device password is
                            // accepted.
                            if ((mEditTextGuestPwd.getText().length() < PASSWORD_MIN_LENGTH)
                                    || (mEditTextConfirmPwd.getText().length() < PASSWORD_MIN_LENGTH)) {
                                showToast(MResource.getStringValueByName(McldActivityGuestPwd.this, "mcs_password_range_hint"));
                                break;
                            }
                        }

                    }
                    displayProgressDialog();
                    mcld_ctx_passwd_set ctx_passwd_set = new mcld_ctx_passwd_set();
                    ctx_passwd_set.old_passwd = mEditTextPassword.getText().toString();
                    // An old password typed exactly as "amdin" is sent as "admin", and the field
                    // is rewritten to show it.
                    if (mEditTextPassword.getText().toString().equals("amdin")) {
                        mEditTextPassword.setText("admin");
                        ctx_passwd_set.old_passwd = "admin";
                    }
                    ctx_passwd_set.new_passwd = mEditTextGuestPwd.getText().toString();
                    ctx_passwd_set.is_guest = 1;
                    // Targets the device whose serial number came in the Intent.
                    ctx_passwd_set.sn = mSerialNumber;
                    ctx_passwd_set.handler = mAgentIpcPassHandler;
                    if (isLocalDevOperation) {
                        FragmentManageActivity.mAgent.mIsLocalDev = true;
                        FragmentManageActivity.mAgent.dev_passwd_set(ctx_passwd_set);
                    } else {
                        mApp.mAgent.dev_passwd_set(ctx_passwd_set);
                    }

                    setCurrentRequest(ctx_passwd_set);
                    setRequestId(ctx_passwd_set.getId());
                    break;
            }
        }
    }

}
