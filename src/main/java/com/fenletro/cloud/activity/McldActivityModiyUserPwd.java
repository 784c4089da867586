/*
 * Changes the app account's password in one of two ways, chosen by the launching intent. A
 * non-empty "user" extra triggers account_passwd_reset for that user. Otherwise account_passwd_set
 * is sent for the current account. onClick validates the fields, shows a progress dialog and sends
 * the request, and a matching handler processes the reply. After a successful set, an MD5-style
 * digest of the new password is stored in preferences. The app then returns to the main screen or
 * the sign-in screen, depending on the vimtag style flag. After a successful reset, the sign-in
 * screen opens with the user and the new password.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_passwd_reset;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_account_passwd_reset;
import com.fenletro.cloud.bean.mcld.mcld_ret_account_passwd_set;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MResource;

import java.io.UnsupportedEncodingException;

import org.simple.eventbus.EventBus;

/**
 * 修改账号密码
 */
public class McldActivityModiyUserPwd extends McldActivity implements View.OnClickListener {
    
    /**
     * Handles the account_passwd_set reply. A null result counts as success.
     */
    Handler mAgentPassSetHandler = new AgentHandler() {
        public void handleMsg(android.os.Message msg) {
            dismissProgressDialog();
                
            mcld_ret_account_passwd_set ret_account_passwd_set = (mcld_ret_account_passwd_set) msg.obj;
                    
            if (ret_account_passwd_set.result == null) {   
            	//save encrpt pass
            	byte[] passByte = null;
            	// ISO-8859-1 maps each byte 0–255 to exactly one char, so the digest bytes survive
            	// the conversion to a String and back. If getBytes throws, passByte stays null
            	// when it is passed to md5_ex_encrypt.
            	try {
					passByte = mEditTextNewpwd.getText().toString().getBytes("ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            	byte[] passMd5Byte = mApp.mAgent.mMEncrypt.md5_ex_encrypt(passByte);
            	String passwd = "";
            	try {
					passwd = new String(passMd5Byte, "ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            	// Stores the hashed new password, not the plain text, under the "pass" key.
            	SharedPrefsUtils.setParam(McldActivityModiyUserPwd.this, "pass", passwd);            
            	// Vimtag style: marks the password as modified, posts "exitLoginRecycle", and
            	// returns to FragmentManageActivity with CLEAR_TOP.
            	if (mStyleVimtag) {
            		mApp.mIsUserPwdModified = true;
            		EventBus.getDefault().post(new SubEvent(), "exitLoginRecycle");
            		finish();
            		Intent intent = new Intent();
            		intent.setClass(McldActivityModiyUserPwd.this, FragmentManageActivity.class);
            		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(intent);
            	} else {
            		finish();
            		Intent intent = new Intent();
            		intent.setClass(McldActivityModiyUserPwd.this, McldActivitySignIn.class);
            		intent.putExtra("password",mEditTextNewpwd.getText().toString());
            		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(intent);
            	}
                return;
            } else {             
            	showToast(ErrorUtils.getError(McldActivityModiyUserPwd.this, ret_account_passwd_set.result));
                return;
            }
        };
    };
       
    /**
     * Handles the account_passwd_reset reply. On success it opens sign-in with "user" and "pass"
     * extras and finishes; on failure it only shows the mapped error.
     */
    Handler mAgentPassResetHandler = new AgentHandler() {
        public void handleMsg(android.os.Message msg) {
        	dismissProgressDialog();        
            mcld_ret_account_passwd_reset ret_account_passwd_reset = (mcld_ret_account_passwd_reset) msg.obj;        
            if (ret_account_passwd_reset.result == null) {
            	showToast(true, MResource.getStringValueByName(McldActivityModiyUserPwd.this, "mcs_recovery_ok_login"));
                startActivity(
                		new Intent(McldActivityModiyUserPwd.this, McldActivitySignIn.class)
                		.putExtra("user", mUser)
                		.putExtra("pass", mEditTextNewpwd.getText().toString())
                		.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            } else {
            	showToast(ErrorUtils.getError(McldActivityModiyUserPwd.this, ret_account_passwd_reset.result));
            }
        };
    };
    
    private EditText mEditTextPassword;
    private EditText mEditTextNewpwd;
    private EditText mEditTextConfirmpwd;
    private Button mButtonApply;
    /**
     * The launching intent, kept for init and onClick. A "pass" extra prefills the old password,
     * and a non-empty "user" extra selects the reset path.
     */
    private Intent mIntent;
    public String mPass;
    public String mUser;
    
    /**
     * Lengths from PASSWORD_MIN_LENGTH to this value are accepted, inclusive at both ends.
     */
    private static final int PASSWORD_MAX_LENGTH = 20;
    private static final int PASSWORD_MIN_LENGTH = 6;
    private Boolean mStyleLux = false;
    private Boolean mStyleSereneViewer = false;
    private Boolean mStyleVimtag = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            
        setContentView(MResource.getLayoutIdByName(this, "activity_modify_userpwd"));  
        mIntent = getIntent();      
        init();
    }

    private void init() {
    	setActivityTitle(MResource.getStringValueByName(this, "mcs_user_admin_password"));
    	setActivityBackEvent();   
    	
    	// The style flag is read from a string resource with a default of "false", and only the
    	// exact value "true" turns it on.
    	if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")) {
    		mStyleVimtag = true;
    	}	
    	
    	mEditTextPassword = (EditText) findViewById(MResource.getViewIdByName(this, "pwd"));
    	mEditTextNewpwd = (EditText) findViewById(MResource.getViewIdByName(this, "newpwd"));
    	mEditTextConfirmpwd = (EditText) findViewById(MResource.getViewIdByName(this, "confirmpwd"));
    	mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
    	
    	// A prefilled old password is made non-focusable, so the user cannot edit it.
    	if (mIntent.getStringExtra("pass") != null) {
    		mEditTextPassword.setText(mIntent.getStringExtra("pass"));
    		mEditTextPassword.setFocusable(false);
    	}
    	
        mButtonApply.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {    	  	
        if (v == mButtonApply) {
        	HideSoftKeyBoard(this);
			if (TextUtils.isEmpty(mEditTextNewpwd.getText())
					|| TextUtils.isEmpty(mEditTextConfirmpwd.getText())
					|| TextUtils.isEmpty(mEditTextPassword.getText())) {
				showToast(getString(MResource.getStringIdByName(this, "mcs_blank_password")));
				return ;
			}
        	
        	// Example: 5 characters fail, 6 and 20 pass, and 21 fails. Both new and confirm are
        	// checked, ahead of the match test.
        	if (mEditTextConfirmpwd.getText().length() < PASSWORD_MIN_LENGTH
        			|| mEditTextNewpwd.getText().length() < PASSWORD_MIN_LENGTH
        			|| mEditTextConfirmpwd.getText().length() > PASSWORD_MAX_LENGTH
        			|| mEditTextNewpwd.getText().length() > PASSWORD_MAX_LENGTH) {
        		showToast(getString(MResource.getStringIdByName(this, "mcs_password_range_hint")));
        		return ;
        	}
        	
        	// A mismatch only shows a toast, and no progress dialog is shown.
        	if (!mEditTextNewpwd.getText().toString().equals(mEditTextConfirmpwd.getText().toString())) {
        		showToast(getString(MResource.getStringIdByName(this, "mcs_password_input_inconsistent")));
        	} else {
            	// The dialog is shown before the path is chosen. Each reply handler dismisses it,
            	// and the offline branch dismisses it directly.
            	displayProgressDialog();
            	if (!TextUtils.isEmpty(mIntent.getStringExtra("user"))) {
            		String oldPass  = mEditTextPassword.getText().toString();
            		String newPass  = mEditTextNewpwd.getText().toString();
            		mUser = mIntent.getStringExtra("user");
            		// With no network, the dialog is dismissed and no request is sent, with no
            		// message shown here.
            		if (mApp.checkNetworkStatus() == true) {
            			mcld_ctx_account_passwd_reset ctx_account_passwd_reset = new mcld_ctx_account_passwd_reset();            			
            			ctx_account_passwd_reset.user        	      = mIntent.getStringExtra("user");            			
            			ctx_account_passwd_reset.old_passwd          = oldPass;
            			ctx_account_passwd_reset.new_passwd          = newPass;            			
            			ctx_account_passwd_reset.handler     	      = mAgentPassResetHandler;
            			mApp.mAgent.account_passwd_reset(ctx_account_passwd_reset);       
            			setCurrentRequest(ctx_account_passwd_reset);               
            			setRequestId(ctx_account_passwd_reset.getId());
             		} else {
             			dismissProgressDialog();
             		}
            	} else {
            		// Set path: sends old and new passwords for the current account.
            		// mAgentPassSetHandler processes the reply.
            		mcld_ctx_account_passwd_set ctx_account_passwd_set = new mcld_ctx_account_passwd_set();  
            		ctx_account_passwd_set.old_passwd      = mEditTextPassword.getText().toString();
            		ctx_account_passwd_set.new_passwd      = mEditTextNewpwd.getText().toString();
            		ctx_account_passwd_set.handler = mAgentPassSetHandler;
            		mApp.mAgent.account_passwd_set(ctx_account_passwd_set);        
                	setCurrentRequest(ctx_account_passwd_set);                  	
                	setRequestId(ctx_account_passwd_set.getId());
            	}
        	} 	
        }       
    }    
}
