/*
 * Forgot-password screen. A tap on the reset button checks that the field is not empty and matches
 * an email pattern. It then sends an account-recovery context carrying the trimmed address and the
 * device language to mApp.mAgent. The reply arrives in mHandlerRecoveryAck, which either shows a
 * confirmation dialog whose OK closes the screen or shows a failure toast. The back button simply
 * finishes the screen.
 */
package com.fenletro.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_recovery;
import com.fenletro.cloud.bean.mcld.mcld_ret_account_recovery;
import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.util.MResource;

import java.util.Locale;

public class McldActivityResetPwd extends McldActivity {

	private Button mButtonBack, mButtonResetPwd;
	// edittext
	private ClearEditText mEditTextUser;

	public OnClickListener mOnClickListenerBack = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private Handler mHandlerRecoveryAck = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed before the result is checked, so it closes on both
			// success and failure.
			dismissProgressDialog();
			mcld_ret_account_recovery ret_account_recovery = (mcld_ret_account_recovery) msg.obj;
			if (ret_account_recovery.result == null) {
				// reset success
				AlertDialog.Builder builder = new AlertDialog.Builder(
						McldActivityResetPwd.this);
				builder.setMessage(MResource.getStringValueByName(
						McldActivityResetPwd.this,
						"mcs_password_reset_confirmation"));
				// OK closes the screen. On failure every non-null result shows the same
				// mcs_recovery_fail_no_mail toast, whatever its value.
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
				AlertDialog iAlertDialog = builder.create();
				iAlertDialog.show();
			} else {
				// reset fail
				showToast(MResource.getStringValueByName(
						McldActivityResetPwd.this, "mcs_recovery_fail_no_mail"));
			}
		}
	};

	public OnClickListener mOnClickListenerRecovery = new OnClickListener() {

		public void onClick(View v) {
			if (TextUtils.isEmpty(mEditTextUser.getText())) {
				
				showToast(getString(MResource.getStringIdByName(McldActivityResetPwd.this,
						"mcs_blank_username")));
				return;
			} else if (mEditTextUser
					.getText()
					.toString()
					.matches(
							"([a-zA-Z0-9]+[_|\\-|\\.]*)*[a-zA-Z0-9]+@"
									+ "([a-zA-Z0-9]+[_|\\-|\\.]*)*[a-zA-Z0-9]+\\.*[a-zA-Z]")) {
				displayProgressDialog();
				mcld_ctx_account_recovery ctx_account_recovery = new mcld_ctx_account_recovery();
				ctx_account_recovery.user = mEditTextUser.getText().toString().trim();
				// This is the language code of the default locale, such as "en".
				ctx_account_recovery.now_lang = Locale.getDefault().getLanguage();
				ctx_account_recovery.handler = mHandlerRecoveryAck;

				mApp.mAgent.account_recovery(ctx_account_recovery);
			} else {
				
				showToast(getString(MResource.getStringIdByName(
						McldActivityResetPwd.this, "mcs_invalid_email_addr")));
				return;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MResource.getLayoutIdByName(this,
				"activity_forget_password"));
		mEditTextUser = (ClearEditText) findViewById(MResource.getViewIdByName(this, "edittext_forgetpwd_user"));
		// The field uses email input, and the keyboard offers DONE because this is the only field.
		mEditTextUser.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mEditTextUser.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mButtonBack = (Button) findViewById(MResource.getViewIdByName(this, "button_back"));
		mButtonResetPwd = (Button) findViewById(MResource.getViewIdByName(this, "button_reset_pwd"));
		mButtonResetPwd.setOnClickListener(mOnClickListenerRecovery);
		mButtonBack.setOnClickListener(mOnClickListenerBack);
	}

}
