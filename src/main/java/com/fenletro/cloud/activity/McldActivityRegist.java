/*
 * Registration screen where the user enters a user name, or an email address when email mode is
 * on, and the same password twice. onCreate reads a style string resource to choose between two
 * layouts, and init() must run after setContentView because it looks up and wires the views. A tap
 * on the signup button runs local checks in a fixed order and then sends an account-create context
 * to mApp.mAgent. The reply comes back through mHandleResgit, which shows either an error toast or
 * a success alert. Focus changes and a tap on the user field show range hints.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_create;
import com.fenletro.cloud.bean.mcld.mcld_ret_account_create;
import com.fenletro.cloud.custom.listener.OnSingleDialogListener;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.Timer;

public class McldActivityRegist extends McldActivity implements OnClickListener, OnFocusChangeListener {

	private Button mButtonSignup;
	private ImageView mClose;
	private Button signIn;
	private ClearEditText mEditTextUser, mEditTextPass, mEditTextPass2;
	private EditText mImageViewClose;
	private Timer timerObj;
	private ViewGroup show_pwd, show_pwd2;
	/**
	 * Maps msg.what to a message string and shows it with showToastCustom: codes 1 and 3 both give
	 * mcs_username_does_not_exis, and code 2 gives mcs_blank_username.
	 */
	Handler handleSiginTask = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String msgStr = null;
			int flag = msg.what;
			if (1 == flag) {
				msgStr = getString(MResource.getStringIdByName(McldActivityRegist.this,
						"mcs_username_does_not_exis"));
			} else if (2 == flag) {
				msgStr = getString(MResource.getStringIdByName(McldActivityRegist.this,
						"mcs_blank_username"));
			} else if (3 == flag) {
				msgStr = getString(MResource.getStringIdByName(McldActivityRegist.this,
						"mcs_username_does_not_exis"));
			}
			showToastCustom(msgStr, 1);
		}
	};
	/**
	 * Set in init() from the mcs_enable_email resource. It switches the user field to email input,
	 * changes which regex onClick uses, and changes which success dialog mHandleResgit shows.
	 */
	private boolean mEnableEmail = false;
	/**
	 * Set in onCreate before any view lookup. When it is false, show_pwd, show_pwd2, mClose and
	 * signIn are never assigned and stay null.
	 */
	private boolean mStyleVimtag = false;
	/**
	 * Receives the account-create reply. The progress dialog is dismissed first so it closes on
	 * both outcomes. A non-null ret.result is an error that ErrorUtils.getError turns into text; a
	 * null result means the account was created.
	 */
	Handler mHandleResgit = new AgentHandler() {
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_account_create ret = (mcld_ret_account_create) msg.obj;
			if (ret.result != null) {
				showToastCustom(ErrorUtils.getError(McldActivityRegist.this, ret.result),
						2);
			} else {
				// In email mode the confirmation alert only closes the screen. Otherwise the
				// success alert opens the sign-in screen with the entered credentials.
				if (mEnableEmail) {
					createAlert(
							getString(MResource.getStringIdByName(McldActivityRegist.this,
									"mcs_sign_up_confirmation")),
							new OnSingleDialogListener() {
								public void dialogClick() {
									finish();
								}
							});
				} else {
					createAlert(
							getString(MResource.getStringIdByName(McldActivityRegist.this,
									"mcs_successful_sign_up")),
							new OnSingleDialogListener() {

								public void dialogClick() {
									// The user and pass extras are read from the fields when the
									// dialog is tapped, not when the request was sent.
									startActivity(createIntent(McldActivitySignIn.class)
											.putExtra("user", mEditTextUser.getText().toString())
											.putExtra("pass", mEditTextPass.getText().toString()));
									finish();
								}

							});

				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default "false" is used when the resource is missing, so the flag turns on only when
		// the resource reads exactly "true".
		if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false")
				.equals("true")) {
			mStyleVimtag = true;
		}
		// setContentView has to come before every findViewById. The alternate layout is the only
		// one that has the close button and the show-password toggles.
		if (mStyleVimtag) {
			setContentView(MResource.getLayoutIdByName(this,
					"activity_register_vimtag"));
			show_pwd = (ViewGroup) findViewById(MResource.getViewIdByName(this,
					"show_pwd"));
			show_pwd2 = (ViewGroup) findViewById(MResource.getViewIdByName(
					this, "show_pwd2"));
			mClose = (ImageView) findViewById(MResource.getViewIdByName(this,
					"img_close"));
			mClose.setOnClickListener(this);
		} else {
			setContentView(MResource.getLayoutIdByName(this, "activity_regist"));
		}
		// Called last because it needs the layout that was just set.
		init();

	}

	/**
	 * init view
	 */
	private void init() {
		// The default layout gets a screen title, while the alternate layout gets a sign-in button
		// wired to onClick instead.
		if (!mStyleVimtag) {
			// back title
			setActivityTitle(getString(MResource.getStringIdByName(this,
					"mcs_sign_up")));
		} else {
			signIn = (Button) findViewById(MResource.getViewIdByName(this,
					"button_sign_in"));
			signIn.setOnClickListener(this);
		}
		mButtonSignup = (Button) findViewById(MResource.getViewIdByName(this,
				"button_signup"));
		mButtonSignup.setOnClickListener(this);
		mEditTextUser = (ClearEditText) findViewById(MResource.getViewIdByName(
				this, "edittext_user"));
		if (MResource.getStringValueByName(this, "mcs_enable_email", "false")
				.equals("true")) {
			mEnableEmail = true;
		}
		if (mEditTextUser != null && mEnableEmail) {
			mEditTextUser.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			mEditTextUser.setHint(getString(MResource.getStringIdByName(this,
					"mcs_input_email_addr")));
		}
		mEditTextPass = (ClearEditText) findViewById(MResource
				.getViewIdByName(this, "edittext_pass"));
		mEditTextPass2 = (ClearEditText) findViewById(MResource
				.getViewIdByName(this, "edittext_pass2"));

		// A tap on the user field shows the range hint through onClick. The focus listeners show
		// the user and password hints through onFocusChange.
		mEditTextUser.setOnClickListener(this);
		mEditTextUser.setOnFocusChangeListener(this);
		mEditTextPass.setOnFocusChangeListener(this);
		mEditTextPass2.setOnFocusChangeListener(this);

		if (mStyleVimtag) {
			// isHidden starts true, so the first tap marks show_pwd selected and sets the input
			// type to TYPE_TEXT_VARIATION_PASSWORD alone. The next tap clears the selection and
			// sets TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD. The flag flips after every tap,
			// so the two branches alternate.
			show_pwd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isHidden) {
						show_pwd.setSelected(true);
						mEditTextPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					} else {
						show_pwd.setSelected(false);
						mEditTextPass.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					isHidden = !isHidden;
				}
			});

			// The same alternating toggle for the confirmation field, tracked separately in
			// isHidden2.
			show_pwd2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isHidden2) {
						show_pwd2.setSelected(true);
						mEditTextPass2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					} else {
						show_pwd2.setSelected(false);
						mEditTextPass2.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					isHidden2 = !isHidden2;
				}
			});
		}
		// NEXT moves the keyboard from the user field to the password field and then to the
		// confirmation field; DONE ends input on the last field.
		mEditTextUser.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mEditTextPass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mEditTextPass2.setImeOptions(EditorInfo.IME_ACTION_DONE);

		setActivityBackEvent();
	}

	// 按钮监听
	public void onClick(View v) {
		// Clicked views are matched by reference. In the default layout mClose and signIn are
		// null, so those branches never match there.
		if (v == mEditTextUser) {
			showToastCustom(true, MResource.getStringValueByName(this,
					"mcs_user_letter_range_hint"),
					2);
		} else if (v == mClose) {
			finish();
		} else if (v == signIn) {
			startActivity(createIntent(McldActivitySignIn.class));
			finish();
		} else if (v == mButtonSignup) {
			// The keyboard is hidden and any hint still showing is cancelled, so that the
			// validation toasts that follow can be seen.
			HideSoftKeyBoard(this);
			if (appMsg != null) {
				appMsg.cancel();
			}

			// check null
			if (TextUtils.isEmpty(mEditTextUser.getText())) {
				mEditTextUser.setShakeAnimation();
				showToast(MResource.getStringValueByName(this,
						"mcs_blank_username"));
				return;
			}
			if (TextUtils.isEmpty(mEditTextPass.getText())
					|| TextUtils.isEmpty(mEditTextPass2.getText())) {
				mEditTextPass.setShakeAnimation();
				mEditTextPass2.setShakeAnimation();
				showToast(MResource.getStringValueByName(this,
						"mcs_blank_password"));
				return;
			}

			if (mEditTextUser.getText().length() < 6) {
				mEditTextUser.setShakeAnimation();
				showToast(getString(MResource.getStringIdByName(this,
						"mcs_user_letter_range_hint")));
				return;
			}
			String regex;
			if (mEnableEmail) {
				regex = "[a-zA-Z0-9]+([_|\\-|\\.]+[a-zA-Z0-9]+)*@"
						+ "[a-zA-Z0-9]+([_|\\-|\\.]+[a-zA-Z0-9]+)*\\.*[a-zA-Z]";
				if (!mEditTextUser.getText().toString().matches(regex)) {
					mEditTextUser.setShakeAnimation();
					showToast(getString(MResource.getStringIdByName(this,
							"mcs_invalid_email_addr")));
					return;
				}
			} else {
				// user name must not start with a digit
				regex = "[0-9].*";
				if (mEditTextUser.getText().toString().matches(regex)) {
					mEditTextUser.setShakeAnimation();
					showToast(getString(MResource.getStringIdByName(this,
							"mcs_begin_with_the_letters")));
					return;
				}
			}
			// check password length
			if (mEditTextPass.getText().length() < 6
					|| mEditTextPass2.getText().length() < 6) {
				mEditTextPass.setShakeAnimation();
				mEditTextPass2.setShakeAnimation();
				showToast(getString(MResource.getStringIdByName(this,
						"mcs_password_range_hint")));
				return;
			}
			// check password
			if (!mEditTextPass.getText().toString()
					.equals(mEditTextPass2.getText().toString())) {
				mEditTextPass.setShakeAnimation();
				mEditTextPass2.setShakeAnimation();
				showToast(getString(MResource.getStringIdByName(this,
						"mcs_password_input_inconsistent")));
				return;
			}

			// The request is sent only after every check passes. The password comes from the first
			// field, which now equals the second, and the user text is sent as typed.
			// mHandleResgit receives the reply, and the context id is recorded through the base
			// class.
			displayProgressDialog();
			mcld_ctx_account_create ctx = new mcld_ctx_account_create();
			ctx.user = mEditTextUser.getText().toString();
			ctx.passwd = mEditTextPass.getText().toString();
			ctx.handler = mHandleResgit;
			mApp.mAgent.account_create(ctx);
			this.setCurrentRequest(ctx);
			this.setRequestId(ctx.getId());
		}
	}

	@Override
	public void onStart() {
		// AppMsg.msgHeight is a static value set to 0 while this screen is started and to -1 when
		// it pauses.
		AppMsg.msgHeight = 0;
		MLog.i("onStart");
		super.onStart();
	}

	@Override
	public void onPause() {
		AppMsg.msgHeight = -1;
		MLog.i("onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		MLog.e("register destroy");

		super.onDestroy();
	}

	/**
	 * implement back button
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears appMsg and finishes the screen, and the key still goes on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			appMsg = null;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Hints appear only when a field gains focus; losing focus shows nothing.
		if (v == mEditTextUser) {
			if (hasFocus) {
				showToastCustom(
						true,
						getString(MResource.getStringIdByName(this,
								"mcs_user_letter_range_hint")),
						2);
			}
		} else if (v == mEditTextPass || v == mEditTextPass2) {
			if (hasFocus) {
				showToastCustom(
						true,
						getString(MResource.getStringIdByName(this,
								"mcs_password_range_hint")),
						2);
			}
		}
	}

	private boolean isEyeClicked = false;
	private boolean isEyeClicked2 = false;
	private boolean isStop = false;
	/**
	 * Both start true, so the first tap on each toggle takes its selected branch.
	 */
	private boolean isHidden = true;
	private boolean isHidden2 = true;

}
