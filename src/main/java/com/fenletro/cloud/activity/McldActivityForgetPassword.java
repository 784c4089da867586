/*
 * Lets a user request a password-recovery email. The account name and a hint address arrive in the
 * launching Intent, and the hint is shown above the input. Pressing confirm checks the typed
 * address with a regular expression before a forget_password context goes to the app agent. The
 * agent answers through mAgentForgetPassword, which closes the progress dialog and turns the
 * returned result code into a toast; a null result means the request was accepted.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_forget_password;
import com.fenletro.cloud.bean.mcld.mcld_ret_forget_password;
import com.fenletro.util.MResource;

/**
 * <p/>
 * 忘记密码 description:Activity
 */
public class McldActivityForgetPassword extends McldActivity {
    private EditText mEditTextEmail;

    private Button mButton;
    private TextView emailTagText;

    private String mEmail;
    /**
     * Account whose password is being reset; onCreate replaces it with the "user" extra, which is
     * null when that extra is absent.
     */
    private String mUser = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_forget_pwd"));
        Intent getIntent = getIntent();
        // Both extras come from the caller; McldActivityForgetUser, for example, passes the
        // account name and the bound email address.
        mUser = getIntent.getStringExtra("user");
        mEmail = getIntent.getStringExtra("email_tag");
        // findView must run before init, because init uses the text view and button that findView
        // looks up.
        findView();
        init();
    }

    /**
     * 初始化View
     */
    private void init() {
        if (!TextUtils.isEmpty(mEmail)) {
            emailTagText.setText(MResource.getStringValueByName(this, "mcs_prompt") + "：" + mEmail);
            emailTagText.setVisibility(View.VISIBLE);
        } else {
            emailTagText.setVisibility(View.VISIBLE);
        }

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = mEditTextEmail.getText().toString();
                // An invalid address never reaches the agent; only a toast is shown.
                if (checkEmail(email)) {
                    mcld_ctx_forget_password ctx_forget_password = new mcld_ctx_forget_password();
                    ctx_forget_password.user = mUser;
                    ctx_forget_password.email = email;
                    // The reply goes to mAgentForgetPassword, not to this listener.
                    ctx_forget_password.handler = mAgentForgetPassword;
                    mApp.mAgent.forget_password(ctx_forget_password);
                    displayProgressDialog();
                    // The context is registered with the base activity after it is sent, under its
                    // own id.
                    setCurrentRequest(ctx_forget_password);
                    setRequestId(ctx_forget_password.getId());
                } else {
                    showToast(MResource.getStringValueByName(McldActivityForgetPassword.this, "mcs_invalid_email_addr"));
                }
            }
        });
    }

    private void findView() {
        setActivityTitle(MResource.getStringValueByName(this, "mcs_forgot_your_password"));
        setActivityBackEvent();
        mEditTextEmail = (EditText) findViewById(MResource.getViewIdByName(this, "email_edittext"));
        mButton = (Button) findViewById(MResource.getViewIdByName(this, "btn_confirm"));
        emailTagText = (TextView) findViewById(MResource.getViewIdByName(this, "emailTagText"));

    }

    /**
     * Holds the last reply; it is only read inside the handler.
     */
    private mcld_ret_forget_password ret_forget_password;
    Handler mAgentForgetPassword = new AgentHandler() {
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            ret_forget_password = (mcld_ret_forget_password) msg.obj;
            // A null result code means the server accepted the request; any non-null value is an
            // error code.
            if (ret_forget_password.result == null) {
                showToast(true, MResource.getStringValueByName(McldActivityForgetPassword.this, "mcs_binding_send_prompt"));
            } else {
                // Codes are compared ignoring case, and any code other than the three listed falls
                // through to the generic invalid-address message.
                if (ret_forget_password.result.equalsIgnoreCase("accounts.recovery.email.unmatch")) {
                    showToast(MResource.getStringValueByName(McldActivityForgetPassword.this, "mcs_email_unmatch"));
                } else if (ret_forget_password.result.equalsIgnoreCase("accounts.recovery.email.inactive")) {
                    showToast(MResource.getStringValueByName(McldActivityForgetPassword.this, "mcs_email_inactive"));
                } else if (ret_forget_password.result.equalsIgnoreCase("accounts.recovery.email.unbind")) {
                    showToast(MResource.getStringValueByName(McldActivityForgetPassword.this, "mcs_email_unbind"));
                } else {
                    showToast(MResource.getStringValueByName(McldActivityForgetPassword.this, "mcs_invalid_email_addr"));
                }
            }
        }
    };


    public boolean checkEmail(String email) {
        String format = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        return email.matches(format);
    }

}
