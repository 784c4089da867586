package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * The sign-in screen, the app's launcher. It signs in through the agent with the typed account,
 * or by itself with the saved one when "keeplogin" is on and the user did not sign out, and then
 * opens the main screen (or, opened from the main screen, returns to it). The four most recent
 * accounts (user1 to user4) are offered in the user field, each with its saved password when
 * "keeplogin" was on. It leads to sign-up, the forgotten password and the intro. A link's account
 * ("pc") fills the fields; a link's camera ("pv": its serial number and password) signs in at once,
 * by serial number; the link's "save" sets "keeplogin".
 */
public class McldActivitySignIn extends McldActivity implements View.OnClickListener {
	private static final String[][] RECENT = {
			{ McldApp.PARAM_KEY_SIGN_USER1, McldApp.PARAM_KEY_SIGN_PASS1, McldApp.PARAM_KEY_SIGN_DATE1 },
			{ McldApp.PARAM_KEY_SIGN_USER2, McldApp.PARAM_KEY_SIGN_PASS2, McldApp.PARAM_KEY_SIGN_DATE2 },
			{ McldApp.PARAM_KEY_SIGN_USER3, McldApp.PARAM_KEY_SIGN_PASS3, McldApp.PARAM_KEY_SIGN_DATE3 },
			{ McldApp.PARAM_KEY_SIGN_USER4, McldApp.PARAM_KEY_SIGN_PASS4, McldApp.PARAM_KEY_SIGN_DATE4 } };

	private AutoCompleteTextView mEditTextUser;
	private EditText mEditTextPass;
	private CheckBox mCheckBoxKeep;
	/** Set when the password field holds the saved (already encrypted) password. */
	private boolean mPassSaved;
	/** Opened from the main screen: return there instead of opening it. */
	private boolean mReturn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_sign_in"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_sign_in"));
		mEditTextUser = (AutoCompleteTextView) findViewById(MResource.getViewIdByName(this, "user_edittext"));
		mEditTextPass = (EditText) findViewById(MResource.getViewIdByName(this, "pass_edittext"));
		mCheckBoxKeep = (CheckBox) findViewById(MResource.getViewIdByName(this, "keep_checkbox"));
		((Button) findViewById(MResource.getViewIdByName(this, "btn_sign_in"))).setOnClickListener(this);
		findViewById(MResource.getViewIdByName(this, "text_sign_up")).setOnClickListener(this);
		findViewById(MResource.getViewIdByName(this, "text_forget")).setOnClickListener(this);
		findViewById(MResource.getViewIdByName(this, "text_intro")).setOnClickListener(this);

		Intent intent = getIntent();
		mReturn = intent.getBooleanExtra("mine", false) || intent.getBooleanExtra("dev", false)
				|| intent.getStringExtra("loadWebpage") != null;
		if (mReturn) {
			setActivityBackEvent();
		} else {
			findViewById(MResource.getViewIdByName(this, "button_back")).setVisibility(View.INVISIBLE);
		}
		mCheckBoxKeep.setChecked((Boolean) mApp.GetParam(McldApp.PARAM_KEY_REMEMBER_ME));
		// Without "keeplogin" the password is forgotten here, once its session is over; while
		// signed in, the agent signs in again with it and the developer options check it.
		if (!mCheckBoxKeep.isChecked()) {
			SharedPrefsUtils.remove(this, SharedPrefsUtils.PARAM_KEY_PASS);
		}
		fillRecentAccounts();

		if (intent.getBooleanExtra("clear", false)) {
			SharedPrefsUtils.clearSign(mApp);
		} else if (intent.getStringExtra("user") != null || intent.getStringExtra("sn") != null) {
			boolean bySerial = "pv".equals(intent.getStringExtra("method"));
			mEditTextUser.setText(intent.getStringExtra(bySerial ? "sn" : "user"));
			mEditTextPass.setText(intent.getStringExtra("pass"));
			String save = intent.getStringExtra("save");
			if (save != null) {
				mCheckBoxKeep.setChecked("1".equals(save) || "true".equalsIgnoreCase(save));
			}
			if (bySerial) {
				signIn();
			}
		} else if (intent.getStringExtra("password") != null) {
			mEditTextUser.setText(savedUser());
			mEditTextPass.setText(intent.getStringExtra("password"));
		} else {
			mEditTextUser.setText(savedUser());
			String pass = (String) SharedPrefsUtils.getParam(this, SharedPrefsUtils.PARAM_KEY_PASS);
			pass = "admin".equals(pass) ? "" : pass;
			if (mCheckBoxKeep.isChecked() && !TextUtils.isEmpty(savedUser()) && !TextUtils.isEmpty(pass)) {
				mEditTextPass.setText(pass);
				mPassSaved = true;
				// The saved account signs in by itself unless the user signed out.
				if (!mReturn && !(Boolean) mApp.GetParam(McldApp.PARAM_KEY_EXIT_MARK)) {
					signIn();
				}
			}
		}
		mEditTextPass.addTextChangedListener(new android.text.TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mPassSaved = false;
			}

			public void afterTextChanged(android.text.Editable s) {
			}
		});
	}

	/** The user who signed in last, or "" (clearSign leaves "admin"). */
	private String savedUser() {
		String user = (String) SharedPrefsUtils.getParam(this, SharedPrefsUtils.PARAM_KEY_USER);
		return user == null || "admin".equals(user) ? "" : user;
	}

	private void fillRecentAccounts() {
		final List<String> users = new ArrayList<String>();
		for (String[] recent : RECENT) {
			String user = (String) mApp.GetParam(recent[0]);
			if (!TextUtils.isEmpty(user)) {
				users.add(user);
			}
		}
		mEditTextUser.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, users));
		mEditTextUser.setThreshold(1);
		mEditTextUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String user = (String) parent.getItemAtPosition(position);
				for (String[] recent : RECENT) {
					if (user.equals(mApp.GetParam(recent[0]))) {
						String pass = (String) mApp.GetParam(recent[1]);
						mEditTextPass.setText(pass);
						mPassSaved = !TextUtils.isEmpty(pass);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getViewIdByName(this, "btn_sign_in")) {
			signIn();
		} else if (v.getId() == MResource.getViewIdByName(this, "text_sign_up")) {
			startActivity(new Intent(this, McldActivityRegist.class));
		} else if (v.getId() == MResource.getViewIdByName(this, "text_forget")) {
			startActivity(new Intent(this, McldActivityForgetUser.class).putExtra("user",
					mEditTextUser.getText().toString().trim()));
		} else if (v.getId() == MResource.getViewIdByName(this, "text_intro")) {
			startActivity(new Intent(this, PagerChangeActivity.class));
			finish();
		}
	}

	private void signIn() {
		String user = mEditTextUser.getText().toString().trim();
		String pass = mEditTextPass.getText().toString();
		if (TextUtils.isEmpty(user)) {
			showToast(MResource.getStringValueByName(this, "mcs_blank_username"));
			return;
		}
		if (TextUtils.isEmpty(pass)) {
			showToast(MResource.getStringValueByName(this, "mcs_blank_password"));
			return;
		}
		mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
		ctx.user = user;
		ctx.passwd = pass;
		ctx.is_encrypted = mPassSaved ? 1 : 0;
		ctx.handler = mSignInHandler;
		mApp.isLogining = true;
		displayLoginProgressDialog();
		mApp.mAgent.sign_in(ctx);
		setCurrentRequest(ctx);
		setRequestId(ctx.getId());
	}

	AgentHandler mSignInHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			mApp.isLogining = false;
			dismissProgressDialog();
			mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
			if ("accounts.user.inactive".equals(ret.result)) {
				// The account waits for the link of its activation mail.
				startActivity(new Intent(McldActivitySignIn.this, McldActivityMailActivtate.class)
						.putExtra("user", mEditTextUser.getText().toString().trim())
						.putExtra("pass", mEditTextPass.getText().toString()));
				return;
			}
			if (ret.result != null) {
				String error = ErrorUtils.getError(McldActivitySignIn.this, ret.result);
				showToast(error != null ? error : MResource.getStringValueByName(McldActivitySignIn.this, "mcs_sign_in_failed"));
				return;
			}
			mApp.SetParam(McldApp.PARAM_KEY_EXIT_MARK, false);
			mApp.SetParam(McldApp.PARAM_KEY_REMEMBER_ME, mCheckBoxKeep.isChecked());
			mApp.isLogin = true;
			mApp.isLoginBySerial = "pv".equals(getIntent().getStringExtra("method"));
			mApp.isFirstCreateFrag = true;
			if (mApp.isLoginBySerial) {
				// The camera's serial number names the user; no account is remembered for it.
				mApp.userName = mEditTextUser.getText().toString().trim();
			} else {
				mApp.userName = (String) SharedPrefsUtils.getParam(McldActivitySignIn.this, SharedPrefsUtils.PARAM_KEY_USER);
				rememberAccount(mApp.userName, (String) SharedPrefsUtils.getParam(McldActivitySignIn.this, SharedPrefsUtils.PARAM_KEY_PASS));
			}
			EventBus.getDefault().post(new SubEvent(), "onRefreshView");
			EventBus.getDefault().post(new SubEvent(), "startPickService");
			if (mReturn) {
				setResult(RESULT_OK, getIntent());
			} else {
				startActivity(new Intent(McldActivitySignIn.this, FragmentManageActivity.class));
			}
			finish();
		}
	};

	/** Puts the account first among the recent ones; its password only when "keeplogin" is on. */
	private void rememberAccount(String user, String pass) {
		// Each entry holds the user, password and date, in the order of the keys in RECENT.
		List<Object[]> accounts = new ArrayList<Object[]>();
		accounts.add(new Object[] { user, mCheckBoxKeep.isChecked() ? pass : "", System.currentTimeMillis() });
		for (String[] recent : RECENT) {
			String other = (String) mApp.GetParam(recent[0]);
			if (!TextUtils.isEmpty(other) && !other.equals(user)) {
				accounts.add(new Object[] { other, mApp.GetParam(recent[1]), mApp.GetParam(recent[2]) });
			}
		}
		for (int i = 0; i < RECENT.length; i++) {
			Object[] account = i < accounts.size() ? accounts.get(i) : new Object[] { "", "", 0L };
			for (int k = 0; k < RECENT[i].length; k++) {
				mApp.SetParam(RECENT[i][k], account[k]);
			}
		}
	}
}
