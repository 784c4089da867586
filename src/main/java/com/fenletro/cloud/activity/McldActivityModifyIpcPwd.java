/*
 * Changes the admin password of an IPC device and then refreshes how the app reaches that device.
 * onClick checks the three password fields and sends a password-set request through one of two
 * agents, picked by the "isLocalDevOperation" extra. mAgentPassHandler receives the reply and
 * starts one of three follow-ups, chosen by the app's login mode and the local flag. Local devices
 * get a confirmation alert. Cloud devices are re-added through dev_add. Serial or IP logins sign
 * in again. The `pass` field carries the new password from onClick to that handler.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.custom.listener.OnSingleDialogListener;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import org.simple.eventbus.EventBus;

/**
 * 修改ipc密码
 */
public class McldActivityModifyIpcPwd extends McldActivity implements View.OnClickListener {
        
    /**
     * Reports the reply to the dev_add request sent after a cloud device's password change: a null
     * result means success, otherwise ErrorUtils turns the result into the toast text.
     */
    Handler mAgentDevAddHandler = new AgentHandler() {
        public void handleMessage(android.os.Message msg) {
            dismissProgressDialog();
            mcld_ret_dev_add ret_dev_add = (mcld_ret_dev_add) msg.obj;                        
            if (ret_dev_add.result == null) {
            	showToast(true, MResource.getStringValueByName(McldActivityModifyIpcPwd.this, "mcs_change_password_succeed"));
            } else {
            	showToast(ErrorUtils.getError(McldActivityModifyIpcPwd.this, ret_dev_add.result));
            }
        };
    };
    
    /**
     * Reports the reply to the sign-in sent after a password change while logged in by serial or
     * by IP, using the same rule: a null result is success, anything else is mapped by ErrorUtils.
     */
    Handler mAgentSignHandler = new AgentHandler() {
        public void handleMsg(android.os.Message msg) {
        	
        	dismissProgressDialog();
        	mcld_ret_sign_in ret_sign_in = (mcld_ret_sign_in) msg.obj;
        	
            if (ret_sign_in.result == null) {
            	showToast(true, MResource.getStringValueByName(McldActivityModifyIpcPwd.this, "mcs_change_password_succeed"));
            } else {
            	showToast(ErrorUtils.getError(McldActivityModifyIpcPwd.this, ret_sign_in.result));
            }
        };
    };  
    
    private EditText mEditTextPassword;
    private EditText mEditTextNewPWD;
    private EditText mEditTextConfirmpwd;
    private Button mButtonApply;
    /**
     * Holds the old password only briefly in onClick; afterwards it holds the new password, which
     * mAgentPassHandler reuses for dev_add and sign_in.
     */
    String pass;
    private String mSerialNumber = null;
    /**
     * When true, requests go through FragmentManageActivity.mAgent with mIsLocalDev set; otherwise
     * they go through the application's agent.
     */
    private Boolean isLocalDevOperation = false;
    /**
     * Only the new and confirm fields are held to this minimum; the old password only has to be
     * non-empty.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                       
        setContentView(MResource.getLayoutIdByName(this, "activity_modify_ipcpwd"));
        
        init();        
    }   

    private void init() {
    	setActivityTitle(MResource.getStringValueByName(this, "mcs_device_admin_password"));
    	setActivityBackEvent();
       	
    	isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
    	mSerialNumber = getIntent().getStringExtra("SerialNumber");
    	  
    	mEditTextPassword = (EditText) findViewById(MResource.getViewIdByName(this, "pwd"));
    	mEditTextNewPWD = (EditText) findViewById(MResource.getViewIdByName(this, "newpwd"));
    	mEditTextConfirmpwd = (EditText) findViewById(MResource.getViewIdByName(this, "confirmpwd"));
    	  
    	mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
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
        // Checks run in order (blank fields, then length, then match), and each failure toasts and
        // returns before any request is built.
        if (v == mButtonApply) {
        	if (TextUtils.isEmpty(mEditTextNewPWD.getText()) 
        			|| TextUtils.isEmpty(mEditTextConfirmpwd.getText()) 
        			|| TextUtils.isEmpty(mEditTextPassword.getText())) {
        		showToast(MResource.getStringValueByName(this, "mcs_blank_password"));
        		return ;
        	}
        	
            // Example: "abc12" has 5 characters and is rejected, while "abc123" has 6 and passes.
            if (mEditTextNewPWD.getText().length() < PASSWORD_MIN_LENGTH 
            		|| mEditTextConfirmpwd.getText().length() < PASSWORD_MIN_LENGTH) {
            	showToast(MResource.getStringValueByName(this, "mcs_password_range_hint"));
                return;
            }
        	
            if (!mEditTextNewPWD.getText().toString().equals(mEditTextConfirmpwd.getText().toString()) ) {
            	showToast(MResource.getStringValueByName(this, "mcs_password_input_inconsistent")); 
            	return;
            } 
            pass = mEditTextPassword.getText().toString();
            mcld_ctx_passwd_set ctx_passwd_set = new mcld_ctx_passwd_set();
            ctx_passwd_set.old_passwd = pass;
            // An old password typed as "amdin" is sent as "admin", and the field is rewritten to
            // match what was sent.
            if (pass.equals("amdin")) {
            	mEditTextPassword.setText("admin");
            	ctx_passwd_set.old_passwd = "admin";
            }
        	// From here on `pass` is the new password; the reply handler depends on this when it
        	// builds its follow-up request.
        	pass = mEditTextNewPWD.getText().toString();
        	ctx_passwd_set.new_passwd = pass;
        	ctx_passwd_set.is_guest = 0;
        	ctx_passwd_set.sn = mSerialNumber;
        	ctx_passwd_set.handler = mAgentPassHandler;       

        	// The local flag is set on the shared agent just before the call, so it is in place
        	// for this request.
        	if (isLocalDevOperation) {
        		FragmentManageActivity.mAgent.mIsLocalDev = true;
        		FragmentManageActivity.mAgent.dev_passwd_set(ctx_passwd_set);
        	} else {
        		mApp.mAgent.dev_passwd_set(ctx_passwd_set);             
        	}
        	// The dialog stays up until a reply handler dismisses it.
        	displayProgressDialog();
        	setCurrentRequest(ctx_passwd_set);
        	setRequestId(ctx_passwd_set.getId());	
        }    
    }
        
    /**
     * Handles the password-set reply. A non-null result is a failure and ends the flow; success
     * continues with a follow-up chosen by the login mode.
     */
    Handler mAgentPassHandler = new AgentHandler() {
        public void handleMsg(android.os.Message msg) {
        	
			mcld_ret_passwd_set ret_passwd_set = (mcld_ret_passwd_set) msg.obj;
			
           // On failure the dialog is dismissed, the result is logged and shown, and no follow-up
           // request is sent.
           if (ret_passwd_set.result != null) {              
               //notify user set passwd failed
        	   dismissProgressDialog();
        	   MLog.e("ret_passwd_set return " + ret_passwd_set.result);        		         		                	
                showToast(ErrorUtils.getError(McldActivityModifyIpcPwd.this, ret_passwd_set.result));
                return;
            }
                    
            // Neither serial nor IP login: the device is either local or on the account list.
            if (!mApp.isLoginBySerial && !mApp.isLoginByIP) {   
              if (isLocalDevOperation) {
                  //delete local dev encrpt pass         
                  FragmentManageActivity.mAgent.mLocalDevEncryptPasswd.remove(mSerialNumber);
                  //set password ok show alert 
                  String text = getString(MResource.getStringIdByName(McldActivityModifyIpcPwd.this, "mcs_change_password_succeed"));
                  // Confirming the alert opens FragmentManageActivity on item 1, posts the
                  // local-refresh event, and closes this screen.
                  createAlert(text, new OnSingleDialogListener() {
                      @Override
                      public void dialogClick() {           
                          startActivity(createIntent(FragmentManageActivity.class).putExtra("currentItem", 1));                          
                          EventBus.getDefault().post(new SubEvent(), "refreshIpcAdapterForLocal");
                          finish();            
                      }
                  });               
              } else {
                  //add the device again with the new password
                  mcld_ctx_dev_add ctx_dev_add = new mcld_ctx_dev_add();
                  ctx_dev_add.sn = mSerialNumber;            
                  ctx_dev_add.passwd = pass;
                  ctx_dev_add.handler = mAgentDevAddHandler;                    
                  mApp.mAgent.dev_add(ctx_dev_add);
                  
                  setCurrentRequest(ctx_dev_add);
              } 
            } else {
            	// Any exception from the preferences call is printed and swallowed, so the
            	// re-sign-in below still runs.
            	try {
            		SharedPrefsUtils.GetParam(mApp, "pass", mEditTextConfirmpwd.getText().toString());
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            	
            	//sign in again with the new password
            	mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
            	ctx.user    = mSerialNumber;            
            	ctx.passwd  = pass;
            	ctx.handler = mAgentSignHandler;
            	if (isLocalDevOperation) {
            		FragmentManageActivity.mAgent.mIsLocalDev = true;
            		FragmentManageActivity.mAgent.sign_in(ctx);
            	} else {
            		mApp.mAgent.sign_in(ctx);
            	}
            	
            	MLog.e("Login--->", "isLocalDevOperation=" + String.valueOf(isLocalDevOperation));
            	
            	setCurrentRequest(ctx);
            }      
        }
    };
}
